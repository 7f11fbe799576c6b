/*
 * Reads one experience-award event from a stream and applies it. Type 0 grants experience to the
 * one party member found by unitId, type 1 to every party member, and any other type does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Event {
    public byte type;
    public byte unitId;
    public short experience;

    public Event(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            type = dis.readByte();
            unitId = dis.readByte();
            experience = dis.readShort();
            // A trailing flag is read only to keep the stream position past this record.
            dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        switch (type) {
            case 0:
                BattleUnit unit = PartyScreen.instance.saveData.findMember(unitId);
                // A negative amount skips both the award and the cursor move. A dead unit still
                // gets the cursor moved onto it but receives no experience.
                if (experience >= 0) {
                    PartyScreen.instance.moveCursorTo(unit.col, unit.row);
                    if (unit.isAlive()) {
                        unit.unitData.gainExperience(experience, unit);
                    }
                }
                break;
            case 1:
                for (int i = 0; i < PartyScreen.instance.saveData.party.size(); ++i) {
                    BattleUnit member;
                    if (experience >= 0) {
                        PartyScreen.instance.moveCursorTo((member = (BattleUnit) PartyScreen.instance.saveData.party.elementAt(i)).col, member.row);
                        if (!member.isAlive()) {
                            continue;
                        }
                        member.unitData.gainExperience(experience, member);
                    }
                }
                break;
            default:
                break;
        }
    }
}
