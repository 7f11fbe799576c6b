package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J27: an enemy that can reach no cell to strike from walks to the reachable cell nearest its target. */
public class BattleFallbackMoveTest extends BattleDriver {

    @Test
    public void anEnemyOutOfReachWalksToTheCellNearestItsTarget() {
        toFirstTurn();
        // Removes the sorcerer and the dummy, leaving the bandit.
        removeEnemies(1, 2);
        // 貝拉 walks down to (0,6); the bandit stands at (7,6), seven cells along her row, beyond his reach
        moveTo(0, 6);
        press(DOWN);
        press(FIRE);
        endTurn();
        // Placed seven columns from 貝拉 on her row.
        unit("山賊").moveTo((byte) 7, (byte) 6);
        waitTurn();
        // no cell lets him strike her: he walks his row toward her as far as he can, to (3,6)
        assertEquals(3, unit("山賊").col);
        assertEquals(6, unit("山賊").row);
    }
}
