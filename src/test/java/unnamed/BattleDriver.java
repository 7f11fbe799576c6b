package unnamed;

/** Walks shared by the battle tests: New Game to the battle map m1, its deployment and its turns. */
public abstract class BattleDriver extends GameDriver {

    static BattleMenu battle() {
        return PartyScreen.instance.battleMenu;
    }

    /**
     * Returns null when no unit has that name, as after a kill. hp and mp then throw a
     * NullPointerException.
     */
    static BattleUnit unit(String name) {
        for (int i = 0; i < PartyScreen.instance.entries.size(); i++) {
            BattleUnit unit = (BattleUnit) PartyScreen.instance.entries.elementAt(i);
            if (unit.unitData.name.equals(name)) {
                return unit;
            }
        }
        return null;
    }

    static int hp(String name) {
        return unit(name).unitData.currentHp;
    }

    static int mp(String name) {
        return unit(name).unitData.currentMp;
    }

    /** New game (random seed fixed), declines the inherit, walks from (1,1) to the bandit camp (7,7). */
    static void toDeployment() {
        // The fixed seed makes the random rolls, and so every battle number, repeat from run to
        // run.
        GameUtil.random.setSeed(1);
        StoryDriver.newGame();
        StoryDriver.walkTo(7, 7);
        pressUntilIn(FIRE, "StageScript.runDeployment");
    }

    /** Places 貝拉 on (0,2), confirms, and plays the scripted start up to 貝拉's first turn. */
    static void toFirstTurn() {
        toDeployment();
        // DOWN twice selects 貝拉; the three FIREs pick her, her cell and her facing.
        press(DOWN, 2);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        waitUntilIn("DialogRenderer.showConfirm", "StageScript.runDeployment");
        // Yes on the deployment confirm.
        press(FIRE);
        pressUntilIn(FIRE, "BattleMenu.processMapKeys", "BattleMenu.processTurn");
    }

    /** The active unit moves to a cell: the command ring opens. */
    static void moveTo(int col, int row) {
        waitUntilIn("BattleMenu.processMapKeys", "BattleMenu.processTurn");
        cursorTo(col, row);
        press(FIRE);
        waitUntilIn("BattleMenu.runCommandMenu");
    }

    /** Fire on the facing choice, then waits for the next player turn. */
    static void endTurn() {
        waitUntilIn("BattleMenu.runWaitMenu");
        press(FIRE);
        waitUntilIn("BattleMenu.processMapKeys", "BattleMenu.processTurn");
    }

    /** The active unit stays and waits (待命), then fires on the facing choice: the turn's events run. */
    static void stay() {
        // Moving onto its own cell opens the command ring without walking.
        moveTo(battle().getCurrentUnit().col, battle().getCurrentUnit().row);
        press(DOWN);
        press(FIRE);
        waitUntilIn("BattleMenu.runWaitMenu");
        press(FIRE);
    }

    /** The active unit waits, up to the next player turn. */
    static void waitTurn() {
        stay();
        waitUntilIn("BattleMenu.processMapKeys", "BattleMenu.processTurn");
    }

    /** Round 1: 貝拉 steps away to (0,5), the hero to the corner (0,0), each waiting there. */
    static void sendToCorners() {
        moveTo(0, 5);
        press(DOWN);
        press(FIRE);
        endTurn();
        moveTo(0, 0);
        press(DOWN);
        press(FIRE);
        endTurn();
    }

    /** From the command ring: 道具, the potion of slot 4, used on the active unit and confirmed. */
    static void drinkPotion() {
        press(RIGHT);
        press(FIRE);
        waitUntilIn("BattleMenu.runItemMenu");
        // Four DOWNs reach index 4, the fifth slot.
        press(DOWN, 4);
        press(FIRE);
        press(FIRE);
        waitUntilIn("DialogRenderer.showConfirm", "BattleMenu.runItemMenu");
        press(FIRE);
    }

    /** The game's debug key '1' (TitleCanvas.cheatMode) removes enemies of the spawn, in order: bandit, sorcerer, dummy. */
    static void removeEnemies(int first, int count) {
        // The spawn cells of the bandit, the sorcerer and the dummy, in the order that first and
        // count index.
        int[][] cells = {{2, 1}, {2, 2}, {1, 3}};
        TitleCanvas.cheatMode = true;
        for (int i = first; i < first + count; i++) {
            cursorTo(cells[i][0], cells[i][1]);
            press(49);
        }
        // Cleared again so the debug key cannot act in later steps or tests.
        TitleCanvas.cheatMode = false;
    }

    /** Wins the battle: the game's debug key '1' (TitleCanvas.cheatMode) removes each enemy, 貝拉 waits. */
    static void winBattle() {
        toFirstTurn();
        removeEnemies(0, 3);
        stay();
    }
}
