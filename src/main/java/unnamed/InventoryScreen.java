package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class InventoryScreen {
    public Vector currentList;
    public Vector weaponList;
    public Vector armorList;
    public Vector itemList;
    public int tabIndex;
    public int cursorRow;
    public int tabTop;
    public int rowHeight;
    public int visibleRows;
    public Sprite tabSprite;
    public Graphics graphics;
    public GameState screen;
    public Actor owner;

    public InventoryScreen(GameState screen, Actor owner) {
        this.cursorRow = 0;
        this.tabTop = 68;
        this.weaponList = new Vector();
        this.armorList = new Vector();
        this.rowHeight = Util.fontHeight();
        this.tabSprite = Util.loadSprite("/images/title/bookmark.png",4,1);
        this.owner = owner;
        this.screen = screen;
        this.graphics = screen.graphics;
        init();
    }

    private void init() {
        this.visibleRows = (this.screen.panelHeight - 8) / this.rowHeight;
        sortItems(GameState.instance.saveData.getInventory());
        this.itemList = GameState.instance.saveData.getItemList();
    }

    public final void run() {
        int scrollOffset = 0;
        this.screen.game.resetKeyState();
        int visibleRows = (this.screen.panelHeight - 28) / Util.fontHeight();
        while (true) {
            Object currentItem;
            this.screen.renderFrame();
            this.screen.drawActorCard(this.owner,GameMain.offsetX, GameMain.offsetY, true);
            this.screen.drawEquipPanel(this.owner.unitData, GameMain.offsetX, GameMain.offsetY+this.tabTop, this.cursorRow, visibleRows, scrollOffset);
            Draw.drawSoftKeys();
            ((GameCanvas) this.screen.game).flushGraphics();
            switch (this.screen.game.getKeyStates()) {
                case -1:
                    this.cursorRow--;
                    if (this.cursorRow <= 0) {
                        this.cursorRow = 0;
                    }
                    if (this.cursorRow < scrollOffset) {
                        scrollOffset = this.cursorRow;
                        break;
                    }
                    break;
                case -2:
                    this.cursorRow++;
                    if (this.cursorRow >= 6) {
                        this.cursorRow = 5;
                    }
                    if (this.cursorRow >= scrollOffset + visibleRows) {
                        scrollOffset = (this.cursorRow - visibleRows) + 1;
                        break;
                    }
                    break;
                case -5:
                    if ((currentItem = this.owner.unitData.equipment.elementAt(this.cursorRow)) == null) {
                        Object selectedItem;
                        if ((selectedItem = selectItem()) != null && canEquip(selectedItem)) {
                            equipItem(selectedItem);
                            this.owner.unitData.equipment.setElementAt(selectedItem, cursorRow);
                        }
                        break;
                    }
                    if (Draw.showYesNo("換裝", "卸下")) {
                        Object newItem;
                        if ((newItem = selectItem()) != null && canEquip(newItem)) {
                            equipItem(newItem);
                            unequipItem(currentItem);
                            this.owner.unitData.equipment.setElementAt(newItem, cursorRow);
                        }
                    } else {
                        this.owner.removeItem(cursorRow);
                        unequipItem(currentItem);
                    }
                    this.owner.unitData.setWeapon(this.owner.unitData.getWeapon());
                    this.owner.unitData.setArmor(this.owner.unitData.getArmor());
                    break;
                case -7:
                    return;
            }
            Util.sleep(30);
        }
    }

    private boolean canEquip(Object o) {
        boolean wenti = true;
        if (o instanceof Equipment) {
            if (hasSameSlotItem((Equipment) o)) {
                wenti = false;
                Draw.showMessage("裝備種類重覆");
            }
            if (this.owner.countEquipment() > 3) {
                wenti = false;
                Draw.showMessage("裝備不能超過四個");
            }
        }
        return wenti;
    }

    private boolean hasSameSlotItem(Equipment equipment) {
        for (int i = 0; i < this.owner.unitData.equipment.size(); i++) {
            Object o;
            if ((o = this.owner.unitData.equipment.elementAt(i)) instanceof Equipment
                    && ((Equipment) o).kind == equipment.kind) {
                return true;
            }
        }
        return false;
    }

    private void unequipItem(Object o) {
        if (o instanceof Ability2) {
            Ability2 a = (Ability2) o;
            GameState.instance.saveData.removeAbility(a.id, (byte) 1);
        } else if (o instanceof Equipment) {
            Equipment e = (Equipment) o;
            GameState.instance.saveData.removeEquipment(e.index, (byte) 1);
        }
        sortItems(GameState.instance.saveData.getInventory());
        this.itemList = GameState.instance.saveData.getItemList();
    }

    private void equipItem(Object o) {
        if (o instanceof Ability2) {
            Ability2 a = (Ability2) o;
            GameState.instance.saveData.addAbility(a.id, (byte) 1);
        } else if (o instanceof Equipment) {
            Equipment e = (Equipment) o;
            GameState.instance.saveData.addEquipment(e.index, (byte) 1);
        }
        sortItems(GameState.instance.saveData.getInventory());
        this.itemList = GameState.instance.saveData.getItemList();
    }

    private Object selectItem() {
        int scrollOffset = 0;
        int cursorRow = 0;
        this.screen.game.resetKeyState();
        while (true) {
            InventoryScreen self=null;
            switch (tabIndex) {
                case 0:
                {
                    self = this;
                    self.currentList = this.weaponList;
                    break;
                }
                case 1:
                {
                    self = this;
                    self.currentList = this.armorList;
                    break;
                }
                case 2:
                {
                    self = this;
                    self.currentList = this.itemList;
                    break;
                }
            }
            this.screen.renderFrame();
            this.screen.drawActorCard(this.owner, GameMain.offsetX,GameMain.offsetY, true);
            drawItemList(scrollOffset, cursorRow);
            ((GameCanvas) this.screen.game).flushGraphics();
            switch (this.screen.game.getKeyStates()) {
                case -1:
                    cursorRow--;
                    if (cursorRow < 0) {
                        cursorRow = 0;
                        break;
                    }
                    break;
                case -2:
                    cursorRow++;
                    if (cursorRow >= this.currentList.size()) {
                        cursorRow = this.currentList.size() - 1;
                        break;
                    }
                    break;
                case -3:
                    this.tabIndex--;
                    if (this.tabIndex < 0) {
                        this.tabIndex = 0;
                        break;
                    } else {
                        cursorRow = 0;
                        break;
                    }
                case -4:
                    this.tabIndex++;
                    if (this.tabIndex > 2) {
                        this.tabIndex = 2;
                        break;
                    } else {
                        cursorRow = 0;
                        break;
                    }
                case -5:
                    if (this.currentList.size() != 0) {
                        return this.currentList.elementAt(cursorRow);
                    }
                    return null;
                case -7:
                    return null;
            }
            if (cursorRow < scrollOffset) {
                scrollOffset = cursorRow;
            } else if (cursorRow >= scrollOffset + this.visibleRows) {
                scrollOffset = (cursorRow - this.visibleRows) + 1;
            }
            Util.sleep(30);
        }
    }

    private void drawItemList(int scrollOffset, int cursorRow) {
        drawTabs();
        drawItemNames(scrollOffset, cursorRow);
        drawSelectedTab();
        this.screen.drawMoney();
        if (scrollOffset > 0) {
            Draw.drawArrow(0, GameMain.offsetX + 163, GameMain.offsetY + this.tabTop + this.tabSprite.getHeight());
        }
        if (scrollOffset + this.visibleRows < this.currentList.size()) {
            Draw.drawArrow( 1, GameMain.offsetX + 163, GameMain.offsetY + this.tabTop + this.tabSprite.getHeight() + this.screen.panelHeight - 10);
        }
        Draw.drawSoftKeys();
    }

    private void drawItemNames(int scrollOffset, int cursorRow) {
        int panelTop = GameMain.offsetY + this.tabTop + this.tabSprite.getHeight();
        Draw.drawPanel(Draw.panelSprite, GameMain.offsetX, panelTop, 176, this.screen.panelHeight);
        String description = null;
        int drawnItems = 0;
        for (int slot = 0; slot < this.visibleRows; slot++) {
            if (scrollOffset + slot >= 0 && scrollOffset + slot < this.currentList.size()) {
                Object item = this.currentList.elementAt(slot + scrollOffset);
                int itemY = panelTop + 8 + (drawnItems * Util.fontHeight());
                if (item != null) {
                    if (scrollOffset + slot == cursorRow) {
                        this.graphics.setColor(68, 52, 50);
                        this.graphics.fillRect(GameMain.offsetX + 4, itemY - 2, 172, this.rowHeight);
                        this.graphics.setColor(16777215);
                    } else {
                        this.graphics.setColor(68, 52, 50);
                    }
                    if (item instanceof Ability2) {
                        Ability2 a2;
                        (a2 = (Ability2) item).draw(GameState.instance.graphics, GameMain.offsetX + 4,itemY);
                        this.graphics.drawString(a2.name, GameMain.offsetX + 15, itemY - 2, 0);
                        description = a2.detail;
                    } else if (item instanceof Equipment) {
                        Equipment equipment;
                        (equipment = (Equipment) item).draw(GameState.instance.graphics, GameMain.offsetX + 4,itemY);
                        this.graphics.drawString(equipment.name, GameMain.offsetX + 15, itemY - 2, 0);
                        description = equipment.description;
                    }
                    Draw.drawDigits(GameState.instance.whiteNumberSmall, GameState.instance.saveData.countItem(item),176 + GameMain.offsetX - 35, itemY + 5);
                    if (scrollOffset + slot == cursorRow) {
                        Draw.drawScrollingText(this.screen.backBuffer, this.screen.backGraphics, description, GameMain.offsetX, panelTop + this.screen.panelHeight);
                    }
                    drawnItems++;
                }
            }
        }
        if (drawnItems == 0) {
            this.graphics.setColor(68, 52, 50);
            this.graphics.drawString("（空）", GameMain.offsetX + 22, panelTop + 24, 0);
        }
    }

    private void drawTabs() {
        int y = GameMain.offsetY + this.tabTop + 4;
        for (int i = 0; i < 3; i++) {
            int x = GameMain.offsetX + (i * this.tabSprite.getWidth());
            if (this.tabIndex != i) {
                setTabFrame(i);
                this.tabSprite.setPosition(x, y);
                this.tabSprite.paint(this.graphics);
            }
        }
    }

    private void drawSelectedTab() {
        int y = GameMain.offsetY + this.tabTop + 4;
        int x = GameMain.offsetX + (this.tabIndex * this.tabSprite.getWidth());
        setTabFrame(this.tabIndex);
        this.tabSprite.setPosition(x, y);
        this.tabSprite.paint(this.graphics);
    }

    private void setTabFrame(int tab) {
        switch (tab) {
            case 0:
                this.tabSprite.setFrame(tab);
                return;
            case 1:
                this.tabSprite.setFrame(tab);
                return;
            case 2:
                this.tabSprite.setFrame(tab + 1);
                return;
            default:
                return;
        }
    }

    private void sortItems(Vector v) {
        this.weaponList.removeAllElements();
        this.armorList.removeAllElements();
        for (int i = 0; i < v.size(); i++) {
            Object o;
            Vector list;
            Ability2 ability = (Ability2) v.elementAt(i);
            switch (ability.frame) {
                case 0:
                    list = this.weaponList;
                    o = ability;
                    list.addElement(o);
                    break;
                case 1:
                    list = this.armorList;
                    o = ability;
                    list.addElement(o);
                    break;
            }
        }
    }
}
