package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemScreen {

    public ItemScreen(PartyScreen game, Graphics graphics) {
    }

    public final void run() {
    }
}
