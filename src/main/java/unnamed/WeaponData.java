/*
 * Holds one weapon's stats in two formats. The full definition, with name, description and image
 * names, is read by the constructor. The compact save form is the id plus ten stat bytes,
 * exchanged by readData and writeData. Weapon and effect sprites are built from name plus level.
 * applyUpgrade counts forges, raises the level after enough of them, and adds an item's positive
 * stats capped at 127.
 */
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
	public String description = "";
	public String imageName = "";
	public String effectName = "";
	public byte level;
	public byte forgeCount;
	public byte attack;
	public byte defense;
	public byte magicAttack;
	public byte magicDefense;
	public byte hit;
	public byte evade;
	public byte mpRegen;
	public byte critical;

	/**
	 * The id is kept as given, because the definition stream carries none.
	 */
	public WeaponData(final int id, final DataInputStream def) {
		this.id = id;
		readDefinition(def);
	}

	private void readDefinition(final DataInputStream def) {

		try {
			name = def.readUTF();
			type = def.readByte();
			description = def.readUTF();
			imageName = def.readUTF();
			effectName = def.readUTF();
			level = def.readByte();
			forgeCount = def.readByte();
			attack = def.readByte();
			defense = def.readByte();
			magicAttack = def.readByte();
			magicDefense = def.readByte();
			hit = def.readByte();
			evade = def.readByte();
			mpRegen = def.readByte();
			critical = def.readByte();
		} catch(IOException ex) { ex.printStackTrace(); }
	}

	public final Sprite createSprite() {

		Sprite sprite = null;
		// The path joins image name and level, so name "sword" at level 3 loads
		// "/images/weapon/sword3.png".
		StringBuffer imagePath = new StringBuffer();
		imagePath.append("/images/weapon/");
		imagePath.append(imageName);
		imagePath.append(level);
		imagePath.append(".png");

		Image weaponImage = GameUtil.loadImage(imagePath.toString());
		// Types 0 to 2 cut the image into six equal frames across its full height; any other type
		// returns null.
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

		// Uses the same name-plus-level path scheme, cut into the given number of frames in one
		// row.
		return GameUtil.loadSprite(imagePath.toString(), frames, 1);
	}

	/**
	  * 回傳攻擊範圍
	  * @return 如果回傳值為0則表示無效的攻擊範圍
	  */
	public final int getRange() {
		// Types 0 and 2 reach 2, type 1 reaches 100, and any other type gets 0.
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
	  * 是否還能鍛造
	  */
	public final boolean canForge() {
		// Levels outside 1 to 7 have a limit of 0, so they never allow forging while forgeCount is
		// not negative.
		if(forgeCount < maxForgeCount()) {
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

	private int maxForgeCount() {
		// Forges needed to level up: 12 at level 1, falling to 5 from level 5 onward, and 0 for
		// any other level.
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

	/**
	 * Fields are read in exactly the order writeData writes them, so changing one side alone
	 * breaks saved data. Name, type and text fields are not in this form, and the id is
	 * overwritten.
	 */
	public final void readData(final DataInputStream data) {
		try {
			id = data.readInt();
			level = data.readByte();
			forgeCount = data.readByte();
			attack = data.readByte();
			defense = data.readByte();
			magicAttack = data.readByte();
			magicDefense = data.readByte();
			hit = data.readByte();
			evade = data.readByte();
			mpRegen = data.readByte();
			critical = data.readByte();
		} catch(IOException ex) { ex.printStackTrace(); }
	}

	public final void writeData(final DataOutputStream data) {
		try {
			data.writeInt(id);
			data.writeByte(level);
			data.writeByte(forgeCount);
			data.writeByte(attack);
			data.writeByte(defense);
			data.writeByte(magicAttack);
			data.writeByte(magicDefense);
			data.writeByte(hit);
			data.writeByte(evade);
			data.writeByte(mpRegen);
			data.writeByte(critical);
		} catch(Exception ex) { ex.printStackTrace(); }
	}

	/**
	  * 強化武器等級
	  */
	public final void applyUpgrade(final Item item) {

		// The counter is checked against the current level's limit. At level 1 the twelfth forge
		// resets it to 0 and raises the level to 2. At level 7 it resets but the level stays.
		forgeCount++;
		if(forgeCount >= maxForgeCount()) {
			forgeCount = 0;
			if(level < 7) {
				level++;
			}
		}

		// Each stat gains the item's matching value only if that value is positive, clamped so the
		// byte never exceeds 127: attack 120 with bonus 10 gets 7 and ends at 127. The sum is
		// tested as an int, so it cannot wrap before the check.
		int bonus = 0;
		if((bonus = item.attack) > 0) {
			if(attack + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - attack;
			}
			attack += bonus;
		}

		if((bonus = item.defense) > 0) {
			if(defense + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - defense;
			}
			defense += bonus;
		}

		if((bonus = item.magicAttack) > 0) {
			if(magicAttack + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - magicAttack;
			}
			magicAttack += bonus;
		}

		if((bonus = item.magicDefense) > 0) {
			if(magicDefense + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - magicDefense;
			}
			magicDefense += bonus;
		}

		if((bonus = item.hit) > 0) {
			if(hit + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - hit;
			}
			hit += bonus;
		}

		if((bonus = item.evade) > 0) {
			if(evade + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - evade;
			}
			evade += bonus;
		}

		if((bonus = item.mpRegen) > 0) {
			if(mpRegen + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - mpRegen;
			}
			mpRegen += bonus;
		}

		if((bonus = item.critical) > 0) {
			if(critical + bonus > Byte.MAX_VALUE) {
				bonus = Byte.MAX_VALUE - critical;
			}
			critical += bonus;
		}
	}


} // End of WeaponData
