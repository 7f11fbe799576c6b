/*
 * Reads a four-byte map-effect record. When applied, a loop count of -1 removes the grid's current
 * effect; otherwise it loads effect effectId at tile (posX, posY), sets the grid's effect timer to
 * the loop count and waits frame by frame until the effect is back at frame 0 with its frame timer
 * at 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EffectRecord {
    public byte effectId;
    public byte loopCount;
    public byte posX;
    public byte posY;

    public EffectRecord(DataInputStream in) {
        load(in);
    }

    private void load(DataInputStream input) {
        try {
            effectId = input.readByte();
            loopCount = input.readByte();
            posX = input.readByte();
            posY = input.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        if (loopCount == -1) {
            PartyScreen.instance.grid.effect = null;
        } else {
            PartyScreen.instance.grid.effectTimer = loopCount;
            PartyScreen.instance.grid.effect = TitleCanvas.instance.dataStore.loadMapEffect(effectId);
            PartyScreen.instance.grid.effect.setTile(posX, posY);
            // wait until the animation has run back to its first frame
            do {
                PartyScreen.instance.waitFrame();
            } while (PartyScreen.instance.grid.effect.sprite.getFrame() != 0
                    || PartyScreen.instance.grid.effect.frameTimer != 0);
        }
    }
}
