/*
 * Reads a flag index and a boolean from a stream when constructed; apply() then stores 1 or 0 at
 * that index in TitleCanvas.instance.eventFlags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SetFlagEvent {
    public short flagIndex;
    public boolean flagValue;

    public SetFlagEvent(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            // The short index comes before the boolean; on an IOException, fields not yet read
            // stay 0 or false.
            flagIndex = dis.readShort();
            flagValue = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        if (flagValue) {
            TitleCanvas.instance.eventFlags[flagIndex] = 1;
        } else {
            TitleCanvas.instance.eventFlags[flagIndex] = 0;
        }
    }
}
