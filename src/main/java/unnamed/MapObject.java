package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapObject {

    public byte index;
    public String name = "";
    public byte kind;
    public String description = "";
    public short originX;
    public short originY;
    public byte phase;
    public byte damage;
    public byte defense;
    public byte luck;
    public byte range;
    public byte cost;
    public byte rarity;
    public short delay;
    public byte[][] events;

    public MapObject(byte index, DataInputStream stream) {
        this.index = index;
        readFrom(stream);
    }

    private void readFrom(DataInputStream stream) {
        try {
            name = stream.readUTF();
            kind = stream.readByte();
            description = stream.readUTF();
            originX = stream.readShort();
            originY = stream.readShort();
            phase = stream.readByte();
            damage = stream.readByte();
            this.defense = stream.readByte();
            luck = stream.readByte();
            range = stream.readByte();
            cost = stream.readByte();
            this.rarity = stream.readByte();
            stream.readByte();
            stream.readBoolean();
            delay = stream.readShort();
            events = new byte[stream.readByte()][3];
            for (int eventIndex = 0; eventIndex < events.length; eventIndex++) {
                stream.readFully(events[eventIndex]);
            }
        } catch (IOException exception) {
            IOException exception1 = exception;
            exception1.printStackTrace();
        }
    }

    public final void draw(Graphics graphics, int x, int y) {
        Item.itemIcon.setFrame(kind + 4);
        Item.itemIcon.setPosition(x, y);
        Item.itemIcon.paint(graphics);
    }

    public final void triggerEvents(Character character) {
        for (int eventIndex = 0; eventIndex < events.length; eventIndex++) {
            int roll = GameUtil.randomInt(100);
            if (events[eventIndex][2] > roll) {
                switch (events[eventIndex][1]) {
                case 0:
                    character.addSkill(events[eventIndex][0]);
                    break;
                case 1:
                    character.removeSkill(events[eventIndex][0]);
                    break;
                }
            }
        }
    }

    public final String toString() {
        return name;
    }
}
