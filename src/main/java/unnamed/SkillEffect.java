/*
 * A scripted attack: it reads a target reference and an outcome from a stream, then has a unit use
 * its attackSkill on that target with a forced hit mode and forced damage. If the target is
 * outside the skill's range for the unit's weapon, nothing happens. Target collection uses cursor
 * state 2 and marked grid flags. Afterwards the cursor is set back to state 0 and the flags are
 * cleared.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillEffect {
    public byte targetKind;
    public byte targetUnitId;
    public byte targetTeamId;
    public byte targetSlot;
    public byte hitMode;
    public byte hpPercent;

    public SkillEffect(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            targetKind = dis.readByte();
            targetUnitId = dis.readByte();
            targetTeamId = dis.readByte();
            targetSlot = dis.readByte();
            hitMode = dis.readByte();
            hpPercent = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void apply(BattleUnit unit) {
        // The four bytes read from the stream identify the target through PieceFactory.findUnit.
        BattleUnit target = PieceFactory.findUnit(targetKind, targetUnitId, targetTeamId, targetSlot);
        TileMask mask = unit.attackSkill.getRange();
        if (!mask.isTargetInRange(unit.col, unit.row, target.col, target.row, PartyScreen.instance.grid, unit.unitData.weapon.getRange())) {
            return;
        }
        PartyScreen.instance.cursor.state = 2;
        mask.markTargetsAt(unit, unit.attackSkill, target.col, target.row);
        // When no targets are collected, the attack is skipped, but the cursor and grid are still
        // reset below.
        if (PartyScreen.instance.cursor.collectTargets(unit, unit.attackSkill)) {
            PartyScreen.instance.battleMenu.attackResolver.resolveTurn(unit, PartyScreen.instance.cursor.targets, unit.attackSkill);
            for (int i = 0; i < PartyScreen.instance.cursor.targets.size(); ++i) {
                final BattleUnit u;
                (u = (BattleUnit) PartyScreen.instance.cursor.targets.elementAt(i)).effectType = 1;
                switch (hitMode) {
                    case 0:
                        u.markHit();
                        break;
                    case 1:
                        u.markMissed();
                        break;
                    case 2:
                        u.markBlocked();
                        break;
                    default:
                        break;
                }
                // damage brings HP down to hpPercent of max HP; none if HP is already at or below that
                int targetHp = u.unitData.getMaxHp() * hpPercent / 100;
                // Example: a max HP of 200 and an hpPercent of 25 give 50. A target at 120 HP
                // takes 70 damage, and one at 40 HP takes 0.
                u.damage = ((u.unitData.currentHp > targetHp) ? (u.unitData.currentHp - targetHp) : 0);
            }
            unit.resolveAttack(null, PartyScreen.instance.cursor.targets, target.col, target.row);
        }
        PartyScreen.instance.cursor.state = 0;
        PartyScreen.instance.grid.clearFlags();
    }
}
