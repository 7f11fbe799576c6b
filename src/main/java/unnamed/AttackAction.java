package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AttackAction {

    public byte attackerElement;
    public byte power;
    public byte hitRate;
    public byte targetElement;
    public byte itemId;

    public AttackAction(DataInputStream stream) {
        readAction(stream);
    }

    private void readAction(DataInputStream stream) {
        try {
            this.attackerElement = stream.readByte();
            this.power = stream.readByte();
            this.hitRate = stream.readByte();
            this.targetElement = stream.readByte();
            this.itemId = stream.readByte();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void perform(BattleUnit attacker) {
        Item item = TitleCanvas.instance.dataStore.loadThing(this.itemId);
        BattleUnit target = PieceFactory.findUnit(this.attackerElement, this.power, this.hitRate, this.targetElement);

        attacker.neutralTeam = attacker.unitData.getItemSkill();
        TileMask range = attacker.neutralTeam.getRange();

        if (range.isTargetInRange(attacker.col, attacker.row, target.col, target.row, PartyScreen.instance.grid, attacker.unitData.weapon.getRange())) {
            PartyScreen.instance.cursor.state = 2;
            range.markTargetsAt(attacker, attacker.neutralTeam, target.col, target.row);
            if (PartyScreen.instance.cursor.collectTargets(attacker, attacker.neutralTeam)) {
                PartyScreen.instance.menuScene.pathFinder.resolveTurn(attacker, PartyScreen.instance.cursor.reachable, attacker.homeTeam);
                MoveResolver.showTargetMenu(0, 0, attacker, PartyScreen.instance.cursor.reachable);
                attacker.resolveSkillAttack(attacker.neutralTeam, PartyScreen.instance.cursor.reachable, target.col, target.row, item);
            }
            PartyScreen.instance.cursor.state = 0;
            PartyScreen.instance.grid.clearFlags();
        }
    }
}
