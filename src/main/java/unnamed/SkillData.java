/*
 * Holds one skill record read from a data stream: its name and description, its type, icon frame
 * and MP cost, the amount, a hit bonus, three element values, target side, range id, animation id,
 * a tint color, and a list of status effects. Other code asks it for its range mask, its dominant
 * element and its icon. It can also roll its status effects onto a Character.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SkillData {

    public byte id;
    public String skillName;
    public String skillDesc;
    public byte type;
    public byte iconFrame;
    public byte mpCost;
    public int amount;
    public byte hitBonus;
    public byte fire;
    public byte ice;
    public byte thunder;
    public byte targetSide;
    public byte rangeId;
    public byte animationId;
    public int tintColor;
    public byte[][] effects;
    /**
     * One static sprite is shared by every skill. paintIcon sets its frame and position on each
     * call before painting.
     */
    public static Sprite icon = GameUtil.loadSprite("/images/title/skill_icon.png", 6, 1);

    public SkillData(int id, DataInputStream stream) {
        this.id = (byte) id;
        readSkill(stream);
    }

    private void readSkill(DataInputStream stream) {
        try {
            this.skillName = stream.readUTF();
            this.skillDesc = stream.readUTF();
            this.type = stream.readByte();
            this.iconFrame = stream.readByte();
            // skipped byte
            stream.readByte();
            this.mpCost = stream.readByte();
            this.amount = stream.readInt();
            this.hitBonus = stream.readByte();
            this.fire = stream.readByte();
            this.ice = stream.readByte();
            this.thunder = stream.readByte();
            this.targetSide = stream.readByte();
            this.rangeId = stream.readByte();
            this.animationId = stream.readByte();
            this.tintColor = stream.readInt();

            // Each effect is three bytes: a state id, an operation and a chance threshold. A count
            // byte read as negative gives a negative array size, which throws an exception that is
            // not caught here.
            int effectCount = stream.readByte();
            this.effects = new byte[effectCount][3];
            for (int i = 0; i < this.effects.length; i++) {
                stream.readFully(this.effects[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void paintIcon(Graphics g, int x, int y) {
        icon.setFrame(this.iconFrame);
        icon.setPosition(x, y);
        icon.paint(g);
    }

    public final TileMask getRange() {
        return TitleCanvas.instance.dataStore.loadRange(this.rangeId);
    }

    public final byte dominantElement() {
        // Returns 0, 1 or 2 for whichever of fire, ice and thunder is largest, checked in that
        // order so ties go to the earlier element. Example: fire 3, ice 5, thunder 5 returns 1.
        // When the largest is 0, it returns -1.
        byte max = (byte) Math.max(Math.max(this.fire, this.ice), this.thunder);
        if (max != 0) {
            if (max == this.fire) {
                return 0;
            } else if (max == this.ice) {
                return 1;
            } else if (max == this.thunder) {
                return 2;
            }
        }
        return -1;
    }

    public final void applyEffects(Character target) {
        for (int i = 0; i < this.effects.length; i++) {
            int chance = GameUtil.randomInt(100);
            // Each effect gets its own roll and fires when its threshold is above that roll.
            // Operation 0 adds the state and 1 removes it. Any other operation does nothing even
            // if the roll passes.
            if (this.effects[i][2] > chance) {
                switch (this.effects[i][1]) {
                    case 0:
                        target.addState(this.effects[i][0]);
                        break;
                    case 1:
                        target.removeState(this.effects[i][0]);
                        break;
                }
            }
        }
    }
}
