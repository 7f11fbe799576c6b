package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NewGameTest extends GameDriver {

    @Test
    public void inheritNeedsThePreviousChapterAndNewGameOpensTheFirstMap() {
        startToTitleMenu();
        chooseTitleEntry(0);
        waitUntilIn("DialogRenderer.showConfirm", "TitleCanvas.startNewGame");
        press(FIRE);
        waitUntilIn("DialogRenderer.showMessageAndWait", "TitleCanvas.startNewGame");
        press(FIRE);
        waitUntilIn("TitleCanvas.runMenuLoop");

        chooseTitleEntry(0);
        waitUntilIn("DialogRenderer.showConfirm", "TitleCanvas.startNewGame");
        press(RIGHT);
        pressUntilIn(FIRE, "TurnScreen.runMainMenu");
        assertEquals(TitleCanvas.instance.mapName, PartyScreen.instance.grid.mapName);
        assertEquals(TitleCanvas.instance.dataStore.loadTeam(0).members.size(), PartyScreen.instance.saveData.party.size());
        assertEquals(-1, ((BattleUnit) PartyScreen.instance.saveData.party.elementAt(0)).teamId);
    }
}
