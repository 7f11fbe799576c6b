/*
 * Runs a blocking options menu over the game screen. It draws the item list with a sound switch
 * and a volume bar, polls keys every 30 ms, and acts on the selection until the quit item is
 * confirmed or the return key is pressed. The constructor used decides the layout. The turn-screen
 * and battle-menu versions start with a save item that calls their own saveGame. The title version
 * has no save item, so each later index is one lower. Sound state and volume are static and shared
 * by all instances.
 */
package unnamed;

import core.GameMIDlet;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class OptionsMenu {
    public TitleCanvas canvas;
    public Graphics graphics;
    public TurnScreen turnScreen;
    public BattleMenu battleMenu;
    public String[] menuItems;
    /**
     * Consecutive presses in one direction grow that direction's step, and a press the other way
     * resets the opposite counter to 0.
     */
    public int volumeDownStep = 0;
    public int volumeUpStep = 0;
    public static boolean soundOn = true;
    /**
     * Volume on a 0 to 100 scale. It is refreshed from the player's VolumeControl whenever one is
     * available.
     */
    public static int volumeLevel = 50;
    public VolumeControl volumeControl;

    public OptionsMenu(TurnScreen screen) {
        this.turnScreen = screen;
        this.canvas = screen.canvas;
        this.graphics = screen.graphics;
        this.menuItems = new String[]{"儲存進度", "音樂開關", "音樂音量", "操作說明", "製作人員", "版本說明", "回主選單"};
        initVolume();
    }

    public OptionsMenu(BattleMenu screen) {
        this.battleMenu = screen;
        this.canvas = screen.screen;
        this.graphics = screen.graphics;
        this.menuItems = new String[]{"儲存進度", "音樂開關", "音樂音量", "操作說明", "製作人員", "版本說明", "回主選單"};
        initVolume();
    }

    public OptionsMenu(TitleCanvas canvas, Graphics gfx) {
        this.canvas = canvas;
        this.graphics = gfx;
        this.menuItems = new String[]{"音樂開關", "音樂音量", "操作說明", "製作人員", "版本說明", "回主選單"};
        initVolume();
    }

    /**
     * MMAPI's getControl needs a realized or later player, hence the state check. If the check
     * fails or an exception is thrown, volumeControl stays null and the volume methods clamp the
     * level by hand instead.
     */
    private void initVolume() {
        try {
            if (GameUtil.player.getState() == Player.REALIZED || GameUtil.player.getState() == Player.PREFETCHED || GameUtil.player.getState() == Player.STARTED) {
                volumeControl = (VolumeControl) GameUtil.player.getControl("VolumeControl");
                volumeLevel = volumeControl.getLevel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final int runMenu() {
        int selected = 0;
        // The panel is drawn once into the canvas buffer graphics before the loop. drawMenu then
        // starts each frame by drawing bufferImage.
        DialogRenderer.drawNinePatch(TitleCanvas.instance.bufferGraphics,
                DialogRenderer.panelSprite,
                0, 0, TitleCanvas.screenWidth, TitleCanvas.screenHeight);
        this.canvas.resetKeyState();
        while (true) {
            drawMenu(selected);
            this.canvas.flushGraphics();
            // Key -7 leaves with 0 and -5 activates the item. Keys -4 and -3 raise and lower the
            // volume. Keys -2 and -1 move the selection down and up with wraparound: pressing -2
            // on the last of seven items goes back to 0. Any other value just redraws.
            switch (this.canvas.getKeyStates()) {
                case -7:
                    return 0;
                default:
                    break;
                case -5:
                    // Returns the index only when handleSelection reports the confirmed quit item,
                    // which is 6 with a save item and 5 without.
                    if (handleSelection(selected)) {
                        return selected;
                    }
                    break;
                case -4:
                    increaseVolume(selected);
                    break;
                case -3:
                    decreaseVolume(selected);
                    break;
                case -2:
                    selected++;
                    if (selected >= this.menuItems.length) {
                        selected = 0;
                    }
                    break;
                case -1:
                    selected--;
                    if (selected < 0) {
                        selected = this.menuItems.length - 1;
                    }
                    break;
            }
            GameUtil.sleep(30);
        }
    }

    private void decreaseVolume(int selected) {
        if (this.turnScreen != null) {
            // Only acts on the volume row, index 2 with a save item and 1 without. Starting at 50
            // with no control, three presses use steps 1, 2 and 3, giving levels 49, 47 and 44.
            if (selected != 2) {
                return;
            }
            this.volumeUpStep = 0;
            this.volumeDownStep++;
            volumeLevel -= this.volumeDownStep;
            if (this.volumeControl != null) {
                // VolumeControl.setLevel clamps to 0..100, so the level is read back and the
                // shared value stays in that range.
                this.volumeControl.setLevel(volumeLevel);
                volumeLevel = this.volumeControl.getLevel();
            } else if (volumeLevel < 0) {
                volumeLevel = 0;
            }
        } else if (this.battleMenu != null) {
            if (selected != 2) {
                return;
            }
            this.volumeUpStep = 0;
            this.volumeDownStep++;
            volumeLevel -= this.volumeDownStep;
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(volumeLevel);
                volumeLevel = this.volumeControl.getLevel();
            } else if (volumeLevel < 0) {
                volumeLevel = 0;
            }
        } else {
            if (selected != 1) {
                return;
            }
            this.volumeUpStep = 0;
            this.volumeDownStep++;
            volumeLevel -= this.volumeDownStep;
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(volumeLevel);
                volumeLevel = this.volumeControl.getLevel();
            } else if (volumeLevel < 0) {
                volumeLevel = 0;
            }
        }
    }

    /**
     * Mirror of decreaseVolume: the up step grows while the down step resets, and without a
     * control the level is capped at 100.
     */
    private void increaseVolume(int selected) {
        if (this.turnScreen != null) {
            if (selected != 2) {
                return;
            }
            this.volumeDownStep = 0;
            this.volumeUpStep++;
            volumeLevel += this.volumeUpStep;
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(volumeLevel);
                volumeLevel = this.volumeControl.getLevel();
            } else if (volumeLevel > 100) {
                volumeLevel = 100;
            }
        } else if (this.battleMenu != null) {
            if (selected != 2) {
                return;
            }
            this.volumeDownStep = 0;
            this.volumeUpStep++;
            volumeLevel += this.volumeUpStep;
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(volumeLevel);
                volumeLevel = this.volumeControl.getLevel();
            } else if (volumeLevel > 100) {
                volumeLevel = 100;
            }
        } else {
            if (selected != 1) {
                return;
            }
            this.volumeDownStep = 0;
            this.volumeUpStep++;
            volumeLevel += this.volumeUpStep;
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(volumeLevel);
                volumeLevel = this.volumeControl.getLevel();
            } else if (volumeLevel > 100) {
                volumeLevel = 100;
            }
        }
    }

    /**
     * What each index means depends on the constructor. Rows with no branch, such as the volume
     * row, do nothing when activated. The quit item returns true only when the confirmation dialog
     * is accepted.
     */
    private boolean handleSelection(int selected) {
        if (this.turnScreen != null) {
            if (selected == 0) {
                this.turnScreen.saveGame();
            } else if (selected == 1) {
                toggleSound();
            } else if (selected == 3) {
                showControls();
            } else if (selected == 4) {
                showMaker();
            } else if (selected == 5) {
                showVersion();
            } else if (selected == 6 && DialogRenderer.showConfirm("是否回到開頭?")) {
                return true;
            }
        } else if (this.battleMenu != null) {
            if (selected == 0) {
                this.battleMenu.saveGame();
            } else if (selected == 1) {
                toggleSound();
            } else if (selected == 3) {
                showControls();
            } else if (selected == 4) {
                showMaker();
            } else if (selected == 5) {
                showVersion();
            } else if (selected == 6 && DialogRenderer.showConfirm("是否回到開頭?")) {
                return true;
            }
        } else if (selected == 0) {
            toggleSound();
        } else if (selected == 2) {
            showControls();
        } else if (selected == 3) {
            showMaker();
        } else if (selected == 4) {
            showVersion();
        } else if (selected == 5 && DialogRenderer.showConfirm("是否回到開頭?")) {
            return true;
        }
        return false;
    }

    /**
     * Flips the shared flag, then starts or stops music to match it.
     */
    private static void toggleSound() {
        soundOn = !soundOn;
        if (soundOn) {
            GameUtil.startPlayback(-1);
        } else {
            GameUtil.stopMusic();
        }
    }

    private static void showControls() {
        Vector lines = readTextLines("control.txt");
        // readTextLines shows its own message and returns null when loading fails, so nothing else
        // is shown then.
        if (lines != null) {
            DialogRenderer.showList(lines, 0, TitleCanvas.screenHeight, true, 0);
        }
    }

    private static void showMaker() {
        Vector lines = readTextLines("maker.txt");
        if (lines != null) {
            DialogRenderer.showList(lines, 0, TitleCanvas.screenHeight, true, 0);
        }
    }

    private static void showVersion() {
        Vector lines = new Vector();
        // getAppProperty returns null for a missing attribute, and string concatenation prints
        // that as "null".
        lines.addElement("廠商:" + GameMIDlet.instance.getAppProperty("MIDlet-Vendor"));
        lines.addElement("名稱:" + GameMIDlet.instance.getAppProperty("MIDlet-Name"));
        lines.addElement("版本:" + GameMIDlet.instance.getAppProperty("MIDlet-Version"));
        lines.addElement("www.studio.example");
        DialogRenderer.showList(lines, 0, TitleCanvas.screenHeight, true, 0);
    }

    private void drawMenu(int selected) {
        int fontHeight = GameUtil.fontHeight();
        this.graphics.drawImage(TitleCanvas.instance.bufferImage, 0, 0, 0);
        for (int i = 0; i < this.menuItems.length; i++) {
            // Rows start three font heights plus 10 pixels down. With a 16-pixel font, item 0 is
            // at y 58 and item 2 at y 90.
            int y = fontHeight * 3 + 10 + i * fontHeight;
            if (selected == i) {
                this.graphics.setColor(0);
                this.graphics.fillRect(4, y, TitleCanvas.screenWidth - 8, fontHeight);
                this.graphics.setColor(0xffffff);
            } else {
                this.graphics.setColor(68, 52, 50);
            }
            this.graphics.drawString(this.menuItems[i], 10, y, 0);
            this.graphics.setColor(0xff0000);
            // ON or OFF is drawn in red at x 110 on the sound row, which is index 1 with a save
            // item and 0 without.
            if (this.turnScreen != null) {
                if (i == 1) {
                    if (soundOn) {
                        this.graphics.drawString("ON", 110, y, 0);
                    } else {
                        this.graphics.drawString("OFF", 110, y, 0);
                    }
                }
            } else if (this.battleMenu != null) {
                if (i == 1) {
                    if (soundOn) {
                        this.graphics.drawString("ON", 110, y, 0);
                    } else {
                        this.graphics.drawString("OFF", 110, y, 0);
                    }
                }
            } else if (i == 0) {
                if (soundOn) {
                    this.graphics.drawString("ON", 110, y, 0);
                } else {
                    this.graphics.drawString("OFF", 110, y, 0);
                }
            }
        }
        int barY;
        if (this.turnScreen != null) {
            // The bar sits inside the volume row. With a 16-pixel font, 15 + 16 + 64 = 95 lies
            // within item 2's 90..106. In the title layout, 15 + 16 + 48 = 79 lies within item 1's
            // 74..90.
            barY = 15 + fontHeight + fontHeight * 4;
        } else if (this.battleMenu != null) {
            barY = 15 + fontHeight + fontHeight * 4;
        } else {
            barY = 15 + fontHeight + fontHeight * 3;
        }
        this.graphics.setColor(0x560f0f);
        this.graphics.fillRect(100, barY, 50, 7);
        this.graphics.setColor(0xe8ca6e);
        // The filled part scales the 0..100 level onto 50 pixels, so a level of 50 fills 25.
        this.graphics.fillRect(100, barY, volumeLevel * 50 / 100, 7);
        DialogRenderer.drawSoftKeys();
    }

    public static Vector readTextLines(String fileName) {
        try {
            // Resources are looked up under /images/title/. A missing one makes
            // getResourceAsStream return null, the reader constructor then throws, and control
            // reaches the catch.
            InputStream stream = TitleCanvas.instance.getClass().getResourceAsStream("/images/title/" + fileName);
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            Vector lines = new Vector();
            while ((ch = reader.read()) != -1) {
                char c = (char) ch;
                // Lines are split on \n and every \r is dropped, so CRLF files read the same as LF
                // files. Blank lines are kept as empty strings, text after the last newline
                // becomes a final line, and a trailing newline adds no empty line.
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                } else if (c != '\r') {
                    line.append(c);
                }
            }
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            reader.close();
            return lines;
        } catch (Exception ex) {
            // Any failure shows a message naming the file and returns null, which both callers
            // check.
            DialogRenderer.showMessage(fileName + " no find");
            return null;
        }
    }
}
