/*
 * Represents one combatant on the isometric battle grid. It ties a Character's stats to a 40x52
 * sprite, a cell position and a facing, and runs the unit's blocking walk, attack, reaction and
 * fade animations. Movement has three phases: markMoveRange flood-fills per-edge movement budgets
 * into battleMap.cellFlags, buildPath walks those flags back from a chosen cell into the shared
 * pendingSteps stack, and playSteps or playNextStep pops the steps into the walk methods. The walk
 * methods animate each step and update col, row and tileLevel. Attacks go through runAttack, which
 * reads the targets' hit and blocked flags (set beforehand), plays the effect script frame by
 * frame, then applies damage, healing, states, experience and loot. The state field tells paint
 * which drawing to use, and several static buffers are shared by all units.
 */
package unnamed;

import core.GameMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Instances are kept in battle.entries. canPass, isOccupied, clearOtherMarks and placeNear scan
 * that vector, so a unit only blocks other units' movement once it is in it.
 */
public final class BattleUnit {
    /**
     * Walk-cycle frame offsets indexed by walkFrame (0 to 3), giving the cycle 0,1,2,1. Directions
     * 0 and 2 add 3, giving 3,4,5,4.
     */
    public static final byte[] WALK_FRAMES = {0, 1, 2, 1};
    /**
     * Steps queued by buildPath and shared by all units. Entries are pushed destination first, so
     * pops yield them from the start cell onward. Any steps left from an earlier path would be
     * popped after the new ones.
     */
    public static Stack pendingSteps = new Stack();
    /**
     * Shared arc follower. The jump branches of the walk methods use only setPath and yAt, while
     * animateProjectile also hands it the arrow sprite and runs it until active turns false.
     */
    public static ArcMover arcMover = new ArcMover();
    // off-screen buffer used to recolor a single 40x52 sprite frame
    public static Image tintBuffer = Image.createImage(40, 52);
    /**
     * 40 * 52 = 2080, one ARGB int per pixel of tintBuffer. paintFramesTinted, paintFaded and
     * playFadeOut all reuse it.
     */
    public static int[] tintPixels = new int[2080];
    /**
     * The colour of this Graphics is not set in this class, so fillRect uses the MIDP default
     * black. That black becomes the 0xFF000000 background that the pixel loops turn transparent.
     */
    public static Graphics tintGraphics = tintBuffer.getGraphics();
    /**
     * Grid column and row. load and moveTo set them through placeNear, and the walk methods change
     * them by one as each step is animated.
     */
    public byte col = 2;
    public byte row = 4;
    /**
     * Layer count of the current cell, from tileLayers. It is refreshed every time col or row
     * changes, and playReactions copies it into the cursor.
     */
    public byte tileLevel;
    public Sprite sprite;
    public byte direction = 0;
    /**
     * Drawing mode read by paint: 0 idle loop, 1 walking, 2 attack frames, 3 reaction frames, 4
     * arc jump, 5 fade-in. Any other value draws nothing.
     */
    public byte state;
    public ActionRule ai;
    public Sprite attackSprite;
    public Sprite reactionSprite;
    public Sprite weaponSprite;
    public Sprite effectSprite;
    public Character unitData;
    /**
     * attackSkill is loaded once in initialize. criticalSkill is set only by runAttack on a
     * critical roll. itemSkill is not set in this class. runAttack clears both criticalSkill and
     * itemSkill when it ends.
     */
    public SkillData attackSkill;
    public SkillData criticalSkill;
    public SkillData itemSkill;
    /**
     * Chosen for this unit by the attacker's runAttack from hit and blocked. playReactions plays
     * it, then sets it back to null.
     */
    public EntryList reactionAnim;
    public Image faceImage;
    public boolean critical;
    public boolean willCounter;
    /**
     * Selects how applySkillState applies damage on an unblocked hit: 0 adds it to HP, 1 subtracts
     * it from HP, 2 adds it to MP, 3 subtracts it from MP.
     */
    public byte effectType;
    /**
     * Set on the target before the attack. applySkillState scales it in place: first by 3/2 on a
     * critical, then to 2/10 when blocked.
     */
    public int damage;
    public int hitChance;
    /**
     * Outcome flags for the next attack against this unit, set by markHit, markMissed and
     * markBlocked. runAttack reads them to pick the reaction, and applySkillState reads them to
     * apply results.
     */
    public boolean hit;
    public boolean blocked;
    public byte teamId;
    public byte slot;
    /**
     * The current frame of the attack or reaction script. paint, paintIndicator and paintEffect
     * read it while state is 2 or 3.
     */
    public MapLayout attackStep;
    public ZoneData reactionStep;
    public DistanceCalc battleMap;
    public PartyScreen battle;
    /**
     * Copied from the attacking skill in runAttack. paintFramesTinted subtracts 0x01000000 from
     * it, which turns an RGB value in 0x000000..0xFFFFFF into the same colour with alpha 0xFF.
     */
    public int tintColor;
    public SkillData currentSkill;
    public Item item;
    public Vector targets;
    /**
     * Index into unitData.states of the icon drawn over the sprite. advanceAnimation moves it on
     * together with walkFrame and wraps it to 0.
     */
    public int stateIconIndex = 0;
    /**
     * Alpha word for the state 5 fade-in. paint adds 0x0F000000 each frame, so from 0 it reaches
     * 0xFF000000 (-16777216 as an int) after 17 frames, since 15 x 17 = 255. paint then returns to
     * state 0.
     */
    public int fadeAlpha = 0;
    /**
     * Shared 2-byte result of findAttackCell and getCellBehind, holding the column then the row.
     * Each call overwrites it, so callers must copy the values before calling either method again.
     */
    private static byte[] cellBuffer = new byte[2];
    /**
     * Number of advanceAnimation calls per walk frame. paint resets it from animMode while in
     * state 0.
     */
    public byte animSpeed = 4;
    public byte animTick = 0;
    public byte walkFrame = 0;
    /**
     * Digit strips for 0 to 9 used by rolling numbers: damageDigits for damage, healDigits for HP
     * and MP gains, criticalDigits for damage on a critical.
     */
    public static Sprite damageDigits = GameUtil.loadSprite("/images/title/number_1.png", 10, 1);
    public static Sprite healDigits = GameUtil.loadSprite("/images/title/number_2.png", 10, 1);
    public static Sprite criticalDigits = GameUtil.loadSprite("/images/title/number_3.png", 10, 1);
    /**
     * True only while animateProjectile runs inside runAttack's step loop.
     */
    public boolean projecting;
    /**
     * Three-frame panels that playReactions slides in over a target that blocked (blockSprite) or
     * dodged (duckSprite).
     */
    public static Sprite blockSprite = GameUtil.loadSprite("/images/title/block.png", 3, 1);
    public static Sprite duckSprite = GameUtil.loadSprite("/images/title/duck.png", 3, 1);

    /**
     * Builds a new unit on the default cell (2,4), without the free-cell search placeNear does.
     * battle, battleMap and unitData are assigned first because initialize reads them.
     */
    public BattleUnit(PartyScreen battle, byte teamId, byte slot, Character unitData) {
        this.teamId = teamId;
        this.slot = slot;
        this.unitData = unitData;
        this.battle = battle;
        this.battleMap = battle.grid;
        this.initialize();
    }

    /**
     * Restores a unit from a stream written by save. load must run before initialize, because
     * initialize needs the character's image, attack skill and AI id.
     */
    public BattleUnit(PartyScreen battle, DataInputStream stream) {
        this.battle = battle;
        this.battleMap = battle.grid;
        this.load(stream);
        this.initialize();
    }

    /**
     * Reads fields in the order save writes them: column, row, direction, team, slot, unit id,
     * then the character's own data. Java evaluates the two readByte arguments left to right, so
     * the column byte is read first. Placement goes through placeNear with depth mapSize, so a
     * saved cell that is now taken moves the unit to a nearby free cell. An IOException is
     * printed, and any fields not yet read keep their defaults.
     */
    public final void load(DataInputStream stream) {
        try {
            this.placeNear(stream.readByte(), stream.readByte(), this.battleMap.mapSize);
            this.direction = stream.readByte();
            this.teamId = stream.readByte();
            this.slot = stream.readByte();
            this.unitData = TitleCanvas.instance.dataStore.loadCharacter(stream.readByte());
            this.unitData.load(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the layout that load reads. The data goes only into the stream, the return value is
     * null on every path, and exceptions are printed rather than thrown.
     */
    public final byte[] save(DataOutputStream stream) {
        try {
            stream.writeByte(this.col);
            stream.writeByte(this.row);
            stream.writeByte(this.direction);
            stream.writeByte(this.teamId);
            stream.writeByte(this.slot);
            stream.writeByte(this.unitData.unitId);
            this.unitData.save(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Splits the character's man image into 40x52 frames and caches the cell's layer count. It
     * then calls setDirection, which needs the sprite to exist because it reads and restores the
     * sprite position.
     */
    private void initialize() {
        this.sprite = new Sprite(this.unitData.getManImage().loadImage(), 40, 52);
        this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
        this.setDirection(this.direction);
        this.attackSkill = this.unitData.getAttackSkill();
        this.ai = TitleCanvas.instance.dataStore.loadAi(this.unitData.aiId);
    }

    /**
     * Returns false for a dead unit, or when any current state has disablesAction set. A living
     * unit with no states can always act.
     */
    public final boolean canAct() {
        if (!this.isAlive()) {
            return false;
        }
        for (int i = 0; i < this.unitData.states.size(); i++) {
            if (((UnitState) this.unitData.states.elementAt(i)).disablesAction) {
                return false;
            }
        }
        return true;
    }

    /**
     * HP above zero counts as alive; 0 or below counts as dead.
     */
    public final boolean isAlive() {
        return this.unitData.currentHp > 0;
    }

    /**
     * Sets the slot to null rather than removing it, so later slots keep their indices. rollDrop's
     * drop chance depends on that index.
     */
    public final void removeEquipment(int index) {
        this.unitData.equipment.setElementAt(null, index);
    }

    /**
     * Counts equipment entries that are MapObject instances. Null slots fail the instanceof test
     * and are not counted.
     */
    public final int countMapObjects() {
        int count = 0;
        for (int i = 0; i < this.unitData.equipment.size(); i++) {
            if (this.unitData.equipment.elementAt(i) instanceof MapObject) {
                count++;
            }
        }
        return count;
    }

    /**
     * Loads the face image on first use and returns the cached image afterwards.
     */
    public final Image getFaceImage() {
        if (this.faceImage == null) {
            this.faceImage = GameUtil.loadImage("/images/face/" + this.unitData.faceFile);
        }
        return this.faceImage;
    }

    /**
     * Places the unit at once, without animation, using the same nearby-cell search as load with
     * depth mapSize.
     */
    public final void moveTo(byte col, byte row) {
        this.placeNear(col, row, this.battleMap.mapSize);
    }

    // Places the unit on the given cell or searches neighbouring cells up to the given depth.
    private boolean placeNear(byte col, byte row, byte depth) {
        // Depth 0 ends a branch by parking the unit at (0,0) and returning false. If every branch
        // fails, the last assignment leaves the unit at (0,0).
        if (depth == 0) {
            this.col = 0;
            this.row = 0;
            this.tileLevel = this.battleMap.tileLayers(0, 0);
            return false;
        }
        if (this.canStandAt(col, row)) {
            this.col = col;
            this.row = row;
            this.tileLevel = this.battleMap.tileLayers(col, row);
            return true;
        }
        // Neighbours are tried depth first in the order right, left, up, down. A call at depth d
        // reaches cells up to d - 1 steps away. With depth 3, the cell two to the right (right,
        // then right) is tested before the cell one to the left.
        if (this.placeNear((byte) (col + 1), row, (byte) (depth - 1))) {
            return true;
        }
        if (this.placeNear((byte) (col - 1), row, (byte) (depth - 1))) {
            return true;
        }
        if (this.placeNear(col, (byte) (row - 1), (byte) (depth - 1))) {
            return true;
        }
        if (this.placeNear(col, (byte) (row + 1), (byte) (depth - 1))) {
            return true;
        }
        return false;
    }

    /**
     * A cell can be stood on only if no unit in battle.entries is there, the map says it is
     * passable, and it has a walkable tile.
     */
    private boolean canStandAt(byte col, byte row) {
        return !this.isOccupied(col, row) && this.battleMap.isPassable(col, row)
                && this.battleMap.getWalkableTile(col, row) != null;
    }

    /**
     * Hands the turn decision to the ActionRule that initialize loaded from the character's aiId.
     */
    public final void runAi() {
        this.ai.apply(this);
    }

    /**
     * Animates one step to col + 1 facing direction 0, choosing the animation from the height
     * difference to that cell: level walk, one-layer hop up or down, arc jump for moveType 0, or
     * flight for moveType 1. On bigger differences, other move types return without moving. Col
     * and tileLevel change at the end. The exceptions are the one-layer drop, which switches cells
     * at step 4, and the moveType 0 descent, which switches at the arc midpoint; both return early
     * so the final increment does not repeat.
     */
    private void walkRight() {
        this.setDirection((byte) 0);
        int x = this.getPixelX();
        int y = this.getPixelY();
        int height = this.battleMap.heightDifference(this.col, this.row, this.col + 1, this.row);
        if (height == 0) {
            // Five sub-steps of (4,-2) pixels carry the sprite 20 px right and 10 px up on screen.
            this.animateWalkLine(x, y, 4, -2);
        } else if (height == 1) {
            for (int step = 1; step < 7; step++) {
                this.animateJumpUp(step, x, y, 4, -2);
            }
        } else if (height == -1) {
            for (int step = 1; step < 7; step++) {
                if (step == 4) {
                    this.col++;
                    this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                }
                this.animateJumpDown(step, x, y, 4, -2);
            }
            return;
        } else if (height >= 2) {
            if (this.unitData.moveType == 0) {
                this.state = 4;
                int targetX = this.cellToPixelX(this.col + 1, this.row);
                int targetY = this.cellToPixelY(this.col + 1, this.row);
                int midX = (x + targetX) / 2;
                // The arc's middle point is height * LAYER_STEP + 10 pixels above the start. The
                // unit crouches for 300 ms, flies in 2-pixel x steps with y taken from
                // arcMover.yAt, then crouches again at the target cell's pixel position.
                int peakY = y - height * DistanceCalc.LAYER_STEP - 10;
                arcMover.setPath(x, y, targetX, targetY, midX, peakY);
                this.setCrouchFrame();
                this.sprite.setPosition(x, y);
                this.battle.moveCameraTo(x, y);
                GameUtil.sleep(300);
                // Frame 3 is held for the whole flight. State 4 makes paint draw this frame
                // without advancing the walk cycle.
                this.sprite.setFrame(3);

                while (x < targetX) {
                    this.sprite.setPosition(x, y);
                    this.battle.moveCameraTo(x, y);
                    x += 2;
                    y = arcMover.yAt(x);
                }

                // Snaps to the exact target position, since the 2-pixel steps can stop short of or
                // past it.
                this.setCrouchFrame();
                this.sprite.setPosition(targetX, targetY);
                this.battle.moveCameraTo(targetX, targetY);
                GameUtil.sleep(300);
            } else if (this.unitData.moveType == 1) {
                this.animateFlyUp(height, x, y, 4, -2);
            } else {
                return;
            }
        } else {
            // Descent of two or more layers. The path's middle point is level with the start, so
            // the unit hops outward and drops onto the lower cell; col switches once x passes
            // midX.
            if (this.unitData.moveType == 0) {
                this.state = 4;
                int targetX = this.cellToPixelX(this.col + 1, this.row);
                int targetY = this.cellToPixelY(this.col + 1, this.row);
                int midX = (x + targetX) / 2;
                arcMover.setPath(x, y, targetX, targetY, midX, y);
                this.setCrouchFrame();
                this.sprite.setPosition(x, y);
                this.battle.moveCameraTo(x, y);
                GameUtil.sleep(300);
                boolean cellPending = true;
                this.sprite.setFrame(3);

                while (x < targetX) {
                    if (cellPending && x >= midX) {
                        this.col++;
                        this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                        cellPending = false;
                    }
                    this.sprite.setPosition(x, y);
                    this.battle.moveCameraTo(x, y);
                    x += 2;
                    y = arcMover.yAt(x);
                }

                this.setCrouchFrame();
                this.sprite.setPosition(targetX, targetY);
                this.battle.moveCameraTo(targetX, targetY);
                GameUtil.sleep(300);
                return;
            }
            // Move types other than 0 and 1 stop here without moving.
            if (this.unitData.moveType != 1) {
                return;
            }
            this.animateFlyDown(height, x, y, 4, -2);
        }
        this.col++;
        this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
    }

    /**
     * Step to col - 1 facing direction 1, with sub-steps of (-4,2). Unlike walkRight, col changes
     * before or during the animation and there is no trailing update. It changes immediately for
     * level steps, drops and flights, at step 3 of a one-layer climb, and at the arc midpoint of a
     * big climb.
     */
    private void walkLeft() {
        this.setDirection((byte) 1);
        int x = this.getPixelX();
        int y = this.getPixelY();
        int height = this.battleMap.heightDifference(this.col, this.row, this.col - 1, this.row);
        if (height == 0) {
            this.col--;
            this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
            this.animateWalkLine(x, y, -4, 2);
        } else if (height == 1) {
            // Seven calls, steps 0 to 6. Step 0 places the sprite at the starting point.
            for (int step = 0; step < 7; step++) {
                if (step == 3) {
                    this.col--;
                    this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                }
                this.animateJumpUp(step, x, y, -4, 2);
            }
        } else if (height == -1) {
            this.col--;
            this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
            for (int step = 1; step < 7; step++) {
                this.animateJumpDown(step, x, y, -4, 2);
            }
        } else if (height >= 2) {
            if (this.unitData.moveType == 0) {
                this.state = 4;
                int targetX = this.cellToPixelX(this.col - 1, this.row);
                int targetY = this.cellToPixelY(this.col - 1, this.row);
                int midX = (x + targetX) / 2;
                int peakY = y - height * DistanceCalc.LAYER_STEP - 10;
                arcMover.setPath(x, y, targetX, targetY, midX, peakY);
                this.sprite.setFrame(6);
                this.sprite.setPosition(x, y);
                this.battle.moveCameraTo(x, y);
                GameUtil.sleep(300);
                boolean cellPending = true;
                this.sprite.setFrame(0);

                while (x > targetX) {
                    if (cellPending && x <= midX) {
                        this.col--;
                        this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                        cellPending = false;
                    }
                    this.sprite.setPosition(x, y);
                    this.battle.moveCameraTo(x, y);
                    x -= 2;
                    y = arcMover.yAt(x);
                }

                this.setCrouchFrame();
                this.sprite.setPosition(targetX, targetY);
                this.battle.moveCameraTo(targetX, targetY);
                GameUtil.sleep(300);
            } else if (this.unitData.moveType == 1) {
                this.col--;
                this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                this.animateFlyUp(height, x, y, -4, 2);
            }
        } else if (height <= -2) {
            if (this.unitData.moveType == 0) {
                this.state = 4;
                int targetX = this.cellToPixelX(this.col - 1, this.row);
                int targetY = this.cellToPixelY(this.col - 1, this.row);
                this.col--;
                this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                int midX = (x + targetX) / 2;
                arcMover.setPath(x, y, targetX, targetY, midX, y);
                this.setCrouchFrame();
                this.sprite.setPosition(x, y);
                this.battle.moveCameraTo(x, y);
                GameUtil.sleep(300);
                this.sprite.setFrame(0);

                while (x > targetX) {
                    this.sprite.setPosition(x, y);
                    this.battle.moveCameraTo(x, y);
                    x -= 2;
                    y = arcMover.yAt(x);
                }

                this.setCrouchFrame();
                this.sprite.setPosition(targetX, targetY);
                this.battle.moveCameraTo(targetX, targetY);
                GameUtil.sleep(300);
            } else if (this.unitData.moveType == 1) {
                this.col--;
                this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                this.animateFlyDown(height, x, y, -4, 2);
            }
        }
    }

    /**
     * Step to row - 1 facing direction 2, with sub-steps of (-4,-2). It follows walkRight's
     * structure: row is updated at the end, except for the one-layer drop (at step 4) and the big
     * descent (at the arc midpoint), which return early.
     */
    private void walkUp() {
        this.setDirection((byte) 2);
        int x = this.getPixelX();
        int y = this.getPixelY();
        int height = this.battleMap.heightDifference(this.col, this.row, this.col, this.row - 1);
        if (height == 0) {
            this.animateWalkLine(x, y, -4, -2);
        } else if (height == 1) {
            for (int step = 1; step < 7; step++) {
                this.animateJumpUp(step, x, y, -4, -2);
            }
        } else if (height == -1) {
            for (int step = 1; step < 7; step++) {
                if (step == 4) {
                    this.row--;
                    this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                }
                this.animateJumpDown(step, x, y, -4, -2);
            }
            return;
        } else if (height >= 2) {
            if (this.unitData.moveType == 0) {
                this.state = 4;
                int targetX = this.cellToPixelX(this.col, this.row - 1);
                int targetY = this.cellToPixelY(this.col, this.row - 1);
                int midX = (x + targetX) / 2;
                int peakY = y - height * DistanceCalc.LAYER_STEP - 10;
                arcMover.setPath(x, y, targetX, targetY, midX, peakY);
                this.setCrouchFrame();
                this.sprite.setPosition(x, y);
                this.battle.moveCameraTo(x, y);
                GameUtil.sleep(300);
                this.sprite.setFrame(3);

                // This direction moves left on screen, so the arc loop runs while x is still
                // greater than targetX.
                while (x > targetX) {
                    this.sprite.setPosition(x, y);
                    this.battle.moveCameraTo(x, y);
                    x -= 2;
                    y = arcMover.yAt(x);
                }

                this.setCrouchFrame();
                this.sprite.setPosition(targetX, targetY);
                this.battle.moveCameraTo(targetX, targetY);
                GameUtil.sleep(300);
            } else if (this.unitData.moveType == 1) {
                this.animateFlyUp(height, x, y, -4, -2);
            } else {
                return;
            }
        } else {
            if (this.unitData.moveType == 0) {
                this.state = 4;
                int targetX = this.cellToPixelX(this.col, this.row - 1);
                int targetY = this.cellToPixelY(this.col, this.row - 1);
                int midX = (x + targetX) / 2;
                arcMover.setPath(x, y, targetX, targetY, midX, y);
                this.setCrouchFrame();
                this.sprite.setPosition(x, y);
                this.battle.moveCameraTo(x, y);
                GameUtil.sleep(300);
                boolean cellPending = true;
                this.sprite.setFrame(3);

                while (x > targetX) {
                    if (cellPending && x <= midX) {
                        this.row--;
                        this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                        cellPending = false;
                    }
                    this.sprite.setPosition(x, y);
                    this.battle.moveCameraTo(x, y);
                    x -= 2;
                    y = arcMover.yAt(x);
                }

                this.setCrouchFrame();
                this.sprite.setPosition(targetX, targetY);
                this.battle.moveCameraTo(targetX, targetY);
                GameUtil.sleep(300);
                return;
            }
            if (this.unitData.moveType != 1) {
                return;
            }
            this.animateFlyDown(height, x, y, -4, -2);
        }
        this.row--;
        this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
    }

    /**
     * Step to row + 1 facing direction 3, with sub-steps of (4,2). Like walkLeft, row changes
     * before or during the animation, and there is no final update.
     */
    private void walkDown() {
        this.setDirection((byte) 3);
        int x = this.getPixelX();
        int y = this.getPixelY();
        int height = this.battleMap.heightDifference(this.col, this.row, this.col, this.row + 1);
        if (height == 0) {
            this.row++;
            this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
            this.animateWalkLine(x, y, 4, 2);
        } else if (height == 1) {
            for (int step = 0; step < 7; step++) {
                if (step == 3) {
                    this.row++;
                    this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                }
                this.animateJumpUp(step, x, y, 4, 2);
            }
        } else if (height == -1) {
            this.row++;
            this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
            for (int step = 1; step < 7; step++) {
                this.animateJumpDown(step, x, y, 4, 2);
            }
        } else if (height >= 2) {
            if (this.unitData.moveType == 0) {
                this.state = 4;
                int targetX = this.cellToPixelX(this.col, this.row + 1);
                int targetY = this.cellToPixelY(this.col, this.row + 1);
                int midX = (x + targetX) / 2;
                int peakY = y - height * DistanceCalc.LAYER_STEP - 10;
                arcMover.setPath(x, y, targetX, targetY, midX, peakY);
                this.setCrouchFrame();
                this.sprite.setPosition(x, y);
                this.battle.moveCameraTo(x, y);
                GameUtil.sleep(300);
                this.sprite.setFrame(0);
                boolean cellPending = true;

                while (x < targetX) {
                    if (cellPending && x >= midX) {
                        this.row++;
                        this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                        cellPending = false;
                    }
                    this.sprite.setPosition(x, y);
                    this.battle.moveCameraTo(x, y);
                    x += 2;
                    y = arcMover.yAt(x);
                }

                this.setCrouchFrame();
                this.sprite.setPosition(targetX, targetY);
                this.battle.moveCameraTo(targetX, targetY);
                GameUtil.sleep(300);
            } else if (this.unitData.moveType == 1) {
                this.row++;
                this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                this.animateFlyUp(height, x, y, 4, 2);
            }
        } else if (height <= -2) {
            if (this.unitData.moveType == 0) {
                this.state = 4;
                int targetX = this.cellToPixelX(this.col, this.row + 1);
                int targetY = this.cellToPixelY(this.col, this.row + 1);
                this.row++;
                this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                int midX = (x + targetX) / 2;
                arcMover.setPath(x, y, targetX, targetY, midX, y);
                this.setCrouchFrame();
                this.sprite.setPosition(x, y);
                this.battle.moveCameraTo(x, y);
                GameUtil.sleep(300);
                this.sprite.setFrame(0);

                while (x < targetX) {
                    this.sprite.setPosition(x, arcMover.yAt(x));
                    this.battle.moveCameraTo(x, y);
                    x += 2;
                    y = arcMover.yAt(x);
                }

                this.setCrouchFrame();
                this.sprite.setPosition(targetX, targetY);
                this.battle.moveCameraTo(targetX, targetY);
                GameUtil.sleep(300);
            } else if (this.unitData.moveType == 1) {
                this.row++;
                this.tileLevel = this.battleMap.tileLayers(this.col, this.row);
                this.animateFlyDown(height, x, y, 4, 2);
            }
        }
    }

    /**
     * Chooses frame 7 for directions 0 and 2 and frame 6 for 1 and 3. The transform is left as
     * setDirection set it, so mirrored directions show a mirrored crouch.
     */
    private void setCrouchFrame() {
        switch (this.direction) {
            case 0:
                this.sprite.setFrame(7);
                break;
            case 1:
                this.sprite.setFrame(6);
                break;
            case 2:
                this.sprite.setFrame(7);
                break;
            case 3:
                this.sprite.setFrame(6);
                break;
            default:
                break;
        }
    }

    /**
     * Places the sprite at base + d * step for steps 1 to 5, recentring the camera on each. With d
     * = (4,-2), the last position is 20 px right and 10 px up.
     */
    private void animateWalkLine(int baseX, int baseY, int dx, int dy) {
        this.state = 1;

        for (int step = 1; step < 6; ++step) {
            int x = baseX + dx * step;
            int y = baseY + dy * step;
            this.sprite.setPosition(x, y);
            this.battle.moveCameraTo(x, y);
        }
    }

    /**
     * One sub-step of a one-layer climb. Steps below 3 move along the line; from step 3 the offset
     * uses step - 1 and is raised by LAYER_STEP. With d = (4,-2): step 2 is (8,-4), step 3 is
     * (8,-4 - LAYER_STEP), so the unit rises in place, and step 6 ends at (20,-10 - LAYER_STEP).
     */
    private void animateJumpUp(int step, int baseX, int baseY, int dx, int dy) {
        this.state = 1;
        int x;
        int y;
        if (step >= 3) {
            x = baseX + dx * (step - 1);
            y = baseY + dy * (step - 1) - DistanceCalc.LAYER_STEP;
            this.sprite.setPosition(x, y);
            this.battle.moveCameraTo(x, y);
        } else {
            x = baseX + dx * step;
            y = baseY + dy * step;
            this.sprite.setPosition(x, y);
            this.battle.moveCameraTo(x, y);
        }
    }

    /**
     * Works like the climb, but the drop comes at step 4. Step 3 is at 3d, step 4 is 3d lowered by
     * LAYER_STEP, and step 6 lands at 5d + LAYER_STEP.
     */
    private void animateJumpDown(int step, int baseX, int baseY, int dx, int dy) {
        this.state = 1;
        int x;
        int y;
        if (step >= 4) {
            x = baseX + dx * (step - 1);
            y = baseY + dy * (step - 1) + DistanceCalc.LAYER_STEP;
            this.sprite.setPosition(x, y);
            this.battle.moveCameraTo(x, y);
        } else {
            x = baseX + dx * step;
            y = baseY + dy * step;
            this.sprite.setPosition(x, y);
            this.battle.moveCameraTo(x, y);
        }
    }

    /**
     * The first loop keeps x at baseX for height * 2 frames while y moves by dy per frame,
     * starting half the climb up. The second loop slides five sub-steps along d at the full height
     * * LAYER_STEP lift.
     */
    private void animateFlyUp(int height, int baseX, int baseY, int dx, int dy) {
        this.state = 1;

        int x;
        int y;
        for (int step = 0; step < height * 2; ++step) {
            x = baseX;
            y = baseY + dy * step - DistanceCalc.LAYER_STEP * height / 2;
            this.sprite.setPosition(x, y);
            this.battle.moveCameraTo(x, y);
        }

        for (int step = 1; step < 6; ++step) {
            x = baseX + dx * step;
            y = baseY + dy * step - DistanceCalc.LAYER_STEP * height;
            this.sprite.setPosition(x, y);
            this.battle.moveCameraTo(x, y);
        }
    }

    /**
     * Slides the five sub-steps first, then stays at baseX for |height| * 2 frames. height is
     * negative here, so -LAYER_STEP * height / 2 moves the sprite down the screen.
     */
    private void animateFlyDown(int height, int baseX, int baseY, int dx, int dy) {
        this.state = 1;

        int x;
        int y;
        for (int step = 1; step < 6; ++step) {
            x = baseX + dx * step;
            y = baseY + dy * step;
            this.sprite.setPosition(x, y);
            this.battle.moveCameraTo(x, y);
        }

        for (int step = 0; step < Math.abs(height) * 2; ++step) {
            x = baseX;
            y = baseY + dy * step - DistanceCalc.LAYER_STEP * height / 2;
            this.sprite.setPosition(x, y);
            this.battle.moveCameraTo(x, y);
        }
    }

    /**
     * Turns toward a cell using directionBetween from the unit's own cell; facing a cell the unit
     * stands on keeps the current direction.
     */
    public final void faceTowards(int col, int row) {
        this.setDirection(this.directionTo(col, row));
    }

    public final byte directionTo(int col, int row) {
        return this.directionBetween(this.col, this.row, col, row);
    }

    /**
     * Uses the axis with the larger change: 0 for more columns, 1 for fewer, 2 for fewer rows, 3
     * for more rows. When |dx| equals |dy|, the vertical direction wins. From (2,5), the cell
     * (4,3) gives 2 and (5,4) gives 0. A zero offset keeps the current direction.
     */
    private byte directionBetween(int fromCol, int fromRow, int toCol, int toRow) {
        int dx = toCol - fromCol;
        int dy = toRow - fromRow;
        if (dx == 0 && dy == 0) {
            return this.direction;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                return 0;
            }
            if (dx < 0) {
                return 1;
            }
            if (dy < 0) {
                return 2;
            }
            if (dy > 0) {
                return 3;
            }
        } else {
            if (dy < 0) {
                return 2;
            }
            if (dy > 0) {
                return 3;
            }
            if (dx > 0) {
                return 0;
            }
            if (dx < 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * The frame comes from the walk cycle at walkFrame % 4, plus 3 for directions 0 and 2, with
     * the image mirrored for 0 and 3. MIDP's setTransform shifts the sprite to keep its reference
     * pixel fixed, so the position is saved first and restored at the end.
     */
    public final void setDirection(byte direction) {
        this.direction = direction;
        int x = this.sprite.getX();
        int y = this.sprite.getY();
        switch (this.direction) {
            case 0:
                this.sprite.setFrame(WALK_FRAMES[this.walkFrame % 4] + 3);
                this.sprite.setTransform(Sprite.TRANS_MIRROR);
                break;
            case 1:
                this.sprite.setFrame(WALK_FRAMES[this.walkFrame % 4]);
                this.sprite.setTransform(Sprite.TRANS_NONE);
                break;
            case 2:
                this.sprite.setFrame(WALK_FRAMES[this.walkFrame % 4] + 3);
                this.sprite.setTransform(Sprite.TRANS_NONE);
                break;
            case 3:
                this.sprite.setFrame(WALK_FRAMES[this.walkFrame % 4]);
                this.sprite.setTransform(Sprite.TRANS_MIRROR);
                break;
            default:
                break;
        }

        this.sprite.setPosition(x, y);
    }

    /**
     * Shows a standing pose for a direction without changing the direction field: frame 4 for 0
     * and 2, frame 1 for 1 and 3, which are the middle frames of each walk set. The position is
     * saved and restored as in setDirection.
     */
    public final void setFacing(byte direction) {
        int x = this.sprite.getX();
        int y = this.sprite.getY();
        switch (direction) {
            case 0:
                this.sprite.setTransform(Sprite.TRANS_MIRROR);
                this.sprite.setFrame(4);
                break;
            case 1:
                this.sprite.setTransform(Sprite.TRANS_NONE);
                this.sprite.setFrame(1);
                break;
            case 2:
                this.sprite.setTransform(Sprite.TRANS_NONE);
                this.sprite.setFrame(4);
                break;
            case 3:
                this.sprite.setTransform(Sprite.TRANS_MIRROR);
                this.sprite.setFrame(1);
                break;
            default:
                break;
        }

        this.sprite.setPosition(x, y);
    }

    /**
     * Marks the unit's own cell, floods the movement budget outward, then unmarks cells holding
     * other units so they cannot be picked as a destination. The budget is getMoveRange() + 1
     * because stepCost allows a step only when the remaining budget is strictly greater than its
     * cost. With range 3 over cost-1 tiles, the budget goes 4, 3, 2, 1 and stops after three
     * steps.
     */
    public final void markMoveRange() {
        this.battleMap.cellFlags[this.row][this.col][4] = 1;
        this.spreadMove((short) (this.unitData.getMoveRange() + 1), this.unitData.jumpHeight, this.col, this.row);
        this.clearOtherMarks(this);
    }

    // Flood-fills the remaining movement into the four neighbours of the cell.
    public final void spreadMove(short remaining, byte jump, int col, int row) {
        // cellFlags[row][col] slots 0 to 3 hold the largest budget that crossed the right, left,
        // up and down edge; slot 4 marks the cell as reachable. A move right stores the budget in
        // the origin's slot 0 and the destination's slot 1. An edge is crossed again only with a
        // larger budget than before, which ends the recursion. The slots must start at or below 0
        // for anything to spread.
        if (remaining >= 0) {
            int costRight;
            if ((costRight = this.stepCost(col, row, col + 1, row, remaining, jump)) >= 0
                    && remaining > this.battleMap.cellFlags[row][col][0]) {
                this.battleMap.cellFlags[row][col][0] = remaining;
                this.battleMap.cellFlags[row][col + 1][1] = remaining;
                this.battleMap.cellFlags[row][col + 1][4] = 1;
                this.spreadMove((short) (remaining - costRight), jump, col + 1, row);
            }
            int costLeft;
            if ((costLeft = this.stepCost(col, row, col - 1, row, remaining, jump)) >= 0
                    && remaining > this.battleMap.cellFlags[row][col][1]) {
                this.battleMap.cellFlags[row][col][1] = remaining;
                this.battleMap.cellFlags[row][col - 1][0] = remaining;
                this.battleMap.cellFlags[row][col - 1][4] = 1;
                this.spreadMove((short) (remaining - costLeft), jump, col - 1, row);
            }
            int costUp;
            if ((costUp = this.stepCost(col, row, col, row - 1, remaining, jump)) >= 0
                    && remaining > this.battleMap.cellFlags[row][col][2]) {
                this.battleMap.cellFlags[row][col][2] = remaining;
                this.battleMap.cellFlags[row - 1][col][3] = remaining;
                this.battleMap.cellFlags[row - 1][col][4] = 1;
                this.spreadMove((short) (remaining - costUp), jump, col, row - 1);
            }
            int costDown;
            if ((costDown = this.stepCost(col, row, col, row + 1, remaining, jump)) >= 0
                    && remaining > this.battleMap.cellFlags[row][col][3]) {
                this.battleMap.cellFlags[row][col][3] = remaining;
                this.battleMap.cellFlags[row + 1][col][2] = remaining;
                this.battleMap.cellFlags[row + 1][col][4] = 1;
                this.spreadMove((short) (remaining - costDown), jump, col, row + 1);
            }
        }
    }

    /**
     * Removes the reach mark from every cell that holds another unit in battle.entries, allies
     * included. The unit's own cell stays marked.
     */
    private void clearOtherMarks(BattleUnit self) {
        for (int i = 0; i < this.battle.entries.size(); i++) {
            BattleUnit other;
            if (!(other = (BattleUnit) this.battle.entries.elementAt(i)).equals(self)) {
                this.battleMap.cellFlags[other.row][other.col][4] = 0;
            }
        }
    }

    /**
     * First pass: among highlighted cells from which the attack skill's range mask reaches the
     * target, keep the one whose approach direction scores highest in compareDirections against
     * the target's facing. Because best starts at -1, a score must be 0 or more to count. On equal
     * scores, the first cell in row-by-row order is kept. The result is the shared cellBuffer.
     */
    public final byte[] findAttackCell(BattleUnit target, boolean allowCurrent) {
        byte best = -1;
        TileMask range = this.attackSkill.getRange();
        for (int y = 0; y < this.battleMap.cellFlags.length; y++) {
            for (int x = 0; x < this.battleMap.cellFlags.length; x++) {
                byte score;
                if (this.battleMap.hasFlag(x, y)
                        && (score = MoveResolver.compareDirections(this.directionBetween(x, y, target.col, target.row), target.direction)) > best
                        && range.isTargetInRange(x, y, target.col, target.row, PartyScreen.instance.grid,
                                this.unitData.weapon.getRange())) {
                    best = score;
                    cellBuffer[0] = (byte) x;
                    cellBuffer[1] = (byte) y;
                }
            }
        }
        if (best >= 0) {
            return cellBuffer;
        }
        // no cell in attack range: fall back to the highlighted cell closest to the target
        int bestDistance = 1000;
        // With allowCurrent, the unit's own cell is the first candidate. Any other highlighted
        // cell strictly closer to the target in Manhattan distance replaces it. Example: target
        // (6,3) and unit (2,3) are 4 apart, so a highlighted (5,3) at distance 1 wins.
        if (allowCurrent && Math.abs(target.col - this.col) + Math.abs(target.row - this.row) < 1000) {
            cellBuffer[0] = this.col;
            cellBuffer[1] = this.row;
            bestDistance = Math.abs(target.col - this.col) + Math.abs(target.row - this.row);
        }
        for (int y = 0; y < this.battleMap.cellFlags.length; y++) {
            for (int x = 0; x < this.battleMap.cellFlags.length; x++) {
                if (this.battleMap.hasFlag(x, y) && (x != this.col || y != this.row)
                        && Math.abs(target.col - x) + Math.abs(target.row - y) < bestDistance) {
                    cellBuffer[0] = (byte) x;
                    cellBuffer[1] = (byte) y;
                    bestDistance = Math.abs(target.col - x) + Math.abs(target.row - y);
                }
            }
        }
        return cellBuffer;
    }

    /**
     * Returns the cell opposite the facing: direction 0 (facing col + 1) gives col - 1, and
     * direction 2 gives row + 1. The result is written into the shared cellBuffer.
     */
    public final byte[] getCellBehind() {
        switch (this.direction) {
            case 0:
                cellBuffer[0] = (byte) (this.col - 1);
                cellBuffer[1] = this.row;
                break;
            case 1:
                cellBuffer[0] = (byte) (this.col + 1);
                cellBuffer[1] = this.row;
                break;
            case 2:
                cellBuffer[0] = this.col;
                cellBuffer[1] = (byte) (this.row + 1);
                break;
            case 3:
                cellBuffer[0] = this.col;
                cellBuffer[1] = (byte) (this.row - 1);
                break;
            default:
                break;
        }
        // Falls back to the unit's own cell when the cell behind cannot be entered.
        if (!PartyScreen.instance.grid.isPassable(cellBuffer[0], cellBuffer[1])) {
            cellBuffer[0] = this.col;
            cellBuffer[1] = this.row;
        }
        return cellBuffer;
    }

    /**
     * Returns the cost of entering the neighbour, or -1 when the neighbour holds an enemy, is
     * impassable, costs at least the remaining budget, or differs in height by more than the jump
     * value.
     */
    private int stepCost(int fromCol, int fromRow, int toCol, int toRow, int remaining, int jump) {
        if (this.canPass(toCol, toRow)) {
            int cost = this.moveCost(fromCol, fromRow, toCol, toRow);
            if (remaining > cost && jump >= Math.abs(this.battleMap.heightDifference(fromCol, fromRow, toCol, toRow))) {
                return cost;
            }
        }
        return -1;
    }

    /**
     * Returns 10000 for a cell without a walkable tile. Otherwise it is the tile's cost, plus 1
     * when the height changes by more than one layer; a cost-2 tile two layers up costs 3.
     */
    private int moveCost(int fromCol, int fromRow, int toCol, int toRow) {
        CommandIcon tile;
        if ((tile = this.battleMap.getWalkableTile(toCol, toRow)) == null) {
            return 10000;
        }
        int climb = 0;
        if (Math.abs(this.battleMap.heightDifference(fromCol, fromRow, toCol, toRow)) > 1) {
            climb = 1;
        }
        return climb + tile.getMoveCost();
    }

    /**
     * Only a unit of a different teamId blocks the way, so allies can be walked through. Ending on
     * an ally's cell is prevented separately by clearOtherMarks.
     */
    private boolean canPass(int col, int row) {
        if (!this.battleMap.isPassable(col, row)) {
            return false;
        }
        for (int i = 0; i < this.battle.entries.size(); i++) {
            BattleUnit other;
            if ((other = (BattleUnit) this.battle.entries.elementAt(i)).col == col && other.row == row
                    && this.teamId != other.teamId) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts any unit on the cell, whatever its team.
     */
    private boolean isOccupied(int col, int row) {
        for (int i = 0; i < this.battle.entries.size(); i++) {
            BattleUnit other;
            if ((other = (BattleUnit) this.battle.entries.elementAt(i)).col == col && other.row == row) {
                return true;
            }
        }
        return false;
    }

    /**
     * buildPath must read cellFlags before clearFlags wipes them. The cursor is hidden during the
     * walk and then moved to wherever the unit ended up.
     */
    public final void commitMove(byte col, byte row) {
        this.buildPath(col, row);
        this.battleMap.clearFlags();
        this.battleMap.cursorVisible = false;
        this.playSteps(pendingSteps);
        this.battle.cursor.cellX = this.col;
        this.battle.cursor.cellY = this.row;
    }

    // Walks back from the destination along the recorded flags and stacks the steps.
    public final void buildPath(byte col, byte row) {
        // Each pass reads the slot with the largest budget at the current cell, which names the
        // edge the best budget came through. It steps back across that edge and pushes a step
        // walking the other way. Example: slot 1 (from the left) at (5,3) pushes a direction-0
        // step and moves on to (4,3). The loop stops at the unit's own cell.
        while (col != this.col || row != this.row) {
            byte dir = computeDirection(this.battleMap.cellFlags[row][col]);
            BytePair step = new BytePair(col, row);
            pendingSteps.push(step);
            switch (dir) {
                case 0:
                    step.direction = 1;
                    col++;
                    break;
                case 1:
                    step.direction = 0;
                    col--;
                    break;
                case 2:
                    step.direction = 3;
                    row--;
                    break;
                case 3:
                    step.direction = 2;
                    row++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the index of the largest slot. On equal values the lower index is kept, so right
     * wins over left at equal budgets.
     */
    private static byte computeDirection(short[] flags) {
        byte best = 0;
        short max = flags[0];

        for (byte i = 1; i < flags.length; ++i) {
            if (flags[i] > max) {
                best = i;
                max = flags[i];
            }
        }

        return best;
    }

    /**
     * Pops and animates every queued step in one blocking call. The unit stays in state 1 with the
     * cursor hidden until the last step, then shows the cursor and returns to state 0.
     */
    private void playSteps(Stack steps) {
        this.state = 1;
        this.battleMap.cursorVisible = false;

        while (steps.size() > 0) {
            switch (((BytePair) steps.pop()).direction) {
                case 0:
                    this.walkRight();
                    break;
                case 1:
                    this.walkLeft();
                    break;
                case 2:
                    this.walkUp();
                    break;
                case 3:
                    this.walkDown();
                    break;
                default:
                    break;
            }
        }

        this.battleMap.cursorVisible = true;
        this.state = 0;
    }

    /**
     * Runs at most one queued step per call and returns false once the stack is empty, so a caller
     * can advance a walk one step at a time.
     */
    public final boolean playNextStep() {
        this.state = 1;
        if (pendingSteps.size() > 0) {
            switch (((BytePair) pendingSteps.pop()).direction) {
                case 0:
                    this.walkRight();
                    break;
                case 1:
                    this.walkLeft();
                    break;
                case 2:
                    this.walkUp();
                    break;
                case 3:
                    this.walkDown();
                    break;
                default:
                    break;
            }

            this.state = 0;
            return true;
        }
        this.state = 0;
        return false;
    }

    /**
     * x and y give the screen position for the idle pose. The walking and jumping states instead
     * shift the sprite's stored position by the camera. The attack, reaction and fade drawings
     * compute their position from the cell. Flying units (moveType 1) are drawn 5 px higher in the
     * idle, attack and reaction states.
     */
    public final void paint(Graphics graphics, int x, int y) {
        if (this.unitData.moveType == 1) {
            y -= 5;
        }

        if (this.state == 0) {
            // animMode 0, 1 and 2 set 4, 2 and 6 calls per frame, so mode 1 cycles fastest. Mode 4
            // holds the crouch frame, and other modes keep the current frame.
            switch (this.unitData.animMode) {
                case 0:
                    this.animSpeed = 4;
                    this.advanceAnimation();
                    break;
                case 1:
                    this.animSpeed = 2;
                    this.advanceAnimation();
                    break;
                case 2:
                    this.animSpeed = 6;
                    this.advanceAnimation();
                    break;
                case 4:
                    this.setCrouchFrame();
                    break;
                default:
                    break;
            }

            this.sprite.setPosition(x, y);
            this.sprite.paint(graphics);
        } else if (this.state == 1) {
            // move adds the camera offset to the map-space position the walk methods last set with
            // setPosition.
            this.sprite.move(PartyScreen.cameraX, PartyScreen.cameraY);
            this.advanceAnimation();
            this.sprite.paint(graphics);
        } else if (this.state == 2) {
            int drawX = this.getPixelX() + PartyScreen.cameraX;
            int drawY = this.getPixelY() + PartyScreen.cameraY;
            if (this.unitData.moveType == 1) {
                drawY -= 5;
            }

            this.paintFrames(graphics, this.attackSprite, this.attackStep.bodyParts, drawX, drawY);
            this.paintStateIcon(graphics, drawX, drawY);
            // Returns here because the state icon was already drawn at the cell position, not at
            // the sprite.
            return;
        } else if (this.state == 3) {
            int drawX = this.getPixelX() + PartyScreen.cameraX;
            int drawY = this.getPixelY() + PartyScreen.cameraY;
            if (this.unitData.moveType == 1) {
                drawY -= 5;
            }

            this.paintFramesTinted(graphics, this.reactionSprite, this.reactionStep.bodyParts, drawX, drawY);
            this.paintStateIcon(graphics, drawX, drawY);
            return;
        } else if (this.state == 4) {
            this.sprite.move(PartyScreen.cameraX, PartyScreen.cameraY);
            this.sprite.paint(graphics);
        } else if (this.state == 5) {
            // While fading in, each paint draws the sprite through paintFaded at the current
            // alpha, then raises the alpha by 0x0F000000.
            if (this.fadeAlpha != -16777216) {
                this.paintFaded(graphics, this.fadeAlpha);
                this.fadeAlpha += 251658240;
            } else {
                this.state = 0;
                this.sprite.setPosition(x, y);
                this.advanceAnimation();
                this.sprite.paint(graphics);
            }
        } else {
            return;
        }

        // States 0, 1, 4 and 5 draw the state icon at the sprite's current position.
        this.paintStateIcon(graphics, this.sprite.getX(), this.sprite.getY());
    }

    /**
     * Draws only the state at stateIconIndex, so several states take turns as advanceAnimation
     * rotates the index. With no states, nothing is drawn.
     */
    private void paintStateIcon(Graphics graphics, int x, int y) {
        if (this.stateIconIndex < this.unitData.states.size()) {
            ((UnitState) this.unitData.states.elementAt(this.stateIconIndex)).draw(graphics, x, y);
        }
    }

    /**
     * Draws the weapon layer of the current attack or reaction frame over the unit. During an
     * attack it also shows a label: the item's name when the item skill is used, otherwise the
     * skill's name.
     */
    public final void paintIndicator(Graphics graphics) {
        int x = this.getPixelX() + PartyScreen.cameraX;
        int y = this.getPixelY() + PartyScreen.cameraY;
        if (this.state == 2) {
            this.paintFrames(graphics, this.weaponSprite, this.attackStep.weaponParts, x, y);
            if (this.currentSkill != null) {
                if (this.currentSkill.equals(this.attackSkill)) {
                    DialogRenderer.drawLabel(this.currentSkill.skillName, 10);
                } else if (this.currentSkill.equals(this.itemSkill)) {
                    DialogRenderer.drawLabel(this.item.name, 10);
                } else {
                    DialogRenderer.drawLabel(this.currentSkill.skillName, 10);
                }
            }
        } else if (this.state == 3) {
            this.paintFrames(graphics, this.weaponSprite, this.reactionStep.weaponParts, x, y);
        }
    }

    /**
     * effectPosition 0 draws the effect on the attacker, and 1 draws it on each target. Basic and
     * critical attacks show it only on targets that were hit and not blocked; other skills show it
     * on every target.
     */
    public final void paintEffect(Graphics graphics) {
        if (this.state == 2) {
            if (this.attackStep.effectPosition == 0) {
                int x = this.getPixelX() + PartyScreen.cameraX;
                int y = this.getPixelY() + PartyScreen.cameraY;
                this.paintFrames(graphics, this.effectSprite, this.attackStep.effectParts, x, y);
            } else if (this.attackStep.effectPosition == 1) {
                for (int i = 0; i < this.targets.size(); ++i) {
                    BattleUnit target = (BattleUnit) this.targets.elementAt(i);
                    int x = target.getPixelX() + PartyScreen.cameraX;
                    int y = target.getPixelY() + PartyScreen.cameraY;
                    if (this.isNotBasicAttack(this.currentSkill) || target.hit && !target.blocked) {
                        this.paintFrames(graphics, this.effectSprite, this.attackStep.effectParts, x, y);
                    }
                }
            }
        }
    }

    /**
     * Draws each body part of the current frame. side selects the offset and frame column: 1 for
     * directions 0 and 2, 0 for 1 and 3. For the mirrored directions 0 and 3, x is reflected
     * within the tile as x + TILE_WIDTH - width - offsetX, so a part 4 px from the left edge ends
     * up 4 px from the right edge.
     */
    private void paintFrames(Graphics graphics, Sprite frameSprite, Codes[] parts, int x, int y) {
        int side = 0;
        switch (this.direction) {
            case 0:
                side = 1;
                break;
            case 1:
                side = 0;
                break;
            case 2:
                side = 1;
                break;
            case 3:
                side = 0;
                break;
            default:
                break;
        }

        for (int i = 0; i < parts.length; ++i) {
            int drawX;
            if (this.isFacingRight()) {
                frameSprite.setTransform(Sprite.TRANS_MIRROR);
                drawX = x + DistanceCalc.TILE_WIDTH - frameSprite.getWidth() - parts[i].offsetX[side];
            } else {
                frameSprite.setTransform(Sprite.TRANS_NONE);
                drawX = parts[i].offsetX[side] + x;
            }

            int drawY = parts[i].offsetY[side] + y;
            frameSprite.setFrame(parts[i].frame[side]);
            frameSprite.setPosition(drawX, drawY);
            frameSprite.paint(graphics);
        }
    }

    /**
     * Places parts the same way as paintFrames, but each part is rendered into the shared 40x52
     * buffer, read back as ARGB, and drawn with drawRGB so it can be recoloured. Background pixels
     * become transparent. On a hit whose reaction frame is tinted, every other pixel becomes a
     * solid colour.
     */
    private void paintFramesTinted(Graphics graphics, Sprite frameSprite, Codes[] parts, int x, int y) {
        int side = 0;
        switch (this.direction) {
            case 0:
                side = 1;
                break;
            case 1:
                side = 0;
                break;
            case 2:
                side = 1;
                break;
            case 3:
                side = 0;
                break;
            default:
                break;
        }

        int color = this.tintColor - 16777216;

        for (int i = 0; i < parts.length; ++i) {
            int drawX;
            if (this.isFacingRight()) {
                frameSprite.setTransform(Sprite.TRANS_MIRROR);
                drawX = x + DistanceCalc.TILE_WIDTH - frameSprite.getWidth() - parts[i].offsetX[side];
            } else {
                frameSprite.setTransform(Sprite.TRANS_NONE);
                drawX = parts[i].offsetX[side] + x;
            }

            int drawY = parts[i].offsetY[side] + y;
            frameSprite.setFrame(parts[i].frame[side]);
            frameSprite.setPosition(0, 0);
            // The buffer is cleared to black before every part, so each part is read back on its
            // own.
            tintGraphics.fillRect(0, 0, 40, 52);
            frameSprite.paint(tintGraphics);
            tintBuffer.getRGB(tintPixels, 0, tintBuffer.getWidth(), 0, 0, tintBuffer.getWidth(), tintBuffer.getHeight());

            // opaque black is the buffer background and becomes transparent
            for (int p = 0; p < tintPixels.length; ++p) {
                if (tintPixels[p] == -16777216) {
                    tintPixels[p] = 0;
                } else if (this.hit && this.reactionStep.tinted) {
                    if (this.blocked) {
                        // A blocked hit uses the reaction animation's tint value as stored. An
                        // unblocked hit uses the skill tint, forced opaque above.
                        tintPixels[p] = this.reactionAnim.tintColor;
                    } else {
                        tintPixels[p] = color;
                    }
                }
            }

            graphics.drawRGB(tintPixels, 0, 40, drawX, drawY, 40, 52, true);
        }
    }

    /**
     * Keeps each sprite pixel's RGB and replaces its alpha with the given byte. For example, alpha
     * 0x78000000 draws the unit at 120/255 opacity, while background pixels stay fully
     * transparent.
     */
    private void paintFaded(Graphics graphics, int alpha) {
        this.sprite.setPosition(0, 0);
        tintGraphics.fillRect(0, 0, 40, 52);
        this.sprite.paint(tintGraphics);
        tintBuffer.getRGB(tintPixels, 0, tintBuffer.getWidth(), 0, 0, tintBuffer.getWidth(), tintBuffer.getHeight());

        for (int p = 0; p < tintPixels.length; ++p) {
            if (tintPixels[p] == -16777216) {
                tintPixels[p] = 0;
            } else {
                tintPixels[p] = (tintPixels[p] & 0xffffff) + alpha;
            }
        }

        graphics.drawRGB(tintPixels, 0, 40, this.getPixelX() + PartyScreen.cameraX,
                this.getPixelY() + PartyScreen.cameraY, 40, 52, true);
    }

    /**
     * Blocking 17-frame fade that redraws the scene each frame. tintBuffer is a mutable image, so
     * MIDP keeps its pixels opaque with alpha 0xFF. Adding alpha, which drops by 0x0F000000 per
     * frame, lowers that byte by 15 each frame through int wrap-around: 255 on frame 0, 15 on
     * frame 16, with 30 ms between frames.
     */
    private void playFadeOut(Graphics graphics) {
        int alpha = 0;

        for (int frame = 0; frame < 17; ++frame) {
            this.battle.renderFrame();
            this.sprite.setPosition(0, 0);
            tintGraphics.fillRect(0, 0, 40, 52);
            this.sprite.paint(tintGraphics);
            tintBuffer.getRGB(tintPixels, 0, tintBuffer.getWidth(), 0, 0, tintBuffer.getWidth(), tintBuffer.getHeight());

            for (int p = 0; p < tintPixels.length; ++p) {
                if (tintPixels[p] == -16777216) {
                    tintPixels[p] = 0;
                } else {
                    tintPixels[p] = (tintPixels[p] & ~0) + alpha;
                }
            }

            graphics.drawRGB(tintPixels, 0, 40, this.getPixelX() + PartyScreen.cameraX,
                    this.getPixelY() + PartyScreen.cameraY, 40, 52, true);
            this.battle.game.flushGraphics();
            alpha -= 251658240;
            GameUtil.sleep(30);
        }
    }

    /**
     * True for directions 0 and 3, the two that are drawn with TRANS_MIRROR.
     */
    private boolean isFacingRight() {
        switch (this.direction) {
            case 0:
                return true;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the walk frame for the current direction, then counts a tick. Every animSpeed-th call
     * advances walkFrame and rotates the state icon. With animSpeed 4 the frame changes every
     * fourth call, and the four-frame cycle repeats every 16 calls. walkFrame stays in 0..3
     * through the modulo, so indexing WALK_FRAMES directly stays in bounds.
     */
    private void advanceAnimation() {
        switch (this.direction) {
            case 0:
                this.sprite.setFrame(WALK_FRAMES[this.walkFrame] + 3);
                this.sprite.setTransform(Sprite.TRANS_MIRROR);
                break;
            case 1:
                this.sprite.setFrame(WALK_FRAMES[this.walkFrame]);
                this.sprite.setTransform(Sprite.TRANS_NONE);
                break;
            case 2:
                this.sprite.setFrame(WALK_FRAMES[this.walkFrame] + 3);
                this.sprite.setTransform(Sprite.TRANS_NONE);
                break;
            case 3:
                this.sprite.setFrame(WALK_FRAMES[this.walkFrame]);
                this.sprite.setTransform(Sprite.TRANS_MIRROR);
                break;
            default:
                break;
        }

        ++this.animTick;
        // The tick counter wraps at animSpeed. If animSpeed drops while animTick is above it, the
        // next modulo still brings animTick back into range.
        this.animTick = (byte) (this.animTick % this.animSpeed);
        if (this.animTick == 0) {
            this.walkFrame = (byte) ((this.walkFrame + 1) % 4);
            ++this.stateIconIndex;
            if (this.stateIconIndex >= this.unitData.states.size()) {
                this.stateIconIndex = 0;
            }
        }
    }

    /**
     * A clean hit also clears blocked, which a previous block may have left set.
     */
    public final void markHit() {
        this.hit = true;
        this.blocked = false;
    }

    /**
     * Only hit is cleared. blocked keeps its old value, but every reader checks hit first.
     */
    public final void markMissed() {
        this.hit = false;
    }

    /**
     * A block counts as a hit: applySkillState still deals reduced damage, and runAttack picks the
     * block reaction.
     */
    public final void markBlocked() {
        this.hit = true;
        this.blocked = true;
    }

    /**
     * Basic and critical attacks use the given unit's weapon range, category-1 skills use 3,
     * category-2 and item skills use 100, and anything else gives -1. The category is judged
     * against this unit's skills, even when unit is another one.
     */
    public final int getHeightRange(BattleUnit unit, SkillData skill) {
        switch (this.skillCategory(skill)) {
            case 0:
                return unit.unitData.weapon.getRange();
            case 1:
                return 3;
            case 2:
                return 100;
            case 3:
                return 100;
            default:
                return -1;
        }
    }

    /**
     * Returns 0 for this unit's attack or critical skill and 3 for its item skill. Otherwise it
     * returns 1 for type 0, 2 for type 1 and -1 for other types. skill must not be null, because
     * equals is called on it.
     */
    private byte skillCategory(SkillData skill) {
        if (!skill.equals(this.attackSkill) && !skill.equals(this.criticalSkill)) {
            if (skill.equals(this.itemSkill)) {
                return 3;
            }
            if (skill.type == 0) {
                return 1;
            }
            if (skill.type == 1) {
                return 2;
            }
            return -1;
        }
        return 0;
    }

    private boolean isNotBasicAttack(SkillData skill) {
        return !skill.equals(this.attackSkill) && !skill.equals(this.criticalSkill);
    }

    /**
     * Items cannot miss or be blocked here: every target is marked hit and unblocked before the
     * shared attack sequence runs.
     */
    public final void resolveItemUse(SkillData skillData, Vector targets, int targetCol, int targetRow, Item item) {
        for (int i = targets.size() - 1; i >= 0; --i) {
            BattleUnit unit = (BattleUnit) targets.elementAt(i);
            unit.hit = true;
            unit.blocked = false;
        }

        this.runAttack(skillData, targets, targetCol, targetRow, item);
    }

    public final void resolveAttack(SkillData skillData, Vector targets, int targetCol, int targetRow) {
        this.runAttack(skillData, targets, targetCol, targetRow, null);
    }

    /**
     * Blocking sequence for one action. It picks the skill (rolling a critical when none is
     * given), faces the target cell, loads the attack script and sprites, and assigns each target
     * a reaction. It then plays the script frame by frame, applies the item or skill results, and
     * releases the sprites. Targets' hit and blocked flags must be set before the call.
     */
    private void runAttack(SkillData skillData, Vector targets, int targetCol, int targetRow, Item item) {
        this.item = item;
        Sprite flashSprite = null;
        this.targets = targets;
        if (skillData == null) {
            // The critical roll compares the attacker only against the first target, even when
            // several targets are hit.
            this.critical = rollCritical(this, (BattleUnit) targets.elementAt(0));
            if (this.critical) {
                flashSprite = GameUtil.loadSprite("/images/title/flash.png", 5, 1);
                this.criticalSkill = this.unitData.getCriticalSkill();
                skillData = this.criticalSkill;
            } else {
                skillData = this.attackSkill;
            }
        } else {
            this.critical = false;
        }

        this.currentSkill = skillData;
        this.faceTowards(targetCol, targetRow);
        Chapter animation = TitleCanvas.instance.dataStore.loadEffectAttack(skillData.animationId);
        Image poseImage = this.unitData.getManImage().loadAltImage();
        // The alternate pose image holds 12 frames side by side, so each frame is one twelfth of
        // its width.
        this.attackSprite = new Sprite(poseImage, poseImage.getWidth() / 12, poseImage.getHeight());
        this.weaponSprite = this.unitData.weapon.createSprite();

        for (int i = 0; i < this.targets.size(); ++i) {
            BattleUnit targetUnit = (BattleUnit) this.targets.elementAt(i);
            Image targetPoseImage = targetUnit.unitData.getManImage().loadAltImage();

            // iconFrame values 1, 2, 4 and 5 give every target the support reaction on its normal
            // sprite. Other skills pick a block, hit or dodge reaction from the target's flags, on
            // a separate pose sprite.
            if (this.currentSkill.iconFrame != 1 && this.currentSkill.iconFrame != 4
                    && this.currentSkill.iconFrame != 2
                    && this.currentSkill.iconFrame != 5) {
                EntryList effect;
                if (targetUnit.hit) {
                    if (targetUnit.blocked) {
                        effect = targetUnit.unitData.getBlockReaction();
                    } else {
                        effect = targetUnit.unitData.getHitReaction();
                    }
                } else {
                    effect = targetUnit.unitData.getDodgeReaction();
                }

                targetUnit.reactionAnim = effect;
                targetUnit.reactionSprite = new Sprite(targetPoseImage, targetPoseImage.getWidth() / 12,
                        targetPoseImage.getHeight());
            } else {
                targetUnit.reactionSprite = targetUnit.sprite;
                targetUnit.reactionAnim = targetUnit.unitData.getSupportReaction();
            }

            targetUnit.weaponSprite = targetUnit.unitData.weapon.createSprite();
            targetUnit.tintColor = this.currentSkill.tintColor;
        }

        // Skills other than the basic and critical attacks take their effect strip from the item
        // or from the effect file named by the animation, split into frameCount columns. Basic
        // attacks use the weapon's own effect.
        if (!skillData.equals(this.attackSkill) && !skillData.equals(this.criticalSkill)) {
            if (item != null) {
                this.effectSprite = item.loadEffectSprite(animation.frameCount);
            } else {
                Image effectImage = GameUtil.loadImage("/images/effect/" + animation.effectFile);
                this.effectSprite = new Sprite(effectImage, effectImage.getWidth() / animation.frameCount, effectImage.getHeight());
            }
        } else {
            this.effectSprite = this.unitData.weapon.createEffectSprite(animation.frameCount);
        }

        // Terrain is drawn once into the back buffer. Each later frame blits that buffer and
        // redraws only the objects, so this unit's new attack frame appears without repainting the
        // terrain.
        this.battleMap.drawTerrain(TitleCanvas.instance.bufferGraphics);
        // A critical first plays every frame of the five-frame flash strip, 13 px left of and 14
        // px above the sprite, at 30 ms per frame.
        if (flashSprite != null) {
            for (int i = 0; i < flashSprite.getFrameSequenceLength(); ++i) {
                this.battle.graphics.drawImage(TitleCanvas.instance.bufferImage, 0, 0, 0);
                this.battleMap.drawObjects();
                flashSprite.setPosition(this.sprite.getX() - 13, this.sprite.getY() - 14);
                flashSprite.paint(this.battle.graphics);
                flashSprite.nextFrame();
                this.battle.game.flushGraphics();
                GameUtil.sleep(30);
            }
        }

        // State 2 is set before the step loop so that drawObjects paints this unit through paint's
        // attack branch.
        this.state = 2;
        if (this.critical) {
            // A critical also vibrates the device for 500 ms.
            Display.getDisplay(GameMIDlet.instance).vibrate(500);
        }

        // Narrows the drawn range during the animation to half a screen in half-tiles plus 4, then
        // widens it to plus 6 afterwards. With a 240 px screen and 32 px tiles, that is 240 / 16 /
        // 2 + 4 = 11.
        this.battleMap.viewRangeX = TitleCanvas.screenWidth / (DistanceCalc.TILE_WIDTH / 2) / 2 + 4;
        this.battleMap.viewRangeY = TitleCanvas.screenHeight / (DistanceCalc.TILE_HEIGHT / 2) / 2 + 4;
        this.battleMap.cursorVisible = false;

        for (int i = 0; i < animation.steps.length; ++i) {
            this.attackStep = animation.steps[i];
            long startTime = System.currentTimeMillis();
            this.battle.graphics.drawImage(TitleCanvas.instance.bufferImage, 0, 0, 0);
            this.battleMap.drawObjects();
            this.battle.game.flushGraphics();
            long endTime = System.currentTimeMillis();
            int delay;
            // Sleeps only the part of the step's delay not already spent drawing. A step with
            // delay 100 that took 30 ms to draw waits 70 ms; a slower frame gets no sleep.
            if ((delay = this.attackStep.delay - (int) (endTime - startTime)) > 0) {
                GameUtil.sleep(delay);
            }

            // The projectile and the reactions are triggered on the script step whose index
            // matches, right after that step's frame is shown.
            if (animation.projectileStep == i) {
                this.projecting = true;
                this.animateProjectile(animation, targetCol, targetRow);
            }

            this.projecting = false;
            if (animation.reactionStep == i) {
                this.playReactions(targets);
            }
        }

        this.battleMap.viewRangeX = TitleCanvas.screenWidth / (DistanceCalc.TILE_WIDTH / 2) / 2 + 6;
        this.battleMap.viewRangeY = TitleCanvas.screenHeight / (DistanceCalc.TILE_HEIGHT / 2) / 2 + 6;
        // Items with frame 0 show and add hpHeal, or mpHeal when hpHeal is 0. Every item then
        // applies its effects to each target.
        if (item != null) {
            for (int i = 0; i < targets.size(); ++i) {
                BattleUnit targetUnit = (BattleUnit) targets.elementAt(i);
                if (item.frame == 0) {
                    if (item.hpHeal != 0) {
                        DialogRenderer.drawRollingNumber(healDigits, item.hpHeal, targetUnit.getPixelX() + PartyScreen.cameraX,
                                targetUnit.getPixelY() + PartyScreen.cameraY);
                        targetUnit.unitData.addHp(item.hpHeal);
                    } else {
                        DialogRenderer.drawRollingNumber(healDigits, item.mpHeal, targetUnit.getPixelX() + PartyScreen.cameraX,
                                targetUnit.getPixelY() + PartyScreen.cameraY);
                        targetUnit.unitData.addMp(item.mpHeal);
                    }
                }

                item.applyEffects(targetUnit.unitData);
            }
        } else {
            this.applySkillState(skillData, targets);
        }

        // Clears the range flags and drops the per-attack sprites and skills before the garbage
        // collection request, so the next action starts from state 0.
        this.battleMap.clearFlags();
        this.state = 0;
        this.attackSprite = null;
        this.reactionSprite = null;
        this.weaponSprite = null;
        this.effectSprite = null;
        this.criticalSkill = null;
        this.itemSkill = null;
        System.gc();
    }

    /**
     * For each target: a hit is scaled for critical and block, then damage or healing is applied
     * by effectType. Unblocked hits also apply the skill's states and the target's equipment
     * effects. Defeated units get loot, removal and a fade-out. Experience for each target is
     * levelFactor * gain / 100, summed, and granted only to a living unit of team -1.
     */
    private void applySkillState(SkillData skillData, Vector targets) {
        int expAccumulator = 0;
        int baseGain = 0;

        for (int i = 0; i < targets.size(); ++i) {
            BattleUnit opponent = (BattleUnit) targets.elementAt(i);
            int levelFactor;
            int expGain;
            if (opponent.hit) {
                if (this.critical) {
                    // Example: damage 40 becomes 60 on a critical, and a block then makes it 60 *
                    // 2 / 10 = 12.
                    opponent.damage = opponent.damage * 3 / 2;
                }

                if (opponent.blocked) {
                    opponent.damage = opponent.damage * 2 / 10;
                    opponent.unitData.addHp(-opponent.damage);
                    if (skillData.iconFrame == 0 || skillData.iconFrame == 3) {
                        DialogRenderer.drawRollingNumber(this.critical ? criticalDigits : damageDigits, opponent.damage,
                                opponent.sprite.getX(), opponent.sprite.getY());
                    }

                    levelFactor = this.getLevelFactor(opponent);
                    // baseGain still holds the value from the last unblocked hit earlier in this
                    // loop, or 0 before any. A block on the first target is worth 2, and a kill
                    // adds 30.
                    expGain = baseGain + 2;
                    if (!opponent.isAlive()) {
                        expGain += 30;
                        this.grantLoot(this, opponent);
                        PartyScreen.instance.battleMenu.removeUnit(opponent);
                        opponent.playFadeOut(this.battle.graphics);
                    }
                } else {
                    if (skillData.iconFrame == 0 || skillData.iconFrame == 3
                            || skillData.iconFrame == 2 || skillData.iconFrame == 5) {
                        switch (opponent.effectType) {
                            case 0:
                                opponent.unitData.addHp(opponent.damage);
                                DialogRenderer.drawRollingNumber(healDigits, opponent.damage,
                                        opponent.sprite.getX(), opponent.sprite.getY());
                                break;
                            case 1:
                                opponent.unitData.addHp(-opponent.damage);
                                DialogRenderer.drawRollingNumber(this.critical ? criticalDigits : damageDigits,
                                        opponent.damage, opponent.sprite.getX(), opponent.sprite.getY());
                                break;
                            case 2:
                                opponent.unitData.addMp(opponent.damage);
                                DialogRenderer.drawRollingNumber(healDigits, opponent.damage,
                                        opponent.sprite.getX(), opponent.sprite.getY());
                                break;
                            case 3:
                                opponent.unitData.addMp(-opponent.damage);
                                DialogRenderer.drawRollingNumber(this.critical ? criticalDigits : damageDigits,
                                        opponent.damage, opponent.sprite.getX(), opponent.sprite.getY());
                                break;
                            default:
                                break;
                        }
                    }

                    // Finished states are removed from the attacker before the skill's own effects
                    // land on the target.
                    this.unitData.removeFinishedStates(true);
                    skillData.applyEffects(opponent.unitData);

                    for (int j = 0; j < opponent.unitData.equipment.size(); ++j) {
                        Object equipped;
                        if ((equipped = opponent.unitData.equipment.elementAt(j)) != null && equipped instanceof MapObject) {
                            ((MapObject) equipped).applyEffects(opponent.unitData);
                        }
                    }

                    // Example: a basic attack on one target of equal level gives 5, or 35 if it
                    // kills. Two levels above the target, the factor is 25, so 35 * 25 / 100 = 8
                    // after integer division.
                    baseGain = this.getExpGain(skillData, targets);
                    levelFactor = this.getLevelFactor(opponent);
                    expGain = baseGain;
                    if (!opponent.isAlive()) {
                        // The kill bonus of 30 applies to the basic attack and to skills of type 0
                        // or 1. Other types get no bonus.
                        if (!skillData.equals(this.attackSkill)) {
                            switch (skillData.type) {
                                case 0:
                                    expGain += 30;
                                    break;
                                case 1:
                                    expGain += 30;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            expGain += 30;
                        }
                        this.grantLoot(this, opponent);
                        PartyScreen.instance.battleMenu.removeUnit(opponent);
                        opponent.playFadeOut(this.battle.graphics);
                    }
                }
            } else {
                // A miss is worth the last baseGain plus 1, so a first target that dodges gives 1
                // before the level factor.
                levelFactor = this.getLevelFactor(opponent);
                expGain = baseGain + 1;
            }

            // The level factor is applied per target, so each target's level scales only its own
            // share.
            expAccumulator = expAccumulator + levelFactor * expGain / 100;
            // Skills with iconFrame 0 or 3 turn the target to face the attacker afterwards.
            if (skillData.iconFrame == 0 || skillData.iconFrame == 3) {
                opponent.faceOpponent(this);
            }
        }

        // Only units of team -1 gain experience, and only if they survived the action.
        if (this.teamId == -1 && this.isAlive()) {
            this.unitData.gainExperience(expAccumulator, this);
        }
    }

    /**
     * Runs only when a team -1 unit defeats a unit of another team. Slots are checked from last to
     * first, each with rollDrop's chance for its index. The first success is added to saveData and
     * announced, so at most one piece drops per defeat.
     */
    private void grantLoot(BattleUnit winner, BattleUnit loser) {
        if (winner.teamId == -1 && loser.teamId != -1) {
            for (int i = loser.unitData.equipment.size() - 1; i >= 0; --i) {
                Object loot;
                if ((loot = loser.unitData.equipment.elementAt(i)) != null && rollDrop(i)) {
                    PartyScreen.instance.saveData.addItem(loot);
                    if (loot instanceof Item) {
                        DialogRenderer.showMessageAndWait("\u7372\u5f97\u7269\u54c1" + loot.toString(), GameUtil.centerY(20));
                        return;
                    }
                    DialogRenderer.showMessageAndWait("\u7372\u5f97\u88dd\u5099" + loot.toString(), GameUtil.centerY(20));
                    return;
                }
            }
        }
    }

    // Drop chance by equipment slot; later slots drop more often.
    private static boolean rollDrop(int slot) {
        // If randomInt(100) returns 0 to 99, slot 0 drops on 97 to 99 (3 in 100) and slot 5 on 71
        // to 99 (29 in 100). Slots from 6 on never drop.
        int roll = GameUtil.randomInt(100);
        switch (slot) {
            case 0:
                return roll > 96;
            case 1:
                return roll > 94;
            case 2:
                return roll > 90;
            case 3:
                return roll > 85;
            case 4:
                return roll > 75;
            case 5:
                return roll > 70;
            default:
                return false;
        }
    }

    /**
     * Takes the direction opposite to the other unit's facing. If the attacker faces direction 0
     * (toward col + 1), this unit turns to 1.
     */
    private void faceOpponent(BattleUnit other) {
        switch (other.direction) {
            case 0:
                this.setDirection((byte) 1);
                break;
            case 1:
                this.setDirection((byte) 0);
                break;
            case 2:
                this.setDirection((byte) 3);
                break;
            case 3:
                this.setDirection((byte) 2);
                break;
            default:
                break;
        }
    }

    /**
     * Single target: a basic attack gives 5, type 0 skills 10, and type 1 skills 15, except
     * iconFrame 1, 2, 4 or 5, which give 10. Several targets: 3, 8 and 10. Any other skill type
     * gives 1.
     */
    private int getExpGain(SkillData skillData, Vector targets) {
        if (targets.size() == 1) {
            if (skillData.equals(this.attackSkill)) {
                return 5;
            }
            switch (skillData.type) {
                case 0:
                    return 10;
                case 1:
                    if (skillData.iconFrame != 1 && skillData.iconFrame != 4) {
                        if (skillData.iconFrame != 2 && skillData.iconFrame != 5) {
                            return 15;
                        }
                        return 10;
                    }
                    return 10;
                default:
                    break;
            }
        } else {
            if (skillData.equals(this.attackSkill)) {
                return 3;
            }
            switch (skillData.type) {
                case 0:
                    return 8;
                case 1:
                    if (skillData.iconFrame != 1 && skillData.iconFrame != 4) {
                        if (skillData.iconFrame != 2 && skillData.iconFrame != 5) {
                            return 10;
                        }
                        return 10;
                    }
                    return 10;
                default:
                    break;
            }
        }
        return 1;
    }

    /**
     * Weapon type 1 fires an arrow along an arc between the two cells' screen points. Otherwise,
     * an animation with a projectile moves the effect sprite in a straight line. Both loops block,
     * one waitFrame per move.
     */
    private void animateProjectile(Chapter animation, int targetCol, int targetRow) {
        if (this.unitData.weapon.type == 1) {
            // bow: the arrow flies along an arc above the higher end point
            int startX = DistanceCalc.isoX(this.col, this.row) + PartyScreen.cameraX + 12;
            int startY = this.battleMap.isoY(this.col, this.row, this.battleMap.tileLayers(this.col, this.row))
                    + PartyScreen.cameraY - 20;
            int endX = DistanceCalc.isoX(targetCol, targetRow) + PartyScreen.cameraX + 12;
            int endY = this.battleMap.isoY(targetCol, targetRow, this.battleMap.tileLayers(targetCol, targetRow))
                    + PartyScreen.cameraY - 20;
            int midX = (startX + endX) / 2;
            // The arc's middle point sits 40 px above the higher end, the one with the smaller y.
            // With start y 100 and end y 80, it is at 40.
            int peakY = (endY > startY ? startY : endY) - 40;
            Sprite arrow = GameUtil.loadSprite("/images/title/bowarrow.png", 3, 1);
            arcMover.sprite = arrow;
            arcMover.active = true;
            arcMover.setPath(startX, startY, endX, endY, midX, peakY);
            this.effectSprite.setPosition(startX, startY);

            // Blocks until the arc follower clears active, drawing the arrow once per frame.
            while (arcMover.active) {
                arcMover.moveAndPaint(this.battle.graphics);
                this.battle.waitFrame();
            }
            return;
        }

        // The straight path takes 10 positions at from + i * step for i = 0 to 9, with step
        // truncated by integer division. From x 0 to 105 the step is 10, so the sprite is last
        // placed at 90.
        if (animation.hasProjectile) {
            int fromX;
            int fromY;
            int toX;
            int toY;
            if (animation.projectileDirection == 0) {
                fromX = DistanceCalc.isoX(targetCol, targetRow) + PartyScreen.cameraX;
                fromY = this.battleMap.isoY(targetCol, targetRow, this.battleMap.tileLayers(targetCol, targetRow))
                        + PartyScreen.cameraY;
                toX = DistanceCalc.isoX(this.col, this.row) + PartyScreen.cameraX;
                toY = this.battleMap.isoY(this.col, this.row, this.battleMap.tileLayers(this.col, this.row))
                        + PartyScreen.cameraY;
            } else {
                fromX = DistanceCalc.isoX(this.col, this.row) + PartyScreen.cameraX;
                fromY = this.battleMap.isoY(this.col, this.row, this.battleMap.tileLayers(this.col, this.row))
                        + PartyScreen.cameraY;
                toX = DistanceCalc.isoX(targetCol, targetRow) + PartyScreen.cameraX;
                toY = this.battleMap.isoY(targetCol, targetRow, this.battleMap.tileLayers(targetCol, targetRow))
                        + PartyScreen.cameraY;
            }

            // Direction 0 runs the straight path from the target cell back to the attacker; any
            // other value runs from the attacker to the target.
            int stepX = (toX - fromX) / 10;
            int stepY = (toY - fromY) / 10;

            for (int i = 0; i < 10; ++i) {
                this.effectSprite.setPosition(fromX + i * stepX, fromY + i * stepY);
                this.battle.waitFrame();
            }
        }
    }

    /**
     * For each target in order: move the cursor onto it, wait for the camera to scroll there, play
     * its reaction, then add the block or dodge panel. reactionAnim is cleared afterwards, so it
     * must be chosen again before the next attack.
     */
    private void playReactions(Vector targets) {
        for (int i = 0; i < targets.size(); i++) {
            BattleUnit target = (BattleUnit) targets.elementAt(i);
            this.battle.cursor.cellX = target.col;
            this.battle.cursor.cellY = target.row;
            this.battle.cursor.tileLevel = target.tileLevel;
            // Camera goals for the target. The loop below waits until both camera axes are within
            // 10 px of them.
            int cameraX = this.battle.cameraXFor(this.battle.cursor.isoX(this.battleMap));
            int cameraY = this.battle.cameraYFor(this.battle.cursor.isoY(this.battleMap));
            this.battleMap.cursorVisible = false;
            // wait until the camera has scrolled close to the target
            do {
                this.battle.waitFrame();
            } while (Math.abs(PartyScreen.cameraX - cameraX) >= 10 || Math.abs(PartyScreen.cameraY - cameraY) >= 10);

            // A clean hit plays its reaction as is. Blocks and dodges from skills with iconFrame 0
            // or 3 first turn the target toward the attacker.
            if (target.hit) {
                if (!target.blocked) {
                    target.playReactionAnim(target.reactionAnim);
                } else {
                    if (this.currentSkill.iconFrame == 0 || this.currentSkill.iconFrame == 3) {
                        target.faceOpponent(this);
                    }
                    target.playReactionAnim(target.reactionAnim);
                    DialogRenderer.slideInPanels(blockSprite, target.getPixelX() + PartyScreen.cameraX,
                            target.getPixelY() + PartyScreen.cameraY);
                }
            } else {
                if (this.currentSkill.iconFrame == 0 || this.currentSkill.iconFrame == 3) {
                    target.faceOpponent(this);
                }
                target.playReactionAnim(target.reactionAnim);
                DialogRenderer.slideInPanels(duckSprite, target.getPixelX() + PartyScreen.cameraX,
                        target.getPixelY() + PartyScreen.cameraY);
            }
            target.reactionAnim = null;
        }
    }

    /**
     * The critical chance is the attacker's total skill minus the defender's, plus the weapon's
     * critical value, compared with a random roll. Example: 30 - 25 + 10 = 15, so any roll of 15
     * or less is critical.
     */
    private static boolean rollCritical(BattleUnit attacker, BattleUnit defender) {
        return attacker.unitData.getTotalSkill() - defender.unitData.getTotalSkill()
                + attacker.unitData.weapon.critical >= GameUtil.randomInt(100);
    }

    /**
     * diff is this unit's level minus the other's. At or above the other's level, the factor falls
     * from 100 (same level) through 50, 25, 10, 5 to 0 at five or more levels ahead. Below it, the
     * factor rises from 120 at one level behind to 150.
     */
    private int getLevelFactor(BattleUnit other) {
        int diff;
        if ((diff = this.unitData.level - other.unitData.level) >= 0) {
            switch (diff) {
                case 0:
                    return 100;
                case 1:
                    return 50;
                case 2:
                    return 25;
                case 3:
                    return 10;
                case 4:
                    return 5;
                case 5:
                    return 0;
                default:
                    return 0;
            }
        }
        // Covers diff of -1 to -5 and anything lower, so four or more levels behind gives the
        // maximum of 150.
        switch (diff) {
            case -5:
                return 150;
            case -4:
                return 150;
            case -3:
                return 140;
            case -2:
                return 130;
            case -1:
                return 120;
            default:
                return 150;
        }
    }

    /**
     * Sets state 3 so paint draws reaction frames, and redraws the terrain into the back buffer
     * once. Each frame is then shown for 30 ms plus drawing time. Afterwards the reaction and
     * weapon sprites are released and the unit returns to state 0.
     */
    private void playReactionAnim(EntryList anim) {
        this.state = 3;
        this.battleMap.drawTerrain(TitleCanvas.instance.bufferGraphics);

        for (int i = 0; i < anim.frames.length; ++i) {
            this.reactionStep = anim.frames[i];
            this.battle.graphics.drawImage(TitleCanvas.instance.bufferImage, 0, 0, 0);
            this.battleMap.drawObjects();
            this.battle.game.flushGraphics();
            GameUtil.sleep(30);
        }

        this.state = 0;
        this.reactionSprite = null;
        this.weaponSprite = null;
    }

    /**
     * Map-space x of a cell's sprite, taken directly from DistanceCalc.tileX.
     */
    private int cellToPixelX(int col, int row) {
        return DistanceCalc.tileX(col, row) + 0;
    }

    /**
     * Map-space y of a cell's sprite, 31 px above the tile's screen y so the 52 px frame stands on
     * the tile.
     */
    private int cellToPixelY(int col, int row) {
        return this.battleMap.tileScreenY(col, row) - 31;
    }

    /**
     * Pixel position of the unit's current cell. Adding the camera offset gives screen
     * coordinates, as the attack, reaction and fade drawings do.
     */
    public final int getPixelX() {
        return this.cellToPixelX(this.col, this.row);
    }

    public final int getPixelY() {
        return this.cellToPixelY(this.col, this.row);
    }
}
