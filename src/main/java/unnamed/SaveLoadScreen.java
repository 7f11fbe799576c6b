/*
 * Runs the upload screen inside its constructor and blocks until the screen is left. It shows a
 * notice and, when atChapterEnd is set, uploads the current save at once. It then reads record 1
 * of PartyScreen.uploadStoreName into saveData and lets the player browse that party. Choosing yes
 * writes the live save back to the same record while an eight-step progress bar is shown. At
 * chapter end, two closing notices follow.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SaveLoadScreen {
    public PlayerData saveData;
    public boolean atChapterEnd;

    public SaveLoadScreen(boolean atChapterEnd) {
        this.atChapterEnd = atChapterEnd;
        if (atChapterEnd) {
            DialogRenderer.showMessage("現在將上傳最新的人物資料，這些資料將可以在第二章中加以繼承。");
            upload();
        } else {
            DialogRenderer.showMessage("現在將上傳最新的人物資料，這些資料將可以在第二章中加以繼承。");
        }
        run();
    }

    private void run() {
        do {
            // A missing store ends the screen after the notice from loadRecord. Otherwise
            // handleInput runs; every exit from it returns true, so the loop body runs once.
            if (loadRecord()) {
                break;
            }
        } while (!handleInput());
        if (atChapterEnd) {
            DialogRenderer.showMessage("接下來將回到大地圖畫面。建議您立刻進行儲存。");
            DialogRenderer.showMessage("即使遊戲全破，您依然可以在第一章持續進行遊戲。只要在大地圖畫面選擇「上傳」指令，就可將目前最新的人物資料加以上傳。");
        }
    }

    // Returns true when there is no stored record to load.
    private boolean loadRecord() {
        RecordStore rs = GameUtil.openRecordStore(PartyScreen.uploadStoreName);
        DialogRenderer.fillScreen(0);
        DialogRenderer.drawLabel("讀取中", 100);
        TitleCanvas.instance.flushGraphics();
        if (rs != null) {
            saveData = new PlayerData();
            try {
                // Record 1 holds the whole PlayerData as produced by toBytes. A read failure is
                // printed and leaves saveData partly filled.
                saveData.fromBytes(rs.getRecord(1), PartyScreen.instance);
                rs.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DialogRenderer.fillScreen(0);
            DialogRenderer.drawLabel("讀取完成", 100);
            TitleCanvas.instance.flushGraphics();
            GameUtil.sleep(500);
            return false;
        }
        DialogRenderer.fillScreen(0);
        DialogRenderer.showMessage("您還沒全破喔！");
        TitleCanvas.instance.flushGraphics();
        return true;
    }

    private boolean handleInput() {
        int index = 0;
        TitleCanvas.instance.resetKeyState();
        while (true) {
            PartyScreen.instance.drawUnitList(saveData.party, index);
            TitleCanvas.instance.flushGraphics();
            switch (TitleCanvas.instance.getKeyStates()) {
                // Moves the selection up, clamped at the first member. -2 moves it down, clamped
                // at the last member.
                case -1:
                    if (--index < 0) {
                        index = 0;
                    }
                    break;
                case -2:
                    if (++index >= saveData.party.size()) {
                        index = saveData.party.size() - 1;
                    }
                    break;
                case -3:
                case -4:
                case -6:
                default:
                    break;
                case -5:
                    // A yes answer uploads before leaving; either answer ends the screen.
                    if (!DialogRenderer.showYesNo("儲存", "離開")) {
                        return true;
                    }
                    upload();
                    return true;
                case -7:
                    // -7 leaves directly only outside chapter end. At chapter end it is ignored
                    // and the loop continues.
                    if (!atChapterEnd) {
                        return true;
                    }
                    break;
            }
            GameUtil.sleep(30);
        }
    }

    private static void upload() {
        // Uploads the live game data held by PartyScreen.instance, not the record that was loaded
        // into this screen.
        GameUtil.saveRecord(PartyScreen.uploadStoreName, PartyScreen.instance.saveData.toBytes(), 1);
        Image bar = GameUtil.loadImage("/images/title/savebar.png");
        Image ok = GameUtil.loadImage("/images/title/savebar_ok.png");
        int sx = GameUtil.centerX(bar.getWidth());
        int sy = GameUtil.centerY(bar.getHeight());
        TitleCanvas.instance.graphics.drawImage(bar, sx, sy, 0);
        TitleCanvas.instance.flushGraphics();
        for (int i = 0; i < 8; ++i) {
            // Fills the bar in eight steps at 100 * i / 7 percent: 0, 14, 28, 42, 57, 71, 85, 100.
            DialogRenderer.drawBar(100 * i / 7, sx, sy);
            TitleCanvas.instance.flushGraphics();
        }
        DialogRenderer.showImage(ok, sx, sy);
    }
}
