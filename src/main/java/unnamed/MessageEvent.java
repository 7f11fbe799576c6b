package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MessageEvent {
  public String text = "";

  public MessageEvent(final DataInputStream stream) {
    this.load(stream);
  }

  private void load(final DataInputStream stream) {
    try {
      this.text = stream.readUTF();
      stream.readByte();
      stream.readByte();
    } catch (final IOException ex) {
      ex.printStackTrace();
    }
  }

  public final void show() {
    PartyScreen.instance.grid.musicName = this.text;
    PartyScreen.instance.grid.playMusic();
  }
}
