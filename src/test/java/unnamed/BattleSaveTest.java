package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J28 the battle system menu, J29 / J3.2 the battle save and Continue from title entry 2. */
public class BattleSaveTest extends BattleDriver {

    /** What the player sees of the battle: each unit in turn order with HP, MP, cell, facing, level, skills and states, the round and the active unit. */
    static String battleState() {
        // The map name comes first, so a restore onto another map also fails the comparison.
        StringBuffer text = new StringBuffer(PartyScreen.instance.grid.mapName);
        for (int i = 0; i < PartyScreen.instance.entries.size(); i++) {
            BattleUnit unit = (BattleUnit) PartyScreen.instance.entries.elementAt(i);
            text.append(' ').append(unit.unitData.name).append(unit.unitData.currentHp).append('/').append(unit.unitData.currentMp)
                    .append('@').append(unit.col).append(',').append(unit.row).append('>').append(unit.direction)
                    .append(" frames ").append(unit.sprite.getFrame() / 3).append(" lv ").append(unit.unitData.level).append('/')
                    .append(unit.unitData.experience).append(" skills ").append(unit.unitData.skills.size()).append(" states");
            for (int j = 0; j < unit.unitData.states.size(); j++) {
                UnitState state = (UnitState) unit.unitData.states.elementAt(j);
                text.append(' ').append(state.id).append(':').append(state.elapsed);
            }
        }
        // The round and the active index make sure the restored battle resumes at the same unit's
        // turn.
        return text.append(" round ").append(battle().turnCount).append(" active ").append(battle().currentIndex).toString();
    }

    /** The names of the units whose face is loaded (the status screen loads it, the lists clear it). */
    static String faces() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < PartyScreen.instance.entries.size(); i++) {
            BattleUnit unit = (BattleUnit) PartyScreen.instance.entries.elementAt(i);
            if (unit.faceImage != null) {
                text.append(unit.unitData.name);
            }
        }
        return text.toString();
    }

    /** Left soft key in the battle cursor, then an entry of the system menu. */
    static void systemMenu(int entry) {
        waitUntilIn("BattleMenu.processMapKeys", "BattleMenu.processTurn");
        press(SOFT_LEFT);
        waitUntilAt("BattleMenu.showMainMenu");
        press(DOWN, entry);
        press(FIRE);
    }

    /** 系統設定 → 回主選單 → its confirm → the title menu. */
    static void backToTitle() {
        systemMenu(3);
        leaveOptionsToTitle();
    }

    /** Continue (title entry 2): the battle comes back at a player's turn. */
    static void continueBattle() {
        chooseTitleEntry(2);
        waitUntilIn("BattleMenu.processMapKeys", "BattleMenu.processTurn");
    }

    @Test
    public void systemMenuSaveAndContinue() {
        toFirstTurn();
        // J28: 行動順序 opens the status of the card chosen (the one after the active unit)
        BattleUnit next = (BattleUnit) PartyScreen.instance.entries.elementAt(battle().currentIndex + 1);
        // The face must not be loaded yet, or the check after the status opens would prove
        // nothing.
        assertEquals(-1, faces().indexOf(next.unitData.name));
        systemMenu(0);
        waitUntilAt("BattleMenu.showActionOrder");
        press(DOWN);
        press(FIRE);
        waitUntilIn("PartyScreen.showActorMenu", "BattleMenu.showActionOrder");
        assertTrue(faces().indexOf(next.unitData.name) >= 0);
        // The first soft right closes the status and the second closes the list.
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        // 部隊列表: the party units in the battle, fire opens the status
        waitUntilAt("BattleMenu.showMainMenu");
        press(DOWN);
        press(FIRE);
        waitUntilAt("BattleMenu.showUnitList");
        // Only the two party units are listed; the enemies are not.
        assertEquals(2, battle().deployedUnits.size());
        assertTrue(battle().deployedUnits.contains(unit("艾倫")) && battle().deployedUnits.contains(unit("貝拉")));
        press(FIRE);
        waitUntilIn("PartyScreen.showActorMenu", "BattleMenu.showUnitList");
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        // 勝敗條件: the condition texts of the map's start event
        waitUntilAt("BattleMenu.showMainMenu");
        press(DOWN);
        press(FIRE);
        waitUntilAt("BattleMenu.showNotes");
        // Kept so the test can check that the notes survive the save and Continue.
        String notes = join(battle().noteLines) + "|" + join(battle().footerLines);
        assertTrue(notes, battle().noteLines.length > 0 && battle().footerLines.length > 0);
        press(FIRE);
        press(SOFT_RIGHT);

        // J29: a move, then '#' in the battle cursor asks "是否存檔？" and saves battlerms
        moveTo(0, 3);
        press(DOWN);
        press(FIRE);
        endTurn();
        // 35 is the character code of '#'.
        press(35);
        waitUntilIn("DialogRenderer.showConfirm", "BattleMenu.processMapKeys");
        press(FIRE);
        waitUntilIn("DialogRenderer.showImage", "BattleMenu.saveGame");
        press(FIRE);
        // Taken after the save dialog closes, so it matches what was written.
        String saved = battleState();
        // the settings take the player back to the title; Continue brings the battle back as saved
        backToTitle();
        continueBattle();
        assertEquals(saved, battleState());
        assertEquals(notes, join(battle().noteLines) + "|" + join(battle().footerLines));

        // the restored battle goes on; the settings' 儲存進度 saves it again, with the bandit on (2,4),
        // the cell where a new team member stands before its saved cell is read
        waitTurn();
        unit("山賊").moveTo((byte) 2, (byte) 4);
        systemMenu(3);
        waitUntilAt("OptionsMenu.runMenu");
        press(FIRE);
        waitUntilIn("DialogRenderer.showImage", "BattleMenu.saveGame");
        press(FIRE);
        press(SOFT_RIGHT);
        waitUntilAt("BattleMenu.showMainMenu");
        press(SOFT_RIGHT);
        String savedAgain = battleState();
        // The second save must differ from the first, or the second restore would pass even if
        // nothing new had been written.
        assertFalse(saved.equals(savedAgain));
        backToTitle();
        continueBattle();
        assertEquals(savedAgain, battleState());
    }

    /**
     * Puts '/' after every line: {"a", "b"} gives "a/b/" and an empty array gives an empty string.
     */
    static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            text.append(lines[i]).append('/');
        }
        return text.toString();
    }
}
