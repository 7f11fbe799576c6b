/*
 * Holds four bytes naming a unit and six (type, id) pairs. equip() writes each loaded item into
 * the same index of the unit's equipment Vector, using loadThing for type 0 and loadEquipment for
 * type 1. Other types are skipped, so those slots keep their items.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// sets a unit's equipment from stream data
public final class EquipSetup {

    public byte kind;

    public byte unitId;

    public byte teamId;

    public byte slot;

    /**
     * Row i targets equipment index i: [i][0] is the type and [i][1] the id.
     */
    public byte[][] equipSlots = new byte[6][2];

    private void read(DataInputStream stream) {
        try {
            kind = stream.readByte();
            unitId = stream.readByte();
            teamId = stream.readByte();
            slot = stream.readByte();

            for (int i = 0; i < equipSlots.length; i++) {
                stream.readFully(equipSlots[i]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // puts the listed items into the unit's equipment slots
    public void equip() {
        BattleUnit unit = PieceFactory.findUnit(kind, unitId, teamId, slot);
        if (unit != null) {
            for (int i = 0; i < equipSlots.length; i++) {
                Vector equipment;
                Object item;

                switch (equipSlots[i][0]) {
                case 0:
                    equipment = unit.unitData.equipment;
                    item = TitleCanvas.instance.dataStore.loadThing(equipSlots[i][1]);
                    break;
                case 1:
                    equipment = unit.unitData.equipment;
                    item = TitleCanvas.instance.dataStore.loadEquipment(equipSlots[i][1]);
                    break;
                default:
                    continue;
                }

                // setElementAt only replaces an existing element, so the Vector must already hold
                // more than i entries or it throws ArrayIndexOutOfBoundsException.
                equipment.setElementAt(item, i);
            }

        } else {
            // When no unit matches, a message is shown and nothing is changed.
            DialogRenderer.showMessage("設定人物裝備，沒有這個人");
        }

    }

    public EquipSetup(DataInputStream stream) {
        read(stream);
    }
}
