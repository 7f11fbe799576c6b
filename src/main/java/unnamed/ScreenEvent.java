package unnamed;

import java.io.DataInputStream;

public final class ScreenEvent {

    public ScreenEvent(DataInputStream input) {
    }

    public final void run() {
    }
}
