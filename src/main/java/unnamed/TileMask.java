package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileMask {
    public boolean enabled;
    public boolean[][] cells;
    public boolean[][] extraCells;
    private static int[] offsetBuffer = new int[2];

    public TileMask(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            input.readByte();
            enabled = input.readBoolean();
            int size = input.readByte();
            cells = new boolean[size][size];
            for (int y = 0; y < cells.length; y++) {
                for (int x = 0; x < cells[0].length; x++) {
                    cells[y][x] = input.readBoolean();
                }
            }
            int extraSize = input.readByte();
            extraCells = new boolean[extraSize][extraSize];
            for (int y = 0; y < extraCells.length; y++) {
                for (int x = 0; x < extraCells[0].length; x++) {
                    extraCells[y][x] = input.readBoolean();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static int[] computeOffset(int size, int originX, int originY) {
        int half = size / 2;
        offsetBuffer[0] = originX - half;
        offsetBuffer[1] = originY - half;
        return offsetBuffer;
    }

    public final void markTargets(BattleUnit unit, SkillData skill) {
        int[] offset = computeOffset(cells.length, unit.col, unit.row);
        int attackBonus = unit.getHeightRange(unit, skill);
        for (int y = 0; y < cells.length; y++) {
            for (int x = 0; x < cells[0].length; x++) {
                if (cells[y][x]
                        && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                        && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= attackBonus) {
                    PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][0] = 1;
                }
            }
        }
    }

    public final boolean isTargetInRange(int unitX, int unitY, int targetX, int targetY, DistanceCalc map, int radius) {
        int[] offset = computeOffset(cells.length, unitX, unitY);
        for (int y = 0; y < cells.length; y++) {
            for (int x = 0; x < cells[0].length; x++) {
                if (cells[y][x]
                        && offset[0] + x == targetX
                        && offset[1] + y == targetY
                        && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                        && Math.abs(map.heightDifference(unitX, unitY, offset[0] + x, offset[1] + y)) <= radius) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void markTargetsAt(BattleUnit unit, SkillData skill, int targetX, int targetY) {
        int[] offset = computeOffset(extraCells.length, targetX, targetY);
        int attackBonus = unit.getHeightRange(unit, skill);
        for (int y = 0; y < extraCells.length; y++) {
            for (int x = 0; x < extraCells[0].length; x++) {
                if (extraCells[y][x]
                        && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                        && Math.abs(PartyScreen.instance.grid.heightDifference(targetX, targetY, offset[0] + x, offset[1] + y)) <= attackBonus) {
                    PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                }
            }
        }
        markDirectional(unit, unit.directionTo(targetX, targetY), attackBonus);
    }

    private void markDirectional(BattleUnit unit, int direction, int attackBonus) {
        int[] offset = computeOffset(cells.length, unit.col, unit.row);
        if (!enabled) {
            return;
        }
        switch (direction) {
            case 1:
                for (int y = 0; y < cells.length; y++) {
                    for (int x = 0; x < cells[0].length; x++) {
                        if (cells[y][x]
                                && x + offset[0] < unit.col
                                && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                                && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= attackBonus) {
                            PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                        }
                    }
                }
                break;
            case 2:
                for (int y = 0; y < cells.length; y++) {
                    for (int x = 0; x < cells[0].length; x++) {
                        if (cells[y][x]
                                && y + offset[1] < unit.row
                                && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                                && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= attackBonus) {
                            PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                        }
                    }
                }
                break;
            case 0:
                for (int y = 0; y < cells.length; y++) {
                    for (int x = 0; x < cells[0].length; x++) {
                        if (cells[y][x]
                                && x + offset[0] > unit.col
                                && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                                && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= attackBonus) {
                            PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                        }
                    }
                }
                break;
            case 3:
                for (int y = 0; y < cells.length; y++) {
                    for (int x = 0; x < cells[0].length; x++) {
                        if (cells[y][x]
                                && y + offset[1] > unit.row
                                && PartyScreen.instance.grid.isPassable(offset[0] + x, offset[1] + y)
                                && Math.abs(PartyScreen.instance.grid.heightDifference(unit.col, unit.row, offset[0] + x, offset[1] + y)) <= attackBonus) {
                            PartyScreen.instance.grid.cellFlags[offset[1] + y][offset[0] + x][1] = 1;
                        }
                    }
                }
                break;
        }
    }
}
