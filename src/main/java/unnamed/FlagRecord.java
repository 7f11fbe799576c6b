/*
 * Reads a short flag index and a byte value, and apply writes that value into the game's event
 * flags at that index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagRecord {
    public short flagIndex;
    public byte flagValue;

    public FlagRecord(DataInputStream dis) {
        load(dis);
    }

    private void load(DataInputStream dis) {
        try {
            flagIndex = dis.readShort();
            flagValue = dis.readByte();
        } catch (IOException e) {
            // After a failed read the fields stay 0, so apply writes 0 into flag 0.
            e.printStackTrace();
        }
    }

    public final void apply() {
        TitleCanvas.instance.eventFlags[flagIndex] = flagValue;
    }
}
