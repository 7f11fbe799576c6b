/*
 * Reads a four-byte unit reference from a stream. execute hides the grid cursor and moves the
 * screen cursor onto that unit's cell; the unit itself does not move.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TeleportEvent {

    public byte kind;
    public byte unitId;
    public byte teamId;
    public byte slot;

    public TeleportEvent(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            this.kind = dis.readByte();
            this.unitId = dis.readByte();
            this.teamId = dis.readByte();
            this.slot = dis.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void execute() {
        PartyScreen.instance.grid.cursorVisible = false;
        BattleUnit unit = PieceFactory.findUnit(this.kind, this.unitId, this.teamId, this.slot);
        PartyScreen.instance.moveCursorTo(unit.col, unit.row);
    }
}
