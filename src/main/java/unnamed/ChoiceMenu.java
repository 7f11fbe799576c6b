/*
 * Loads a multiple-choice prompt from a data stream and, when run, draws its labels in a panel at
 * the top of the screen and lets the player move a highlight and confirm. Each label owns one
 * Vector of events parsed by EventTrigger.readEvent, so a choice can carry any event type,
 * including another menu. Confirming fires the chosen label's events through
 * EventTrigger.fireEvents, unless the chosen label is at cancelIndex, which just closes the menu.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ChoiceMenu {
  public String[] labels;
  public byte cancelIndex;
  public Vector[] options;

  public ChoiceMenu(final DataInputStream stream) {
    this.load(stream);
  }

  private void load(final DataInputStream stream) {
    try {
      // Stream layout: a label count byte, then for each label a UTF string, an event count byte
      // and that many events, then the cancel index byte.
      this.labels = new String[stream.readByte()];
      this.options = new Vector[this.labels.length];
      for (int i = 0; i < this.options.length; ++i) {
        this.labels[i] = stream.readUTF();
        this.options[i] = new Vector();
        // The type byte is read as the argument, so each event record in the stream starts with
        // its type and is followed by that type's own fields.
        for (byte count = stream.readByte(), j = 0; j < count; ++j) {
          EventTrigger.readEvent(this.options[i], stream, stream.readByte());
        }
      }
      this.cancelIndex = stream.readByte();
    } catch (final IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Displays a menu with {@code labels}, then fires the events of the selected
   * option unless it is {@code cancelIndex}.
   */
  public final void run(final ActorGroup actorGroup) {
    int selected = 0;
    final int fontHeight = GameUtil.fontHeight();
    TitleCanvas.instance.resetKeyState();
    while (true) {
      DialogRenderer.drawPanel(DialogRenderer.panelSprite, 0, 0, TitleCanvas.screenWidth, GameUtil.fontHeight() * 3 + 8);
      TitleCanvas.instance.graphics.setColor(68, 52, 50);
      // The highlight bar exists only for selections 0 to 2, which fill the three text rows of the
      // panel; a label at index 3 or more is drawn with no bar under it.
      switch (selected) {
        case 0: {
          TitleCanvas.instance.graphics.fillRect(4, 4, TitleCanvas.screenWidth - 8, fontHeight);
          break;
        }
        case 1: {
          TitleCanvas.instance.graphics.fillRect(4, 4 + fontHeight, TitleCanvas.screenWidth - 8, fontHeight);
          break;
        }
        case 2: {
          TitleCanvas.instance.graphics.fillRect(4, 4 + fontHeight * 2, TitleCanvas.screenWidth - 8, fontHeight);
          break;
        }
      }
      for (int i = 0; i < this.labels.length; ++i) {
        if (i == selected) {
          // 16777215 is 0xFFFFFF, white, so the selected label stands out on the dark bar while
          // the others use the bar's own colour.
          TitleCanvas.instance.graphics.setColor(16777215);
        }
        else {
          TitleCanvas.instance.graphics.setColor(68, 52, 50);
        }
        TitleCanvas.instance.graphics.drawString(this.labels[i], 4, 4 + i * fontHeight, 0);
      }
      GameUtil.sleep(30);
      PartyScreen.instance.game.flushGraphics();
      // Key -1 moves up and -2 moves down, both wrapping; with 3 labels, -1 at 0 gives 2 and -2 at
      // 2 gives 0. Key -5 confirms, and any other key state just redraws.
      switch (TitleCanvas.instance.getKeyStates()) {
        case -1: {
          if (--selected < 0) {
            selected = this.labels.length - 1;
            break;
          }
          break;
        }
        case -2: {
          selected = (selected + 1) % this.labels.length;
          break;
        }
        case -5: {
          if (selected != this.cancelIndex) {
            EventTrigger.fireEvents(this.options[selected], actorGroup);
          }
          // The menu returns after any confirmation, whether or not events were fired.
          return;
        }
      }
    }
  }
}
