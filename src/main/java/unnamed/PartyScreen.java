/*
 * Runs map sessions and draws the party status screens shown over the map. A constructor loads
 * shared sprites and builds the grid (DistanceCalc) and the cursor. It then loads the map either
 * from the current map name or from four records of a saved store. mainLoop repeatedly hands
 * control to a TurnScreen or a BattleMenu and restores the party between passes. Every draw goes
 * through one shared Graphics: renderFrame paints the map and eases the static camera offsets
 * toward the cursor, while the card and panel helpers paint party details on top. The camera code
 * converts between isometric map pixels and grid cells and clamps the view to the map's pixel
 * size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class PartyScreen {

    /**
     * Static map scroll offsets. updateCamera eases them toward the cursor, while moveCameraTo and
     * scrollTo set them outright.
     */
    public static int cameraX, cameraY;
    public static String uploadStoreName = "uprms";
    /**
     * Margin the camera may scroll past the map edges; cameraXFor, cameraYFor and the clamp
     * methods bound the offsets with it.
     */
    public int scrollLimit;
    public MenuCursor cursor;
    public PlayerData saveData;
    public TurnScreen turnScreen;
    public TitleCanvas game;
    public Graphics graphics;
    public DistanceCalc grid;
    public BattleMenu battleMenu;
    /**
     * Last constructed screen, published in initComponents.
     */
    public static PartyScreen instance;
    /**
     * Off-screen strip 176 pixels wide and one font line plus 8 pixels tall, passed with
     * backGraphics to DialogRenderer.drawScrollingText for description lines.
     */
    public Image backBuffer;
    public Graphics backGraphics;
    /**
     * Ends mainLoop once set; the save-loading constructor sets it when reading the store fails.
     */
    public boolean finished;
    /**
     * Duration in ms of the last frame that overran the 30 ms budget in moveCameraTo or waitFrame.
     */
    public long lastFrameTime;
    public Vector entries;
    public Sprite noIcon;
    public Sprite standIcon;
    public Sprite statusIcon;
    public Sprite elementIcon;
    public Sprite infoCursor;
    public Sprite levelExpBar;
    public Sprite barSprite;
    public Sprite attDefSprite;
    public Sprite attHitSprite;
    public Sprite moneyBar;
    public Sprite plusMinusSprite;
    public Image moveImage;
    public Sprite whiteNumberSmall;
    /**
     * Field initializers run before either constructor body, so this 16-frame command icon exists
     * before initComponents and the panels use it.
     */
    public Sprite commandIcon = GameUtil.loadSprite ("/images/title/command.png", 16, 1);

    /**
     * Spacing between party cards; cards are drawn 67 pixels tall, so one pixel separates
     * neighbours in drawUnitList.
     */
    public int rowHeight;
    /**
     * Height of the detail panel under the card in showActorMenu; the list area is this minus a
     * 28-pixel header.
     */
    public int panelHeight;
    /**
     * False tells the first mainLoop pass to call loadGame on the screen it builds; true means a
     * fresh start.
     */
    public boolean ready;

    /**
     * Starts a new session on the map named by tc.mapName with fresh PlayerData.
     */
    public PartyScreen(TitleCanvas tc, Graphics g) {
        noIcon = GameUtil.loadSprite("/images/title/no_icon.png", 4, 1);
         standIcon = GameUtil.loadSprite("/images/title/stand.png", 4, 1);
         statusIcon = GameUtil.loadSprite("/images/title/status.png", 12, 1);
         elementIcon = GameUtil.loadSprite("/images/title/element.png", 3, 1);
         moveImage = GameUtil.loadImage("/images/title/move.png");
         infoCursor = GameUtil.loadSprite("/images/title/info_cursor.png", 1, 1);
         levelExpBar = GameUtil.loadSprite("/images/title/lv_exp.png", 2, 1);
         whiteNumberSmall = GameUtil.loadSprite("/images/title/white_number_s.png", 10, 1);
         GameUtil.loadSprite("/images/title/white_number_m.png", 10, 1);



        this.barSprite = GameUtil.loadSprite("/images/title/bar.png", 1, 2);

        this.attDefSprite = GameUtil.loadSprite("/images/title/att_def.png", 2, 1);

        this.attHitSprite = GameUtil.loadSprite("/images/title/att_hit.png", 2, 1);
        this.moneyBar = GameUtil.loadSprite("/images/title/money_bar.png", 1, 1);
        this.plusMinusSprite = GameUtil.loadSprite("/images/title/+-.png", 2, 1);

        entries = new Vector();
        backBuffer = Image.createImage(176, GameUtil.fontHeight() + 8);
        backGraphics = backBuffer.getGraphics();
        
        rowHeight = 68;
        panelHeight = 98;
        // Starting value before any frame has been timed.
        lastFrameTime = 30;
        ready = true;
        game = tc;
        graphics = g;

        // Must run before grid.load, because it is what creates grid.
        initComponents();
        grid.load(tc.mapName);
        this.saveData = new PlayerData();
    }

    /**
     * Resumes from the RecordStore named recordName. Record 1 is map data read as text, records 2
     * and 3 replace the canvas's event flags and counters, and record 4 is decoded into the player
     * data.
     */
    public PartyScreen(TitleCanvas tc, Graphics g, String recordName) {
        noIcon = GameUtil.loadSprite("/images/title/no_icon.png", 4, 1);
         standIcon = GameUtil.loadSprite("/images/title/stand.png", 4, 1);
         statusIcon = GameUtil.loadSprite("/images/title/status.png", 12, 1);
         elementIcon = GameUtil.loadSprite("/images/title/element.png", 3, 1);
         moveImage = GameUtil.loadImage("/images/title/move.png");
         infoCursor = GameUtil.loadSprite("/images/title/info_cursor.png", 1, 1);
         levelExpBar = GameUtil.loadSprite("/images/title/lv_exp.png", 2, 1);
         whiteNumberSmall = GameUtil.loadSprite("/images/title/white_number_s.png", 10, 1);
         GameUtil.loadSprite("/images/title/white_number_m.png", 10, 1);



        this.barSprite = GameUtil.loadSprite("/images/title/bar.png", 1, 2);

        this.attDefSprite = GameUtil.loadSprite("/images/title/att_def.png", 2, 1);

        this.attHitSprite = GameUtil.loadSprite("/images/title/att_hit.png", 2, 1);
        this.moneyBar = GameUtil.loadSprite("/images/title/money_bar.png", 1, 1);
        this.plusMinusSprite = GameUtil.loadSprite("/images/title/+-.png", 2, 1);

        entries = new Vector();
        backBuffer = Image.createImage(176, GameUtil.fontHeight() + 8);
        backGraphics = backBuffer.getGraphics();

        rowHeight = 68;
        panelHeight = 98;
        lastFrameTime = 30;
        ready = true;
        game = tc;
        graphics = g;

        initComponents();
        RecordStore recordStore = GameUtil.openRecordStore(recordName);
        try {
            String data = new String(recordStore.getRecord(1));
            grid.load(data);
            TitleCanvas.instance.eventFlags = recordStore.getRecord(2);
            TitleCanvas.instance.eventCounters = recordStore.getRecord(3);
            this.saveData = new PlayerData();
            saveData.fromBytes(recordStore.getRecord(4), this);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            DialogRenderer.showMessage(e.toString());
            finished = true;
        }
        // Cleared after loading so the first mainLoop pass calls loadGame on whichever screen it
        // builds.
        ready = false;
    }

    /**
     * Publishes this instance, sets the back-buffer font and creates the grid and the cursor,
     * which share graphics. It then pins the money bar at the bottom centre of the screen, so
     * drawMoney needs no positioning.
     */
    private void initComponents() {
        instance = this;

        backGraphics.setFont(TitleCanvas.instance.font);

        this.grid = new DistanceCalc(this, graphics);


        this.cursor = new MenuCursor(graphics, grid, this);


        moneyBar.setPosition(GameUtil.centerX(moneyBar.getWidth()), TitleCanvas.screenHeight - moneyBar.getHeight());
    }

    /**
     * Each pass runs one map session and then restores the party. The loop repeats until finished
     * is set, and music is closed only after the last pass.
     */
    public final void mainLoop() {
        while (!finished) {
            // Every pass starts with the cursor on cell (0,0), with its height read from the grid.
            cursor.cellX = 0;
            cursor.cellY = 0;

            cursor.tileLevel = grid.tileLayers(cursor.cellX, cursor.cellY);
            // Story maps run through TurnScreen and other maps through BattleMenu. ready is set
            // after the first loadGame, so later passes start without reloading.
            if (grid.isStoryMap) {
                turnScreen = new TurnScreen(this);
                if(!ready){
                    turnScreen.loadGame();
                    ready = true;
                }
            } else {
                battleMenu = new BattleMenu(this);
                if(!ready){
                    battleMenu.loadGame();
                    ready = true;
                }
            }
            grid.playMusic();
            DialogRenderer.fadeFromBlack(10);  System.gc();

            // Only one of the two was built above. Clearing it after it runs lets the next pass
            // build a new one.
            if (turnScreen != null) {
                turnScreen.runPhase();
                turnScreen = null;
            } else if (battleMenu != null) {
                battleMenu.run();
                battleMenu = null;
            }

            // Between passes every party member gets full HP and MP and its states are cleared;
            // with cheatMode set, stat snapshots are dropped too.
            for (int i = 0; i < saveData.party.size(); i++) {
                BattleUnit unit = (BattleUnit) saveData.party.elementAt(i);
                unit.unitData.setCurrentHp(unit.unitData.getMaxHp());
                unit.unitData.setCurrentMp(unit.unitData.getMaxMp());
                unit.unitData.clearStates();
                
               if (TitleCanvas.cheatMode) {
                   unit.unitData.statSnapshots.removeAllElements();
               }
            }
            

            // Caches are cleared and the screen faded out before the next pass begins.
            game.dataStore.clearCaches();
            DialogRenderer.fadeToBlack(10); 
        }
        GameUtil.closeMusic();
    }

    /**
     * Paints the unit at index selected as a highlighted card centred vertically, with up to two
     * neighbours above and two below, rowHeight apart. For selected 0 in a list of four, cards 0,
     * 1 and 2 are drawn at baseY, baseY+68 and baseY+136, and nothing above. selected must be a
     * valid index.
     */
    public final void drawUnitList(Vector units, int selected) {
        int baseY = GameUtil.centerY(rowHeight);
        renderFrame();

        BattleUnit unit = (BattleUnit) units.elementAt(selected);
        drawActorCard(unit, TitleCanvas.offsetX, baseY, true);

        for (int index = 1; index < 3; index++) {
            if (selected - index >= 0) {
                unit = (BattleUnit) units.elementAt(selected - index);
                drawActorCard(unit, TitleCanvas.offsetX, baseY - index * rowHeight, false);
            }
        }

        for (int index = 1; index < 3; index++) {
            if (selected + index < units.size()) {
                unit = (BattleUnit) units.elementAt(selected + index);
                drawActorCard(unit, TitleCanvas.offsetX, baseY + index * rowHeight, false);
            }
        }

        DialogRenderer.drawSoftKeys();
        // Arrow frames 0 and 1 mark the top and bottom edges of the highlighted card.
        DialogRenderer.drawArrow(0, TitleCanvas.offsetX + 83, baseY - 5);
        DialogRenderer.drawArrow(1, TitleCanvas.offsetX + 83, baseY + rowHeight - 1);
    }// close drawUnitList()

    /**
     * Modal detail view for one unit with five tabs, cycled by key codes -3 and -4. The equipment,
     * talent and skill tabs scroll with -1 and -2. Each pass redraws the map, the unit card at the
     * top and the current tab, flushes, reads key states and sleeps 30 ms. Key code -7 returns.
     */
    public final void showActorMenu(BattleUnit unit) {
        int selectedIndex = 0;
        int selectedSubIndex = 0;
        int listSize = 0;
        int lineHeight = GameUtil.fontHeight();
        // Rows that fit in the list area; with a 14-pixel font, (98 - 28) / 14 gives 5.
        int visibleCount = (panelHeight - 28) / lineHeight;
        int scrollOffset = 0;
        int menuX = TitleCanvas.offsetX;
        int menuY = TitleCanvas.offsetY + rowHeight;
        int key;

        while (true) {
            renderFrame();
            drawActorCard(unit, TitleCanvas.offsetX, TitleCanvas.offsetY, true);
            // Tab 0 shows abilities and tab 1 the weapon with its scrolling description. Only tabs
            // 2 to 4 set listSize, which bounds selectedSubIndex.
            switch (selectedIndex) {
                case 0:
                    drawAbilityPanel(unit.unitData, menuX, menuY);
                    break;
                case 1:
                    drawStatusPanel(unit.unitData, menuX, menuY);
                    DialogRenderer.drawScrollingText(backBuffer, backGraphics, unit.unitData.weapon.description, menuX, menuY + panelHeight);
                    break;
                case 2:
                    drawEquipPanel(unit.unitData, menuX, menuY, selectedSubIndex, visibleCount, scrollOffset);
                    listSize = 6;
                    break;
                case 3:
                    drawTalentPanel(unit.unitData, menuX, menuY, selectedSubIndex, visibleCount, scrollOffset);
                    listSize = unit.unitData.talents.size();
                    break;
                case 4:
                    drawSkillPanel(unit.unitData, menuX, menuY, selectedSubIndex, visibleCount, scrollOffset);
                    listSize = unit.unitData.skills.size();
                    break;
            }

            DialogRenderer.drawArrow(2, menuX, menuY + 40);
            DialogRenderer.drawArrow(3, menuX + 176 - 10, menuY + 40);
            DialogRenderer.drawSoftKeys();
            game.flushGraphics();
            key = game.getKeyStates();
            // getKeyStates is compared as a whole value, so a combination of keys matches no case.
            switch (key) {
                case -7:
                    return;
                // Changing tab in either direction wraps within 0..4 and resets selection and
                // scroll, so a shorter list never opens past its end.
                case -3:
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 4;
                    }
                    scrollOffset = 0;
                    selectedSubIndex = 0;
                    break;
                case -2:
                    // Moves down, clamped to the last entry, then scrolls so the selection becomes
                    // the bottom visible row. With visibleCount 5 and scrollOffset 0, reaching
                    // index 5 gives scrollOffset 5 - 5 + 1 = 1. With listSize 0 the clamp gives
                    // -1, which matches no drawn row.
                    if (++selectedSubIndex >= listSize) {
                        selectedSubIndex = listSize - 1;
                    }
                    if (selectedSubIndex >= scrollOffset + visibleCount) {
                        scrollOffset = selectedSubIndex - visibleCount + 1;
                    }
                    // With cheatMode on, this key also undoes a level on the ability tab, or
                    // lowers the weapon level (not below 1) on the weapon tab.
                    if (TitleCanvas.cheatMode) {
                        if (selectedIndex == 0) {
                            unit.unitData.undoLevelUp();
                        } else if (selectedIndex == 1) {
                            --unit.unitData.weapon.level;
                            if (unit.unitData.weapon.level < 1) {
                                unit.unitData.weapon.level = 1;
                            }
                        }
                    }
                    break;
                case -1:
                    // Moves up, not below 0, and scrolls up when the selection leaves the top of
                    // the view.
                    if (--selectedSubIndex <= 0) {
                        selectedSubIndex = 0;
                    }
                    if (selectedSubIndex < scrollOffset) {
                        scrollOffset = selectedSubIndex;
                    }
                    // With cheatMode on, raises the unit's level on tab 0, or the weapon level
                    // (capped at 7) on tab 1.
                    if (TitleCanvas.cheatMode) {
                        if (selectedIndex == 0) {
                            unit.unitData.levelUp(false);
                        } else if (selectedIndex == 1) {
                            ++unit.unitData.weapon.level;
                            if (unit.unitData.weapon.level > 7) {
                                unit.unitData.weapon.level = 7;
                            }
                        }
                    }
                    break;

                case -4:
                    ++selectedIndex;
                    if (selectedIndex > 4) {
                        selectedIndex = 0;
                    }
                    selectedSubIndex = 0;
                    scrollOffset = 0;
                    break;
                // Number keys act only with cheatMode on: 1 refills HP, 3 refills MP, 7 adds gold,
                // and 9 adds 50 of every owned item and equipment kind, keyed by the first byte of
                // each entry.
                case Canvas.KEY_NUM1:
                    if (TitleCanvas.cheatMode) {
                        unit.unitData.setCurrentHp(unit.unitData.getMaxHp());
                    }
                    break;
                case Canvas.KEY_NUM3:
                    if (TitleCanvas.cheatMode) {
                        unit.unitData.setCurrentMp(unit.unitData.getMaxMp());
                    }
                    break;
                case Canvas.KEY_NUM7:
                    if (TitleCanvas.cheatMode) {
                        saveData.addGold(99999);
                    }
                    break;
                case Canvas.KEY_NUM9:
                    if (TitleCanvas.cheatMode) {
                        for (int i = 0; i < saveData.items.size(); i++) {
                            byte[] id = (byte[]) saveData.items.elementAt(i);
                            saveData.addItems(id[0], (byte) 50);
                        }
                        for (int i = 0; i < saveData.equipment.size(); i++) {
                            byte[] id = (byte[]) saveData.equipment.elementAt(i);
                            saveData.addEquipment(id[0], (byte) 50);
                        }
                    }
                    break;
            }


            GameUtil.sleep(30);
        }
    }// close showActorMenu()

    /**
     * Draws a signed bonus: a plus-minus icon 21 pixels left of x, then the magnitude. Frame 0
     * marks a positive value and frame 1 a negative one, and zero draws nothing. For -3, frame 1
     * and the digits 3 are drawn.
     */
    private void drawNumberWithIcon(int value, int x, int y){
         Sprite numbers;
            if (value> 0) {
                drawPlusMinusIcon(0,x-21, y);
                numbers = whiteNumberSmall;
            } else if (value < 0) {
                drawPlusMinusIcon(1, x-21, y);
                numbers = whiteNumberSmall;
                value = Math.abs(value);
            } else {
                return;
            }
        DialogRenderer.drawDigits(numbers, value, x, y);
    }

    /**
     * Ability tab: the title is followed by a row of the unit's state icons. Four base stats sit
     * in the left column and three element values in the right, each shown as base plus equipment
     * total, with the state bonus drawn as a signed number beside it.
     */
    private void drawAbilityPanel(Character unit, int x, int y) {
        DialogRenderer.drawPanel(DialogRenderer.panelSprite, x, y, 176, panelHeight);
        drawCommandIcon(5, x+2, y+4);        
         graphics.setColor(68, 52, 50);
        graphics.drawString("能力", x + 2+commandIcon.getWidth(), y + 4, 0);
        for (int i = 0; i < unit.states.size(); i++) {
            UnitState state = (UnitState) unit.states.elementAt(i);
            int namePx = x + 2+commandIcon.getWidth()+GameUtil.stringWidth("能力");
            state.draw(graphics, namePx + i * UnitState.stateIcon.getWidth(), y + 4);
        }
        
            drawStatusIcon(0, x + 7, y + 23);
            drawStatusIcon(1, x + 7, y + 36);
            drawStatusIcon(2, x + 7, y + 49);
            drawStatusIcon(3, x + 7, y + 62);

            // The displayed value is base plus equipment sum; state bonuses are drawn separately
            // by drawNumberWithIcon further down.
            DialogRenderer.drawDigits(whiteNumberSmall, unit.strength + unit.sumEquipStrength(), x + 49, y + 26);
            DialogRenderer.drawDigits(whiteNumberSmall, unit.magic + unit.sumEquipMagic(), x + 49, y + 39);
            DialogRenderer.drawDigits(whiteNumberSmall, unit.skill + unit.sumEquipSkill(), x + 49, y + 52);
            DialogRenderer.drawDigits(whiteNumberSmall, unit.speed + unit.sumEquipSpeed(), x + 49, y + 63);

            drawElementIcon(0, x + 99, y + 24);
            drawElementIcon(1, x + 99, y + 37);
            drawElementIcon(2, x + 99, y + 50);            
            DialogRenderer.drawDigits(whiteNumberSmall, unit.fire + unit.sumEquipFire(), x + 123, y + 27);
            DialogRenderer.drawDigits(whiteNumberSmall, unit.ice + unit.sumEquipIce(), x + 123, y + 40);
            DialogRenderer.drawDigits(whiteNumberSmall, unit.thunder + unit.sumEquipThunder(), x + 123, y + 53);

            drawNumberWithIcon(unit.sumStateStrength(),x + 78, y + 26);
             drawNumberWithIcon(unit.sumStateMagic(),x + 78, y + 39);
             drawNumberWithIcon(unit.sumStateSkill(),x + 78, y +52 );
             drawNumberWithIcon(unit.sumStateSpeed(),x + 78, y +63);

            drawNumberWithIcon(unit.sumStateFire(),x + 159, y + 26);
             drawNumberWithIcon(unit.sumStateIce(),x + 159, y + 39);
             drawNumberWithIcon(unit.sumStateThunder(),x + 159, y +52);

        
    }

    /**
     * Weapon tab: weapon name, level and forge count, then eight weapon figures in two columns,
     * labelled by statusIcon frames 4 to 11.
     */
    public final void drawStatusPanel(Character unit, int x, int y) {
        DialogRenderer.drawPanel(DialogRenderer.panelSprite, x, y, 176, panelHeight);
        drawCommandIcon(1, x+2, y+4);
        graphics.setColor(0);
        graphics.drawString(unit.weapon.name, x + 2+commandIcon.getWidth(), y + 4, 0);
        drawLevelIcon(0, x+115, y+10);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.level, x + 135, y +14);
        drawLevelIcon(1, x+144, y+10);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.forgeCount, x + 164, y +14);
        
        drawStatusIcon(4, x + 7, y + 23);
        drawStatusIcon(5, x + 7, y + 36);
        drawStatusIcon(8, x + 7, y + 49);
        drawStatusIcon(9, x + 7, y + 62);

        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.attack, x + 49, y + 26);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.defense, x + 49, y + 39);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.hit, x + 49, y + 52);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.evade, x + 49, y + 63);

        drawStatusIcon(6, x + 88, y + 23);
        drawStatusIcon(7, x + 88, y + 36);
        drawStatusIcon(10, x + 88, y + 49);
        drawStatusIcon(11, x + 88, y + 62);

        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.magicAttack, x + 130, y + 26);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.magicDefense, x + 130, y + 39);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.mpRegen, x + 130, y + 52);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.weapon.critical, x + 130, y + 63);
    }// close drawStatusPanel()

    /**
     * Equipment tab with exactly six slots, so hero.equipment needs at least six elements; each
     * holds null, an Item or a MapObject. Only the selected row's description, or 無 when it has
     * none, goes to the scrolling line under the panel.
     */
    public final void drawEquipPanel(Character hero, int x, int y, int selected, int visibleCount, int scrollOffset) {
        int fontHeight = GameUtil.fontHeight();

        DialogRenderer.drawPanel(DialogRenderer.panelSprite, x, y, 176, panelHeight);
        drawCommandIcon(6, x+2, y+4);
        graphics.setColor(68, 52, 50);
        graphics.drawString("防具", x + 2+commandIcon.getWidth(), y + 4, 0);
        int row = 0;
        for (int i = 0; i < visibleCount; ++i) {
            // Skips view rows that fall before the first slot or past the sixth.
            if (scrollOffset + i < 0 || scrollOffset + i >= 6) {
                continue;
            }
            Object item = hero.equipment.elementAt(i + scrollOffset);
            int rowY = y + 24 + i * fontHeight;
            // The selected row gets a filled bar and text in a contrasting colour; other rows use
            // the panel text colour.
            if (scrollOffset + i == selected) {
                graphics.setColor(68, 52, 50);
                graphics.fillRect(x + 4, rowY - 2, 168, fontHeight);
                graphics.setColor(16777215);
            } else {
                graphics.setColor(68, 52, 50);
            }
            String description = null;
            if (item != null) {
                if (item instanceof Item) {
                    Item thing = (Item) item;
                    thing.draw(graphics, x + 7, rowY);
                    graphics.drawString(thing.name, x + 22, rowY, 0);
                    description = thing.detail;
                } else if (item instanceof MapObject) {
                    MapObject piece = (MapObject) item;
                    piece.draw(graphics, x + 7, rowY);
                    graphics.drawString(piece.name, x + 22, rowY, 0);
                    description = piece.description;
                }
            } else {
                graphics.drawString("未攜帶任何物品", x + 22, rowY, 0);
            }
            if (scrollOffset + i == selected) {
                if (description == null) {
                    description = "無";
                }
                DialogRenderer.drawScrollingText(backBuffer, backGraphics, description, TitleCanvas.offsetX, y + panelHeight);
            }
        }
        // Arrows appear only when slots are hidden above or below the view.
        if (scrollOffset > 0) {
            DialogRenderer.drawArrow(0, x + 163, y);
        }
        if (scrollOffset + visibleCount < 6) {
            DialogRenderer.drawArrow(1, x + 163, y + panelHeight - 10);
        }
    }

    /**
     * Talent tab: lists TextPair names in the scrolled window, marks the selected one with the
     * mirrored info cursor and scrolls its description below. row counts the drawn lines, so an
     * empty list shows the placeholder instead of arrows.
     */
    private void drawTalentPanel(Character hero, int x, int y, int selected, int visibleCount, int scrollOffset) {
        int fontHeight = GameUtil.fontHeight();

        DialogRenderer.drawPanel(DialogRenderer.panelSprite, x, y, 176, panelHeight);
        drawCommandIcon(7, x+2, y+4);
       
        graphics.setColor(68, 52, 50);
        graphics.drawString("天賦", x + 2+commandIcon.getWidth(), y + 4, 0);
        graphics.setColor(68, 52, 50);
        int row = 0;
        for (int i = 0; i < visibleCount; ++i) {
            if (scrollOffset + i < 0 || scrollOffset + i >= hero.talents.size()) {
                continue;
            }
            TextPair talent = (TextPair) hero.talents.elementAt(i + scrollOffset);
            graphics.drawString(talent.name, 22, y + 24 + row * fontHeight, 0);
            if (scrollOffset + i == selected) {
                drawInfoCursor(true, 52, y + 24 + row * fontHeight);
                DialogRenderer.drawScrollingText(backBuffer, backGraphics, talent.description, x, y + panelHeight);
            }
            ++row;
        }
        if (row == 0) {
            graphics.drawString("（空）", x + 22, y + 24, 0);
        } else {
            if (scrollOffset > 0) {
                DialogRenderer.drawArrow(0, x + 163, y + 80);
            }
            if (scrollOffset + visibleCount < hero.talents.size()) {
                DialogRenderer.drawArrow(1, x + 163, y + panelHeight);
            }
        }
    }

    /**
     * Skill tab: each visible row shows the skill icon, the dominant element icon when
     * dominantElement is not -1, the name and the MP cost. The selected row is filled and its
     * description scrolls under the panel.
     */
    private void drawSkillPanel(Character hero, int x, int y, int selected, int visibleCount, int scrollOffset) {
        int fontHeight = GameUtil.fontHeight();

        DialogRenderer.drawPanel(DialogRenderer.panelSprite, x, y, 176, panelHeight);
        drawCommandIcon(2, x+2, y+4);
        graphics.setColor(68, 52, 50);
        graphics.drawString("技能", x + 2+commandIcon.getWidth(), y + 4, 0);
        int row = 0;
        for (int i = 0; i < visibleCount; ++i) {
            if (scrollOffset + i < 0 || scrollOffset + i >= hero.skills.size()) {
                continue;
            }
            SkillData skill = (SkillData) hero.skills.elementAt(scrollOffset + i);
            int rowY = y + 24 + row * fontHeight;
            graphics.setColor(68, 52, 50);
            if (scrollOffset + i == selected) {
                // The fill uses the panel colour set just above, then the text switches colour so
                // it stays readable on the bar.
                graphics.fillRect(x + 4, rowY, 168, fontHeight);
                graphics.setColor(16777215);

                graphics.drawString(skill.skillName, x + 30, rowY, 0);
                DialogRenderer.drawScrollingText(backBuffer, backGraphics, skill.skillDesc, x, y + panelHeight);
            } else {
                graphics.drawString(skill.skillName, x + 30, rowY, 0);
            }
            skill.paintIcon(graphics, x + 6, rowY);
            byte domElement = skill.dominantElement();
            if (domElement != -1) {
                drawElementIcon(domElement, x + 20, rowY);
            }

            DialogRenderer.drawDigits(whiteNumberSmall, skill.mpCost, x + 157, rowY);
            ++row;
        }
        // row stays 0 when the list is empty, so the placeholder replaces the scroll arrows.
        if (row == 0) {
            graphics.drawString("（空）", x + 22, y + 24, 0);
        } else {
            if (scrollOffset > 0) {
                DialogRenderer.drawArrow(0, x + 163, y + 80);
            }
            if (scrollOffset + visibleCount < hero.skills.size()) {
                DialogRenderer.drawArrow(1, x + 163, y + panelHeight);
            }
        }
    }

    /**
     * Draws one 176x67 party card: face, name (red when the unit is not alive), vocation, map
     * sprite, level and experience, HP and MP gauges with current and maximum values, and move
     * range. Unselected cards use the dimmed panel.
     */
    public final void drawActorCard(BattleUnit unit, int x, int y, boolean isSelected) {
        DialogRenderer.drawPanel(isSelected ? DialogRenderer.panelSprite : DialogRenderer.dimPanelSprite, x, y, 176, 67);
        graphics.drawImage(unit.getFaceImage(), x + 3, y + 6, 0);

        if (unit.isAlive()) {
            graphics.setColor(68, 52, 50);
        } else {
            graphics.setColor(255, 0, 0);
        }
        graphics.drawString(unit.unitData.name, x + 53, y + 5, 0);
        graphics.drawString(unit.unitData.vocation.name, x + 113, y + 5, 0);

        unit.sprite.setPosition(x + 118, y + 17);
        // Facing 1 is applied for the card's sprite. After painting, setDirection is called with
        // the unit's stored direction.
        unit.setFacing((byte) 1);
        unit.sprite.paint(graphics);
        unit.setDirection(unit.direction);


        levelExpBar.setFrame(0);
        levelExpBar.setPosition(x + 52, y + 52);
        levelExpBar.paint(graphics);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.unitData.level, x + 72, y + 55);

        levelExpBar.setFrame(1);
        levelExpBar.setPosition(x + 81, y + 52);
        levelExpBar.paint(graphics);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.unitData.experience, x + 101, y + 55);

        drawGauge(0, x + 52, y + 27, unit.unitData.currentHp, unit.unitData.getMaxHp());
        DialogRenderer.drawDigits(whiteNumberSmall, unit.unitData.currentHp, x + 66, y + 26);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.unitData.getMaxHp(), x + 98, y + 26);

        drawGauge(1, x + 52, y + 40, unit.unitData.currentMp, unit.unitData.getMaxMp());
        DialogRenderer.drawDigits(whiteNumberSmall, unit.unitData.currentMp, x + 66, y + 39);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.unitData.getMaxMp(), x + 98, y + 39);

        graphics.drawImage(moveImage, x + 152, y + 57, 0);
        DialogRenderer.drawDigits(whiteNumberSmall, unit.unitData.getMoveRange(), x + 166, y + 57);
    }// close drawActorCard()
    
    public final void drawCommandIcon(int frame, int x, int y) {
        commandIcon.setFrame(frame);
        commandIcon.setPosition(x, y);
        commandIcon.paint(graphics);
    }
    
// 圖示
    public final void drawNoIcon(int frame, int x, int y) {
        noIcon.setFrame(frame);
        noIcon.setPosition(x, y);
        noIcon.paint(graphics);
    }
    
    public final void drawStatusIcon(int frame, int x, int y) {
        statusIcon.setFrame(frame);
        statusIcon.setPosition(x, y);
        statusIcon.paint(graphics);
    }
    public final void drawElementIcon(int frame, int x, int y) {
        elementIcon.setFrame(frame);
        elementIcon.setPosition(x, y);
        elementIcon.paint(graphics);
    }
    /**
     * Paints the bar frame, then a fill up to 52 pixels wide in proportion to current / max; 30 of
     * 60 gives 52 * 30 / 60 = 26 pixels. A max of 0 draws an empty bar instead of dividing by
     * zero. Frame 0 gets a red fill and any other frame blue.
     */
    public final void drawGauge(int frame, int x, int y, int current, int max) {
        this.barSprite.setFrame(frame);
        this.barSprite.setPosition(x, y);
        this.barSprite.paint(this.graphics);
        int width = 0;
        if (max != 0) {
            width = 52 * current / max;
        }

        if (frame == 0) {
            this.graphics.setColor(255, 100, 100);
        } else {
            this.graphics.setColor(110, 160, 255);
        }

        this.graphics.fillRect(x + 1, y + 7, width, 3);
    }
    


    public final void drawAttHitIcon(int frame, int x, int y) {
        attHitSprite.setFrame(frame);
        attHitSprite.setPosition(x, y);
        attHitSprite.paint(graphics);
    }

    public final void drawAttDefIcon(int frame, int x, int y) {
        attDefSprite.setFrame(frame);
        attDefSprite.setPosition(x, y);
        attDefSprite.paint(graphics);
    }

    public final void drawPlusMinusIcon(int frame, int x, int y) {
        plusMinusSprite.setFrame(frame);
        plusMinusSprite.setPosition(x, y);
        plusMinusSprite.paint(graphics);
    }

    public final void drawLevelIcon(int frame, int x, int y) {
        levelExpBar.setFrame(frame);
        levelExpBar.setPosition(x, y);
        levelExpBar.paint(graphics);
    }

    /**
     * The cursor is mirrored when selected and unmirrored otherwise.
     */
    private void drawInfoCursor(boolean isSelected, int x, int y) {
        if (isSelected) {
            infoCursor.setTransform(Sprite.TRANS_MIRROR);
        } else {
            infoCursor.setTransform(Sprite.TRANS_NONE);
        }
        infoCursor.setPosition(x, y);
        infoCursor.paint(graphics);
    }

    /**
     * Relies on moneyBar being positioned in initComponents; the digits are offset from its
     * top-left corner.
     */
    public final void drawMoney() {

        moneyBar.paint(graphics);
        DialogRenderer.drawDigits(whiteNumberSmall, this.saveData.gold, moneyBar.getX() + 54, moneyBar.getY() + 2);
    }
    
    public final void drawStandIcon(BattleUnit unit) {
        standIcon.setPosition(unit.sprite.getX(),unit.sprite.getY());
        // The frame is the unit's direction, so direction must index one of the sprite's four
        // frames.
        standIcon.setFrame(unit.direction);
        standIcon.paint(graphics);
        
    }


    /**
     * Moves the cursor to the cell under the given map pixel and snaps the camera straight to that
     * point. It then draws one frame and pads it to 30 ms. It returns the sleep time when the
     * frame was fast; otherwise it returns the elapsed time and stores it in lastFrameTime. A 12
     * ms frame sleeps and returns 18; a 45 ms frame returns 45.
     */
    public final int moveCameraTo(int targetScreenX, int targetScreenY) {
        long startTime = System.currentTimeMillis();
        findCursorCell(targetScreenX, targetScreenY);
        cameraX = cameraXFor(targetScreenX);
        cameraY = cameraYFor(targetScreenY);
        renderFrame();
        game.flushGraphics();
        long elapsed;
        if ((elapsed = (System.currentTimeMillis() - startTime)) < 30L) {
            GameUtil.sleep((int) (30L - elapsed));
            return (int) (30L - elapsed);
        }
        this.lastFrameTime = elapsed;
        return (int) elapsed;
    }
    
    /**
     * Same 30 ms frame pacing as moveCameraTo, without moving the cursor or the camera.
     */
    public final int waitFrame() {
        long startTime = System.currentTimeMillis();
        renderFrame();
        game.flushGraphics();
        long elapsed;
        if ((elapsed = (System.currentTimeMillis() - startTime)) < 30L) {
            GameUtil.sleep((int) (30L - elapsed));
            return (int) (30L - elapsed);
        }
        this.lastFrameTime = elapsed;
        return (int) elapsed;
    }

    /**
     * Draws the map first and eases the camera after, so new offsets take effect next frame; soft
     * keys are drawn over the map. Returns the ms spent.
     */
    public final int renderFrame() {
        long startTime = System.currentTimeMillis();
        grid.drawMap();
        updateCamera();
        DialogRenderer.drawSoftKeys();
        return (int) (System.currentTimeMillis() - startTime);
    }

    /**
     * Each frame moves each offset a tenth of the way to the cursor's clamped target. From a gap
     * of 100 it moves 10, then 9, and so on, and stops once the gap is under 10, where integer
     * division gives 0.
     */
    private void updateCamera() {
        int targetX = cameraXFor(cursor.isoX(grid));
        int targetY = cameraYFor(cursor.isoY(grid));
        cameraX += (targetX - cameraX) / 10;
        cameraY += (targetY - cameraY) / 10;
    }

    /**
     * Sets both offsets at once so the given map point is centred, within the clamp.
     */
    private void scrollTo(int x, int y) {
        clampCameraY(y);
        clampCameraX(x);
    }

    /**
     * Slides the view from the cursor's position to cell (col,row) over steps frames of 30 ms,
     * with the grid cursor hidden meanwhile. It then places the cursor on the cell and snaps the
     * camera. Step sizes truncate: for a distance of 95 over 10 steps each step is 9, the loop's
     * last frame reaches 81, and the final scrollTo covers the rest. steps must not be 0.
     */
    private void moveCursorSmooth(byte col, byte row, int steps) {
        int targetX = DistanceCalc.isoX(col, row);
        int targetY = grid.isoY(col, row, grid.tileLayers(col, row));
        int startX = cursor.isoX();
        int startY = cursor.isoY();
        int stepX = (targetX - startX) / steps;
        int stepY = (targetY - startY) / steps;
        grid.cursorVisible = false;
        for (int i = 0; i < steps; ++i) {
            scrollTo(startX + stepX * i, startY + stepY * i);
            findCursorCell(startX + stepX * i, startY + stepY * i);
            renderFrame();
            game.flushGraphics();
            GameUtil.sleep(30);
        }
        cursor.cellX = col;
        cursor.cellY = row;
        cursor.tileLevel = grid.tileLayers(col, row);
        scrollTo(targetX, targetY);
    }
    public final void moveCursorTo(byte col, byte row) {
        this.moveCursorSmooth(col, row, 10);
    }
    // picks the topmost passable cell under the screen point
    private void findCursorCell(int targetScreenX, int targetScreenY) {
        byte targetCellX = 0;
        byte targetCellY = 0;
        // Layers are tried from the highest down, converting the point with that layer's height
        // offset. A cell wins only if it is passable and its own height equals the layer tried, so
        // a raised tile in front takes priority over lower tiles behind it. When no layer matches,
        // the cursor stays where it was.
        for (int layer = grid.layerCount - 1; layer >= 0; --layer) {
            targetCellX = (byte) screenToCellX(targetScreenX, targetScreenY, layer);
            targetCellY = (byte) screenToCellY(targetScreenX, targetScreenY, layer);
            if (!this.grid.isPassable(targetCellX, targetCellY) || this.grid.tileLayers(targetCellX, targetCellY) != layer) {
                continue;
            }
            cursor.cellX = targetCellX;
            cursor.cellY = targetCellY;
            cursor.tileLevel = grid.tileLayers(targetCellX, targetCellY);
            return;
        }
    } // close findCursorCell()
    /**
     * Inverse isometric projection for the x cell: y is first shifted by the layer's height, then
     * combined with x as a doubled, centred term. Adding TILE_WIDTH * mapSize before dividing and
     * subtracting mapSize afterwards keeps the numerator non-negative left of the map, so division
     * rounds down rather than toward zero.
     */
    private int screenToCellX(int x, int y, int layer) {
        y += layer * DistanceCalc.LAYER_STEP;
        int cell = (x - (y - DistanceCalc.TILE_DEPTH * grid.mapSize / 2) * 2 + DistanceCalc.TILE_WIDTH * grid.mapSize) / DistanceCalc.TILE_WIDTH;
        return cell - grid.mapSize;
    }
    /**
     * Same as screenToCellX, but the y term is added instead of subtracted.
     */
    private int screenToCellY(int x, int y, int layer) {
        y += layer * DistanceCalc.LAYER_STEP;
        int cell = (x + (y - DistanceCalc.TILE_DEPTH * grid.mapSize / 2) * 2 + DistanceCalc.TILE_WIDTH * grid.mapSize) / DistanceCalc.TILE_WIDTH;
        return cell - grid.mapSize;
    }
    /**
     * Offset that puts map pixel x plus half a tile at screen centre, clamped to [screenWidth -
     * scrollLimit - pixelWidth, scrollLimit]. The lower bound is applied last, so it wins on maps
     * narrower than the screen. With screenWidth 176, pixelWidth 400 and scrollLimit 0, offsets
     * stay within -224..0.
     */
    public final int cameraXFor(int x) {
        int camera = TitleCanvas.screenWidth / 2 - x - DistanceCalc.TILE_WIDTH / 2;
        camera = Math.min(camera, this.scrollLimit);
        camera = Math.max(camera, TitleCanvas.screenWidth - this.scrollLimit - grid.pixelWidth());
        return camera;
    }
    /**
     * Vertical counterpart, centring with TILE_DEPTH and clamping against the map's pixel height.
     */
    public final int cameraYFor(int y) {
        int camera = TitleCanvas.screenHeight / 2 - y - DistanceCalc.TILE_DEPTH;
        camera = Math.min(camera, this.scrollLimit);
        camera = Math.max(camera, TitleCanvas.screenHeight - this.scrollLimit - grid.pixelHeight());
        return camera;
    }
// update camera
    private void clampCameraX(int x) {
        // Writes the same clamped value cameraXFor computes straight into the static offset.
        this.cameraX = TitleCanvas.screenWidth / 2 - x - DistanceCalc.TILE_WIDTH / 2;
        this.cameraX = Math.min(this.cameraX, this.scrollLimit);
        this.cameraX = Math.max(this.cameraX, TitleCanvas.screenWidth - this.scrollLimit - grid.pixelWidth());
    }
    private void clampCameraY(int y) {
        // Writes the same clamped value cameraYFor computes straight into the static offset.
        this.cameraY = TitleCanvas.screenHeight / 2 - y - DistanceCalc.TILE_DEPTH;
        this.cameraY = Math.min(this.cameraY, this.scrollLimit);
        this.cameraY = Math.max(this.cameraY, TitleCanvas.screenHeight - this.scrollLimit - grid.pixelHeight());
    }


}// close PartyScreen
