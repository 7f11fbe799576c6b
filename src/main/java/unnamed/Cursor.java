package unnamed;

import javax.microedition.lcdui.game.Sprite;

public abstract class Cursor {

    public byte cellX;

    public byte cellY;

    public byte tileLevel;

    public Sprite sprite;

    // isometric x of the cursor cell
    public final int isoX(DistanceCalc map) {
        return DistanceCalc.isoX(cellX, cellY);
    }

    // isometric y of the cursor cell on the given map
    public final int isoY(DistanceCalc map) {
        return map.isoY(cellX, cellY, tileLevel);
    }

    /**
     * The cursor starts at cell (2,4), and tileLevel stays 0.
     */
    public Cursor() {
        cellX = 2;
        cellY = 4;
        sprite = null;
    }
}
