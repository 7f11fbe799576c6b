package unnamed;

import java.io.DataInputStream;

public final class CharacterTemplate {
    public String name;
    public int characterId;
    public short[] hpRange;
    public short[] mpRange;
    public byte[] attackRange;
    public byte[] defenseRange;
    public byte[] speedRange;
    public byte[] magicRange;
    public byte[] magicDefenseRange;
    public byte[] agilityRange;
    public byte[] luckRange;
    public byte[][] learnableSkills;

    public CharacterTemplate(int id, DataInputStream dis) {
        hpRange = new short[2];
        mpRange = new short[2];
        attackRange = new byte[2];
        defenseRange = new byte[2];
        speedRange = new byte[2];
        magicRange = new byte[2];
        magicDefenseRange = new byte[2];
        agilityRange = new byte[2];
        luckRange = new byte[2];
        characterId = id;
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
            dis.readFully(attackRange);
            dis.readFully(defenseRange);
            dis.readFully(speedRange);
            dis.readFully(magicRange);
            dis.readFully(magicDefenseRange);
            dis.readFully(agilityRange);
            dis.readFully(luckRange);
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
            if (member.level >= learnableSkills[i][1]) {
                if (member.findItem(learnableSkills[i][0]) == null) {
                    SkillData skill;
                    member.items.addElement(skill = TitleCanvas.instance.dataStore.loadSkill(learnableSkills[i][0]));
                    if (printMsg) {
                        DialogRenderer.showMessageAndWait(new StringBuffer().append("習得").append(skill.skillName).toString(), 0);
                    }
                }
            } else {
                member.removeItem(TitleCanvas.instance.dataStore.loadSkill(learnableSkills[i][0]).id);
            }
        }
    }

    public final int rollHp() {
        return GameUtil.randomInt(hpRange[1] - hpRange[0] + 1) + hpRange[0];
    }

    public final int rollMp() {
        return GameUtil.randomInt(mpRange[1] - mpRange[0] + 1) + mpRange[0];
    }

    public final int rollAttack() {
        return GameUtil.randomInt(attackRange[1] - attackRange[0] + 1) + attackRange[0];
    }

    public final int rollDefense() {
        return GameUtil.randomInt(defenseRange[1] - defenseRange[0] + 1) + defenseRange[0];
    }

    public final int rollSpeed() {
        return GameUtil.randomInt(speedRange[1] - speedRange[0] + 1) + speedRange[0];
    }

    public final int rollMagic() {
        return GameUtil.randomInt(magicRange[1] - magicRange[0] + 1) + magicRange[0];
    }

    public final int rollMagicDefense() {
        return GameUtil.randomInt(magicDefenseRange[1] - magicDefenseRange[0] + 1) + magicDefenseRange[0];
    }

    public final int rollAgility() {
        return GameUtil.randomInt(agilityRange[1] - agilityRange[0] + 1) + agilityRange[0];
    }

    public final int rollLuck() {
        return GameUtil.randomInt(luckRange[1] - luckRange[0] + 1) + luckRange[0];
    }
}
