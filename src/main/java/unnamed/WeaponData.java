package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
  * 武器資料類別
  */
public final class WeaponData {

	public int id;
	public String name = "";
	public byte type;
	public String icon = "";
	public String imageName = "";
	public String effectName = "";
	public byte level;
	public byte shots;
	public byte strength;
	public byte dexterity;
	public byte vitality;
	public byte intellect;
	public byte luck;
	public byte wisdom;
	public byte charm;
	public byte spirit;

	public WeaponData(final int id, final DataInputStream def) {
		this.id = id;
		readDefinition(def);
	}

	private void readDefinition(final DataInputStream def) {

		try {
			name = def.readUTF();
			type = def.readByte();
			icon = def.readUTF();
			imageName = def.readUTF();
			effectName = def.readUTF();
			level = def.readByte();
			shots = def.readByte();
			strength = def.readByte();
			dexterity = def.readByte();
			vitality = def.readByte();
			intellect = def.readByte();
			luck = def.readByte();
			wisdom = def.readByte();
			charm = def.readByte();
			spirit = def.readByte();
		} catch(IOException ex) { ex.printStackTrace(); }
	}

	public final Sprite createSprite() {

		Sprite sprite = null;
		StringBuffer imagePath = new StringBuffer();
		imagePath.append("/images/weapon/");
		imagePath.append(imageName);
		imagePath.append(level);
		imagePath.append(".png");

		Image weaponImage = GameUtil.loadImage(imagePath.toString());
		switch(type) {
		case 0:
		sprite = new Sprite(weaponImage, weaponImage.getWidth() / 6, weaponImage.getHeight());
		break;
		case 1:
		sprite = new Sprite(weaponImage, weaponImage.getWidth() / 6, weaponImage.getHeight());
		break;
		case 2:
		sprite = new Sprite(weaponImage, weaponImage.getWidth() / 6, weaponImage.getHeight());
		break;
		default:
		break;
		}

		return sprite;
	}

	public final Sprite createEffectSprite(final int frames) {
		StringBuffer imagePath = new StringBuffer();
		imagePath.append("/images/effect/");
		imagePath.append(effectName);
		imagePath.append(level);
		imagePath.append(".png");

		return GameUtil.loadSprite(imagePath.toString(), frames, 1);
	}

	/**
	  * 回傳攻擊範圍
	  * @return 如果回傳值為0則表示無效的攻擊範圍
	  */
	public final int getRange() {
		switch(type) {
		case 0:
		return 2;
		case 1:
		return 100;
		case 2:
		return 2;
		default:
		return 0;
		}
	}

	/**
	  * 是否還有子彈
	  */
	public final boolean hasAmmo() {
		if(shots < maxShots()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	  * 是否為有效的武器等級
	  */
	public final boolean isValidLevel() {
		if(level > 0 && level < 8) {
			return true;
		} else {
			return false;
		}
	}

	private int maxShots() {
		switch(level) {
		case 1:
		return 12;
		case 2:
		return 10;
		case 3:
		return 8;
		case 4:
		return 6;
		case 5:
		return 5;
		case 6:
		return 5;
		case 7:
		return 5;
		default:
		return 0;
		}
	}

	public final void readData(final DataInputStream data) {
		try {
			id = data.readInt();
			level = data.readByte();
			shots = data.readByte();
			strength = data.readByte();
			dexterity = data.readByte();
			vitality = data.readByte();
			intellect = data.readByte();
			luck = data.readByte();
			wisdom = data.readByte();
			charm = data.readByte();
			spirit = data.readByte();
		} catch(IOException ex) { ex.printStackTrace(); }
	}

	public final void writeData(final DataOutputStream data) {
		try {
			data.writeInt(id);
			data.writeByte(level);
			data.writeByte(shots);
			data.writeByte(strength);
			data.writeByte(dexterity);
			data.writeByte(vitality);
			data.writeByte(intellect);
			data.writeByte(luck);
			data.writeByte(wisdom);
			data.writeByte(charm);
			data.writeByte(spirit);
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	/**
	  * 強化武器等級
	  */
	public final void applyUpgrade(final Item item) {

		shots++;
		if(shots >= maxShots()) {
			shots = 0;
			if(level < 7) {
				level++;
			}
		}

		int bonus = 0;
		if((bonus = item.category) > 0) {
			if(strength + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - strength;
			}
			strength += bonus;
		}

		if((bonus = item.attack) > 0) {
			if(dexterity + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - dexterity;
			}
			dexterity += bonus;
		}

		if((bonus = item.defense) > 0) {
			if(vitality + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - vitality;
			}
			vitality += bonus;
		}

		if((bonus = item.speed) > 0) {
			if(intellect + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - intellect;
			}
			intellect += bonus;
		}

		if((bonus = item.hp) > 0) {
			if(luck + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - luck;
			}
			luck += bonus;
		}

		if((bonus = item.mp) > 0) {
			if(wisdom + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - wisdom;
			}
			wisdom += bonus;
		}

		if((bonus = item.magic) > 0) {
			if(charm + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - charm;
			}
			charm += bonus;
		}

		if((bonus = item.luck) > 0) {
			if(spirit + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - spirit;
			}
			spirit += bonus;
		}
	}


} // End of WeaponData
