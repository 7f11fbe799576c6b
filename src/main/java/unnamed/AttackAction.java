package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AttackAction {

    public byte targetKind;
    public byte targetUnitId;
    public byte targetTeamId;
    public byte targetSlot;
    public byte itemId;

    public AttackAction(DataInputStream stream) {
        readAction(stream);
    }

    private void readAction(DataInputStream stream) {
        try {
            this.targetKind = stream.readByte();
            this.targetUnitId = stream.readByte();
            this.targetTeamId = stream.readByte();
            this.targetSlot = stream.readByte();
            this.itemId = stream.readByte();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void perform(BattleUnit attacker) {
        Item item = TitleCanvas.instance.dataStore.loadThing(this.itemId);
        BattleUnit target = PieceFactory.findUnit(this.targetKind, this.targetUnitId, this.targetTeamId, this.targetSlot);

        attacker.neutralTeam = attacker.unitData.getAccessory();
        TileMask range = attacker.neutralTeam.getEffect();

        if (range.isTargetInRange(attacker.col, attacker.row, target.col, target.row, PartyScreen.instance.grid, attacker.unitData.statusState.getRange())) {
            PartyScreen.instance.cursor.state = 2;
            range.markTargetsAt(attacker, attacker.neutralTeam, target.col, target.row);
            if (PartyScreen.instance.cursor.collectTargets(attacker, attacker.neutralTeam)) {
                PartyScreen.instance.battleMenu.pathFinder.resolveTurn(attacker, PartyScreen.instance.cursor.reachable, attacker.homeTeam);
                MoveResolver.showTargetMenu(0, 0, attacker, PartyScreen.instance.cursor.reachable);
                attacker.resolveSkillAttack(attacker.neutralTeam, PartyScreen.instance.cursor.reachable, target.col, target.row, item);
            }
            PartyScreen.instance.cursor.state = 0;
            PartyScreen.instance.grid.clearFlags();
        }
    }
}
