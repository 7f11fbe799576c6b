/*
 * Reads three fixed two-byte arrays in order: x offsets, y offsets, then frames. A failed read
 * prints the trace and leaves the remaining bytes 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Codes {

    public byte[] offsetX = new byte[2];

    public byte[] offsetY = new byte[2];

    public byte[] frame = new byte[2];

    private void read(DataInputStream stream) {
        try {
            stream.readFully(offsetX);
            stream.readFully(offsetY);
            stream.readFully(frame);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public Codes(DataInputStream stream) {
        read(stream);
    }
}
