/*
 * Reads a six-byte record and, when applied, finds a battle unit by its kind, unit, team and slot
 * bytes and adds or removes one state on it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionRecord {
    public byte kind;
    public byte unitId;
    public byte teamId;
    public byte slot;
    public byte mode;
    public byte stateId;

    public ActionRecord(DataInputStream in) {
        load(in);
    }

    private void load(DataInputStream in) {
        try {
            kind = in.readByte();
            unitId = in.readByte();
            teamId = in.readByte();
            slot = in.readByte();
            mode = in.readByte();
            stateId = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        BattleUnit actor = PieceFactory.findUnit(kind, unitId, teamId, slot);
        // Mode 0 adds stateId and mode 1 removes it; any other mode leaves the unit unchanged.
        switch (mode) {
            case 0:
                actor.unitData.addState(stateId);
                break;
            case 1:
                actor.unitData.removeState(stateId);
        }
    }
}
