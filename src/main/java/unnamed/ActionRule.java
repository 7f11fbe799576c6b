package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ActionRule {
    public boolean[] enabled = new boolean[5];
    public byte[] targetType = new byte[5];
    public byte[] actionType = new byte[5];
    public byte[] actionParam = new byte[5];
    public byte[] conditionType = new byte[5];
    public static Vector pendingTargets = new Vector();
    private boolean applied;
    private boolean stopped;
    private BattleUnit owner;

    public ActionRule(DataInputStream stream) {
        load(stream);
    }

    private void load(DataInputStream was) {
        try {
            for (int i = 0; i < enabled.length; ++i) {
                enabled[i] = was.readBoolean();
            }
            was.readFully(targetType);
            was.readFully(actionType);
            was.readFully(actionParam);
            was.readFully(conditionType);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public final void apply(BattleUnit actor) {
        owner = actor;
        applied = false;
        stopped = false;
        outer:
        for (int i = 0; i < enabled.length; ++i) {
            pendingTargets.removeAllElements();
            if (enabled[i]) {
                collectTargets(actor, pendingTargets, targetType[i]);
                if (pendingTargets.size() > 0) {
                    switch (actionType[i]) {
                        case 0:
                            runAction(targetType[i], actionParam[i]);
                            break;
                        case 1:
                            doNothing();
                    }
                    for (int j = 0; j < pendingTargets.size(); ++j) {
                        if (applyCondition(
                                actor,
                                (BattleUnit) pendingTargets.elementAt(j),
                                conditionType[i],
                                targetType[i])
                        ) {
                            // a move only ends this rule; any other action ends the whole turn
                            if (conditionType[i] == 1) {
                                stopped = true;
                                break;
                            } else {
                                applied = true;
                                break outer;
                            }
                        }
                    }
                }
            }
        }
        if (!applied) {
            attackNearest(actor, null);
        }
        pendingTargets.removeAllElements();
    }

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

    private void runAction(byte value, byte param) {
        switch (value) {
            case 0:
                prepareTargets(param);
                break;
            case 1:
                limitTargets(param);
                break;
            case 2:
                runMoveAction(param);
        }
    }

    private void prepareTargets(byte param) {
        switch (param) {
            case 0:
                sortByRankAsc(pendingTargets);
                break;
            case 1:
                removeOverRate(pendingTargets, 50);
        }
    }

    private static void limitTargets(byte value) {
        switch (value) {
            case 0:
                removeOverRate(pendingTargets, 50);
        }
    }

    private void runMoveAction(byte value) {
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
                sortByRankAsc(pendingTargets);
                break;
            case 4:
                sortByLevelDesc(pendingTargets);
                break;
            case 5:
                sortByLevelAsc(pendingTargets);
                break;
            case 6:
                keepReachable(owner, pendingTargets);
        }
    }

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
                    targets.setElementAt(a, j + 1);
                    targets.setElementAt(b, j);
                    changed = true;
                }
            }
        }
    }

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

    private static void sortByRankAsc(Vector units) {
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

    private static void removeOverRate(Vector units, int threshold) {
        for (int i = units.size() - 1; i >= 0; --i) {
            BattleUnit unit = (BattleUnit) units.elementAt(i);
            if (unit.unitData.currentHp * 100 > unit.unitData.getMaxHp() * threshold) {
                units.removeElementAt(i);
            }
        }
    }

    private static void sortByLevelDesc(Vector units) {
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

    private static void sortByLevelAsc(Vector units) {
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

    private static void keepReachable(BattleUnit actor, Vector targets) {
        TileMask ov = actor.homeTeam.getRange();
        actor.markMoveRange();
        for (int i = targets.size() - 1; i >= 0; --i) {
            BattleUnit unit = (BattleUnit) targets.elementAt(i);
            boolean reachable = false;
            for (int row = PartyScreen.instance.grid.mapSize - 1; row >= 0; --row) {
                for (int col = 0; col < PartyScreen.instance.grid.mapSize; ++col) {
                    if (PartyScreen.instance.grid.cellFlags[col][row][4] > 0
                            && ov.isTargetInRange(
                            row, col, unit.col, unit.row,
                            PartyScreen.instance.grid,
                            actor.unitData.weapon.getRange()
                    )
                    ) {
                        reachable = true;
                    }
                }
            }
            if (!reachable) {
                targets.removeElementAt(i);
            }
        }
        PartyScreen.instance.grid.clearFlags();
        sortByDistance(actor, targets);
    }

    private static void doNothing() {
        for (int i = 0; i < pendingTargets.size(); ++i) {
        }
    }

    private boolean applyCondition(BattleUnit actor, BattleUnit target, byte condType, byte targetType) {
        switch (condType) {
            case 0:
                return tryExchange(actor, target);
            case 1:
                return castOn(actor, target);
            case 2:
                attackNearest(actor, target);
                return true;
            case 3:
                if (0 < actor.unitData.skills.size()) {
                    return applyEffect(actor, target, (SkillData) actor.unitData.skills.elementAt(0));
                }
                return false;
            case 4:
                if (1 < actor.unitData.skills.size()) {
                    return applyEffect(actor, target, (SkillData) actor.unitData.skills.elementAt(1));
                }
                return false;
            case 5:
                if (2 < actor.unitData.skills.size()) {
                    return applyEffect(actor, target, (SkillData) actor.unitData.skills.elementAt(2));
                }
                return false;
            case 6:
                if (3 < actor.unitData.skills.size()) {
                    return applyEffect(actor, target, (SkillData) actor.unitData.skills.elementAt(3));
                }
                return false;
            case 7:
                return applySkill(actor, target, 0);
            case 8:
                return applySkill(actor, target, 1);
            case 9:
                return applySkill(actor, target, 2);
            case 11:
                return applySkill(actor, target, 3);
            case 12:
                return applySkill(actor, target, 4);
            case 13:
                return applySkill(actor, target, 5);
        }
        return false;
    }

    private boolean castOn(BattleUnit actor, BattleUnit target) {
        if (!stopped) {
            PartyScreen.instance.cursor.state = 1;
            actor.homeTeam.getRange();
            actor.markMoveRange();
            byte[] destination = actor.findAttackCell(target, true);
            actor.commitMove(destination[0], destination[1]);
            PartyScreen.instance.grid.clearFlags();
            PartyScreen.instance.cursor.state = 0;
            return true;
        }
        return false;
    }

    private static void attackNearest(BattleUnit who, BattleUnit target) {
        BattleUnit from = who;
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
            collectTargets(who, pool, 2);
            if (pool.size() <= 0) {
                return;
            }
            sortByDistance(who, pool);
            BattleUnit nearest = (BattleUnit) pool.firstElement();
            targetUnit = nearest;
            targetCol = nearest.col;
        }
        from.faceTowards(targetCol, targetUnit.row);
    }

    private static boolean tryExchange(BattleUnit actor, BattleUnit target) {
        TileMask ov = actor.homeTeam.getRange();
        if (ov.isTargetInRange(
                actor.col, actor.row, target.col, target.row,
                PartyScreen.instance.grid,
                actor.unitData.weapon.getRange()
        )) {
            ov.markTargetsAt(actor, actor.homeTeam, target.col, target.row);
            if (PartyScreen.instance.cursor.collectTargets(actor, actor.homeTeam)) {
                for (int i = 0; i < PartyScreen.instance.cursor.reachable.size(); ++i) {
                    BattleUnit unit = (BattleUnit)
                            PartyScreen.instance.cursor.reachable.elementAt(i);
                    unit.buffType = 1;
                }
                PartyScreen.instance.menuScene.pathFinder.resolveTurn(
                        actor,
                        PartyScreen.instance.cursor.reachable,
                        actor.homeTeam
                );
                actor.resolveAttack(
                        null,
                        PartyScreen.instance.cursor.reachable,
                        target.col,
                        target.row
                );
                if (PartyScreen.instance.menuScene.pathFinder.counterAttacker != null
                        && PartyScreen.instance.menuScene.pathFinder.counterAttacker.unitData.currentHp > 0
                ) {
                    TileMask counterOv = target.homeTeam.getRange();
                    counterOv.markTargetsAt(target, target.homeTeam, actor.col, actor.row);
                    PartyScreen.instance.cursor.collectTargets(target, target.homeTeam);
                    if (!PartyScreen.instance.cursor.reachable.isEmpty()) {
                        for (int i = 0; i < PartyScreen.instance.cursor.reachable.size(); ++i) {
                            BattleUnit unit = (BattleUnit)
                                    PartyScreen.instance.cursor.reachable.elementAt(i);
                            unit.buffType = 1;
                        }
                        PartyScreen.instance.menuScene.pathFinder.counterAttacker.resolveAttack(
                                null,
                                PartyScreen.instance.cursor.reachable,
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

    private static boolean applySkill(BattleUnit actor, BattleUnit target, int slotIndex) {
        Object itemObj;
        if ((itemObj = actor.unitData.equipment.elementAt(slotIndex)) != null
                && itemObj instanceof Item) {
            actor.neutralTeam = actor.unitData.getItemSkill();
            TileMask ov = actor.neutralTeam.getRange();
            if (ov.isTargetInRange(
                    actor.col, actor.row, target.col, target.row,
                    PartyScreen.instance.grid,
                    actor.unitData.weapon.getRange()
            )) {
                ov.markTargetsAt(actor, actor.neutralTeam, target.col, target.row);
                if (PartyScreen.instance.cursor.collectTargets(actor, actor.neutralTeam)) {
                    PartyScreen.instance.menuScene.pathFinder.resolveTurn(
                            actor,
                            PartyScreen.instance.cursor.reachable,
                            actor.neutralTeam
                    );
                    MoveResolver.showTargetMenu(
                            TitleCanvas.offsetX, 0, actor,
                            PartyScreen.instance.cursor.reachable
                    );
                    actor.resolveSkillAttack(
                            actor.neutralTeam,
                            PartyScreen.instance.cursor.reachable,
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

    private static boolean applyEffect(BattleUnit actor, BattleUnit target, SkillData skill) {
        TileMask ov = skill.getRange();
        if (actor.unitData.currentMp < skill.mpCost) {
            return false;
        } else if (ov.isTargetInRange(
                actor.col, actor.row, target.col, target.row,
                PartyScreen.instance.grid,
                actor.unitData.weapon.getRange()
        )) {
            ov.markTargetsAt(actor, skill, target.col, target.row);
            if (PartyScreen.instance.cursor.collectTargets(actor, skill)) {
                if (skill.iconFrame != 0 && skill.iconFrame != 3) {
                    for (int i = 0; i < PartyScreen.instance.cursor.reachable.size(); ++i) {
                        BattleUnit unit = (BattleUnit)
                                PartyScreen.instance.cursor.reachable.elementAt(i);
                        unit.damage = skill.amount;
                        unit.buffType = 0;
                        unit.selectable = true;
                        unit.hostile = false;
                    }
                } else {
                    for (int i = 0; i < PartyScreen.instance.cursor.reachable.size(); ++i) {
                        BattleUnit unit = (BattleUnit)
                                PartyScreen.instance.cursor.reachable.elementAt(i);
                        unit.buffType = 1;
                    }
                }
                PartyScreen.instance.menuScene.pathFinder.resolveTurn(
                        actor,
                        PartyScreen.instance.cursor.reachable,
                        skill
                );
                actor.resolveAttack(
                        skill,
                        PartyScreen.instance.cursor.reachable,
                        target.col,
                        target.row
                );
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
