package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class BattleEndTest extends BattleDriver {

    static int count(Vector stock, int id) {
        for (int i = 0; i < stock.size(); i++) {
            byte[] entry = (byte[]) stock.elementAt(i);
            if (entry[0] == id) {
                return entry[1];
            }
        }
        return 0;
    }

    @Test
    public void victoryBannerRewardLevelUpAndTheNextMap() {
        GameUtil.random.setSeed(1);
        StoryDriver.newGame();
        StoryDriver.walkTo(3, 0);
        pressUntilAt(FIRE, "ChoiceMenu.run");
        press(FIRE);
        StoryDriver.toCommandBar();
        assertEquals("the nun joins", 3, PartyScreen.instance.saveData.party.size());
        StoryDriver.walkTo(7, 7);
        pressUntilIn(FIRE, "StageScript.runActions");
        press(DOWN, 2);
        press(FIRE, 3);
        press(RIGHT, 2);
        press(UP, 2);
        press(FIRE, 3);
        waitUntilIn("DialogRenderer.showConfirm", "StageScript.runActions");
        press(FIRE);
        pressUntilIn(FIRE, "BattleMenu.processMapKeys", "BattleMenu.processTurn");
        TitleCanvas.showWarning = true;
        cursorTo(2, 1);
        press(49);
        cursorTo(2, 2);
        press(49);
        cursorTo(1, 3);
        press(49);
        TitleCanvas.showWarning = false;
        moveTo(battle().getCurrentUnit().col, battle().getCurrentUnit().row);
        press(DOWN);
        press(FIRE);
        waitUntilIn("BattleMenu.runWaitMenu");
        press(FIRE);
        PlayerData data = PartyScreen.instance.saveData;
        BattleUnit hero = (BattleUnit) data.party.elementAt(0);
        int gold = data.gold;
        // J31: the victory condition fires "overbattle": the banner, then the post-battle group
        waitUntilIn("MessageBox.show", "BattleMenu.run");
        assertEquals(true, battle().saveOnExit);
        pressUntilIn(FIRE, "RewardScreen.show");
        // J32: the reward screen adds its rewards to the stock
        pressUntilIn(FIRE, "Character.gainExperience");
        assertEquals(gold + 150, data.gold);
        assertEquals(2, count(data.items, 0));
        assertEquals(1, count(data.items, 3));
        assertEquals(1, count(data.materials, 5));
        // J30: 100 EXP to the hero: a level-up with the vocation's gains
        int maxHp = hero.unitData.getMaxHp();
        pressUntilIn(FIRE, "TurnScreen.runMainMenu");
        assertEquals(2, hero.unitData.level);
        assertEquals(true, hero.unitData.getMaxHp() > maxHp);
        assertEquals(1, TitleCanvas.instance.eventFlags[5]);
        assertEquals(1, TitleCanvas.instance.eventFlags[3]);
        assertEquals("b0", PartyScreen.instance.grid.mapName);
        assertEquals("back on b0 the nun leaves", 2, data.party.size());
        assertNull(PartyScreen.instance.menuScene);
    }
}
