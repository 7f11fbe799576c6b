/*
 * Runs the title screen on its own thread. The constructor makes the canvas current, loads global
 * settings from /file/initdata, opens a MIDI player and loads the title sprites; the thread then
 * plays the logo, fades in the title and loops the menu forever. Menu choices hand control to a
 * blocking PartyScreen main loop for a new game or one of two saves, with title sprites released
 * before and reloaded after. Key and pointer events land in pendingKey, which getKeyStates maps
 * per keyMode into the codes the menu reads, and the static instance exposes event flags for shop,
 * forge and hunt checks.
 */
package unnamed;

import core.GameMIDlet;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

public final class TitleCanvas extends GameCanvas implements Runnable {

    public Graphics graphics = getGraphics();
    public Sprite titleSprite;
    public Sprite selectSprite;
    public Sprite textSprite;
    public Sprite cursorSprite;
    public Sprite pressAnyKeySprite;
    public Sprite trailSprite;
    /**
     * Set by the constructor; the static flag checks read through it, so they need a constructed
     * canvas.
     */
    public static TitleCanvas instance;
    /**
     * These defaults hold only until loadInitData overwrites them from the data file.
     */
    public static short screenWidth = 176;
    public static short screenHeight = 220;
    /**
     * Offsets center a 176-by-220 layout; a 240-by-320 screen gives offsetX 32 and offsetY 50.
     */
    public static int offsetX = (screenWidth - 176) / 2;
    public static int offsetY = (screenHeight - 220) / 2;
    /**
     * When set, a new game may take its party from another suite's record store named by the two
     * strings below.
     */
    public boolean offerInherit;
    public String previousSuiteName;
    public String previousSuiteVendor;
    public String mapName;
    /**
     * Selects the remapping in getKeyStates: 1, 3 and 4 remap device codes, and any other value
     * uses only the keypad mapping.
     */
    public byte keyMode;
    public int startGold;
    public int maxGold;
    public byte maxLevel;
    /**
     * Both arrays are sized from the data file and replaced with zeroed arrays of the same length
     * for each new game.
     */
    public byte[] eventFlags;
    public byte[] eventCounters;
    public static boolean cheatMode;
    public byte startDirection;
    public byte startCol;
    public byte startRow;
    /**
     * Indices into eventFlags read by the shop, forge and hunt checks.
     */
    public byte shopFlagIndex;
    public byte huntFlagIndex;
    public boolean showTrail;
    public PngImage pngImage = new PngImage();
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Image bufferImage;
    public Graphics bufferGraphics;
    public CacheLoader dataStore = new CacheLoader();
    /**
     * Holds only the most recent raw code; a newer event overwrites one not yet read.
     */
    public int pendingKey;
    /**
     * Counts calls to shouldSkipKeyRead since the last read or arming.
     */
    public int keyCounter = 0;
    /**
     * Each row is left, top, right, bottom in pixels; pointerReleased tests only the first two
     * rows.
     */
    public short[][] hitBoxes = {{0, 300, 33, 320}, {216, 309, 240, 320}, {0, 0, 33, 20}, {216, 0, 240, 11}};

    public TitleCanvas() {
        // Passing false keeps key events flowing to keyPressed, which getKeyStates depends on
        // through pendingKey.
        super(false);
        setFullScreenMode(true);
        graphics = getGraphics();
        instance = this;
        Display.getDisplay(GameMIDlet.instance).setCurrent(this);
        // Runs on the calling thread before the game thread starts, so run can rely on the sprites
        // and settings being loaded.
        initGame();
        new Thread(this).start();
    }

    private void initGame() {
        GameUtil.sleep(100);
        loadInitData();
        try {
            GameUtil.player = Manager.createPlayer("device://midi");
            GameUtil.player.realize();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        GameUtil.setGraphics(graphics);
        DialogRenderer.setGraphics(graphics);
        // The clip uses the screen size just read by loadInitData, so this must come after it.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(font);
        loadTitleSprites();
    }
    // Read map settings and global game data
    private void loadInitData() {
        // Fields must be read in exactly this order; the skipped bytes, boolean and string keep
        // later values aligned. Any exception leaves the remaining fields at their defaults.
        try {
            DataInputStream stream;
            // The first four bytes set tile geometry in DistanceCalc.
            DistanceCalc.TILE_WIDTH = (stream = new DataInputStream(getClass().getResourceAsStream("/file/initdata"))).readByte();
            DistanceCalc.TILE_DEPTH = stream.readByte();
            DistanceCalc.LAYER_STEP = stream.readByte();
            DistanceCalc.TILE_HEIGHT = stream.readByte();
            screenWidth = stream.readShort();
            screenHeight = stream.readShort();
            // The back buffer is sized from the loaded dimensions, not the defaults.
            bufferImage = Image.createImage(screenWidth, screenHeight);
            bufferGraphics = bufferImage.getGraphics();
            offsetX = (screenWidth - 176) / 2;
            offsetY = (screenHeight - 220) / 2;
            offerInherit = stream.readBoolean();
            previousSuiteName = stream.readUTF();
            previousSuiteVendor = stream.readUTF();
            mapName = stream.readUTF();
            keyMode = stream.readByte();
            startGold = stream.readInt();
            maxGold = stream.readInt();
            maxLevel = stream.readByte();
            stream.readByte();
            startDirection = stream.readByte();
            startCol = stream.readByte();
            startRow = stream.readByte();
            stream.readByte();
            shopFlagIndex = stream.readByte();
            huntFlagIndex = stream.readByte();
            showTrail = stream.readBoolean();
            // Only the lengths come from the file; contents start zeroed.
            eventFlags = new byte[stream.readInt()];
            eventCounters = new byte[stream.readInt()];
            cheatMode = stream.readBoolean();
            stream.readUTF();
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void run() {
        // The menu loop never returns, so this thread lasts as long as the application.
        playLogoAnimation();
        playTitleIntro();
        runMenuLoop();
    }
    // Play the opening logo before entering the title screen
    private void playLogoAnimation() {
        GameUtil.playMusic("logo.mid", 1);
        Sprite sprite;
        (sprite = GameUtil.loadSprite("/images/title/e7play.png", 17, 1)).setPosition(GameUtil.centerX(sprite.getWidth()),
                GameUtil.centerY(sprite.getHeight()));
        // Each frame shows for about 100 ms over a white background.
        for (int frame = 0; frame < sprite.getFrameSequenceLength(); frame++) {
            DialogRenderer.fillScreen(0xFFFFFF);
            sprite.paint(graphics);
            flushGraphics();
            sprite.nextFrame();
            GameUtil.sleep(100);
        }
        DialogRenderer.fadeToBlack(10);
    }
    // Fade the title art in and wait for any key
    private void playTitleIntro() {
        // Because >> keeps the sign, each step lowers the top byte by 25: the overlay alpha goes
        // 0xFF, 0xE6, 0xCD down to 0x05 over the 11 steps.
        int alpha = 0xFF000000;
        for (int fadeStep = 0; fadeStep < 11; fadeStep++) {
            DialogRenderer.fillScreen(0);
            titleSprite.paint(graphics);
            DialogRenderer.drawPixelRows(graphics, DialogRenderer.pixelBuffer, alpha);
            instance.flushGraphics();
            GameUtil.sleep(100);
            alpha = (alpha >> 24) - 25 << 24;
        }
        GameUtil.playMusic("bgm000.mid", -1);
        int tick = 0;
        // Drops any key pressed during the logo so it cannot skip the wait.
        resetKeyState();
        // Loops until getKeyStates yields a non-zero code; skipped reads also return 0.
        while (getKeyStates() == 0) {
            DialogRenderer.fillScreen(0);
            titleSprite.paint(graphics);
            if (showTrail) {
                trailSprite.paint(graphics);
            }
            tick += 2;
            if (tick >= 10) {
                pressAnyKeySprite.paint(graphics);
                tick = 0;
            } else {
                pressAnyKeySprite.paint(graphics);
            }
            flushGraphics();
            GameUtil.sleep(30);
        }
    }

    public static boolean isChapterCleared() {
        // Reports cleared when the record store named by PartyScreen.uploadStoreName exists.
        if (GameUtil.recordStoreExists(PartyScreen.uploadStoreName)) {
            return true;
        }
        return false;
    }
    // Main title menu loop for new game, load game, and options
    private void runMenuLoop() {
        resetKeyState();
        // selected runs 0 to 5, matching the six textSprite frames and the six menu choices.
        int selected = 0;
        // Cached and refreshed after each choice, since a finished game may create the store.
        boolean chapterCleared = isChapterCleared();
        while (true) {
            DialogRenderer.fillScreen(0);
            // The cursor sits 2 px left of the select box, one text row per entry; with a 16-pixel
            // row, entry 2 is 32 px below the box top.
            cursorSprite.setPosition(selectSprite.getX() - cursorSprite.getWidth() - 2,
                    selectSprite.getY() + textSprite.getHeight() * selected);
            textSprite.setFrame(selected);
            textSprite.setPosition(selectSprite.getX() - 1, selectSprite.getY() + textSprite.getHeight() * selected - 1);
            titleSprite.paint(graphics);
            if (showTrail) {
                trailSprite.paint(graphics);
            }
            selectSprite.paint(graphics);
            textSprite.paint(graphics);
            cursorSprite.paint(graphics);
            if (chapterCleared) {
                graphics.setColor(0xFF0000);
                graphics.drawString("本章已經全破", 0, 0, 0);
            }
            if (cheatMode) {
                graphics.drawString("金手指版請不要拿到外面賣", 0, selectSprite.getY(), 0);
            }
            flushGraphics();
            // After mapping, -5 selects and -2 and -1 move down and up, wrapping between 0 and 5.
            switch (getKeyStates()) {
            case -5:
                handleMenuChoice(selected);
                chapterCleared = isChapterCleared();
                break;
            case -2:
                if (++selected > 5) {
                    selected = 0;
                }
                break;
            case -1:
                if (--selected < 0) {
                    selected = 5;
                }
                break;
            }
            GameUtil.sleep(30);
        }
    }

    private void handleMenuChoice(int choice) {
        // Only the three game-starting choices fade the title first.
        switch (choice) {
        case 0:
            fadeTitleToBlack();
            startNewGame();
            break;
        case 1:
            fadeTitleToBlack();
            loadBigMapSave();
            break;
        case 2:
            fadeTitleToBlack();
            loadBattleSave();
            break;
        case 3:
            openExtraScreen();
            break;
        case 4:
            openWebsite();
            break;
        case 5:
            exitGame();
        }
        // Title music is restarted only after a game screen returns.
        if (choice == 0 || choice == 1 || choice == 2) {
            GameUtil.playMusic("bgm000.mid", -1);
        }
        // Clears the key that ended the previous screen so it does not act on the menu.
        resetKeyState();
    }

    public static void openWebsite() {
        try {
            // platformRequest returns true when the MIDlet must exit before the request can be
            // served, so the game exits only then.
            if (GameMIDlet.instance.platformRequest("http://game.publisher.example/")) {
                exitGame();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void fadeTitleToBlack() {
        // The alpha top byte rises by 25 per step: 0x00, 0x19, 0x32 up to 0xFA over 11 steps.
        int alpha = 0x00000000;
        for (int fadeStep = 0; fadeStep < 11; fadeStep++) {
            DialogRenderer.fillScreen(0);
            titleSprite.paint(graphics);
            selectSprite.paint(graphics);
            textSprite.paint(graphics);
            cursorSprite.paint(graphics);
            DialogRenderer.drawPixelRows(graphics, DialogRenderer.pixelBuffer, alpha);
            instance.flushGraphics();
            GameUtil.sleep(30);
            alpha = (alpha >> 24) + 25 << 24;
        }
    }

    private void startNewGame() {
        // Title images are dropped before the game screen loads its own.
        releaseTitleSprites();
        eventFlags = new byte[eventFlags.length];
        eventCounters = new byte[eventCounters.length];
        PartyScreen partyScreen = new PartyScreen(this, graphics);
        // The confirm dialog appears only when inheriting is offered, through short-circuit
        // evaluation.
        if (offerInherit && DialogRenderer.showConfirm("是否要繼承上回存檔？")) {
            RecordStore store;
            // A null store sends the player back to the title with the sprites reloaded.
            if ((store = GameUtil.openRecordStoreFrom(PartyScreen.uploadStoreName, previousSuiteVendor, previousSuiteName)) == null) {
                DialogRenderer.showMessage("上一語還沒全破");
                loadTitleSprites();
                return;
            }
            PlayerData playerData = new PlayerData();
            try {
                // Record id 1 is the first record a RecordStore assigns; on failure the exception
                // text is shown and the title returns.
                playerData.fromBytes(store.getRecord(1), partyScreen);
                store.closeRecordStore();
                partyScreen.saveData = playerData;
            } catch (Exception exception) {
                exception.printStackTrace();
                DialogRenderer.showMessage(exception.toString());
                loadTitleSprites();
                return;
            }
        } else {
            // Without inheritance, team 0 forms the party, each member's teamId set to -1 before
            // it is added.
            UnitGroup unitGroup = dataStore.loadTeam(0);
            for (int index = 0; index < unitGroup.members.size(); index++) {
                BattleUnit battleUnit;
                (battleUnit = (BattleUnit) unitGroup.members.elementAt(index)).teamId = -1;
                partyScreen.saveData.party.addElement(battleUnit);
            }
        }
        // position holds column, row and direction in that order.
        partyScreen.saveData.position[0] = startCol;
        partyScreen.saveData.position[1] = startRow;
        partyScreen.saveData.position[2] = startDirection;
        // mainLoop blocks until the player returns to the title, after which the sprites are
        // reloaded.
        partyScreen.mainLoop();
        loadTitleSprites();
    }

    private void loadBigMapSave() {
        // Each save loader opens its screen only when its named record store exists.
        if (GameUtil.recordStoreExists("bigmaprms")) {
            releaseTitleSprites();
            new PartyScreen(this, graphics, "bigmaprms").mainLoop();
            loadTitleSprites();
        } else {
            DialogRenderer.showMessage("沒有地圖畫面的存檔");
        }
    }

    private void loadBattleSave() {
        if (GameUtil.recordStoreExists("battlerms")) {
            releaseTitleSprites();
            new PartyScreen(this, graphics, "battlerms").mainLoop();
            loadTitleSprites();
        } else {
            DialogRenderer.showMessage("沒有戰鬥畫面的存檔");
        }
    }

    private static void exitGame() {
        GameMIDlet.instance.exit();
    }

    private void openExtraScreen() {
        new OptionsMenu(this, graphics).runMenu();
    }

    private void loadTitleSprites() {
        titleSprite = GameUtil.loadSprite("/images/title/title.png", 1, 1);
        titleSprite.setPosition(GameUtil.centerX(titleSprite.getWidth()), GameUtil.centerY(titleSprite.getHeight()));
        selectSprite = GameUtil.loadSprite("/images/title/select.png", 1, 1);
        // Select box and trail are placed relative to the title art's top-left corner; the
        // press-any-key image uses absolute coordinates.
        selectSprite.setPosition(titleSprite.getX() + 162, titleSprite.getY() + 173);
        textSprite = GameUtil.loadSprite("/images/title/text.png", 6, 1);
        cursorSprite = GameUtil.loadSprite("/images/title/info_cursor.png", 1, 1);
        pressAnyKeySprite = GameUtil.loadSprite("/images/title/pushanykey.png", 1, 1);
        pressAnyKeySprite.setPosition(115, 208);
        trailSprite = GameUtil.loadSprite("/images/title/trail.png", 1, 1);
        trailSprite.setPosition(titleSprite.getX() + 41, titleSprite.getY() + 171);
        // Clearing PartyScreen.instance before gc lets the last game screen be reclaimed.
        PartyScreen.instance = null;
        System.gc();
    }

    private void releaseTitleSprites() {
        // Dropping every reference lets gc reclaim the images while a game screen runs.
        titleSprite = null;
        selectSprite = null;
        textSprite = null;
        cursorSprite = null;
        pressAnyKeySprite = null;
        trailSprite = null;
        System.gc();
    }
    // Check the shop flag in the event flags
    public static boolean isShopOpen() {
        // Only a flag value of exactly 1 counts as open.
        if (instance.eventFlags[instance.shopFlagIndex] == 1) {
            return true;
        }
        return false;
    }
    public static boolean isForgeOpen() {
        // Reads the same flag index as isShopOpen.
        if (instance.eventFlags[instance.shopFlagIndex] == 1) {
            return true;
        }
        return false;
    }
    // Check the hunting flag in the event flags
    public static boolean isHuntOpen() {
        // Only a flag value of exactly 1 counts as open.
        if (instance.eventFlags[instance.huntFlagIndex] == 1) {
            return true;
        }
        return false;
    }

    public final void resetKeyState() {
        pendingKey = 0;
    }

    private boolean shouldSkipKeyRead() {
        // After a read, every call skips. The first call that sees a pending key still skips but
        // resets the counter, so the following call reads it; each key therefore needs two calls.
        if (keyCounter++ > 0) {
            if (pendingKey != 0) {
                keyCounter = 0;
            }
            return true;
        }
        return false;
    }
    // Translate key events to stable constants
    public final int getKeyStates() {
        // Pauses 1 ms per poll.
        GameUtil.sleep(1);
        if (shouldSkipKeyRead()) {
            return 0;
        }
        int key;
        // Reading and clearing under the same lock as keyPressed keeps a key from arriving between
        // the two steps and being lost.
        synchronized (this) {
            key = pendingKey;
            pendingKey = 0;
        }
        // Mode 1 maps -22, -21, -20, -6, -5, -2 and -1 to -7, -6, -5, -2, -4, -3 and -1; a raw -20
        // thus returns -5, the menu's select code.
        if (keyMode == 1) {
            switch (key) {
            case -22:
                return -7;
            case -21:
                return -6;
            case -20:
                return -5;
            case -6:
                return -2;
            case -5:
                return -4;
            case -2:
                return -3;
            case -1:
                return -1;
            }
        } else if (keyMode != 2) {
            // Mode 3 swaps -6 and -7; mode 4 on a 320-pixel-high screen maps only -22 and -21,
            // otherwise it matches mode 1.
            if (keyMode == 3) {
                switch (key) {
                case -7:
                    return -6;
                case -6:
                    return -7;
                }
            } else if (keyMode == 4) {
                if (screenHeight == 320) {
                    switch (key) {
                    case -22:
                        return -7;
                    case -21:
                        return -6;
                    }
                } else {
                    switch (key) {
                    case -22:
                        return -7;
                    case -21:
                        return -6;
                    case -20:
                        return -5;
                    case -6:
                        return -2;
                    case -5:
                        return -4;
                    case -2:
                        return -3;
                    case -1:
                        return -1;
                    }
                }
            }
        }
        // Codes not handled above fall to the keypad: 2, 8, 4 and 6 become -1, -2, -3 and -4, 5
        // becomes -5 and star -7; anything else is returned raw.
        switch (key) {
        case KEY_STAR:
            return -7;
        case KEY_NUM2:
            return -1;
        case KEY_NUM4:
            return -3;
        case KEY_NUM5:
            return -5;
        case KEY_NUM6:
            return -4;
        case KEY_NUM8:
            return -2;
        }
        return key;
    }

    public final synchronized void keyPressed(int key) {
        pendingKey = key;
    }

    public final synchronized void keyRepeated(int key) {
        // Repeats feed pendingKey too, so holding a key keeps moving the menu.
        pendingKey = key;
    }

    public final void pointerReleased(int x, int y) {
        // Bounds are inclusive; a release at (10, 310) falls in the first box and sets -6, one in
        // the second box sets -7.
        if (x >= hitBoxes[0][0] && x <= hitBoxes[0][2] && y >= hitBoxes[0][1] && y <= hitBoxes[0][3]) {
            pendingKey = -6;
        }
        if (x >= hitBoxes[1][0] && x <= hitBoxes[1][2] && y >= hitBoxes[1][1] && y <= hitBoxes[1][3]) {
            pendingKey = -7;
        }
    }
}
