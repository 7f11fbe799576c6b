/*
 * Checks the upload store: reaching the save point after a won m1 battle writes the party's bytes
 * to record 1 of uprms and marks the chapter cleared. A new game started from the title after that
 * inherits the gold and the party from the upload, while its event flags start fresh. The upload
 * command then writes uprms again, and each write is compared with data().toBytes() through
 * uploaded.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StoryUploadTest extends StoryDriver {

    static byte[] uploaded() throws Exception {
        // Opening with false does not create the store, so it must already exist for this read to
        // succeed.
        RecordStore store = RecordStore.openRecordStore("uprms", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void theClearUploadsThePartyThatNewGameInheritsAndUploadWritesAgain() throws Exception {
        newGame();
        recruitNun();
        walkTo(6, 0);
        toCommandBar();
        assertFalse(TitleCanvas.isChapterCleared());
        TitleCanvas.instance.eventFlags[5] = 1; // stands for the won battle of m1
        walkTo(0, 7);
        pressUntilAt(FIRE, "SaveLoadScreen.handleInput");
        // The record already matches when the save screen is reached, before any confirmation.
        assertArrayEquals(data().toBytes(), uploaded());
        press(FIRE);
        waitUntilAt("DialogRenderer.showYesNo");
        press(FIRE);
        toCommandBar();
        assertTrue(TitleCanvas.isChapterCleared());

        StorySaveTest.backToTitle();
        // Entry 0 starts a new game; once the chapter is cleared it asks for confirmation before
        // inheriting the upload.
        chooseTitleEntry(0);
        waitUntilAt("DialogRenderer.showConfirm");
        press(FIRE);
        toCommandBar();
        assertEquals("inherited", 400, data().gold);
        assertEquals("the nun came along", 3, data().party.size());
        assertEquals("the new chapter's flags are fresh", 0, TitleCanvas.instance.eventFlags[5]);

        command(5);
        pressUntilAt(FIRE, "SaveLoadScreen.handleInput");
        press(FIRE);
        waitUntilAt("DialogRenderer.showYesNo");
        // LEFT moves the yes/no choice away from its default before confirming.
        press(LEFT);
        press(FIRE);
        waitUntilAt("DialogRenderer.showImage");
        press(FIRE);
        waitUntilAt("TurnScreen.runMainMenu");
        assertArrayEquals(data().toBytes(), uploaded());
    }
}
