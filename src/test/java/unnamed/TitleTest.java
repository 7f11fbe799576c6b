/*
 * Checks the title menu: the cursor wraps in both directions, and the red chapter-cleared line is
 * drawn only once the uprms store exists, even if that store is empty. With no saves present,
 * Continue and the battle-save entry each show a message from their own loader and return to the
 * menu without creating a PartyScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TitleTest extends GameDriver {

    @Test
    public void menuWrapsAndContinueWithoutSavesSaysSo() throws Exception {
        startToTitleMenu();
        assertEquals(0, TitleCanvas.instance.textSprite.getFrame());
        // Going UP from the first entry wraps to the end of the menu, and going DOWN wraps back
        // round.
        press(UP, 2);
        assertEquals(4, TitleCanvas.instance.textSprite.getFrame());
        press(DOWN, 3);
        assertEquals(1, TitleCanvas.instance.textSprite.getFrame());

        assertEquals("no chapter-cleared line without uprms", 0, count(0xFF0000, 0, 0, 80, 14));
        // This creates an empty store and closes it at once, because only the store's existence
        // matters for the line.
        RecordStore.openRecordStore("uprms", true).closeRecordStore();

        chooseTitleEntry(1);
        waitUntilIn("DialogRenderer.showMessageAndWait", "TitleCanvas.loadBigMapSave");
        press(FIRE);
        chooseTitleEntry(2);
        waitUntilIn("DialogRenderer.showMessageAndWait", "TitleCanvas.loadBattleSave");
        press(FIRE);
        waitUntilAt("TitleCanvas.runMenuLoop");
        // No PartyScreen exists, since neither load found a save.
        assertNull(PartyScreen.instance);
        GameUtil.sleep(200);
        assertTrue("the chapter-cleared line shows once uprms exists", count(0xFF0000, 0, 0, 80, 14) > 0);
    }
}
