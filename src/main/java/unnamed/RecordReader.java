/*
 * Reads one record of a column byte, a row byte and a UTF label from a stream; read errors are
 * printed and leave later fields unset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RecordReader {
    public byte col;
    public byte row;
    public String label;

    public RecordReader(DataInputStream stream) {
        readRecord(stream);
    }

    private void readRecord(DataInputStream stream) {
        try {
            col = stream.readByte();
            row = stream.readByte();
            label = stream.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
