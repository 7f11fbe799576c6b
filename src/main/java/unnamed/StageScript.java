/*
 * Reads a deployment script, a confirm switch plus rows of five bytes, and runs the interactive
 * placement of party units before a battle. runDeployment copies the party into a waiting list and
 * handles each row: force-placing a unit, barring one, or marking a deployment cell. It then polls
 * keys: selecting a marked cell withdraws the unit standing there or opens selectUnit and
 * chooseDirection to place one. It ends once no points are left or nobody waits, optionally after
 * confirmation, leaving cursor state 0 and the grid flags cleared.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class StageScript {
    /** 出撃設定（種類, ID, X, Y, 向き） */
    public byte[][] deployments;

    /** 出撃時に確認ダイアログを表示するかどうか */
    public boolean confirmDeploy;

    // コンストラクタ
    public StageScript(DataInputStream dis) {
        readFrom(dis);
    }

    // データを読み込む
    private void readFrom(DataInputStream dis) {
        try {
            // 確認を表示
            confirmDeploy = dis.readBoolean();

            // 出撃設定
            byte length = dis.readByte();
            // Each row is kind, unit id, x, y, direction and is read whole with readFully, so a
            // short stream throws EOFException and leaves later rows as zeros.
            deployments = new byte[length][5];
            for (int loop = 0; loop < deployments.length; loop++) {
                dis.readFully(deployments[loop]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks in its own input loop until placement ends, using PartyScreen.instance for cursor,
     * grid, entries and save data throughout.
     */
    public final void runDeployment() {
        PartyScreen.instance.cursor.state = 2;
        PartyScreen.instance.grid.cursorVisible = true;

        // パーティーのユニットを待機リストに複写
        Vector unitList = new Vector(); // 待機
        // Copied so that placing or barring units only shrinks this list and never touches the
        // party vector itself.
        for (int loop = 0; loop < PartyScreen.instance.saveData.party.size(); loop++) {
            unitList.addElement(PartyScreen.instance.saveData.party.elementAt(loop));
        }

        // 出撃可能数
        int setupCount = 0;

        // 出撃設定情報を処理
        for (int loop = 0; loop < deployments.length; loop++) {
            // Kind 0 places the unit at (x, y) facing the given direction, adds it to entries and
            // takes it off the waiting list without using a deployment point; if it is not
            // waiting, a message is shown and the row is skipped.
            switch (deployments[loop][0]) {
                case 0: {
                    BattleUnit entry;
                    // 指定ユニットを出撃させる
                    entry = findUnitById(unitList, deployments[loop][1]);
                    if (entry == null) {
                        DialogRenderer.showMessage("設定我方出擊，沒有這個人");
                        continue;
                    }

                    // 初期位置へ移動
                    entry.moveTo(deployments[loop][2], deployments[loop][3]);

                    // 向き
                    entry.setDirection(deployments[loop][4]);

                    PartyScreen.instance.entries.addElement(entry);

                    // 待機からは削除
                    unitList.removeElement(entry);

                    break;
                }

                // Kind 1 only takes the unit off the waiting list so the player cannot choose it
                // later.
                case 1: {
                    // 出撃禁止
                    BattleUnit entry;
                    entry = findUnitById(unitList, deployments[loop][1]);

                    // 待機からは削除
                    unitList.removeElement(entry);

                    break;
                }

                case 2: {
                    // 出撃ポイント設定
                    // 出撃可能マスとして設定
                    PartyScreen.instance.grid.cellFlags[deployments[loop][3]][deployments[loop][2]][0] = 1;

                    // 出撃可能数を増やす
                    setupCount++;

                    break;
                }
            }
        }
        // 入力をリセット
        PartyScreen.instance.game.resetKeyState();

        // 変数を準備
        int key; // キー

        // Holds the unit found at, or placed on, the cursor cell by the latest selection, or null
        // if none was made.
        BattleUnit selected = null;

        // 出撃条件を指定
        loop:
        while (true) {
            key = PartyScreen.instance.game.getKeyStates();
            switch (key) {
                case -5: // 選択
                    // 出撃可能マスならば
                    if (PartyScreen.instance.grid.cellFlags[PartyScreen.instance.cursor.cellY][PartyScreen.instance.cursor.cellX][0] == 1) {
                        // 出撃しているユニットがあれば
                        selected = PartyScreen.instance.battleMenu.findUnitAt(PartyScreen.instance.cursor.cellX, PartyScreen.instance.cursor.cellY);
                        if (selected != null) {
                            // 出撃をキャンセル
                            PartyScreen.instance.entries.removeElement(selected);

                            // 待機に戻す
                            unitList.addElement(selected);

                            // 出撃可能数を増やす
                            setupCount++;
                        } else {
                            // ユニットを選択
                            selected = placeUnitAt(unitList, PartyScreen.instance.cursor.cellX, PartyScreen.instance.cursor.cellY);

                            // 出撃可能数を減らす
                            if (selected != null) {
                                setupCount--;
                            }
                        }
                    }
                    break;

                case -4: // 右選択
                    PartyScreen.instance.cursor.moveRight(1);
                    break;

                case -3: // 左選択
                    PartyScreen.instance.cursor.moveLeft(1);
                    break;

                case -2: // 下選択
                    PartyScreen.instance.cursor.moveDown(1);
                    break;

                case -1: // 上選択
                    PartyScreen.instance.cursor.moveUp(1);
                    break;
            }

            // 画面を表示
            PartyScreen.instance.waitFrame();
            GameUtil.sleep(30);

            // Example: 3 points and 2 waiting units; once both are placed setupCount is 1 but the
            // waiting list is empty, so placement ends with one point unused.
            if (setupCount == 0 || unitList.size() == 0)
                PartyScreen.instance.game.resetKeyState();

            // With confirmDeploy false this exits at once; if the prompt is declined, the last
            // selected unit returns to waiting and a point is restored, making the condition false
            // and resuming placement. With no selected unit the prompt simply repeats.
            while (setupCount == 0 || unitList.size() == 0) // 配置が終わったら決定
            {
                if ((confirmDeploy == false)
                        || DialogRenderer.showConfirm("決定出擊？")) {
                    PartyScreen.instance.grid.clearFlags();

                    PartyScreen.instance.cursor.state = 0;

                    break loop;
                } else
                    PartyScreen.instance.game.resetKeyState();

                // 最後に配置したユニットがあれば
                if (selected != null) {
                    // 待機に戻す
                    unitList.addElement(selected);

                    // 出撃を取り消す
                    PartyScreen.instance.entries.removeElement(selected);
                    setupCount++;
                }
            }
        }
    }

    /**
     * 指定座標に選択したユニットを配置
     */
    private BattleUnit placeUnitAt(Vector candidates, byte col, byte row) {
        // Returns null when the picker is cancelled, leaving entries and candidates unchanged;
        // otherwise the unit is moved, added to entries, removed from candidates and given a
        // facing.
        BattleUnit unit = selectUnit(candidates);
        if (unit == null)
            return null;

        // 選択されたユニットを出撃
        unit.moveTo(col, row);
        PartyScreen.instance.entries.addElement(unit);
        candidates.removeElement(unit);

        chooseDirection(unit);

        return unit;
    }

    /** ユニットの向きを選択 */
    private static void chooseDirection(BattleUnit unit) {
        // Reapplies the current direction before the first frame so the drawn icon starts from it.
        unit.setDirection(unit.direction);

        // 画面を表示
        PartyScreen.instance.waitFrame();

        TitleCanvas.instance.resetKeyState();

        // メインループ
        while (true) {
            // キーチェック
            switch (TitleCanvas.instance.getKeyStates()) {
                case -5: // 選択
                    return;

                case -4: // 右選択
                    unit.setDirection((byte) 3);
                    break;

                case -3: // 左選択
                    unit.setDirection((byte) 2);
                    break;

                case -2: // 下選択
                    unit.setDirection((byte) 1);
                    break;

                case -1: // 上選択
                    unit.setDirection((byte) 0);
                    break;
            }

            // 画面を表示
            PartyScreen.instance.renderFrame();

            // ユニットを表示
            PartyScreen.instance.drawStandIcon(unit);

            TitleCanvas.instance.flushGraphics();

            GameUtil.sleep(30);
        }
    }

    /** IDでユニットを取得 */
    private static BattleUnit findUnitById(Vector unitList, int id) {
        BattleUnit unit;
        for (int loop = 0; loop < unitList.size(); loop++) {
            unit = (BattleUnit) unitList.elementAt(loop);
            if (unit.unitData.unitId == id)
                return unit;
        }

        return null;
    }

    /**
     * 選択したユニットを返す
     */
    private static BattleUnit selectUnit(Vector battleCharaList) {
        // 戦闘メンバー
        BattleUnit battleChara = null;

        // 位置
        int y = (TitleCanvas.screenHeight - 63) / 2;

        // 変数を準備
        int key; // キー

        // 位置
        int next = 0;

        // メインループ
        while (true) {
            // 画面を表示
            PartyScreen.instance.renderFrame();

            // 選択肢を表示
            battleChara = (BattleUnit) battleCharaList.elementAt(next);
            PartyScreen.instance.drawActorCard(battleChara, TitleCanvas.offsetX, y, true);

            // 選択
            for (int loop = 1; loop < 3; loop++) {
                if (next - loop >= 0) {
                    battleChara = (BattleUnit) battleCharaList.elementAt(next - loop);
                    PartyScreen.instance.drawActorCard(battleChara, TitleCanvas.offsetX, y - 63 * loop, false);
                }
            }

            for (int loop = 1; loop < 3; loop++) {
                if (next + loop < battleCharaList.size()) {
                    battleChara = (BattleUnit) battleCharaList.elementAt(next + loop);
                    PartyScreen.instance.drawActorCard(battleChara, TitleCanvas.offsetX, y + 63 * loop, false);
                }
            }

            // 前後ヘルプを表示
            DialogRenderer.drawSoftKeys();

            DialogRenderer.drawArrow(0, 83, y - 5);

            DialogRenderer.drawArrow(1, 83, y + 62);

            PartyScreen.instance.game.flushGraphics();

            GameUtil.sleep(30);

            // キーチェック
            key = PartyScreen.instance.game.getKeyStates();
            switch (key) {
                case -7: // キャンセル
                    return null;

                case -5: // 選択
                    return (BattleUnit) battleCharaList.elementAt(next);

                // Clamped, not wrapped: at the last unit, pressing down keeps next on it.
                case -2: // 後の要素
                    if (++next >= battleCharaList.size())
                        next = battleCharaList.size() - 1;
                    continue;

                case -1: // 先の要素
                    if (--next < 0)
                        next = 0;
                    continue;
            }

        }

    }

}
