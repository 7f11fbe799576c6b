/*
 * On a new game's command bar, commands 2, 3 and 5 each answer with a refusal message. The move
 * cursor draws a label only over a place cell, a cancel keeps the position at (1,1), and a walk
 * moves both the leader and the saved position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryMoveTest extends StoryDriver {

    /** The refusal of a command on the bar, then back to the bar. */
    static void refused(int command) {
        command(command);
        message("TurnScreen.runMainMenu");
    }

    @Test
    public void theBarRefusesWhatIsClosedAndTheCursorShowsPlacesCancelsAndWalks() {
        newGame();
        refused(2);
        refused(3);
        refused(5);

        command(0);
        waitUntilAt("MenuCursor.waitForSelection");
        cursorTo(3, 0);
        GameUtil.sleep(200);
        // Over 500 pixels near the label colour in the top 16-pixel strip mean a label is drawn;
        // under 50 mean none is.
        assertTrue("旅人 label", count(0xbaaa9a, 0, 0, 176, 16) > 500);
        cursorTo(2, 0);
        GameUtil.sleep(200);
        assertTrue("no label", count(0xbaaa9a, 0, 0, 176, 16) < 50);
        press(SOFT_RIGHT);
        waitUntilAt("TurnScreen.runMainMenu");
        assertEquals(1, data().position[0]);
        assertEquals(1, data().position[1]);

        // walkTo fires on the chosen cell, so the unit's cell and the saved position must both
        // become (2,2).
        walkTo(2, 2);
        waitUntilAt("TurnScreen.runMainMenu");
        BattleUnit leader = (BattleUnit) data().party.elementAt(0);
        assertEquals(2, leader.col);
        assertEquals(2, leader.row);
        assertEquals(2, data().position[0]);
        assertEquals(2, data().position[1]);
    }
}
