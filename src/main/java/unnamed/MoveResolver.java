/*
 * Works out the preview and result of one attack or skill before it is carried out. resolveTurn
 * walks the targets and, for each one, rolls a hit and a counter flag and computes damage. It then
 * overrides those results for support-style skills, marks the effect type, and, for a plain weapon
 * attack, lets an adjacent target that can reach back compute a counter against the attacker. The
 * counterAttacker field is shared state: it is set during that last step and read by applyDamage
 * and updateHitChance to swap in the fixed counter modifiers. showTargetMenu then draws the stored
 * numbers and loops on key input until the player confirms or cancels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class MoveResolver {

	/**
	 * Holds the target chosen to counter in the latest resolveTurn call, or null when none
	 * qualifies. applyDamage and updateHitChance compare the acting unit against it, so it must be
	 * assigned before the counter's own values are computed.
	 */
	public BattleUnit counterAttacker;

	/**
	 * 判斷目標是否在角色的上下左右，? true : false
	 * 
	 * 如果目標不會反擊的話，直接把目標設為必定命中並回傳不相鄰
	 */
	private static boolean isAdjacent(BattleUnit attacker, BattleUnit defender) {

		//如果目標不會出手反擊
		if (defender.canAct() == false) {
			// Side effect: a defender that cannot act is forced to a sure hit with no counter, and
			// it is reported as not adjacent even if it stands next to the attacker.
			defender.hit = true;
			defender.blocked = false;	//目標不進行反擊
			defender.hitChance = 100;	//如果目標不會反擊，將目標命中率設為100%
			return false;	//角色上下左右都列為不相鄰
		}

		//判斷是否對目標存在左方
		if ((attacker.col - defender.col) == 1 && (attacker.row - defender.row) == 0) {
			// Adjacent means exactly one tile apart orthogonally. An attacker at (3,5) and a
			// defender at (4,5) give a column difference of -1 and match here, while a defender at
			// (4,6) matches none of the four tests.
			return true;
		}

		//判斷是否對目標存在右方
		if ((attacker.col - defender.col) == -1 && (attacker.row - defender.row) == 0) {
			return true;
		}

		//判斷是否對目標存在上方
		if ((attacker.col - defender.col) == 0 && (attacker.row - defender.row) == 1) {
			return true;
		}

		//判斷是否對目標存在下方
		if ((attacker.col - defender.col) == 0 && (attacker.row - defender.row) == -1) {
			return true;
		}

		return false;
	}

	/**
	 * 攻擊、技能計算
	 * 
	 * @param 角色
	 * @param 攻擊或技能範圍內的目標列表
	 * @param 決定攻擊的類型 : 所戴武器種類 或 技能的類型
	 */
	public final void resolveTurn(BattleUnit attacker, Vector targets, SkillData skill) {
		BattleUnit target;

		// Cleared first so that a counter from an earlier call does not change this turn's
		// modifiers.
		counterAttacker = null;

		//逐一並順序檢查武器攻擊或技能效果範圍內的目標
		for (int i = targets.size() - 1; i >= 0; i--) {
			target = (BattleUnit) targets.elementAt(i);
			target.willCounter = false;	//只有反擊的目標才顯示數值
			updateHitChance(attacker, target, skill);
			updateCounterFlag(attacker, target);
			applyDamage(attacker, target, skill);
		}

		//無範圍或補助類型的技能
		if ((skill.targetSide == 0) || (skill.iconFrame == 1) || (skill.iconFrame == 4) || (skill.iconFrame == 2) || (skill.iconFrame == 5)) {
			//逐一並順序檢查武器攻擊或技能效果範圍內的目標
			for (int i = targets.size() - 1; i >= 0; i--) {
				target = (BattleUnit) targets.elementAt(i);
				target.damage = 0;
				target.hitChance = 100;	//如果無傷害設定將目標命中率設為100%
				target.hit = true;
				target.blocked = false;
			}
		}

		//魔法類型並且圖示為0或3時，目標不反擊
		if ((skill.type == 1) && ((skill.iconFrame == 0) || (skill.iconFrame == 3))) {
			//逐一並順序檢查武器攻擊或技能效果範圍內的目標
			for (int i = targets.size() - 1; i >= 0; i--) {
				target = (BattleUnit) targets.elementAt(i);
				target.blocked = false;
			}
		}

		// This runs after the override above, so for icon frames 2 and 5 the zeroed damage is
		// replaced by the skill's amount.
		applySkillState(skill, targets);	//給予(範圍內)目標相應的狀態描述

		//如果使用的是角色本身的攻擊 + 角色狀態類型不等於1
		if (skill.equals(attacker.attackSkill) && (attacker.unitData.weapon.type != 1)) {
			//逐一並順序檢查武器攻擊或技能效果範圍內的目標
			for (int i = targets.size() - 1; i >= 0; i--) {
				// Because the condition short-circuits, isAdjacent and its sure-hit side effect
				// only run for targets whose weapon type is not 1. If several targets qualify,
				// each one recomputes the attacker's hit, counter and damage fields, so the values
				// from the lowest index, processed last, are the ones kept, and counterAttacker
				// ends as that target.
				target = (BattleUnit) targets.elementAt(i);

				//範圍內目標狀態類型不等於1 + 與角色相鄰 + 角色在目標的攻擊範圍內時進行反擊
				if ((target.unitData.weapon.type != 1) && (isAdjacent(attacker, target) == true) && target.attackSkill.getRange().isTargetInRange(target.col, target.row, attacker.col, attacker.row, PartyScreen.instance.grid,
						target.unitData.weapon.getRange()) == true) {
					// counterAttacker is assigned before the three calls, so the counter uses a
					// fixed 70 hit factor and a fixed 100 facing factor instead of flank and
					// facing.
					counterAttacker = target;
					counterAttacker.willCounter = true;	//顯示反擊目標的數值
					updateHitChance(counterAttacker, attacker, counterAttacker.attackSkill);
					updateCounterFlag(counterAttacker, attacker);
					applyDamage(counterAttacker, attacker, counterAttacker.attackSkill);
					Vector counterTargets = new Vector();
					counterTargets.addElement(attacker);
					applySkillState(target.attackSkill, counterTargets);
				}
			}
		}
	}

	/**
	 * 給予(範圍內)目標相應的狀態描述
	 */
	private static void applySkillState(SkillData skill, Vector targets) {
		BattleUnit target;

		// Frames other than 2 and 5 only tag the targets with effect type 1. Frames 2 and 5 tag
		// them with 0 and set their damage to the skill's flat amount.
		if ((skill.iconFrame != 2) && (skill.iconFrame != 5))
		{
			//逐一並順序檢查武器攻擊或技能效果範圍內的目標
			for (int i = targets.size() - 1; i >= 0; i--) {
				target = (BattleUnit) targets.elementAt(i);
				target.effectType = 1;
			}
			return;
		}

		for (int i = targets.size() - 1; i >= 0; i--) {
			target = (BattleUnit) targets.elementAt(i);
			target.effectType = 0;
			target.damage = skill.amount;
		}
	}

	/**
	 * 攻擊(扣血或加血)等結果
	 */
	public static boolean showTargetMenu(int x, int y, BattleUnit attacker, Vector targets) {

		int index = 0;
		// The confirm choice is preselected; the left and right style keys (-4, -3) only toggle
		// this flag without leaving the loop.
		boolean resultsOkCancel = true;	//確定或取消的選擇

		PartyScreen.instance.grid.cursorVisible = false;
		PartyScreen.instance.game.resetKeyState();

		do {
			BattleUnit target;

			PartyScreen.instance.renderFrame();
			DialogRenderer.drawPanel(DialogRenderer.panelSprite, x, y, 176, 67);	//背景框

			// targets must hold at least one unit, since elementAt(0) on an empty Vector throws.
			target = (BattleUnit) targets.elementAt(index);

			PartyScreen.instance.drawAttDefIcon(0, x + 5, y + 5);	//攻擊目標UI
			//那個UI人物頭框
			attacker.sprite.setPosition(x, 68);
			attacker.sprite.paint(PartyScreen.instance.graphics);

			PartyScreen.instance.drawGauge(0, x + 22, y + 6, attacker.unitData.currentHp, attacker
					.unitData.getMaxHp());	//血量條
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, attacker
					.unitData.currentHp, x + 38, y + 5);	//小字體 目前血量值
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, attacker
					.unitData.getMaxHp(), x + 67, y + 5);	//小字體 最大血量值

			PartyScreen.instance.drawAttHitIcon(0, x + 39, y + 23);	//攻擊與命中圖
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, target.damage,
					x + 77, y + 26);	//命中區 傷害值
			PartyScreen.instance.drawAttHitIcon(1, x + 39, y + 36);	//攻擊與命中圖
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, target.hitChance,
					x + 77, y + 39);	//命中區 命中率

			PartyScreen.instance.drawAttDefIcon(1, x + 161, y + 5);
			//那個UI人物頭框
			target.sprite.setPosition(x + 136, 68);
			target.sprite.paint(PartyScreen.instance.graphics);

			PartyScreen.instance.drawGauge(0, x + 101, y + 6, target.unitData.currentHp, target.unitData.getMaxHp());	//血量條
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, target
					.unitData.currentHp, x + 117, y + 5);	//小字體 目標目前血量值
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, target
					.unitData.getMaxHp(), x + 146, y + 5);	//小字體 目標最大血量值

			// The attacker's damage and hit chance are shown only for the target flagged to
			// counter, because those attacker fields were filled by the counter calculation.
			if (target.willCounter == true) {
				PartyScreen.instance.drawAttHitIcon(0, x + 92, y + 23);	//攻擊與命中圖
				DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, attacker.damage, x + 130, y + 26);	//命中區 傷害值
				PartyScreen.instance.drawAttHitIcon(1, x + 92, y + 36);	//攻擊與命中圖
				DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, attacker.hitChance, x + 130, y + 39);	//命中區 命中率
			}

			//在那個UI下面描述二個選項
			DialogRenderer.drawOkCancel(y + 67 + 2, resultsOkCancel);	//確定與取消
			// With a single target no arrows are drawn. Otherwise the upper arrow shows only when
			// a lower index exists, and the lower arrow only when a higher one does.
			if (targets.size() > 1) {
				if (index > 0) {
					DialogRenderer.drawArrow(0, x + 161, y);	//切換目標的箭頭圖示
				}
				if (index < (targets.size() - 1)) {
					DialogRenderer.drawArrow(1, x + 161, y + 67 - 10);	//切換目標的箭頭圖示
				}
			}
			PartyScreen.instance.game.flushGraphics();
			GameUtil.sleep(30);

			// The frame is redrawn after every key poll, so any change made to the fields below
			// shows up on the next pass. Only -7 and -5 leave the loop, and both make the grid
			// cursor visible again.
			switch (PartyScreen.instance.game.getKeyStates()) {
			case -7:	//取消並離開
				resultsOkCancel = false;
				PartyScreen.instance.grid.cursorVisible = true;
				return resultsOkCancel;

			case -5:	//以目前的選擇離開
				PartyScreen.instance.grid.cursorVisible = true;
				return resultsOkCancel;

			case -4:
				resultsOkCancel = false;
				break;

			case -3:
				resultsOkCancel = true;
				break;

			case -2:
				// The index is clamped rather than wrapped: with three targets, pressing this at
				// index 2 keeps it at 2.
				if (++index > (targets.size() - 1)) {
					index = targets.size() - 1;
				}
				break;

			case -1:
				if (--index < 0) {
					index = 0;
				}
				break;

			case Canvas.KEY_NUM1://按下1：全部目標命中率設為100%且不反擊
				// The numeric-key cases act only in cheat mode and overwrite the rolled hit and
				// counter fields for every target, not just the one shown.
				if (TitleCanvas.cheatMode == true) {
					for (int i = targets.size() - 1; i >= 0; i--) {
						target = (BattleUnit) targets.elementAt(i);
						target.hitChance = 100;	//目標命中率顯示設為100%
						target.hit = true;	//一定命中
						target.blocked = false;	//目標不會進行反擊
					}
				}
				break;

			case Canvas.KEY_NUM3://按下3：全部目標命中率設為0%
				if (TitleCanvas.cheatMode == true) {
					for (int i = targets.size() - 1; i >= 0; i--) {
						target = (BattleUnit) targets.elementAt(i);
						target.hitChance = 0;	//目標命中率顯示設為0%
						target.hit = false;	//不會命中
					}
				}
				break;

			case Canvas.KEY_NUM7://按下7：全部目標命中率設為100%且反擊
				if (TitleCanvas.cheatMode == true) {
					for (int i = targets.size() - 1; i >= 0; i--) {
						target = (BattleUnit) targets.elementAt(i);
						target.hitChance = 100;	//目標命中率顯示設為100%
						target.hit = true;	//一定命中
						target.blocked = true;	//目標進行反擊
					}
				}
				break;
			}
		} while (true);
	}

	/**
	 * 取得角色的(攻擊或技能基礎)
	 * 也就是開始判斷的基準
	 */
	private static int calcAttackBase(BattleUnit user, SkillData skill) {
		// A physical skill adds strength, weapon attack, the skill's own amount and skill. A magic
		// skill adds magic, weapon magic attack and the dominant element value. Any other type
		// yields 0.
		if (skill.type == 0) {
			return ((user.unitData.getTotalStrength()
					+ user.unitData.weapon.attack
					+ skill.amount	//物理技能才會使用的增減值
			) + user.unitData.getTotalSkill());
		}

		if (skill.type == 1) {
			return ((user.unitData.getTotalMagic()
					+ user.unitData.weapon.magicAttack)
					+ user.unitData.getDominantElementValue());
		}

		return 0;
	}

	/**
	 * 取得目標的(防禦基礎)
	 * 用來除以角色的攻擊基礎
	 */
	private static int calcDefenseBase(BattleUnit target, SkillData skill) {
		// Mirrors calcAttackBase. The result is a divisor in applyDamage, so for types 0 and 1 it
		// must not be zero.
		if (skill.type == 0) {
			return ((target.unitData.getTotalStrength()
					+ target.unitData.weapon.defense)
					+ target.unitData.getTotalSkill());
		}

		if (skill.type == 1) {
			//目標所在格子的地圖圖示
			CommandIcon tile = PartyScreen.instance.grid.findTileSprite(target.col, target.row, target.tileLevel);
			//依目標的主要屬性取得地形值
			int terrainBonus = 0;
			// The terrain bonus is taken from the tile under the target and matches the target's
			// dominant element 0, 1 or 2. Any other element adds no terrain bonus.
			switch (target.unitData.getDominantElement()) {
			case 0:
				terrainBonus = tile.getFireBonus();
				break;

			case 1:
				terrainBonus = tile.getIceBonus();
				break;

			case 2:
				terrainBonus = tile.getThunderBonus();
				break;
			}

			return ((target.unitData.getTotalMagic() + target
					.unitData.weapon.magicDefense) + target.unitData.getDominantElementValue()) + terrainBonus;
		}

		return 0;
	}

	/**
	 * 本次的攻擊、(扣血或加血等)計算
	 */
	private void applyDamage(BattleUnit actor, BattleUnit target, SkillData skill) {
		int damage = calcAttackBase(actor, skill);
		int defense = calcDefenseBase(target, skill);

		if (skill.type == 0) {
			//計算物理技能強度
			damage = ((damage * damage) / defense);
			damage *= heightDamageBonus(actor, target);
			//計算角色屬性相剋加成或扣除
			damage = ((damage * elementMultiplier(actor.unitData, target.unitData)) / 10000);
			//計算離目標的距離，離目標遠會逐漸扣除傷害
			damage *= distancePenalty(actor, target);
			//計算角色與目標的方向性(80、100、120)，反擊時固定100
			damage = ((damage * (actor.equals(counterAttacker) ? 100 : facingModifier(actor, target))) / 10000);
			//計算角色與目標的等級差X15
			damage = ((damage * tierBonus(actor.unitData, target.unitData)) / 100);
			target.damage = damage;
			return;
		}

		if (skill.type == 1) {
			//魔法技能的強度計算
			damage = ((damage * damage) / defense) + skill.amount;
			damage *= elementMultiplier(actor.unitData, target.unitData);
			target.damage = damage / 100;
		}
	}

	/**
	 * 計算角色與目標的X15的等級差
	 */
	private static int tierBonus(Character user, Character target) {
		// Each tier of difference is worth 15 percent: tier 3 against tier 1 gives 130.
		return 100 + ((user.tier - target.tier) * 15);
	}

	/**
	 * 屬性相剋計算
	 */
	private static int elementMultiplier(Character user, Character target) {
		byte userElement = user.getDominantElement();
		byte targetElement = target.getDominantElement();

		// Elements are compared by their difference. A user at 0 against 1, or 2 against 0, gives
		// 100; a matching element gives 80; a user at 1 against 0 gives 60.
		if ((userElement - targetElement) == -1) {
			return 100;
		}

		if ((userElement - targetElement) == 2) {
			return 100;
		}

		if ((userElement - targetElement) == 0) {
			return 80;	//同屬性將輸出的結果設為80%
		}

		return 60;	//其餘將輸出的結果設為60%
	}

	/**
	 * 取得角色的(攻擊值) + 20
	 */
	private static int calcAccuracy(BattleUnit attacker) {
		// Used both as the base and the square in updateHitChance.
		return ((attacker.unitData.weapon.hit + attacker.unitData.getTotalSkill()) + 20);
	}

	/**
	 * 取得角色的(防禦值)
	 */
	private static int calcEvasion(BattleUnit defender) {
		// This is the divisor in updateHitChance, so it must not be zero.
		return (defender.unitData.getTotalSpeed() + defender.unitData.weapon.evade);
	}

	/**
	 * 取得角色(與目標)的高低
	 * 高上10%
	 */
	private static int heightHitBonus(BattleUnit user, BattleUnit target) {
		// Standing two levels above the target gives 120; standing one level below gives 90.
		return 100 + ((user.tileLevel - target.tileLevel) * 10);
	}

	/**
	 * 取得(角色與目標)的高低
	 * 高上10%
	 */
	private static int heightDamageBonus(BattleUnit actor, BattleUnit target) {
		return 100 + ((actor.tileLevel - target.tileLevel) * 10);
	}

	/**
	 * 離目標遠會逐漸扣除，每格5%
	 */
	private int distancePenalty(BattleUnit user, BattleUnit target) {
		// Four tiles away gives 100-20=80 percent.
		return 100 - (manhattanDistance(user, target) * 5);
	}

	/**
	 * 計算兩人(角色與目標)的格子間的距離(曼哈頓距離)
	 */
	private static int manhattanDistance(BattleUnit user, BattleUnit target) {
		return Math.abs(user.col - target.col) + Math.abs(user.row - target.row);
	}

	/**
	 * 計算角色與目標的方向性(三種類型)
	 * 80、100、120
	 */
	private static int facingModifier(BattleUnit actor, BattleUnit target) {
		// compareDirections returns 0, 1 or 2, so the result is 80, 100 or 120.
		switch (compareDirections(actor.directionTo(target.col, target.row), target.direction)) {
		case 0:
			return 80;	//扣除20%
		case 1:
			return 100;	//100%
		case 2:
			return 120;	//120%
		}
		return 0;
	}

	/**
	 * 計算角色與目標的方向性(三種類型)
	 * 75、100、120
	 */
	private static int flankModifier(BattleUnit user, BattleUnit target) {
		// Same as facingModifier except that case 0 gives 75; this one feeds hit chance rather
		// than damage.
		switch (compareDirections(user.directionTo(target.col, target.row), target.direction)) {
		case 0:
			return 75;
		case 1:
			return 100;
		case 2:
			return 120;
		}
		return 0;
	}

	/**
	 * 比較角色朝向目標的方向與目標的朝向
	 * 0: 方向相反、2: 方向相同、1: 其他
	 */
	public static byte compareDirections(byte attackDirection, byte targetFacing) {
		// Directions 0 and 1 are treated as opposites of each other, as are 2 and 3. A facing
		// outside 0 to 3 falls through to 0.
		switch (targetFacing) {
		case 0:
			if (attackDirection == 1) {
				return 0;	//方向相反
			}

			if (attackDirection == 0) {
				return 2;	//方向相同
			}

			return 1;

		case 1:
			if (attackDirection == 0) {
				return 0;	//方向相反
			}

			if (attackDirection == 1) {
				return 2;	//方向相同
			}

			return 1;

		case 2:
			if (attackDirection == 3) {
				return 0;	//方向相反
			}

			if (attackDirection == 2) {
				return 2;	//方向相同
			}

			return 1;

		case 3:
			if (attackDirection == 2) {
				return 0;	//方向相反
			}

			if (attackDirection == 3) {
				return 2;	//方向相同
			}

			return 1;
		}

		return 0;
	}

	/**
	 * 決定角色全效果後在目標上出現的命中率
	 */
	private void updateHitChance(BattleUnit actor, BattleUnit target, SkillData skill) {
		//取得角色的(攻擊值) + 20

		int hit = calcAccuracy(actor);
		//計算角色與(攻擊值)然後判斷目標的的(防禦值)進行加成與扣除
		hit = ((hit * hit) / calcEvasion(target));
		// Example with accuracy 40, evasion 20 and a tier rate of 100: 1600/20=80, ×100=8000,
		// equal height gives 800000/10000=80, a flank factor of 100 gives 8000, one tile of
		// distance gives 760000/10000=76, and the skill's hit bonus is then added.
		hit *= target.unitData.getTierRate();

		hit = ((hit * heightHitBonus(actor, target)) / 10000);
		hit *= (actor.equals(counterAttacker) ? 70	//反擊命中降低
				: flankModifier(actor, target));
		hit = ((hit * distancePenalty(actor, target)) / 10000);	//離目標遠會逐漸扣除命中率
		hit += skill.hitBonus;	//目標被打的命中率幾%
		// Only the displayed hitChance is clamped to 0 to 100; the roll below compares the
		// unclamped value.
		target.hitChance = hit;

		//命中率限制在0~100
		if (target.hitChance < 0) {
			target.hitChance = 0;
		} else
			if (target.hitChance > 100) {
			target.hitChance = 100;
		}

		//命中率大於隨機數表決
		target.hit = hit >= GameUtil.randomInt(100);
	}

	/**
	 * 決定目標將要進行反擊的機率
	 */
	private static void updateCounterFlag(BattleUnit actor, BattleUnit defender) {
		// Example: defender weapon defence 10 plus skill 8, minus actor weapon attack 12, plus
		// actor skill 6 gives 12/2=6, and blocked is set when 6 is at least the random draw.
		int chance = (defender.unitData.weapon.defense + defender
				.unitData.getTotalSkill() - actor.unitData.weapon.attack
				+ actor.unitData.getTotalSkill()) / 2;
		defender.blocked = chance >= GameUtil.randomInt(100);	//機率值大於隨機取值數時

	}
}
