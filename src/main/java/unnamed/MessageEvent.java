/*
 * Holds a music name read from a stream; when fired, it stores the name in the map grid and asks
 * the grid to play it. The two bytes after the name are read only to move past them and are then
 * dropped.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MessageEvent {
  public String musicName = "";

  public MessageEvent(final DataInputStream stream) {
    this.load(stream);
  }

  private void load(final DataInputStream stream) {
    try {
      this.musicName = stream.readUTF();
      stream.readByte();
      stream.readByte();
    } catch (final IOException ex) {
      ex.printStackTrace();
    }
  }

  public final void playMusic() {
    PartyScreen.instance.grid.musicName = this.musicName;
    PartyScreen.instance.grid.playMusic();
  }
}
