/*
 * MIDlet entry point: the first startApp call records a static self-reference and the Display,
 * then constructs a TitleCanvas, while exit ends the MIDlet.
 */
package core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.TitleCanvas;

/**
  * MIDlet程式入口
  */
public class GameMIDlet extends MIDlet {

	public static GameMIDlet instance;
	public Display display;

	public void startApp() {
		// Later startApp calls after a pause skip this block, so no second TitleCanvas is created.
		if(display == null) {
			instance = this;
			display = Display.getDisplay(this);
			new TitleCanvas();
		}
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {}

	public final void exit() {
		destroyApp(true);
		notifyDestroyed();
	}


} // End of GameMIDlet
