package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AttackEvent {
    public byte srcX;
    public byte srcY;
    public byte dstX;
    public byte dstY;
    public byte gridId;
    public byte mode;
    public byte percent;

    public AttackEvent(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            this.srcX = input.readByte();
            this.srcY = input.readByte();
            this.dstX = input.readByte();
            this.dstY = input.readByte();
            this.gridId = input.readByte();
            this.mode = input.readByte();
            this.percent = input.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void runAttackPhase(BattleUnit unit) {
        BattleUnit target = PieceFactory.findUnit(this.srcX, this.srcY, this.dstX, this.dstY);
        SkillData skill = TitleCanvas.instance.dataStore.loadSkill(this.gridId);
        TileMask mask = skill.getRange();
        if (mask.isTargetInRange(unit.col, unit.row, target.col, target.row,
                PartyScreen.instance.grid, unit.unitData.weapon.getRange())) {
            PartyScreen.instance.cursor.state = 2;
            mask.markTargetsAt(unit, skill, target.col, target.row);
            if (PartyScreen.instance.cursor.collectTargets(unit, skill)) {
                PartyScreen.instance.menuScene.pathFinder.resolveTurn(
                        unit, PartyScreen.instance.cursor.reachable, skill);
                for (int i = 0; i < PartyScreen.instance.cursor.reachable.size(); i++) {
                    BattleUnit victim = (BattleUnit) PartyScreen.instance.cursor.reachable.elementAt(i);
                    switch (this.mode) {
                        case 0:
                            victim.markSelectable();
                            break;
                        case 1:
                            victim.clearSelectable();
                            break;
                        case 2:
                            victim.markHostile();
                            break;
                    }
                    int max = victim.unitData.getMaxHp();
                    int targetHp = max * this.percent / 100;
                    if (targetHp > victim.unitData.currentHp) {
                        victim.buffType = 0;
                        victim.damage = targetHp - victim.unitData.currentHp;
                    } else {
                        victim.buffType = 1;
                        victim.damage = victim.unitData.currentHp - targetHp;
                    }
                }
                unit.resolveAttack(skill, PartyScreen.instance.cursor.reachable, target.col, target.row);
            }
            PartyScreen.instance.cursor.state = 0;
            PartyScreen.instance.grid.clearFlags();
        }
    }
}
