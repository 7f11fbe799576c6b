/*
 * Reads one equipment change (an id byte, a signed count byte and a message flag), applies it to
 * the save data, and can announce it in a dialog.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
  * 道具獎勵計算類別
  */

public final class ItemReward {

	public byte equipmentId;
	public byte count;
	public boolean showMessage;

	/**
	  * 道具獎勵初始化
	  * @param dis 資料輸入串流
	  */
	public ItemReward(DataInputStream dis) {
		readData(dis);
	}

	/**
	  * 從資料輸入串流中讀入物件資料
	  * @param dis 資料輸入串流
	  */
	private void readData(DataInputStream dis) {

		try {
			equipmentId = dis.readByte();
			count = dis.readByte();
			showMessage = dis.readBoolean();
		} catch(IOException ex) { ex.printStackTrace(); }
	}

	/**
	  * 獎勵計算方式
	  */
	public final void apply() {

		// The sign of count sets the direction: 2 adds two pieces, while -3 removes three and the
		// message shows 3. A count of zero takes the add branch.
		if(count >= 0) {
			PartyScreen.instance.saveData.addEquipment(equipmentId, count);
			// When showMessage is false the change is silent and the equipment's name is never
			// loaded.
			if(!showMessage) return;
			MapObject equipment = TitleCanvas.instance.dataStore.loadEquipment(equipmentId);
			StringBuffer message = new StringBuffer("獲得裝備：");
			message.append(equipment.name);
			message.append(" 數量");
			message.append(count);
			DialogRenderer.showMessage(message.toString());
		} else {
			PartyScreen.instance.saveData.removeEquipment(equipmentId, (byte) -count);
			if(!showMessage) return;
			MapObject equipment = TitleCanvas.instance.dataStore.loadEquipment(equipmentId);
			StringBuffer message = new StringBuffer("失去裝備：");
			message.append(equipment.name);
			message.append(" 數量");
			message.append(-count);
			DialogRenderer.showMessage(message.toString());
		}
	}


} // End of ItemReward
