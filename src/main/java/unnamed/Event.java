package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Event {
    public byte type;
    public byte targetId;
    public short value;

    public Event(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            type = dis.readByte();
            targetId = dis.readByte();
            value = dis.readShort();
            dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        switch (type) {
            case 0:
                BattleUnit unit = PartyScreen.instance.saveData.findMember(targetId);
                if (value >= 0) {
                    PartyScreen.instance.moveCursorTo(unit.col, unit.row);
                    if (unit.isAlive()) {
                        unit.unitData.gainExperience(value, unit);
                    }
                }
                break;
            case 1:
                for (int i = 0; i < PartyScreen.instance.saveData.party.size(); ++i) {
                    BattleUnit fd;
                    if (value >= 0) {
                        PartyScreen.instance.moveCursorTo((fd = (BattleUnit) PartyScreen.instance.saveData.party.elementAt(i)).col, fd.row);
                        if (!fd.isAlive()) {
                            continue;
                        }
                        fd.unitData.gainExperience(value, fd);
                    }
                }
                break;
            default:
                break;
        }
    }
}
