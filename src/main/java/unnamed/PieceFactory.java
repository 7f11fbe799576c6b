package unnamed;

public final class PieceFactory {

    public static Actor findUnit(byte type, byte arg1, byte arg2, byte arg3) {
        if (type == 0) {
            if (GameState.instance.grid.isStoryMap) {
                return (Actor) GameState.instance.entries.firstElement();
            }
            for (int i = 0; i < GameState.instance.saveData.items.size(); i++) {
                Actor piece = (Actor) GameState.instance.saveData.items.elementAt(i);
                if (piece.unitData.unitId == arg1) {
                    return piece;
                }
            }
        } else if (type == 1) {
            for (int i = 0; i < GameState.instance.entries.size(); i++) {
                Actor piece = (Actor) GameState.instance.entries.elementAt(i);
                if (piece.teamId == arg2 && piece.slot == arg3) {
                    return piece;
                }
            }
        }
        return null;
    }
}
