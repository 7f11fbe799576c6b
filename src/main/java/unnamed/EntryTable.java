/*
 * Reads a counted list of grid cell settings from a stream and applies them to the party screen's
 * grid. Each entry sets or clears flag 5 of one cell and hides the grid cursor, and it can move
 * the cursor to that cell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EntryTable {
    public Entry[] entries;

    public EntryTable(DataInputStream stream) {
        readEntries(stream);
    }

    private void readEntries(DataInputStream stream) {
        try {
            // The entry count is one byte read before the entries, and each entry then takes four
            // bytes.
            entries = new Entry[stream.readByte()];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new Entry(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void applyAll() {
        for (int i = 0; i < entries.length; i++) {
            entries[i].apply();
        }
    }

    public static final class Entry {
        public boolean moveCursor;
        public boolean on;
        public byte col;
        public byte row;

        public Entry(DataInputStream stream) {
            readFrom(stream);
        }

        private void readFrom(DataInputStream stream) {
            try {
                moveCursor = stream.readBoolean();
                on = stream.readBoolean();
                col = stream.readByte();
                row = stream.readByte();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * cellFlags is indexed row first, then column; each apply hides the cursor before the
         * optional move to (col, row).
         */
        public final void apply() {
            if (on) {
                PartyScreen.instance.grid.cellFlags[row][col][5] = 1;
            } else {
                PartyScreen.instance.grid.cellFlags[row][col][5] = 0;
            }
            PartyScreen.instance.grid.cursorVisible = false;
            if (moveCursor) {
                PartyScreen.instance.moveCursorTo(col, row);
            }
        }
    }
}
