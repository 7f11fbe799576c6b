/*
 * Reads a record made of a flag index, a face file name, and counted lists of item and equipment
 * ids, resolving each id through the data store into the items and equipment lists. isUnlocked
 * gates the record on that event flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class StageRecord {
    public short flagIndex = -1;
    public String faceFile = "";
    public Vector items = new Vector();
    public Vector equipment = new Vector();

    public StageRecord(DataInputStream in) {
        load(in);
    }

    private void load(DataInputStream src) {
        try {
            flagIndex = src.readShort();
            // the first string of the record is skipped
            src.readUTF();
            faceFile = src.readUTF();
            byte itemCount = src.readByte();
            for (int i = 0; i < itemCount; ++i) {
                items.addElement(TitleCanvas.instance.dataStore.loadThing(src.readByte()));
            }
            byte equipmentCount = src.readByte();
            for (int j = 0; j < equipmentCount; ++j) {
                equipment.addElement(TitleCanvas.instance.dataStore.loadEquipment(src.readByte()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative flag index means always unlocked; otherwise the flag must equal exactly 1, so a
     * value such as 2 still locks it.
     */
    public final boolean isUnlocked() {
        if (flagIndex >= 0 && TitleCanvas.instance.eventFlags[flagIndex] != 1) {
            return false;
        }
        return true;
    }
}
