/*
 * Checks the title menu's last two entries: entry 4 must hand the platform a web address, caught
 * from standard output, and entry 5 must end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

import core.GameMIDlet;

public class LeaveTest extends GameDriver {

    @Test
    public void websiteAsksThePlatformAndExitEndsTheMidlet() {
        startToTitleMenu();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            chooseTitleEntry(4);
            waitUntilAt("TitleCanvas.runMenuLoop");
            // The pause lets the platform request print into the captured stream before standard
            // output is put back.
            GameUtil.sleep(300);
        } finally {
            // Restored in finally, so a timeout in waitFor, which fails by assertion, still leaves
            // later output on the console.
            System.setOut(out);
        }
        assertTrue(printed.toString().indexOf("http://game.publisher.example/") >= 0);

        chooseTitleEntry(5);
        waitFor(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance;
            }
        });
    }
}
