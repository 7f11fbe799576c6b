/*
 * Reads an item id, a signed count and a message flag, then applies that change to the party's
 * save data. A count of zero or more is added and a negative count is removed by its magnitude.
 * The item record is loaded only when a message is to be shown.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemChange {

    public byte itemId;
    public byte count;
    public boolean showMessage;

    public ItemChange(DataInputStream stream) {
        readChange(stream);
    }

    private void readChange(DataInputStream stream) {
        try {
            this.itemId = stream.readByte();
            this.count = stream.readByte();
            this.showMessage = stream.readBoolean();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        StringBuffer buf;
        // A count of 0 takes the add branch. If the message flag is set, it still shows a gain
        // message with count 0.
        if (this.count >= 0) {
            PartyScreen.instance.saveData.addItems(this.itemId, this.count);
            if (!this.showMessage) {
                return;
            }
            Item item = TitleCanvas.instance.dataStore.loadThing(this.itemId);
            buf = new StringBuffer("獲得物品：");
            buf.append(item.name);
            buf.append(" 數量");
            buf.append(this.count);
        } else {
            // The stored count is negative here, so -count is the number removed. Example: -2
            // removes 2 and the message shows 2.
            PartyScreen.instance.saveData.removeItems(this.itemId, (byte) -this.count);
            if (!this.showMessage) {
                return;
            }
            Item item = TitleCanvas.instance.dataStore.loadThing(this.itemId);
            buf = new StringBuffer("失去物品：");
            buf.append(item.name);
            buf.append(" 數量");
            buf.append(-this.count);
        }
        DialogRenderer.showMessage(buf.toString());
    }
}
