/*
 * Holds the party, gold, item and equipment stocks and a three-byte position, and converts them to
 * and from a byte array for record storage. Items and equipment are kept as two-byte {id, count}
 * arrays in Vectors and found by a linear search on the id. addGold and spendGold keep gold
 * between 0 and TitleCanvas.instance.maxGold. toBytes and fromBytes share one layout: a party size
 * byte, a gold int, the position bytes, each member's saved form, then the item list and the
 * equipment list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PlayerData {
    public Vector party;
    public int gold;
    public Vector items;
    public Vector equipment;
    public byte[] position;

    public PlayerData() {
        party = new Vector();
        items = new Vector();
        equipment = new Vector();
        position = new byte[3];
        // Starting gold is read from TitleCanvas.instance, so that instance must exist before any
        // PlayerData is built, including one that fromBytes will fill.
        gold = TitleCanvas.instance.startGold;
    }

    public final void addGold(int value) {
        gold += value;
        // Example: with maxGold 9999 and gold at 9900, adding 500 leaves 9999.
        if (gold > TitleCanvas.instance.maxGold) {
            gold = TitleCanvas.instance.maxGold;
        }
    }

    public final void spendGold(int value) {
        gold -= value;
        // Spending more than is held floors gold at 0 instead of letting it go negative.
        if (gold < 0) {
            gold = 0;
        }
    }

    public final BattleUnit findMember(int id) {
        for (int i = 0; i < party.size(); ++i) {
            BattleUnit member;
            if ((member = (BattleUnit) party.elementAt(i)).unitData.unitId == id) {
                return member;
            }
        }
        // Returns null when no member has that unitId.
        return null;
    }

    public final void addMember(BattleUnit unit) {
        party.addElement(unit);
    }

    public final void removeMember(int id) {
        BattleUnit member = findMember(id);
        party.removeElement(member);
    }

    /**
     * Dispatches on the runtime type. Item counts come from the items list, MapObject counts come
     * from the equipment list, and anything else counts as 0.
     */
    public final int getCount(Object o) {
        if (o instanceof Item) {
            return getItemCount(((Item) o).id);
        }
        if (o instanceof MapObject) {
            return getEquipmentCount(((MapObject) o).id);
        }
        return 0;
    }

    private int getEquipmentCount(byte id) {
        byte[] entry = findEquipment(id);
        if (entry != null) {
            return entry[1];
        }
        return 0;
    }

    private int getItemCount(byte id) {
        byte[] item = findItem(id);
        if (item != null) {
            return item[1];
        }
        return 0;
    }

    /**
     * Adds one unit to the matching list. Objects that are neither Item nor MapObject are ignored.
     */
    public final void addItem(Object o) {
        if (o instanceof Item) {
            addItems(((Item) o).id, (byte) 1);
            return;
        }
        if (o instanceof MapObject) {
            addEquipment(((MapObject) o).id, (byte) 1);
        }
    }

    // Entries are {id, count}; counts are capped at 99.
    public final void addItems(byte id, byte count) {
        byte[] item = findItem(id);
        if (item == null) {
            this.items.addElement(new byte[] { id, count });
            return;
        }
        // Example: an entry {7, 95} given 10 more becomes {7, 99}.
        item[1] += count;
        if (item[1] > 99) {
            item[1] = 99;
        }
    }

    public final void removeItems(byte id, byte count) {
        byte[] item;
        if ((item = findItem(id)) != null) {
            item[1] -= count;
            // An entry whose count reaches zero or less is dropped, so findItem then returns null
            // and getCount reports 0. Removing an id that is not held does nothing.
            if (item[1] <= 0) {
                items.removeElement(item);
            }
        }
    }

    public final byte[] findItem(byte id) {
        for (int i = 0; i < items.size(); ++i) {
            byte[] item;
            if ((item = (byte[]) items.elementAt(i))[0] == id) {
                return item;
            }
        }
        return null;
    }

    public final void addEquipment(byte id, byte count) {
        byte[] entry = findEquipment(id);
        if (entry == null) {
            this.equipment.addElement(new byte[] { id, count });
            return;
        }
        entry[1] += count;
        if (entry[1] > 99) {
            entry[1] = 99;
        }
    }

    public final void removeEquipment(byte id, byte count) {
        byte[] entry;
        if ((entry = findEquipment(id)) != null) {
            entry[1] -= count;
            if (entry[1] <= 0) {
                equipment.removeElement(entry);
            }
        }
    }

    private byte[] findEquipment(byte id) {
        for (int i = 0; i < equipment.size(); ++i) {
            byte[] entry;
            if ((entry = (byte[]) equipment.elementAt(i))[0] == id) {
                return entry;
            }
        }
        return null;
    }

    public final Vector listItems() {
        Vector list = new Vector();
        for (int i = 0; i < items.size(); ++i) {
            byte[] item = (byte[]) items.elementAt(i);
            // Each entry is turned into its data object by id. addItems merges counts, so it keeps
            // one entry per id.
            list.addElement(TitleCanvas.instance.dataStore.loadThing(item[0]));
        }
        return list;
    }

    public final Vector listEquipment() {
        Vector list = new Vector();
        for (int i = 0; i < equipment.size(); ++i) {
            byte[] entry = (byte[]) equipment.elementAt(i);
            list.addElement(TitleCanvas.instance.dataStore.loadEquipment(entry[0]));
        }
        return list;
    }

    private static void writeItemList(DataOutputStream dos, Vector items) {
        try {
            // List layout: one count byte, then each two-byte entry as stored.
            dos.writeByte(items.size());
            for (int i = 0; i < items.size(); ++i) {
                dos.write((byte[]) items.elementAt(i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void readItemList(Vector items, DataInputStream dis) {
        try {
            byte count = dis.readByte();
            for (int i = 0; i < count; ++i) {
                byte[] item;
                // Each entry is read into a new two-byte array and appended to the given Vector.
                dis.read(item = new byte[2]);
                items.addElement(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final byte[] toBytes() {
        byte[] array;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(party.size());
            dos.writeInt(gold);
            dos.write(position);
            for (int i = 0; i < party.size(); ++i) {
                BattleUnit member = (BattleUnit) party.elementAt(i);
                member.save(dos);
            }
            writeItemList(dos, items);
            writeItemList(dos, equipment);
            dos.flush();
            array = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null when writing fails, so callers never receive partial data.
            return null;
        }
        return array;
    }

    /**
     * Appends to the current vectors instead of replacing them, so it expects a newly built
     * PlayerData. Members are rebuilt by the BattleUnit stream constructor, which receives game. A
     * failure is printed and leaves whatever had been read up to that point.
     */
    public final void fromBytes(byte[] data, PartyScreen game) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            byte partySize = dis.readByte();
            gold = dis.readInt();
            dis.read(position);
            for (int i = 0; i < partySize; ++i) {
                BattleUnit member = new BattleUnit(game, dis);
                party.addElement(member);
            }
            readItemList(items, dis);
            readItemList(equipment, dis);
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
