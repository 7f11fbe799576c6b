package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class StageRecord {
    public short id = -1;
    public String name = "";
    public Vector prerequisites = new Vector();
    public Vector rewards = new Vector();

    public StageRecord(DataInputStream in) {
        load(in);
    }

    private void load(DataInputStream src) {
        try {
            id = src.readShort();
            // the first string of the record is skipped
            src.readUTF();
            name = src.readUTF();
            byte prereqCount = src.readByte();
            for (int i = 0; i < prereqCount; ++i) {
                prerequisites.addElement(TitleCanvas.instance.dataStore.loadThing(src.readByte()));
            }
            byte rewardCount = src.readByte();
            for (int j = 0; j < rewardCount; ++j) {
                rewards.addElement(TitleCanvas.instance.dataStore.loadEquipment(src.readByte()));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public final boolean isUnlocked() {
        if (id >= 0 && TitleCanvas.instance.eventFlags[id] != 1) {
            return false;
        }
        return true;
    }
}
