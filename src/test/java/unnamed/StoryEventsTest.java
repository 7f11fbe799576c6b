/*
 * Plays a new game's first map through its events. The traveller at (3,0) joins the party and sets
 * flag 11. Cells (6,0) and (0,3) change the gold and stock, and (2,5) sets four flags. The exit at
 * (7,7) deploys m1 with the hero's HP back at its maximum.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryEventsTest extends StoryDriver {

    /**
     * Ids are checked from 0 upward, and an id absent from a stock counts as 0.
     */
    static void assertStock(int gold, int[] things, int[] equipment) {
        assertEquals(gold, data().gold);
        for (int i = 0; i < things.length; i++) {
            assertEquals("thing " + i, things[i], thing(i));
        }
        for (int i = 0; i < equipment.length; i++) {
            assertEquals("equipment " + i, equipment[i], equipment(i));
        }
    }

    @Test
    public void theMapsEventsJoinGiveTakeOpenAndTheNextSceneComesUpHealed() {
        newGame();
        walkTo(3, 0);
        waitUntilIn("MessageBox.show");
        pressUntilAt(FIRE, "ChoiceMenu.run");
        press(FIRE);
        toCommandBar();
        assertEquals(3, data().party.size());
        assertEquals(1, TitleCanvas.instance.eventFlags[11]);

        walkTo(6, 0);
        toCommandBar();
        assertStock(400, new int[] {3, 2, 2, 1, 1}, new int[] {0, 3, 1, 1, 1});
        // (0,3) takes 100 gold, one of thing 0 and one of equipment 1, so the counts go from 400,
        // 3 and 3 to 300, 2 and 2.
        walkTo(0, 3);
        toCommandBar();
        assertStock(300, new int[] {2, 2, 2, 1, 1}, new int[] {0, 2, 1, 1, 1});

        walkTo(2, 5);
        toCommandBar();
        int[] opened = {0, 1, 2, 15};
        for (int i = 0; i < opened.length; i++) {
            assertEquals("flag " + opened[i], 1, TitleCanvas.instance.eventFlags[opened[i]]);
        }

        Character hero = ((BattleUnit) data().party.elementAt(0)).unitData;
        // HP 1 before the exit makes the equality after deployment prove healing rather than an
        // untouched maximum.
        hero.setCurrentHp(1);
        walkTo(7, 7);
        pressUntilAt(FIRE, "StageScript.runDeployment");
        assertEquals("m1", PartyScreen.instance.grid.mapName);
        assertEquals(hero.getMaxHp(), hero.currentHp);
    }
}
