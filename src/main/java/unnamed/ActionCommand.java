/*
 * Reads a two-byte move target, column then row, from a stream and applies it to a battle unit. A
 * negative column means no target: the unit moves to the cell from getCellBehind. Otherwise the
 * grid flags and steps are cleared, the move spread is rebuilt from the unit's cell, and the move
 * is committed to the read cell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionCommand {
    public byte column;
    public byte row;

    public ActionCommand(DataInputStream dis) {
        readFrom(dis);
    }

    private void readFrom(DataInputStream dis) {
        try {
            column = dis.readByte();
            row = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void execute(BattleUnit actor) {
        // 移動先が指定されていない場合
        if (column < 0) {
            byte[] pos = actor.getCellBehind();
            // 移動先を設定
            actor.moveTo(pos[0], pos[1]);

            // pendingSteps is static and shared by all units, so emptying it here also clears what
            // any other code reads from it.
            BattleUnit.pendingSteps.removeAllElements();
            return;
        }

        // フィールド色を初期化
        PartyScreen.instance.grid.clearFlags();

        // 移動範囲
        BattleUnit.pendingSteps.removeAllElements();

        // The spread is rebuilt before commitMove so the commit sees current data; the first
        // argument is the length of cellFlags' first dimension, the second the unit's jump height.
        actor.spreadMove((short) PartyScreen.instance.grid.cellFlags.length, actor.unitData.jumpHeight, actor.col, actor.row);

        // カーソル状態
        PartyScreen.instance.cursor.state = 0;

        // 指定されたマスにコミット
        actor.commitMove(column, row);

        // フィールド色を初期化
        PartyScreen.instance.grid.clearFlags();
    }
}
