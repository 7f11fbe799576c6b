/*
 * Holds a six-byte spawn record read once at construction. On playAnimation it gives the unit
 * named by the first four bytes a new sprite built from the spriteId image, then may play a map
 * effect on that unit's tile. The effect playback blocks the calling thread, rendering and
 * sleeping frame by frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

public final class ActorSpawn {

    public byte kind;

    public byte unitId;

    public byte teamId;

    public byte slot;

    public byte spriteId;

    public byte effectId;

    /**
     * Bytes come in a fixed order; on an IOException the trace is printed and any fields not yet
     * read stay 0.
     */
    private void read(DataInputStream stream) {
        try {
            kind = stream.readByte();
            unitId = stream.readByte();
            teamId = stream.readByte();
            slot = stream.readByte();
            spriteId = stream.readByte();
            effectId = stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // sets the unit's sprite and plays the spawn effect
    public void playAnimation() {
        BattleUnit unit = PieceFactory.findUnit(kind, unitId, teamId, slot);
        // Frames are cut 40 pixels wide and 52 high.
        unit.sprite = new Sprite(TitleCanvas.instance.dataStore.loadManImage(spriteId).loadImage(), 40, 52);
        // A negative effectId skips the effect, leaving only the sprite change.
        if (effectId >= 0) {
            MapEffect effect = TitleCanvas.instance.dataStore.loadMapEffect(effectId);
            effect.setTile(unit.col, unit.row);
            // For each frame: redraw the scene, advance the effect, flush, then sleep that frame's
            // duration in ms, so the call lasts at least the sum of frameDurations.
            for (int i = 0; i < effect.frameDurations.length; i++) {
                PartyScreen.instance.renderFrame();
                effect.updateEffect();
                PartyScreen.instance.game.flushGraphics();

                try {
                    Thread.sleep(effect.frameDurations[i]);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public ActorSpawn(DataInputStream stream) {
        read(stream);
    }
}
