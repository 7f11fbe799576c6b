package unnamed;

import java.io.DataInputStream;

public final class BattleEvent {

    public BattleEvent(DataInputStream input) {
    }

    public final void run() {
    }
}
