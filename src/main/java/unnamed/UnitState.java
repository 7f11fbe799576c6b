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

    public short offsetX;

    public short offsetY;

    public byte speed;
    public byte range;

    public byte attack;
    public byte defense;
    public byte hit;
    public byte evade;
    public byte critical;

    public byte moveCost;

    /** エフェクト */
    public boolean showEffect;
    /** ターン間隔 */
    public byte interval = 1;

    public boolean oneShot;

    /** 期限間隔 */
    public byte lifetime = -1;
    /** ユーザー入力中 */
    public boolean skipOnInput;

    public int elapsed;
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
            offsetX = dis.readShort();
            offsetY = dis.readShort();
            speed = dis.readByte();
            range = dis.readByte();
            attack = dis.readByte();
            defense = dis.readByte();
            hit = dis.readByte();
            evade = dis.readByte();
            critical = dis.readByte();
            moveCost = dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();
            showEffect = dis.readBoolean();
            interval = dis.readByte();
            dis.readInt();
            dis.readBoolean();
            dis.readByte();
            dis.readByte();
            dis.readBoolean();
            dis.readBoolean();
            dis.readBoolean();
            oneShot = dis.readBoolean();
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
        if (userInput && skipOnInput)
            return (true);
        return (false);
    }

    public final void applyToUnit(BattleUnit unit) {
        if (showEffect && ((elapsed % interval) == 0)) {
            unit.unitData.addHp(-offsetX);
            unit.unitData.addMp(-offsetY);

            int x = unit.getPixelX() + PartyScreen.cameraX;
            int y = unit.getPixelY() + PartyScreen.cameraY;

            Sprite sprite;
            short number;
            if (offsetX != 0) {
                if (offsetX >= 0) // ダメージ
                    sprite = BattleUnit.damageDigits;
                else // HP 回復
                    sprite = BattleUnit.healDigits;

                number = offsetX;
            } else {
                if (offsetY >= 0) // ダメージ
                    sprite = BattleUnit.damageDigits;
                else // MP 回復
                    sprite = BattleUnit.healDigits;

                number = offsetY;
            }

            DialogRenderer.drawRollingNumber(sprite, number, x, y);

            if (unit.isAlive() == false)
                PartyScreen.instance.battleMenu.removeUnit(unit);
        }
    }
}
