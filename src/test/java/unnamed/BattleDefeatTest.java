package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleDefeatTest extends BattleDriver {

    @Test
    public void roundEightShowsTheGameOverScreenThenTheTitle() {
        toFirstTurn();
        // the debug key '1' removes the bandit and the sorcerer; the passive dummy stays, so the battle is not won
        removeEnemies(2);
        // the party waits through rounds 1 to 7
        while (battle().turnCount < 8) {
            waitTurn();
        }
        // J33: round 8: after the first turn, the retreat message, then "GameOver": over.png until a key, then the title
        moveTo(0, 2);
        press(DOWN);
        press(FIRE);
        waitUntilIn("BattleMenu.runWaitMenu");
        press(FIRE);
        waitUntilIn("MessageBox.show", "EventTrigger.fireEvents", "BattleMenu.advanceTurn");
        pressUntilIn(FIRE, "EventTrigger.showGameOver");
        GameUtil.sleep(300);
        assertTrue(count(0x800000, 28, 90, 120, 40) > 500);
        assertTrue(in(new String[] {"EventTrigger.showGameOver"}));
        press(FIRE);
        waitUntilAt("TitleCanvas.runMenuLoop");
        assertNull(PartyScreen.instance);
    }
}
