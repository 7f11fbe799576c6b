package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LevelChange {
    public byte unitIndex;
    public byte levelIndex;

    public LevelChange(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            this.unitIndex = input.readByte();
            this.levelIndex = input.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void apply() {
        BattleUnit unit = PartyScreen.instance.saveData.findMember(this.unitIndex);
        unit.unitData.setLevel(this.levelIndex);
    }
}
