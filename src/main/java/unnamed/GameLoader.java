/*
 * Reads a map name as a UTF string and, in changeMap, switches the shared PartyScreen to that map.
 * Before loading, it stops whichever loop is active: on a story map the turn screen is stopped and
 * pending steps are cleared, otherwise the battle menu. After loading it resets the cursor to cell
 * (0, 0), clears the entry list and asks for garbage collection.
 */
package unnamed;

import java.io.DataInputStream;

public final class GameLoader {

    public String mapName;

    public GameLoader(DataInputStream stream) {
        readMapName(stream);
    }

    private void readMapName(DataInputStream stream) {
        try {
            this.mapName = stream.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void changeMap() {
        // The running flag is cleared before the map is replaced, so the active loop ends once
        // control goes back to it.
        if (PartyScreen.instance.grid.isStoryMap) {
            PartyScreen.instance.turnScreen.running = false;
            BattleUnit.pendingSteps.removeAllElements();
        } else {
            PartyScreen.instance.battleMenu.running = false;
        }

        PartyScreen.instance.grid.load(this.mapName);

        PartyScreen.instance.cursor.cellX = 0;
        PartyScreen.instance.cursor.cellY = 0;
        PartyScreen.instance.entries.removeAllElements();

        System.gc();
    }
}
