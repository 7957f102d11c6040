/*
 * Reads the plugin's config.yml into static fields and serves those values through static getters,
 * so load must run before any getter returns real data, and calling it again replaces every value.
 * Message getters pass their raw text through formatMessage on each call, which first turns
 * "&#RRGGBB" hex tags into Bungee color strings and then converts legacy '&' codes. Sound names
 * are resolved to Bukkit Sound constants at load time, and built-in defaults are used when a name
 * is not a known constant.
 */
package org.prinodor.rxmenu.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.prinodor.rxmenu.RxMenu;

/**
 * Holds only static state with no instance data, so every caller sees the values from the most
 * recent load.
 */
public class Settings {
    /**
     * Stored already translated, while the message fields below keep their raw '&' text until a
     * getter formats them.
     */
    private static String prefix;
    private static String defaultMenu;
    private static String noPermissionMessage;
    private static String menuCreatedMessage;
    private static String menuDeletedMessage;
    private static String menuNotFoundMessage;
    private static String menuAlreadyExistsMessage;
    private static String menuRenamedMessage;
    private static String menuReloadedMessage;
    private static String menuSavedMessage;
    private static String itemAddedMessage;
    private static String itemRemovedMessage;
    private static String itemNameChangedMessage;
    /**
     * Read with getInt, so a missing key yields 27; no range check is applied here.
     */
    private static int defaultSize;
    private static boolean autoSave;
    private static boolean allowColorInTitles;
    private static boolean closeOnClickOutside;
    private static boolean soundsEnabled;
    private static Sound openSound;
    private static float openVolume;
    private static float openPitch;
    private static Sound closeSound;
    private static float closeVolume;
    private static float closePitch;
    private static Sound clickSound;
    private static float clickVolume;
    private static float clickPitch;
    private static int autoSaveInterval;
    private static int maxCachedMenus;
    /**
     * Matches an ampersand, a hash and exactly six hex digits, capturing the digits; for
     * "&#1a2B3c" group 1 is "1a2B3c".
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    /**
     * Each read passes a default that Bukkit's getString, getInt, getBoolean and getDouble return
     * when the path is absent, so a sparse config still fills every field.
     */
    public static void load(RxMenu plugin) {
        // Only legacy codes are converted here, so "&8[&bRxMenu&8]&r" becomes its section-sign
        // form; a hex tag in the prefix is not converted, since formatMessage is never applied to
        // it.
        prefix = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("settings.prefix", "&8[&bRxMenu&8]&r"));
        defaultMenu = plugin.getConfig().getString("settings.default-menu", "main");
        
        noPermissionMessage = plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to use this command!");
        menuCreatedMessage = plugin.getConfig().getString("messages.menu-created", "&aMenu created successfully!");
        menuDeletedMessage = plugin.getConfig().getString("messages.menu-deleted", "&cMenu deleted successfully!");
        menuNotFoundMessage = plugin.getConfig().getString("messages.menu-not-found", "&cMenu not found!");
        menuAlreadyExistsMessage = plugin.getConfig().getString("messages.menu-already-exists", "&cA menu with that name already exists!");
        menuRenamedMessage = plugin.getConfig().getString("messages.menu-renamed", "&aMenu renamed successfully!");
        menuReloadedMessage = plugin.getConfig().getString("messages.menu-reloaded", "&aMenu reloaded successfully!");
        menuSavedMessage = plugin.getConfig().getString("messages.menu-saved", "&aMenu saved successfully!");
        itemAddedMessage = plugin.getConfig().getString("messages.item-added", "&aItem added successfully!");
        itemRemovedMessage = plugin.getConfig().getString("messages.item-removed", "&cItem removed successfully!");
        itemNameChangedMessage = plugin.getConfig().getString("messages.item-name-changed", "&aItem name changed successfully!");
        
        defaultSize = plugin.getConfig().getInt("menu-settings.default-size", 27);
        autoSave = plugin.getConfig().getBoolean("menu-settings.auto-save", true);
        allowColorInTitles = plugin.getConfig().getBoolean("menu-settings.allow-color-in-titles", true);
        closeOnClickOutside = plugin.getConfig().getBoolean("menu-settings.close-on-click-outside", true);
        
        soundsEnabled = plugin.getConfig().getBoolean("sounds.enabled", true);
        
        // Sound.valueOf throws IllegalArgumentException for a name that is not an enum constant,
        // and the catch resets all three sounds, so a bad name in sounds.click.sound also discards
        // the valid open and close sounds already read.
        try {
            openSound = Sound.valueOf(plugin.getConfig().getString("sounds.open.sound", "BLOCK_CHEST_OPEN"));
            closeSound = Sound.valueOf(plugin.getConfig().getString("sounds.close.sound", "BLOCK_CHEST_CLOSE"));
            clickSound = Sound.valueOf(plugin.getConfig().getString("sounds.click.sound", "UI_BUTTON_CLICK"));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid sound in config.yml! Using default sounds.");
            openSound = Sound.BLOCK_CHEST_OPEN;
            closeSound = Sound.BLOCK_CHEST_CLOSE;
            clickSound = Sound.UI_BUTTON_CLICK;
        }
        
        // getDouble results are narrowed to float, the type the fields hold; the default 1.0
        // converts exactly.
        openVolume = (float) plugin.getConfig().getDouble("sounds.open.volume", 1.0);
        openPitch = (float) plugin.getConfig().getDouble("sounds.open.pitch", 1.0);
        closeVolume = (float) plugin.getConfig().getDouble("sounds.close.volume", 1.0);
        closePitch = (float) plugin.getConfig().getDouble("sounds.close.pitch", 1.0);
        clickVolume = (float) plugin.getConfig().getDouble("sounds.click.volume", 1.0);
        clickPitch = (float) plugin.getConfig().getDouble("sounds.click.pitch", 1.0);
        
        // Stored as read; what the units are and how these limits are applied depends on the code
        // that calls the getters.
        autoSaveInterval = plugin.getConfig().getInt("performance.auto-save-interval", 300);
        maxCachedMenus = plugin.getConfig().getInt("performance.max-cached-menus", 50);
    }

    /**
     * Before load runs this returns null, and string concatenation such as in getMenuSavedMessage
     * would then insert the text "null".
     */
    public static String getPrefix() {
        return prefix;
    }

    public static String getDefaultMenu() {
        return defaultMenu;
    }

    /**
     * Formatting happens on every call rather than at load, so each call builds a new string;
     * before load the field is null and formatMessage returns an empty string.
     */
    public static String getNoPermissionMessage() {
        return formatMessage(noPermissionMessage);
    }

    public static String getMenuCreatedMessage() {
        return formatMessage(menuCreatedMessage);
    }

    public static String getMenuDeletedMessage() {
        return formatMessage(menuDeletedMessage);
    }

    public static String getMenuNotFoundMessage() {
        return formatMessage(menuNotFoundMessage);
    }

    public static String getMenuAlreadyExistsMessage() {
        return formatMessage(menuAlreadyExistsMessage);
    }

    public static String getMenuRenamedMessage() {
        return formatMessage(menuRenamedMessage);
    }

    public static String getMenuReloadedMessage() {
        return formatMessage(menuReloadedMessage);
    }

    public static String getItemAddedMessage() {
        return formatMessage(itemAddedMessage);
    }

    public static String getItemRemovedMessage() {
        return formatMessage(itemRemovedMessage);
    }

    public static String getItemNameChangedMessage() {
        return formatMessage(itemNameChangedMessage);
    }

    public static int getDefaultSize() {
        return defaultSize;
    }

    public static boolean isAutoSave() {
        return autoSave;
    }

    public static boolean isAllowColorInTitles() {
        return allowColorInTitles;
    }

    public static boolean isCloseOnClickOutside() {
        return closeOnClickOutside;
    }

    public static boolean isSoundsEnabled() {
        return soundsEnabled;
    }

    public static Sound getOpenSound() {
        return openSound;
    }

    public static float getOpenVolume() {
        return openVolume;
    }

    public static float getOpenPitch() {
        return openPitch;
    }

    public static Sound getCloseSound() {
        return closeSound;
    }

    public static float getCloseVolume() {
        return closeVolume;
    }

    public static float getClosePitch() {
        return closePitch;
    }

    public static Sound getClickSound() {
        return clickSound;
    }

    public static float getClickVolume() {
        return clickVolume;
    }

    public static float getClickPitch() {
        return clickPitch;
    }

    public static int getAutoSaveInterval() {
        return autoSaveInterval;
    }

    public static int getMaxCachedMenus() {
        return maxCachedMenus;
    }
    
    /**
     * Formats a message with color codes and hex support
     * @param message The message to format
     * @return The formatted message
     */
    public static String formatMessage(String message) {
        // A null message yields an empty string rather than an exception, which covers message
        // getters called before load.
        if (message == null) return "";
        
        // Handle hex colors
        Matcher matcher = HEX_PATTERN.matcher(message);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String hexColor = matcher.group(1);
            // appendReplacement treats '$' and '\' in the replacement as group references and
            // escapes. The string produced by ChatColor.of is used as the replacement directly.
            // For "&#00FF00" the input is "#00FF00".
            matcher.appendReplacement(buffer, net.md_5.bungee.api.ChatColor.of("#" + hexColor).toString());
        }
        // Copies the text after the last hex match, or the whole message when there was none, so
        // "&aHi" reaches the next step unchanged. That step only rewrites '&' followed by a color
        // code character, so the section-sign sequences inserted for hex colors stay intact, and a
        // short tag such as "&#12" remains literal text because '#' is not a code character.
        matcher.appendTail(buffer);
        
        // Handle regular color codes
        return ChatColor.translateAlternateColorCodes('&', buffer.toString());
    }

    /**
     * Builds the message from the prefix plus the messages.menu-saved value, formatted by
     * formatMessage.
     */
    public static String getMenuSavedMessage() {
        return prefix + formatMessage(menuSavedMessage);
    }

    public static String getMenuExistsMessage() {
        // Unlike getMenuAlreadyExistsMessage, this text is fixed in code and does not read
        // messages.menu-already-exists; it joins the prefix with Bukkit's red color code.
        return getPrefix() + ChatColor.RED + "A menu with that name already exists!";
    }
}
