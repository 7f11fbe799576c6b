/*
 * Holds a group's flag bits and its event triggers read from a stream, and runs those triggers.
 * Trigger 0 always fires first. Unless the party screen then reports finished, the rest are tried
 * from the last down to index 1 until one returns true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
  * 人物集合類別
  */

public final class ActorGroup {

	public byte flags;
	public EventTrigger[] triggers;

	public ActorGroup(DataInputStream is) {
		readData(is);
	}

	private void readData(final DataInputStream is) {

		try {
			triggers = new EventTrigger[is.readByte()];

			for(int i=0; i<triggers.length; i++) {
				triggers[i] = new EventTrigger(is);
			}
		} catch(IOException ex) { ex.printStackTrace(); }
	}

	/**
	  * 是否有符合的人物維度
	  */
	public final boolean hasFlag(final int flag) {
		// A flag of -1 matches any group. Flags 0 to 3 test bits 0x01 to 0x08 of flags, and any
		// other value never matches.
		if(flag == -1) {
			return true;
		}
		switch(flag) {
		case 0:
			if((flags & 0x01) != 0x00) {
				return true;
			} else {
				return false;
			}
		case 1:
			if((flags & 0x02) != 0x00) {
				return true;
			} else {
				return false;
			}
		case 2:
			if((flags & 0x04) != 0x00) {
				return true;
			} else {
				return false;
			}
		case 3:
			if((flags & 0x08) != 0x00) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	  * 開始執行群集內的動作
	  */
	public final void run() {

		//先執行第一個動作陣列
		triggers[0].trigger(this);

		//如果尚未結束，則繼續執行其餘的動作陣列，直到某一個動作陣列條件成立為止
		if(!PartyScreen.instance.finished) {
			for(int i=triggers.length-1; i>=1; i--) {
				if(triggers[i].trigger(this)) {
					break;
				}
			}
		}
	}


} // End of ActorGroup
