/*
 * Sets a party member's level from a two-byte record: apply finds the member by unitId in the save
 * data and passes the stored level to its unit data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LevelChange {
    public byte unitId;
    public byte level;

    public LevelChange(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            this.unitId = input.readByte();
            this.level = input.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void apply() {
        BattleUnit unit = PartyScreen.instance.saveData.findMember(this.unitId);
        unit.unitData.setLevel(this.level);
    }
}
