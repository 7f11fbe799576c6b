/*
 * Reads a group of battle units from a stream. A count byte is followed by one record per member:
 * unit id, level, six two-byte equipment slots and an AI id. Each record is parsed by an anonymous
 * object, which builds a Character from the data store with that level, full HP and MP, the AI id
 * and the listed equipment. The Character is wrapped in a BattleUnit tagged with this group id and
 * the member's index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class UnitGroup {

    public int groupId;
    public Vector members = new Vector();

    public UnitGroup(int groupId, DataInputStream in) {
        this.groupId = groupId;
        readMembers(in);
    }

    private void readMembers(DataInputStream in) {
        try {
            byte count = in.readByte();
            // A count byte read as negative runs no iterations, which leaves the group empty.
            for (int i = 0; i < count; i++) {
                // The anonymous object's instance initializer reads the record from the outer
                // stream. This works because the slots array is declared above the initializer
                // block and field initializers run in text order, so slots is already allocated
                // when readFields fills it.
                BattleUnit member = new BattleUnit(PartyScreen.instance, (byte) groupId, (byte) i, new Object() {

                    private void readFields(DataInputStream s) {
                        try {
                            this.unitId = s.readByte();
                            this.level = s.readByte();
                            for (int idx = 0; idx < this.slots.length; idx++) {
                                s.readFully(this.slots[idx]);
                            }
                            this.aiId = s.readByte();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    public Character create() {
                        Character created = TitleCanvas.instance.dataStore.loadCharacter(this.unitId);
                        created.setLevel(this.level);
                        // The maximum HP and MP are added to the newly loaded character, and the
                        // level is set before that so the maximums reflect it.
                        created.addHp(created.getMaxHp());
                        created.addMp(created.getMaxMp());
                        created.aiId = this.aiId;

                        for (int j = 0; j < this.slots.length; j++) {
                            // Byte 0 of a slot chooses the loader (0 for loadThing, 1 for
                            // loadEquipment) and byte 1 is the id. Any other kind, including the
                            // -1 preset, leaves that equipment slot unchanged.
                            switch (this.slots[j][0]) {
                                case 0:
                                    created.equipment.setElementAt(TitleCanvas.instance.dataStore.loadThing(this.slots[j][1]), j);
                                    break;
                                case 1:
                                    created.equipment.setElementAt(TitleCanvas.instance.dataStore.loadEquipment(this.slots[j][1]), j);
                            }
                        }

                        return created;
                    }
                    public byte unitId;
                    public byte level;
                    public byte[][] slots = new byte[6][2];
                    public byte aiId;

                    {
                        // Every slot kind is preset to -1. readFields then overwrites each slot it
                        // reads, so the preset stays only in slots not reached when a read throws.
                        for (int x = 0; x < this.slots.length; x++) {
                            this.slots[x][0] = -1;
                        }

                        readFields(in);
                    }
                }.create());
                this.members.addElement(member);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
