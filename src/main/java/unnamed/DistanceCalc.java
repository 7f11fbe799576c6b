/*
 * Loads an isometric battle map from a resource file and paints it back to front each frame. load
 * reads the header, resolves tile style icons and prop names, and then sizes the per-cell flag
 * arrays, so it must run before any draw or query method. Each cell's byte row holds layerCount
 * tile indices, then the cell's height at index layerCount, then a prop index at layerCount+1,
 * where a negative value means no prop. drawMap paints terrain, overlays, cursor and units cell by
 * cell, then advances tile animation and any active map effect. The query methods at the end read
 * the same tile data to answer passability and height questions, and the camera offset comes from
 * PartyScreen's static fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DistanceCalc {
    /**
     * Sizes are in pixels: TILE_WIDTH/2 = 20 and TILE_DEPTH/2 = 10 match the fixed +20 and +10
     * steps per row in the draw loops, and LAYER_STEP lifts each stacked layer by 10.
     */
    public static byte TILE_WIDTH = 40;
    public static byte TILE_DEPTH = 20;
    public static byte TILE_HEIGHT = 32;
    public static byte LAYER_STEP = 10;
    public byte mapSize;
    public byte layerCount;
    public String mapName;
    public byte styleId;
    public String musicName = "";
    /**
     * Holds 32 background colours read as ints from the map file; drawBackground paints each one
     * as a horizontal band.
     */
    public int[] bandColors = new int[32];
    public Graphics graphics;
    public PartyScreen screen;
    public CommandIcon[] tileStyles;
    public Image[] thingImages;
    public String[] thingNames;
    public byte[][] tileData;
    /**
     * Indexed [row][col][slot] with 6 slots. drawMap reads slots 0 and 1 when the cursor state is
     * 2, slot 4 when it is 1, and slot 5 for the animated overlay; clearFlags resets only slots 0
     * to 4.
     */
    public short[][][] cellFlags;
    /**
     * Frames are 40x32. Frame 1 marks slot 0, frame 2 marks slot 1 and frame 0 marks slot 4, while
     * slot 5 uses the cycling rangeFrame.
     */
    public Sprite rangeSprite = new Sprite(GameUtil.loadImage("/images/title/range.png"), TILE_WIDTH, TILE_HEIGHT);
    public RecordReader[] labels;
    public ActorGroup startEvents;
    public ActorGroup turnEvents;
    public ActorGroup endEvents;
    public MapEffect effect;
    /**
     * This is the half-width, in cells, of the window drawn around the cursor. For example, a
     * 240-pixel-wide screen gives 240/20/2 + 6 = 12 cells on each side.
     */
    public int viewRangeX = (TitleCanvas.screenWidth / (TILE_WIDTH/2) / 2)+6;
    public int viewRangeY = (TitleCanvas.screenHeight / (TILE_HEIGHT/2) / 2)+6;
    public int effectTimer;
    public boolean isStoryMap;
    public boolean showGrid = true;
    public boolean cursorVisible = false;
    /**
     * Counts calls between tile animation steps; tickAnimation resets it after 3.
     */
    public byte animTimer;
    public int rangeFrame;
    public boolean pulseUp;
    /**
     * pulseOffset bobs the cursor pointer between 0 and 10 pixels, and pulseUp gives the direction
     * of travel.
     */
    public int pulseOffset = 0;
    public boolean showMarkers;

    public DistanceCalc(PartyScreen screen, Graphics graphics) {
        this.showMarkers = true;
        this.screen = screen;
        this.graphics = graphics;
    }

    public final void load(String mapName) {
        this.mapName = mapName;
        // A map whose file name starts with "b" is a story map, and only story maps show labels
        // when the cursor is on a labelled cell.
        this.isStoryMap = this.mapName.substring(0, 1).equals("b");
        readHeader();
        loadStyles();
        loadThingNames();
        // Allocated after readHeader because mapSize is unknown until then.
        this.cellFlags = new short[this.mapSize][this.mapSize][6];
        // For example, 4 layers give a scroll limit of 4*10 + 50 = 90.
        this.screen.scrollLimit = (this.layerCount * LAYER_STEP) + 50;
    }

    public final void playMusic() {
        // musicName stays empty when the header has no music flag, and in that case any playing
        // music is closed instead.
        if (!this.musicName.equals("")) {
            GameUtil.playMusic(this.musicName, -1);
        } else {
            GameUtil.closeMusic();
        }
    }

    /**
     * The field order here is the file layout, and readEvents' byte skip depends on it. Any
     * exception is printed and swallowed, so fields read after the failure keep their earlier
     * values.
     */
    private void readHeader() {
        try {
            DataInputStream is = new DataInputStream(getClass()
                    .getResourceAsStream("/file/map/" + this.mapName));
            this.mapSize = is.readByte();
            this.layerCount = is.readByte();
            this.styleId = is.readByte();
            // Cells are stored row-major at index row*mapSize + col, with layerCount+2 bytes per
            // cell.
            this.tileData = new byte[this.mapSize * this.mapSize][this.layerCount + 2];
            for (int i = 0; i < this.tileData.length; i++) {
                is.readFully(this.tileData[i]);
            }
            for (int i = 0; i < this.bandColors.length; i++) {
                this.bandColors[i] = is.readInt();
            }
            if (is.readBoolean()) {
                this.musicName = is.readUTF();
            }
            this.startEvents = new ActorGroup(is);
            this.turnEvents = new ActorGroup(is);
            this.endEvents = new ActorGroup(is);
            // The label count is a signed byte.
            this.labels = new RecordReader[is.readByte()];
            for (int i = 0; i < this.labels.length; i++) {
                this.labels[i] = new RecordReader(is);
            }
            this.showMarkers = is.readBoolean();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads only the event groups, labels and marker switch from the same map file, leaving
     * tiles, colours and music as they were loaded.
     */
    public final void readEvents() {
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/file/map/" + this.mapName));
            // skip header, tile data and background colours
            is.skipBytes(3 + ((this.mapSize * this.mapSize) * (this.layerCount + 2)) + (this.bandColors.length * 4));
            // For mapSize 10 and layerCount 4, the skip above is 3 + 100*6 + 32*4 = 731 bytes. The
            // music name is then read only to move past it.
            if (is.readBoolean()) {
                is.readUTF();
            }
            this.startEvents = new ActorGroup(is);
            this.turnEvents = new ActorGroup(is);
            this.endEvents = new ActorGroup(is);
            this.labels = new RecordReader[is.readByte()];
            for (int i = 0; i < this.labels.length; i++) {
                this.labels[i] = new RecordReader(is);
            }
            this.showMarkers = is.readBoolean();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The style file holds a count byte followed by that many int content ids. The array is one
     * longer than the count so that tile byte values index it directly, and index 0 stays null
     * because tile byte 0 means an empty layer.
     */
    private void loadStyles() {
        DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/file/mapstyle/" + this.styleId));
        try {
            this.tileStyles = new CommandIcon[is.readByte() + 1];
            for (int i = 1; i < this.tileStyles.length; i++) {
                this.tileStyles[i] = TitleCanvas.instance.dataStore.loadMapContent(is.readInt()).load();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * thingImages starts out empty; drawThing loads each image on first use.
     */
    private void loadThingNames() {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/file/mapthing"));
            this.thingNames = new String[in.readByte()];
            for (int i = 0; i < this.thingNames.length; i++) {
                this.thingNames[i] = in.readUTF();
            }
            this.thingImages = new Image[this.thingNames.length];
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Columns run from mapSize-1 down to 0 and rows from 0 up, so the cells nearest the top of the
     * screen are painted first and later cells cover them. Cells outside the visible window are
     * skipped, but left and top still advance so positions stay aligned.
     */
    public final void drawMap() {
        drawBackground(this.screen.graphics);
        int y = 0;
        for (int col = this.mapSize - 1; col >= 0; col--) {
            int left = isoX(col, 0) + PartyScreen.cameraX;
            int top = isoY(col, 0, 0) + PartyScreen.cameraY;
            for (int row = 0; row < this.mapSize; row++) {
                if (isVisible(col, row)) {
                    int idx = (this.mapSize * row) + col;
                    // Draws layers from 0 up to the cell's height, capped at layerCount. For
                    // example, height 2 with 4 layers draws layers 0 to 2.
                    for (int l = 0; l < Math.min(this.layerCount, tileLayers(col, row) + 1); l++) {
                        if (this.tileData[idx][l] > 0) {
                            CommandIcon tile = this.tileStyles[this.tileData[idx][l]];
                            // y ends as the top of the highest tile drawn, and the prop, overlays,
                            // cursor and units for the cell are anchored there.
                            y = top - (l * LAYER_STEP);
                            y -= tile.rowOffset;
                            tile.setPosition(left, y);
                            tile.paint(this.graphics);
                        }
                    }
                    drawThing(this.graphics, col, row, left, y);
                    if (this.cellFlags[row][col][5] > 0) {
                        this.rangeSprite.setFrame(this.rangeFrame);
                        this.rangeSprite.setPosition(left, y);
                        this.rangeSprite.paint(this.graphics);
                    }
                    // rangeFrame advances once per visible cell rather than once per frame,
                    // wrapping at the sprite's sequence length.
                    this.rangeFrame++;
                    this.rangeFrame %= this.rangeSprite.getFrameSequenceLength();
                    if (this.cursorVisible && this.screen.cursor.state == 1 && this.cellFlags[row][col][4] > 0) {
                        this.rangeSprite.setFrame(0);
                        this.rangeSprite.setPosition(left, y);
                        this.rangeSprite.paint(this.graphics);
                    }
                    if (this.showMarkers && this.cursorVisible && this.screen.cursor.cellX == col && this.screen.cursor.cellY == row) {
                        this.screen.cursor.sprite.setPosition(left, y);
                        this.screen.cursor.sprite.paint(this.graphics);
                        // Shows the text of every label whose col and row equal the cursor cell.
                        if (this.isStoryMap) {
                            for (int i = 0; i < this.labels.length; i++) {
                                if (col == this.labels[i].col && row == this.labels[i].row) {
                                    DialogRenderer.drawTextBox(this.labels[i].label, 0, true);
                                }
                            }
                        }
                    }
                    // Overlays for slots 0 and 1 appear only in cursor state 2, and the slot 0
                    // overlay also needs showGrid to be set.
                    if (this.screen.cursor.state == 2) {
                        if (this.showGrid && this.cellFlags[row][col][0] > 0) {
                            this.rangeSprite.setFrame(1);
                            this.rangeSprite.setPosition(left, y);
                            this.rangeSprite.paint(this.graphics);
                        }
                        if (this.cellFlags[row][col][1] > 0) {
                            this.rangeSprite.setFrame(2);
                            this.rangeSprite.setPosition(left, y);
                            this.rangeSprite.paint(this.graphics);
                        }
                    }
                    // Units are drawn last for each cell, so they cover its tiles and overlays but
                    // are themselves covered by cells painted later.
                    drawUnits(this.screen.entries, col, row, left, y);
                }
                left += 20;
                top += 10;
            }
        }
        // Indicators and effects are drawn after every cell so that they sit on top of the whole
        // map; the effect is skipped while a unit is projecting.
        for (int i = 0; i < this.screen.entries.size(); i++) {
            BattleUnit unit = (BattleUnit) this.screen.entries.elementAt(i);
            unit.paintIndicator(this.graphics);
            if (!unit.projecting) {
                unit.paintEffect(this.graphics);
            }
        }
        tickAnimation();
        updateEffect();
    }

    /**
     * Follows the same traversal and tile stacking as drawMap into the given Graphics, but draws
     * only tiles and props. It paints no overlays or units and does not advance animation.
     */
    public final void drawTerrain(Graphics graphics) {
        drawBackground(graphics);
        int y = 0;
        for (int col = this.mapSize - 1; col >= 0; col--) {
            int left = isoX(col, 0) + PartyScreen.cameraX;
            int top = isoY(col, 0, 0) + PartyScreen.cameraY;
            for (int row = 0; row < this.mapSize; row++) {
                if (isVisible(col, row)) {
                    int idx = (this.mapSize * row) + col;
                    for (int l = 0; l < Math.min(this.layerCount, tileLayers(col, row) + 1); l++) {
                        if (this.tileData[idx][l] > 0) {
                            CommandIcon tile = this.tileStyles[this.tileData[idx][l]];
                            y = top - (l * LAYER_STEP);
                            y -= tile.rowOffset;
                            tile.setPosition(left, y);
                            tile.paint(graphics);
                        }
                    }
                    drawThing(graphics, col, row, left, y);
                }
                left += 20;
                top += 10;
            }
        }
    }

    /**
     * Visits the cells in the same back-to-front order and paints each unit at its own pixel
     * position, so the cost is mapSize² times the number of units.
     */
    public final void drawObjects() {
        for (int col = this.mapSize - 1; col >= 0; col--) {
            for (int row = 0; row < this.mapSize; row++) {
                for (int j = 0; j < this.screen.entries.size(); j++) {
                    BattleUnit unit = (BattleUnit) this.screen.entries.elementAt(j);
                    if (unit.col == col && unit.row == row) {
                        int actorX = unit.getPixelX() + PartyScreen.cameraX;
                        int actorY = unit.getPixelY() + PartyScreen.cameraY;
                        unit.paint(this.graphics, actorX, actorY);
                        unit.paintIndicator(this.graphics);
                        if (!unit.projecting) {
                            unit.paintEffect(this.graphics);
                        }
                    }
                }
            }
        }
    }

    /**
     * An effectTimer of 0 clears the effect. Otherwise the timer drops by one on each frame where
     * the effect's updateEffect returns true, except that -2 keeps the effect running without
     * counting down.
     */
    private void updateEffect() {
        if (this.effect != null) {
            if (this.effectTimer == 0) {
                this.effect = null;
            } else if (this.effect.updateEffect() && this.effectTimer != -2) {
                this.effectTimer--;
            }
        }
    }

    /**
     * Uses a half-open window around the cursor, clamped to the map. For example, with the cursor
     * at col 3, viewRangeX 12 and mapSize 20, columns 0 to 14 are visible.
     */
    private boolean isVisible(int x, int y) {
        if (x >= Math.max(this.screen.cursor.cellX - this.viewRangeX, 0) && x < Math.min(this.screen.cursor.cellX + this.viewRangeX, this.mapSize) && y >= Math.max(this.screen.cursor.cellY - this.viewRangeY, 0) && y < Math.min(this.screen.cursor.cellY + this.viewRangeY, this.mapSize)) {
            return true;
        }
        return false;
    }

    /**
     * Lifts each unit on the cell by its sprite height minus TILE_HEIGHT plus 11; a 48-pixel
     * sprite is drawn 27 pixels above top. count records that a unit stands there, which raises
     * the cursor pointer by 20 pixels.
     */
    private void drawUnits(Vector entries, int x, int y, int left, int top) {
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            BattleUnit unit = (BattleUnit) entries.elementAt(i);
            if (unit.col == x && unit.row == y) {
                int actorTop = top - ((unit.sprite.getHeight() - TILE_HEIGHT) + 11);
                unit.paint(this.graphics, left, actorTop);
                count = 1;
            }
        }
        if (this.cursorVisible && this.screen.cursor.cellX == x && this.screen.cursor.cellY == y) {
            int offset = 0;
            if (count != 0) {
                offset = 0 + 20;
            }
            offset += this.pulseOffset;
            // the pointer bobs up and down between 0 and 10 pixels
            if (this.pulseOffset == 10) {
                this.pulseUp = !this.pulseUp;
            } else if (this.pulseOffset == 0) {
                this.pulseUp = !this.pulseUp;
            }
            if (this.pulseUp) {
                this.pulseOffset++;
            } else {
                this.pulseOffset--;
            }
            if (this.showMarkers && this.cursorVisible) {
                // The pointer image is placed 12 pixels right of the cell, with its bottom edge
                // offset pixels above top.
                this.graphics.drawImage(this.screen.cursor.cursorImage, left + 12, top - offset - this.screen.cursor.cursorImage.getHeight(), 0);
            }
        }
    }

    /**
     * A negative prop index means the cell has no prop. The image is loaded once and cached, then
     * centred on the 40-pixel tile width and bottom-aligned to the 32-pixel tile height; for
     * example, a 60x50 image is drawn at baseX-10 and baseY-18.
     */
    private void drawThing(Graphics graphics, int col, int row, int baseX, int baseY) {
        int idx = (row * this.mapSize) + col;
        if (this.tileData[idx][this.layerCount + 1] >= 0) {
            if (this.thingImages[this.tileData[idx][this.layerCount + 1]] == null) {
                try {
                    Image thingImage = Image.createImage("/images/mapthing/" + this.thingNames[this.tileData[idx][this.layerCount + 1]]);
                    this.thingImages[this.tileData[idx][this.layerCount + 1]] = thingImage;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            graphics.drawImage(this.thingImages[this.tileData[idx][this.layerCount + 1]], baseX - ((this.thingImages[this.tileData[idx][this.layerCount + 1]].getWidth() - TILE_WIDTH) / 2), baseY - (this.thingImages[this.tileData[idx][this.layerCount + 1]].getHeight() - TILE_HEIGHT), 0);
        }
    }

    /**
     * Reads the prop index byte, where a negative value means no prop.
     */
    private boolean hasThing(int x, int y) {
        if (this.tileData[(y * this.mapSize) + x][this.layerCount + 1] >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Each style advances one frame on every fourth call (timer values 0 to 3). Index 0 is skipped
     * because it is always null.
     */
    private void tickAnimation() {
        if (this.animTimer >= 3) {
            this.animTimer = 0;
            for (int i = 1; i < this.tileStyles.length; i++) {
                this.tileStyles[i].nextFrame();
            }
            return;
        }
        this.animTimer++;
    }

    /**
     * Searches downward from the given layer and returns the first layer with a nonzero tile index
     * and a non-null style, or null if there is none.
     */
    public final CommandIcon findTileSprite(int col, int row, int layer) {
        CommandIcon wall = null;
        int cellIdx = (row * this.mapSize) + col;
        for (int l = layer; l >= 0; l--) {
            if (this.tileData[cellIdx][l] > 0 && (wall = this.tileStyles[this.tileData[cellIdx][l]]) != null) {
                break;
            }
        }
        return wall;
    }

    /**
     * Adds one pixel to each band to cover integer-division remainders. For example, a 320-pixel
     * screen gives 11-pixel bands that fill 352 pixels.
     */
    private void drawBackground(Graphics graphics) {
        int bandHeight = (TitleCanvas.screenHeight / this.bandColors.length) + 1;
        for (int i = 0; i < this.bandColors.length; i++) {
            graphics.setColor(this.bandColors[i]);
            graphics.fillRect(0, i * bandHeight, TitleCanvas.screenWidth, bandHeight);
        }
    }

    /**
     * For example, col 2 and row 3 give 5*20 = 100.
     */
    public static int isoX(int col, int row) {
        return (col + row) * (TILE_WIDTH / 2);
    }

    /**
     * Higher columns sit higher on screen. For example, mapSize 10, col 9, row 0 and layer 1 give
     * (1+0)*10 - 10 = 0.
     */
    public final int isoY(int col, int row, int layer) {
        return ((this.mapSize - col) + row) * (TILE_DEPTH / 2) - (LAYER_STEP * layer);
    }

    /**
     * Gives the same result as isoX.
     */
    public static int tileX(int col, int row) {
        return (col + row) * (TILE_WIDTH / 2);
    }

    /**
     * Like isoY, but raises the point by the cell's own height instead of a given layer.
     */
    public final int tileScreenY(int col, int row) {
        return ((this.mapSize - col) + row) * (TILE_DEPTH / 2) - (LAYER_STEP * tileLayers(col, row));
    }

    /**
     * The cell's height is stored at index layerCount of its byte row.
     */
    public final byte tileLayers(int col, int row) {
        return this.tileData[(row * this.mapSize) + col][this.layerCount];
    }

    public final int pixelWidth() {
        return TILE_WIDTH * this.mapSize;
    }

    /**
     * Adds a 50-pixel margin to the map's depth.
     */
    public final int pixelHeight() {
        return 50 + (TILE_DEPTH * this.mapSize);
    }

    /**
     * Both loops use the outer length because the array is square. Slot 5 keeps its value.
     */
    public final void clearFlags() {
        for (int j = 0; j < this.cellFlags.length; j++) {
            for (int k = 0; k < this.cellFlags.length; k++) {
                for (int i = 0; i < 5; i++) {
                    this.cellFlags[j][k][i] = -1;
                }
            }
        }
    }

    /**
     * A cell is passable when it lies inside the map and at least one tile exists at or below its
     * height.
     */
    public final boolean isPassable(int x, int y) {
        CommandIcon tile;
        if (x < 0 || x >= this.mapSize || y < 0 || y >= this.mapSize || (tile = findTileSprite(x, y, tileLayers(x, y))) == null) {
            return false;
        }
        return true;
    }

    /**
     * Requires a passable cell whose slot 4 flag is positive.
     */
    public final boolean hasFlag(int x, int y) {
        if (!isPassable(x, y) || this.cellFlags[y][x][4] <= 0) {
            return false;
        }
        return true;
    }

    /**
     * The result is positive when the target cell is higher; moving from height 1 to height 3
     * gives 2.
     */
    public final int heightDifference(int fromCol, int fromRow, int toCol, int toRow) {
        return tileLayers(toCol, toRow) - tileLayers(fromCol, fromRow);
    }

    /**
     * Returns null when the cell has no tile, holds a prop, or its top tile has a negative move
     * cost.
     */
    public final CommandIcon getWalkableTile(int col, int row) {
        CommandIcon tile = findTileSprite(col, row, tileLayers(col, row));
        if (tile == null) {
            return null;
        }
        if (hasThing(col, row)) {
            return null;
        }
        if (tile.getMoveCost() < 0) {
            return null;
        }
        return tile;
    }
}
