/*
 * Static helpers shared across the game: font metrics and centering from the stored Graphics and
 * screen size, image and sprite loading, music through one shared Player, record store access,
 * sleeping, random numbers, and lookup of the first unlocked stage record. Music state lives in
 * static fields, so playMusic must create the player before startPlayback or closeMusic act on it.
 * The font helpers need setGraphics to have run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
  * 遊戲各種必要工具類別
  */
public final class GameUtil {

	/**
	 * Set by setGraphics; every font helper reads its current font.
	 */
	public static Graphics graphics;
	public static Player player;

	/**
	 * Holds the name of the track last started with loops of -1. closeMusic resets it to null.
	 */
	public static String currentMusic;
	public static int musicLoop;
	public static Random random = new Random();

	/**
	 * Class objects loaded on first use and cached, used to look up bundled resources.
	 */
	public static Class midletClass;
	public static Class utilClass;

	public static void setGraphics(final Graphics g) {
		graphics = g;
	}

	/**
	 * Returns how many copies of aChar fit in width pixels, rounded down: width 100 with a
	 * 12-pixel character gives 8.
	 */
	public static int countChars(final int width, final char aChar) {
		Font font = graphics.getFont();
		return (width / font.charWidth(aChar));
	}

	public static int stringWidth(final String string) {
		Font font = graphics.getFont();
		return font.stringWidth(string);
	}

	public static int fontHeight() {
		Font font = graphics.getFont();
		return font.getHeight();
	}

	public static int wideCharWidth() {
		Font font = graphics.getFont();
		return font.charWidth('天');
	}

	/**
	  * 讓單獨元素的成分能置於螢幕的中心
	  * @param elementWidth 該成分的寬度
	  * @return 回傳該成分的座標x;
	  */
	public static int centerX(final int elementWidth) {
		// Screen width 240 and element width 100 give x = 70.
		return (TitleCanvas.screenWidth - elementWidth) / 2;
	}

	/**
	  * 讓單獨元素的成分能置於螢幕的中心
	  * @param elementHeight 該成分的高度
	  * @return 回傳該成分的座標y
	  */
	public static int centerY(final int elementHeight) {
		return (TitleCanvas.screenHeight - elementHeight) / 2;
	}

	/**
	  * 讀入JPEG圖片檔案/PNG圖片檔案
	  * @param filename 圖片檔案的路徑
	  * @return Image物件
	  */
	public static Image loadImage(final String filename) {

		try {
			return Image.createImage(filename);
		} catch(IOException ex) {
			DialogRenderer.showMessage("image " + filename + " load error");
			return null;
		}
	}

	/**
	  * 讀入動畫圖片檔案
	  * @param filename 圖片檔案的路徑
	  * @param horizontalFrames 動畫圖片的橫向幀數
	  * @param verticalFrames 動畫圖片的縱向幀數
	  * @return Sprite物件
	  */
	public static Sprite loadSprite(final String filename, final int horizontalFrames, final int verticalFrames) {
		Image frameImage = loadImage(filename);
		// Each frame is the image size divided by the frame counts, so a 60-pixel-wide strip of 10
		// frames gives 6-pixel frames.
		return new Sprite(frameImage, frameImage.getWidth() / horizontalFrames, frameImage.getHeight() / verticalFrames);
	}

	/**
	  * 播放音樂
	  * @param musicName 音樂檔案的名字
	  * @param loops 播放音樂迴圈的次數
	  */
	public static void playMusic(final String musicName, final int loops) {

		String format = null;
		// The type is the text after the first dot, so "battle.mid" yields "mid" and audio/midi.
		// Other extensions leave format null.
		String type = musicName.substring(musicName.indexOf(".") + 1, musicName.length());
		if(type.endsWith("mid")) {
			format = "audio/midi";
		} else if(type.endsWith("wav")) {
			format = "audio/x-wav";
		} else if(type.endsWith("mp3")) {
			format = "audio/mpeg";
		}

		InputStream in = ((midletClass == null) ? (midletClass = loadClass("core.GameMIDlet")) : midletClass)
					.getResourceAsStream("/music/" + musicName);

		try {
			if(player != null) {

				int state = player.getState();

				// A player still realized, prefetched or started is closed before a new one
				// replaces it.
				if(state == Player.PREFETCHED || state == Player.STARTED || state == Player.REALIZED) {
					player.close();
				}
			}

			if(in != null) {

				player = Manager.createPlayer(in, format);
				player.addPlayerListener(new MusicEndListener());
				musicLoop = loops;
				if(musicLoop == -1) {
					currentMusic = musicName;
				}
				// realize and prefetch bring the player to PREFETCHED, the state startPlayback
				// needs in order to start it.
				player.realize();
				//事前預覽影音資料
				player.prefetch();
				startPlayback(musicLoop);
				in.close();
			} else {
				System.out.println("no find" + "/music/" + musicName);
			}
		} catch(Exception e) { e.printStackTrace(); }
	}

	public static void startPlayback(final int loops) {

		try {
			//如果音效沒有開啟
			if(!OptionsMenu.soundOn) {
				return;
			}

			// Volume is set only on a player that is neither closed nor unrealized, since MMAPI
			// controls are unavailable in those states.
			if(player.getState() != Player.CLOSED && player.getState() != Player.UNREALIZED) {
				VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
				//設定聲音大小
				vc.setLevel(OptionsMenu.volumeLevel);
			}

			// A started player is stopped before setLoopCount because MMAPI rejects a loop-count
			// change while started. Players in other states are left alone, and all errors are
			// ignored.
			switch(player.getState()) {
			//如果播放器是在"預取"狀態下
			case Player.PREFETCHED:
				//設定音樂演奏迴圈
				player.setLoopCount(loops);
				//開始演奏音樂
				player.start();
				break;
			//如果播放器是在"開始"狀態下
			case Player.STARTED:
				//停止演奏音樂
				player.stop();
				//設定音樂演奏迴圈
				player.setLoopCount(loops);
				//開始演奏音樂
				player.start();
				break;
			}
		} catch(MediaException ex) {
		} catch(Exception ex) {}
	}

	public static void stopMusic() {

		try {
			//如果播放器的狀態為"開始"
			if(player != null && player.getState() == Player.STARTED) {
				player.stop();
			}
		} catch(MediaException ex) { DialogRenderer.showMessage(ex.toString()); }
	}

	public static void closeMusic() {

		try {
			// currentMusic is cleared first, so it is null even if stopping or closing throws.
			currentMusic = null;
			if(player.getState() == Player.STARTED) {
				player.stop();
			}
			//結束音樂播放並釋放記憶體
			player.close();
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	/**
	  * 開啟遊戲本身的資料空間，傳回RecordStore物件
	  */
	public static RecordStore openRecordStore(final String recordStoreName) {

		// Returns null when no store of that name exists, since the store is opened without
		// creating it.
		RecordStore recordStore = null;
		try {
			if(recordStoreExists(recordStoreName)) {
				recordStore = RecordStore.openRecordStore(recordStoreName, false);
			}
		} catch(RecordStoreFullException ex) {
			DialogRenderer.showMessage(ex.toString());
		} catch(RecordStoreException ex) {
			DialogRenderer.showMessage(ex.toString());
		}
		return recordStore;
	}

	public static boolean recordStoreExists(final String recordStoreName) {

		String[] name = RecordStore.listRecordStores();

		if(name != null) {
			for(int i=0; i<name.length; i++) {
				if(name[i].equals(recordStoreName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	  * 開啟其他遊戲的資料空間
	  */
	public static RecordStore openRecordStoreFrom(final String recordStoreName, final String midletSuiteVendor, final String midletSuiteName) {

		RecordStore recordStore = null;
		try {
			// Opens a store shared by another MIDlet suite, identified by vendor and suite name;
			// the result is null if that fails.
			recordStore = RecordStore.openRecordStore(recordStoreName, midletSuiteVendor, midletSuiteName);
		} catch(RecordStoreException ex) { ex.printStackTrace(); }

		return recordStore;
	}

	/**
	  * 儲存各種資料
	  * @param recordStoreName 儲存資料空間的名字
	  * @param buffer 一個byte array
	  * @param recordID 欲儲存資料的儲存格編號
	  */
	public static void saveRecord(final String recordStoreName, final byte[] buffer, final int recordID) {

		try {
			// Creates the store if it is absent. An ID above the current record count appends a
			// new record; otherwise that ID is overwritten. With 2 records, ID 3 appends and ID 2
			// replaces. The store is closed after every save.
			RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true, RecordStore.AUTHMODE_ANY, false);
			if(recordID > recordStore.getNumRecords()) {

				recordStore.addRecord(buffer, 0, buffer.length);
			} else {

				recordStore.setRecord(recordID, buffer, 0, buffer.length);
			}
			recordStore.closeRecordStore(); //關閉儲存格
		} catch(Exception ex) { DialogRenderer.showMessage(ex.toString()); }
	}

	/**
	  * thread讓他睡著
	  */
	public static void sleep(final int delay) {

		try {
			Thread.sleep(delay);
		} catch(Exception ex) { DialogRenderer.showMessage(ex.toString()); }
	}

	/**
	  * 隨機產生某個範圍內的亂數
	  * @param bound 某個範圍
	  * @return 回傳亂數值
	  */
	public static int randomInt(final int bound) {
		// The remainder lies between -(bound-1) and bound-1, so its absolute value falls in [0,
		// bound): -17 % 5 is -2, giving 2. A bound of 0 throws ArithmeticException.
		return Math.abs(random.nextInt() % bound);
	}

	/**
	  * 找出已經通關的第一個關卡
	  */
	public static StageRecord findTransaction() {

		// The resource holds a count byte followed by that many stage records. A read error keeps
		// the records already read.
		Vector records = new Vector();
		InputStream in = ((utilClass == null) ? (utilClass = loadClass("unnamed.GameUtil")) : utilClass)
						.getResourceAsStream("/file/transaction");
		if(in != null) {

			DataInputStream data = new DataInputStream(in);
			try {
				byte count = data.readByte();

				for(int i=0; i<count; i++) {
					records.addElement(new StageRecord(data));
				}

				data.close();
			} catch(Exception ex) { ex.printStackTrace(); }
		}

		// Returns the first record whose isUnlocked is true, or null if none is.
		for(int i=0; i<records.size(); i++) {
			StageRecord transaction = (StageRecord)records.elementAt(i);

			if(transaction.isUnlocked()) {
				return transaction;
			}
		}
		return null;
	}

	private static Class loadClass(final String className) {

		try {
			return Class.forName(className);
		} catch(ClassNotFoundException ex) {
			// Turns the checked exception into an unchecked error, so the caching expressions need
			// no try block.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}


} // End of GameUtil
