/*
 * Applies a scripted gold change, read from a stream as a short amount and an operation byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class VariableEvent {
    public int amount;
    public byte operation;

    public VariableEvent(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            amount = dis.readShort();
            operation = dis.readByte();
            // read and discarded
            dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        // 0 sets gold outright with no cap or floor. 1 adds through the maxGold cap in addGold. 2
        // subtracts through the floor of 0 in spendGold. Any other code does nothing.
        switch (operation) {
            case 0:
                PartyScreen.instance.saveData.gold = amount;
                break;
            case 1:
                PartyScreen.instance.saveData.addGold(amount);
                break;
            case 2:
                PartyScreen.instance.saveData.spendGold(amount);
                break;
            default:
                break;
        }
    }
}
