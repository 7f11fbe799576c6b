/*
 * Decodes a layout record: three count-prefixed lists of Codes for body, weapon and effect parts,
 * then a short delay and an effect-position byte. The fields must be read in this order because
 * each count byte is followed directly by its entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapLayout {
    public Codes[] bodyParts;
    public Codes[] weaponParts;
    public Codes[] effectParts;
    public short delay;
    public byte effectPosition;

    public MapLayout(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            bodyParts = new Codes[dis.readByte()];
            for (int i = 0; i < bodyParts.length; ++i) {
                bodyParts[i] = new Codes(dis);
            }
            weaponParts = new Codes[dis.readByte()];
            for (int i = 0; i < weaponParts.length; ++i) {
                weaponParts[i] = new Codes(dis);
            }
            effectParts = new Codes[dis.readByte()];
            for (int i = 0; i < effectParts.length; ++i) {
                effectParts[i] = new Codes(dis);
            }
            delay = dis.readShort();
            effectPosition = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
