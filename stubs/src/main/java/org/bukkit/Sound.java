// Stand-in for the Bukkit API (not the real one): the sounds RxMenu's settings name.
package org.bukkit;

/**
 * Only three sounds are listed; Bukkit defines many more.
 */
public enum Sound {
    BLOCK_CHEST_OPEN, BLOCK_CHEST_CLOSE, UI_BUTTON_CLICK
}
