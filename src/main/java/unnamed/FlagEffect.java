/*
 * Reads a flag number and an add-or-remove switch, and applyTo turns them into one bit of a
 * group's flags field. Flags 0 to 3 map to bits 1, 2, 4 and 8; adding ORs the bit in, removing
 * ANDs with a four-bit mask that keeps the other three, which also clears every bit above 8.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** フラグによる変化 */
public final class FlagEffect {
    /** 効果種類 */
    public byte flag;

    /** 追加 */
    public boolean additive;

    /** コンストラクタ */
    public FlagEffect(DataInputStream dis) {
        readFrom(dis);
    }

    /**
     * データを読み込む
     */
    private void readFrom(DataInputStream dis) {
        try {
            flag = dis.readByte();
            additive = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void applyTo(ActorGroup group) {
        // Example: flags 5 with flag 2 and additive false gives 5 & 11 = 1; flag values outside 0
        // to 3 leave flags unchanged.
        switch (flag) {
            case 0:
                if (additive == true)
                    group.flags |= 1;
                else
                    group.flags &= 14;
                break;
            case 1:
                if (additive == true)
                    group.flags |= 2;
                else
                    group.flags &= 13;
                break;

            case 2:
                if (additive == true)
                    group.flags |= 4;
                else
                    group.flags &= 11;
                break;
            case 3:
                if (additive == true)
                    group.flags |= 8;
                else
                    group.flags &= 7;
                break;
        }
    }
}
