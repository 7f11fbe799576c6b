/*
 * Shows a scrollable list of hunting entries and a per-entry detail view, blocking in its own loop
 * until the player backs out. The constructor reads the entry count from the hunting resource,
 * loads each entry from the data store, keeps the ones that report isListed, and computes the
 * capture percentage from the ones that report isCaught. showCaptureList asks a yes/no question
 * first; runListLoop then redraws the party frame, header and list every 30 ms and reacts to the
 * key state.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CaptureListScreen {
    public TitleCanvas game;
    public Graphics graphics;
    public Vector huntList = new Vector();
    public Image faceImage;
    public int rowHeight = GameUtil.fontHeight();
    public int listHeight;
    public int visibleRows;
    public int scrollOffset;
    public int selectedIndex;
    public int captureRate;
    public int panelY = 65;

    public CaptureListScreen(TitleCanvas game, Graphics graphics) {
        this.game = game;
        this.graphics = graphics;
        loadData();
    }

    private void loadData() {
        // The list area is the screen height minus the three-line header panel and the soft-key
        // bar; visibleRows rounds down, so 240 pixels with 20-pixel rows gives 12.
        listHeight = TitleCanvas.screenHeight - DialogRenderer.panelHeight(3) - DialogRenderer.softKeySprite.getHeight();
        visibleRows = listHeight / rowHeight;
        try {
            DataInputStream file = new DataInputStream(getClass().getResourceAsStream("/file/hunting/hunting"));
            // Only the first byte of the resource is read, as the entry count; the entries come
            // from dataStore.loadHunting.
            byte total = file.readByte();
            file.close();
            byte caught = 0;
            for (int i = 0; i < total; ++i) {
                EncounterRecord entry = TitleCanvas.instance.dataStore.loadHunting(i);
                if (entry.isListed()) {
                    huntList.addElement(entry);
                }
                if (entry.isCaught()) {
                    ++caught;
                }
            }
            // Caught entries are counted over all entries, listed or not, in integer percent: 3 of
            // 8 gives 37.
            captureRate = caught * 100 / total;
            faceImage = GameUtil.loadImage("/images/face/face.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Choice 0 is the first option; any other answer returns without showing the list.
     */
    public final void showCaptureList() {
        if (DialogRenderer.selectOption(
                faceImage,
                "是否要看【獵捕】名單",
                "是",
                "否"
        ) == 0) {
            runListLoop();
        }
    }

    private void runListLoop() {
        game.resetKeyState();
        StringBuffer buf = new StringBuffer();
        buf.append("獵捕率：");
        buf.append(captureRate);
        buf.append("%");
        String rateLabel = buf.toString();
        while (true) {
            PartyScreen.instance.renderFrame();
            DialogRenderer.drawTitleImage(faceImage);
            DialogRenderer.drawMessage("獵捕名單", rateLabel);
            drawList();
            game.flushGraphics();
            // Key -7 leaves, -5 opens the selected entry's detail or leaves when the list is
            // empty, and -2 and -1 move the selection down and up, clamped at the ends.
            switch (PartyScreen.instance.game.getKeyStates()) {
                case -7:
                    return;
                default:
                    break;
                case -5:
                    if (!huntList.isEmpty()) {
                        EncounterRecord selected = (EncounterRecord) huntList.elementAt(selectedIndex);
                        drawDetail(selected);
                        game.resetKeyState();
                    } else {
                        return;
                    }
                    break;
                case -2:
                    ++selectedIndex;
                    if (selectedIndex >= huntList.size()) {
                        selectedIndex = huntList.size() - 1;
                    }
                    break;
                case -1:
                    --selectedIndex;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    break;
            }
            // Keeps the selection inside the visible window: with 12 visible rows and selection
            // 14, scrollOffset becomes 3, showing rows 3 to 14.
            if (selectedIndex < scrollOffset) {
                scrollOffset = selectedIndex;
            } else if (selectedIndex >= scrollOffset + visibleRows) {
                scrollOffset = selectedIndex - visibleRows + 1;
            }
            GameUtil.sleep(30);
        }
    }

    private void drawList() {
        int top = DialogRenderer.panelHeight(3);
        DialogRenderer.drawPanel(DialogRenderer.panelSprite, 0, top, TitleCanvas.screenWidth, listHeight);
        for (int i = 0; i < visibleRows; ++i) {
            if (scrollOffset + i >= 0
                    && scrollOffset + i < huntList.size()) {
                EncounterRecord rec = (EncounterRecord) huntList.elementAt(scrollOffset + i);
                // Rows start 8 pixels below the panel top and step by the font height.
                int y = top + 8 + i * GameUtil.fontHeight();
                if (rec != null) {
                    graphics.setColor(4369);
                    if (scrollOffset + i == selectedIndex) {
                        graphics.fillRect(4, y - 2, TitleCanvas.screenWidth - 8, rowHeight);
                    }
                    graphics.setColor(16777215);
                    drawRank(rec, 15, y - 2);
                    graphics.drawString(rec.getTarget().name, 15 + rowHeight * 2, y - 2, 0);
                    // The status is placed left of the right edge by the name's width plus 20
                    // pixels.
                    int captureX = TitleCanvas.screenWidth
                            - GameUtil.stringWidth(rec.getTarget().name) - 20;
                    drawCaptureStatus(rec, captureX, y - 2);
                }
            }
        }
        if (huntList.size() == 0) {
            graphics.drawString("（空）", 22, top + 24, 0);
        }
    }

    /**
     * Draws the face, name, vocation name, rank, capture status and a 40×52 sprite of the
     * character image in the header, then passes the entry's text lines to showList, which draws
     * them from panelY down to the soft-key bar.
     */
    private void drawDetail(EncounterRecord rec) {
        Character target = rec.getTarget();
        Sprite anim = new Sprite(target.getManImage().loadImage(), 40, 52);
        Image face = GameUtil.loadImage(new StringBuffer().append("/images/face/").append(target.faceFile).toString());
        CharacterTemplate template = target.vocation;
        game.resetKeyState();
        Vector lines = rec.getDisplayLines();
        DialogRenderer.drawTitleImage(face);
        graphics.setColor(0);
        graphics.drawString(target.name, 52, 4, 0);
        graphics.drawString(template.name, 130, 4, 0);
        drawRank(rec, 54, 4 + rowHeight);
        drawCaptureStatus(rec, 54, 4 + rowHeight * 2);
        anim.setPosition(127, 13);
        anim.paint(graphics);
        DialogRenderer.showList(
                lines,
                panelY,
                TitleCanvas.screenHeight - panelY - DialogRenderer.softKeySprite.getHeight(),
                false,
                3294260
        );
    }

    /**
     * Ranks 0, 1 and 2 draw grade labels; any other rank draws nothing.
     */
    private void drawRank(EncounterRecord rec, int x, int y) {
        switch (rec.rank) {
            case 0:
                graphics.drawString("甲級", x, y, 0);
                break;
            case 1:
                graphics.drawString("乙級", x, y, 0);
                break;
            case 2:
                graphics.drawString("丙級", x, y, 0);
                break;
        }
    }

    private void drawCaptureStatus(EncounterRecord rec, int x, int y) {
        if (rec.isCaught()) {
            graphics.drawString("獵捕", x, y, 0);
        } else {
            graphics.drawString("未獵捕", x, y, 0);
        }
    }
}
