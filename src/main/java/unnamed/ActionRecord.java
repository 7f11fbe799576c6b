package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionRecord {
    public byte kind;
    public byte x;
    public byte y;
    public byte z;
    public byte mode;
    public byte param;

    public ActionRecord(DataInputStream in) {
        load(in);
    }

    private void load(DataInputStream was) {
        try {
            kind = was.readByte();
            x = was.readByte();
            y = was.readByte();
            z = was.readByte();
            mode = was.readByte();
            param = was.readByte();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public final void apply() {
        BattleUnit actor = PieceFactory.findUnit(kind, x, y, z);
        switch (mode) {
            case 0:
                actor.unitData.addState(param);
                break;
            case 1:
                actor.unitData.removeState(param);
        }
    }
}
