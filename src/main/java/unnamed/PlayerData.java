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
    public Vector materials;
    public byte[] unlocks;

    public PlayerData() {
        party = new Vector();
        items = new Vector();
        materials = new Vector();
        unlocks = new byte[3];
        gold = TitleCanvas.instance.saveSlot;
    }

    public final void addGold(int value) {
        gold += value;
        if (gold > TitleCanvas.instance.saveCount) {
            gold = TitleCanvas.instance.saveCount;
        }
    }

    public final void spendGold(int value) {
        gold -= value;
        if (gold < 0) {
            gold = 0;
        }
    }

    public final BattleUnit findMember(int id) {
        for (int i = 0; i < party.size(); ++i) {
            BattleUnit charDlg;
            if ((charDlg = (BattleUnit) party.elementAt(i)).unitData.unitId == id) {
                return charDlg;
            }
        }
        return null;
    }

    public final void addMember(BattleUnit unit) {
        party.addElement(unit);
    }

    public final void removeMember(int id) {
        BattleUnit member = findMember(id);
        party.removeElement(member);
    }

    public final int getCount(Object o) {
        if (o instanceof Item) {
            return getItemCount(((Item) o).id);
        }
        if (o instanceof MapObject) {
            return getMaterialCount(((MapObject) o).id);
        }
        return 0;
    }

    private int getMaterialCount(byte b) {
        byte[] material = findMaterial(b);
        if (material != null) {
            return material[1];
        }
        return 0;
    }

    private int getItemCount(byte b) {
        byte[] material = findItem(b);
        if (material != null) {
            return material[1];
        }
        return 0;
    }

    public final void addItem(Object o) {
        if (o instanceof Item) {
            addItems(((Item) o).id, (byte) 1);
            return;
        }
        if (o instanceof MapObject) {
            addMaterials(((MapObject) o).id, (byte) 1);
        }
    }

    // Entries are {index, count}; counts are capped at 99.
    public final void addItems(byte index, byte count) {
        byte[] items = findItem(index);
        if (items == null) {
            this.items.addElement(new byte[] { index, count });
            return;
        }
        items[1] += count;
        if (items[1] > 99) {
            items[1] = 99;
        }
    }

    public final void removeItems(byte index, byte count) {
        byte[] item;
        if ((item = findItem(index)) != null) {
            item[1] -= count;
            if (item[1] <= 0) {
                items.removeElement(item);
            }
        }
    }

    public final byte[] findItem(byte index) {
        for (int i = 0; i < items.size(); ++i) {
            byte[] item;
            if ((item = (byte[]) items.elementAt(i))[0] == index) {
                return item;
            }
        }
        return null;
    }

    public final void addMaterials(byte index, byte count) {
        byte[] materials = findMaterial(index);
        if (materials == null) {
            this.materials.addElement(new byte[] { index, count });
            return;
        }
        materials[1] += count;
        if (materials[1] > 99) {
            materials[1] = 99;
        }
    }

    public final void removeMaterials(byte index, byte count) {
        byte[] material;
        if ((material = findMaterial(index)) != null) {
            material[1] -= count;
            if (material[1] <= 0) {
                materials.removeElement(material);
            }
        }
    }

    private byte[] findMaterial(byte id) {
        for (int i = 0; i < materials.size(); ++i) {
            byte[] m;
            if ((m = (byte[]) materials.elementAt(i))[0] == id) {
                return m;
            }
        }
        return null;
    }

    public final Vector listItems() {
        Vector v = new Vector();
        for (int i = 0; i < items.size(); ++i) {
            byte[] i2 = (byte[]) items.elementAt(i);
            v.addElement(TitleCanvas.instance.dataStore.loadThing(i2[0]));
        }
        return v;
    }

    public final Vector listMaterials() {
        Vector lst = new Vector();
        for (int i = 0; i < materials.size(); ++i) {
            byte[] mat = (byte[]) materials.elementAt(i);
            lst.addElement(TitleCanvas.instance.dataStore.loadEquipment(mat[0]));
        }
        return lst;
    }

    private static void writeItemList(DataOutputStream dos, Vector items) {
        try {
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
            byte b = dis.readByte();
            for (int i = 0; i < b; ++i) {
                byte[] item;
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
            dos.write(unlocks);
            for (int i = 0; i < party.size(); ++i) {
                BattleUnit m = (BattleUnit) party.elementAt(i);
                m.save(dos);
            }
            writeItemList(dos, items);
            writeItemList(dos, materials);
            dos.flush();
            array = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return array;
    }

    public final void fromBytes(byte[] data, PartyScreen game) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            byte b = dis.readByte();
            gold = dis.readInt();
            dis.read(unlocks);
            for (int i = 0; i < b; ++i) {
                BattleUnit m = new BattleUnit(game, dis);
                party.addElement(m);
            }
            readItemList(items, dis);
            readItemList(materials, dis);
            dis.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
