package unnamed;

import javax.microedition.lcdui.game.Sprite;

public abstract class Cursor {

    public byte cellX;

    public byte cellY;

    public byte facing;

    public Sprite sprite;

    // isometric x of the cursor cell
    public final int cellIndex(DistanceCalc map) {
        return DistanceCalc.isoX(cellX, cellY);
    }

    // isometric y of the cursor cell on the given map
    public final int cellCost(DistanceCalc map) {
        return map.isoY(cellX, cellY, facing);
    }

    public Cursor() {
        cellX = 2;
        cellY = 4;
        sprite = null;
    }
}
