/*
 * Reads a team id and a table of four-byte spawn rows, then places that team's members on the
 * battle grid one at a time. The team comes from the battle menu if it is already there; otherwise
 * it is loaded from the data store and added to the menu.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
  * 敵軍重生資料類別
  */
public final class EnemySpawn {

	public byte teamId;
	public byte[][] spawnTable;

	public EnemySpawn(DataInputStream dis) {
		readData(dis);
	}

	private void readData(DataInputStream dis) {

		try {
			teamId = dis.readByte();
			spawnTable = new byte[dis.readByte()][4];
			for(int i=0; i<spawnTable.length; i++) {
				dis.readFully(spawnTable[i]);
			}
		} catch(IOException ex) { ex.printStackTrace(); }
	}

	/**
	  * 敵人重生計算方式
	  */
	public final void spawn() {

		PartyScreen.instance.grid.cursorVisible = false;

		UnitGroup group = PartyScreen.instance.battleMenu.findGroup(teamId);
		if(group == null) {
			//從遊戲資料儲存空間讀入敵軍資料
			group = TitleCanvas.instance.dataStore.loadTeam(teamId);
			//加入場景戰鬥組合的Vector
			PartyScreen.instance.battleMenu.groups.addElement(group);
		}

		for(int j=0; j<group.members.size(); j++) {
			// Row j of spawnTable belongs to member j, so the table needs a row for every member.
			// A member spawns only when byte 3 of its row is 1 and it is not already an entry,
			// which prevents duplicates.
			BattleUnit enemy = (BattleUnit)group.members.elementAt(j);

			//確定旗標以及不會重複建立同一個敵人
			if(spawnTable[j][3] == 1 && PartyScreen.instance.entries.contains(enemy) == false) {

				//生命值、魔法值、異常狀態回復到最大值
				enemy.unitData.setCurrentHp(enemy.unitData.getMaxHp());
				enemy.unitData.setCurrentMp(enemy.unitData.getMaxMp());
				enemy.unitData.clearStates();

				//設定敵人位置
				enemy.moveTo(spawnTable[j][0], spawnTable[j][1]);
				enemy.setDirection(spawnTable[j][2]);
				// Slot 5 of the cell's flags stays at 1 while the unit enters, and is cleared once
				// it finishes.
				PartyScreen.instance.grid.cellFlags[enemy.row][enemy.col][5] = 1;

				//將敵人單位加入戰鬥進場列列
				PartyScreen.instance.entries.addElement(enemy);
				enemy.state = 5;
				PartyScreen.instance.moveCursorTo(enemy.col, enemy.row);

				// Busy-waits until the state set to 5 above returns to 0, rendering a frame and
				// sleeping 30 ms on each pass, so spawns play strictly one after another.
				while(enemy.state != 0) {
					PartyScreen.instance.waitFrame();
					GameUtil.sleep(30);
				}
				PartyScreen.instance.grid.cellFlags[enemy.row][enemy.col][5] = 0;
			}
		}
	}


} // End of EnemySpawn
