/*
 * Reads a table of event lists, one per bucket, and fires the events of one bucket picked by
 * GameUtil.randomInt with the bucket count as its bound.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class RandomTable {
    public Vector[] buckets;

    public RandomTable(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            // Layout is a bucket count byte, then for each bucket a count byte and that many
            // type-tagged events.
            this.buckets = new Vector[input.readByte()];
            for (int i = 0; i < this.buckets.length; i++) {
                this.buckets[i] = new Vector();
                byte count = input.readByte();
                for (int j = 0; j < count; j++) {
                    EventTrigger.readEvent(this.buckets[i], input, input.readByte());
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void fireRandomBucket(ActorGroup group) {
        int index = GameUtil.randomInt(this.buckets.length);
        EventTrigger.fireEvents(this.buckets[index], group);
    }
}
