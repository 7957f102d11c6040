/*
 * Drives the plug-in through the console lines of ServerTest.run, then checks what the server
 * printed, the menu files on disk and what each player's open view shows. Each test gets a fresh
 * temporary folder, so only the example menu written on first start exists until a test creates or
 * writes another. Replies to a player appear as "[to Name]" and views as a "[view Name]" block
 * printed by the view line. Checks where output order matters go through assertInOrder.
 */
package org.prinodor.rxmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/** One test for each job the plug-in offers, run as a player runs it on the stand-in server. */
class JobsTest extends ServerTest {

    /**
     * Passes when the parts occur in the text in the given order. Each search starts one character
     * after the previous match, and a missing part gives -1, which is never greater than at. For
     * text "b a b" and parts "a", "b", the a is found at 2, then the b is searched from 3 and
     * found at 4. Only start positions are compared, so matches may overlap.
     */
    private static void assertInOrder(String text, String... parts) {
        int at = -1;
        for (String part : parts) {
            int next = text.indexOf(part, at + 1);
            assertTrue(next > at, "missing or out of order: " + part + "\n" + text);
            at = next;
        }
    }

    @Test
    void startRegistersEverythingAndStopUnregistersAndSaves() throws Exception {
        // printed() returns only what was printed since its last call, so here it holds everything
        // logged while startServer enabled the plug-in.
        String log = printed();
        assertTrue(log.contains("Registered command /example for menu example"), log);
        assertTrue(log.endsWith("RxMenu has been enabled!\n"), log);
        assertTrue(new File(root, "plugins/RxMenu/config.yml").isFile());
        assertTrue(run("join Alex op", "/rxmenu").contains("[to Alex] §7=== §eRxMenu Commands"));
        assertTrue(run("/example", "view").contains("[view Alex] §6Example Menu"));
        assertTrue(run("/rxmenu:example", "view").contains("[view Alex] §6Example Menu"));

        // The menu file is removed before stopping, so the check below proves that disabling
        // writes the menu back out.
        assertTrue(menuFile("example").delete());
        server.stop();
        assertTrue(printed().endsWith("RxMenu has been disabled!\n"));
        assertTrue(menuFile("example").isFile());
        // After the stop, neither the plain label nor the plug-in-prefixed one is known. Splitting
        // with limit -1 keeps trailing empty pieces, so the number of pieces minus one is the
        // number of times the reply appears.
        String after = run("/example", "/rxmenu:example");
        assertEquals(2, after.split("Unknown command", -1).length - 1, after);
    }

    @Test
    void helpListsWhatTheSenderMayUse() {
        // An op sees the editing subcommands in the help. Sam joined without op, gets the help for
        // an unknown subcommand, and sees only the open line.
        String op = run("join Alex op", "/rxmenu");
        assertTrue(op.contains("/rxmenu create <name>") && op.contains("/rxmenu info <name>"), op);
        String player = run("join Sam", "/rxmenu nosuch");
        assertTrue(player.contains("[to Sam] §e/rxmenu open <name>"), player);
        assertFalse(player.contains("create") || player.contains("edit") || player.contains("list"), player);
    }

    @Test
    void createWritesTheMenuFileAndRefusesAnExistingName() throws Exception {
        // The menu name Shop becomes the file shop.yml and keeps Shop as its display name, while
        // the title is saved with its & code already turned into §.
        assertTrue(run("join Alex op", "/rxmenu create Shop 27 &6Shop Menu").contains("[to Alex] §aMenu created successfully!"));
        String file = readMenu("shop");
        assertTrue(file.contains("display_name: Shop") && file.contains("title: §6Shop Menu") && file.contains("size: 27"), file);
        // The lower-case name clashes with the menu just made, and the file keeps size 27 rather
        // than being overwritten with 9.
        assertTrue(run("/rxmenu create shop 9").contains("A menu with that name already exists!"));
        assertTrue(readMenu("shop").contains("size: 27"));
    }

    @Test
    void listShowsEachMenu() {
        String out = run("join Alex op", "/rxmenu list");
        // The example menu holds four items, the same four slots that
        // firstStartWritesAndLoadsTheExampleMenu clicks.
        assertInOrder(out, "§bexample§7:", "Size: §f27 slots", "Title: §f§6Example Menu", "Items: §f4");
    }

    @Test
    void infoShowsTheItemsAndTheirActions() {
        String out = run("join Alex op", "/rxmenu info example");
        assertInOrder(out, "Name: §fexample", "Title: §f§6Example Menu", "Size: §f27 slots");
        // Action lines are listed with their & codes untranslated, while item names are shown
        // translated.
        assertInOrder(out, "Slot 13:", "Material: §fBOOK", "Name: §f§aInformation",
            "- §f&aThis is an example message!", "- §f&7You can add multiple actions");
        assertTrue(run("join Sam", "/rxmenu info example").contains("§cYou don't have permission"));
    }

    @Test
    void openShowsTheMenuAndRefusesConsoleAndUnknownMenus() {
        // Sam is not an op, so opening a menu needs no op permission.
        String out = run("join Sam", "/rxmenu open example", "view");
        assertInOrder(out, "[view Sam] §6Example Menu", "10: GRASS_BLOCK name=§eSurvival Mode");
        // A line without a leading slash runs as the console, and the open subcommand refuses the
        // console.
        assertTrue(run("rxmenu open example").contains("This command can only be used by players!"));
        assertTrue(run("/rxmenu open nope").contains("[to Sam] §cMenu not found: nope"));
    }

    @Test
    void editPlacesTakesDragsAndSavesOnClose() throws Exception {
        // In edit mode, a left click with an item on the cursor places the item in slot 4 of the
        // menu, and the file is written at once, before the view is closed.
        run("join Alex op", "/rxmenu create shop 27", "/rxmenu edit shop", "cursor DIAMOND", "click 4");
        assertTrue(readMenu("shop").contains("material: DIAMOND"));
        // Clicking the same slot with an empty cursor picks the item back up, and the file loses
        // it straight away.
        assertTrue(run("click 4", "view").contains("cursor: DIAMOND"));
        assertFalse(readMenu("shop").contains("DIAMOND"));
        // A right click takes half a stack, so the rest stays in the menu and in its file.
        assertTrue(run("cursor DIAMOND 2", "click 5", "click 5 right", "view").contains("5: DIAMOND\n  cursor: DIAMOND\n"));
        assertTrue(readMenu("shop").contains("material: DIAMOND"));
        // A drag spreads emeralds over menu slots 1 and 2 and over slot 30, which lies in the
        // player's own inventory below the 27 menu slots.
        run("drag EMERALD 1 2 30");
        assertTrue(readMenu("shop").contains("'''item_1''':\n    material: EMERALD\n"));
        assertTrue(readMenu("shop").contains("'''item_2''':"));
        // Closing the editor saves the menu again and reports it with the plug-in's prefix.
        assertTrue(run("close").contains("[to Alex] §8[§bRxMenu§8]§r§aMenu saved successfully!"));

        // Out of edit mode a click is cancelled and changes nothing.
        String view = run("/rxmenu open shop", "cursor STONE", "click 1", "view");
        assertTrue(view.contains("1: EMERALD") && view.contains("cursor: STONE"), view);
        assertTrue(readMenu("shop").contains("material: EMERALD"));
    }

    @Test
    void setActionAddsActionsAndClearActionRemovesThem() throws Exception {
        // The head put in slot 0 gives setaction an item to attach to, since an empty slot is
        // refused.
        run("join Alex op", "/rxmenu create shop 9", "/rxmenu sethead shop 0 PLAYER Alex");
        // The type is accepted in lower case, and a COMMAND action is stored as a player command
        // with a slash added.
        assertTrue(run("/rxmenu setaction shop 0 command spawn").contains("Command set: /spawn"));
        run("/rxmenu setaction shop 0 CONSOLE say hi", "/rxmenu setaction shop 0 MESSAGE &aHello there");
        // Each action is saved as a left-click command tagged with its kind, in the order the
        // actions were added.
        assertInOrder(readMenu("shop"), "left_click_commands:", "- '[player]/spawn'", "- '[console]/say hi'",
            "- '[message]&aHello there'");
        assertTrue(run("/rxmenu clearaction shop 0").contains("All actions cleared from item in slot 0!"));
        // Clearing the actions removes the whole left_click_commands key from the file.
        assertFalse(readMenu("shop").contains("left_click_commands"));
    }

    @Test
    void setNameAndSetDescShowInTheMenu() throws Exception {
        // A diamond placed in edit mode and then closed gives slot 4 an item to rename.
        run("join Alex op", "/rxmenu create shop 27", "/rxmenu edit shop", "cursor DIAMOND", "click 4", "close");
        assertTrue(run("/rxmenu setname shop 4 &bGem", "/rxmenu open shop", "view").contains("4: DIAMOND name=§bGem\n"));
        assertTrue(run("/rxmenu setdesc shop 4 2 &7Shiny", "/rxmenu open shop", "view")
            .contains("4: DIAMOND name=§bGem lore=[, §7Shiny]"));
        // The file keeps the & form of the text, and only the shown item is translated.
        assertTrue(readMenu("shop").contains("lore:\n    - ''\n    - '&7Shiny'"));
    }

    @Test
    void setTitleReopensTheMenuForItsViewers() {
        run("join Alex op", "/rxmenu create shop 27 &6Shop", "/rxmenu sethead shop 0 PLAYER Notch");
        // Sam opens the menu, then the current player switches back to Alex, and Alex's title
        // change reaches the view Sam already has open.
        run("join Sam", "/rxmenu open shop", "as Alex", "/rxmenu settitle shop &cNew Shop");
        String view = run("as Sam", "view");
        // Sam's view shows the new title with the same items, so the menu was reopened rather than
        // left under its old title.
        assertInOrder(view, "[view Sam] §cNew Shop", "0: PLAYER_HEAD name=§fPlayer Head owner=Notch");
    }

    @Test
    void setHeadMakesPlayerAndTextureHeads() throws Exception {
        // PLAYER makes a head owned by the named player, and TEXTURE stores the value as given.
        run("join Alex op", "/rxmenu create shop 27", "/rxmenu sethead shop 0 PLAYER Notch",
            "/rxmenu sethead shop 1 TEXTURE eyJ0ZXh0dXJlcyI6e319");
        String view = run("/rxmenu open shop", "view");
        assertInOrder(view, "0: PLAYER_HEAD name=§fPlayer Head owner=Notch",
            "1: PLAYER_HEAD name=§fPlayer Head texture=eyJ0ZXh0dXJlcyI6e319");
        // A texture head is saved as a material string with the basehead- prefix rather than as
        // PLAYER_HEAD.
        assertTrue(readMenu("shop").contains("material: basehead-eyJ0ZXh0dXJlcyI6e319"));
    }

    @Test
    void renameMovesTheMenuAndDeleteRemovesIt() {
        run("join Alex op", "/rxmenu create shop 9");
        // Renaming moves the file, but the menu keeps the title that create made from the old
        // name.
        assertTrue(run("/rxmenu rename shop store").contains("§aMenu renamed successfully!"));
        assertFalse(menuFile("shop").exists());
        assertTrue(menuFile("store").exists());
        assertTrue(run("/rxmenu open store", "view").contains("[view Alex] §8shop"));
        assertTrue(run("/rxmenu delete store").contains("§cMenu deleted successfully!"));
        assertFalse(menuFile("store").exists());
        assertTrue(run("/rxmenu open store").contains("Menu not found: store"));
    }

    @Test
    void reloadRereadsFilesAndRegistersTheirCommands() throws Exception {
        // A file written straight to disk is not a known menu until the reload, so /extra is still
        // unknown on the next line.
        writeMenu("extra", "name: extra\nmenu_title: '&eExtra'\nsize: 9\n");
        assertTrue(run("join Alex op", "/extra").contains("Unknown command"));
        assertTrue(run("/rxmenu reload").contains("RxMenu configuration reloaded!"));
        assertTrue(run("/extra", "view").contains("[view Alex] §eExtra"));
    }

    @Test
    void tabCompletesSubcommandsMenusSlotsSizesTypesAndPlayers() {
        run("join Sam", "join Alex op");
        // An op may use every subcommand, so all of them are offered, sorted by name.
        assertEquals("[tab] clearaction, create, delete, edit, info, list, open, reload, rename, setaction, "
            + "setdesc, sethead, setname, settitle\n", run("tab /rxmenu "));
        assertEquals("[tab] example\n", run("tab /rxmenu open ex"));
        // Only slots of the 27-slot example menu that start with the typed 2 are offered: 2 and 20
        // to 26.
        assertTrue(run("tab /rxmenu setname example 2").endsWith("[tab] 2, 20, 21, 22, 23, 24, 25, 26\n"));
        // Of the sizes 9 to 54, only 18 starts with 1.
        assertEquals("[tab] 18\n", run("tab /rxmenu create shop 1"));
        assertEquals("[tab] COMMAND, CONSOLE, MESSAGE\n", run("tab /rxmenu setaction example 1 "));
        assertEquals("[tab] PLAYER, TEXTURE\n", run("tab /rxmenu sethead example 1 "));
        // After PLAYER, the names of the online players are offered.
        assertEquals("[tab] Alex, Sam\n", run("tab /rxmenu sethead example 1 PLAYER "));
    }

    @Test
    void aMenusOwnCommandOpensIt() throws Exception {
        // The open_command key replaces the menu's own name as its command, so /shopfile stays
        // unknown.
        writeMenu("shopfile", "name: shopfile\nmenu_title: '&aBuy'\nsize: 9\nopen_command: buy\n");
        run("join Alex op", "/rxmenu reload");
        assertTrue(run("/buy", "view").contains("[view Alex] §aBuy"));
        assertTrue(run("/shopfile").contains("Unknown command"));
        // Saving the menu keeps its open command.
        assertTrue(run("/rxmenu settitle shopfile &bBuy", "/rxmenu reload", "/buy", "view").contains("[view Alex] §bBuy"));
    }

    @Test
    void clickingAnItemClosesTheViewAndRunsItsActionsInOrder() throws Exception {
        // On a left click, the item named all runs one action of every kind. The player and
        // console actions dispatch commands whose log lines show who ran them.
        writeMenu("acts", """
            name: acts
            menu_title: Acts
            size: 9
            items:
              all:
                material: STONE
                slot: 0
                left_click_commands:
                - '[message] &aHi %player%'
                - '[player] /rxmenu open nope'
                - '[console] rxmenu open example'
                - '[broadcast] &e%player% clicked'
                - '[open] example'
              closer:
                material: BARRIER
                slot: 1
                left_click_commands: ['[close]']
            """);
        run("join Alex op", "/rxmenu reload", "/rxmenu open acts");
        String out = run("click 0", "view");
        // The actions run in the listed order. The text after each tag loses its leading space and
        // %player% becomes the clicker's name, the console's open is refused because the console
        // is not a player, and the open action ends with the example menu showing.
        assertInOrder(out, "[to Alex] §aHi Alex", "Alex issued server command: /rxmenu open nope",
            "[to Alex] §cMenu not found: nope", "CONSOLE issued server command: /rxmenu open example",
            "This command can only be used by players!", "[broadcast] §eAlex clicked", "[view Alex] §6Example Menu");
        // The close action leaves the player's own inventory showing, which the view prints as
        // Crafting.
        assertTrue(run("/rxmenu open acts", "click 1", "view").contains("[view Alex] Crafting"));
    }

    @Test
    void handWrittenMenuFilesLoad() throws Exception {
        // The head item sets both display_name and name, and its slots string mixes good ranges
        // with bad parts, so the test checks which forms the loader accepts.
        writeMenu("blue", """
            name: blue
            menu_title: '&#00AAFFBlue'
            size: 9
            items:
              heads:
                material: basehead-abc
                display_name: '&aShown'
                name: Hidden
                lore: ['&7one']
                slots: '1-3,x,6-5,4-5-6,7'
                left_click_commands: ['[message] left']
                right_click_commands: ['[openguimenu] example']
              named:
                material: paper
                name: '&fPaper'
                slot: 8
              bad:
                material: NOT_A_MATERIAL
                slot: 0
            """);
        String view = run("join Alex op", "/rxmenu reload", "/blue", "view");
        // Only slots 1 to 3 and 7 get the head, because x, the reversed range 6-5 and the
        // three-part 4-5-6 add no slot. display_name wins over name, and the basehead- value
        // becomes the texture.
        String head = ": PLAYER_HEAD name=§aShown lore=[§7one] texture=abc\n";
        // The hex code &#00AAFF becomes §x followed by each digit with its own §. A lower-case
        // material name is read, and the item with an unknown material leaves slot 0 empty.
        assertEquals("[view Alex] §x§0§0§A§A§F§FBlue\n  1" + head + "  2" + head + "  3" + head + "  7" + head
            + "  8: PAPER name=§fPaper\n  cursor: null\n", view.substring(view.indexOf("[view")));
        // Clicking slot 2 runs the head's left-click message.
        assertInOrder(run("click 2", "view"), "[to Alex] left", "[view Alex] §6Example Menu");
    }

    @Test
    void savingAMenuFileReloadsTheMenus() throws Exception {
        writeMenu("hot", "name: hot\nmenu_title: Hot\nsize: 9\n");
        // printed() consumes output, so each poll's share is appended to log, which finds the line
        // whichever tick it lands in.
        StringBuilder log = new StringBuilder();
        // Polls up to 100 times, 100 ms apart, and ticks the scheduler each time so that a reload
        // queued for the main thread gets run.
        for (int i = 0; i < 100 && !log.toString().contains("Reloaded menu: hot.yml"); i++) {
            Thread.sleep(100);
            server.getScheduler().tick();
            log.append(printed());
        }
        assertTrue(log.toString().contains("Reloaded menu: hot.yml"), log.toString());
        assertTrue(run("join Alex op", "/hot", "view").contains("[view Alex] Hot"));
    }

    @Test
    void firstStartWritesAndLoadsTheExampleMenu() {
        String log = printed();
        // The example file is written first, then loaded, and then its command is registered.
        assertInOrder(log, "Created example menu configuration!", "Loaded menu: example", "Registered command /example");
        String view = run("join Alex op", "/example", "view");
        assertInOrder(view, "10: GRASS_BLOCK", "13: BOOK", "16: DIAMOND_BLOCK", "26: BARRIER");
        assertInOrder(run("click 13"), "[to Alex] §aThis is an example message!", "[to Alex] §7You can add multiple actions");
        // The grass block's action runs /gamemode survival as the clicking player.
        assertTrue(run("/example", "click 10").contains("Alex issued server command: /gamemode survival"));
        // The barrier closes the menu and leaves the player's own inventory view.
        assertTrue(run("/example", "click 26", "view").contains("[view Alex] Crafting"));
    }
}
