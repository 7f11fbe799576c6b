/*
 * Reads a stage-clear reward, a gold amount followed by item or equipment entries, and plays it on
 * screen. The gold counts up digit by digit and is added to the save data. Each entry is then
 * named on its own line and stored, and the screen waits for a key.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.game.Sprite;

/**
  * 通關獎勵類別
  */
public final class RewardScreen {

	public short gold;
	public RewardEntry[] rewards;

	public RewardScreen(DataInputStream dis) {
		readData(dis);
	}

	private void readData(DataInputStream dis) {

		try {
			gold = dis.readShort();
			rewards = new RewardEntry[dis.readByte()];
			for(int i=0; i<rewards.length; i++) {
				rewards[i] = new RewardEntry(dis);
			}
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	//顯示獎勵取得畫面
	public final void show() {

		// The digit sprite holds 10 frames, one per digit 0 to 9; the award sprite holds 4.
		Sprite number = GameUtil.loadSprite("/images/title/white_number_m.png", 10, 1);
		Sprite award = GameUtil.loadSprite("/images/title/award.png", 4, 1);
		char[] asciiCodes = String.valueOf(gold).toCharArray();
		byte[] digits = new byte[asciiCodes.length];

		// Digits settle from right to left. Each counts from 0 up to its value with one 30 ms
		// frame per step, and digits already settled on the right are redrawn every frame. For
		// gold 305 the units run 0 to 5, the tens show 0, then the hundreds run 0 to 3.
		for(int i=digits.length-1; i>=0; i--) {

			while(digits[i] <= asciiCodes[i] - '0') {

				drawAward(award, 15);

				for(int j=digits.length-1; j>i; j--) {
					DialogRenderer.drawDigits(number, asciiCodes[j] - '0',
							award.getX() + j * number.getWidth(), award.getHeight() + 40);
				}

				DialogRenderer.drawDigits(number, digits[i],
						award.getX() + i * number.getWidth(), award.getHeight() + 40);

				TitleCanvas.instance.flushGraphics();
				GameUtil.sleep(30);
				digits[i]++;
			}
		}

		int lineHeight = GameUtil.fontHeight();

		drawAward(award, 15);

		// After drawAward, award.getX() is 15 plus two frame widths and getY() is 70; these values
		// place the digits and the reward lines.
		DialogRenderer.drawDigits(number, gold,
				award.getX() + (digits.length - 1) * number.getWidth(), award.getHeight() + 40);

		PartyScreen.instance.saveData.addGold(gold);

		//設定畫筆顏色為白色
		TitleCanvas.instance.graphics.setColor(255, 255, 255);

		for(int i=0; i<rewards.length; i++) {

			// Entries of any other type are neither drawn nor saved, but still get the flush and
			// the 500 ms pause.
			switch(rewards[i].type) {
			case RewardEntry.GOT_ITEM:
				Item item = TitleCanvas.instance.dataStore.loadThing(rewards[i].id);
				TitleCanvas.instance.graphics.drawString(item.name, 15, award.getY() + award.getHeight() + i * lineHeight, 0);

				//儲存道具資料
				PartyScreen.instance.saveData.addItems(rewards[i].id, rewards[i].count);
				break;
			case RewardEntry.GOT_EQUIPMENT:
				MapObject equipment = TitleCanvas.instance.dataStore.loadEquipment(rewards[i].id);
				TitleCanvas.instance.graphics.drawString(equipment.name, 15, award.getY() + award.getHeight() + i * lineHeight, 0);

				//儲存裝備資料
				PartyScreen.instance.saveData.addEquipment(rewards[i].id, rewards[i].count);
				break;
			}
			TitleCanvas.instance.flushGraphics();
			GameUtil.sleep(500);
		}

		//等待玩家按下確定鍵
		TitleCanvas.instance.resetKeyState();
		while(TitleCanvas.instance.getKeyStates() != -5) {
			GameUtil.sleep(30);
		}
	}

	private static void drawAward(Sprite award, int x) {

		// Redraws the party screen as the background, then paints two rows of three award frames
		// at y 30 and 70. The top row uses frames 0, 1, 3 and the bottom row 0, 1, 2.
		PartyScreen.instance.renderFrame();

		award.setFrame(0);
		award.setPosition(x, 30);
		award.paint(TitleCanvas.instance.graphics);
		award.setFrame(1);
		award.setPosition(x + award.getWidth(), 30);
		award.paint(TitleCanvas.instance.graphics);
		award.setFrame(3);
		award.setPosition(x + award.getWidth() * 2, 30);
		award.paint(TitleCanvas.instance.graphics);
		award.setFrame(0);
		award.setPosition(x, 70);
		award.paint(TitleCanvas.instance.graphics);
		award.setFrame(1);
		award.setPosition(x + award.getWidth(), 70);
		award.paint(TitleCanvas.instance.graphics);
		award.setFrame(2);
		award.setPosition(x + award.getWidth() * 2, 70);
		award.paint(TitleCanvas.instance.graphics);
	}


	public static final class RewardEntry {

		public static final byte GOT_ITEM = 0;
		public static final byte GOT_EQUIPMENT = 1;

		public byte type;
		public byte id;
		public byte count;

		public RewardEntry(DataInputStream dis) {
			readData(dis);
		}

		private void readData(DataInputStream dis) {

			try {
				type = dis.readByte();
				id = dis.readByte();
				count = dis.readByte();
			} catch(Exception ex) { ex.printStackTrace(); }
		}
	} // End of RewardEntry


} // End of RewardScreen
