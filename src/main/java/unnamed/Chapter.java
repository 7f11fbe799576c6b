package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Chapter {
    // 名称
    public String name = "";

    public byte level = 1;

    public boolean repeatable;

    public byte tier;

    public byte slot;

    public byte cooldown;

    public MapLayout[] entries;

    // コンストラクタ
    public Chapter(DataInputStream dis) {
        readFrom(dis);
    }

    // データを読み込む
    private void readFrom(DataInputStream dis) {
        try {
            name = dis.readUTF();

            level = dis.readByte();

            repeatable = dis.readBoolean();

            tier = dis.readByte();

            slot = dis.readByte();

            cooldown = dis.readByte();

            byte length = dis.readByte();
            entries = new MapLayout[length];
            for (int loop = 0; loop < entries.length; loop++) {
                entries[loop] = new MapLayout(dis);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
