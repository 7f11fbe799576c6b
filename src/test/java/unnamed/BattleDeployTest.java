package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleDeployTest extends BattleDriver {

    static void assertAt(String name, int col, int row) {
        // Folds the cell into one number, such as (2,1) as 21, so a failure shows both
        // coordinates. This only holds for rows under 10.
        assertEquals(name, col * 10 + row, unit(name).col * 10 + unit(name).row);
    }

    @Test
    public void deploymentSpawnScriptedActionsBannerAndTurnOrder() {
        toDeployment();
        assertAt("艾倫", 1, 1);
        assertEquals(3, unit("艾倫").direction);
        // a cancelled pick and a rejected confirm lose no deploy cell
        press(DOWN, 2);
        press(FIRE);
        waitUntilIn("StageScript.selectUnit");
        press(SOFT_RIGHT);
        press(FIRE);
        press(FIRE);
        waitUntilIn("StageScript.chooseDirection");
        press(RIGHT);
        press(FIRE);
        waitUntilIn("DialogRenderer.showConfirm", "StageScript.runDeployment");
        assertAt("貝拉", 0, 2);
        assertEquals(3, unit("貝拉").direction);
        // Rejecting the confirm takes her back off the map.
        press(RIGHT);
        press(FIRE);
        GameUtil.sleep(300);
        assertTrue(in(new String[] {"StageScript.runDeployment"}) && !in(new String[] {"DialogRenderer.showConfirm"}));
        assertNull(unit("貝拉"));
        // Pick, cell and facing again; the deploy cell is still free.
        press(FIRE);
        press(FIRE);
        press(FIRE);
        waitUntilIn("DialogRenderer.showConfirm", "StageScript.runDeployment");
        press(FIRE);

        // the spawn event: the three enemies on their cells, full HP; the bandit speaks
        waitUntilIn("MessageBox.show");
        assertAt("山賊", 3, 1);
        assertAt("妖術師", 2, 2);
        assertAt("木人", 1, 3);
        assertEquals(unit("木人").unitData.getMaxHp(), hp("木人"));
        int heroMax = unit("艾倫").unitData.getMaxHp();
        // scripted: the bandit walks next to the hero and strikes him to 85%; the sorcerer's item forecast
        pressUntilIn(FIRE, "MoveResolver.showTargetMenu", "AttackAction.perform", "BattleEvent.run");
        assertAt("山賊", 2, 1);
        // 85% with integer division, rounded down: a max of 50 gives 42.
        assertEquals(heroMax * 85 / 100, hp("艾倫"));
        press(FIRE);

        // the start banner, then the turn order by speed: 貝拉 (8) first
        waitUntilIn("BattleMenu.playBanner");
        waitUntilIn("BattleMenu.processMapKeys", "BattleMenu.processTurn");
        assertEquals("貝拉", battle().getCurrentUnit().unitData.name);
        // Entries are sorted by total speed, fastest first. Equal speeds keep any order.
        for (int i = 1; i < PartyScreen.instance.entries.size(); i++) {
            assertTrue(((BattleUnit) PartyScreen.instance.entries.elementAt(i - 1)).unitData.getTotalSpeed()
                    >= ((BattleUnit) PartyScreen.instance.entries.elementAt(i)).unitData.getTotalSpeed());
        }
        assertEquals(1, battle().turnCount);
    }
}
