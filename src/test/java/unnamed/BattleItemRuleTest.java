package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** J27: an enemy rule that uses a carried item (action codes 7 to 13) is the whole turn. */
public class BattleItemRuleTest extends BattleDriver {

    @Test
    public void anItemRuleIsTheWholeTurn() {
        toFirstTurn();
        removeEnemies(1, 2);
        // the bandit's first rule drinks the potion of his 6th slot (action 13) on himself
        BattleUnit bandit = unit("山賊");
        // Rule 0 is the first rule the bandit tries, so this makes the item rule the one he acts
        // on.
        bandit.ai.targetType[0] = 1;
        bandit.ai.actionType[0] = 13;
        int banditExp = bandit.unitData.experience;
        int heroHp = hp("艾倫");
        waitTurn();
        stay();
        // The enemy turn reaches the item rule by itself; FIRE then only steps through until the
        // player's cursor is back.
        waitUntilIn("MoveResolver.showTargetMenu", "ActionRule.tryItem");
        pressUntilIn(FIRE, "BattleMenu.processMapKeys", "BattleMenu.processTurn");
        // the potion ends his turn: its slot is empty, and no later rule strikes the hero beside him
        assertNull(bandit.unitData.equipment.elementAt(5));
        // Unchanged experience shows that no rule after the potion struck anyone.
        assertEquals(banditExp, bandit.unitData.experience);
        assertEquals(heroHp, hp("艾倫"));
    }
}
