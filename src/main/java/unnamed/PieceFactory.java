/*
 * Finds a BattleUnit on the party screen, either by unit id among saved party members or by team
 * and slot among the screen's entries.
 */
package unnamed;

public final class PieceFactory {

    /**
     * Type 0 searches saveData.party by unitId, but on story maps it returns the first screen
     * entry whatever the id. Type 1 matches teamId and slot among entries. Other types or no match
     * give null.
     */
    public static BattleUnit findUnit(byte type, byte unitId, byte teamId, byte slot) {
        if (type == 0) {
            if (PartyScreen.instance.grid.isStoryMap) {
                return (BattleUnit) PartyScreen.instance.entries.firstElement();
            }
            for (int i = 0; i < PartyScreen.instance.saveData.party.size(); i++) {
                BattleUnit piece = (BattleUnit) PartyScreen.instance.saveData.party.elementAt(i);
                if (piece.unitData.unitId == unitId) {
                    return piece;
                }
            }
        } else if (type == 1) {
            for (int i = 0; i < PartyScreen.instance.entries.size(); i++) {
                BattleUnit piece = (BattleUnit) PartyScreen.instance.entries.elementAt(i);
                if (piece.teamId == teamId && piece.slot == slot) {
                    return piece;
                }
            }
        }
        return null;
    }
}
