/*
 * Reacts only to end-of-media. When GameUtil.musicLoop is 1, it closes the finished player and
 * starts currentMusic again if it is set. At -1 or any other value it does nothing.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicEndListener implements PlayerListener {
    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            if (GameUtil.musicLoop == -1) {
                return;
            }
            if (GameUtil.musicLoop == 1) {
                player.close();
                if (GameUtil.currentMusic != null) {
                    GameUtil.playMusic(GameUtil.currentMusic, -1);
                }
                System.gc();
            }
        }
    }
}
