package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

/** Walks shared by the story-map tests. */
public abstract class StoryDriver extends GameDriver {

    static PlayerData data() {
        return PartyScreen.instance.saveData;
    }

    /**
     * Stock entries are byte pairs of {id, count}; an id with no entry counts as 0.
     */
    static int count(Vector stock, int id) {
        for (int i = 0; i < stock.size(); i++) {
            byte[] entry = (byte[]) stock.elementAt(i);
            if (entry[0] == id) {
                return entry[1];
            }
        }
        return 0;
    }

    static int thing(int id) {
        return count(data().items, id);
    }

    static int equipment(int id) {
        return count(data().equipment, id);
    }

    /** New game, declines the inherit, closes the intro: the command bar. */
    static void newGame() {
        startToTitleMenu();
        chooseTitleEntry(0);
        waitUntilIn("DialogRenderer.showConfirm", "TitleCanvas.startNewGame");
        press(RIGHT);
        toCommandBar();
    }

    /** From the command bar, runs command i (0 move .. 5 upload). */
    static void command(int i) {
        waitUntilAt("TurnScreen.runMainMenu");
        // Five LEFTs put the bar on its first command whatever was chosen last, and then RIGHT i
        // steps to command i.
        press(LEFT, 5);
        press(RIGHT, i);
        press(FIRE);
    }

    /** The traveller at (3,0): yes, the nun joins; back on the command bar. */
    static void recruitNun() {
        walkTo(3, 0);
        // FIRE is pressed through the traveller's talk until the choice appears; FIRE there takes
        // the first answer, yes.
        pressUntilAt(FIRE, "ChoiceMenu.run");
        press(FIRE);
        toCommandBar();
    }

    /** Walks the leader to a cell through 移動. */
    static void walkTo(int col, int row) {
        command(0);
        // cursorTo reads the cursor's cell, so the cursor must be open first.
        waitUntilAt("MenuCursor.waitForSelection");
        cursorTo(col, row);
        press(FIRE);
    }

    /** Waits for a message box opened by the given method and closes it. */
    static void message(String caller) {
        waitUntilAt("DialogRenderer.showMessageAndWait");
        // Fails when the box comes from any caller other than the expected one.
        assertTrue(caller, in(new String[] {"DialogRenderer.showMessageAndWait", caller}));
        press(FIRE);
    }

    /** Presses FIRE through the events until the command bar is back. */
    static void toCommandBar() {
        pressUntilAt(FIRE, "TurnScreen.runMainMenu");
    }
}
