package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RecordReader {
    public byte typeCode;
    public byte subType;
    public String label;

    public RecordReader(DataInputStream stream) {
        readRecord(stream);
    }

    private void readRecord(DataInputStream stream) {
        try {
            typeCode = stream.readByte();
            subType = stream.readByte();
            label = stream.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
