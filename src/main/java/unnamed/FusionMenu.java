/*
 * Runs the weapon-fusion screen for one unit as three nested blocking loops, each drawing through
 * the owner PartyScreen and polling keys about every 30 ms. The weapon view (run) checks the
 * forge-count and level limits. It then opens the material list (selectMaterial), which only
 * accepts a material whose level equals the weapon's, and then the stat preview (confirmFusion).
 * On confirmation the effect plays, one unit of the material is taken from the save data, the
 * material list is rebuilt and the weapon is upgraded with it. Each loop returns to the one that
 * called it on key code -7.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FusionMenu {

    public BattleUnit unit;
    public PartyScreen owner;
    public Image faceImage;
    public int visibleRows;
    public Graphics canvasGraphics;
    public int rowHeight = GameUtil.fontHeight();
    /**
     * Holds only inventory items whose frame is 2; it is rebuilt by loadMaterials from the save
     * data's item list.
     */
    public Vector materials = new Vector();
    public int headerY;
    public int listHeight;
    /**
     * Off-screen strip one font line plus 8 pixels tall, used to scroll the detail text of the
     * highlighted material below the list.
     */
    public Image buffer = Image.createImage(TitleCanvas.screenWidth, GameUtil.fontHeight() + 8);
    public Graphics bufferGraphics = this.buffer.getGraphics();
    public Sprite bookmarkSprite = GameUtil.loadSprite("/images/title/bookmark.png", 4, 1);

    public FusionMenu(PartyScreen owner, BattleUnit unit) {
        this.unit = unit;
        this.owner = owner;
        this.canvasGraphics = owner.graphics;
        layout();
    }

    private void layout() {
        this.bufferGraphics.setFont(TitleCanvas.instance.font);
        this.headerY = DialogRenderer.panelHeight(3);
        // The list gets whatever height is left after the header, one text row plus 4 pixels, the
        // soft-key sprite and the detail strip. Example: screen 320, headerY 60, rowHeight 16,
        // soft keys 20, strip 24 gives 320 - 80 - 20 - 24 = 196.
        this.listHeight = TitleCanvas.screenHeight - (this.headerY + this.rowHeight + 4) - DialogRenderer.softKeySprite.getHeight() - this.buffer.getHeight();
        // The list panel has 8 pixels of inner padding, so with listHeight 196 and rowHeight 16
        // there are (196 - 8) / 16 = 11 visible rows.
        this.visibleRows = (this.listHeight - 8) / this.rowHeight;

        // Without a transaction record, neither the face image nor the material list is loaded,
        // and the material list stays empty.
        StageRecord record = GameUtil.findTransaction();
        if (record != null) {
            this.faceImage = GameUtil.loadImage(new StringBuffer().append("/images/face/").append(record.faceFile).toString());
            loadMaterials(PartyScreen.instance.saveData.listItems());
        }
    }

    private void loadMaterials(Vector items) {
        Item item;
        // The list is cleared first, so a reload after a fusion shows the inventory as it is now,
        // not what it was before.
        this.materials.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            item = (Item) items.elementAt(i);

            switch (item.frame) {
                case 2:
                    this.materials.addElement(item);
                    break;
            }
        }
    }

    public final void run() {
        this.owner.game.resetKeyState();

        while (true) {
            this.owner.renderFrame();
            this.owner.drawActorCard(this.unit, TitleCanvas.offsetX, TitleCanvas.offsetY, true);
            this.owner.drawStatusPanel(this.unit.unitData, TitleCanvas.offsetX, TitleCanvas.offsetY + 64);
            DialogRenderer.drawScrollingText(this.owner.backBuffer, this.owner.backGraphics, this.unit.unitData.weapon.description, TitleCanvas.offsetX, TitleCanvas.offsetY + 64 + this.owner.panelHeight);
            DialogRenderer.drawSoftKeys();
            this.owner.game.flushGraphics();
            GameUtil.sleep(30);

            int key = this.owner.game.getKeyStates();
            switch (key) {
                case -7:
                    return;
                case -5:
                    boolean canFusion = true;
                    // Both limits are checked separately, so a weapon that fails both shows two
                    // messages in turn before returning to this loop.
                    if (!this.unit.unitData.weapon.canForge()) {
                        canFusion = false;
                        DialogRenderer.showMessage("超過鍛造次數");
                    }
                    if (!this.unit.unitData.weapon.isValidLevel()) {
                        canFusion = false;
                        DialogRenderer.showMessage("超過等級上限");
                    }
                    if (canFusion) {
                        selectMaterial();
                    }
                    break;
            }
        }
    }

    private void selectMaterial() {
        int cursor = 0;
        int offset = 0;
        this.owner.game.resetKeyState();

        while (true) {
            this.owner.renderFrame();
            DialogRenderer.drawTitleImage(this.faceImage);
            drawMaterialList(offset, cursor);
            drawBookmark();
            DialogRenderer.drawMessage("【煉武】", "請選擇煉武要使用的素材");
            this.owner.game.flushGraphics();

            int key = this.owner.game.getKeyStates();
            switch (key) {
                case -7:
                    return;
                case -5:
                    // With an empty list, pressing -2 leaves the cursor at size - 1 = -1. This
                    // size check, and the index guard in drawMaterialList, stop that cursor from
                    // being used as an index.
                    if (this.materials.size() > 0) {
                        Item selected = (Item) this.materials.elementAt(cursor);
                        // Only a material whose level equals the weapon's current level is
                        // accepted. After the confirm screen, control returns straight to run, not
                        // back to this list.
                        if (this.unit.unitData.weapon.level == selected.level) {
                            confirmFusion(selected);
                            return;
                        } else {
                            DialogRenderer.showMessage("素材等級不合");
                        }
                    }
                    break;
                case -2:
                    cursor++;
                    if (cursor >= this.materials.size()) {
                        cursor = this.materials.size() - 1;
                    }
                    break;
                case -1:
                    cursor--;
                    if (cursor < 0) {
                        cursor = 0;
                    }
                    break;
            }
            // Keeps the cursor row inside the visible window. Example: with 11 visible rows,
            // offset 0 and the cursor moved to 11, the offset becomes 11 - 11 + 1 = 1.
            if (cursor < offset) {
                offset = cursor;
            } else if (cursor >= offset + this.visibleRows) {
                offset = cursor - this.visibleRows + 1;
            }

            GameUtil.sleep(30);
        }
    }

    private void confirmFusion(Item material) {
        this.owner.game.resetKeyState();

        while (true) {
            this.owner.renderFrame();
            this.owner.drawActorCard(this.unit, TitleCanvas.offsetX, TitleCanvas.offsetY, true);
            this.owner.drawStatusPanel(this.unit.unitData, TitleCanvas.offsetX, TitleCanvas.offsetY + 68);
            drawItemStats(material, TitleCanvas.offsetY + 68);
            this.owner.game.flushGraphics();

            int key = this.owner.game.getKeyStates();
            switch (key) {
                case -7:
                    return;
                case -5:
                    // Both answers to the confirmation leave this screen. Only a yes plays the
                    // effect, removes one material, reloads the list and applies the upgrade, in
                    // that order.
                    if (DialogRenderer.showConfirm("是否進行煉武?")) {
                        playFusionEffect();
                        PartyScreen.instance.saveData.removeItems(material.id, (byte) 1);
                        loadMaterials(PartyScreen.instance.saveData.listItems());
                        // The material has already been removed from the save data and the list
                        // reloaded, but the Item object passed here is still the one that was
                        // selected.
                        this.unit.unitData.weapon.applyUpgrade(material);
                        return;
                    }
                    return;
            }

            GameUtil.sleep(30);
        }
    }

    private void playFusionEffect() {
        int step = 0;
        Image effect1 = GameUtil.loadImage("/images/title/fusion01.png");
        Image effect2 = GameUtil.loadImage("/images/title/fusion02.png");
        int cx = GameUtil.centerX(effect1.getWidth());
        int cy = GameUtil.centerY(effect1.getHeight());

        this.canvasGraphics.drawImage(effect1, cx, cy, 0);
        this.owner.game.flushGraphics();

        while (step < 20) {
            // The bar goes up in steps of 5 percent from 0 to 95 over 20 frames of about 30 ms
            // each. It never draws 100 before the second image replaces it.
            int percent = 100 * step / 20;
            DialogRenderer.drawBar(percent, cx, cy);
            this.owner.game.flushGraphics();
            GameUtil.sleep(30);
            step++;
        }

        DialogRenderer.showImage(effect2, cx, cy);
    }

    private void drawBookmark() {
        int y = this.headerY + 4;
        this.bookmarkSprite.setFrame(2);
        this.bookmarkSprite.setPosition(0, y);
        this.bookmarkSprite.paint(this.canvasGraphics);
    }

    private void drawItemStats(Item item, int y) {
        int baseX = TitleCanvas.offsetX + 78;
        drawStatBar(item.attack, baseX, y + 26);
        drawStatBar(item.defense, baseX, y + 39);
        drawStatBar(item.hit, baseX, y + 52);
        // Stats are drawn in two columns, at offsetX + 78 and offsetX + 159, on rows 26, 39, 52
        // and 63 pixels below y, matching the status panel drawn at the same y.
        drawStatBar(item.evade, baseX, y + 63);

        baseX = TitleCanvas.offsetX + 159;
        drawStatBar(item.magicAttack, baseX, y + 26);
        drawStatBar(item.magicDefense, baseX, y + 39);
        drawStatBar(item.mpRegen, baseX, y + 52);
        drawStatBar(item.critical, baseX, y + 63);
    }

    private void drawStatBar(int value, int x, int y) {
        // Zero draws nothing. A positive value uses sign icon frame 0 and a negative one uses
        // frame 1, placed 21 pixels left of the digits, and the magnitude is drawn. Example: -3
        // draws icon 1 and the digit 3.
        if (value > 0) {
            this.owner.drawPlusMinusIcon(0, x - 21, y);
            DialogRenderer.drawDigits(this.owner.whiteNumberSmall, value, x, y);
        } else if (value < 0) {
            this.owner.drawPlusMinusIcon(1, x - 21, y);
            DialogRenderer.drawDigits(this.owner.whiteNumberSmall, Math.abs(value), x, y);
        }
    }

    private void drawMaterialList(int offset, int cursor) {
        int listY = this.headerY + this.bookmarkSprite.getHeight();
        DialogRenderer.drawPanel(DialogRenderer.panelSprite, 0, listY, TitleCanvas.screenWidth, this.listHeight);

        int lineOffset = 0;
        for (int i = 0; i < this.visibleRows; i++) {

            // Skips window rows beyond the end of the list, and also any row at a negative index
            // when the cursor sits at -1 on an empty list.
            if (offset + i < 0 || offset + i >= this.materials.size()) {
                continue;
            }

            Object entry = this.materials.elementAt(i + offset);
            // lineOffset counts only rows actually drawn, so each drawn material goes on the next
            // text line down from the top of the panel.
            int textY = listY + 8 + lineOffset * GameUtil.fontHeight();

            if (entry != null) {
                // The highlighted row gets a filled bar in the panel text color and its text is
                // drawn in white. Other rows draw their text in that same brown color.
                if (offset + i == cursor) {
                    this.canvasGraphics.setColor(68, 52, 50);
                    this.canvasGraphics.fillRect(4, textY - 2, TitleCanvas.screenWidth - 8, this.rowHeight);
                    this.canvasGraphics.setColor(16777215);
                } else {
                    this.canvasGraphics.setColor(68, 52, 50);
                }

                Item item = (Item) entry;
                item.draw(PartyScreen.instance.graphics, 4, textY);
                this.canvasGraphics.drawString(item.name, 15, textY - 2, 0);

                byte itemCount = 0;
                byte[] itemRecord = PartyScreen.instance.saveData.findItem(item.id);
                if (itemRecord != null) {
                    // Byte 1 of the save record is used as the owned count. An item with no record
                    // shows 0.
                    itemCount = itemRecord[1];
                }

                DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, itemCount,
                        TitleCanvas.screenWidth - 35, textY + 5);

                if (offset + i == cursor) {
                    // Only the highlighted row's detail text is scrolled, in the strip just below
                    // the list panel.
                    DialogRenderer.drawScrollingText(this.buffer, this.bufferGraphics, item.detail, 0, listY + this.listHeight);
                }

                lineOffset++;
            }
        }

        if (this.materials.size() == 0) {
            this.canvasGraphics.drawString("（空）", 22, listY + 24, 0);
        }
    }
}
