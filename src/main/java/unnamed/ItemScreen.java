/*
 * Runs the trade screen as a blocking loop that redraws, sleeps 30 ms and reacts to one key state
 * per frame. goods is the merchant's items followed by his equipment, copied once from the
 * transaction record; stock is the party's items followed by its equipment, rebuilt from the save
 * data after every purchase or sale so the sell list stays current. The cursor and scroll offset
 * index whichever of the two lists is shown, and both reset to 0 whenever the mode changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 交易: buys the merchant's goods and sells the party's stock at half price
public final class ItemScreen {

    public PartyScreen owner;
    public Graphics graphics;
    public Image faceImage;
    public Vector goods = new Vector();
    public Vector stock;
    public int rowHeight = GameUtil.fontHeight();
    public int headerY;
    public int listHeight;
    public int visibleRows;

    public ItemScreen(PartyScreen owner, Graphics graphics) {
        this.owner = owner;
        this.graphics = graphics;
        layout();
    }

    private void layout() {
        this.headerY = DialogRenderer.panelHeight(3);
        // The list fills what the header, back buffer and money bar leave of the screen height.
        this.listHeight = TitleCanvas.screenHeight - this.headerY - this.owner.backBuffer.getHeight() - this.owner.moneyBar.getHeight();
        // The 8 matches the top inset drawList adds before the first row, e.g. a list height of
        // 200 and a row height of 16 give (200 - 8) / 16 = 12 rows.
        this.visibleRows = (this.listHeight - 8) / this.rowHeight;

        StageRecord record = GameUtil.findTransaction();
        this.faceImage = GameUtil.loadImage(new StringBuffer().append("/images/face/").append(record.faceFile).toString());
        for (int i = 0; i < record.items.size(); i++) {
            this.goods.addElement(record.items.elementAt(i));
        }
        for (int i = 0; i < record.equipment.size(); i++) {
            this.goods.addElement(record.equipment.elementAt(i));
        }
        loadStock();
    }

    private void loadStock() {
        // Items come first and equipment is appended after them, the same order goods uses.
        this.stock = this.owner.saveData.listItems();
        Vector equipment = this.owner.saveData.listEquipment();
        for (int i = 0; i < equipment.size(); i++) {
            this.stock.addElement(equipment.elementAt(i));
        }
    }

    public final void run() {
        boolean selling = false;
        int cursor = 0;
        int offset = 0;
        this.owner.game.resetKeyState();

        while (true) {
            // The list is re-chosen every frame, so a mode switch takes effect on the next draw.
            Vector list = selling ? this.stock : this.goods;
            this.owner.renderFrame();
            DialogRenderer.drawTitleImage(this.faceImage);
            String text = "";
            if (list.size() > 0) {
                // The owned count is shown only when the list has entries, since elementAt(cursor)
                // needs at least one.
                text = new StringBuffer().append("持有：").append(this.owner.saveData.getCount(list.elementAt(cursor))).toString();
            }
            if (selling) {
                DialogRenderer.drawMessage("【賣出】", text);
                DialogRenderer.drawArrow(2, TitleCanvas.screenWidth - 28, 6);
            } else {
                DialogRenderer.drawMessage("【買入】", text);
                DialogRenderer.drawArrow(3, TitleCanvas.screenWidth - 14, 6);
            }
            drawList(list, offset, cursor, selling);
            this.owner.drawMoney();
            DialogRenderer.drawSoftKeys();
            this.owner.game.flushGraphics();
            GameUtil.sleep(30);

            switch (this.owner.game.getKeyStates()) {
                // -7 leaves the screen; -3 and -4 switch to buying and selling and restart at the
                // top of the new list.
                case -7:
                    return;
                case -3:
                    selling = false;
                    cursor = 0;
                    offset = 0;
                    break;
                case -4:
                    selling = true;
                    cursor = 0;
                    offset = 0;
                    break;
                case -1:
                    if (cursor > 0) {
                        cursor--;
                    }
                    break;
                case -2:
                    // Stops at the last entry; on an empty list size - 1 is -1, so the cursor
                    // stays 0.
                    if (cursor < list.size() - 1) {
                        cursor++;
                    }
                    break;
                case -5:
                    if (list.size() > 0) {
                        if (selling) {
                            sell(list.elementAt(cursor));
                            // Selling rebuilds stock and may shorten it, so the cursor is clamped
                            // back into range: with 3 entries and the cursor on index 2, a stock
                            // of 2 gives min(2, 1) = 1; an empty stock gives max(0, -1) = 0.
                            cursor = Math.max(0, Math.min(cursor, this.stock.size() - 1));
                        } else {
                            buy(list.elementAt(cursor));
                        }
                    }
                    break;
            }
            // Scrolls just enough to keep the cursor visible, e.g. with 5 visible rows, moving the
            // cursor from 4 to 5 at offset 0 gives offset 5 - 5 + 1 = 1.
            if (cursor < offset) {
                offset = cursor;
            } else if (cursor >= offset + this.visibleRows) {
                offset = cursor - this.visibleRows + 1;
            }
        }
    }

    private void buy(Object entry) {
        int price = priceOf(entry);
        // Gold is checked before the confirm, so the dialog only appears for an affordable entry.
        if (this.owner.saveData.gold < price) {
            DialogRenderer.showMessage("金錢不足");
            return;
        }
        if (DialogRenderer.showConfirm(new StringBuffer().append("是否購買：").append(entry).toString())) {
            this.owner.saveData.spendGold(price);
            this.owner.saveData.addItem(entry);
            // Rebuilding stock lets the new purchase show up in the sell list.
            loadStock();
        }
    }

    private void sell(Object entry) {
        if (DialogRenderer.showConfirm(new StringBuffer().append("是否賣出：").append(entry).toString())) {
            // Sale value is half the price with integer division, e.g. 15 sells for 7; drawList
            // shows the same halved figure.
            this.owner.saveData.addGold(priceOf(entry) / 2);
            if (entry instanceof Item) {
                this.owner.saveData.removeItems(((Item) entry).id, (byte) 1);
            } else {
                this.owner.saveData.removeEquipment(((MapObject) entry).id, (byte) 1);
            }
            loadStock();
        }
    }

    /**
     * Any entry that is not an Item is treated as a MapObject, the only other type the lists get.
     */
    private static int priceOf(Object entry) {
        if (entry instanceof Item) {
            return ((Item) entry).price;
        }
        return ((MapObject) entry).price;
    }

    private void drawList(Vector list, int offset, int cursor, boolean selling) {
        int listY = this.headerY;
        DialogRenderer.drawPanel(DialogRenderer.panelSprite, 0, listY, TitleCanvas.screenWidth, this.listHeight);

        for (int i = 0; i < this.visibleRows && offset + i < list.size(); i++) {
            Object entry = list.elementAt(offset + i);
            int textY = listY + 8 + i * this.rowHeight;

            // The cursor row gets a filled highlight bar and a different text colour; other rows
            // use the list's plain colour.
            if (offset + i == cursor) {
                this.graphics.setColor(68, 52, 50);
                this.graphics.fillRect(4, textY - 2, TitleCanvas.screenWidth - 8, this.rowHeight);
                this.graphics.setColor(16777215);
            } else {
                this.graphics.setColor(68, 52, 50);
            }

            String description;
            if (entry instanceof Item) {
                Item item = (Item) entry;
                item.draw(this.graphics, 4, textY);
                this.graphics.drawString(item.name, 15, textY - 2, 0);
                description = item.detail;
            } else {
                MapObject equipment = (MapObject) entry;
                equipment.draw(this.graphics, 4, textY);
                this.graphics.drawString(equipment.name, 15, textY - 2, 0);
                description = equipment.description;
            }

            int price = priceOf(entry);
            if (selling) {
                price /= 2;
            }
            DialogRenderer.drawDigits(this.owner.whiteNumberSmall, price, TitleCanvas.screenWidth - 35, textY + 5);

            if (offset + i == cursor) {
                // Only the cursor row's description is drawn, scrolling in the back buffer below
                // the list.
                DialogRenderer.drawScrollingText(this.owner.backBuffer, this.owner.backGraphics, description, 0, listY + this.listHeight);
            }
        }

        if (list.size() == 0) {
            this.graphics.setColor(68, 52, 50);
            this.graphics.drawString("（空）", 22, listY + 24, 0);
        }
        // The up arrow shows when rows are scrolled off the top, the down arrow when rows remain
        // below the last visible one.
        if (offset > 0) {
            DialogRenderer.drawArrow(0, TitleCanvas.screenWidth - 13, listY);
        }
        if (offset + this.visibleRows < list.size()) {
            DialogRenderer.drawArrow(1, TitleCanvas.screenWidth - 13, listY + this.listHeight - 10);
        }
    }
}
