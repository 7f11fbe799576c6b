package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** フラグによる変化 */
public final class FlagEffect {
    /** 効果種類 */
    public byte effectType;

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
            effectType = dis.readByte();
            additive = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void applyTo(ActorGroup actorData) {
        switch (effectType) {
            case 0:
                if (additive == true)
                    actorData.flags |= 1;
                else
                    actorData.flags &= 14;
                break;
            case 1:
                if (additive == true)
                    actorData.flags |= 2;
                else
                    actorData.flags &= 13;
                break;

            case 2:
                if (additive == true)
                    actorData.flags |= 4;
                else
                    actorData.flags &= 11;
                break;
            case 3:
                if (additive == true)
                    actorData.flags |= 8;
                else
                    actorData.flags &= 7;
                break;
        }
    }
}
