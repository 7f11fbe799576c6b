/*
 * Drives one turn-based battle on a tile map, from the opening banner to the end of the battle
 * loop. run loops over the parent screen's entries vector, which serves as both the unit registry
 * and the turn order, with currentIndex marking the actor. A team -1 unit picks a tile in
 * processMapKeys and then a command from the icon menu, while a unit with a team id of zero or
 * more acts through runAi; advanceTurn then ticks states, runs turn events and starts a new round
 * when the index wraps. The grid, cursor, graphics and entries are shared with PartyScreen, and
 * the pause menu screens, drawing helpers and save/restore through the "battlerms" record store
 * work on that same state. For a restored battle, loadGame has to run before run.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Every loop in this class blocks the calling thread with drawing and sleeps, so the whole battle
 * plays out inside the thread that calls run. Each of the eight slot offset arrays has nine steps.
 * Steps 0 to 5 fan the command icons out from offset (9, 19) to their resting offsets, and steps 6
 * to 8 pull them back to (9, 19).
 */
public final class BattleMenu {
    /** Parent screen that set up the battle. */
    public PartyScreen game;

    /** Battle map of the current battle. */
    public DistanceCalc grid;

    /** Top-level game canvas and renderer. */
    public TitleCanvas screen;

    /** Cursor used to pick targets or tiles. */
    public MenuCursor cursor;

    /** Graphics context used for drawing. */
    public Graphics graphics;

    /** Unit groups taking part in the battle. */
    public Vector groups = new Vector();

    /** Player units of the battle, shown in the unit-list menu. */
    public Vector deployedUnits = new Vector();

    /** True while the player moves the cursor freely over the map. */
    public boolean freeCursorMode;

    /** Resolver used for attack previews and counter attacks. */
    public MoveResolver attackResolver = new MoveResolver();

    /** Upper note lines shown in the conditions screen. */
    public String[] noteLines = new String[0];

    /** Lower note lines shown in the conditions screen. */
    public String[] footerLines = new String[0];

    /** Current round number. */
    public short turnCount = 1;

    /** Index of the active unit inside the turn list. */
    public int currentIndex;

    /** True while battle processing should continue. */
    public boolean running = true;

    /** False when the battle was restored from a save. */
    public boolean fresh = true;

    /** True once the battle is won; its data is released after the battle loop ends. */
    public boolean won = false;

    /** X offsets of command icon 1 per animation step */
    public byte[] slotX1 = {9, 4, -1, 1, 10, 9, 9, 9, 9};

    /** Y offsets of command icon 1 per animation step */
    public byte[] slotY1 = {19, 15, 11, -2, -9, -8, 0, 9, 19};

    /** X offsets of command icon 4 per animation step */
    public byte[] slotX4 = {9, 17, 21, 18, 8, 9, 9, 9, 9};

    /** Y offsets of command icon 4 per animation step */
    public byte[] slotY4 = {19, 26, 30, 43, 47, 46, 36, 27, 19};

    /** X offsets of command icon 2 per animation step */
    public byte[] slotX2 = {9, 3, -2, -15, -19, -18, -9, 1, 9};

    /** Y offsets of command icon 2 per animation step */
    public byte[] slotY2 = {19, 28, 32, 29, 18, 19, 19, 19, 19};

    /** X offsets of command icon 3 per animation step */
    public byte[] slotX3 = {9, 17, 22, 31, 38, 37, 28, 16, 9};

    /** Y offsets of command icon 3 per animation step */
    public byte[] slotY3 = {19, 13, 9, 16, 20, 19, 19, 19, 19};

    /**
     * Creates a battle menu controller.
     * 
     * @param game parent game that owns the battle objects
     */
    public BattleMenu(PartyScreen game) {
        // References are copied from the parent once, so its grid, game, cursor and graphics must
        // already be set when this runs. If the parent later reassigns those fields, this object
        // keeps the old ones.
        this.game = game;
        this.grid = game.grid;
        this.screen = game.game;
        this.cursor = game.cursor;
        this.graphics = game.graphics;
    }

    /**
     * Sorts units by initiative, highest first.
     * 
     * @param unitList unit list to sort in place
     */
    private static void sortBySpeed(Vector unitList) {
        // Bubble sort in descending speed order that stops after the first pass without a swap.
        // Example with speeds [3, 7, 5]: pass 0 swaps 3 and 7 to give [7, 3, 5], then swaps 3 and
        // 5 to give [7, 5, 3]; pass 1 makes no swap and ends the sort.
        boolean swapped = true;

        // A list of zero or one unit skips the outer loop entirely, because size() - 1 is then at
        // most 0.
        for (int pass = 0; pass < unitList.size() - 1 && swapped; pass++) {
            swapped = false;
            for (int index = 0; index < unitList.size() - pass - 1; index++) {
                BattleUnit unitA = (BattleUnit) unitList.elementAt(index);
                BattleUnit unitB = (BattleUnit) unitList.elementAt(index + 1);
                // The comparison is strict, so units with equal speed are never swapped and keep
                // their previous relative order.
                if (unitA.unitData.getTotalSpeed() < unitB.unitData.getTotalSpeed()) {
                    unitList.setElementAt(unitA, index + 1);
                    unitList.setElementAt(unitB, index);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Adds every team -1 unit of the battle to the menu scene's deployed-unit list.
     */
    private static void collectDeployedUnits() {
        // Reads PartyScreen.instance rather than this object. Units are appended to deployedUnits
        // without clearing it first, so the list matches the current entries only when it starts
        // out empty.
        for (int index = 0; index < PartyScreen.instance.entries.size(); index++) {
            BattleUnit unit;
            if ((unit = (BattleUnit) PartyScreen.instance.entries.elementAt(index)).teamId == -1) {
                PartyScreen.instance.battleMenu.deployedUnits.addElement(unit);
            }
        }
    }

    /**
     * Finds one unit group by its group id.
     * 
     * @param id group id to look for
     * @return found group, or null when missing
     */
    public final UnitGroup findGroup(int id) {
        // Linear search in insertion order; if two groups share an id, the one added first is
        // returned.
        for (int index = 0; index < this.groups.size(); index++) {
            UnitGroup group;
            if ((group = (UnitGroup) this.groups.elementAt(index)).groupId == id) {
                return group;
            }
        }

        return null;
    }

    /**
     * Runs the battle loop until the battle ends.
     */
    public final void run() {
        // Start events and the first speed sort run only for a new battle. A battle restored by
        // loadGame keeps its saved turn order and also skips the start banner.
        if (this.fresh) {
            this.grid.startEvents.run();
            sortBySpeed(this.game.entries);
        }

        // Runs for both new and restored battles, because loadGame rebuilds entries but does not
        // fill deployedUnits.
        collectDeployedUnits();
        // The start banner is skipped if running has already been cleared by this point.
        if (this.fresh && this.running) {
            this.playBanner(0);
        }

        while (true) {
            if (!this.running) {
                // Only a won battle releases its groups and caches and runs end events; any other
                // ending returns with the battle data left as it is.
                if (this.won) {
                    this.groups.removeAllElements();
                    TitleCanvas.instance.dataStore.clearCaches();
                    System.gc();
                    // readEvents is called before endEvents.run because every loop pass below sets
                    // endEvents to null.
                    this.grid.readEvents();
                    this.grid.endEvents.run();
                }

                return;
            }

            // Both event references are dropped on every pass, so start and end events cannot fire
            // again from inside the loop.
            this.grid.startEvents = null;
            this.grid.endEvents = null;
            // freeCursorMode switches between map browsing and turn play. processMapKeys sets it
            // false on key -7, and processTurn sets it true when the player leaves tile selection
            // that way.
            if (this.freeCursorMode) {
                this.processMapKeys();
            } else {
                this.processTurn();
            }
        }
    }

    /**
     * Plays the battle start or victory banner: slides in, holds, slides out.
     * 
     * @param frame frame of the banner strip to show (0 start, 1 victory)
     */
    public final void playBanner(int frame) {
        // The strip holds two frames side by side, and the frame argument picks which one is
        // painted.
        Sprite sprite = GameUtil.loadSprite("/images/title/start_win.png", 2, 1);
        sprite.setFrame(frame);
        Image image = Image.createImage(sprite.getWidth(), sprite.getHeight());
        Graphics imgGraphics = image.getGraphics();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // stepHeight is a tenth of the frame height, so step 10 paints the sprite ten steps down
        // in the image and step 0 at the top. For a 40-pixel frame the offsets are 40, 36 … 0; for
        // a 45-pixel frame stepHeight is 4, so at step 10 the top 40 pixels are empty and 5 pixels
        // of the sprite still show.
        int stepHeight = image.getHeight() / 10;

        for (int step = 10; step >= 0; step--) {
            // A new Graphics draws in black, so this clears the off-screen image to opaque black
            // before the sprite is painted over it.
            imgGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            sprite.setPosition(0, step * stepHeight);
            sprite.paint(imgGraphics);
            // The pixels are read back on every step so the black fill can be made transparent
            // before drawRGB blends them with alpha over the scene.
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

            // opaque black becomes transparent
            for (int index = 0; index < pixels.length; index++) {
                if (pixels[index] == -16777216) {
                    pixels[index] = 0;
                }
            }

            // The battle scene is redrawn under the banner on every step, so earlier banner
            // positions do not stay on screen.
            this.game.renderFrame();
            this.graphics.drawRGB(pixels, 0, image.getWidth(), GameUtil.centerX(image.getWidth()),
                GameUtil.centerY(image.getHeight()), image.getWidth(),
                image.getHeight(), true);
            this.game.game.flushGraphics();
            GameUtil.sleep(30);
        }

        // Holds the fully shown banner for two seconds between the slide in and the slide out.
        GameUtil.sleep(2000);

        // Mirrors the entry loop with the offset growing from 0 back up to ten steps, so the
        // banner slides down out of its frame.
        for (int step = 0; step <= 10; step++) {
            imgGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            sprite.setPosition(0, step * stepHeight);
            sprite.paint(imgGraphics);
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

            for (int index = 0; index < pixels.length; index++) {
                if (pixels[index] == -16777216) {
                    pixels[index] = 0;
                }
            }

            this.game.renderFrame();
            this.graphics.drawRGB(pixels, 0, image.getWidth(), GameUtil.centerX(image.getWidth()),
                GameUtil.centerY(image.getHeight()), image.getWidth(),
                image.getHeight(), true);
            this.game.game.flushGraphics();
            GameUtil.sleep(30);
        }

        // Nothing keeps the strip sprite, image or pixel buffer once this method returns, so the
        // collection here can reclaim them.
        System.gc();
    }

    /**
     * Runs free map cursor mode until the player leaves or picks a tile.
     * 
     * @return 1 when a reachable tile is selected, 0 when the mode ends
     */
    private byte processMapKeys() {
        // Clears pending key state so the key that led here is not handled a second time.
        this.screen.resetKeyState();
        BattleUnit unitOnTile = null;

        this.cursor.state = 1;
        // cursorVisible makes the map cursor visible while browsing; runCommandMenu and the AI
        // branch of processTurn hide it again.
        this.grid.cursorVisible = true;

        while (true) {
            this.game.renderFrame();
            // unitOnTile is refreshed every frame and reused by the number-key cases below, so
            // those keys act on the unit under the cursor when the frame was drawn. When there is
            // a unit, its tile bonuses are drawn at y 32, below its summary window; for an empty
            // walkable tile they are drawn at y 0.
            if ((unitOnTile = this.findUnitAt(this.cursor.cellX, this.cursor.cellY)) != null) {
                this.drawUnitSummary(unitOnTile, TitleCanvas.offsetX, 0);
                this.grid.findTileSprite(this.cursor.cellX, this.cursor.cellY, this.cursor.tileLevel)
                    .drawBonuses(this.game.whiteNumberSmall, TitleCanvas.offsetX, 32, false);
            } else if (this.grid.getWalkableTile(this.cursor.cellX, this.cursor.cellY) != null) {
                this.grid.findTileSprite(this.cursor.cellX, this.cursor.cellY, this.cursor.tileLevel)
                    .drawBonuses(this.game.whiteNumberSmall, TitleCanvas.offsetX, 0, true);
            }

            this.screen.flushGraphics();
            switch (this.screen.getKeyStates()) {
                case -7:
                    this.freeCursorMode = false;
                    return 0;
                case -6:
                    // Key -6 opens the pause menu. Only its exit result ends the battle; this
                    // method then returns 0 with running already false, and the battle loop stops.
                    if (this.showMainMenu()) {
                        this.running = false;
                        this.game.finished = true;
                        return 0;
                    }
                    break;
                case -5:
                    CommandIcon tileObject;
                    // The selection key is accepted only when grid.hasFlag is true for the cell
                    // and a tile sprite with a kind other than 0 exists at the cursor's level.
                    // Otherwise the key is ignored and browsing continues.
                    if (this.grid.hasFlag(this.cursor.cellX, this.cursor.cellY)
                        && (tileObject = this.grid.findTileSprite(this.cursor.cellX, this.cursor.cellY, this.cursor.tileLevel)) != null
                        && tileObject.kind != 0) {
                        // The chosen cell is copied into selectedX and selectedY, so processTurn
                        // commits the move from these fields and not from the live cursor.
                        this.cursor.selectedX = this.cursor.cellX;
                        this.cursor.selectedY = this.cursor.cellY;
                        return 1;
                    }
                    break;
                case -4:
                    this.cursor.moveDown(1);
                    break;
                case -3:
                    this.cursor.moveUp(1);
                    break;
                case -2:
                    this.cursor.moveLeft(1);
                    break;
                case -1:
                    this.cursor.moveRight(1);
                    break;
                case Canvas.KEY_POUND:
                    // Saving here does not leave the mode; browsing continues after the save or
                    // after a declined prompt.
                    if (DialogRenderer.showConfirm("是否存檔？")) {
                        this.saveGame();
                    }
                    break;
                case Canvas.KEY_NUM1:
                    // In cheat mode the unit is set to 0 HP and also passed to removeUnit, which
                    // drops it from entries and adjusts currentIndex so it still points at the
                    // acting unit.
                    if (TitleCanvas.cheatMode && unitOnTile != null) {
                        unitOnTile.unitData.setCurrentHp(0);
                        this.removeUnit(unitOnTile);
                    }
                    break;
                case Canvas.KEY_NUM3:
                    if (unitOnTile != null) {
                        // Opens the actor menu for the unit under the cursor; when the cell is
                        // empty the key is ignored.
                        this.game.showActorMenu(unitOnTile);
                    }
                    break;
            }

            // Each frame waits about 30 ms in addition to its drawing time.
            GameUtil.sleep(30);
        }
    }

    /**
     * Runs the active unit's turn, including automatic or player control.
     */
    private void processTurn() {
        BattleUnit activeUnit;
        // A unit that cannot act gets no input or AI step; the turn advances straight to the next
        // entry.
        if ((activeUnit = this.getCurrentUnit()).canAct()) {
            // The cursor starts on the acting unit. Tile browsing therefore begins there, and for
            // AI turns the camera target below is the unit's own position.
            this.cursor.cellX = activeUnit.col;
            this.cursor.cellY = activeUnit.row;
            this.cursor.tileLevel = activeUnit.tileLevel;

            if (activeUnit.teamId == -1) {
                activeUnit.markMoveRange();
                // Position, level and facing are saved so a cancelled command menu can undo
                // commitMove. In that case currentIndex is not advanced, and the next loop pass
                // restarts this same unit's turn.
                byte previousCol = activeUnit.col;
                byte previousRow = activeUnit.row;
                byte previousLevel = activeUnit.tileLevel;
                byte previousDirection = activeUnit.direction;
                byte command;
                // A return of 1 means a tile was picked. A return of 0 means the player left with
                // key -7, which switches to free cursor mode, or the pause menu ended the battle.
                if ((command = this.processMapKeys()) == 1) {
                    activeUnit.commitMove(this.cursor.selectedX, this.cursor.selectedY);
                    if (this.runCommandMenu(activeUnit.sprite)) {
                        this.advanceTurn();
                    } else {
                        activeUnit.col = previousCol;
                        activeUnit.row = previousRow;
                        activeUnit.tileLevel = previousLevel;
                        activeUnit.setDirection(previousDirection);
                    }
                } else if (command == 0) {
                    this.freeCursorMode = true;
                } else if (command == 2 && this.showMainMenu()) {
                    this.running = false;
                    this.game.finished = true;
                    return;
                }
            } else if (activeUnit.teamId >= 0) {
                // cameraXFor and cameraYFor map the cursor's isometric position to a camera
                // target. The loop waits frames until the camera is within 10 pixels on both axes:
                // with a target of 200, a camera at 191 stops the wait but one at 190 does not.
                int cameraTargetX = this.game.cameraXFor(this.cursor.isoX(this.grid));
                int cameraTargetY = this.game.cameraYFor(this.cursor.isoY(this.grid));
                this.grid.cursorVisible = false;

                // wait until the camera is close to the acting unit
                do {
                    this.game.waitFrame();
                } while (Math.abs(PartyScreen.cameraX - cameraTargetX) >= 10 || Math.abs(PartyScreen.cameraY - cameraTargetY) >= 10);

                // AI units act and the turn advances with no player input.
                activeUnit.runAi();
                this.advanceTurn();
            }
        } else {
            this.advanceTurn();
        }

        // Grid flags are cleared after every pass, including a cancelled command menu, so each
        // pass starts with no flags set.
        this.grid.clearFlags();
    }

    /**
     * Advances to the next turn-list entry and updates turn counters.
     */
    private void advanceTurn() {
        // Once no team -1 unit is left, the battle ends at once and no states tick.
        if (this.noPlayerUnitsLeft()) {
            this.game.finished = true;
            this.running = false;
        } else {
            // Every unit's states age by one on each single turn advance, not once per round. With
            // four units in entries, a state's elapsed count therefore rises by four per round.
            for (int index = 0; index < this.game.entries.size(); index++) {
                BattleUnit unit = (BattleUnit) this.game.entries.elementAt(index);

                for (int effectIndex = 0; effectIndex < unit.unitData.states.size(); effectIndex++) {
                    UnitState state = (UnitState) unit.unitData.states.elementAt(effectIndex);
                    state.elapsed++;
                    state.applyToUnit(unit);
                }

                // Finished states are removed only after this unit's loop has applied all of them,
                // so the loop indices stay valid while it runs.
                unit.unitData.removeFinishedStates(false);
            }

            // Turn events run on every advance, before currentIndex moves on to the next unit.
            this.grid.turnEvents.run();
            this.currentIndex++;
            // Wrapping to 0 starts a new round. The round counter rises, each unit regains MP
            // equal to its weapon's mpRegen, and entries is sorted again, so speed changes only
            // reorder units at round boundaries.
            if (this.currentIndex >= this.game.entries.size()) {
                this.currentIndex = 0;
                this.turnCount++;

                for (int index = 0; index < this.game.entries.size(); index++) {
                    BattleUnit unit;
                    (unit = (BattleUnit) this.game.entries.elementAt(index)).unitData.addMp(unit.unitData.weapon.mpRegen);
                }

                sortBySpeed(this.game.entries);
            }
        }
    }

    /**
     * Runs the battle pause/system menu.
     * 
     * @return true when the battle should exit
     */
    private boolean showMainMenu() {
        // Each item is four wide characters long. The panel is therefore four wide-character
        // widths plus 4 pixels of padding on each side, and its height is one font line per item
        // plus the same padding.
        String[] items = {"行動順序", "部隊列表", "勝敗條件", "系統設定"};
        int fontWidth = GameUtil.wideCharWidth();
        int fontHeight = GameUtil.fontHeight();
        int menuWidth = fontWidth * 4 + 8;
        int menuHeight = fontHeight * items.length + 8;
        int menuX = GameUtil.centerX(menuWidth);
        int menuY = GameUtil.centerY(menuHeight);
        int cursorIndex = 0;
        this.screen.resetKeyState();

        while (true) {
            this.game.renderFrame();
            DialogRenderer.drawPanel(DialogRenderer.panelSprite, menuX, menuY, menuWidth, menuHeight);
            DialogRenderer.drawSoftKeys();
            this.game.drawMoney();

            for (int index = 0; index < items.length; index++) {
                int red;
                int green;
                int blue;
                // The selected row is drawn in red and every other row in the panel's brown text
                // colour.
                if (index == cursorIndex) {
                    red = 255;
                    green = 0;
                    blue = 0;
                } else {
                    red = 68;
                    green = 52;
                    blue = 50;
                }

                this.graphics.setColor(red, green, blue);
                this.graphics.drawString(items[index], menuX + 4, menuY + fontHeight * index + 4, 0);
            }

            this.screen.flushGraphics();
            // Key -2 moves down the list and -1 moves up; both stop at the ends without wrapping.
            switch (this.screen.getKeyStates()) {
                case -7:
                    return false;
                case -5:
                    switch (cursorIndex) {
                        case 0:
                            this.showActionOrder();
                            break;
                        case 1:
                            this.showUnitList(this.deployedUnits);
                            break;
                        case 2:
                            this.showNotes();
                            break;
                        case 3:
                            // Only the options menu can end the battle, when runMenu returns 6.
                            // The other entries come back to this menu after their screen closes.
                            if ((new OptionsMenu(this)).runMenu() == 6) {
                                return true;
                            }
                    }

                    // Runs after each sub-screen so memory it released can be reclaimed before
                    // this menu draws again.
                    System.gc();
                    break;
                case -2:
                    ++cursorIndex;
                    if (cursorIndex >= items.length) {
                        cursorIndex = items.length - 1;
                    }
                    break;
                case -1:
                    --cursorIndex;
                    if (cursorIndex < 0) {
                        cursorIndex = 0;
                    }
                    break;
                case Canvas.KEY_POUND:
                    if (DialogRenderer.showConfirm("是否存檔？")) {
                        this.saveGame();
                    }
                    break;
            }

            GameUtil.sleep(30);
        }
    }

    /**
     * Shows the action-order cards for the turn list.
     */
    private void showActionOrder() {
        // Cards are 47 pixels tall. The selected card is centred with up to two neighbours above
        // and two below it, so at most five cards are shown.
        int screenY = (TitleCanvas.screenHeight - 47) / 2;
        // The list opens on the unit whose turn it is.
        int cursor = this.currentIndex;
        this.screen.resetKeyState();

        while (true) {
            this.game.renderFrame();
            this.drawUnitCard((BattleUnit) this.game.entries.elementAt(cursor), TitleCanvas.offsetX, screenY, true);

            for (int offset = 1; offset < 3; offset++) {
                if (cursor - offset >= 0) {
                    this.drawUnitCard((BattleUnit) this.game.entries.elementAt(cursor - offset), TitleCanvas.offsetX, screenY - 47 * offset, false);
                }
            }

            for (int offset = 1; offset < 3; offset++) {
                if (cursor + offset < this.game.entries.size()) {
                    this.drawUnitCard((BattleUnit) this.game.entries.elementAt(cursor + offset), TitleCanvas.offsetX, screenY + 47 * offset, false);
                }
            }

            DialogRenderer.drawSoftKeys();
            // The up and down arrows sit just outside the centred card, 5 pixels above it and at y
            // + 46 below it.
            DialogRenderer.drawArrow(0, TitleCanvas.screenWidth / 2, screenY - 5);
            DialogRenderer.drawArrow(1, TitleCanvas.screenWidth / 2, screenY + 46);
            this.screen.flushGraphics();
            GameUtil.sleep(30);
            switch (this.screen.getKeyStates()) {
                case -7:
                    // On leaving, every unit's faceImage reference is dropped before the
                    // collection runs, so those images can be reclaimed.
                    for (int index = 0; index < this.game.entries.size(); index++) {
                        ((BattleUnit) this.game.entries.elementAt(index)).faceImage = null;
                    }

                    System.gc();
                    return;
                case -5:
                    // Confirm opens the actor menu for the selected card; after it closes, this
                    // list is shown again at the same position.
                    this.game.showActorMenu((BattleUnit) this.game.entries.elementAt(cursor));
                    break;
                case -2:
                    ++cursor;
                    if (cursor >= this.game.entries.size()) {
                        cursor = this.game.entries.size() - 1;
                    }
                    break;
                case -1:
                    --cursor;
                    if (cursor < 0) {
                        cursor = 0;
                    }
            }
        }
    }

    /**
     * Shows a selectable unit list.
     * 
     * @param units units to display
     */
    private void showUnitList(Vector units) {
        // Works like the action-order list, but walks the given vector with one list drawing and
        // no centred card.
        int cursor = 0;
        this.screen.resetKeyState();

        while (true) {
            this.game.renderFrame();
            this.game.drawUnitList(units, cursor);
            this.screen.flushGraphics();
            GameUtil.sleep(30);
            switch (this.screen.getKeyStates()) {
                case -7:
                    // The same faceImage release as the action-order list, applied only to the
                    // units shown here.
                    for (int index = 0; index < units.size(); index++) {
                        ((BattleUnit) units.elementAt(index)).faceImage = null;
                    }

                    System.gc();
                    return;
                case -5:
                    this.game.showActorMenu((BattleUnit) units.elementAt(cursor));
                    break;
                case -2:
                    ++cursor;
                    if (cursor >= units.size()) {
                        cursor = units.size() - 1;
                    }
                    break;
                case -1:
                    --cursor;
                    if (cursor < 0) {
                        cursor = 0;
                    }
            }
        }
    }

    /**
     * Shows the upper and lower note lines.
     */
    private void showNotes() {
        this.screen.resetKeyState();

        while (true) {
            // No scene is rendered under this screen; the top panel and the dim lower panel each
            // cover half the screen height.
            DialogRenderer.drawPanel(DialogRenderer.panelSprite, 0, 0, TitleCanvas.screenWidth, TitleCanvas.screenHeight / 2);
            // drawTextBox's result is summed into noteLineCount and multiplied by the font height
            // to place the next note. So if a note uses 2 lines, the next note starts two font
            // heights lower.
            int noteLineCount = 0;
            int boxHeight = GameUtil.fontHeight();
            if (this.noteLines != null) {
                for (int index = 0; index < this.noteLines.length; index++) {
                    noteLineCount += DialogRenderer.drawTextBox(this.noteLines[index], noteLineCount * boxHeight, false);
                }
            }

            int footerLineCount = 0;
            DialogRenderer.drawPanel(DialogRenderer.dimPanelSprite, 0, TitleCanvas.screenHeight / 2, TitleCanvas.screenWidth, TitleCanvas.screenHeight / 2);
            if (this.footerLines != null) {
                for (int index = 0; index < this.footerLines.length; index++) {
                    // Footer notes stack the same way, starting at half the screen height.
                    footerLineCount += DialogRenderer.drawTextBox(this.footerLines[index], TitleCanvas.screenHeight / 2 + footerLineCount * boxHeight, false);
                }
            }

            this.screen.flushGraphics();
            GameUtil.sleep(30);
            // Either the cancel key or the confirm key closes the notes.
            switch (this.screen.getKeyStates()) {
                case -7:
                case -5:
                    return;
            }
        }
    }

    /**
     * Draws one unit summary card.
     * 
     * @param unit unit to draw
     * @param x top-left X coordinate
     * @param y top-left Y coordinate
     * @param active true when the selected card should be bright
     */
    private void drawUnitCard(BattleUnit unit, int x, int y, boolean active) {
        // Team -1 units use the normal panel pair and all other teams the enemy pair; active picks
        // the bright panel over the dim one.
        DialogRenderer.drawPanel(unit.teamId == -1 ? (active ? DialogRenderer.panelSprite : DialogRenderer.dimPanelSprite) : (active ? DialogRenderer.enemyPanelSprite : DialogRenderer.dimEnemyPanelSprite), x, y, 176, 47);
        unit.sprite.setPosition(x, y);
        // The sprite is turned to facing 1 only for this paint, then setDirection restores it from
        // unit.direction so the unit's sprite keeps its real facing.
        unit.setFacing((byte) 1);
        unit.sprite.paint(this.graphics);
        unit.setDirection(unit.direction);
        this.graphics.setColor(68, 52, 50);
        this.graphics.drawString(unit.unitData.name, x + unit.sprite.getWidth(), y + 4, 0);
        this.graphics.drawString(unit.unitData.vocation.name, x + unit.sprite.getWidth(), y + 4 + GameUtil.fontHeight(), 0);
        // The right side of the 176-pixel card has level and experience in the top row, the HP
        // gauge and values at y + 20 and the MP gauge and values at y + 33.
        this.game.drawLevelIcon(0, x + 113, y + 5);
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.level, x + 133, y + 9);
        this.game.drawLevelIcon(1, x + 148, y + 5);
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.experience, x + 168, y + 9);
        this.game.drawGauge(0, x + 114, y + 20, unit.unitData.currentHp, unit.unitData.getMaxHp());
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.currentHp, x + 130, y + 19);
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.getMaxHp(), x + 159, y + 19);
        this.game.drawGauge(1, x + 114, y + 33, unit.unitData.currentMp, unit.unitData.getMaxMp());
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.currentMp, x + 130, y + 33);
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.getMaxMp(), x + 159, y + 33);
    }

    /**
     * Draws a compact status window for one unit.
     * 
     * @param unit unit to summarize
     * @param x left screen x
     * @param y top screen y
     */
    public final void drawUnitSummary(BattleUnit unit, int x, int y) {
        // The panel always fills the top 48-pixel strip of the screen whatever x and y are; only
        // the text, gauges and icons follow the given origin.
        DialogRenderer.drawPanel(DialogRenderer.panelSprite, 0, 0, TitleCanvas.screenWidth, 48);
        this.graphics.setColor(0);
        this.graphics.drawString(unit.unitData.name, x + 5, y + 4, 0);
        this.game.drawLevelIcon(0, x + 83, y + 4);
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.level, x + 103, y + 8);
        this.game.drawLevelIcon(1, x + 83, y + 18);
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.experience, x + 103, y + 22);
        this.game.drawGauge(0, x + 116, y + 5, unit.unitData.currentHp, unit.unitData.getMaxHp());
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.currentHp, x + 132, y + 4);
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.getMaxHp(), x + 161, y + 4);
        this.game.drawGauge(1, x + 116, y + 19, unit.unitData.currentMp, unit.unitData.getMaxMp());
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.currentMp, x + 132, y + 18);
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.getMaxMp(), x + 161, y + 18);
        // The move icon and move range sit under the name, on the same row as the experience
        // value.
        this.graphics.drawImage(this.game.moveImage, x + 50, y + 22, 0);
        DialogRenderer.drawDigits(this.game.whiteNumberSmall, unit.unitData.getMoveRange(), x + 64, y + 22);
    }

    /**
     * Gets the unit currently acting in turn order.
     * 
     * @return active battle unit
     */
    public final BattleUnit getCurrentUnit() {
        // Throws if currentIndex is outside entries, for example when entries is empty.
        return (BattleUnit) this.game.entries.elementAt(this.currentIndex);
    }

    /**
     * Finds the battle unit on one tile.
     * 
     * @param col target map column
     * @param row target map row
     * @return battle unit on the tile, or null
     */
    public final BattleUnit findUnitAt(int col, int row) {
        // Matches on column and row only, not on tile level, and returns the first matching unit
        // in turn order.
        for (int index = 0; index < this.game.entries.size(); index++) {
            BattleUnit unit;
            if ((unit = (BattleUnit) this.game.entries.elementAt(index)).col == col && unit.row == row) {
                return unit;
            }
        }

        return null;
    }

    /**
     * Runs the round command icon menu around the acting unit.
     * 
     * @param actor sprite of the acting unit
     * @return true when a command was executed
     */
    private boolean runCommandMenu(Sprite actor) {
        // Cursor values 0 to 3 stand for attack, skill, item and wait, which sit at the top, left,
        // right and bottom of the actor.
        int cursor = 0;
        this.grid.cursorVisible = false;
        this.screen.resetKeyState();
        // Plays the fan-out steps before the first menu frame, so the icons reach their resting
        // offsets.
        this.animateIconsIn(actor);

        while (this.running) {
            this.game.renderFrame();
            // The resting offsets equal step 5 of the slot arrays; for example, icon 2 rests at
            // (-18, 19). Icon 0 is then drawn over the selected slot as the highlight.
            this.game.drawCommandIcon(1, actor.getX() + 9, actor.getY() - 8);
            this.game.drawCommandIcon(2, actor.getX() - 18, actor.getY() + 19);
            this.game.drawCommandIcon(3, actor.getX() + 37, actor.getY() + 19);
            this.game.drawCommandIcon(4, actor.getX() + 9, actor.getY() + 46);
            switch (cursor) {
                case 0:
                    this.game.drawCommandIcon(0, actor.getX() + 9, actor.getY() - 8);
                    // The label of the selected command scrolls just above the soft-key bar,
                    // placed one back-buffer height higher.
                    DialogRenderer.drawScrollingText(this.game.backBuffer, this.game.backGraphics, "普通攻擊", TitleCanvas.offsetX, TitleCanvas.screenHeight - DialogRenderer.softKeySprite.getHeight() - this.game.backBuffer.getHeight());
                    break;
                case 1:
                    this.game.drawCommandIcon(0, actor.getX() - 18, actor.getY() + 19);
                    DialogRenderer.drawScrollingText(this.game.backBuffer, this.game.backGraphics, "選擇技能", TitleCanvas.offsetX, TitleCanvas.screenHeight - DialogRenderer.softKeySprite.getHeight() - this.game.backBuffer.getHeight());
                    break;
                case 2:
                    this.game.drawCommandIcon(0, actor.getX() + 37, actor.getY() + 19);
                    DialogRenderer.drawScrollingText(this.game.backBuffer, this.game.backGraphics, "選擇道具", TitleCanvas.offsetX, TitleCanvas.screenHeight - DialogRenderer.softKeySprite.getHeight() - this.game.backBuffer.getHeight());
                    break;
                case 3:
                    this.game.drawCommandIcon(0, actor.getX() + 9, actor.getY() + 46);
                    DialogRenderer.drawScrollingText(this.game.backBuffer, this.game.backGraphics, "待命", TitleCanvas.offsetX, TitleCanvas.screenHeight - DialogRenderer.softKeySprite.getHeight() - this.game.backBuffer.getHeight());
            }

            this.screen.flushGraphics();
            // Direction keys jump straight to a slot instead of stepping through slots: -1 selects
            // the top, -3 the left, -4 the right and -2 the bottom.
            switch (this.screen.getKeyStates()) {
                case -7:
                    this.animateIconsOut(actor);
                    return false;
                case -5:
                    // A cancelled command returns here; key state is reset so a key left over from
                    // the sub-menu is not read again.
                    if (this.runCommandChoice(cursor)) {
                        return true;
                    }

                    this.screen.resetKeyState();
                    break;
                case -4:
                    cursor = 2;
                    break;
                case -3:
                    cursor = 1;
                    break;
                case -2:
                    cursor = 3;
                    break;
                case -1:
                    cursor = 0;
            }

            GameUtil.sleep(30);
        }

        // Reached when running is cleared while a command runs, for example when the battle ends.
        // The icons collapse and false is returned, because runCommandChoice returns true only
        // while running is still set.
        this.animateIconsOut(actor);
        return false;
    }

    /**
     * Animates command icons into place.
     * 
     * @param actor sprite of the acting unit
     */
    private void animateIconsIn(Sprite actor) {
        for (int step = 0; step < 6; step++) {
            // renderFrame's return is treated as time already spent, and each step is padded to 50
            // ms. If it returns 18, the sleep is 32 ms; at 50 or more there is no sleep.
            int lastTickDelta = this.game.renderFrame();
            this.game.drawCommandIcon(1, actor.getX() + this.slotX1[step], actor.getY() + this.slotY1[step]);
            this.game.drawCommandIcon(2, actor.getX() + this.slotX2[step], actor.getY() + this.slotY2[step]);
            this.game.drawCommandIcon(3, actor.getX() + this.slotX3[step], actor.getY() + this.slotY3[step]);
            this.game.drawCommandIcon(4, actor.getX() + this.slotX4[step], actor.getY() + this.slotY4[step]);
            this.screen.flushGraphics();
            if (50 > lastTickDelta) {
                GameUtil.sleep(50 - lastTickDelta);
            }
        }

    }

    /**
     * Animates command icons out of place.
     * 
     * @param actor sprite of the acting unit
     */
    private void animateIconsOut(Sprite actor) {
        // Steps 6 to 8 of the same tables pull all four icons back to offset (9, 19) with the same
        // 50 ms pacing.
        for (int step = 6; step < 9; step++) {
            int lastTickDelta = this.game.renderFrame();
            this.game.drawCommandIcon(1, actor.getX() + this.slotX1[step], actor.getY() + this.slotY1[step]);
            this.game.drawCommandIcon(2, actor.getX() + this.slotX2[step], actor.getY() + this.slotY2[step]);
            this.game.drawCommandIcon(3, actor.getX() + this.slotX3[step], actor.getY() + this.slotY3[step]);
            this.game.drawCommandIcon(4, actor.getX() + this.slotX4[step], actor.getY() + this.slotY4[step]);
            this.screen.flushGraphics();
            if (50 > lastTickDelta) {
                GameUtil.sleep(50 - lastTickDelta);
            }
        }

    }

    /**
     * Runs the selected command icon.
     * 
     * @param choice selected command index
     * @return true when the turn can advance
     */
    private boolean runCommandChoice(int choice) {
        // For attack, skill and item, a living actor then picks a facing. The facing menu's result
        // is ignored, so cancelling there still ends the turn.
        BattleUnit unit = this.getCurrentUnit();
        switch (choice) {
            case 0:
                if (this.runAttack(unit) && this.running) {
                    if (unit.isAlive()) {
                        this.runWaitMenu(unit);
                    }

                    return true;
                }
                break;
            case 1:
                if (this.runSkillMenu(unit) && this.running) {
                    if (unit.isAlive()) {
                        this.runWaitMenu(unit);
                    }

                    return true;
                }
                break;
            case 2:
                if (this.runItemMenu(unit) && this.running) {
                    if (unit.isAlive()) {
                        this.runWaitMenu(unit);
                    }

                    return true;
                }
                break;
            case 3:
                // Wait ends the turn only when a facing is confirmed; cancelling returns to the
                // icon menu.
                if (this.runWaitMenu(unit) && this.running) {
                    return true;
                }
        }

        return false;
    }

    /**
     * Runs ordinary-attack targeting and any counter attack.
     * 
     * @param unit acting unit
     * @return true when the attack was committed
     */
    private boolean runAttack(BattleUnit unit) {
        this.screen.resetKeyState();
        // chooseTarget fills cursor.targets; false means the player backed out and no attack
        // happens.
        if (this.cursor.chooseTarget(unit, unit.attackSkill)) {
            for (int index = 0; index < this.cursor.targets.size(); index++) {
                ((BattleUnit) this.cursor.targets.elementAt(index)).effectType = 1;
            }

            // resolveTurn prepares the preview and can set counterAttacker. showTargetMenu then
            // asks for confirmation, and declining returns false without attacking.
            this.attackResolver.resolveTurn(unit, this.cursor.targets, unit.attackSkill);
            if (MoveResolver.showTargetMenu(TitleCanvas.offsetX, 55, unit, this.cursor.targets)) {
                this.game.waitFrame();
                // An ordinary attack passes no skill (null), with the cursor cell as the point of
                // impact.
                unit.resolveAttack(null, this.cursor.targets, this.cursor.cellX, this.cursor.cellY);
                // A counter is tried only if the preview chose a counterattacker that is still
                // alive after the attack. Its targets are marked around the attacker's own cell
                // and collected into cursor.targets, which then no longer holds the original
                // targets.
                if (this.attackResolver.counterAttacker != null && this.attackResolver.counterAttacker.isAlive()) {
                    this.attackResolver.counterAttacker.attackSkill.getRange().markTargetsAt(this.attackResolver.counterAttacker, this.attackResolver.counterAttacker.attackSkill, unit.col, unit.row);
                    PartyScreen.instance.cursor.collectTargets(this.attackResolver.counterAttacker, this.attackResolver.counterAttacker.attackSkill);
                    if (!this.cursor.targets.isEmpty()) {
                        for (int index = 0; index < this.cursor.targets.size(); index++) {
                            ((BattleUnit) this.cursor.targets.elementAt(index)).effectType = 1;
                        }

                        this.attackResolver.counterAttacker.resolveAttack(null, this.cursor.targets, unit.col, unit.row);
                    }
                }

                // Returns true once the attack has happened, whether or not a counter followed.
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the skill-selection menu and one selected skill.
     * 
     * @param unit acting unit
     * @return true when a skill was executed
     */
    private boolean runSkillMenu(BattleUnit unit) {
        // Layout example: with a font height of 16, (92 - 24) / 16 gives 4 visible rows; the top
        // 24 pixels hold the icon and title.
        int panelWidth = 176;
        int panelHeight = 92;
        int panelX = (TitleCanvas.screenWidth - panelWidth) / 2;
        int panelY = (TitleCanvas.screenHeight - panelHeight) / 2;
        int start = 0;
        int lineHeight = GameUtil.fontHeight();
        int visibleCount = (panelHeight - 24) / lineHeight;
        int cursor = 0;
        SkillData lastSelection = null;

        while (true) {
            this.game.renderFrame();
            DialogRenderer.drawPanel(DialogRenderer.panelSprite, panelX, panelY, panelWidth, panelHeight);
            this.game.drawCommandIcon(2, panelX + 2, panelY + 4);
            this.graphics.setColor(68, 52, 50);
            this.graphics.drawString("技能", panelX + 25, panelY + 4, 0);
            int rendered = 0;

            for (int index = 0; index < visibleCount; index++) {
                // rendered counts drawn rows, so each row's y follows the number already drawn and
                // not the loop index.
                if (start + index >= 0 && start + index < unit.unitData.skills.size()) {
                    SkillData skill = (SkillData) unit.unitData.skills.elementAt(start + index);
                    int lineY = panelY + 24 + rendered * lineHeight;
                    this.graphics.setColor(68, 52, 50);
                    if (start + index == cursor) {
                        this.graphics.fillRect(panelX + 4, lineY, panelWidth - 8, lineHeight);
                        // The selected skill's description scrolls at panelY + 92, right below the
                        // panel.
                        DialogRenderer.drawScrollingText(this.game.backBuffer, this.game.backGraphics, skill.skillDesc, TitleCanvas.offsetX, panelY + 92);
                        this.graphics.setColor(16777215);
                    } else {
                        this.graphics.setColor(68, 52, 50);
                    }

                    skill.paintIcon(this.graphics, panelX + 7, lineY);
                    byte element;
                    // A dominant element of -1 means no element icon is drawn for that skill.
                    if ((element = skill.dominantElement()) != -1) {
                        this.game.drawElementIcon(element, panelX + 20, lineY);
                    }

                    this.graphics.drawString(skill.skillName, panelX + 30, lineY, 0);
                    DialogRenderer.drawDigits(this.game.whiteNumberSmall, skill.mpCost, panelX + 140, lineY);
                    ++rendered;
                }
            }

            // With no skills, a placeholder is shown, no arrows are drawn and confirm is ignored.
            if (rendered == 0) {
                this.graphics.drawString("（空）", panelX + 22, panelY + 24, 0);
            } else {
                if (start > 0) {
                    DialogRenderer.drawArrow(0, panelX + panelWidth - 13, panelY);
                }

                if (start + visibleCount < unit.unitData.skills.size()) {
                    DialogRenderer.drawArrow(1, panelX + panelWidth - 13, panelY + panelHeight - 10);
                }
            }

            this.screen.flushGraphics();
            switch (this.screen.getKeyStates()) {
                case -7:
                    return false;
                case -5:
                    // Confirm only records the choice. The loop after the key switch acts on it,
                    // and only when the list showed at least one row.
                    if (rendered > 0) {
                        lastSelection = (SkillData) unit.unitData.skills.elementAt(cursor);
                    }
                    break;
                default:
                    break;
                case -2:
                    // Scrolling keeps the cursor visible: with 4 rows, start 0 and the cursor
                    // moving from 3 to 4, start becomes 1.
                    ++cursor;
                    if (cursor >= unit.unitData.skills.size()) {
                        cursor = unit.unitData.skills.size() - 1;
                    }

                    if (cursor >= start + visibleCount) {
                        start = cursor - visibleCount + 1;
                    }
                    break;
                case -1:
                    --cursor;
                    if (cursor < 0) {
                        cursor = 0;
                    }

                    if (cursor < start) {
                        start = cursor;
                    }
            }

            // Runs while a skill is chosen. Too little MP clears the choice, and so does backing
            // out of targeting; a declined confirmation keeps it, so targeting starts again after
            // the flags are cleared.
            while (lastSelection != null) {
                // For example, a skill costing 12 MP with 10 MP left shows the message and returns
                // to the list with nothing spent.
                if (unit.unitData.currentMp < lastSelection.mpCost) {
                    DialogRenderer.showMessage("「氣」不足，無法使用！");
                    lastSelection = null;
                    break;
                }

                if (this.cursor.chooseTarget(unit, lastSelection)) {
                    // Icon frames 0 and 3 go through the resolveTurn preview and showTargetMenu.
                    // All other skills skip the preview and are confirmed by name; each target is
                    // set to take the skill's amount, to be hit and not blocked.
                    if (lastSelection.iconFrame != 0 && lastSelection.iconFrame != 3) {
                        if (DialogRenderer.showConfirm((new StringBuffer()).append("是否要使用：").append(lastSelection.skillName).toString())) {
                            for (int index = 0; index < this.cursor.targets.size(); index++) {
                                BattleUnit target;
                                (target = (BattleUnit) this.cursor.targets.elementAt(index)).damage = lastSelection.amount;
                                target.effectType = 0;
                                target.hit = true;
                                target.blocked = false;
                            }

                            this.game.waitFrame();
                            unit.resolveAttack(lastSelection, this.cursor.targets, this.cursor.cellX, this.cursor.cellY);
                            // MP is spent only after the skill resolves, so backing out at any
                            // earlier point costs nothing.
                            unit.unitData.addMp(-lastSelection.mpCost);
                            return true;
                        }
                    } else {
                        for (int index = 0; index < this.cursor.targets.size(); index++) {
                            ((BattleUnit) this.cursor.targets.elementAt(index)).effectType = 1;
                        }

                        // Targets are marked with effect type 1 before resolveTurn, the same way
                        // as for an ordinary attack.
                        this.attackResolver.resolveTurn(unit, this.cursor.targets, lastSelection);
                        if (MoveResolver.showTargetMenu(TitleCanvas.offsetX, 55, unit, this.cursor.targets)) {
                            this.game.waitFrame();
                            unit.resolveAttack(lastSelection, this.cursor.targets, this.cursor.cellX, this.cursor.cellY);
                            unit.unitData.addMp(-lastSelection.mpCost);
                            return true;
                        }
                    }
                } else {
                    lastSelection = null;
                }

                this.grid.clearFlags();
            }

            GameUtil.sleep(30);
        }
    }

    /**
     * Runs the item menu and one selected item.
     * 
     * @param unit acting unit
     * @return true when an item was used
     */
    private boolean runItemMenu(BattleUnit unit) {
        int panelWidth = 176;
        int panelHeight = 92;
        int panelX = (TitleCanvas.screenWidth - panelWidth) / 2;
        int panelY = (TitleCanvas.screenHeight - panelHeight) / 2;
        int start = 0;
        int lineHeight = GameUtil.fontHeight();
        int visibleCount = (panelHeight - 24) / lineHeight;
        int cursor = 0;
        Item lastSelection = null;

        while (true) {
            this.game.renderFrame();
            DialogRenderer.drawPanel(DialogRenderer.panelSprite, panelX, panelY, panelWidth, panelHeight);
            this.game.drawCommandIcon(3, panelX + 2, panelY + 4);
            this.graphics.setColor(68, 52, 50);
            this.graphics.drawString("道具", panelX + 25, panelY + 4, 0);

            // the item list always has six slots
            for (int index = 0; index < visibleCount; index++) {
                if (start + index >= 0 && start + index < 6) {
                    // equipment must hold at least six elements, with null for empty slots,
                    // because elementAt is called for every visible slot below 6.
                    Object entry = unit.unitData.equipment.elementAt(index + start);
                    // Rows are placed by index, not by a separate count, because every slot below
                    // six is drawn whether it is empty or not.
                    int lineY = panelY + 24 + index * lineHeight;
                    String description;
                    if (start + index == cursor) {
                        this.graphics.setColor(68, 52, 50);
                        this.graphics.fillRect(panelX + 4, lineY - 2, panelWidth - 8, lineHeight);
                        this.graphics.setColor(16777215);
                    } else {
                        this.graphics.setColor(68, 52, 50);
                    }

                    description = null;
                    // Item and MapObject entries both draw an icon, a name and a description; an
                    // entry of any other type leaves its row without text.
                    if (entry != null) {
                        Item item;
                        if (entry instanceof Item) {
                            (item = (Item) entry).draw(this.graphics, panelX + 7, lineY);
                            this.graphics.drawString(item.name, panelX + 22, lineY, 0);
                            description = item.detail;
                        } else if (entry instanceof MapObject) {
                            MapObject mapObject;
                            (mapObject = (MapObject) entry).draw(this.graphics, panelX + 7, lineY);
                            this.graphics.drawString(mapObject.name, panelX + 22, lineY, 0);
                            description = mapObject.description;
                        }
                    } else {
                        this.graphics.drawString("（空）", panelX + 22, lineY, 0);
                    }

                    if (start + index == cursor) {
                        // A selected slot with no description still shows a fallback text in the
                        // scrolling line.
                        if (description == null) {
                            description = "無";
                        }

                        DialogRenderer.drawScrollingText(this.game.backBuffer, this.game.backGraphics, description, TitleCanvas.offsetX, panelY + 92);
                    }
                }
            }

            if (start > 0) {
                DialogRenderer.drawArrow(0, panelX + panelWidth - 13, panelY);
            }

            // The down arrow shows while slots below the visible window remain, counted against
            // the fixed six slots.
            if (start + visibleCount < 6) {
                DialogRenderer.drawArrow(1, panelX + panelWidth - 13, panelY + panelHeight - 10);
            }

            this.screen.flushGraphics();
            switch (this.screen.getKeyStates()) {
                case -7:
                    return false;
                case -5:
                    // Only Item entries can be picked; confirming on a MapObject or an empty slot
                    // does nothing.
                    if (unit.unitData.equipment.elementAt(cursor) instanceof Item) {
                        lastSelection = (Item) unit.unitData.equipment.elementAt(cursor);
                    }
                    break;
                default:
                    break;
                case -2:
                    ++cursor;
                    if (cursor >= 6) {
                        cursor = 5;
                    }

                    if (cursor >= start + visibleCount) {
                        start = cursor - visibleCount + 1;
                    }
                    break;
                case -1:
                    --cursor;
                    if (cursor < 0) {
                        cursor = 0;
                    }

                    if (cursor < start) {
                        start = cursor;
                    }
            }

            while (lastSelection != null) {
                // The targeting skill is fetched again from the unit data on each try and stored
                // on the unit, which passes it to resolveItemUse.
                unit.itemSkill = unit.unitData.getItemSkill();
                if (this.cursor.chooseTarget(unit, unit.itemSkill)) {
                    if (DialogRenderer.showConfirm((new StringBuffer()).append("是否要使用：").append(lastSelection.name).toString())) {
                        this.game.waitFrame();
                        unit.resolveItemUse(unit.itemSkill, this.cursor.targets, this.cursor.cellX, this.cursor.cellY, lastSelection);
                        // The used slot is removed at its index in equipment, which is the cursor
                        // position.
                        unit.removeEquipment(cursor);
                        return true;
                    }
                } else {
                    lastSelection = null;
                }

                this.grid.clearFlags();
            }

            GameUtil.sleep(30);
        }
    }

    /**
     * Sets the actor's facing and waits for confirmation.
     * 
     * @param unit acting unit
     * @return true to continue, false when cancelled
     */
    private boolean runWaitMenu(BattleUnit unit) {
        // Keys are read before drawing, so each frame already shows the last key's facing. Key -1
        // sets direction 0, -2 sets 1, -3 sets 2 and -4 sets 3.
        this.screen.resetKeyState();

        while (true) {
            switch (this.screen.getKeyStates()) {
                case -7:
                    return false;
                case -5:
                    return true;
                case -4:
                    unit.setDirection((byte) 3);
                    break;
                case -3:
                    unit.setDirection((byte) 2);
                    break;
                case -2:
                    unit.setDirection((byte) 1);
                    break;
                case -1:
                    unit.setDirection((byte) 0);
            }

            this.game.renderFrame();
            this.game.drawStandIcon(unit);
            this.screen.flushGraphics();
            GameUtil.sleep(30);
        }
    }

    /**
     * Checks whether no unit of team -1 is left in the turn list.
     * 
     * @return true when no team -1 unit is left
     */
    private boolean noPlayerUnitsLeft() {
        // The scan stops at the first team -1 unit; an empty turn list counts as none left.
        for (int index = 0; index < this.game.entries.size(); index++) {
            if (((BattleUnit) this.game.entries.elementAt(index)).teamId == -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks whether no unit with a team id of zero or more is left.
     * 
     * @return true when no such unit is in the turn list
     */
    public final boolean noEnemiesLeft() {
        // Any team id of 0 or more counts here, the same range processTurn hands to runAi.
        for (int index = 0; index < this.game.entries.size(); index++) {
            if (((BattleUnit) this.game.entries.elementAt(index)).teamId >= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks whether no unit uses the given team side.
     * 
     * @param teamId team side to check
     * @return true when no unit uses that side
     */
    public final boolean noUnitOfTeam(int teamId) {
        // Compares the team id exactly, so -1 checks the player side and any other value checks
        // one team.
        for (int index = 0; index < this.game.entries.size(); index++) {
            if (((BattleUnit) this.game.entries.elementAt(index)).teamId == teamId) {
                return false;
            }
        }

        return true;
    }

    /**
     * Removes one unit and fixes the active-turn index.
     * 
     * @param unit unit to remove
     */
    public final void removeUnit(BattleUnit unit) {
        // The actor is fetched before removal so its new index can be found afterwards.
        BattleUnit activeUnit = this.getCurrentUnit();
        this.game.entries.removeElement(unit);
        int index;
        // Removing the actor leaves currentIndex in place, so the next entry moves into its slot.
        // With [A, B, C] and B active at index 1, removing B keeps index 1, now C; with C active
        // at index 2, removing C wraps the index to 0.
        if (unit.equals(activeUnit)) {
            if (this.currentIndex < this.game.entries.size()) {
                return;
            }

            index = 0;
        } else {
            // Removing another unit moves the index to the actor's new position: with [A, B, C]
            // and B active, removing A changes currentIndex from 1 to 0.
            index = this.game.entries.indexOf(activeUnit);
        }

        this.currentIndex = index;
    }

    /**
     * Saves battle progress to record slots.
     */
    public final void saveGame() {
        try {
            // Writes six records in a fixed order, and the bar grows by about 14 points after each
            // one. Of these, loadGame reads back only records 5 and 6.
            Image barImage = GameUtil.loadImage("/images/title/savebar.png");
            Image doneImage = GameUtil.loadImage("/images/title/savebar_ok.png");
            int screenX = GameUtil.centerX(barImage.getWidth());
            int screenY = GameUtil.centerY(barImage.getHeight());
            this.graphics.drawImage(barImage, screenX, screenY, 0);
            this.screen.flushGraphics();
            // getBytes encodes the map name with the platform's default charset.
            GameUtil.saveRecord("battlerms", this.grid.mapName.getBytes(), 1);
            DialogRenderer.drawBar(14, screenX, screenY);
            this.screen.flushGraphics();
            GameUtil.saveRecord("battlerms", TitleCanvas.instance.eventFlags, 2);
            DialogRenderer.drawBar(28, screenX, screenY);
            this.screen.flushGraphics();
            GameUtil.saveRecord("battlerms", TitleCanvas.instance.eventCounters, 3);
            DialogRenderer.drawBar(42, screenX, screenY);
            this.screen.flushGraphics();
            GameUtil.saveRecord("battlerms", PartyScreen.instance.saveData.toBytes(), 4);
            DialogRenderer.drawBar(57, screenX, screenY);
            this.screen.flushGraphics();
            // Record 5 holds the serializeState layout and record 6 the serializeUnits layout, and
            // loadGame depends on both.
            GameUtil.saveRecord("battlerms", this.serializeState(), 5);
            DialogRenderer.drawBar(71, screenX, screenY);
            this.screen.flushGraphics();
            GameUtil.saveRecord("battlerms", this.serializeUnits(), 6);
            DialogRenderer.drawBar(85, screenX, screenY);
            this.screen.flushGraphics();
            DialogRenderer.drawBar(100, screenX, screenY);
            this.screen.flushGraphics();
            DialogRenderer.showImage(doneImage, screenX, screenY);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes shared battle state into one byte array.
     * 
     * @return serialized state bytes, or null on failure
     */
    private byte[] serializeState() {
        // Layout: short round count, UTF music name, flags byte, int currentIndex, counted UTF
        // note and footer lines, counted group ids, then the counted turn list.
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output;
            (output = new DataOutputStream(buffer)).writeShort(this.turnCount);
            output.writeUTF(this.grid.musicName);
            output.writeByte(this.game.grid.turnEvents.flags);
            output.writeInt(this.currentIndex);
            // Counts are written as single bytes and read back with readByte, which is signed, so
            // a count round-trips only up to 127.
            output.writeByte(this.noteLines.length);

            int index;
            for (index = 0; index < this.noteLines.length; index++) {
                output.writeUTF(this.noteLines[index]);
            }

            output.writeByte(this.footerLines.length);

            for (index = 0; index < this.footerLines.length; index++) {
                output.writeUTF(this.footerLines[index]);
            }

            output.writeByte(this.groups.size());

            for (index = 0; index < this.groups.size(); index++) {
                output.writeByte(((UnitGroup) this.groups.elementAt(index)).groupId);
            }

            output.writeByte(this.game.entries.size());

            for (index = 0; index < this.game.entries.size(); index++) {
                BattleUnit unit = (BattleUnit) this.game.entries.elementAt(index);
                // Each turn-list entry is its team byte followed by either a party index (team -1)
                // or a group index and member index.
                output.writeByte(unit.teamId);
                if (unit.teamId == -1) {
                    // A party index is written for every matching party slot. loadGame reads
                    // exactly one index after team -1, so each unit has to appear exactly once in
                    // the party.
                    for (int partyIndex = 0; partyIndex < this.game.saveData.party.size(); partyIndex++) {
                        if (this.game.saveData.party.elementAt(partyIndex).equals(unit)) {
                            output.writeByte(partyIndex);
                        }
                    }
                } else {
                    // The same rule holds for other teams: loadGame expects exactly one group and
                    // member pair, so a unit must be a member of exactly one group.
                    for (int groupIndex = 0; groupIndex < this.groups.size(); groupIndex++) {
                        UnitGroup group = (UnitGroup) this.groups.elementAt(groupIndex);

                        for (int memberIndex = 0; memberIndex < group.members.size(); memberIndex++) {
                            if (group.members.elementAt(memberIndex).equals(unit)) {
                                output.writeByte(groupIndex);
                                output.writeByte(memberIndex);
                            }
                        }
                    }
                }
            }

            output.flush();
            // The bytes are taken after the flush so that all buffered data is included.
            byte[] data = buffer.toByteArray();
            output.close();
            buffer.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads shared battle state from the save store.
     * The data comes from two separate record entries.
     */
    public final void loadGame() {
        // Marks the battle as restored, so run skips start events, the speed sort and the start
        // banner.
        this.fresh = false;

        try {
            int count;
            RecordStore store = GameUtil.openRecordStore("battlerms");
            // Record 5 is read back in exactly the order serializeState wrote it.
            ByteArrayInputStream buffer = new ByteArrayInputStream(store.getRecord(5));
            DataInputStream input = new DataInputStream(buffer);
            this.turnCount = input.readShort();
            this.grid.musicName = input.readUTF();
            this.game.grid.turnEvents.flags = input.readByte();
            this.currentIndex = input.readInt();
            // The note arrays are replaced with arrays of the saved sizes; a negative size byte
            // makes the allocation throw, and the catch below prints it.
            this.noteLines = new String[input.readByte()];

            int index;
            for (index = 0; index < this.noteLines.length; index++) {
                this.noteLines[index] = input.readUTF();
            }

            this.footerLines = new String[input.readByte()];

            for (index = 0; index < this.footerLines.length; index++) {
                this.footerLines[index] = input.readUTF();
            }

            count = input.readByte();

            for (index = 0; index < count; index++) {
                // Groups are rebuilt from the data store by id and appended. Saved group indices
                // therefore match only if groups was empty before this call.
                this.groups.addElement(TitleCanvas.instance.dataStore.loadTeam(input.readByte()));
            }

            // Record 6 is read partway through record 5, after the groups exist and before the
            // turn list. readUnits walks the group members in the same order serializeUnits wrote
            // them.
            DataInputStream unitInput = new DataInputStream(new ByteArrayInputStream(store.getRecord(6)));
            this.readUnits(unitInput);
            unitInput.close();
            count = input.readByte();

            for (index = 0; index < count; index++) {
                byte teamId;
                BattleUnit unit;
                if ((teamId = input.readByte()) == -1) {
                    // Team -1 entries point back at the party's own objects and other entries at
                    // group members, so the turn list uses the objects that were just loaded.
                    unit = (BattleUnit) this.game.saveData.party.elementAt(input.readByte());
                } else {
                    unit = (BattleUnit) ((UnitGroup) this.groups.elementAt(input.readByte())).members.elementAt(input.readByte());
                }

                // Entries are appended, so game.entries must be empty first for the restored
                // currentIndex to point at the saved actor.
                this.game.entries.addElement(unit);
            }

            input.close();
            buffer.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all group members' battle data to a byte array.
     * 
     * @return serialized unit bytes, or null on failure
     */
    private byte[] serializeUnits() {
        // Only group members are written, in group order and then member order; units outside the
        // groups are not in this record.
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            for (int index = 0; index < this.groups.size(); index++) {
                UnitGroup group = (UnitGroup) this.groups.elementAt(index);

                for (int memberIndex = 0; memberIndex < group.members.size(); memberIndex++) {
                    ((BattleUnit) group.members.elementAt(memberIndex)).save(output);
                }
            }

            output.flush();
            byte[] data = buffer.toByteArray();
            output.close();
            buffer.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restores group members' battle data in group order.
     * 
     * @param input binary unit data reader
     */
    private void readUnits(DataInputStream input) {
        // Mirrors serializeUnits, so each group must hold the same members in the same order as
        // when the record was written.
        for (int index = 0; index < this.groups.size(); index++) {
            UnitGroup group = (UnitGroup) this.groups.elementAt(index);

            for (int memberIndex = 0; memberIndex < group.members.size(); memberIndex++) {
                ((BattleUnit) group.members.elementAt(memberIndex)).load(input);
            }
        }
    }
}
