package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleCommandTest extends BattleDriver {

    @Test
    public void cursorMoveRingAttackItemSkillFacingAndRounds() {
        toFirstTurn();
        BattleUnit bella = unit("貝拉");
        // J19: '3' shows the status of the unit under the cursor
        cursorTo(1, 3);
        press(51);
        waitUntilIn("PartyScreen.showActorMenu", "BattleMenu.processMapKeys");
        press(SOFT_RIGHT);
        // J20: an unreachable cell cannot be chosen; a reachable one walks her there
        cursorTo(7, 7);
        press(FIRE);
        // Fire on an unreachable cell leaves the map cursor active.
        assertTrue(in(new String[] {"BattleMenu.processMapKeys"}));
        moveTo(0, 3);
        assertEquals(0, bella.col);
        assertEquals(3, bella.row);
        // J21: the right soft key puts her back, still her turn
        press(SOFT_RIGHT);
        waitUntilIn("BattleMenu.processMapKeys", "BattleMenu.processTurn");
        // Back on her deploy row, (0,2).
        assertEquals(2, bella.row);
        assertSame(bella, battle().getCurrentUnit());
        moveTo(0, 3);

        // J22: attack; no target on her own cell; the forecast can be cancelled; then the hit kills the dummy
        press(FIRE);
        waitUntilIn("MenuCursor.chooseTarget", "BattleMenu.runAttack");
        press(FIRE);
        // Fire with no target on her own cell keeps the target choice open.
        assertTrue(in(new String[] {"MenuCursor.chooseTarget"}));
        press(UP);
        press(FIRE);
        waitUntilIn("MoveResolver.showTargetMenu", "BattleMenu.runAttack");
        press(SOFT_RIGHT);
        waitUntilIn("BattleMenu.runCommandMenu");
        // The cancelled forecast dealt no damage.
        assertEquals(30, hp("木人"));
        press(FIRE);
        press(UP);
        press(FIRE);
        waitUntilIn("MoveResolver.showTargetMenu", "BattleMenu.runAttack");
        press(FIRE);
        // J30: the EXP shows after the hit
        waitUntilIn("DialogRenderer.showMessageAndWait", "Character.gainExperience");
        // A killed unit leaves the entries, so unit() returns null.
        assertNull(unit("木人"));
        press(FIRE);
        assertTrue(bella.unitData.experience > 0);
        // J25: the arrows set the facing, fire ends the turn
        waitUntilIn("BattleMenu.runWaitMenu");
        press(LEFT);
        assertEquals(2, bella.direction);
        endTurn();

        // J24: the hero drinks the potion of his 5th slot: HP up, the slot empties
        assertEquals("艾倫", battle().getCurrentUnit().unitData.name);
        BattleUnit hero = unit("艾倫");
        int heroHp = hp("艾倫");
        moveTo(1, 1);
        // the bandit's counter column shows for the sword, and not for the fireball, which is never countered
        press(FIRE);
        press(UP);
        press(FIRE);
        waitUntilIn("MoveResolver.showTargetMenu", "BattleMenu.runAttack");
        // Opening the forecast sets willCounter on the target.
        assertTrue(unit("山賊").willCounter);
        press(SOFT_RIGHT);
        waitUntilIn("BattleMenu.runCommandMenu");
        press(LEFT);
        press(FIRE);
        waitUntilIn("BattleMenu.runSkillMenu");
        press(FIRE);
        press(UP);
        press(FIRE);
        waitUntilIn("MoveResolver.showTargetMenu", "BattleMenu.runSkillMenu");
        assertFalse(unit("山賊").willCounter);
        // Three presses back out of the forecast, the target choice and the skill menu.
        press(SOFT_RIGHT, 3);
        waitUntilAt("BattleMenu.runCommandMenu");
        drinkPotion();
        waitUntilIn("BattleMenu.runWaitMenu");
        // The heal is capped at max HP: at 45 of 60, 45 + 30 gives 60.
        assertEquals(Math.min(heroHp + 30, hero.unitData.getMaxHp()), hp("艾倫"));
        // Index 4 is the fifth slot.
        assertNull(hero.unitData.equipment.elementAt(4));
        endTurn();

        // J23: round 2, an attack skill: the forecast first, then MP is spent and poison added
        assertEquals(2, battle().turnCount);
        moveTo(1, 2);
        press(LEFT);
        press(FIRE);
        waitUntilIn("BattleMenu.runSkillMenu");
        assertEquals("毒刃", ((SkillData) bella.unitData.skills.elementAt(0)).skillName);
        int bellaMp = mp("貝拉");
        // short MP is refused and nothing is spent (MP lowered here: by play it takes many rounds)
        bella.unitData.currentMp = 5;
        press(FIRE);
        waitUntilIn("DialogRenderer.showMessageAndWait", "BattleMenu.runSkillMenu");
        press(FIRE);
        waitUntilAt("BattleMenu.runSkillMenu");
        // The refusal spent nothing.
        assertEquals(5, mp("貝拉"));
        // Restored so the cast that follows can pay.
        bella.unitData.currentMp = bellaMp;
        press(FIRE);
        press(UP);
        press(FIRE);
        waitUntilIn("MoveResolver.showTargetMenu", "BattleMenu.runSkillMenu");
        pressUntilIn(FIRE, "BattleMenu.runWaitMenu");
        assertEquals(bellaMp - 6, mp("貝拉"));
        // The expected poison tick equals the number of states on the sorcerer.
        int poisoned = unit("妖術師").unitData.states.size();
        int sorcererHp = hp("妖術師");
        endTurn();
        // J18: poison ticks each turn
        assertEquals(sorcererHp - poisoned, hp("妖術師"));

        // the hero (poisoned) lists his skills, not his states; a support skill is confirmed
        int heroMp = mp("艾倫");
        moveTo(1, 1);
        press(LEFT);
        press(FIRE);
        waitUntilIn("BattleMenu.runSkillMenu");
        assertEquals(2, hero.unitData.skills.size());
        // DOWN selects his second skill, the support one.
        press(DOWN);
        press(FIRE);
        press(FIRE);
        waitUntilIn("DialogRenderer.showConfirm", "BattleMenu.runSkillMenu");
        heroHp = hp("艾倫");
        pressUntilIn(FIRE, "BattleMenu.runWaitMenu");
        // The support skill costs 3 MP.
        assertEquals(heroMp - 3, mp("艾倫"));
        assertTrue(hp("艾倫") > heroHp);
        endTurn();
        // J18: the round's MP regeneration (the sword's mpRegen)
        assertEquals(3, battle().turnCount);
        // MP after the round: the cost of 3 is spent, then mpRegen is added.
        assertEquals(heroMp - 3 + hero.unitData.weapon.mpRegen, mp("艾倫"));
    }

    @Test
    public void theJumpArcPassesThroughItsThreeCells() {
        // J20, J22: a jump over two levels or more and a bow's arrow fly ArcMover's parabola through its start, middle and end
        ArcMover arc = new ArcMover();
        // Start (4,100), end (44,116), middle (24,80). The middle has the smallest y, so it is the
        // top of the arc.
        arc.setPath(4, 100, 44, 116, 24, 80);
        assertEquals(100, arc.yAt(4));
        assertEquals(80, arc.yAt(24));
        assertEquals(116, arc.yAt(44));
    }
}
