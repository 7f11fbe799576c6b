package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Codes {

    public byte[] codeA = new byte[2];

    public byte[] codeB = new byte[2];

    public byte[] codeC = new byte[2];

    private void read(DataInputStream stream) {
        try {
            stream.readFully(codeA);
            stream.readFully(codeB);
            stream.readFully(codeC);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public Codes(DataInputStream stream) {
        read(stream);
    }
}
