package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator, in this JVM, and plays it through the keys. */
public abstract class GameDriver {
    /**
     * Device key codes for the arrows, fire and the two soft keys; '#' is sent as its character
     * code.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    /** Starts the game and waits for the title menu. */
    static void startToTitleMenu() {
        // Runs the MIDlet in this JVM on the system class loader, so the tests read the same
        // static fields as the game; records are kept in memory.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "core.GameMIDlet",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        // The loop below reads this sprite, so it must exist first.
        waitFor(new Condition() {
            public boolean holds() {
                return TitleCanvas.instance != null && TitleCanvas.instance.textSprite != null;
            }
        });
        // LEFT is pressed until a single DOWN moves the menu to frame 1, which shows the menu is
        // answering keys; UP then returns the cursor to entry 0.
        do {
            press(LEFT);
        } while (!pressed(DOWN, new Condition() {
            public boolean holds() {
                return TitleCanvas.instance.textSprite.getFrame() == 1;
            }
        }));
        press(UP);
    }

    /** Moves the title menu's cursor to an entry and chooses it. */
    static void chooseTitleEntry(int entry) {
        waitUntilAt("TitleCanvas.runMenuLoop");
        // The sprite's frame is the highlighted entry; if DOWN never reaches the entry, this loop
        // never ends.
        while (TitleCanvas.instance.textSprite.getFrame() != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Moves the map cursor to a cell: Up = x+1, Down = x-1, Left = y-1, Right = y+1. */
    static void cursorTo(int col, int row) {
        MenuCursor cursor = PartyScreen.instance.cursor;
        // At most 20 presses per axis, so a cell the cursor cannot reach stops the loop instead of
        // hanging it.
        for (int i = 0; i < 20 && cursor.cellX != col; i++) {
            press(cursor.cellX < col ? UP : DOWN);
        }
        for (int i = 0; i < 20 && cursor.cellY != row; i++) {
            press(cursor.cellY < row ? RIGHT : LEFT);
        }
    }

    /** From a settings menu opened on a map: 回主選單 and its confirm, back to the title menu. */
    static void leaveOptionsToTitle() {
        waitUntilAt("OptionsMenu.runMenu");
        press(UP);
        press(FIRE);
        waitUntilAt("DialogRenderer.showConfirm");
        press(FIRE);
        waitUntilAt("TitleCanvas.runMenuLoop");
    }

    /** Presses a key and waits until the game has read it. */
    static void press(int key) {
        // The key goes straight to the canvas; pendingKey returns to 0 once the game has taken it,
        // and 500 × 10 ms bounds that wait at about five seconds.
        TitleCanvas.instance.keyPressed(key);
        for (int i = 0; i < 500 && TitleCanvas.instance.pendingKey != 0; i++) {
            GameUtil.sleep(10);
        }
        // the game reads keys on every other poll: two more polls and it is back in a key loop,
        // past the resetKeyState of any screen the key opened
        for (int i = 0; i < 300 && TitleCanvas.instance.keyCounter < 3; i++) {
            GameUtil.sleep(10);
        }
        GameUtil.sleep(60);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Presses a key; true when the condition then holds within a second. */
    static boolean pressed(int key, Condition condition) {
        press(key);
        // 100 × 10 ms, about one second.
        for (int i = 0; i < 100; i++) {
            if (condition.holds()) {
                return true;
            }
            GameUtil.sleep(10);
        }
        return false;
    }

    static void waitFor(Condition condition) {
        boolean held = condition.holds();
        // 3000 × 10 ms bounds the wait at about 30 seconds; the failure message lists the game's
        // frames.
        for (int i = 0; i < 3000 && !held; i++) {
            GameUtil.sleep(10);
            held = condition.holds();
        }
        assertTrue("timed out; the game is at " + gameStack(), held);
    }

    static String gameStack() {
        // Ten spare slots for threads started between the count and the enumerate, because
        // enumerate drops threads that do not fit.
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        int count = Thread.enumerate(threads);
        StringBuffer text = new StringBuffer();
        for (int t = 0; t < count; t++) {
            StackTraceElement[] stack = threads[t].getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                // Only the game's own frames are listed, to keep the message short.
                if (stack[i].getClassName().startsWith("unnamed.")) {
                    text.append("\n  ").append(stack[i]);
                }
            }
        }
        return text.toString();
    }

    /** True when the game's thread is inside each of the given methods ("Class.method"), innermost first. */
    static boolean in(String[] methods) {
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        int count = Thread.enumerate(threads);
        for (int t = 0; t < count; t++) {
            StackTraceElement[] stack = threads[t].getStackTrace();
            int m = 0;
            // Names are matched in order from the top of the stack, so each one must be a caller
            // of the one before; other frames may lie between them.
            for (int i = 0; i < stack.length && m < methods.length; i++) {
                String frame = stack[i].getClassName() + "." + stack[i].getMethodName();
                // endsWith lets a short "Class.method" match the package-qualified frame.
                if (frame.endsWith(methods[m])) {
                    m++;
                }
            }
            // Only a thread whose bottom frame is a Thread.run counts.
            if (m == methods.length && stack.length > 0 && stack[stack.length - 1].toString().indexOf("Thread.run") >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Presses a key until the game's thread is inside the given methods, innermost first. */
    static void pressUntilIn(int key, String... methods) {
        // At most 60 presses; after that the wait's own timeout decides.
        for (int i = 0; i < 60 && !in(methods); i++) {
            press(key);
        }
        waitUntilIn(methods);
    }

    /** True when the game's innermost method, beside sleeping, reading keys and redrawing, is the given one. */
    static boolean at(String method) {
        StackTraceElement[] stack = gameThread().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            String frame = stack[i].getClassName() + "." + stack[i].getMethodName();
            // The first frame from the game's package that is not a sleep, a key read or a frame
            // wait is the one compared.
            if (frame.startsWith("unnamed.") && !frame.startsWith("unnamed.GameUtil.") && !frame.equals("unnamed.TitleCanvas.getKeyStates")
                    && !frame.equals("unnamed.TitleCanvas.shouldSkipKeyRead") && !frame.equals("unnamed.PartyScreen.waitFrame")) {
                return frame.endsWith(method);
            }
        }
        return false;
    }

    static void waitUntilAt(final String method) {
        waitFor(new Condition() {
            public boolean holds() {
                return at(method);
            }
        });
    }

    /** Presses a key until the game's innermost method is the given one. */
    static void pressUntilAt(int key, String method) {
        // At most 60 presses; after that the wait's own timeout decides.
        for (int i = 0; i < 60 && !at(method); i++) {
            press(key);
        }
        waitUntilAt(method);
    }

    /** The thread that runs the game: TitleCanvas.run is at its bottom. */
    static Thread gameThread() {
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        int count = Thread.enumerate(threads);
        for (int t = 0; t < count; t++) {
            StackTraceElement[] stack = threads[t].getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().equals("unnamed.TitleCanvas") && stack[i].getMethodName().equals("run")) {
                    return threads[t];
                }
            }
        }
        // When no game thread is found, at() looks at the test's own stack, so waits on it time
        // out instead of throwing here.
        return Thread.currentThread();
    }

    /** Waits until the game's thread is inside the given methods, innermost first. */
    static void waitUntilIn(final String... methods) {
        waitFor(new Condition() {
            public boolean holds() {
                return in(methods);
            }
        });
    }

    /** The pixels of the screen buffer, 0xRRGGBB. */
    static int[] screen() {
        try {
            // The back buffer is read by reflection, so this depends on the GameCanvas class in
            // use having a field with this name.
            Field field = GameCanvas.class.getDeclaredField("offscreenBuffer");
            field.setAccessible(true);
            Image image = (Image) field.get(TitleCanvas.instance);
            int[] pixels = new int[image.getWidth() * image.getHeight()];
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                // Drops the alpha byte so pixels compare as 0xRRGGBB.
                pixels[i] &= 0xFFFFFF;
            }
            return pixels;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Counts the pixels near a colour in a rectangle of the screen. */
    static int count(int rgb, int x, int y, int width, int height) {
        int[] pixels = screen();
        int found = 0;
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                // Rows are screenWidth pixels apart, so the rectangle must lie inside the screen.
                int p = pixels[j * TitleCanvas.screenWidth + i];
                // A pixel counts when each channel is within 63 of the target: for 0xFF0000 that
                // means red 192 to 255, with green and blue each 0 to 63.
                if (Math.abs((p >> 16) - (rgb >> 16)) < 64 && Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) < 64
                        && Math.abs((p & 255) - (rgb & 255)) < 64) {
                    found++;
                }
            }
        }
        return found;
    }
}
