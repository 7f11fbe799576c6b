/*
 * Holds a condition and two event lists read from a stream. When dispatched it fires the first
 * list if the condition holds and the second otherwise, passing the actor group on to the fired
 * events. The condition is a flag test, a counter test with an argument, or a flag checked on the
 * group itself.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class BranchTrigger {
    public byte conditionType;
    public int conditionValue;
    public byte conditionArg;
    public Vector[] branches = new Vector[2];

    public BranchTrigger(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            this.conditionType = input.readByte();
            this.conditionValue = input.readInt();
            this.conditionArg = input.readByte();
            // Branch 0 is read before branch 1. Each branch is a count byte followed by that many
            // events, and each event is a type byte whose payload EventTrigger.readEvent consumes.
            // If an exception stops reading, any later branch stays null.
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

    public final void dispatch(ActorGroup group) {
        // A conditionType other than 0, 1 or 2 fires neither branch.
        switch (this.conditionType) {
            case 0:
                if (EventTrigger.checkFlag(this.conditionValue)) {
                    EventTrigger.fireEvents(this.branches[0], group);
                } else {
                    EventTrigger.fireEvents(this.branches[1], group);
                }
                break;
            case 1:
                if (EventTrigger.checkCount(this.conditionValue, this.conditionArg)) {
                    EventTrigger.fireEvents(this.branches[0], group);
                } else {
                    EventTrigger.fireEvents(this.branches[1], group);
                }
                break;
            case 2:
                if (EventTrigger.checkGroupFlag(group, this.conditionValue)) {
                    EventTrigger.fireEvents(this.branches[0], group);
                } else {
                    EventTrigger.fireEvents(this.branches[1], group);
                }
                break;
        }
    }
}
