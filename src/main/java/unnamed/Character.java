/*
 * Holds one unit's stats, equipment, learned skills and active states. It reads its starting
 * definition from a data stream, and it saves or restores its progress as a separate, shorter
 * record. The constructor parses the definition, resolves equipment and vocation through the
 * global data store, and starts current HP and MP at the base values. Effective stats are the base
 * values plus the sums over active states and over MapObject equipment; Item entries in the
 * equipment list add nothing. The HP setters and every change to the state list recompute
 * animMode. levelUp rolls growth from the vocation and can record each roll so undoLevelUp can
 * revert the newest one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

/**
 * Instances are built from a definition stream by the constructor and can then be overwritten by
 * load from a record written by save, so save and load must keep the same field order.
 */
public final class Character {
    public int unitId;
    public String name;
    public String faceFile;
    public byte level;
    public byte tier;
    /**
     * Base HP before equipment bonuses; levelUp caps it at 999 and getMaxHp adds MapObject hpBonus
     * values on top.
     */
    private short baseHp;
    private short baseMp;
    public byte strength;
    public byte magic;
    public byte skill;
    public byte speed;
    public byte fire;
    public byte ice;
    public byte thunder;
    public byte moveType;
    private byte baseMove;
    public byte jumpHeight;
    public byte aiId;
    public byte attackSkillId;
    public byte criticalSkillId;
    public byte itemSkillId;
    public byte hitReactionId;
    public byte dodgeReactionId;
    public byte blockReactionId;
    public byte supportReactionId;
    public byte manImageId;
    /**
     * Four equipment ids filled by readData, where a negative id means an empty slot; the
     * constructor resolves them into equipment and then nulls this array, so it is only valid
     * during construction.
     */
    public byte[] equipSlots = new byte[]{-1, -1, -1, -1};
    /**
     * Six slots after construction, each holding null, an Item or a MapObject; only MapObject
     * entries add stat bonuses, and save writes one tag per slot.
     */
    public Vector equipment = new Vector();
    public int experience;
    public int currentHp;
    public int currentMp;
    /**
     * Active UnitState objects; addState puts the newest first and keeps at most three, while load
     * appends restored states in saved order.
     */
    public Vector states = new Vector();
    public Vector talents = new Vector();
    public Vector skills = new Vector();
    public CharacterTemplate vocation;
    public WeaponData weapon;
    /**
     * Display mode set by updateAnimMode: 4 for low HP, otherwise 0, then raised to the largest
     * type among active states.
     */
    public byte animMode = 0;
    /**
     * Per-level stat deltas pushed by silent level-ups; the stack is created only when cheatMode
     * is on at construction.
     */
    public Stack statSnapshots;

    /**
     * Reads the definition, pads equipment to six null slots and fills the first four from
     * equipSlots; the padding must come first because setElementAt needs an existing index.
     * Example: equipSlots {3, -1, 7, -1} puts equipment 3 in slot 0 and equipment 7 in slot 2,
     * leaving slots 1, 3, 4 and 5 null.
     */
    public Character(int unitId, DataInputStream stream) {
        this.unitId = unitId;
        if (TitleCanvas.cheatMode) {
            statSnapshots = new Stack();
        }
        readData(stream);
        for (int i = 0; i < 6; i++) {
            equipment.addElement(null);
        }
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] >= 0) {
                equipment.setElementAt(TitleCanvas.instance.dataStore.loadEquipment(equipSlots[i]), i);
            }
        }
        equipSlots = null;
    }

    /**
     * Writes the progress record in the order load reads it: unit id, level, experience, HP and MP
     * values as shorts, seven stat bytes, vocation id, one tag per equipment slot (-1 empty, 0
     * then an Item id, 1 then a MapObject id), skill count and ids, state count with id and
     * elapsed per state, then the weapon's own data. Exceptions are printed and swallowed, so a
     * failed write can leave a truncated record.
     */
    public final void save(DataOutputStream stream) {
        try {
            stream.writeInt(unitId);
            stream.writeByte(level);
            stream.writeInt(experience);
            stream.writeShort(baseHp);
            stream.writeShort(baseMp);
            stream.writeShort(currentHp);
            stream.writeShort(currentMp);
            stream.writeByte(strength);
            stream.writeByte(magic);
            stream.writeByte(skill);
            stream.writeByte(speed);
            stream.writeByte(fire);
            stream.writeByte(ice);
            stream.writeByte(thunder);
            stream.writeByte(vocation.id);
            for (int i = 0; i < equipment.size(); i++) {
                Object obj = equipment.elementAt(i);
                if (obj != null) {
                    if (obj instanceof Item) {
                        Item item = (Item) obj;
                        stream.writeByte(0);
                        stream.writeByte(item.id);
                    } else if (obj instanceof MapObject) {
                        MapObject equip = (MapObject) obj;
                        stream.writeByte(1);
                        stream.writeByte(equip.id);
                    }
                } else {
                    stream.writeByte(-1);
                }
            }
            stream.writeByte(skills.size());
            for (int i = 0; i < skills.size(); i++) {
                stream.writeByte(((SkillData) skills.elementAt(i)).id);
            }
            stream.writeByte(states.size());
            for (int i = 0; i < states.size(); i++) {
                UnitState state = (UnitState) states.elementAt(i);
                stream.writeByte(state.id);
                stream.writeInt(state.elapsed);
            }
            weapon.writeData(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a record written by save into this existing instance, so equipment must already have
     * its six slots from the constructor for the tag loop to line up. The vocation's skills are
     * learned before the saved skill ids are added, and addSkill ignores ids already present. An
     * exception is printed and stops reading, leaving the fields read so far updated and the rest
     * unchanged.
     */
    public final void load(DataInputStream stream) {
        try {
            unitId = stream.readInt();
            level = stream.readByte();
            experience = stream.readInt();
            baseHp = stream.readShort();
            baseMp = stream.readShort();
            currentHp = stream.readShort();
            currentMp = stream.readShort();
            strength = stream.readByte();
            magic = stream.readByte();
            skill = stream.readByte();
            speed = stream.readByte();
            fire = stream.readByte();
            ice = stream.readByte();
            thunder = stream.readByte();
            vocation = TitleCanvas.instance.dataStore.loadVocation(stream.readByte());
            vocation.learnSkills(this, false);
            for (int i = 0; i < equipment.size(); i++) {
                // Each slot consumes a tag byte, followed by an id byte only for tags 0 and 1; tag
                // 0 is written for Item entries and tag 1 for MapObject entries.
                switch (stream.readByte()) {
                    case -1:
                        equipment.setElementAt(null, i);
                        break;
                    case 0:
                        equipment.setElementAt(TitleCanvas.instance.dataStore.loadThing(stream.readByte()), i);
                        break;
                    case 1:
                        equipment.setElementAt(TitleCanvas.instance.dataStore.loadEquipment(stream.readByte()), i);
                        break;
                }
            }
            byte count = stream.readByte();
            for (int i = 0; i < count; i++) {
                addSkill(stream.readByte());
            }
            count = stream.readByte();
            for (int i = 0; i < count; i++) {
                UnitState state = TitleCanvas.instance.dataStore.loadState(stream.readByte());
                state.elapsed = stream.readInt();
                // Restored states are appended to whatever the list already holds, in the order
                // save wrote them from index 0 upward.
                states.addElement(state);
            }
            // animMode depends on both the restored HP and the restored states, so it is
            // recomputed only after both are read.
            updateAnimMode();
            weapon.readData(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the definition record in fixed order; current HP and MP start equal to the base
     * values. Exceptions are printed and swallowed, leaving later fields at their defaults.
     */
    private void readData(DataInputStream stream) {
        try {
            name = stream.readUTF();
            faceFile = stream.readUTF();
            level = stream.readByte();
            tier = stream.readByte();
            baseHp = stream.readShort();
            baseMp = stream.readShort();
            currentHp = baseHp;
            currentMp = baseMp;
            strength = stream.readByte();
            magic = stream.readByte();
            skill = stream.readByte();
            speed = stream.readByte();
            fire = stream.readByte();
            ice = stream.readByte();
            thunder = stream.readByte();
            moveType = stream.readByte();
            baseMove = stream.readByte();
            jumpHeight = stream.readByte();
            // One byte of the definition is read and discarded, keeping the following fields
            // aligned.
            stream.readByte();
            vocation = TitleCanvas.instance.dataStore.loadVocation(stream.readByte());
            vocation.learnSkills(this, false);
            // Reads exactly four bytes, the length of equipSlots, into the array.
            stream.readFully(equipSlots);
            weapon = TitleCanvas.instance.dataStore.loadWeapon(stream.readByte());
            aiId = stream.readByte();
            attackSkillId = stream.readByte();
            criticalSkillId = stream.readByte();
            itemSkillId = stream.readByte();
            hitReactionId = stream.readByte();
            dodgeReactionId = stream.readByte();
            blockReactionId = stream.readByte();
            supportReactionId = stream.readByte();
            manImageId = stream.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final ManImage getManImage() {
        return TitleCanvas.instance.dataStore.loadManImage(manImageId);
    }

    /**
     * Loads the skill from the data store only if no learned skill has the same id, so repeated
     * calls leave a single entry.
     */
    public final void addSkill(int id) {
        if (findSkill(id) == null) {
            skills.addElement(TitleCanvas.instance.dataStore.loadSkill(id));
        }
    }

    /**
     * Removes only the first skill with a matching id; nothing happens when none matches.
     */
    public final void removeSkill(int id) {
        for (int i = 0; i < skills.size(); i++) {
            SkillData item = (SkillData) skills.elementAt(i);
            if (item.id == id) {
                skills.removeElement(item);
                return;
            }
        }
    }

    /**
     * Runs one silent level-up for each level above the current one, then stores the requested
     * value directly. Example: going from 3 to 6 rolls three times; going from 6 to 3 rolls
     * nothing and just sets 3. The final assignment sets the level even when levelUp returned
     * early at the level cap.
     */
    public final void setLevel(byte level) {
        int diff = level - this.level;
        for (int i = 0; i < diff; i++) {
            levelUp(false);
        }
        this.level = level;
    }

    /**
     * Shows the gain, then turns every full 100 points into an announced level-up and keeps the
     * remainder. Example: experience 80 plus 250 gives 330, so three level-ups run, each preceded
     * by the lvup sprite animation, and 30 points remain.
     */
    public final void gainExperience(int exp, BattleUnit actor) {
        DialogRenderer.showMessageAndWait(new StringBuffer().append("經驗值：").append(String.valueOf(exp)).toString(), GameUtil.centerY(GameUtil.fontHeight()));
        experience += exp;
        int levels = experience / 100;
        experience = (byte) (experience % 100);
        Sprite sprite = GameUtil.loadSprite("/images/title/lvup.png", 3, 1);
        for (int i = 0; i < levels; i++) {
            // The actor's pixel coordinates plus the camera offset give the position passed to the
            // panel animation.
            DialogRenderer.slideInPanels(sprite, actor.getPixelX() + PartyScreen.cameraX, actor.getPixelY() + PartyScreen.cameraY);
            levelUp(true);
        }
    }

    /**
     * Inserts the new state at index 0 and truncates to three, so the oldest entries fall off.
     * Example: with states [A, B, C], adding D gives [D, A, B]. Duplicate ids are not checked.
     */
    public final void addState(byte stateId) {
        states.insertElementAt(TitleCanvas.instance.dataStore.loadState(stateId), 0);
        if (states.size() > 3) {
            states.setSize(3);
        }
        updateAnimMode();
    }

    // HP below 20% of base counts as mode 4; active states can raise it further.
    private void updateAnimMode() {
        // Example with baseHp 200: currentHp 39 gives 3900 < 4000 and mode 4, while currentHp 40
        // gives 4000 and mode 0. The check uses baseHp rather than getMaxHp, so equipment HP
        // bonuses do not move the threshold.
        animMode = (currentHp * 100 < baseHp * 20) ? (byte) 4 : (byte) 0;
        for (int i = 0; i < states.size(); i++) {
            UnitState state = (UnitState) states.elementAt(i);
            // Only a higher type replaces the mode, so the result is the maximum of the HP mode
            // and all state types.
            if (state.type > animMode) {
                animMode = state.type;
            }
        }
    }

    public final void removeState(byte stateId) {
        // Iterates from the end so that removals do not shift indices still to be visited; every
        // state with the id is removed.
        for (int i = states.size() - 1; i >= 0; i--) {
            UnitState state = (UnitState) states.elementAt(i);
            if (state.id == stateId) {
                states.removeElement(state);
            }
        }
        updateAnimMode();
    }

    /**
     * Sets HP without the 0..getMaxHp clamping that addHp applies.
     */
    public final void setCurrentHp(int hp) {
        currentHp = hp;
        updateAnimMode();
    }

    /**
     * Sets MP without clamping; addMp is the clamping path.
     */
    public final void setCurrentMp(int mp) {
        currentMp = mp;
        updateAnimMode();
    }

    /**
     * Adds a signed amount and clamps to getMaxHp; at zero or below it sets HP to 0 and clears all
     * states. Example: HP 10 with amount -15 ends at 0 with an empty state list, and HP 95 with
     * max 100 and amount 20 ends at 100.
     */
    public final void addHp(int amount) {
        currentHp += amount;
        if (currentHp > getMaxHp()) {
            currentHp = getMaxHp();
        }
        if (currentHp <= 0) {
            currentHp = 0;
            clearStates();
        }
        updateAnimMode();
    }

    /**
     * Clamps MP to 0..getMaxMp; unlike addHp it leaves states and animMode untouched.
     */
    public final void addMp(int amount) {
        currentMp += amount;
        if (currentMp > getMaxMp()) {
            currentMp = getMaxMp();
        }
        if (currentMp < 0) {
            currentMp = 0;
        }
    }

    /**
     * Linear search that returns the first learned skill with the id, or null.
     */
    public final SkillData findSkill(int id) {
        for (int i = 0; i < skills.size(); i++) {
            SkillData item = (SkillData) skills.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * This getter and the ones below look up the stored id through the data store on every call.
     */
    public final SkillData getAttackSkill() {
        return TitleCanvas.instance.dataStore.loadSkill(attackSkillId);
    }

    public final SkillData getCriticalSkill() {
        return TitleCanvas.instance.dataStore.loadSkill(criticalSkillId);
    }

    public final SkillData getItemSkill() {
        return TitleCanvas.instance.dataStore.loadSkill(itemSkillId);
    }

    public final EntryList getHitReaction() {
        return TitleCanvas.instance.dataStore.loadEffectDef(hitReactionId);
    }

    public final EntryList getDodgeReaction() {
        return TitleCanvas.instance.dataStore.loadEffectDef(dodgeReactionId);
    }

    public final EntryList getBlockReaction() {
        return TitleCanvas.instance.dataStore.loadEffectDef(blockReactionId);
    }

    public final EntryList getSupportReaction() {
        return TitleCanvas.instance.dataStore.loadEffectDef(supportReactionId);
    }

    /**
     * Maps tier 0, 1 and 2 to 50, 75 and 100; any other tier yields 0.
     */
    public final int getTierRate() {
        switch (tier) {
            case 0:
                return 50;
            case 1:
                return 75;
            case 2:
                return 100;
        }
        return 0;
    }

    /**
     * Returns the raw base value of the element picked by getDominantElement, without state or
     * equipment bonuses.
     */
    public final int getDominantElementValue() {
        switch (getDominantElement()) {
            case 0:
                return fire;
            case 1:
                return ice;
            case 2:
                return thunder;
        }
        return 0;
    }

    /**
     * Picks the element with the highest base value, with ties going to fire, then ice, then
     * thunder. Example: fire 5, ice 5, thunder 3 returns 0, and fire 2, ice 4, thunder 4 returns
     * 1.
     */
    public final byte getDominantElement() {
        byte max = (byte) Math.max(Math.max(fire, ice), thunder);
        if (max == fire) {
            return 0;
        } else if (max == ice) {
            return 1;
        } else if (max == thunder) {
            return 2;
        }
        return 0;
    }

    public final byte getMoveRange() {
        // Base move plus each active state's moveRange, narrowed to a byte.
        return (byte) (baseMove + sumStateMove());
    }

    public final void clearStates() {
        states.removeAllElements();
        updateAnimMode();
    }

    public final void removeFinishedStates(boolean userInput) {
        // Walks backward so removals do not skip entries; each state decides from userInput
        // whether it has ended.
        for (int i = states.size() - 1; i >= 0; i--) {
            UnitState state = (UnitState) states.elementAt(i);
            if (state.isFinished(userInput)) {
                states.removeElement(state);
            }
        }
        updateAnimMode();
    }

    public final int getMaxHp() {
        // Adds MapObject hpBonus from equipment to baseHp; states do not affect the maximum.
        return baseHp + getEquipHpBonus();
    }

    private int getEquipHpBonus() {
        int total = 0;
        for (int i = 0; i < equipment.size(); i++) {
            Object obj = equipment.elementAt(i);
            if (obj instanceof MapObject) {
                total += ((MapObject) obj).hpBonus;
            }
        }
        return total;
    }

    public final int getMaxMp() {
        return baseMp + getEquipMpBonus();
    }

    private int getEquipMpBonus() {
        int total = 0;
        for (int i = 0; i < equipment.size(); i++) {
            Object obj = equipment.elementAt(i);
            if (obj instanceof MapObject) {
                total += ((MapObject) obj).mpBonus;
            }
        }
        return total;
    }

    public final int getTotalStrength() {
        // Base stat plus the sum over active states plus the sum over MapObject equipment; the
        // magic, skill and speed totals below follow the same pattern.
        return strength + sumStateStrength() + sumEquipStrength();
    }

    public final int sumStateStrength() {
        int total = 0;
        for (int i = 0; i < states.size(); i++) {
            total += ((UnitState) states.elementAt(i)).strength;
        }
        return total;
    }

    public final int sumEquipStrength() {
        int total = 0;
        for (int i = 0; i < equipment.size(); i++) {
            Object obj = equipment.elementAt(i);
            if (obj instanceof MapObject) {
                total += ((MapObject) obj).strength;
            }
        }
        return total;
    }

    public final int getTotalMagic() {
        return magic + sumStateMagic() + sumEquipMagic();
    }

    public final int sumStateMagic() {
        int total = 0;
        for (int i = 0; i < states.size(); i++) {
            total += ((UnitState) states.elementAt(i)).magic;
        }
        return total;
    }

    public final int sumEquipMagic() {
        int total = 0;
        for (int i = 0; i < equipment.size(); i++) {
            Object obj = equipment.elementAt(i);
            if (obj instanceof MapObject) {
                total += ((MapObject) obj).magic;
            }
        }
        return total;
    }

    public final int getTotalSkill() {
        return skill + sumStateSkill() + sumEquipSkill();
    }

    public final int sumStateSkill() {
        int total = 0;
        for (int i = 0; i < states.size(); i++) {
            total += ((UnitState) states.elementAt(i)).skill;
        }
        return total;
    }

    public final int sumEquipSkill() {
        int total = 0;
        for (int i = 0; i < equipment.size(); i++) {
            Object obj = equipment.elementAt(i);
            if (obj instanceof MapObject) {
                total += ((MapObject) obj).skill;
            }
        }
        return total;
    }

    public final int getTotalSpeed() {
        return speed + sumStateSpeed() + sumEquipSpeed();
    }

    public final int sumStateSpeed() {
        int total = 0;
        for (int i = 0; i < states.size(); i++) {
            total += ((UnitState) states.elementAt(i)).speed;
        }
        return total;
    }

    public final int sumEquipSpeed() {
        int total = 0;
        for (int i = 0; i < equipment.size(); i++) {
            Object obj = equipment.elementAt(i);
            if (obj instanceof MapObject) {
                total += ((MapObject) obj).speed;
            }
        }
        return total;
    }

    public final int sumStateFire() {
        int total = 0;
        for (int i = 0; i < states.size(); i++) {
            total += ((UnitState) states.elementAt(i)).fire;
        }
        return total;
    }

    public final int sumEquipFire() {
        int total = 0;
        for (int i = 0; i < equipment.size(); i++) {
            Object obj = equipment.elementAt(i);
            if (obj instanceof MapObject) {
                total += ((MapObject) obj).fire;
            }
        }
        return total;
    }

    public final int sumStateIce() {
        int total = 0;
        for (int i = 0; i < states.size(); i++) {
            total += ((UnitState) states.elementAt(i)).ice;
        }
        return total;
    }

    public final int sumEquipIce() {
        int total = 0;
        for (int i = 0; i < equipment.size(); i++) {
            Object obj = equipment.elementAt(i);
            if (obj instanceof MapObject) {
                total += ((MapObject) obj).ice;
            }
        }
        return total;
    }

    public final int sumStateThunder() {
        int total = 0;
        for (int i = 0; i < states.size(); i++) {
            total += ((UnitState) states.elementAt(i)).thunder;
        }
        return total;
    }

    public final int sumEquipThunder() {
        int total = 0;
        for (int i = 0; i < equipment.size(); i++) {
            Object obj = equipment.elementAt(i);
            if (obj instanceof MapObject) {
                total += ((MapObject) obj).thunder;
            }
        }
        return total;
    }

    /**
     * Private helper read only by getMoveRange.
     */
    private int sumStateMove() {
        int total = 0;
        for (int i = 0; i < states.size(); i++) {
            total += ((UnitState) states.elementAt(i)).moveRange;
        }
        return total;
    }

    /**
     * Rolls growth for each stat from the vocation, caps HP and MP at 999 and the byte stats at
     * Byte.MAX_VALUE, then increments level and lets the vocation teach skills. With announce,
     * music plays and each positive gain is shown; without it nothing is displayed. At or beyond
     * maxLevel it returns before any roll.
     */
    public final void levelUp(boolean announce) {
        if (level + 1 > TitleCanvas.instance.maxLevel) {
            if (announce) {
                DialogRenderer.showMessage("已達等級上限");
            }
            return;
        }
        if (announce) {
            GameUtil.playMusic("bgm004.mid", 1);
        }
        // Silent level-ups record their stat gains so undoLevelUp can revert them.
        byte[] delta = null;
        if (TitleCanvas.cheatMode && !announce) {
            // Nine slots in order HP, MP, strength, magic, skill, speed, fire, ice, thunder,
            // matching the subtractions in undoLevelUp.
            delta = new byte[9];
        }
        int yPos = GameUtil.centerY(GameUtil.fontHeight());
        int bonus = vocation.rollHp();
        if (bonus > 0) {
            // Example: baseHp 990 with a roll of 15 trims the gain to 9 and reaches 999; the inner
            // bonus > 0 check hides the message when the cap leaves nothing to add.
            if (baseHp + bonus > 999) {
                bonus = 999 - baseHp;
            }
            baseHp += bonus;
            if (bonus > 0 && announce) {
                DialogRenderer.showMessageAndWait(new StringBuffer().append("最大HP上升").append(bonus).toString(), yPos);
            }
        }
        if (TitleCanvas.cheatMode && !announce) {
            // Stores bonus after the cap has been applied to it.
            delta[0] = (byte) bonus;
        }
        bonus = vocation.rollMp();
        if (bonus > 0) {
            if (baseMp + bonus > 999) {
                bonus = 999 - baseMp;
            }
            baseMp += bonus;
            if (bonus > 0 && announce) {
                DialogRenderer.showMessageAndWait(new StringBuffer().append("最大MP上升").append(bonus).toString(), yPos);
            }
        }
        // HP and MP refill right after their rolls, using getMaxHp and getMaxMp so equipment
        // bonuses are included.
        currentHp = getMaxHp();
        currentMp = getMaxMp();
        if (TitleCanvas.cheatMode && !announce) {
            // bonus still holds the MP roll here, because the strength roll comes after.
            delta[1] = (byte) bonus;
        }
        bonus = vocation.rollStrength();
        if (bonus > 0) {
            // The sum is computed in int, so a stat near 127 is trimmed instead of wrapping.
            // Example: strength 120 with a roll of 10 gains 7.
            if (strength + bonus > Byte.MAX_VALUE) {
                bonus = Byte.MAX_VALUE - strength;
            }
            strength += bonus;
            if (bonus > 0 && announce) {
                DialogRenderer.showMessageAndWait(new StringBuffer().append("力量上升").append(bonus).toString(), yPos);
            }
        }
        if (TitleCanvas.cheatMode && !announce) {
            delta[2] = (byte) bonus;
        }
        bonus = vocation.rollMagic();
        if (bonus > 0) {
            if (magic + bonus > Byte.MAX_VALUE) {
                bonus = Byte.MAX_VALUE - magic;
            }
            magic += bonus;
            if (bonus > 0 && announce) {
                DialogRenderer.showMessageAndWait(new StringBuffer().append("魔力上升").append(bonus).toString(), yPos);
            }
        }
        if (TitleCanvas.cheatMode && !announce) {
            delta[3] = (byte) bonus;
        }
        bonus = vocation.rollSkill();
        if (bonus > 0) {
            if (skill + bonus > Byte.MAX_VALUE) {
                bonus = Byte.MAX_VALUE - skill;
            }
            skill += bonus;
            if (bonus > 0 && announce) {
                DialogRenderer.showMessageAndWait(new StringBuffer().append("技巧上升").append(bonus).toString(), yPos);
            }
        }
        if (TitleCanvas.cheatMode && !announce) {
            delta[4] = (byte) bonus;
        }
        bonus = vocation.rollSpeed();
        if (bonus > 0) {
            if (speed + bonus > Byte.MAX_VALUE) {
                bonus = Byte.MAX_VALUE - speed;
            }
            speed += bonus;
            if (bonus > 0 && announce) {
                DialogRenderer.showMessageAndWait(new StringBuffer().append("速度上升").append(bonus).toString(), yPos);
            }
        }
        if (TitleCanvas.cheatMode && !announce) {
            delta[5] = (byte) bonus;
        }
        bonus = vocation.rollFire();
        if (bonus > 0) {
            if (fire + bonus > Byte.MAX_VALUE) {
                bonus = Byte.MAX_VALUE - fire;
            }
            fire += bonus;
            if (bonus > 0 && announce) {
                DialogRenderer.showMessageAndWait(new StringBuffer().append("火屬性上升").append(bonus).toString(), yPos);
            }
        }
        if (TitleCanvas.cheatMode && !announce) {
            delta[6] = (byte) bonus;
        }
        bonus = vocation.rollIce();
        if (bonus > 0) {
            if (ice + bonus > Byte.MAX_VALUE) {
                bonus = Byte.MAX_VALUE - ice;
            }
            ice += bonus;
            if (bonus > 0 && announce) {
                DialogRenderer.showMessageAndWait(new StringBuffer().append("冰屬性上升").append(bonus).toString(), yPos);
            }
        }
        if (TitleCanvas.cheatMode && !announce) {
            delta[7] = (byte) bonus;
        }
        bonus = vocation.rollThunder();
        if (bonus > 0) {
            if (thunder + bonus > Byte.MAX_VALUE) {
                bonus = Byte.MAX_VALUE - thunder;
            }
            thunder += bonus;
            if (bonus > 0 && announce) {
                DialogRenderer.showMessageAndWait(new StringBuffer().append("雷屬性上升").append(bonus).toString(), yPos);
            }
        }
        if (TitleCanvas.cheatMode && !announce) {
            delta[8] = (byte) bonus;
        }
        if (TitleCanvas.cheatMode && !announce) {
            // One entry per silent level-up; undoLevelUp pops them in reverse order.
            statSnapshots.push(delta);
        }
        level++;

        // Runs after the increment, so the new level is already set when the vocation is
        // consulted.
        vocation.learnSkills(this, announce);
    }

    /**
     * Reverts the newest recorded silent level-up by subtracting its nine deltas, trims current HP
     * and MP to the lowered maxima, asks the vocation to relearn skills and decrements level. With
     * no record it only shows a message. Level-ups made with announce push nothing, so undoLevelUp
     * cannot revert them.
     */
    public final void undoLevelUp() {
        if (statSnapshots.size() > 0) {
            byte[] delta = (byte[]) statSnapshots.pop();
            baseHp -= delta[0];
            baseMp -= delta[1];
            strength -= delta[2];
            magic -= delta[3];
            skill -= delta[4];
            speed -= delta[5];
            fire -= delta[6];
            ice -= delta[7];
            thunder -= delta[8];
            // Example: currentHp 120 with a new max of 110 becomes 110, while currentHp 80 stays
            // 80.
            currentHp = Math.min(currentHp, getMaxHp());
            currentMp = Math.min(currentMp, getMaxMp());
            vocation.learnSkills(this, false);
            level--;
        } else {
            DialogRenderer.showMessage("未升級前不可使用");
        }
    }
}
