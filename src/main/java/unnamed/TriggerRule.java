/*
 * Reads a conditional rule from a stream: a kind, a team id, per-member condition flags, a
 * percentage threshold, and two event lists parsed by EventTrigger. In apply, the kind chooses one
 * test against the shared battle menu. The first list fires when the test holds and the second
 * when it does not, so exactly one list fires for kinds 0 to 2 and none for any other kind.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class TriggerRule {

    public byte kind;
    public byte teamId;
    public byte[] conditions;
    public byte threshold;
    public Vector[] branches = new Vector[2];

    public TriggerRule(DataInputStream stream) {
        readRule(stream);
    }

    private void readRule(DataInputStream stream) {
        try {
            this.kind = stream.readByte();
            this.teamId = stream.readByte();
            int condCount = stream.readByte();
            this.conditions = new byte[condCount];
            stream.readFully(this.conditions);
            this.threshold = stream.readByte();

            // Both branch lists are always created, even when a read fails partway, so a rule that
            // failed to read fires an empty list instead of hitting a null.
            for (int i = 0; i < this.branches.length; i++) {
                this.branches[i] = new Vector();
                byte eventCount = stream.readByte();
                for (int j = 0; j < eventCount; j++) {
                    byte eventType = stream.readByte();
                    EventTrigger.readEvent(this.branches[i], stream, eventType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void apply(ActorGroup group) {
        switch (this.kind) {
            case 0:
                if (PartyScreen.instance.battleMenu.noEnemiesLeft()) {
                    EventTrigger.fireEvents(this.branches[0], group);
                } else {
                    EventTrigger.fireEvents(this.branches[1], group);
                }
                break;
            case 1:
                if (PartyScreen.instance.battleMenu.noUnitOfTeam(this.teamId)) {
                    EventTrigger.fireEvents(this.branches[0], group);
                } else {
                    EventTrigger.fireEvents(this.branches[1], group);
                }
                break;
            case 2: {
                // Starts as true, so a group with no members flagged by a 1 in conditions counts
                // as all low and fires the first branch.
                boolean allLow = true;
                UnitGroup unitGroup = PartyScreen.instance.battleMenu.findGroup(this.teamId);
                for (int i = 0; i < unitGroup.members.size(); i++) {
                    // conditions is indexed by member position, and only members whose flag is 1
                    // are checked.
                    if (this.conditions[i] == 1) {
                        BattleUnit unit = (BattleUnit) unitGroup.members.elementAt(i);
                        // HP above threshold percent of max HP
                        if (unit.unitData.currentHp * 100 > unit.unitData.getMaxHp() * this.threshold) {
                            allLow = false;
                        }
                    }
                }
                // The product test avoids integer division. Example: max HP 200, threshold 25: HP
                // 50 gives 5000, which is not above 5000, so it counts as low; HP 51 gives 5100,
                // so it does not.
                if (allLow) {
                    EventTrigger.fireEvents(this.branches[0], group);
                } else {
                    EventTrigger.fireEvents(this.branches[1], group);
                }
                break;
            }
        }
    }
}
