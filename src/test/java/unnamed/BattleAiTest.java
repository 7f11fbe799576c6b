package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleAiTest extends BattleDriver {

    @Test
    public void enemiesActByTheirRulesAndTheDummyOnlyTurns() {
        toFirstTurn();
        BattleUnit bandit = unit("山賊");
        BattleUnit sorcerer = unit("妖術師");
        BattleUnit dummy = unit("木人");
        int banditMp = mp("山賊");
        int sorcererMp = mp("妖術師");
        int heroHp = hp("艾倫");
        // The dummy starts facing 2, so the later 3 shows that it turned.
        assertEquals(2, dummy.direction);
        // 貝拉 steps away to (0,5), the hero to the corner (0,0): the enemies must walk to reach them
        sendToCorners();
        // J27: the bandit (AI 1) and the sorcerer (AI 2) walk up to the hero and use their skills on him
        assertEquals(2, battle().turnCount);
        // Neither enemy is still on its spawn cell, (2,1) or (2,2).
        assertTrue(bandit.col != 2 || bandit.row != 1);
        assertTrue(sorcerer.col != 2 || sorcerer.row != 2);
        // The bandit ends one step from the hero's corner (0,0).
        assertEquals(1, Math.abs(bandit.col - 0) + Math.abs(bandit.row - 0));
        // The skill's MP cost of 6, then the regeneration from the weapon when the round changes.
        assertEquals(banditMp - 6 + bandit.unitData.weapon.mpRegen, mp("山賊"));
        assertEquals(sorcererMp - 5 + sorcerer.unitData.weapon.mpRegen, mp("妖術師"));
        assertTrue(hp("艾倫") < heroHp);
        // the passive dummy (AI 0) keeps its cell and only turns to face the nearest enemy, 貝拉
        assertEquals(1, dummy.col);
        assertEquals(3, dummy.row);
        // The dummy took no damage.
        assertEquals(30, hp("木人"));
        assertEquals(3, dummy.direction);
    }
}
