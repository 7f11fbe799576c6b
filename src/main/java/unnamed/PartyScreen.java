package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class PartyScreen {

    public static int cameraX, cameraY;
    public static String recordStoreName = "uprms";
    public int scrollLimit;
    public MenuCursor cursor;
    public PlayerData saveData;
    public TurnScreen subScene;
    public TitleCanvas game;
    public Graphics graphics;
    public DistanceCalc grid;
    public BattleMenu menuScene;
    public static PartyScreen instance;
    public Image backBuffer;
    public Graphics backGraphics;
    public boolean finished;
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
    public Sprite commandIcon = GameUtil.loadSprite ("/images/title/command.png", 16, 1);

    public int rowHeight;
    public int panelHeight;
    public boolean ready;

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
        lastFrameTime = 30;
        ready = true;
        game = tc;
        graphics = g;

        initComponents();
        grid.load(tc.mapName);
        this.saveData = new PlayerData();
    }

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
            TitleCanvas.instance.mapData = recordStore.getRecord(3);
            this.saveData = new PlayerData();
            saveData.fromBytes(recordStore.getRecord(4), this);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            DialogRenderer.showMessage(e.toString());
            finished = true;
        }
        ready = false;
    }

    private void initComponents() {
        instance = this;

        backGraphics.setFont(TitleCanvas.instance.font);

        this.grid = new DistanceCalc(this, graphics);


        this.cursor = new MenuCursor(graphics, grid, this);


        moneyBar.setPosition(GameUtil.centerX(moneyBar.getWidth()), TitleCanvas.screenHeight - moneyBar.getHeight());
    }

    public final void mainLoop() {
        while (!finished) {
            cursor.cellX = 0;
            cursor.cellY = 0;

            cursor.facing = grid.tileLayers(cursor.cellX, cursor.cellY);
            if (grid.isStoryMap) {
                subScene = new TurnScreen(this);
                if(!ready){
                    subScene.loadGame();
                    ready = true;
                }
            } else {
                menuScene = new BattleMenu(this);
                if(!ready){
                    menuScene.loadGame();
                    ready = true;
                }
            }
            grid.playMusic();
            DialogRenderer.fadeOut(10);  System.gc();

            if (subScene != null) {
                subScene.runPhase();
                subScene = null;
            } else if (menuScene != null) {
                menuScene.run();
                menuScene = null;
            }

            for (int i = 0; i < saveData.party.size(); i++) {
                BattleUnit unit = (BattleUnit) saveData.party.elementAt(i);
                unit.unitData.setCurrentHp(unit.unitData.getMaxHp());
                unit.unitData.setCurrentMp(unit.unitData.getMaxMp());
                unit.unitData.clearStates();
                
               if (TitleCanvas.showWarning) {
                   unit.unitData.statSnapshots.removeAllElements();
               }
            }
            

            game.dataStore.clearCaches();
            DialogRenderer.fadeIn(10); 
        }
        GameUtil.closeMusic();
    }

    public final void drawItemList(Vector vector, int i) {
        int baseY = GameUtil.centerY(rowHeight);
        renderFrame();

        BattleUnit unit = (BattleUnit) vector.elementAt(i);
        drawActorCard(unit, TitleCanvas.offsetX, baseY, true);

        for (int index = 1; index < 3; index++) {
            if (i - index >= 0) {
                unit = (BattleUnit) vector.elementAt(i - index);
                drawActorCard(unit, TitleCanvas.offsetX, baseY - index * rowHeight, false);
            }
        }

        for (int index = 1; index < 3; index++) {
            if (i + index < vector.size()) {
                unit = (BattleUnit) vector.elementAt(i + index);
                drawActorCard(unit, TitleCanvas.offsetX, baseY + index * rowHeight, false);
            }
        }

        DialogRenderer.drawSoftKeys();
        DialogRenderer.drawArrow(0, TitleCanvas.offsetX + 83, baseY - 5);
        DialogRenderer.drawArrow(1, TitleCanvas.offsetX + 83, baseY + rowHeight - 1);
    }// close drawItemList()

    public final void showActorMenu(BattleUnit unit) {
        int selectedIndex = 0;
        int selectedSubIndex = 0;
        int listSize = 0;
        int lineHeight = GameUtil.fontHeight();
        int visibleCount = (panelHeight - 28) / lineHeight;
        int scrollOffset = 0;
        int menuX = TitleCanvas.offsetX;
        int menuY = TitleCanvas.offsetY + rowHeight;
        int key;

        while (true) {
            renderFrame();
            drawActorCard(unit, TitleCanvas.offsetX, TitleCanvas.offsetY, true);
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
            ((GameCanvas) game).flushGraphics();
            key = game.getKeyStates();
            switch (key) {
                case -7:
                    return;
                case -3:
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 4;
                    }
                    scrollOffset = 0;
                    selectedSubIndex = 0;
                    break;
                case -2:
                    if (++selectedSubIndex >= listSize) {
                        selectedSubIndex = listSize - 1;
                    }
                    if (selectedSubIndex >= scrollOffset + visibleCount) {
                        scrollOffset = selectedSubIndex - visibleCount + 1;
                    }
                    if (TitleCanvas.showWarning) {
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
                    if (--selectedSubIndex <= 0) {
                        selectedSubIndex = 0;
                    }
                    if (selectedSubIndex < scrollOffset) {
                        scrollOffset = selectedSubIndex;
                    }
                    if (TitleCanvas.showWarning) {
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
                case 49:
                    if (TitleCanvas.showWarning) {
                        unit.unitData.setCurrentHp(unit.unitData.getMaxHp());
                    }
                    break;
                case 51:
                    if (TitleCanvas.showWarning) {
                        unit.unitData.setCurrentMp(unit.unitData.getMaxMp());
                    }
                    break;
                case 55:
                    if (TitleCanvas.showWarning) {
                        saveData.addGold(99999);
                    }
                    break;
                case 57:
                    if (TitleCanvas.showWarning) {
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

    private void drawAbilityPanel(Character unit, int x, int y) {
        DialogRenderer.drawPanel(DialogRenderer.panelSprite, x, y, 176, panelHeight);
        drawCommandIcon(5, x+2, y+4);        
         graphics.setColor(68, 52, 50);
        graphics.drawString("能力", x + 2+commandIcon.getWidth(), y + 4, 0);
        for (int i = 0; i < unit.states.size(); i++) {
            UnitState skillInfo = (UnitState) unit.states.elementAt(i);
            int namePx = x + 2+commandIcon.getWidth()+GameUtil.stringWidth("能力");
            skillInfo.draw(graphics, namePx + i * UnitState.stateIcon.getWidth(), y + 4);
        }
        
            drawStatusIcon(0, x + 7, y + 23);
            drawStatusIcon(1, x + 7, y + 36);
            drawStatusIcon(2, x + 7, y + 49);
            drawStatusIcon(3, x + 7, y + 62);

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

    public final void drawEquipPanel(Character hero, int m, int n, int m2, int n2, int n3) {
        int fontHeight = GameUtil.fontHeight();

        DialogRenderer.drawPanel(DialogRenderer.panelSprite, m, n, 176, panelHeight);
        drawCommandIcon(6, m+2, n+4);
        graphics.setColor(68, 52, 50);
        graphics.drawString("防具", m + 2+commandIcon.getWidth(), n + 4, 0);
        int n4 = 0;
        for (int i = 0; i < n2; ++i) {
            if (n3 + i < 0 || n3 + i >= 6) {
                continue;
            }
            Object item = hero.equipment.elementAt(i + n3);
            int n5 = n + 24 + i * fontHeight;
            if (n3 + i == m2) {
                graphics.setColor(68, 52, 50);
                graphics.fillRect(m + 4, n5 - 2, 168, fontHeight);
                graphics.setColor(16777215);
            } else {
                graphics.setColor(68, 52, 50);
            }
            String description = null;
            if (item != null) {
                if (item instanceof Item) {
                    Item shopItem = (Item) item;
                    shopItem.draw(graphics, m + 7, n5);
                    graphics.drawString(shopItem.name, m + 22, n5, 0);
                    description = shopItem.detail;
                } else if (item instanceof MapObject) {
                    MapObject obj = (MapObject) item;
                    obj.draw(graphics, m + 7, n5);
                    graphics.drawString(obj.name, m + 22, n5, 0);
                    description = obj.description;
                }
            } else {
                graphics.drawString("未攜帶任何物品", m + 22, n5, 0);
            }
            if (n3 + i == m2) {
                if (description == null) {
                    description = "無";
                }
                DialogRenderer.drawScrollingText(backBuffer, backGraphics, description, TitleCanvas.offsetX, n + panelHeight);
            }
        }
        if (n3 > 0) {
            DialogRenderer.drawArrow(0, m + 163, n);
        }
        if (n3 + n2 < 6) {
            DialogRenderer.drawArrow(1, m + 163, n + panelHeight - 10);
        }
    }

    private void drawTalentPanel(Character hero, int m, int n, int m2, int n2, int n3) {
        int fontHeight = GameUtil.fontHeight();

        DialogRenderer.drawPanel(DialogRenderer.panelSprite, m, n, 176, panelHeight);
        drawCommandIcon(7, m+2, n+4);
       
        graphics.setColor(68, 52, 50);
        graphics.drawString("天賦", m + 2+commandIcon.getWidth(), n + 4, 0);
        graphics.setColor(68, 52, 50);
        int n4 = 0;
        for (int i = 0; i < n2; ++i) {
            if (n3 + i < 0 || n3 + i >= hero.talents.size()) {
                continue;
            }
            TextPair checkBox = (TextPair) hero.talents.elementAt(i + n3);
            graphics.drawString(checkBox.first, 22, n + 24 + n4 * fontHeight, 0);
            if (n3 + i == m2) {
                int n5 = 52;
                drawInfoCursor(true, n5, n + 24 + n4 * fontHeight);
                DialogRenderer.drawScrollingText(backBuffer, backGraphics, checkBox.second, m, n + panelHeight);
            }
            ++n4;
        }
        if (n4 == 0) {
            graphics.drawString("（空）", m + 22, n + 24, 0);
        } else {
            if (n3 > 0) {
                DialogRenderer.drawArrow(0, m + 163, n + 80);
            }
            if (n3 + n2 < hero.talents.size()) {
                DialogRenderer.drawArrow(1, m + 163, n + panelHeight);
            }
        }
    }

    private void drawSkillPanel(Character hero, int m, int n, int m2, int n2, int n3) {
        int fontHeight = GameUtil.fontHeight();

        DialogRenderer.drawPanel(DialogRenderer.panelSprite, m, n, 176, panelHeight);
        drawCommandIcon(2, m+2, n+4);
        graphics.setColor(68, 52, 50);
        graphics.drawString("技能", m + 2+commandIcon.getWidth(), n + 4, 0);
        int n4 = 0;
        for (int i = 0; i < n2; ++i) {
            if (n3 + i < 0 || n3 + i >= hero.skills.size()) {
                continue;
            }
            SkillData itemEntry = (SkillData) hero.skills.elementAt(n3 + i);
            int n5 = n + 24 + n4 * fontHeight;
            graphics.setColor(68, 52, 50);
            if (n3 + i == m2) {
                graphics.fillRect(m + 4, n5, 168, fontHeight);
                graphics.setColor(16777215);

                graphics.drawString(itemEntry.skillName, m + 30, n5, 0);
                DialogRenderer.drawScrollingText(backBuffer, backGraphics, itemEntry.skillDesc, m, n + panelHeight);
            } else {
                graphics.drawString(itemEntry.skillName, m + 30, n5, 0);
            }
            itemEntry.paintIcon(graphics, m + 6, n5);
            byte domElement = itemEntry.dominantElement();
            if (domElement != -1) {
                drawElementIcon(domElement, m + 20, n5);
            }

            DialogRenderer.drawDigits(whiteNumberSmall, itemEntry.mpCost, m + 157, n5);
            ++n4;
        }
        if (n4 == 0) {
            graphics.drawString("（空）", m + 22, n + 24, 0);
        } else {
            if (n3 > 0) {
                DialogRenderer.drawArrow(0, m + 163, n + 80);
            }
            if (n3 + n2 < hero.skills.size()) {
                DialogRenderer.drawArrow(1, m + 163, n + panelHeight);
            }
        }
    }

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
    
    public final void drawCommandIcon(int position, int x, int y) {
        commandIcon.setFrame(position);
        commandIcon.setPosition(x, y);
        commandIcon.paint(graphics);
    }
    
// 圖示
    public final void drawNoIcon(int position, int x, int y) {
        noIcon.setFrame(position);
        noIcon.setPosition(x, y);
        noIcon.paint(graphics);
    }
    
    public final void drawStatusIcon(int position, int x, int y) {
        statusIcon.setFrame(position);
        statusIcon.setPosition(x, y);
        statusIcon.paint(graphics);
    }
    public final void drawElementIcon(int position, int x, int y) {
        elementIcon.setFrame(position);
        elementIcon.setPosition(x, y);
        elementIcon.paint(graphics);
    }
    public final void drawGauge(int position, int x, int y, int current, int max) {
        this.barSprite.setFrame(position);
        this.barSprite.setPosition(x, y);
        this.barSprite.paint(this.graphics);
        int width = 0;
        if (max != 0) {
            width = 52 * current / max;
        }

        if (position == 0) {
            this.graphics.setColor(255, 100, 100);
        } else {
            this.graphics.setColor(110, 160, 255);
        }

        this.graphics.fillRect(x + 1, y + 7, width, 3);
    }
    


    public final void drawAttHitIcon(int position, int x, int y) {
        attHitSprite.setFrame(position);
        attHitSprite.setPosition(x, y);
        attHitSprite.paint(graphics);
    }

    public final void drawAttDefIcon(int position, int x, int y) {
        attDefSprite.setFrame(position);
        attDefSprite.setPosition(x, y);
        attDefSprite.paint(graphics);
    }

    public final void drawPlusMinusIcon(int position, int x, int y) {
        plusMinusSprite.setFrame(position);
        plusMinusSprite.setPosition(x, y);
        plusMinusSprite.paint(graphics);
    }

    public final void drawLevelIcon(int position, int x, int y) {
        levelExpBar.setFrame(position);
        levelExpBar.setPosition(x, y);
        levelExpBar.paint(graphics);
    }

    private void drawInfoCursor(boolean isSelected, int x, int y) {
        if (isSelected) {
            infoCursor.setTransform(Sprite.TRANS_MIRROR);
        } else {
            infoCursor.setTransform(Sprite.TRANS_NONE);
        }
        infoCursor.setPosition(x, y);
        infoCursor.paint(graphics);
    }

    public final void drawMoney() {

        moneyBar.paint(graphics);
        DialogRenderer.drawDigits(whiteNumberSmall, this.saveData.gold, moneyBar.getX() + 54, moneyBar.getY() + 2);
    }
    
    public final void drawStandIcon(BattleUnit unit) {
        standIcon.setPosition(unit.sprite.getX(),unit.sprite.getY());
        standIcon.setFrame(unit.direction);
        standIcon.paint(graphics);
        
    }


    public final int moveCameraTo(int targetScreenX, int targetScreenY) {
        long startTime = System.currentTimeMillis();
        findCursorCell(targetScreenX, targetScreenY);
        cameraX = cameraXFor(targetScreenX);
        cameraY = cameraYFor(targetScreenY);
        renderFrame();
        ((GameCanvas)game).flushGraphics();
        long endTime;
        if ((endTime = (System.currentTimeMillis() - startTime)) < 30L) {
            GameUtil.sleep((int) (30L - endTime));
            return (int) (30L - endTime);
        }
        this.lastFrameTime = endTime;
        return (int) endTime;
    }
    
    public final int waitFrame() {
        long startTime = System.currentTimeMillis();
        renderFrame();
        ((GameCanvas)game).flushGraphics();
        long endTime;
        if ((endTime = (System.currentTimeMillis() - startTime)) < 30L) {
            GameUtil.sleep((int) (30L - endTime));
            return (int) (30L - endTime);
        }
        this.lastFrameTime = endTime;
        return (int) endTime;
    }

    public final int renderFrame() {
        long l = System.currentTimeMillis();
        grid.drawMap();
        updateCamera();
        DialogRenderer.drawSoftKeys();
        return (int) (System.currentTimeMillis() - l);
    }

    private void updateCamera() {
        int targetX = cameraXFor(cursor.cellIndex(grid));
        int targetY = cameraYFor(cursor.cellCost(grid));
        cameraX += (targetX - cameraX) / 10;
        cameraY += (targetY - cameraY) / 10;
    }

    private void scrollTo(int i, int n) {
        clampCameraY(n);
        clampCameraX(i);
    }

    private void moveCursorSmooth(byte b, byte b2, int n) {
        int n2 = DistanceCalc.isoX(b, b2);
        int n3 = grid.isoY(b, b2, grid.tileLayers(b, b2));
        int n4 = cursor.currentIndex();
        int n5 = cursor.currentCost();
        int n6 = (n2 - n4) / n;
        int n7 = (n3 - n5) / n;
        grid.cursorVisible = false;
        for (int i = 0; i < n; ++i) {
            scrollTo(n4 + n6 * i, n5 + n7 * i);
            findCursorCell(n4 + n6 * i, n5 + n7 * i);
            renderFrame();
            ((GameCanvas)game).flushGraphics();
            GameUtil.sleep(30);
        }
        cursor.cellX = b;
        cursor.cellY = b2;
        cursor.facing = grid.tileLayers(b, b2);
        scrollTo(n2, n3);
    }
    public final void moveCursorTo(byte b, byte b2) {
        this.moveCursorSmooth(b, b2, 10);
    }
    // picks the topmost passable cell under the screen point
    private void findCursorCell(int targetScreenX, int targetScreenY) {
        byte targetCellX = 0;
        byte targetCellY = 0;
        for (int layer = grid.layerCount - 1; layer >= 0; --layer) {
            targetCellX = (byte) screenToCellX(targetScreenX, targetScreenY, layer);
            targetCellY = (byte) screenToCellY(targetScreenX, targetScreenY, layer);
            if (!this.grid.isPassable(targetCellX, targetCellY) || this.grid.tileLayers(targetCellX, targetCellY) != layer) {
                continue;
            }
            cursor.cellX = targetCellX;
            cursor.cellY = targetCellY;
            cursor.facing = grid.tileLayers(targetCellX, targetCellY);
            return;
        }
    } // close findCursorCell()
    private int screenToCellX(int m, int n, int n2) {
        n += n2 * DistanceCalc.LAYER_STEP;
        int n3 = (m - (n - DistanceCalc.TILE_DEPTH * grid.mapSize / 2) * 2 + DistanceCalc.TILE_WIDTH * grid.mapSize) / DistanceCalc.TILE_WIDTH;
        return n3 - grid.mapSize;
    }
    private int screenToCellY(int m, int n, int n2) {
        n += n2 * DistanceCalc.LAYER_STEP;
        int n3 = (m + (n - DistanceCalc.TILE_DEPTH * grid.mapSize / 2) * 2 + DistanceCalc.TILE_WIDTH * grid.mapSize) / DistanceCalc.TILE_WIDTH;
        return n3 - grid.mapSize;
    }
    public final int cameraXFor(int i) {
        int cameraX_temp = TitleCanvas.screenWidth / 2 - i - DistanceCalc.TILE_WIDTH / 2;
        cameraX_temp = Math.min(cameraX_temp, this.scrollLimit);
        cameraX_temp = Math.max(cameraX_temp, TitleCanvas.screenWidth - this.scrollLimit - grid.pixelWidth());
        return cameraX_temp;
    }
    public final int cameraYFor(int i) {
        int cameraY_temp = TitleCanvas.screenHeight / 2 - i - DistanceCalc.TILE_DEPTH;
        cameraY_temp = Math.min(cameraY_temp, this.scrollLimit);
        cameraY_temp = Math.max(cameraY_temp, TitleCanvas.screenHeight - this.scrollLimit - grid.pixelHeight());
        return cameraY_temp;
    }
// update camera
    private void clampCameraX(int i) {
        this.cameraX = TitleCanvas.screenWidth / 2 - i - DistanceCalc.TILE_WIDTH / 2;
        this.cameraX = Math.min(this.cameraX, this.scrollLimit);
        this.cameraX = Math.max(this.cameraX, TitleCanvas.screenWidth - this.scrollLimit - grid.pixelWidth());
    }
    private void clampCameraY(int i) {
        this.cameraY = TitleCanvas.screenHeight / 2 - i - DistanceCalc.TILE_DEPTH;
        this.cameraY = Math.min(this.cameraY, this.scrollLimit);
        this.cameraY = Math.max(this.cameraY, TitleCanvas.screenHeight - this.scrollLimit - grid.pixelHeight());
    }


}// close PartyScreen
