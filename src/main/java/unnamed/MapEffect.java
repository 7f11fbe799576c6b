/*
 * Loads an animated map effect from a stream and, once per call to updateEffect, draws it on its
 * tile and advances its animation by elapsed time. The stream holds a sprite path, a frame count
 * and one duration per frame, and updateEffect reports when the animation has looped back to frame
 * 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.game.Sprite;

public final class MapEffect {
    public short[] frameDurations;
    public Sprite sprite;
    public byte tileX;
    public byte tileY;
    public int frameTimer;

    public MapEffect(DataInputStream stream) {
        readEffect(stream);
    }

    public final void setTile(byte tileX, byte tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    private void readEffect(DataInputStream stream) {
        try {
            String spritePath = stream.readUTF();
            frameDurations = new short[stream.readByte()];
            sprite = GameUtil.loadSprite(new StringBuffer().append("/images/mapeffect/").append(spritePath).toString(), frameDurations.length, 1);
            for (int i = 0; i < frameDurations.length; i++) {
                frameDurations[i] = stream.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final boolean updateEffect() {
        int drawX = DistanceCalc.isoX(tileX, tileY) + PartyScreen.cameraX;
        int drawY = PartyScreen.instance.grid.isoY(tileX, tileY, PartyScreen.instance.grid.tileLayers(tileX, tileY)) + PartyScreen.cameraY;
        // Centres the sprite horizontally on the tile: a 48-pixel sprite on a 32-pixel tile shifts
        // left by 8.
        int spriteX = drawX - (sprite.getWidth() - DistanceCalc.TILE_WIDTH) / 2;
        // Aligns the sprite's bottom with the tile's bottom edge, so taller sprites extend upward.
        int spriteY = drawY - (sprite.getHeight() - DistanceCalc.TILE_HEIGHT);
        sprite.setPosition(spriteX, spriteY);
        sprite.paint(PartyScreen.instance.graphics);
        frameTimer += PartyScreen.instance.lastFrameTime;
        if (frameTimer > frameDurations[sprite.getFrame()]) {
            // The timer resets to zero instead of subtracting the duration, so time past the
            // threshold is dropped.
            frameTimer = 0;
            sprite.nextFrame();
            // Returns true once per full cycle, when nextFrame wraps back to frame 0.
            if (sprite.getFrame() == 0) {
                return true;
            }
        }
        return false;
    }
}
