/*
 * Reads a kind byte and a byte-counted list of UTF strings. apply() assigns that array as the
 * battle menu's noteLines for kind 0 or footerLines for kind 1 and ignores other kinds. The array
 * object itself is shared with the menu.
 */
package unnamed;

import java.io.DataInputStream;

public final class TextSet {

    public byte kind;

    public String[] strings;

    private void read(DataInputStream stream) {
        try {
            kind = stream.readByte();
            strings = new String[stream.readByte()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = stream.readUTF();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // applies text depending on kind
    public void apply() {
        switch (kind) {
        case 0:
            PartyScreen.instance.battleMenu.noteLines = strings;
            break;
        case 1:
            PartyScreen.instance.battleMenu.footerLines = strings;
            break;
        default:
            break;
        }

    }

    public TextSet(DataInputStream stream) {
        read(stream);
    }
}
