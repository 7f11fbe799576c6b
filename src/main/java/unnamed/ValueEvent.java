/*
 * Changes a party member's HP from a stored record. With effectType 0, amount is added when mode
 * is 0 and subtracted when mode is 1. Other effect types or modes leave the unit unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ValueEvent {
    public byte unitId;
    public byte effectType;
    public byte amount;
    public byte mode;

    public ValueEvent(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            this.unitId = input.readByte();
            this.effectType = input.readByte();
            this.amount = input.readByte();
            // A byte here and a boolean after mode are read and discarded so the stream stays
            // aligned with the record layout.
            input.readByte();
            this.mode = input.readByte();
            input.readBoolean();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void apply() {
        BattleUnit unit = PartyScreen.instance.saveData.findMember(this.unitId);
        switch (this.effectType) {
            case 0:
                if (this.mode == 0) {
                    unit.unitData.addHp(this.amount);
                } else if (this.mode == 1) {
                    unit.unitData.addHp(-this.amount);
                }
                break;
        }
    }
}
