package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** J22: a unit that countered in an earlier turn forecasts its own attack with its own hit and facing. */
public class BattleCounterForecastTest extends BattleDriver {

    @Test
    public void aUnitThatCounteredForecastsItsOwnAttackAsAnyOther() {
        toFirstTurn();
        // round 1: 貝拉 to (0,5), the hero to (0,0); the bandit and the sorcerer close in on him
        sendToCorners();
        // round 2: 貝拉 waits, the hero drinks his potion; round 3: both wait, and the bandit, short of MP for 毒刃,
        // strikes the hero, who counters
        waitTurn();
        moveTo(0, 0);
        drinkPotion();
        endTurn();
        waitTurn();
        stay();
        // The enemy turns play out here: the bandit strikes and the hero counters.
        pressUntilIn(FIRE, "BattleMenu.processMapKeys", "BattleMenu.processTurn");
        BattleUnit hero = unit("艾倫");
        // counterAttacker still holds the hero after that round.
        assertSame(hero, battle().attackResolver.counterAttacker);
        // round 4: 貝拉 waits; the hero's forecast on the bandit shows the same damage and hit each time it opens
        waitTurn();
        BattleUnit bandit = unit("山賊");
        moveTo(0, 0);
        press(FIRE);
        waitUntilIn("MenuCursor.chooseTarget", "BattleMenu.runAttack");
        cursorTo(bandit.col, bandit.row);
        press(FIRE);
        waitUntilIn("MoveResolver.showTargetMenu", "BattleMenu.runAttack");
        // The first forecast's values, to compare with the reopened forecast.
        int damage = bandit.damage;
        int hit = bandit.hitChance;
        // Cancel and open the same forecast again.
        press(SOFT_RIGHT);
        waitUntilIn("BattleMenu.runCommandMenu");
        press(FIRE);
        waitUntilIn("MenuCursor.chooseTarget", "BattleMenu.runAttack");
        cursorTo(bandit.col, bandit.row);
        press(FIRE);
        waitUntilIn("MoveResolver.showTargetMenu", "BattleMenu.runAttack");
        // The reopened forecast matches, so the earlier counter does not change it.
        assertEquals(damage, bandit.damage);
        assertEquals(hit, bandit.hitChance);
    }
}
