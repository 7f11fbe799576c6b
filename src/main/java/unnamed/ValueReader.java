package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ValueReader {
    public byte value;

    public ValueReader(DataInputStream stream) {
        readValue(stream);
    }

    private void readValue(DataInputStream stream) {
        try {
            value = stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void applyTo(BattleUnit actor) {
        actor.setDirection(value);
    }
}
