package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlagRecord {
    public short flagIndex;
    public byte flagValue;

    public FlagRecord(DataInputStream was) {
        load(was);
    }

    private void load(DataInputStream is) {
        try {
            flagIndex = is.readShort();
            flagValue = is.readByte();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public final void apply() {
        TitleCanvas.instance.eventFlags[flagIndex] = flagValue;
    }
}
