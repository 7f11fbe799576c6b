/*
 * Runs a single story test through the three shops that become available after the merchant
 * meeting, reached by walking to (6,0) and then to (2,5) with 400 gold. At the forge, the leader's
 * third unit command opens the fusion menu: the second material is refused, and the first raises
 * the sword from level 1 to 2 and increases its attack. In trade, a cheap buy and a sell-back move
 * gold by their prices, while an item dearer than the purse is refused. Finally the hunting list
 * opens, an entry is drawn, and its detail can be entered and left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryShopTest extends StoryDriver {

    @Test
    public void afterTheMerchantTheForgeUpgradesTradeBuysAndSellsAndTheHuntingListOpens() {
        newGame();
        walkTo(6, 0);
        toCommandBar();
        walkTo(2, 5);
        toCommandBar();
        assertEquals(400, data().gold);

        // forge: 銀礦 is refused, 鐵礦 raises the sword to level 2
        command(1);
        waitUntilAt("TurnScreen.selectUnit");
        press(FIRE);
        waitUntilAt("TurnScreen.selectUnitCommand");
        // Moving RIGHT twice selects the third unit command, which leads to FusionMenu.run.
        press(RIGHT, 2);
        press(FIRE);
        WeaponData sword = ((BattleUnit) data().party.elementAt(0)).unitData.weapon;
        assertEquals(1, sword.level);
        // The sword is read through the same object reference both before and after the fusion, so
        // the asserts below show that the fusion changes it in place.
        int attack = sword.attack;
        waitUntilAt("FusionMenu.run");
        press(FIRE);
        waitUntilAt("FusionMenu.selectMaterial");
        // DOWN selects the second material, and its refusal message returns the menu to material
        // selection.
        press(DOWN);
        press(FIRE);
        message("FusionMenu.selectMaterial");
        waitUntilAt("FusionMenu.selectMaterial");
        // UP goes back to the first material, which is the one that is accepted.
        press(UP);
        press(FIRE);
        waitUntilAt("FusionMenu.confirmFusion");
        press(FIRE);
        waitUntilAt("DialogRenderer.showConfirm");
        press(FIRE);
        waitUntilAt("DialogRenderer.showImage");
        press(FIRE);
        waitUntilAt("FusionMenu.run");
        assertEquals(1, thing(2));
        assertEquals(1, thing(3));
        assertEquals(2, sword.level);
        assertTrue(sword.attack > attack);
        press(SOFT_RIGHT);
        waitUntilAt("TurnScreen.selectUnit");
        press(SOFT_RIGHT);

        // trade: buy a 傷藥 (20), 鐵甲 (400) is refused, sell a 傷藥 back (10)
        command(2);
        waitUntilAt("ItemScreen.run");
        press(FIRE);
        waitUntilAt("DialogRenderer.showConfirm");
        press(FIRE);
        waitUntilAt("ItemScreen.run");
        // 400 - 20 = 380, and thing(0) rises from 3 to 4.
        assertEquals(380, data().gold);
        assertEquals(4, thing(0));
        // Six rows down is the 400-gold armour; 400 > 380, so it is refused, the gold stays at 380
        // and equipment(5) stays at 0.
        press(DOWN, 6);
        press(FIRE);
        message("ItemScreen.buy");
        waitUntilAt("ItemScreen.run");
        assertEquals(380, data().gold);
        assertEquals(0, equipment(5));
        // RIGHT switches to the sell side: 380 + 10 = 390, and thing(0) falls back to 3.
        press(RIGHT);
        press(FIRE);
        waitUntilAt("DialogRenderer.showConfirm");
        press(FIRE);
        waitUntilAt("ItemScreen.run");
        assertEquals(390, data().gold);
        assertEquals(3, thing(0));
        press(SOFT_RIGHT);

        // hunting: the prompt, the list with its entries, an entry's detail
        command(3);
        waitUntilAt("DialogRenderer.selectOption");
        press(FIRE);
        waitUntilAt("CaptureListScreen.runListLoop");
        // The pause lets the list finish drawing before its pixels are counted; more than 100
        // pixels of that colour in the area means an entry is shown.
        GameUtil.sleep(200);
        assertTrue("a listed entry", count(0x001111, 0, 60, 176, 40) > 100);
        press(FIRE);
        waitUntilIn("CaptureListScreen.drawDetail");
        // Three presses step through the detail and back to the list.
        press(FIRE, 3);
        waitUntilAt("CaptureListScreen.runListLoop");
        press(SOFT_RIGHT);
        waitUntilAt("TurnScreen.runMainMenu");
    }
}
