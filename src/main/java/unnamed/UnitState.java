/*
 * Describes one state effect read from a stream: icon frame, per-tick HP and MP loss, stat
 * changes, a periodic switch and interval, an action-blocking flag, a lifetime and an end-on-input
 * switch. isFinished compares the elapsed counter with the lifetime. On interval ticks,
 * applyToUnit subtracts HP and MP, shows the amount as rolling digits at the unit's screen
 * position and removes a unit that is no longer alive.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class UnitState {
    /** ID */
    public byte id;

    public byte type;

    public byte frame;

    public short hpLoss;

    public short mpLoss;

    public byte strength;
    public byte magic;

    public byte skill;
    public byte speed;
    public byte fire;
    public byte ice;
    public byte thunder;

    public byte moveRange;

    /** エフェクト */
    public boolean periodic;
    /** ターン間隔 */
    public byte interval = 1;

    public boolean disablesAction;

    /** 期限間隔 */
    public byte lifetime = -1;
    /** ユーザー入力中 */
    public boolean skipOnInput;

    /**
     * No method of this class changes elapsed; isFinished and applyToUnit only read it.
     */
    public int elapsed;
    /**
     * Loaded once as 23 frames in one row and shared by every state, so draw sets frame and
     * position before each paint.
     */
    public static Sprite stateIcon = GameUtil.loadSprite("/images/title/state_icon.png", 23, 1);

    /** コンストラクタ */
    public UnitState(int id, DataInputStream dis) {
        this.id = (byte) id;
        readFrom(dis);
    }

    /**
     * データを読み込む
     */
    private void readFrom(DataInputStream dis) {
        try {
            type = dis.readByte();
            frame = dis.readByte();
            hpLoss = dis.readShort();
            mpLoss = dis.readShort();
            strength = dis.readByte();
            magic = dis.readByte();
            skill = dis.readByte();
            speed = dis.readByte();
            fire = dis.readByte();
            ice = dis.readByte();
            thunder = dis.readByte();
            moveRange = dis.readByte();
            // These bytes, the int and the unnamed booleans are consumed without being kept; their
            // order must match the record layout exactly or every later field shifts.
            dis.readByte();
            dis.readByte();
            dis.readByte();
            periodic = dis.readBoolean();
            interval = dis.readByte();
            dis.readInt();
            dis.readBoolean();
            dis.readByte();
            dis.readByte();
            dis.readBoolean();
            dis.readBoolean();
            dis.readBoolean();
            disablesAction = dis.readBoolean();
            dis.readBoolean();
            dis.readBoolean();
            dis.readBoolean();
            lifetime = dis.readByte();
            skipOnInput = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void draw(Graphics gc, int x, int y) {
        stateIcon.setFrame(frame);
        stateIcon.setPosition(x, y);
        stateIcon.paint(gc);
    }

    /**
     * @return boolean 期限が切れたかどうか
     */
    public final boolean isFinished(boolean userInput) {
        if ((lifetime >= 0) && (elapsed >= lifetime))
            return (true);
        // With userInput true, a state marked skipOnInput ends regardless of its lifetime.
        if (userInput && skipOnInput)
            return (true);
        return (false);
    }

    public final void applyToUnit(BattleUnit unit) {
        // Example: with interval 2 the effect fires at elapsed 0, 2 and 4; an interval of 0 would
        // throw ArithmeticException.
        if (periodic && ((elapsed % interval) == 0)) {
            // The losses are subtracted, so a negative hpLoss or mpLoss heals.
            unit.unitData.addHp(-hpLoss);
            unit.unitData.addMp(-mpLoss);

            // Screen position is the unit's pixel position shifted by the static camera offsets.
            int x = unit.getPixelX() + PartyScreen.cameraX;
            int y = unit.getPixelY() + PartyScreen.cameraY;

            Sprite sprite;
            short number;
            // The HP amount is shown when nonzero, otherwise the MP amount even if that is zero;
            // values 0 and above use damage digits and negatives use heal digits.
            if (hpLoss != 0) {
                if (hpLoss >= 0) // ダメージ
                    sprite = BattleUnit.damageDigits;
                else // HP 回復
                    sprite = BattleUnit.healDigits;

                number = hpLoss;
            } else {
                if (mpLoss >= 0) // ダメージ
                    sprite = BattleUnit.damageDigits;
                else // MP 回復
                    sprite = BattleUnit.healDigits;

                number = mpLoss;
            }

            DialogRenderer.drawRollingNumber(sprite, number, x, y);

            // Removal comes after drawing, so the number from the last tick is still shown.
            if (unit.isAlive() == false)
                PartyScreen.instance.battleMenu.removeUnit(unit);
        }
    }
}
