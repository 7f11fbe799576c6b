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
    public byte level;
    public int cost;
    public byte power;
    public byte fireRate;
    public byte waterRate;
    public byte earthRate;
    public byte range;
    public byte effectId;
    public byte cooldown;
    public int duration;
    public byte[][] effectRates;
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
            this.level = stream.readByte();
            this.cost = stream.readInt();
            this.power = stream.readByte();
            this.fireRate = stream.readByte();
            this.waterRate = stream.readByte();
            this.earthRate = stream.readByte();
            this.range = stream.readByte();
            this.effectId = stream.readByte();
            this.cooldown = stream.readByte();
            this.duration = stream.readInt();

            int rateCount = stream.readByte();
            this.effectRates = new byte[rateCount][3];
            for (int i = 0; i < this.effectRates.length; i++) {
                stream.readFully(this.effectRates[i]);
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

    public final TileMask getEffect() {
        return TitleCanvas.instance.dataStore.loadRange(this.effectId);
    }

    public final byte dominantElement() {
        byte max = (byte) Math.max(Math.max(this.fireRate, this.waterRate), this.earthRate);
        if (max != 0) {
            if (max == this.fireRate) {
                return 0;
            } else if (max == this.waterRate) {
                return 1;
            } else if (max == this.earthRate) {
                return 2;
            }
        }
        return -1;
    }

    public final void applyEffects(Character target) {
        for (int i = 0; i < this.effectRates.length; i++) {
            int chance = GameUtil.randomInt(100);
            if (this.effectRates[i][2] > chance) {
                switch (this.effectRates[i][1]) {
                    case 0:
                        target.addSkill(this.effectRates[i][0]);
                        break;
                    case 1:
                        target.removeSkill(this.effectRates[i][0]);
                        break;
                }
            }
        }
    }
}
