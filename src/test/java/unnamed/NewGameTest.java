/*
 * Runs New game three times from the title menu. With nothing uploaded, accepting the inherit only
 * shows a message and returns to the title. Declining the inherit opens the first map with a new
 * party. After an upload record with gold 777 and a set flag is written, accepting the inherit
 * must bring in the uploaded gold and party size but start with the flags at 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class NewGameTest extends GameDriver {

    @Test
    public void newGameOpensTheFirstMapWithFreshFlagsAndInheritsOnlyAClearedChapter() {
        startToTitleMenu();
        chooseTitleEntry(0);
        waitUntilIn("DialogRenderer.showConfirm", "TitleCanvas.startNewGame");
        press(FIRE);
        waitUntilIn("DialogRenderer.showMessageAndWait", "TitleCanvas.startNewGame");
        press(FIRE);
        waitUntilAt("TitleCanvas.runMenuLoop");

        chooseTitleEntry(0);
        waitUntilIn("DialogRenderer.showConfirm", "TitleCanvas.startNewGame");
        press(RIGHT);
        press(FIRE);
        pressUntilIn(FIRE, "TurnScreen.runMainMenu");
        PartyScreen first = PartyScreen.instance;
        assertEquals(TitleCanvas.instance.mapName, first.grid.mapName);
        assertEquals(TitleCanvas.instance.dataStore.loadTeam(0).members.size(), first.saveData.party.size());
        assertEquals(-1, ((BattleUnit) first.saveData.party.elementAt(0)).teamId);

        // the previous chapter's upload, as PASSALL and 上傳 write it
        first.saveData.gold = 777;
        // A set flag in the upload lets the third run show that flags are not inherited.
        TitleCanvas.instance.eventFlags[12] = 1;
        // Written as record 1 of the upload store, which the third run's inherit reads.
        GameUtil.saveRecord(PartyScreen.uploadStoreName, first.saveData.toBytes(), 1);
        // Four presses right from the command bar's first command reach the settings, whose 回主選單
        // leads back to the title.
        press(RIGHT, 4);
        press(FIRE);
        leaveOptionsToTitle();

        chooseTitleEntry(0);
        waitUntilIn("DialogRenderer.showConfirm", "TitleCanvas.startNewGame");
        press(FIRE);
        pressUntilIn(FIRE, "TurnScreen.runMainMenu");
        // A new screen object proves the map was loaded again rather than kept from the second
        // run.
        assertNotSame(first, PartyScreen.instance);
        assertEquals(777, PartyScreen.instance.saveData.gold);
        assertEquals("a new game starts with fresh flags", 0, TitleCanvas.instance.eventFlags[12]);
        assertEquals(first.saveData.party.size(), PartyScreen.instance.saveData.party.size());
    }
}
