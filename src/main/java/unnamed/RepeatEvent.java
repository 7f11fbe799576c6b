/*
 * Shakes the camera horizontally: repeatCount frames are shown with cameraX shifted alternately by
 * amplitude, each frame lasting at least delayMillis.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RepeatEvent {
    public byte amplitude;
    public int delayMillis;
    public byte repeatCount;

    public RepeatEvent(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            this.amplitude = input.readByte();
            this.delayMillis = input.readInt();
            this.repeatCount = input.readByte();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void shake() {
        boolean forward = true;
        int startX = PartyScreen.cameraX;
        // Shifts the camera back and forth, restoring it after each frame.
        for (int i = 0; i < this.repeatCount; i++) {
            if (forward) {
                // cameraX is restored to startX after every frame, so the offsets alternate around
                // the start: with startX 10 and amplitude 3 the frames show 7, 13, 7 and so on.
                PartyScreen.cameraX = PartyScreen.cameraX - this.amplitude;
                forward = false;
            } else {
                PartyScreen.cameraX = PartyScreen.cameraX + this.amplitude;
                forward = true;
            }
            int frameTime = PartyScreen.instance.waitFrame();
            // Sleeps only the part of delayMillis that the frame's own time did not use.
            if (this.delayMillis > frameTime) {
                GameUtil.sleep(this.delayMillis - frameTime);
            }
            PartyScreen.cameraX = startX;
        }
    }
}
