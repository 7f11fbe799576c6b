/*
 * Reads a mode, a unit id and a message switch, and apply adds or removes one party member. Mode 0
 * builds a new BattleUnit at cell (-1, -1) from the character loaded by id and adds it to the save
 * data; mode 1 finds the member, removes it by id and names it in the message. Any other mode does
 * nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PartyChange {
    /** 0加入, 1失去 */
    public byte mode;

    /** キャラクター */
    public byte unitId;

    /** 表示 */
    public boolean showMessage;

    /**
     * コンストラクタ
     */
    public PartyChange(DataInputStream dis) {
        readFrom(dis);
    }

    /**
     * データを読み込む
     */
    private void readFrom(DataInputStream dis) {
        try {
            mode = dis.readByte();
            unitId = dis.readByte();

            showMessage = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        BattleUnit unit;
        switch (mode) {
            case 0: {
                // Cell (-1, -1) places the new unit off the grid; it is only added to the save
                // data here, not to any battle field.
                unit = new BattleUnit(PartyScreen.instance, (byte) -1, (byte) -1, TitleCanvas.instance.dataStore.loadCharacter(unitId));

                PartyScreen.instance.saveData.addMember(unit);

                // メッセージを表示
                if (showMessage) {
                    DialogRenderer.showMessageAndWait(new StringBuffer().append(unit.unitData.name).append("加入").toString(), 0);
                }
                break;
            }

            case 1: {
                // Looked up before removeMember so the unit's name is still available for the
                // message afterwards.
                unit = PartyScreen.instance.saveData.findMember(unitId);

                PartyScreen.instance.saveData.removeMember(unitId);

                // メッセージを表示
                if (showMessage) {
                    DialogRenderer.showMessageAndWait(new StringBuffer().append(unit.unitData.name).append("離開").toString(), 0);
                }
                break;
            }
        }
    }
}
