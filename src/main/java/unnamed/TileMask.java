/*
 * Holds two square boolean masks for a skill: a range mask centred on the user and an area mask
 * centred on the chosen cell. It projects them onto the battle grid, keeping a cell only if the
 * grid reports it passable and its height difference from the centre is within a height range.
 * Range cells go into cellFlags layer 0 and area cells into layer 1. A directional mask also adds
 * the range cells on the side the user faces to layer 1. isTargetInRange does the same test for a
 * single cell without marking anything.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileMask {
    public boolean directional;
    public boolean[][] rangeCells;
    public boolean[][] areaCells;
    /**
     * Shared scratch array returned by computeOffset. Each call overwrites it, so callers read
     * both offsets before calling computeOffset again.
     */
    private static int[] offsetBuffer = new int[2];

    public TileMask(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            // The record starts with a byte that is skipped, then the directional flag. Each mask
            // follows as a size byte and then size*size booleans, row by row.
            input.readByte();
            directional = input.readBoolean();
            int rangeSize = input.readByte();
            rangeCells = new boolean[rangeSize][rangeSize];
            for (int y = 0; y < rangeCells.length; y++) {
                for (int x = 0; x < rangeCells[0].length; x++) {
                    rangeCells[y][x] = input.readBoolean();
                }
            }
            int areaSize = input.readByte();
            areaCells = new boolean[areaSize][areaSize];
            for (int y = 0; y < areaCells.length; y++) {
                for (int x = 0; x < areaCells[0].length; x++) {
                    areaCells[y][x] = input.readBoolean();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static int[] computeOffset(int size, int originX, int originY) {
        // Returns the grid cell under mask cell (0,0), so the mask centre lands on the origin: a
        // 5x5 mask at (7,3) gives (5,1), which puts mask cell (2,2) on (7,3). For an even size,
        // the origin falls on the lower-right of the four middle cells.
        int half = size / 2;
        offsetBuffer[0] = originX - half;
        offsetBuffer[1] = originY - half;
        return offsetBuffer;
    }

    public final void markTargets(BattleUnit unit, SkillData skill) {
        int[] offset = computeOffset(rangeCells.length, unit.col, unit.row);
        // The height range comes from the unit for this skill, and each difference is measured
        // from the unit's own cell.
        int heightRange = unit.getHeightRange(unit, skill);
        for (int y = 0; y < rangeCells.length; y++) {
            for (int x = 0; x < rangeCells[0].length; x++) {
                if (rangeCells[y][x]
                        && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                        && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= heightRange) {
                    PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][0] = 1;
                }
            }
        }
    }

    public final boolean isTargetInRange(int unitX, int unitY, int targetX, int targetY, DistanceCalc map, int heightRange) {
        // Scans every range cell rather than indexing the target directly. It returns true at the
        // first cell that equals the target, is passable and is within heightRange, with height
        // measured through the given map.
        int[] offset = computeOffset(rangeCells.length, unitX, unitY);
        for (int y = 0; y < rangeCells.length; y++) {
            for (int x = 0; x < rangeCells[0].length; x++) {
                if (rangeCells[y][x]
                        && offset[0] + x == targetX
                        && offset[1] + y == targetY
                        && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                        && Math.abs(map.heightDifference(unitX, unitY, offset[0] + x, offset[1] + y)) <= heightRange) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void markTargetsAt(BattleUnit unit, SkillData skill, int targetX, int targetY) {
        // The area mask is centred on the target cell, and heights are measured from the target
        // rather than from the user.
        int[] offset = computeOffset(areaCells.length, targetX, targetY);
        int heightRange = unit.getHeightRange(unit, skill);
        for (int y = 0; y < areaCells.length; y++) {
            for (int x = 0; x < areaCells[0].length; x++) {
                if (areaCells[y][x]
                        && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                        && Math.abs(PartyScreen.instance.grid.heightDifference(targetX, targetY, offset[0] + x, offset[1] + y)) <= heightRange) {
                    PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                }
            }
        }
        // This runs after the area marking, so for a directional skill layer 1 holds both sets of
        // cells.
        markDirectional(unit, unit.directionTo(targetX, targetY), heightRange);
    }

    private void markDirectional(BattleUnit unit, int direction, int heightRange) {
        // The offset is computed before the directional check. For a non-directional mask nothing
        // is marked.
        int[] offset = computeOffset(rangeCells.length, unit.col, unit.row);
        if (!directional) {
            return;
        }
        // Each case keeps only range cells strictly on one side of the unit: 1 smaller columns, 0
        // larger columns, 2 smaller rows, 3 larger rows. Any other direction marks nothing.
        switch (direction) {
            case 1:
                for (int y = 0; y < rangeCells.length; y++) {
                    for (int x = 0; x < rangeCells[0].length; x++) {
                        if (rangeCells[y][x]
                                && x + offset[0] < unit.col
                                && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                                && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= heightRange) {
                            PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                        }
                    }
                }
                break;
            case 2:
                for (int y = 0; y < rangeCells.length; y++) {
                    for (int x = 0; x < rangeCells[0].length; x++) {
                        if (rangeCells[y][x]
                                && y + offset[1] < unit.row
                                && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                                && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= heightRange) {
                            PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                        }
                    }
                }
                break;
            case 0:
                for (int y = 0; y < rangeCells.length; y++) {
                    for (int x = 0; x < rangeCells[0].length; x++) {
                        if (rangeCells[y][x]
                                && x + offset[0] > unit.col
                                && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                                && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= heightRange) {
                            PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                        }
                    }
                }
                break;
            case 3:
                for (int y = 0; y < rangeCells.length; y++) {
                    for (int x = 0; x < rangeCells[0].length; x++) {
                        if (rangeCells[y][x]
                                && y + offset[1] > unit.row
                                && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                                && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= heightRange) {
                            PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                        }
                    }
                }
                break;
        }
    }
}
