/*
 * Reads a tint color int, one discarded byte, then a byte count followed by that many ZoneData
 * records, each parsing itself from the same stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EntryList {

    public int tintColor;

    public ZoneData[] frames;

    // deserializes entry list
    private void read(DataInputStream stream) {
        try {
            tintColor = stream.readInt();
            // Read only to move past a byte this class does not keep.
            stream.readByte();
            frames = new ZoneData[stream.readByte()];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new ZoneData(stream);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public EntryList(DataInputStream stream) {
        read(stream);
    }
}
