package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ZoneData {

    public Codes[] sprites;

    public Codes[] hotspots;

    public boolean repeatable;

    public ZoneData(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            this.sprites = new Codes[dis.readByte()];
            for (int i = 0; i < this.sprites.length; i++) {
                this.sprites[i] = new Codes(dis);
            }
            this.hotspots = new Codes[dis.readByte()];
            for (int i = 0; i < this.hotspots.length; i++) {
                this.hotspots[i] = new Codes(dis);
            }
            dis.readShort();
            this.repeatable = dis.readBoolean();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
