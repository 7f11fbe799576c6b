/*
 * Decodes two count-prefixed Codes lists for body and weapon parts, then skips a short and reads
 * the tinted flag. The skipped short must still be read so the stream position ends past this
 * record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ZoneData {

    public Codes[] bodyParts;

    public Codes[] weaponParts;

    public boolean tinted;

    public ZoneData(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            this.bodyParts = new Codes[dis.readByte()];
            for (int i = 0; i < this.bodyParts.length; i++) {
                this.bodyParts[i] = new Codes(dis);
            }
            this.weaponParts = new Codes[dis.readByte()];
            for (int i = 0; i < this.weaponParts.length; i++) {
                this.weaponParts[i] = new Codes(dis);
            }
            dis.readShort();
            this.tinted = dis.readBoolean();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
