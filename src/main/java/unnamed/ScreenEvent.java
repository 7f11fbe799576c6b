/*
 * Reads a fade step count and a delay from the stream, then fades the screen to black, holds for
 * the delay, and fades back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// screen fade: darkens to black, holds, then brings the map back
public final class ScreenEvent {
    public byte frames;
    public int delayMillis;

    public ScreenEvent(DataInputStream input) {
        readFrom(input);
    }

    private void readFrom(DataInputStream input) {
        try {
            this.frames = input.readByte();
            this.delayMillis = input.readInt();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both fades use the same frame count, so they take equal time.
     */
    public final void run() {
        DialogRenderer.fadeToBlack(this.frames);
        GameUtil.sleep(this.delayMillis);
        DialogRenderer.fadeFromBlack(this.frames);
    }
}
