/*
 * Drives a battle-map cursor over the DistanceCalc grid with two blocking key loops.
 * waitForSelection lets the player pick a flagged cell whose tile has a nonzero kind. chooseTarget
 * starts at a unit's cell, treats cellFlags layer 0 as the skill's range and layer 1 as the marked
 * target area, and confirms only when collectTargets finds matching units there. Both loops move
 * through moveUp/Down/Left/Right, which enter only cells that have a tile sprite. Results are left
 * in selectedX, selectedY and targets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// menu cursor for selecting action targets
public final class MenuCursor extends Cursor {

    public Graphics graphics;

    /**
     * Set to 2 while chooseTarget runs and to 0 when it ends; waitForSelection sets it to 0 only
     * on key −7.
     */
    public byte state;

    /**
     * Units found by the last collectTargets call; emptied at the start of each call.
     */
    public Vector targets;

    public DistanceCalc grid;

    public PartyScreen party;

    public byte selectedX;

    public byte selectedY;

    public Image cursorImage;

    // loads the cursor sprite
    private void loadCursorSprite() {
        super.sprite = GameUtil.loadSprite("/images/title/cursor.png", 3, 1);
    }

    // waits for player cursor movement or action
    public byte waitForSelection() {
        // Clears stale key state first. Key −7 returns 0, −6 returns 2, −5 returns 1 if the cell
        // qualifies, and −1 to −4 move one cell; every other value just waits a frame.
        PartyScreen.instance.game.resetKeyState();
        while (true) {
            switch (party.game.getKeyStates()) {
            case -7:
                state = 0;
                return 0;
            case -6:
                return 2;
            case -5: {
                CommandIcon icon;
                // Key −5 counts only on a flagged cell whose tile sprite exists and has a nonzero
                // kind; otherwise the loop continues.
                if (grid.hasFlag(cellX, cellY) && (icon = grid.findTileSprite(cellX, cellY, tileLevel)) != null && icon.kind != 0) {
                    selectedX = cellX;
                    selectedY = cellY;
                    return 1;
                }
                break;
            }
            case -4:
                moveDown(1);
                break;
            case -3:
                moveUp(1);
                break;
            case -2:
                moveLeft(1);
                break;
            case -1:
                moveRight(1);
                break;
            default:
                break;
            }

            party.waitFrame();
        }
    }

    // waits for target selection for a skill
    public boolean chooseTarget(BattleUnit unit, SkillData skill) {
        state = 2;
        boolean chosen = false;
        // The mask marks the skill's whole reach once before the loop.
        TileMask mask = skill.getRange();
        cellX = unit.col;
        cellY = unit.row;
        tileLevel = unit.tileLevel;
        mask.markTargets(unit, skill);
        PartyScreen.instance.game.resetKeyState();

        while (true) {
            // Layer 1 is cleared and re-marked on each pass, so the marked area follows the cursor
            // cell.
            clearMarks();
            mask.markTargetsAt(unit, skill, cellX, cellY);
            party.renderFrame();
            BattleUnit hovered;
            CommandIcon icon;
            int yOffset;
            boolean highlight;

            // With a unit under the cursor, its summary is drawn and the tile bonuses are shifted
            // 32 px down without highlight. An empty cell shows highlighted bonuses at the top.
            hovered = party.battleMenu.findUnitAt(cellX, cellY);

            if (hovered != null) {
                party.battleMenu.drawUnitSummary(hovered, TitleCanvas.offsetX, 0);
                icon = grid.findTileSprite(cellX, cellY, tileLevel);
                yOffset = 32;
                highlight = false;
            } else {
                icon = grid.findTileSprite(cellX, cellY, tileLevel);
                yOffset = 0;
                highlight = true;
            }

            icon.drawBonuses(party.whiteNumberSmall, TitleCanvas.offsetX, yOffset, highlight);
            party.game.flushGraphics();
            switch (party.game.getKeyStates()) {
            case -7:
                // chosen is set only just before the confirm return, so this path always returns
                // false.
                clearMarks();
                state = 0;
                return chosen;
            case -5:
                // A confirm needs the cell inside the range (layer 0 equal to 1, indexed
                // [row][col]) and at least one target. A refused press resets the key state and
                // the loop goes on.
                if (PartyScreen.instance.grid.cellFlags[cellY][cellX][0] == 1 && collectTargets(unit, skill)) {
                    selectedX = cellX;
                    selectedY = cellY;
                    if (targets.size() > 0) {
                        chosen = true;
                        clearMarks();
                        state = 0;
                        return chosen;
                    }
                }

                PartyScreen.instance.game.resetKeyState();
                break;
            case -4:
                moveDown(1);
                break;
            case -3:
                moveUp(1);
                break;
            case -2:
                moveLeft(1);
                break;
            case -1:
                moveRight(1);
                break;
            default:
                break;
            }

            // Pauses 10 ms per pass.
            GameUtil.sleep(10);
        }
    }

    // finds targets that match the skill's range
    public boolean collectTargets(BattleUnit unit, SkillData skill) {
        // Scans every cell, using cellFlags.length as both the row and the column bound. Each
        // party unit standing on a cell marked 1 in layer 1 is added if it passes targetSide: 0
        // same team, 1 other team, 2 any, other values none. For example, targetSide 1 with two
        // enemies and one ally inside the marks yields the two enemies.
        targets.removeAllElements();
        for (int row = 0; row < grid.cellFlags.length; row++) {
            for (int col = 0; col < grid.cellFlags.length; col++) {
                for (int unitIndex = 0; unitIndex < party.entries.size(); unitIndex++) {
                    BattleUnit other = (BattleUnit) party.entries.elementAt(unitIndex);
                    if (other.col == col && other.row == row && grid.cellFlags[row][col][1] == 1) {
                        switch (skill.targetSide) {
                        case 0:
                            if (unit.teamId != other.teamId) {
                                continue;
                            }
                            break;
                        case 1:
                            if (unit.teamId == other.teamId) {
                                continue;
                            }
                            break;
                        case 2:
                            break;
                        default:
                            continue;
                        }
                        targets.addElement(other);
                    }
                }
            }
        }

        if (targets.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    // clears target marks on the grid
    private void clearMarks() {
        // Only layer 1, the target marks, is reset; layer 0, the range, stays.
        for (int row = 0; row < grid.cellFlags.length; row++) {
            for (int col = 0; col < grid.cellFlags.length; col++) {
                grid.cellFlags[row][col][1] = 0;
            }
        }

    }

    // move cursor right
    public void moveRight(int step) {
        // A move is refused when the destination leaves 0..mapSize−1 or has no tile sprite at the
        // layer tileLayers reports; otherwise tileLevel follows the new cell. With cellX 3 and
        // mapSize 4, nextX 4 fails the bound and the cursor stays.
        int nextX = cellX + step;
        byte y = cellY;
        if (nextX < grid.mapSize && grid.findTileSprite(nextX, y, grid.tileLayers(nextX, y)) != null) {
            cellX = (byte) nextX;
            tileLevel = grid.tileLayers(cellX, cellY);
        }
    }

    // move cursor down
    public void moveDown(int step) {
        byte x = cellX;
        int nextY;
        if ((nextY = cellY + step) < grid.mapSize && grid.findTileSprite(x, nextY, grid.tileLayers(x, nextY)) != null) {
            cellY = (byte) nextY;
            tileLevel = grid.tileLayers(cellX, cellY);
        }
    }

    // move cursor left
    public void moveLeft(int step) {
        int nextX = cellX - step;
        byte y = cellY;
        if (nextX >= 0 && grid.findTileSprite(nextX, y, grid.tileLayers(nextX, y)) != null) {
            cellX = (byte) nextX;
            tileLevel = grid.tileLayers(cellX, cellY);
        }

    }

    // move cursor up
    public void moveUp(int step) {
        byte x = cellX;
        int nextY;
        if ((nextY = cellY - step) >= 0 && grid.findTileSprite(x, nextY, grid.tileLayers(x, nextY)) != null) {
            cellY = (byte) nextY;
            tileLevel = grid.tileLayers(cellX, cellY);
        }

    }

    // isometric x of the cursor cell
    public int isoX() {
        // Same result as the inherited isoX without a map argument; isoY reads the grid field.
        return DistanceCalc.isoX(cellX, cellY);
    }

    // isometric y of the cursor cell
    public int isoY() {
        return grid.isoY(cellX, cellY, tileLevel);
    }

    /**
     * state starts at 0 and targets starts empty; the cursor image and sprite are loaded here.
     */
    public MenuCursor(Graphics graphics, DistanceCalc grid, PartyScreen party) {
        cursorImage = GameUtil.loadImage("/images/title/cursor_a.png");
        this.graphics = graphics;
        state = 0;
        targets = new Vector();
        this.grid = grid;
        this.party = party;
        loadCursorSprite();
    }
}
