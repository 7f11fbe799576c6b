/*
 * Reads one record from a stream in fixed order: effect file name, frame count, projectile switch
 * and step, reaction step, projectile direction, then a count and that many MapLayout records. On
 * IOException the trace is printed and the fields keep whatever was read before it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Chapter {
    // 名称
    public String effectFile = "";

    public byte frameCount = 1;

    public boolean hasProjectile;

    public byte projectileStep;

    public byte reactionStep;

    public byte projectileDirection;

    public MapLayout[] steps;

    // コンストラクタ
    public Chapter(DataInputStream dis) {
        readFrom(dis);
    }

    // データを読み込む
    private void readFrom(DataInputStream dis) {
        try {
            effectFile = dis.readUTF();

            frameCount = dis.readByte();

            hasProjectile = dis.readBoolean();

            projectileStep = dis.readByte();

            reactionStep = dis.readByte();

            projectileDirection = dis.readByte();

            // The count is a signed byte, so stored values 0 to 127 give that many steps; each
            // MapLayout reads itself from the same stream in turn.
            byte length = dis.readByte();
            steps = new MapLayout[length];
            for (int loop = 0; loop < steps.length; loop++) {
                steps[loop] = new MapLayout(dis);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
