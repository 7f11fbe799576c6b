/*
 * Reads a single direction byte from a stream, and applyTo later passes it to a BattleUnit through
 * setDirection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ValueReader {
    public byte direction;

    public ValueReader(DataInputStream stream) {
        readDirection(stream);
    }

    private void readDirection(DataInputStream stream) {
        try {
            direction = stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void applyTo(BattleUnit actor) {
        actor.setDirection(direction);
    }
}
