package unnamed;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator, in this JVM, and plays it through the keys. */
public abstract class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    /** Starts the game and waits for the title menu. */
    static void startToTitleMenu() {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "core.GameMIDlet",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        waitFor(new Condition() {
            public boolean holds() {
                return TitleCanvas.instance != null && TitleCanvas.instance.textSprite != null;
            }
        });
        do {
            press(LEFT);
        } while (!pressed(DOWN, new Condition() {
            public boolean holds() {
                return TitleCanvas.instance.textSprite.getFrame() == 1;
            }
        }));
        press(UP);
    }

    /** Presses a key and waits until the game has read it. */
    static void press(int key) {
        TitleCanvas.instance.keyPressed(key);
        for (int i = 0; i < 500 && TitleCanvas.instance.pendingKey != 0; i++) {
            GameUtil.sleep(10);
        }
        GameUtil.sleep(150);
    }

    /** Presses a key; true when the condition then holds within a second. */
    static boolean pressed(int key, Condition condition) {
        press(key);
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return true;
            }
            GameUtil.sleep(10);
        }
        return false;
    }

    static void waitFor(Condition condition) {
        for (int i = 0; i < 3000 && !condition.holds(); i++) {
            GameUtil.sleep(10);
        }
        assertTrue("timed out", condition.holds());
    }
}
