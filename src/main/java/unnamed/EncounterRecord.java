/*
 * Holds one record read from a stream: target id, rank, description, location, amount, two
 * event-flag indices and a list of three-byte entries. Its two states are read from the shared
 * eventFlags array, the target character is loaded through the data store on first request and
 * cached, and getDisplayLines turns description, location, amount and entries into display
 * strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class EncounterRecord {
    /** 対象ID */
    public byte targetId;

    /** 種類 */
    public byte rank;

    /** 説明 */
    public String description = "";

    /** 発生するマップの場所 */
    public String location = "";

    /** 金額 */
    public short bounty;

    /** フラグ番号 */
    public short listedFlagIndex;

    /** 別のフラグ番号 */
    public short caughtFlagIndex;

    /** アイテム一覧 */
    public Vector entries = new Vector();

    /**
     * Null until the first getTarget call, then reused by every later call.
     */
    private Character cachedTarget;

    // コンストラクタ
    public EncounterRecord(DataInputStream dis) {
        readFrom(dis);
    }

    // データを読み込む
    private void readFrom(DataInputStream dis) {
        try {
            targetId = dis.readByte();
            rank = dis.readByte();
            description = dis.readUTF();
            location = dis.readUTF();

            bounty = dis.readShort();

            listedFlagIndex = dis.readShort();
            // One short between the two flag indices is read and discarded so caughtFlagIndex
            // lines up with the stream.
            dis.readShort();
            caughtFlagIndex = dis.readShort();

            // Declared locally, so entries hold these only as Object; getDisplayLines reaches them
            // through toString.
            class EventItem {
                public byte kind;
                public byte targetId;

                public byte count;

                EventItem(DataInputStream stream) {
                    readFrom(stream);
                }

                private void readFrom(DataInputStream stream) {
                    try {
                        kind = stream.readByte();
                        targetId = stream.readByte();
                        count = stream.readByte();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public final String toString() {
                    StringBuffer text = new StringBuffer();
                    // Kind 0 looks the id up as a thing, kind 1 as equipment; any other kind adds
                    // no name, leaving only the count text.
                    switch (kind) {
                        case 0:
                            text.append(TitleCanvas.instance.dataStore.loadThing(targetId).name);
                            break;
                        case 1:
                            text.append(TitleCanvas.instance.dataStore.loadEquipment(targetId).name);
                            break;
                    }

                    text.append("數量：");
                    text.append(count);
                    return (text.toString());
                }
            }

            // Each entry consumes exactly three bytes, kind, id and count, in that order.
            byte itemCount = dis.readByte();
            for (int loop = 0; loop < itemCount; loop++) {
                EventItem item = new EventItem(dis);
                entries.addElement(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call loads the character for targetId; later calls return the same object even if
     * targetId changes.
     */
    public final Character getTarget() {
        if (cachedTarget == null)
            cachedTarget = TitleCanvas.instance.dataStore.loadCharacter(targetId);
        return (cachedTarget);
    }

    public final boolean isListed() {
        // A flag counts only when its value is exactly 1; the index must lie inside eventFlags or
        // an ArrayIndexOutOfBoundsException is thrown.
        if (TitleCanvas.instance.eventFlags[listedFlagIndex] == 1)
            return (true);
        return (false);
    }

    public final boolean isCaught() {
        if (TitleCanvas.instance.eventFlags[caughtFlagIndex] == 1)
            return (true);
        return (false);
    }

    public final Vector getDisplayLines() {
        Vector lines = new Vector();
        // Characters per line come from the screen width minus 8 pixels, measured with '天' as the
        // sample character; the value must be at least 1 or the division below throws.
        int length = GameUtil.countChars(TitleCanvas.screenWidth - 8, '天');

        // Example: with 10 characters per line and a 23-character description, fill is 2 and
        // remaining 3, so fill becomes 3 and lines of 10, 10 and 3 characters are produced.
        int fill = description.length() / length;
        int remaining = description.length() % length;
        boolean hasRemaining = false;
        if (remaining > 0) {
            hasRemaining = true;
            fill++;
        }

        for (int loop = 0; loop < fill; loop++) {
            // Only the last chunk is shortened, and only when the length does not divide evenly.
            if (hasRemaining && (loop == fill - 1))
                lines.addElement(description.substring(loop * length, loop * length + remaining));
            else
                lines.addElement(description.substring(loop * length, loop * length + length));
        }

        // Location and amount lines follow the description, then one line per entry in read order.
        lines.addElement(new StringBuffer().append("出現地點：").append(location).toString());
        lines.addElement(new StringBuffer().append("金額：").append(bounty).toString());

        for (int loop = 0; loop < entries.size(); loop++)
            lines.addElement(entries.elementAt(loop).toString());

        return (lines);
    }
}
