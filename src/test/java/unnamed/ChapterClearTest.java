package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Plays from a won battle through the chapter's end, then back to the title.
 */
public class ChapterClearTest extends BattleDriver {

    @Test
    public void passallScrollsTheCreditsUploadsThePartyAndTheTitleShowsTheClear() throws Exception {
        winBattle();
        pressUntilIn(FIRE, "TurnScreen.runMainMenu");
        // back on b0, the village exit (0,7) runs PASSALL: the credits, then the upload screen
        StoryDriver.walkTo(0, 7);
        waitUntilIn("MessageBox.show");
        pressUntilIn(FIRE, "DialogRenderer.scrollCredits", "EventTrigger.fireEvents");
        press(FIRE);
        waitUntilIn("SaveLoadScreen.<init>");
        // the chain goes on: b0 loads again, and the new command bar's 上傳 opens the upload list at once
        pressUntilAt(FIRE, "TurnScreen.runMainMenu");
        assertTrue(TitleCanvas.isChapterCleared());
        // With false the open fails unless PASSALL has created the upload store.
        RecordStore store = RecordStore.openRecordStore("uprms", false);
        assertTrue(store.getNumRecords() > 0);
        store.closeRecordStore();
        StoryDriver.command(5);
        pressUntilAt(FIRE, "SaveLoadScreen.handleInput");
        press(SOFT_RIGHT);
        StoryDriver.command(4);
        leaveOptionsToTitle();
        // Gives the title time to redraw before its pixels are counted.
        GameUtil.sleep(300);
        // More than 20 red pixels in the top-left 80 by 14 area show the clear on the title.
        assertTrue(count(0xFF0000, 0, 0, 80, 14) > 20);
        // The title leaves no map screen behind.
        assertEquals(null, PartyScreen.instance);
    }
}
