/*
 * Lets the player manage a unit's six equipment slots against the shared save data. run loops
 * drawing the owner's card and equip panel until the back key, and on select it either fills an
 * empty slot or asks whether to swap or remove the current item. selectItem runs a nested picker
 * over three tabs, two built from items split by frame and one of equipment objects, and returns
 * the chosen object or null. equipItem and unequipItem move one unit out of or back into the save
 * data's stock and then rebuild all three lists, so the tabs match the stock after every change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class InventoryScreen {
    /**
     * Points at the list of the selected tab and is reassigned on every pass of selectItem's loop.
     */
    public Vector currentList;
    public Vector weaponList;
    public Vector armorList;
    public Vector equipmentList;
    /**
     * This field keeps its value between selectItem calls, so the picker reopens on the tab last
     * used.
     */
    public int tabIndex;
    public int cursorRow;
    public int tabTop;
    public int rowHeight;
    /**
     * For example, panelHeight 120 and fontHeight 16 give (120-8)/16 = 7 rows.
     */
    public int visibleRows;
    public Sprite tabSprite;
    public Graphics graphics;
    public PartyScreen screen;
    public BattleUnit owner;

    public InventoryScreen(PartyScreen screen, BattleUnit owner) {
        this.cursorRow = 0;
        this.tabTop = 68;
        this.weaponList = new Vector();
        this.armorList = new Vector();
        this.rowHeight = GameUtil.fontHeight();
        // The bookmark sprite has 4 frames, and setTabFrame chooses which frame each tab shows.
        this.tabSprite = GameUtil.loadSprite("/images/title/bookmark.png",4,1);
        this.owner = owner;
        this.screen = screen;
        this.graphics = screen.graphics;
        init();
    }

    private void init() {
        this.visibleRows = (this.screen.panelHeight - 8) / this.rowHeight;
        sortItems(PartyScreen.instance.saveData.listItems());
        this.equipmentList = PartyScreen.instance.saveData.listEquipment();
    }

    /**
     * Blocks in a loop until key -7 and then returns. Key -1 and -2 move across six slots (0 to
     * 5), and -5 acts on the slot under the cursor.
     */
    public final void run() {
        int scrollOffset = 0;
        this.screen.game.resetKeyState();
        // This local row count uses a 28-pixel margin and is separate from the visibleRows field
        // used by the picker.
        int visibleRows = (this.screen.panelHeight - 28) / GameUtil.fontHeight();
        while (true) {
            Object currentItem;
            this.screen.renderFrame();
            this.screen.drawActorCard(this.owner,TitleCanvas.offsetX, TitleCanvas.offsetY, true);
            this.screen.drawEquipPanel(this.owner.unitData, TitleCanvas.offsetX, TitleCanvas.offsetY+this.tabTop, this.cursorRow, visibleRows, scrollOffset);
            DialogRenderer.drawSoftKeys();
            this.screen.game.flushGraphics();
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
                    // Keeps the cursor on screen. For example, with 5 visible rows, moving to row
                    // 5 sets scrollOffset to 1.
                    if (this.cursorRow >= scrollOffset + visibleRows) {
                        scrollOffset = (this.cursorRow - visibleRows) + 1;
                        break;
                    }
                    break;
                case -5:
                    // For an empty slot, the picked object is taken from stock and placed in the
                    // slot, provided canEquip allows it.
                    if ((currentItem = this.owner.unitData.equipment.elementAt(this.cursorRow)) == null) {
                        Object selectedItem;
                        if ((selectedItem = selectItem()) != null && canEquip(selectedItem)) {
                            equipItem(selectedItem);
                            this.owner.unitData.equipment.setElementAt(selectedItem, cursorRow);
                        }
                        break;
                    }
                    // Choosing yes swaps: the new object leaves stock, the old one returns, and
                    // the slot is overwritten. Choosing no clears the slot and returns the old
                    // object to stock.
                    if (DialogRenderer.showYesNo("換裝", "卸下")) {
                        Object newItem;
                        if ((newItem = selectItem()) != null && canEquip(newItem)) {
                            equipItem(newItem);
                            unequipItem(currentItem);
                            this.owner.unitData.equipment.setElementAt(newItem, cursorRow);
                        }
                    } else {
                        this.owner.removeEquipment(cursorRow);
                        unequipItem(currentItem);
                    }
                    // Only the path for an occupied slot reaches these lines, because filling an
                    // empty slot breaks out before them.
                    this.owner.attackSkill = this.owner.unitData.getAttackSkill();
                    this.owner.criticalSkill = this.owner.unitData.getCriticalSkill();
                    break;
                case -7:
                    return;
            }
            GameUtil.sleep(30);
        }
    }

    /**
     * Only MapObjects are checked, and items are always allowed. Both checks run, so both messages
     * can appear. The count excludes the object being replaced: with 4 counted and one in the
     * cursor slot, the result is 3 and the equip is allowed, but with an empty slot it is 4 and
     * the equip is rejected.
     */
    private boolean canEquip(Object o) {
        boolean allowed = true;
        if (o instanceof MapObject) {
            if (hasSameSlotItem((MapObject) o)) {
                allowed = false;
                DialogRenderer.showMessage("裝備種類重覆");
            }
            if (this.owner.countMapObjects() - (this.owner.unitData.equipment.elementAt(this.cursorRow) instanceof MapObject ? 1 : 0) > 3) {
                allowed = false;
                DialogRenderer.showMessage("裝備不能超過四個");
            }
        }
        return allowed;
    }

    /**
     * The cursor slot is skipped, so an object can replace another of the same kind.
     */
    private boolean hasSameSlotItem(MapObject equipment) {
        for (int i = 0; i < this.owner.unitData.equipment.size(); i++) {
            Object o;
            if (i != this.cursorRow && (o = this.owner.unitData.equipment.elementAt(i)) instanceof MapObject
                    && ((MapObject) o).kind == equipment.kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns one unit of the object to stock and rebuilds the lists so the picker shows the new
     * counts.
     */
    private void unequipItem(Object o) {
        if (o instanceof Item) {
            Item item = (Item) o;
            PartyScreen.instance.saveData.addItems(item.id, (byte) 1);
        } else if (o instanceof MapObject) {
            MapObject equipment = (MapObject) o;
            PartyScreen.instance.saveData.addEquipment(equipment.id, (byte) 1);
        }
        sortItems(PartyScreen.instance.saveData.listItems());
        this.equipmentList = PartyScreen.instance.saveData.listEquipment();
    }

    /**
     * Takes one unit of the object out of stock, then rebuilds the lists.
     */
    private void equipItem(Object o) {
        if (o instanceof Item) {
            Item item = (Item) o;
            PartyScreen.instance.saveData.removeItems(item.id, (byte) 1);
        } else if (o instanceof MapObject) {
            MapObject equipment = (MapObject) o;
            PartyScreen.instance.saveData.removeEquipment(equipment.id, (byte) 1);
        }
        sortItems(PartyScreen.instance.saveData.listItems());
        this.equipmentList = PartyScreen.instance.saveData.listEquipment();
    }

    /**
     * The local cursorRow shadows the field. Changing tab resets it to 0, and the scroll offset is
     * corrected at the end of the pass.
     */
    private Object selectItem() {
        int scrollOffset = 0;
        int cursorRow = 0;
        this.screen.game.resetKeyState();
        while (true) {
            switch (tabIndex) {
                case 0:
                {
                    this.currentList = this.weaponList;
                    break;
                }
                case 1:
                {
                    this.currentList = this.armorList;
                    break;
                }
                case 2:
                {
                    this.currentList = this.equipmentList;
                    break;
                }
            }
            this.screen.renderFrame();
            this.screen.drawActorCard(this.owner, TitleCanvas.offsetX,TitleCanvas.offsetY, true);
            drawItemList(scrollOffset, cursorRow);
            this.screen.game.flushGraphics();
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
                    // On an empty list this sets cursorRow to -1; select still returns null there
                    // because the list size is checked first.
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
            // Moves the window so the cursor row is visible. For example, with 7 rows, cursor row
            // 7 sets scrollOffset to 1.
            if (cursorRow < scrollOffset) {
                scrollOffset = cursorRow;
            } else if (cursorRow >= scrollOffset + this.visibleRows) {
                scrollOffset = (cursorRow - this.visibleRows) + 1;
            }
            GameUtil.sleep(30);
        }
    }

    /**
     * The unselected tabs are drawn before the panel and the selected tab after it, so only the
     * selected tab overlaps the panel. Arrows appear when rows are hidden above or below.
     */
    private void drawItemList(int scrollOffset, int cursorRow) {
        drawTabs();
        drawItemNames(scrollOffset, cursorRow);
        drawSelectedTab();
        this.screen.drawMoney();
        if (scrollOffset > 0) {
            DialogRenderer.drawArrow(0, TitleCanvas.offsetX + 163, TitleCanvas.offsetY + this.tabTop + this.tabSprite.getHeight());
        }
        if (scrollOffset + this.visibleRows < this.currentList.size()) {
            DialogRenderer.drawArrow( 1, TitleCanvas.offsetX + 163, TitleCanvas.offsetY + this.tabTop + this.tabSprite.getHeight() + this.screen.panelHeight - 10);
        }
        DialogRenderer.drawSoftKeys();
    }

    /**
     * Null entries are skipped without using a screen row, because rows are placed by drawnItems
     * rather than slot. The cursor row is filled dark with white text, and only its description
     * scrolls beneath the panel.
     */
    private void drawItemNames(int scrollOffset, int cursorRow) {
        int panelTop = TitleCanvas.offsetY + this.tabTop + this.tabSprite.getHeight();
        DialogRenderer.drawPanel(DialogRenderer.panelSprite, TitleCanvas.offsetX, panelTop, 176, this.screen.panelHeight);
        String description = null;
        int drawnItems = 0;
        for (int slot = 0; slot < this.visibleRows; slot++) {
            if (scrollOffset + slot >= 0 && scrollOffset + slot < this.currentList.size()) {
                Object entry = this.currentList.elementAt(slot + scrollOffset);
                int itemY = panelTop + 8 + (drawnItems * GameUtil.fontHeight());
                if (entry != null) {
                    if (scrollOffset + slot == cursorRow) {
                        this.graphics.setColor(68, 52, 50);
                        this.graphics.fillRect(TitleCanvas.offsetX + 4, itemY - 2, 172, this.rowHeight);
                        this.graphics.setColor(16777215);
                    } else {
                        this.graphics.setColor(68, 52, 50);
                    }
                    if (entry instanceof Item) {
                        Item item;
                        (item = (Item) entry).draw(PartyScreen.instance.graphics, TitleCanvas.offsetX + 4,itemY);
                        this.graphics.drawString(item.name, TitleCanvas.offsetX + 15, itemY - 2, 0);
                        description = item.detail;
                    } else if (entry instanceof MapObject) {
                        MapObject equipment;
                        (equipment = (MapObject) entry).draw(PartyScreen.instance.graphics, TitleCanvas.offsetX + 4,itemY);
                        this.graphics.drawString(equipment.name, TitleCanvas.offsetX + 15, itemY - 2, 0);
                        description = equipment.description;
                    }
                    // Draws the stock count from the save data 35 pixels left of the 176-pixel
                    // panel's right edge.
                    DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, PartyScreen.instance.saveData.getCount(entry),176 + TitleCanvas.offsetX - 35, itemY + 5);
                    if (scrollOffset + slot == cursorRow) {
                        DialogRenderer.drawScrollingText(this.screen.backBuffer, this.screen.backGraphics, description, TitleCanvas.offsetX, panelTop + this.screen.panelHeight);
                    }
                    drawnItems++;
                }
            }
        }
        // Shows the empty-list marker when no entry was drawn.
        if (drawnItems == 0) {
            this.graphics.setColor(68, 52, 50);
            this.graphics.drawString("（空）", TitleCanvas.offsetX + 22, panelTop + 24, 0);
        }
    }

    private void drawTabs() {
        int y = TitleCanvas.offsetY + this.tabTop + 4;
        for (int i = 0; i < 3; i++) {
            int x = TitleCanvas.offsetX + (i * this.tabSprite.getWidth());
            if (this.tabIndex != i) {
                setTabFrame(i);
                this.tabSprite.setPosition(x, y);
                this.tabSprite.paint(this.graphics);
            }
        }
    }

    private void drawSelectedTab() {
        int y = TitleCanvas.offsetY + this.tabTop + 4;
        int x = TitleCanvas.offsetX + (this.tabIndex * this.tabSprite.getWidth());
        setTabFrame(this.tabIndex);
        this.tabSprite.setPosition(x, y);
        this.tabSprite.paint(this.graphics);
    }

    /**
     * Tabs 0 and 1 use frames 0 and 1, and tab 2 uses frame 3, skipping frame 2.
     */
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

    /**
     * Clears both lists first so repeated calls never duplicate entries. Items with frame 0 become
     * weapons, frame 1 armour, and items with any other frame are left out.
     */
    private void sortItems(Vector items) {
        this.weaponList.removeAllElements();
        this.armorList.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            Item item = (Item) items.elementAt(i);
            switch (item.frame) {
                case 0:
                    this.weaponList.addElement(item);
                    break;
                case 1:
                    this.armorList.addElement(item);
                    break;
            }
        }
    }
}
