/*
 * Replays one recorded attack from a seven-byte record. It looks up the target unit and the skill,
 * and only when the target cell lies in the skill's range does it mark the area, gather targets
 * and resolve the turn. It does not roll results: it forces each affected unit's hit mode and HP
 * change from the stored values, then lets the attacker play out the attack. Cursor state and grid
 * flags are set for the duration and reset afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AttackEvent {
    public byte targetKind;
    public byte targetUnitId;
    public byte targetTeamId;
    public byte targetSlot;
    public byte skillId;
    public byte hitMode;
    public byte hpPercent;

    public AttackEvent(DataInputStream input) {
        readFrom(input);
    }

    /**
     * Fields are read one byte each in declaration order; on an IOException the fields not yet
     * read keep their default of zero.
     */
    private void readFrom(DataInputStream input) {
        try {
            this.targetKind = input.readByte();
            this.targetUnitId = input.readByte();
            this.targetTeamId = input.readByte();
            this.targetSlot = input.readByte();
            this.skillId = input.readByte();
            this.hitMode = input.readByte();
            this.hpPercent = input.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void runAttackPhase(BattleUnit unit) {
        BattleUnit target = PieceFactory.findUnit(this.targetKind, this.targetUnitId, this.targetTeamId, this.targetSlot);
        SkillData skill = TitleCanvas.instance.dataStore.loadSkill(this.skillId);
        TileMask mask = skill.getRange();
        // The attacker's weapon range is passed as the allowed height difference. When the target
        // is out of range nothing below runs, so the cursor state and grid flags are left as they
        // were.
        if (mask.isTargetInRange(unit.col, unit.row, target.col, target.row,
                PartyScreen.instance.grid, unit.unitData.weapon.getRange())) {
            PartyScreen.instance.cursor.state = 2;
            mask.markTargetsAt(unit, skill, target.col, target.row);
            if (PartyScreen.instance.cursor.collectTargets(unit, skill)) {
                PartyScreen.instance.battleMenu.attackResolver.resolveTurn(
                        unit, PartyScreen.instance.cursor.targets, skill);
                // This loop runs after resolveTurn and before resolveAttack, so the hit mode and
                // HP change written here are the last values stored on each victim when
                // resolveAttack is called.
                for (int i = 0; i < PartyScreen.instance.cursor.targets.size(); i++) {
                    BattleUnit victim = (BattleUnit) PartyScreen.instance.cursor.targets.elementAt(i);
                    switch (this.hitMode) {
                        case 0:
                            victim.markHit();
                            break;
                        case 1:
                            victim.markMissed();
                            break;
                        case 2:
                            victim.markBlocked();
                            break;
                    }
                    int max = victim.unitData.getMaxHp();
                    // Integer percentage of max HP. With max 120 and hpPercent 25 this gives 30: a
                    // victim at 50 HP gets effectType 1 and damage 20, one at 10 HP gets
                    // effectType 0 and damage 20, and one at exactly 30 gets effectType 1 and
                    // damage 0.
                    int targetHp = max * this.hpPercent / 100;
                    if (targetHp > victim.unitData.currentHp) {
                        victim.effectType = 0;
                        victim.damage = targetHp - victim.unitData.currentHp;
                    } else {
                        victim.effectType = 1;
                        victim.damage = victim.unitData.currentHp - targetHp;
                    }
                }
                unit.resolveAttack(skill, PartyScreen.instance.cursor.targets, target.col, target.row);
            }
            PartyScreen.instance.cursor.state = 0;
            PartyScreen.instance.grid.clearFlags();
        }
    }
}
