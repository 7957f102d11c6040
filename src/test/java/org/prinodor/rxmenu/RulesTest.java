/*
 * Checks the refusals and conversions that the commands rely on, by running them as an op and as a
 * non-op and reading the replies and the menu files. The bounds tests cover menu sizes and slot
 * numbers. The action tests check which types setaction takes and how each stored action survives
 * a save and a reload. The edit-mode tests check which clicks change a menu, and the colour tests
 * call Menu and Settings.formatMessage directly as well as through commands.
 */
package org.prinodor.rxmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.prinodor.rxmenu.models.Menu;
import org.prinodor.rxmenu.utils.Settings;

/** The rules the jobs rest on: bounds, action types, edit mode, permissions and colours. */
class RulesTest extends ServerTest {

    @Test
    void sizeMustBeANumberOfWholeRowsFrom9To54() {
        run("join Alex op");
        // A size that is not a number is refused before its value is checked.
        assertTrue(run("/rxmenu create a big").contains("Size must be a number!"));
        // 0, 20 and 63 are all refused: 20 is not a multiple of 9, and 0 and 63 lie outside 9 to
        // 54.
        for (String size : new String[] {"0", "20", "63"}) {
            assertTrue(run("/rxmenu create a " + size).contains("Size must be 9, 18, 27, 36, 45, or 54!"), size);
        }
        assertFalse(menuFile("a").exists());
        // split drops trailing empty pieces, but each reply is followed by a newline, so three
        // pieces means exactly two successes.
        assertTrue(run("/rxmenu create a 9", "/rxmenu create b 54").split("Menu created successfully!").length == 3);
    }

    @Test
    void everyItemCommandRefusesSlotsOutsideTheMenu() {
        run("join Alex op");
        for (String command : new String[] {"setaction example 27 MESSAGE hi", "clearaction example 27",
            "setname example 27 x", "setdesc example 27 1 x", "sethead example 27 PLAYER x"}) {
            // Slot 27 is one past the last slot of the 27-slot example menu.
            assertTrue(run("/rxmenu " + command).contains("Invalid slot number"), command);
        }
        // A negative slot gets the range message, which names 0 and 26.
        assertTrue(run("/rxmenu setaction example -1 MESSAGE hi").contains("Must be between 0 and 26"));
        assertTrue(run("/rxmenu setaction example x MESSAGE hi").contains("Slot must be a number!"));
    }

    @Test
    void setActionRefusesABadTypeEmptyTextAndAnEmptySlot() throws Exception {
        run("join Alex op");
        // setaction refuses BROADCAST even though menu files accept a broadcast action, and it
        // offers only COMMAND, CONSOLE and MESSAGE.
        assertTrue(run("/rxmenu setaction example 13 BROADCAST zzz").contains("Invalid action type!"));
        assertTrue(run("/rxmenu setaction example 13 MESSAGE").contains("Action cannot be empty!"));
        // Slot 0 of the example menu is empty, so both setaction and clearaction refuse it.
        assertTrue(run("/rxmenu setaction example 0 MESSAGE zzz").contains("No item in slot 0!"));
        assertTrue(run("/rxmenu clearaction example 0").contains("No item in slot 0!"));
        // None of the refused commands wrote to the file.
        assertFalse(readMenu("example").contains("zzz"));
    }

    @Test
    void everyActionTypeSurvivesARoundTripThroughTheMenuFile() throws Exception {
        writeMenu("acts", """
            name: acts
            size: 9
            items:
              all:
                material: STONE
                slot: 0
                left_click_commands: ['[player] /a', '[console] b', '[message] c', '[broadcast] d', '[close]', '[open] e']
            """);
        // setname is used only to force a save, so the file shows how each loaded action is
        // written back.
        run("join Alex op", "/rxmenu reload", "/rxmenu setname acts 0 Saved");
        // Saving drops the space after each tag, and [close] is written with no text after it.
        assertTrue(readMenu("acts").contains("left_click_commands:\n    - '[player]/a'\n    - '[console]b'\n"
            + "    - '[message]c'\n    - '[broadcast]d'\n    - '[close]'\n    - '[open]e'\n"), readMenu("acts"));
        // A second reload and save must give the same lines, so the saved form reads back
        // unchanged.
        run("/rxmenu reload", "/rxmenu setname acts 0 Again");
        assertTrue(readMenu("acts").contains("- '[player]/a'\n    - '[console]b'\n    - '[message]c'\n"
            + "    - '[broadcast]d'\n    - '[close]'\n    - '[open]e'\n"), readMenu("acts"));
    }

    @Test
    void editModeRefusesShiftAndOutsideClicksAndKeepsActionsOfAReplacedItem() throws Exception {
        run("join Alex op", "/rxmenu setaction example 13 MESSAGE kept", "/rxmenu edit example");
        // A shift click with an item on the cursor leaves the book in slot 13.
        assertTrue(run("cursor STONE", "click 13 shift", "view").contains("13: BOOK"));
        // Slot -999 lies outside the window, so the click is refused and the cursor kept.
        assertTrue(run("click -999", "view").contains("cursor: STONE"));
        // The player's own inventory below the menu takes the item.
        assertTrue(run("click 27", "view").contains("27: STONE"));
        run("cursor EMERALD", "click 13");
        // The emerald replaces the book but keeps the book's two example messages and the added
        // one. The stack has no name, so the display name is saved empty.
        assertTrue(readMenu("example").contains("material: EMERALD\n    display_name: ''\n    slot: 13\n"
            + "    left_click_commands:\n    - '[message]&aThis is an example message!'\n"
            + "    - '[message]&7You can add multiple actions'\n    - '[message]kept'\n"), readMenu("example"));
    }

    @Test
    void playersWithoutPermissionAreRefused() throws Exception {
        run("join Sam");
        for (String command : new String[] {"create x 9", "edit example", "delete example", "setaction example 13 MESSAGE x",
            "clearaction example 13", "setname example 13 x", "setdesc example 13 1 x", "settitle example x",
            "list", "info example", "rename example x", "sethead example 13 PLAYER x", "reload"}) {
            assertTrue(run("/rxmenu " + command).contains("[to Sam] §cYou don't have permission to use this command!"), command);
        }
        assertTrue(menuFile("example").exists());
        assertFalse(menuFile("x").exists());
        // Menus edited by an op are not edit sessions for another player who opens them.
        assertTrue(run("cursor STONE", "/example", "click 0", "view").contains("cursor: STONE"));
    }

    @Test
    void tabCompletionOffersOnlyWhatTheSenderMayUse() {
        run("join Sam");
        // A non-op is offered only the open subcommand, and the menu names that open takes.
        assertTrue(run("tab /rxmenu ").endsWith("[tab] open\n"));
        assertTrue(run("tab /rxmenu open ").endsWith("[tab] example\n"));
        // A sender without permission for a subcommand gets an empty list, which prints as "[tab]
        // " alone.
        assertEquals("[tab] \n", run("tab /rxmenu edit "));
        assertEquals("[tab] \n", run("tab /rxmenu create shop "));
        assertEquals("[tab] \n", run("tab /rxmenu setaction example 1 "));
    }

    @Test
    void hexColoursBecomeRgbCodesInTitlesItemsAndMessages() throws Exception {
        // Six hex digits after &# become §x with one § before each digit. &#12345 has only five
        // digits and stays as typed.
        assertEquals("§x§F§F§5§5§0§0Glow §6Gold &#12345", new Menu("glow", "&#FF5500Glow &6Gold &#12345", 9).getTitle());
        // Hex digits keep their case, so 00ff00 gives a lower-case §f.
        assertEquals("§x§0§0§f§f§0§0Hi §aok", Settings.formatMessage("&#00ff00Hi &aok"));
        assertTrue(run("join Alex op", "/rxmenu create glow 27 &#FF5500Glow", "/rxmenu open glow", "view")
            .contains("[view Alex] §x§F§F§5§5§0§0Glow"));
        writeMenu("hand", """
            name: hand
            size: 9
            items:
              star: {material: DIAMOND, slot: 0, display_name: '&#ff5500Star &lBright', lore: ['&#22cc22Green', '&7Grey']}
            """);
        // The reload after settitle shows that the title was saved in a form that reads back to
        // the same colours.
        run("/rxmenu reload", "/rxmenu settitle hand &#ff5500Hot &aDeals", "/rxmenu reload");
        String view = run("/rxmenu open hand", "view");
        // Hex codes in hand-written names and lore are converted too, and &l becomes §l.
        assertTrue(view.contains("§x§f§f§5§5§0§0Hot §aDeals") && view.contains("name=§x§f§f§5§5§0§0Star §lBright "
            + "lore=[§x§2§2§c§c§2§2Green, §7Grey]"), view);
    }
}
