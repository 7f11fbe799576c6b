/*
 * Drives the party list after (6,0) has filled the stock. Forge is refused with a message, the
 * status screen's five tabs each draw differently, and the equipment screen equips, swaps, refuses
 * and takes off pieces. unitCommand, equip and takeOff steer by fixed key counts. The checks read
 * the hero's slot vector and the stock counts, so that each step moves exactly one piece between
 * them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class StoryPartyTest extends StoryDriver {

    /** From the party list, runs command c (0 status, 1 equip, 2 forge) of the first unit. */
    static void unitCommand(int c) {
        waitUntilAt("TurnScreen.selectUnit");
        press(FIRE);
        waitUntilAt("TurnScreen.selectUnitCommand");
        press(RIGHT, c);
        press(FIRE);
    }

    /** On the equipment screen: picks the n-th piece of the stock for slot s (a worn slot: 換裝). */
    static void equip(int s, int n) {
        waitUntilAt("InventoryScreen.run");
        // Six presses up reach the top slot from any of slots 0 to 4, so DOWN s then lands on slot
        // s.
        press(UP, 6);
        press(DOWN, s);
        press(FIRE);
        // FIRE alone on this question takes the piece off, as takeOff relies on; LEFT first picks
        // the swap, so the stock list opens.
        if (at("DialogRenderer.showYesNo")) {
            press(LEFT);
            press(FIRE);
        }
        waitUntilAt("InventoryScreen.selectItem");
        press(RIGHT, 2);
        press(DOWN, n);
        press(FIRE);
    }

    @Test
    public void partyStatusTabsForgeRefusalAndEquipmentCountsAndRefusals() {
        newGame();
        walkTo(6, 0);
        toCommandBar();
        command(1);
        unitCommand(2);
        message("TurnScreen.selectUnit");

        unitCommand(0);
        waitUntilAt("PartyScreen.showActorMenu");
        int[][] tabs = new int[5][];
        // Each tab is captured after a 200 ms pause so it is fully drawn, and RIGHT must keep the
        // game inside showActorMenu.
        for (int t = 0; t < 5; t++) {
            GameUtil.sleep(200);
            tabs[t] = screen();
            press(RIGHT);
            assertTrue("tab " + t, in(new String[] {"PartyScreen.showActorMenu"}));
        }
        for (int t = 1; t < 5; t++) {
            assertFalse("tab " + t + " differs", Arrays.equals(tabs[t - 1], tabs[t]));
        }
        press(SOFT_RIGHT);

        unitCommand(1);
        BattleUnit hero = (BattleUnit) data().party.elementAt(0);
        Vector slots = hero.unitData.equipment;
        assertTrue("the hero wears 皮甲", slots.elementAt(0) instanceof MapObject);
        equip(1, 0);
        waitUntilAt("InventoryScreen.run");
        // Slot 1 fills from stock, so equipment 1 drops from 3, as (6,0) leaves it, to 2.
        assertTrue(slots.elementAt(1) instanceof MapObject);
        assertEquals(2, equipment(1));
        // The first stock piece does not fit slot 2, so canEquip refuses with a message and the
        // slot stays null.
        equip(2, 0);
        message("InventoryScreen.canEquip");
        waitUntilAt("InventoryScreen.run");
        assertNull(slots.elementAt(2));
        equip(2, 1);
        waitUntilAt("InventoryScreen.run");
        equip(3, 1);
        waitUntilAt("InventoryScreen.run");
        // Slots 0 to 3 are now worn, and the stocks of equipment 2 and 3 are both down to 0.
        assertEquals(4, hero.countMapObjects());
        assertEquals(0, equipment(2));
        assertEquals(0, equipment(3));

        int potions = thing(0);
        // Slot 4 starts with thing 0, so taking it off returns it to the things stock rather than
        // equipment.
        takeOff(4);
        assertEquals(potions + 1, thing(0));
        // Equipment 4 does not fit slot 4; it is refused and its stock stays at 1.
        equip(4, 1);
        message("InventoryScreen.canEquip");
        waitUntilAt("InventoryScreen.run");
        assertNull(slots.elementAt(4));
        assertEquals(1, equipment(4));

        // four pieces worn: 護符 swaps for 力量戒指, and 皮帽 for another 皮帽
        equip(3, 1);
        waitUntilAt("InventoryScreen.run");
        assertEquals(4, ((MapObject) slots.elementAt(3)).id);
        // The 護符 swapped out goes back to stock, so equipment 3 rises from 0 to 1.
        assertEquals(1, equipment(3));
        equip(1, 0);
        waitUntilAt("InventoryScreen.run");
        // Swapping one 皮帽 for another leaves equipment 1 at 2.
        assertEquals(2, equipment(1));

        takeOff(1);
        // Taking the 皮帽 off raises its stock from 2 to 3.
        assertEquals(3, equipment(1));
    }

    /**
     * Takes off slot s with the question's default answer and checks that the hero's slot is then
     * null. It does not wait first, so the caller must already be on the equipment screen.
     */
    static void takeOff(int s) {
        press(UP, 6);
        press(DOWN, s);
        press(FIRE);
        waitUntilAt("DialogRenderer.showYesNo");
        press(FIRE);
        waitUntilAt("InventoryScreen.run");
        assertNull(((BattleUnit) data().party.elementAt(0)).unitData.equipment.elementAt(s));
    }
}
