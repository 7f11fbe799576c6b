/*
 * Reads one attack order as five bytes and replays it later for a given attacker. perform looks up
 * the item and the target unit from the stored ids. Only when the target is inside the attacker's
 * item-skill range does it mark targets on the shared PartyScreen cursor and grid, resolve the
 * turn, show the target menu and apply the item use. After that it resets the cursor state and
 * clears the grid flags.
 */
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

    /**
     * If a read fails, the trace is printed and any fields not yet read stay at 0.
     */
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

        // The item skill is taken from the unit data again before its range is read, so the range
        // check and target marking use the current skill.
        attacker.itemSkill = attacker.unitData.getItemSkill();
        TileMask range = attacker.itemSkill.getRange();

        if (range.isTargetInRange(attacker.col, attacker.row, target.col, target.row, PartyScreen.instance.grid, attacker.unitData.weapon.getRange())) {
            // State 2 is set while targets are marked and collected, and is set back to 0
            // afterwards, whether or not any target was collected.
            PartyScreen.instance.cursor.state = 2;
            range.markTargetsAt(attacker, attacker.itemSkill, target.col, target.row);
            if (PartyScreen.instance.cursor.collectTargets(attacker, attacker.itemSkill)) {
                PartyScreen.instance.battleMenu.attackResolver.resolveTurn(attacker, PartyScreen.instance.cursor.targets, attacker.attackSkill);
                MoveResolver.showTargetMenu(0, 0, attacker, PartyScreen.instance.cursor.targets);
                attacker.resolveItemUse(attacker.itemSkill, PartyScreen.instance.cursor.targets, target.col, target.row, item);
            }
            PartyScreen.instance.cursor.state = 0;
            PartyScreen.instance.grid.clearFlags();
        }
    }
}
