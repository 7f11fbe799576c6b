/*
 * Builds game data objects from binary classpath resources stored under /file/<kind>/<id>. Each
 * loader opens the resource, wraps it in a DataInputStream, hands the stream to the matching
 * class's constructor to parse, and then closes it. Vocations, ranges, character images, skills,
 * AI rules, items and equipment are kept in per-kind tables, so a repeated load returns the same
 * instance until clearCaches runs. The other kinds are rebuilt on every call. When a resource is
 * missing, every loader returns null, and some also show a message dialog first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

//讀取資料
public final class CacheLoader {

	/**
	 * Each table maps the decimal id string (id 12 becomes "12") to the object built from the
	 * resource of that kind. An entry is added only after a successful load and is removed only by
	 * clearCaches, so a missing resource never leaves an entry behind.
	 */
	private Hashtable vocationCache;
	private Hashtable rangeCache;
	private Hashtable manImageCache;
	private Hashtable skillCache;
	private Hashtable aiCache;
	private Hashtable thingCache;
	private Hashtable equipmentCache;

	//初期
	public CacheLoader() {
		// All seven tables start empty, so the first load of any id always reads its resource.
		vocationCache = new Hashtable();
		rangeCache = new Hashtable();
		manImageCache = new Hashtable();
		skillCache = new Hashtable();
		aiCache = new Hashtable();
		thingCache = new Hashtable();
		equipmentCache = new Hashtable();
	}

	//釋放記憶體
	public final void clearCaches() {
		// Empties all seven tables. The next load of any id rebuilds a fresh object from its
		// resource, while objects handed out earlier stay with whoever holds them.
		vocationCache.clear();
		rangeCache.clear();
		manImageCache.clear();
		skillCache.clear();
		aiCache.clear();
		thingCache.clear();
		equipmentCache.clear();
	}

	public final Character loadCharacter(int id) {
		Character charData;
		InputStream file;
		DataInputStream dataInput;
		// The path is the folder plus the decimal id, so id 7 reads "/file/man/7".
		// getResourceAsStream returns null when no such resource is packaged, which sends control
		// to the dialog branch.
		if ((file = getClass().getResourceAsStream("/file/man/".concat(String.valueOf(id)))) != null) {
			dataInput = new DataInputStream(file);
			// The constructor reads its fields from the stream while it runs, so the stream can be
			// closed only after it returns.
			charData = new Character(id, dataInput);

			//關閉dataInput開啟的檔案來源
			try {
				// A failure while closing is only printed; the already built object is still
				// returned.
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return charData;
		}

		// The dialog text joins a label, the id and a no-data suffix. The null that follows must
		// be handled by the caller.
		DialogRenderer.showMessage("人物編號".concat(String.valueOf(id)).concat("沒有資料"));

		return null;
	}

	//讀取檔案
	public final WeaponData loadWeapon(int id) {
		WeaponData weaponData;
		InputStream file;
		DataInputStream dataInput;
		if ((file = getClass().getResourceAsStream("/file/weapon/".concat(String.valueOf(id)))) != null) {
			dataInput = new DataInputStream(file);
			weaponData = new WeaponData(id, dataInput);

			//關閉dataInput開啟的檔案來源
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return weaponData;
		}

		DialogRenderer.showMessage("武器編號".concat(String.valueOf(id)).concat("沒有資料"));

		return null;
	}

	//讀取檔案
	public final UnitGroup loadTeam(int id) {
		UnitGroup team;
		InputStream file;
		DataInputStream dataInput;
		if ((file = getClass().getResourceAsStream("/file/team/".concat(String.valueOf(id)))) != null) {
			dataInput = new DataInputStream(file);
			team = new UnitGroup(id, dataInput);

			//關閉dataInput開啟的檔案來源
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the team loader asks the VM to collect garbage before returning.
			System.gc();
			return team;
		}

		DialogRenderer.showMessage("隊伍編號".concat(String.valueOf(id)).concat("沒有資料"));

		return null;
	}

	//讀取檔案
	public final UnitState loadState(int id) {
		UnitState stateData;
		InputStream file;
		DataInputStream dataInput;
		if ((file = getClass().getResourceAsStream("/file/state/".concat(String.valueOf(id)))) != null) {
			dataInput = new DataInputStream(file);
			stateData = new UnitState(id, dataInput);

			//關閉dataInput開啟的檔案來源
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return stateData;
		}

		DialogRenderer.showMessage("狀態編號".concat(String.valueOf(id)).concat("沒有資料"));

		return null;
	}

	//讀取檔案
	public final Chapter loadEffectAttack(int id) {
		Chapter chapterData;
		InputStream file;
		DataInputStream dataInput;
		// Unlike the character, weapon and team loaders, this one and the effect-defence and
		// map-effect loaders return null silently when the resource is missing.
		if ((file = getClass().getResourceAsStream("/file/effectatk/".concat(String.valueOf(id)))) != null) {
			dataInput = new DataInputStream(file);
			chapterData = new Chapter(dataInput);

			//關閉dataInput開啟的檔案來源
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return chapterData;
		}
		return null;
	}

	//讀取檔案
	public final EntryList loadEffectDef(int id) {
		EntryList effectDefData;
		InputStream file;
		DataInputStream dataInput;
		if ((file = getClass().getResourceAsStream("/file/effectdef/".concat(String.valueOf(id)))) != null) {
			dataInput = new DataInputStream(file);
			effectDefData = new EntryList(dataInput);

			//關閉dataInput開啟的檔案來源
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return effectDefData;
		}
		return null;
	}

	//讀取地圖元件資料
	public final MapInfo loadMapContent(int id) {
		MapInfo mapInfo;
		InputStream file;
		DataInputStream dataInput;
		if ((file = getClass().getResourceAsStream("/file/mapcontent/".concat(String.valueOf(id)))) != null) {
			dataInput = new DataInputStream(file);
			mapInfo = new MapInfo(dataInput);

			//關閉dataInput開啟的檔案來源
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapInfo;
		}

		DialogRenderer.showMessage("地圖元件".concat(String.valueOf(id)).concat("沒有資料"));

		return null;
	}

	//讀取檔案
	public final MapEffect loadMapEffect(int id) {
		MapEffect mapEffectData;
		InputStream file;
		DataInputStream dataInput;
		if ((file = getClass().getResourceAsStream("/file/mapeffect/".concat(String.valueOf(id)))) != null) {
			dataInput = new DataInputStream(file);
			mapEffectData = new MapEffect(dataInput);

			//關閉dataInput開啟的檔案來源
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mapEffectData;
		}
		return null;
	}

	//讀取獵捕名單
	public final EncounterRecord loadHunting(int id) {
		EncounterRecord hunting;
		InputStream file;
		DataInputStream dataInput;
		if ((file = getClass().getResourceAsStream("/file/hunting/".concat(String.valueOf(id)))) != null) {
			dataInput = new DataInputStream(file);
			hunting = new EncounterRecord(dataInput);

			//關閉dataInput開啟的檔案來源
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hunting;
		}

		DialogRenderer.showMessage("獵捕名單".concat(String.valueOf(id)).concat("沒有資料"));

		return null;
	}

	//讀取職業資料
	public final CharacterTemplate loadVocation(int id) {
		CharacterTemplate vocationData;
		InputStream file;
		DataInputStream dataInput;

		String key = String.valueOf(id);
		// On a hit, the cached instance is returned without touching the resource. Every caller of
		// the same id therefore shares one object, and a change made through one reference is seen
		// through all the others.
		if (vocationCache.containsKey(key)) {
			vocationData = (CharacterTemplate) vocationCache.get(key);
		} else {

			if ((file = getClass().getResourceAsStream("/file/vocation/".concat(key))) != null) {
				dataInput = new DataInputStream(file);
				vocationData = new CharacterTemplate(id, dataInput);
				// The object is stored before the stream is closed, so even a failed close leaves
				// a usable cached entry.
				vocationCache.put(key, vocationData);

				//關閉dataInput開啟的檔案來源
				try {
					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Nothing is cached on a miss, so every later call for this id looks the resource
				// up again and returns null again.
				return null;
			}
		}

		return vocationData;
	}

	//讀取射程與攻擊範圍資料
	public final TileMask loadRange(int id) {
		TileMask rangeData;
		InputStream file;
		DataInputStream dataInput;

		String key = String.valueOf(id);
		if (rangeCache.containsKey(key)) {
			rangeData = (TileMask) rangeCache.get(key);
		} else {

			if ((file = getClass().getResourceAsStream("/file/range/".concat(key))) != null) {
				dataInput = new DataInputStream(file);
				rangeData = new TileMask(dataInput);
				rangeCache.put(key, rangeData);

				//關閉dataInput開啟的檔案來源
				try {
					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}

		return rangeData;
	}

	//讀取人物圖像資料
	public final ManImage loadManImage(int id) {
		ManImage manImageData;
		InputStream file;
		DataInputStream dataInput;
		String key = String.valueOf(id);
		if (manImageCache.containsKey(key)) {
			manImageData = (ManImage) manImageCache.get(key);
		} else {

			if ((file = getClass().getResourceAsStream("/file/manimage/".concat(key))) != null) {
				dataInput = new DataInputStream(file);
				manImageData = new ManImage(dataInput);
				manImageCache.put(key, manImageData);

				//關閉dataInput開啟的檔案來源
				try {
					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}

		return manImageData;
	}

	//讀取技能資料
	public final SkillData loadSkill(int id) {
		SkillData skillData;
		InputStream file;
		DataInputStream dataInput;
		String key = String.valueOf(id);
		if (skillCache.containsKey(key)) {
			skillData = (SkillData) skillCache.get(key);
		} else {

			if ((file = getClass().getResourceAsStream("/file/skill/".concat(key))) != null) {
				dataInput = new DataInputStream(file);
				// The skill id is passed to the constructor along with the stream, as it is for
				// characters, weapons, vocations, items and equipment; ranges, images and AI rules
				// receive only the stream.
				skillData = new SkillData(id, dataInput);
				skillCache.put(key, skillData);

				//關閉dataInput開啟的檔案來源
				try {
					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}

		return skillData;
	}

	//讀取AI資料
	public final ActionRule loadAi(int id) {
		ActionRule aiData;
		InputStream file;
		DataInputStream dataInput;
		String key = String.valueOf(id);
		if (aiCache.containsKey(key)) {
			aiData = (ActionRule) aiCache.get(key);
		} else {

			if ((file = getClass().getResourceAsStream("/file/ai/".concat(key))) != null) {
				dataInput = new DataInputStream(file);
				aiData = new ActionRule(dataInput);
				aiCache.put(key, aiData);

				//關閉dataInput開啟的檔案來源
				try {
					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}

		return aiData;
	}

	//讀取道具資料
	public final Item loadThing(byte id) {
		Item thingData;
		InputStream file;
		DataInputStream dataInput;
		// The id is a byte, so only ids from -128 to 127 can be loaded. String.valueOf widens it
		// to int, so -5 becomes the key and path "-5".
		String key = String.valueOf(id);
		if (thingCache.containsKey(key)) {
			thingData = (Item) thingCache.get(key);
		} else {

			if ((file = getClass().getResourceAsStream("/file/thing/".concat(key))) != null) {
				dataInput = new DataInputStream(file);
				thingData = new Item(id, dataInput);
				thingCache.put(key, thingData);

				//關閉dataInput開啟的檔案來源
				try {
					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}

		return thingData;
	}

	//讀取裝備資料
	public final MapObject loadEquipment(byte id) {
		MapObject equipmentData;
		InputStream file;
		DataInputStream dataInput;

		String key = String.valueOf(id);
		// Equipment uses the same byte id scheme as items but keeps its own table and folder, so
		// the same id can name different data in each.
		if (equipmentCache.containsKey(key)) {
			equipmentData = (MapObject) equipmentCache.get(key);
		} else {

			if ((file = getClass().getResourceAsStream("/file/equipment/".concat(key))) != null) {
				dataInput = new DataInputStream(file);
				equipmentData = new MapObject(id, dataInput);
				equipmentCache.put(key, equipmentData);

				//關閉dataInput開啟的檔案來源
				try {
					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return null;
			}
		}

		return equipmentData;
	}
}
