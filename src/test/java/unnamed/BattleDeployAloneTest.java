package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** J16: a deployment with nobody left to place, whose confirm is rejected. */
public class BattleDeployAloneTest extends BattleDriver {

    @Test
    public void aRejectedConfirmWithNobodyToPlaceAsksAgain() {
        // a party of the hero alone: the deployment script places him, nobody waits, the confirm opens at once
        GameUtil.random.setSeed(1);
        StoryDriver.newGame();
        // Removes 貝拉, leaving the hero alone.
        PartyScreen.instance.saveData.party.removeElementAt(1);
        StoryDriver.walkTo(7, 7);
        pressUntilIn(FIRE, "DialogRenderer.showConfirm", "StageScript.runDeployment");
        // RIGHT then FIRE rejects the confirm.
        press(RIGHT);
        press(FIRE);
        // nothing to take back: the confirm opens again, and its yes starts the battle with the hero alone
        waitUntilIn("DialogRenderer.showConfirm", "StageScript.runDeployment");
        // the camera pans to each spawning enemy from the cursor, and the emulator does not clip the fading enemy:
        // the cursor stands on the deploy cell (0,2), as after a placement
        PartyScreen.instance.cursor.cellX = 0;
        PartyScreen.instance.cursor.cellY = 2;
        press(FIRE);
        waitUntilIn("MessageBox.show");
        pressUntilIn(FIRE, "BattleMenu.processMapKeys", "BattleMenu.processTurn");
        // The hero stands on his scripted cell, and 貝拉 never joined the field.
        assertEquals(1, unit("艾倫").col);
        assertNull(unit("貝拉"));
    }
}
