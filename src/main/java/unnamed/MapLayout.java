package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapLayout {
    public Codes[] npcs;
    public Codes[] objects;
    public Codes[] triggers;
    public short flags;
    public byte level;

    public MapLayout(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            npcs = new Codes[dis.readByte()];
            for (int i = 0; i < npcs.length; ++i) {
                npcs[i] = new Codes(dis);
            }
            objects = new Codes[dis.readByte()];
            for (int i = 0; i < objects.length; ++i) {
                objects[i] = new Codes(dis);
            }
            triggers = new Codes[dis.readByte()];
            for (int i = 0; i < triggers.length; ++i) {
                triggers[i] = new Codes(dis);
            }
            flags = dis.readShort();
            level = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
