package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TeleportEvent {

    public byte groupId;
    public byte unitId;
    public byte posX;
    public byte posY;

    public TeleportEvent(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            this.groupId = dis.readByte();
            this.unitId = dis.readByte();
            this.posX = dis.readByte();
            this.posY = dis.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void execute() {
        PartyScreen.instance.grid.cursorVisible = false;
        BattleUnit unit = PieceFactory.findUnit(this.groupId, this.unitId, this.posX, this.posY);
        PartyScreen.instance.moveCursorTo(unit.col, unit.row);
    }
}
