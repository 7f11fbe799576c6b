package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleDefeatTest extends BattleDriver {

    /** The debug key '1' removes the bandit and the sorcerer; the party waits beside the passive dummy through rounds 1 to 7. */
    static void toRoundEight() {
        toFirstTurn();
        // Removes the bandit and the sorcerer (indices 0 and 1), leaving only the dummy.
        removeEnemies(0, 2);
        while (battle().turnCount < 8) {
            waitTurn();
        }
    }

    @Test
    public void roundEightShowsTheGameOverScreenThenTheTitle() {
        toRoundEight();
        // J33: round 8: after the first turn, the retreat message, then "GameOver": over.png until a key, then the title
        stay();
        waitUntilIn("MessageBox.show", "EventTrigger.fireEvents", "BattleMenu.advanceTurn");
        pressUntilIn(FIRE, "EventTrigger.showGameOver");
        // Gives the game-over image time to draw before its pixels are counted.
        GameUtil.sleep(300);
        // More than 500 matches of 0x800000 in that area are taken as over.png being on screen.
        assertTrue(count(0x800000, 28, 90, 120, 40) > 500);
        assertTrue(in(new String[] {"EventTrigger.showGameOver"}));
        press(FIRE);
        waitUntilAt("TitleCanvas.runMenuLoop");
        // Returning to the title clears the party screen.
        assertNull(PartyScreen.instance);
    }

    @Test
    public void theLastEnemyBeatenInRoundEightWinsTheBattle() {
        toRoundEight();
        // the round-8 trigger loses only while an enemy is left: with the dummy gone, the victory runs, not GameOver
        removeEnemies(2, 1);
        stay();
        waitUntilIn("MessageBox.show", "BattleMenu.run");
        assertTrue(battle().won);
        pressUntilIn(FIRE, "RewardScreen.show");
        pressUntilIn(FIRE, "TurnScreen.runMainMenu");
        // Flag 5 is set by the victory, as in the normal win.
        assertEquals(1, TitleCanvas.instance.eventFlags[5]);
        assertEquals("b0", PartyScreen.instance.grid.mapName);
    }
}
