package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillEffect {
    public byte originX;
    public byte originY;
    public byte spanX;
    public byte spanY;
    public byte actionKind;
    public byte damagePercent;

    public SkillEffect(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            originX = dis.readByte();
            originY = dis.readByte();
            spanX = dis.readByte();
            spanY = dis.readByte();
            actionKind = dis.readByte();
            damagePercent = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply(BattleUnit unit) {
        BattleUnit pos = PieceFactory.findUnit(originX, originY, spanX, spanY);
        TileMask filter = unit.homeTeam.getRange();
        if (!filter.isTargetInRange(unit.col, unit.row, pos.col, pos.row, PartyScreen.instance.grid, unit.unitData.weapon.getRange())) {
            return;
        }
        PartyScreen.instance.cursor.state = 2;
        filter.markTargetsAt(unit, unit.homeTeam, pos.col, pos.row);
        if (PartyScreen.instance.cursor.collectTargets(unit, unit.homeTeam)) {
            PartyScreen.instance.menuScene.pathFinder.resolveTurn(unit, PartyScreen.instance.cursor.reachable, unit.homeTeam);
            for (int i = 0; i < PartyScreen.instance.cursor.reachable.size(); ++i) {
                final BattleUnit u;
                (u = (BattleUnit) PartyScreen.instance.cursor.reachable.elementAt(i)).buffType = 1;
                switch (actionKind) {
                    case 0:
                        u.markSelectable();
                        break;
                    case 1:
                        u.clearSelectable();
                        break;
                    case 2:
                        u.markHostile();
                        break;
                    default:
                        break;
                }
                // damage is a percentage of max HP, never below zero remaining HP
                int rate = u.unitData.getMaxHp() * damagePercent / 100;
                u.damage = ((u.unitData.currentHp > rate) ? (u.unitData.currentHp - rate) : 0);
            }
            unit.resolveAttack(null, PartyScreen.instance.cursor.reachable, pos.col, pos.row);
        }
        PartyScreen.instance.cursor.state = 0;
        PartyScreen.instance.grid.clearFlags();
    }
}
