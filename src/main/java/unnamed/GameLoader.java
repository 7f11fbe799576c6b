package unnamed;

import java.io.DataInputStream;

public final class GameLoader {

    public String saveData;

    public GameLoader(DataInputStream stream) {
        readSaveData(stream);
    }

    private void readSaveData(DataInputStream stream) {
        try {
            this.saveData = stream.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void restoreGame() {
        if (PartyScreen.instance.grid.isStoryMap) {
            PartyScreen.instance.turnScreen.running = false;
            BattleUnit.pendingSteps.removeAllElements();
        } else {
            PartyScreen.instance.battleMenu.running = false;
        }

        PartyScreen.instance.grid.load(this.saveData);

        PartyScreen.instance.cursor.cellX = 0;
        PartyScreen.instance.cursor.cellY = 0;
        PartyScreen.instance.entries.removeAllElements();

        System.gc();
    }
}
