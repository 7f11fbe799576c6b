/*
 * Plays a new game up to a save from the options menu, snapshots the party's state, and checks
 * that Continue from the title restores the map, the leader's position, gold, party size, item and
 * equipment counts and the event flags. It then replaces the map save with a store cut off after
 * its first record and checks that Continue reports the error and falls back to the title menu.
 * backToTitle and stock are shared helpers, and StoryUploadTest also calls backToTitle.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StorySaveTest extends StoryDriver {

    /** On the command bar: 設定 → 回主選單 → its confirm → the title menu. */
    static void backToTitle() {
        command(4);
        leaveOptionsToTitle();
    }

    /**
     * Joins the thing and equipment counts of slots 0 to 5 as "t,e;" pairs, so one string
     * comparison covers all twelve counts; for example, counts 3 and 0 give "3,0;".
     */
    static String stock() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            text.append(thing(i)).append(',').append(equipment(i)).append(';');
        }
        return text.toString();
    }

    @Test
    public void savedProgressComesBackThroughContinue() throws Exception {
        newGame();
        recruitNun();
        walkTo(6, 0);
        toCommandBar();
        command(4);
        waitUntilAt("OptionsMenu.runMenu");
        // The first options entry saves the game here, because Continue later restores exactly
        // this state; the image dialog that follows has to be dismissed before the menu accepts
        // input again.
        press(FIRE);
        waitUntilAt("DialogRenderer.showImage");
        press(FIRE);
        waitUntilAt("OptionsMenu.runMenu");
        press(SOFT_RIGHT);
        String stock = stock();
        // The flags are cloned so that later changes to the live array cannot alter the expected
        // copy.
        byte[] flags = (byte[]) TitleCanvas.instance.eventFlags.clone();
        backToTitle();

        chooseTitleEntry(1);
        waitUntilAt("TurnScreen.runMainMenu");
        assertEquals("b0", PartyScreen.instance.grid.mapName);
        BattleUnit leader = (BattleUnit) data().party.elementAt(0);
        assertEquals(6, leader.col);
        assertEquals(0, leader.row);
        assertEquals(400, data().gold);
        assertEquals(3, data().party.size());
        assertEquals(3, thing(0));
        assertEquals(3, equipment(1));
        assertEquals(stock, stock());
        assertArrayEquals(flags, TitleCanvas.instance.eventFlags);

        // a map save cut off after its first record: Continue shows the error and returns to the title
        backToTitle();
        // Deleting the store first leaves only the map name that saveRecord writes as record 1, so
        // the loader meets a save with its later records missing.
        RecordStore.deleteRecordStore("bigmaprms");
        GameUtil.saveRecord("bigmaprms", "b0".getBytes(), 1);
        chooseTitleEntry(1);
        // The error is raised while the party screen is being built from the broken save.
        message("PartyScreen.<init>");
        waitUntilAt("TitleCanvas.runMenuLoop");
    }
}
