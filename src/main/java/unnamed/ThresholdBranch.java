/*
 * Chooses between two event lists by a unit's HP. The first list fires when the unit's HP is at or
 * below thresholdPercent of its maximum, and the second fires otherwise.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class ThresholdBranch {
    public byte unitId;
    public byte thresholdPercent;
    public Vector[] branches = new Vector[2];

    public ThresholdBranch(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            this.unitId = input.readByte();
            this.thresholdPercent = input.readByte();
            for (int i = 0; i < this.branches.length; i++) {
                this.branches[i] = new Vector();
                byte count = input.readByte();
                for (int j = 0; j < count; j++) {
                    byte type = input.readByte();
                    EventTrigger.readEvent(this.branches[i], input, type);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void dispatchByThreshold(ActorGroup group) {
        BattleUnit unit = PieceFactory.findUnit((byte) 0, this.unitId, (byte) 0, (byte) 0);
        // Compared by cross-multiplication, so no integer division is needed. With max 80 and
        // threshold 25 the bound is 2000, so 20 HP (2000) picks branch 0 and 21 HP picks branch 1.
        // A missing unit counts as under the threshold only when the threshold is 0.
        boolean underThreshold = unit == null
                ? this.thresholdPercent == 0
                : unit.unitData.currentHp * 100 <= unit.unitData.getMaxHp() * this.thresholdPercent;
        if (underThreshold) {
            EventTrigger.fireEvents(this.branches[0], group);
        } else {
            EventTrigger.fireEvents(this.branches[1], group);
        }
    }
}
