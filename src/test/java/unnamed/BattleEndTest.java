/*
 * Plays a full battle win with a three-member party and checks what follows it: the victory
 * banner, the reward screen's gold, items and equipment, the hero's level-up, the event flags and
 * the return to map b0 with the recruited member gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BattleEndTest extends BattleDriver {

    @Test
    public void victoryBannerRewardLevelUpAndTheNextMap() {
        // The fixed seed makes every random outcome of the walk and battle repeat from run to run.
        GameUtil.random.setSeed(1);
        StoryDriver.newGame();
        StoryDriver.recruitNun();
        assertEquals("the nun joins", 3, PartyScreen.instance.saveData.party.size());
        StoryDriver.walkTo(7, 7);
        pressUntilIn(FIRE, "StageScript.runDeployment");
        // These keys place two members on deploy cells before the confirm, one more than the
        // shared toFirstTurn places.
        press(DOWN, 2);
        press(FIRE, 3);
        press(RIGHT, 2);
        press(UP, 2);
        press(FIRE, 3);
        waitUntilIn("DialogRenderer.showConfirm", "StageScript.runDeployment");
        press(FIRE);
        pressUntilIn(FIRE, "BattleMenu.processMapKeys", "BattleMenu.processTurn");
        // Removes all three enemies with the debug key, so the turn ended by stay meets the
        // victory condition.
        removeEnemies(0, 3);
        stay();
        PlayerData data = PartyScreen.instance.saveData;
        BattleUnit hero = (BattleUnit) data.party.elementAt(0);
        // Gold is taken before the reward screen so the check below sees exactly the reward's 150.
        int gold = data.gold;
        // J31: the victory condition fires "overbattle": the banner, then the post-battle group
        waitUntilIn("MessageBox.show", "BattleMenu.run");
        assertEquals(true, battle().won);
        pressUntilIn(FIRE, "RewardScreen.show");
        // J32: the reward screen adds its rewards to the stock
        pressUntilIn(FIRE, "Character.gainExperience");
        assertEquals(gold + 150, data.gold);
        // The reward adds two of item 0, one of item 3 and one of equipment 5 to the stock.
        assertEquals(2, StoryDriver.count(data.items, 0));
        assertEquals(1, StoryDriver.count(data.items, 3));
        assertEquals(1, StoryDriver.count(data.equipment, 5));
        // J30: 100 EXP to the hero: a level-up with the vocation's gains
        int maxHp = hero.unitData.getMaxHp();
        pressUntilIn(FIRE, "TurnScreen.runMainMenu");
        assertEquals(2, hero.unitData.level);
        assertEquals(true, hero.unitData.getMaxHp() > maxHp);
        assertEquals(1, TitleCanvas.instance.eventFlags[5]);
        assertEquals(1, TitleCanvas.instance.eventFlags[3]);
        assertEquals("b0", PartyScreen.instance.grid.mapName);
        assertEquals("back on b0 the nun leaves", 2, data.party.size());
        // Leaving the battle clears the battle menu from the party screen.
        assertNull(PartyScreen.instance.battleMenu);
    }
}
