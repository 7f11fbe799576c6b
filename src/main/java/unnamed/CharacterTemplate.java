/*
 * Holds one character class's stat ranges and skill-learning table, read from a binary stream, and
 * uses them to roll random stats and to keep a member's skill list in step with their level. The
 * stream order must be: name, HP pair, MP pair, the seven byte pairs, then the skill table. Each
 * roll method returns a value taken from a range's two entries. learnSkills loads skills through
 * the shared data store.
 */
package unnamed;

import java.io.DataInputStream;

public final class CharacterTemplate {
    public String name;
    public int id;
    public short[] hpRange;
    public short[] mpRange;
    public byte[] strengthRange;
    public byte[] magicRange;
    public byte[] skillRange;
    public byte[] speedRange;
    public byte[] fireRange;
    public byte[] iceRange;
    public byte[] thunderRange;
    public byte[][] learnableSkills;

    /**
     * The arrays are allocated before read because read takes its counts from their lengths and
     * readFully fills each array to its size, so each range consumes exactly two values.
     */
    public CharacterTemplate(int id, DataInputStream dis) {
        hpRange = new short[2];
        mpRange = new short[2];
        strengthRange = new byte[2];
        magicRange = new byte[2];
        skillRange = new byte[2];
        speedRange = new byte[2];
        fireRange = new byte[2];
        iceRange = new byte[2];
        thunderRange = new byte[2];
        this.id = id;
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            name = dis.readUTF();
            for (int i = 0; i < hpRange.length; ++i) {
                hpRange[i] = dis.readShort();
            }
            for (int i = 0; i < mpRange.length; ++i) {
                mpRange[i] = dis.readShort();
            }
            dis.readFully(strengthRange);
            dis.readFully(magicRange);
            dis.readFully(skillRange);
            dis.readFully(speedRange);
            dis.readFully(fireRange);
            dis.readFully(iceRange);
            dis.readFully(thunderRange);
            // A count byte comes first, then two bytes per entry. A count of zero leaves an empty
            // table, and learnSkills then does nothing.
            learnableSkills = new byte[dis.readByte()][2];
            for (int i = 0; i < learnableSkills.length; ++i) {
                dis.readFully(learnableSkills[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Each entry is {skill id, required level}; skills above the member's level are removed.
    public final void learnSkills(Character member, boolean printMsg) {
        for (int i = 0; i < learnableSkills.length; ++i) {
            // Example: for an entry {12, 5}, a member at level 3 loses skill 12 if they have it.
            // At level 5 or above the skill is added, but only once, because findSkill skips
            // skills already held.
            if (member.level >= learnableSkills[i][1]) {
                if (member.findSkill(learnableSkills[i][0]) == null) {
                    SkillData skill;
                    member.skills.addElement(skill = TitleCanvas.instance.dataStore.loadSkill(learnableSkills[i][0]));
                    if (printMsg) {
                        DialogRenderer.showMessageAndWait(new StringBuffer().append("習得").append(skill.skillName).toString(), 0);
                    }
                }
            } else {
                member.removeSkill(TitleCanvas.instance.dataStore.loadSkill(learnableSkills[i][0]).id);
            }
        }
    }

    public final int rollHp() {
        // Adds the low bound to randomInt of the span size. For example, hpRange {30, 40} passes
        // 11 and offsets the result by 30, so entries are read as {min, max}.
        return GameUtil.randomInt(hpRange[1] - hpRange[0] + 1) + hpRange[0];
    }

    public final int rollMp() {
        return GameUtil.randomInt(mpRange[1] - mpRange[0] + 1) + mpRange[0];
    }

    public final int rollStrength() {
        return GameUtil.randomInt(strengthRange[1] - strengthRange[0] + 1) + strengthRange[0];
    }

    public final int rollMagic() {
        return GameUtil.randomInt(magicRange[1] - magicRange[0] + 1) + magicRange[0];
    }

    public final int rollSkill() {
        return GameUtil.randomInt(skillRange[1] - skillRange[0] + 1) + skillRange[0];
    }

    public final int rollSpeed() {
        return GameUtil.randomInt(speedRange[1] - speedRange[0] + 1) + speedRange[0];
    }

    public final int rollFire() {
        return GameUtil.randomInt(fireRange[1] - fireRange[0] + 1) + fireRange[0];
    }

    public final int rollIce() {
        return GameUtil.randomInt(iceRange[1] - iceRange[0] + 1) + iceRange[0];
    }

    public final int rollThunder() {
        return GameUtil.randomInt(thunderRange[1] - thunderRange[0] + 1) + thunderRange[0];
    }
}
