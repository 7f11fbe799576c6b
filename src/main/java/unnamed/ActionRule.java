/*
 * Runs one automated turn for a battle unit from five loaded rule slots, each naming a target
 * group, an ordering or filter, and an action. apply walks the slots in order: it fills the shared
 * static pendingTargets list from the roster in PartyScreen.instance, reorders or trims it, then
 * tries the slot's action on each candidate until one succeeds. A successful move ends only that
 * slot, so a later slot can still attack, while any other successful action ends the turn. Each
 * try method follows the same sequence: get a range mask, test the target, mark the grid, collect
 * targets through the cursor, resolve, then clear the grid flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ActionRule {
    /**
     * Slot i is described by entry i of these five parallel arrays, which load fills in this order
     * from the stream.
     */
    public boolean[] enabled = new boolean[5];
    public byte[] targetType = new byte[5];
    public byte[] sortType = new byte[5];
    public byte[] sortParam = new byte[5];
    public byte[] actionType = new byte[5];
    /**
     * Static working list shared by every ActionRule; apply clears it per slot and again at the
     * end, so two rules running at once would overwrite each other's candidates.
     */
    public static Vector pendingTargets = new Vector();
    /**
     * Set when a non-move action succeeds; if it is still false after all slots, the unit only
     * turns to face the nearest enemy.
     */
    private boolean acted;
    /**
     * Set after the first successful move so moveToward refuses a second move in the same turn.
     */
    private boolean moved;
    /**
     * Acting unit, kept so the enemy orderings that need the actor's position can reach it from
     * sortEnemies.
     */
    private BattleUnit owner;

    public ActionRule(DataInputStream stream) {
        load(stream);
    }

    /**
     * Stream layout is five booleans, then five bytes each for target type, sort type, sort
     * parameter and action type; after an IOException, entries not yet read keep false or 0.
     */
    private void load(DataInputStream stream) {
        try {
            for (int i = 0; i < enabled.length; ++i) {
                enabled[i] = stream.readBoolean();
            }
            stream.readFully(targetType);
            stream.readFully(sortType);
            stream.readFully(sortParam);
            stream.readFully(actionType);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: slot 0 enabled with target type 2 (enemies), sort type 0 with parameter 1 (nearest
     * first) and action 1 (move) moves the actor toward the nearest enemy; slot 1 with action 0
     * (attack) can then strike from the new cell, and a successful attack leaves through the outer
     * label.
     */
    public final void apply(BattleUnit actor) {
        // owner must be set before any sorting because sortEnemies reads it.
        owner = actor;
        acted = false;
        moved = false;
        outer:
        for (int i = 0; i < enabled.length; ++i) {
            // Cleared at the top of every slot, disabled ones included, so candidates never carry
            // over from an earlier slot.
            pendingTargets.removeAllElements();
            if (enabled[i]) {
                collectTargets(actor, pendingTargets, targetType[i]);
                if (pendingTargets.size() > 0) {
                    // Sort type 0 applies the group-specific ordering or filter; type 1 calls
                    // doNothing, which leaves roster order as it is.
                    switch (sortType[i]) {
                        case 0:
                            sortTargets(targetType[i], sortParam[i]);
                            break;
                        case 1:
                            doNothing();
                    }
                    // Candidates are tried in list order, so the ordering above decides who is
                    // acted on first; the first success stops the scan.
                    for (int j = 0; j < pendingTargets.size(); ++j) {
                        if (tryAction(
                                actor,
                                (BattleUnit) pendingTargets.elementAt(j),
                                actionType[i],
                                targetType[i])
                        ) {
                            // a move only ends this rule; any other action ends the whole turn
                            if (actionType[i] == 1) {
                                moved = true;
                                break;
                            } else {
                                acted = true;
                                break outer;
                            }
                        }
                    }
                }
            }
        }
        // No non-move action succeeded, which also covers a turn with only a move, so the unit
        // turns toward the nearest enemy.
        if (!acted) {
            faceTarget(actor, null);
        }
        // Leaves the shared list empty for the next caller.
        pendingTargets.removeAllElements();
    }

    /**
     * Appends without clearing targets: type 0 adds every other unit on the actor's team, type 1
     * the actor alone, type 2 every unit on another team; any other type adds nothing, so that
     * slot never acts. The actor is excluded with equals.
     */
    private static void collectTargets(BattleUnit actor, Vector targets, int targetType) {
        switch (targetType) {
            case 0:
                for (int i = 0; i < PartyScreen.instance.entries.size(); ++i) {
                    BattleUnit other = (BattleUnit) PartyScreen.instance.entries.elementAt(i);
                    if (!actor.equals(other) && actor.teamId == other.teamId) {
                        targets.addElement(other);
                    }
                }
                break;
            case 1:
                targets.addElement(actor);
                break;
            case 2:
                for (int i = 0; i < PartyScreen.instance.entries.size(); ++i) {
                    BattleUnit other = (BattleUnit) PartyScreen.instance.entries.elementAt(i);
                    if (!actor.equals(other) && actor.teamId != other.teamId) {
                        targets.addElement(other);
                    }
                }
        }
    }

    /**
     * Dispatches on the target group, so the same param byte means different things per group;
     * unknown groups or params leave the list as collected.
     */
    private void sortTargets(byte targetType, byte param) {
        switch (targetType) {
            case 0:
                sortAllies(param);
                break;
            case 1:
                filterSelf(param);
                break;
            case 2:
                sortEnemies(param);
        }
    }

    /**
     * Param 0 puts the ally with the lowest current HP first; param 1 keeps only allies at or
     * below half their max HP.
     */
    private void sortAllies(byte param) {
        switch (param) {
            case 0:
                sortByHpAsc(pendingTargets);
                break;
            case 1:
                removeHpAbove(pendingTargets, 50);
        }
    }

    /**
     * For the self group only param 0 does anything: it drops the actor while its HP is above
     * half, so the slot's action is skipped until then.
     */
    private static void filterSelf(byte value) {
        switch (value) {
            case 0:
                removeHpAbove(pendingTargets, 50);
        }
    }

    /**
     * Param 0 keeps roster order; 1 puts nearest first, 2 farthest first, 3 lowest HP first, 4
     * lowest level first, 5 highest level first, and 6 keeps only enemies attackable from some
     * cell marked by markMoveRange, nearest first.
     */
    private void sortEnemies(byte value) {
        switch (value) {
            case 0:
                break;
            case 1:
                sortByDistance(owner, pendingTargets);
                break;
            case 2:
                sortByDistanceDesc(owner, pendingTargets);
                break;
            case 3:
                sortByHpAsc(pendingTargets);
                break;
            case 4:
                sortByLevelAsc(pendingTargets);
                break;
            case 5:
                sortByLevelDesc(pendingTargets);
                break;
            case 6:
                keepReachable(owner, pendingTargets);
        }
    }

    /**
     * Bubble sort by Manhattan distance from the actor that stops after a pass with no swap; only
     * strictly greater distances swap, so ties stay in roster order. Example: actor at (2,2),
     * units at (5,2) with distance 3 and (2,3) with distance 1 end as (2,3), (5,2).
     */
    private static void sortByDistance(BattleUnit actor, Vector targets) {
        boolean changed = true;
        for (int pass = 0; pass < targets.size() - 1 && changed; ++pass) {
            changed = false;
            for (int j = 0; j < targets.size() - pass - 1; ++j) {
                BattleUnit a = (BattleUnit) targets.elementAt(j);
                BattleUnit b = (BattleUnit) targets.elementAt(j + 1);
                int distA = Math.abs(actor.col - a.col)
                        + Math.abs(actor.row - a.row);
                int distB = Math.abs(actor.col - b.col)
                        + Math.abs(actor.row - b.row);
                if (distA > distB) {
                    // Swaps the pair by writing each unit into the other's slot.
                    targets.setElementAt(a, j + 1);
                    targets.setElementAt(b, j);
                    changed = true;
                }
            }
        }
    }

    /**
     * Same bubble sort with the comparison reversed, giving farthest first; ties keep their order.
     */
    private static void sortByDistanceDesc(BattleUnit actor, Vector targets) {
        boolean changed = true;
        for (int pass = 0; pass < targets.size() - 1 && changed; ++pass) {
            changed = false;
            for (int j = 0; j < targets.size() - pass - 1; ++j) {
                BattleUnit a = (BattleUnit) targets.elementAt(j);
                BattleUnit b = (BattleUnit) targets.elementAt(j + 1);
                int distA = Math.abs(actor.col - a.col)
                        + Math.abs(actor.row - a.row);
                int distB = Math.abs(actor.col - b.col)
                        + Math.abs(actor.row - b.row);
                if (distA < distB) {
                    targets.setElementAt(a, j + 1);
                    targets.setElementAt(b, j);
                    changed = true;
                }
            }
        }
    }

    /**
     * Stable bubble sort by current HP, lowest first.
     */
    private static void sortByHpAsc(Vector units) {
        boolean swapped = true;
        for (int pass = 0; pass < units.size() - 1 && swapped; ++pass) {
            swapped = false;
            for (int j = 0; j < units.size() - pass - 1; ++j) {
                BattleUnit a = (BattleUnit) units.elementAt(j);
                BattleUnit b = (BattleUnit) units.elementAt(j + 1);
                if (a.unitData.currentHp > b.unitData.currentHp) {
                    units.setElementAt(a, j + 1);
                    units.setElementAt(b, j);
                    swapped = true;
                }
            }
        }
    }

    /**
     * Walks backward so removeElementAt does not shift indices still to be visited. The percentage
     * test uses integers by cross-multiplying: with max HP 80 and threshold 50, 41 HP gives 4100 >
     * 4000 and is removed, while 40 HP gives 4000 and is kept.
     */
    private static void removeHpAbove(Vector units, int threshold) {
        for (int i = units.size() - 1; i >= 0; --i) {
            BattleUnit unit = (BattleUnit) units.elementAt(i);
            if (unit.unitData.currentHp * 100 > unit.unitData.getMaxHp() * threshold) {
                units.removeElementAt(i);
            }
        }
    }

    /**
     * Stable bubble sort by level, lowest first.
     */
    private static void sortByLevelAsc(Vector units) {
        boolean changed = true;
        for (int pass = 0; pass < units.size() - 1 && changed; ++pass) {
            changed = false;
            for (int j = 0; j < units.size() - pass - 1; ++j) {
                BattleUnit a = (BattleUnit) units.elementAt(j);
                BattleUnit b = (BattleUnit) units.elementAt(j + 1);
                if (a.unitData.level > b.unitData.level) {
                    units.setElementAt(a, j + 1);
                    units.setElementAt(b, j);
                    changed = true;
                }
            }
        }
    }

    /**
     * Highest level first; equal levels keep their order.
     */
    private static void sortByLevelDesc(Vector units) {
        boolean changed = true;
        for (int pass = 0; pass < units.size() - 1 && changed; ++pass) {
            changed = false;
            for (int j = 0; j < units.size() - pass - 1; ++j) {
                BattleUnit a = (BattleUnit) units.elementAt(j);
                BattleUnit b = (BattleUnit) units.elementAt(j + 1);
                if (a.unitData.level < b.unitData.level) {
                    units.setElementAt(a, j + 1);
                    units.setElementAt(b, j);
                    changed = true;
                }
            }
        }
    }

    /**
     * After markMoveRange, cells with a positive value in layer 4 of grid.cellFlags are tested as
     * attack origins; an enemy stays only if the attack mask with the weapon range reaches it from
     * at least one such cell. The marks are cleared afterward and the survivors sorted nearest
     * first.
     */
    private static void keepReachable(BattleUnit actor, Vector targets) {
        TileMask mask = actor.attackSkill.getRange();
        actor.markMoveRange();
        for (int i = targets.size() - 1; i >= 0; --i) {
            BattleUnit unit = (BattleUnit) targets.elementAt(i);
            boolean reachable = false;
            for (int row = PartyScreen.instance.grid.mapSize - 1; row >= 0; --row) {
                for (int col = 0; col < PartyScreen.instance.grid.mapSize; ++col) {
                    if (PartyScreen.instance.grid.cellFlags[col][row][4] > 0
                            && mask.isTargetInRange(
                            row, col, unit.col, unit.row,
                            PartyScreen.instance.grid,
                            actor.unitData.weapon.getRange()
                    )
                    ) {
                        // The scan continues after a hit; a single qualifying cell is enough.
                        reachable = true;
                    }
                }
            }
            if (!reachable) {
                targets.removeElementAt(i);
            }
        }
        // Removes the move-range marks before the grid is used again.
        PartyScreen.instance.grid.clearFlags();
        sortByDistance(actor, targets);
    }

    /**
     * Runs an empty loop over the shared list, leaving it unchanged; sort type 1 calls it.
     */
    private static void doNothing() {
        for (int i = 0; i < pendingTargets.size(); ++i) {
        }
    }

    /**
     * Action 0 attacks, 1 moves toward the target, 2 faces the target and always counts as a
     * success that ends the turn, 3 to 6 use known skill 0 to 3 when the actor has that many, and
     * 7, 8, 9, 11, 12 and 13 use the item in equipment slot 0 to 5; any other value returns false.
     */
    private boolean tryAction(BattleUnit actor, BattleUnit target, byte action, byte targetType) {
        switch (action) {
            case 0:
                return tryAttack(actor, target);
            case 1:
                return moveToward(actor, target);
            case 2:
                faceTarget(actor, target);
                return true;
            case 3:
                if (0 < actor.unitData.skills.size()) {
                    return trySkill(actor, target, (SkillData) actor.unitData.skills.elementAt(0));
                }
                return false;
            case 4:
                if (1 < actor.unitData.skills.size()) {
                    return trySkill(actor, target, (SkillData) actor.unitData.skills.elementAt(1));
                }
                return false;
            case 5:
                if (2 < actor.unitData.skills.size()) {
                    return trySkill(actor, target, (SkillData) actor.unitData.skills.elementAt(2));
                }
                return false;
            case 6:
                if (3 < actor.unitData.skills.size()) {
                    return trySkill(actor, target, (SkillData) actor.unitData.skills.elementAt(3));
                }
                return false;
            case 7:
                return tryItem(actor, target, 0);
            case 8:
                return tryItem(actor, target, 1);
            case 9:
                return tryItem(actor, target, 2);
            case 11:
                return tryItem(actor, target, 3);
            case 12:
                return tryItem(actor, target, 4);
            case 13:
                return tryItem(actor, target, 5);
        }
        return false;
    }

    /**
     * Cursor state is 1 while the move range is marked, the actor commits to the column and row
     * from findAttackCell, then the marks are cleared and state 0 is restored. It returns true
     * whatever cell was chosen; apply sets moved, which makes later calls in the same turn return
     * false.
     */
    private boolean moveToward(BattleUnit actor, BattleUnit target) {
        if (!moved) {
            PartyScreen.instance.cursor.state = 1;
            actor.attackSkill.getRange();
            actor.markMoveRange();
            byte[] destination = actor.findAttackCell(target, true);
            actor.commitMove(destination[0], destination[1]);
            PartyScreen.instance.grid.clearFlags();
            PartyScreen.instance.cursor.state = 0;
            return true;
        }
        return false;
    }

    /**
     * With a target, turns toward it; with null, turns toward the nearest unit on another team, or
     * does nothing when there is none.
     */
    private static void faceTarget(BattleUnit who, BattleUnit target) {
        byte targetCol;
        BattleUnit targetUnit;
        if (target != null) {
            targetUnit = target;
            targetCol = target.col;
        } else {
            Vector pool = new Vector();
            for (int i = 0; i < pool.size(); ++i) {
                pool.addElement(PartyScreen.instance.entries.elementAt(i));
            }
            // The pool ends up holding the enemies from collectTargets, ordered nearest first
            // below.
            collectTargets(who, pool, 2);
            if (pool.size() <= 0) {
                return;
            }
            sortByDistance(who, pool);
            BattleUnit nearest = (BattleUnit) pool.firstElement();
            targetUnit = nearest;
            targetCol = nearest.col;
        }
        who.faceTowards(targetCol, targetUnit.row);
    }

    /**
     * Proceeds only if the target lies within the attack mask for the weapon range. It marks the
     * area at the target, collects affected units through the cursor, sets effectType 1 on each,
     * and resolves the turn and the attack. It returns true only when the cursor collected
     * targets, and both of those paths clear the grid flags.
     */
    private static boolean tryAttack(BattleUnit actor, BattleUnit target) {
        TileMask mask = actor.attackSkill.getRange();
        if (mask.isTargetInRange(
                actor.col, actor.row, target.col, target.row,
                PartyScreen.instance.grid,
                actor.unitData.weapon.getRange()
        )) {
            mask.markTargetsAt(actor, actor.attackSkill, target.col, target.row);
            if (PartyScreen.instance.cursor.collectTargets(actor, actor.attackSkill)) {
                for (int i = 0; i < PartyScreen.instance.cursor.targets.size(); ++i) {
                    BattleUnit unit = (BattleUnit)
                            PartyScreen.instance.cursor.targets.elementAt(i);
                    unit.effectType = 1;
                }
                PartyScreen.instance.battleMenu.attackResolver.resolveTurn(
                        actor,
                        PartyScreen.instance.cursor.targets,
                        actor.attackSkill
                );
                actor.resolveAttack(
                        null,
                        PartyScreen.instance.cursor.targets,
                        target.col,
                        target.row
                );
                // A counter happens only when resolveTurn left a counterAttacker with HP above
                // zero; the target's attack shape is aimed at the actor's cell, but resolveAttack
                // is called on counterAttacker.
                if (PartyScreen.instance.battleMenu.attackResolver.counterAttacker != null
                        && PartyScreen.instance.battleMenu.attackResolver.counterAttacker.unitData.currentHp > 0
                ) {
                    TileMask counterMask = target.attackSkill.getRange();
                    counterMask.markTargetsAt(target, target.attackSkill, actor.col, actor.row);
                    PartyScreen.instance.cursor.collectTargets(target, target.attackSkill);
                    if (!PartyScreen.instance.cursor.targets.isEmpty()) {
                        for (int i = 0; i < PartyScreen.instance.cursor.targets.size(); ++i) {
                            BattleUnit unit = (BattleUnit)
                                    PartyScreen.instance.cursor.targets.elementAt(i);
                            unit.effectType = 1;
                        }
                        PartyScreen.instance.battleMenu.attackResolver.counterAttacker.resolveAttack(
                                null,
                                PartyScreen.instance.cursor.targets,
                                actor.col,
                                actor.row
                        );
                    }
                }
                PartyScreen.instance.grid.clearFlags();
                return true;
            }
            PartyScreen.instance.grid.clearFlags();
            return false;
        }
        return false;
    }

    /**
     * Only an Item in equipment slot slotIndex is used; null or another kind of object returns
     * false. The item skill is fetched fresh into actor.itemSkill and range-checked with the
     * weapon range. When targets are collected it is resolved, shown through showTargetMenu,
     * applied, and then removed from equipment.
     */
    private static boolean tryItem(BattleUnit actor, BattleUnit target, int slotIndex) {
        Object itemObj;
        if ((itemObj = actor.unitData.equipment.elementAt(slotIndex)) != null
                && itemObj instanceof Item) {
            actor.itemSkill = actor.unitData.getItemSkill();
            TileMask mask = actor.itemSkill.getRange();
            if (mask.isTargetInRange(
                    actor.col, actor.row, target.col, target.row,
                    PartyScreen.instance.grid,
                    actor.unitData.weapon.getRange()
            )) {
                mask.markTargetsAt(actor, actor.itemSkill, target.col, target.row);
                if (PartyScreen.instance.cursor.collectTargets(actor, actor.itemSkill)) {
                    PartyScreen.instance.battleMenu.attackResolver.resolveTurn(
                            actor,
                            PartyScreen.instance.cursor.targets,
                            actor.itemSkill
                    );
                    MoveResolver.showTargetMenu(
                            TitleCanvas.offsetX, 0, actor,
                            PartyScreen.instance.cursor.targets
                    );
                    actor.resolveItemUse(
                            actor.itemSkill,
                            PartyScreen.instance.cursor.targets,
                            target.col,
                            target.row,
                            (Item) itemObj
                    );
                    actor.removeEquipment(slotIndex);
                }
                PartyScreen.instance.grid.clearFlags();
                return true;
            }
            PartyScreen.instance.grid.clearFlags();
            return false;
        }
        return false;
    }

    /**
     * Returns false with no side effects when current MP is below mpCost or the target is out of
     * range. Skills whose iconFrame is neither 0 nor 3 preset every affected unit with the skill
     * amount as damage, effectType 0, hit set and blocked cleared; frames 0 and 3 use effectType 1
     * like a normal attack.
     */
    private static boolean trySkill(BattleUnit actor, BattleUnit target, SkillData skill) {
        TileMask mask = skill.getRange();
        if (actor.unitData.currentMp < skill.mpCost) {
            return false;
        } else if (mask.isTargetInRange(
                actor.col, actor.row, target.col, target.row,
                PartyScreen.instance.grid,
                actor.unitData.weapon.getRange()
        )) {
            mask.markTargetsAt(actor, skill, target.col, target.row);
            if (PartyScreen.instance.cursor.collectTargets(actor, skill)) {
                if (skill.iconFrame != 0 && skill.iconFrame != 3) {
                    for (int i = 0; i < PartyScreen.instance.cursor.targets.size(); ++i) {
                        BattleUnit unit = (BattleUnit)
                                PartyScreen.instance.cursor.targets.elementAt(i);
                        unit.damage = skill.amount;
                        unit.effectType = 0;
                        unit.hit = true;
                        unit.blocked = false;
                    }
                } else {
                    for (int i = 0; i < PartyScreen.instance.cursor.targets.size(); ++i) {
                        BattleUnit unit = (BattleUnit)
                                PartyScreen.instance.cursor.targets.elementAt(i);
                        unit.effectType = 1;
                    }
                }
                PartyScreen.instance.battleMenu.attackResolver.resolveTurn(
                        actor,
                        PartyScreen.instance.cursor.targets,
                        skill
                );
                actor.resolveAttack(
                        skill,
                        PartyScreen.instance.cursor.targets,
                        target.col,
                        target.row
                );
                // MP is deducted only after resolution, by passing the negated cost to addMp.
                actor.unitData.addMp(-skill.mpCost);
                PartyScreen.instance.grid.clearFlags();
                return true;
            }
            PartyScreen.instance.grid.clearFlags();
            return false;
        } else {
            return false;
        }
    }
}
