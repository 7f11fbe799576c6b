/*
 * Walks the title's settings menu entry by entry, one DOWN apart: the music toggle, the volume,
 * two scrolling texts, the version list and 回主選單. It then reopens the menu and leaves by the right
 * soft key. Each step waits on the game's stack before checking, so the static fields read are
 * those the key just changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import core.GameMIDlet;

public class OptionsTest extends GameDriver {

    @Test
    public void musicVolumeTextsVersionAndBack() {
        startToTitleMenu();
        chooseTitleEntry(3);
        waitUntilIn("OptionsMenu.runMenu", "TitleCanvas.openExtraScreen");

        assertTrue(OptionsMenu.soundOn);
        press(FIRE);
        assertFalse("music off", OptionsMenu.soundOn);
        press(FIRE);
        assertTrue("music on again", OptionsMenu.soundOn);

        press(DOWN);
        // Twelve presses left end at 0, so the level stops there. One right gives 1, and fourteen
        // more end at 100, the top the test expects.
        press(LEFT, 12);
        assertEquals(0, OptionsMenu.volumeLevel);
        press(RIGHT);
        assertEquals(1, OptionsMenu.volumeLevel);
        press(RIGHT, 14);
        assertEquals(100, OptionsMenu.volumeLevel);

        String[] texts = {"OptionsMenu.showControls", "OptionsMenu.showMaker"};
        for (int i = 0; i < texts.length; i++) {
            press(DOWN);
            press(FIRE);
            waitUntilIn("DialogRenderer.showList", texts[i]);
            // Comparing the whole screen buffer before and after DOWN proves the list really
            // moved, since a text that fit on one screen would leave the buffer unchanged.
            int[] before = screen();
            press(DOWN);
            assertFalse(texts[i] + " scrolls", Arrays.equals(before, screen()));
            press(FIRE);
            waitUntilAt("OptionsMenu.runMenu");
        }

        press(DOWN);
        press(FIRE);
        waitUntilIn("DialogRenderer.showList", "OptionsMenu.showVersion");
        // These values come from the manifest that GameDriver passes to the emulator as the JAD
        // properties.
        assertEquals("Program", GameMIDlet.instance.getAppProperty("MIDlet-Name"));
        assertEquals("Program", GameMIDlet.instance.getAppProperty("MIDlet-Vendor"));
        assertEquals("1.0", GameMIDlet.instance.getAppProperty("MIDlet-Version"));
        press(SOFT_RIGHT);
        waitUntilAt("OptionsMenu.runMenu");

        press(DOWN);
        press(FIRE);
        waitUntilIn("DialogRenderer.showConfirm", "OptionsMenu.runMenu");
        press(FIRE);
        waitUntilAt("TitleCanvas.runMenuLoop");

        // Reopening shows that the menu still works after a 回主選單 round trip, and that the right
        // soft key leaves it straight to the title.
        chooseTitleEntry(3);
        waitUntilAt("OptionsMenu.runMenu");
        press(SOFT_RIGHT);
        waitUntilAt("TitleCanvas.runMenuLoop");
    }
}
