/*
 * Describes one item-like record read from a binary stream: a name, a kind, a description, stat
 * and element bonuses, a price and a table of chance-based state effects. The constructor reads
 * every field in a fixed order, so the stream must be positioned at the start of a record. draw
 * picks an icon frame from the kind, and applyEffects rolls each effect row against a character.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapObject {

    public byte id;
    public String name = "";
    public byte kind;
    public String description = "";
    public short hpBonus;
    public short mpBonus;
    public byte strength;
    public byte magic;
    public byte skill;
    public byte speed;
    public byte fire;
    public byte ice;
    public byte thunder;
    public short price;
    /**
     * Each row is three bytes: a state id, an action (0 adds the state, 1 removes it) and a
     * percent chance.
     */
    public byte[][] effects;

    public MapObject(byte id, DataInputStream stream) {
        this.id = id;
        readFrom(stream);
    }

    private void readFrom(DataInputStream stream) {
        try {
            name = stream.readUTF();
            kind = stream.readByte();
            description = stream.readUTF();
            hpBonus = stream.readShort();
            mpBonus = stream.readShort();
            strength = stream.readByte();
            magic = stream.readByte();
            this.skill = stream.readByte();
            speed = stream.readByte();
            fire = stream.readByte();
            ice = stream.readByte();
            this.thunder = stream.readByte();
            // A byte and a boolean are read and dropped so the following fields stay aligned with
            // the record layout.
            stream.readByte();
            stream.readBoolean();
            price = stream.readShort();
            // The row count is one byte, and readFully fills exactly three bytes per row.
            effects = new byte[stream.readByte()][3];
            for (int i = 0; i < effects.length; i++) {
                stream.readFully(effects[i]);
            }
        } catch (IOException exception) {
            // On a read error the fields read so far are kept and the rest keep their defaults.
            exception.printStackTrace();
        }
    }

    public final void draw(Graphics graphics, int x, int y) {
        // Item icon frames for kinds start at 4, so kind 0 shows frame 4 and kind 2 shows frame 6.
        Item.itemIcon.setFrame(kind + 4);
        Item.itemIcon.setPosition(x, y);
        Item.itemIcon.paint(graphics);
    }

    public final void applyEffects(Character character) {
        for (int i = 0; i < effects.length; i++) {
            int roll = GameUtil.randomInt(100);
            // The effect fires only when its chance is strictly above the roll; with a chance of
            // 30, rolls 0 to 29 trigger it. Action codes other than 0 and 1 do nothing.
            if (effects[i][2] > roll) {
                switch (effects[i][1]) {
                case 0:
                    character.addState(effects[i][0]);
                    break;
                case 1:
                    character.removeState(effects[i][0]);
                    break;
                }
            }
        }
    }

    public final String toString() {
        return name;
    }
}
