/*
 * Describes one item read from a stream: name, icon frame, text, effect image name, healing
 * amounts, stat values, price and a list of two-byte state effects. A shared icon sprite draws the
 * item by frame, the effect image is loaded on demand from its name, and applyEffects adds or
 * removes states on a character according to each effect pair.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** アイテム */
public final class Item {
    // ID
    public byte id;

    // 名称
    public String name = "";

    // アイコンフレーム
    public byte frame;

    // 説明文
    public String detail = "";

    // エフェクト画像
    public String effectName = "";

    public short hpHeal;

    public short mpHeal;

    public byte level;

    public byte attack;

    public byte defense;

    public byte magicAttack;

    public byte magicDefense;

    public byte hit;

    public byte evade;

    public byte mpRegen;

    public byte critical;

    public short price;

    // その他の効果
    public byte[][] effects;

    /**
     * Loaded once at class initialization as 9 frames in one row and shared by every Item, so draw
     * must set frame and position right before each paint.
     */
    public static Sprite itemIcon = GameUtil.loadSprite("/images/title/item_icon.png", 9, 1);

    /**
     * コンストラクタ
     */
    public Item(byte id, DataInputStream dis) {
        this.id = id;

        readFrom(dis);
    }

    /**
     * データを読み込む
     */
    private void readFrom(DataInputStream dis) {
        try {
            name = dis.readUTF();

            frame = dis.readByte();

            detail = dis.readUTF();

            effectName = dis.readUTF();

            // This byte, the boolean after critical and the two bytes after price are read and
            // discarded so the following fields stay aligned with the record.
            dis.readByte();

            hpHeal = dis.readShort();

            mpHeal = dis.readShort();

            level = dis.readByte();

            attack = dis.readByte();

            defense = dis.readByte();

            magicAttack = dis.readByte();

            magicDefense = dis.readByte();

            hit = dis.readByte();

            evade = dis.readByte();

            mpRegen = dis.readByte();

            critical = dis.readByte();

            dis.readBoolean();

            price = dis.readShort();

            dis.readByte();

            dis.readByte();

            // その他の効果
            byte length = dis.readByte();
            // Each effect is two bytes: index 0 is a state id and index 1 the operation; a count
            // byte of 0 gives an empty list.
            effects = new byte[length][2];
            for (int loop = 0; loop < effects.length; loop++) {
                dis.readFully(effects[loop]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 表示 */
    public final void draw(Graphics gc, int x, int y) {
        itemIcon.setFrame(frame);
        itemIcon.setPosition(x, y);
        itemIcon.paint(gc);
    }

    /** エフェクト画像を取得 */
    public final Sprite loadEffectSprite(int frames) {
        StringBuffer sb = new StringBuffer();
        sb.append("/images/effect/");
        sb.append(effectName);

        return GameUtil.loadSprite(sb.toString(), frames, 1);
    }

    /** アイテムエフェクトを適用 */
    public final void applyEffects(Character chara) {
        // スキルの追加・削除
        for (int loop = 0; loop < effects.length; loop++) {
            // Operation 0 adds state effects[i][0], 1 removes it, and other values are skipped;
            // pairs are applied in stored order.
            switch (effects[loop][1]) {
                case 0:
                    chara.addState(effects[loop][0]);
                    break;
                case 1:
                    chara.removeState(effects[loop][0]);
                    break;
            }
        }
    }

    /** 表示項目を取得 */
    public final String toString() {
        return name;
    }
}
