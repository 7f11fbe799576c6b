package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EntryList {

    public int header;

    public ZoneData[] items;

    // deserializes entry list
    private void read(DataInputStream stream) {
        try {
            header = stream.readInt();
            stream.readByte();
            items = new ZoneData[stream.readByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new ZoneData(stream);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public EntryList(DataInputStream stream) {
        read(stream);
    }
}
