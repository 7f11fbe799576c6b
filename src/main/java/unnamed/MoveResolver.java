package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;

public final class MoveResolver {

	public BattleUnit counterAttacker;

	/**
	 * 判斷目標是否在角色的上下左右，? true : false
	 * 
	 * 如果目標不會反擊的話，直接把目標設為必定命中並回傳不相鄰
	 */
	private static boolean isAdjacent(BattleUnit attacker, BattleUnit defender) {

		//如果目標不會出手反擊
		if (defender.canAct() == false) {
			defender.selectable = true;
			defender.hostile = false;	//目標不進行反擊
			defender.bonus = 100;	//如果目標不會反擊，將目標命中率設為100%
			return false;	//角色上下左右都列為不相鄰
		}

		//判斷是否對目標存在左方
		if ((attacker.col - defender.col) == 1 && (attacker.row - defender.row) == 0) {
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
	public final void resolveTurn(BattleUnit attacker, Vector targets, SkillData weapon) {
		BattleUnit actor;

		counterAttacker = null;

		//逐一並順序檢查武器攻擊或技能效果範圍內的目標
		for (int i = targets.size() - 1; i >= 0; i--) {
			actor = (BattleUnit) targets.elementAt(i);
			actor.marked = false;	//只有反擊的目標才顯示數值
			updateHitChance(attacker, actor, weapon);
			updateCounterFlag(attacker, actor);
			applyDamage(attacker, actor, weapon);
		}

		//無範圍或補助類型的技能
		if ((weapon.targetSide == 0) || (weapon.iconFrame == 1) || (weapon.iconFrame == 4) || (weapon.iconFrame == 2) || (weapon.iconFrame == 5)) {
			//逐一並順序檢查武器攻擊或技能效果範圍內的目標
			for (int i = targets.size() - 1; i >= 0; i--) {
				actor = (BattleUnit) targets.elementAt(i);
				actor.damage = 0;
				actor.bonus = 100;	//如果無傷害設定將目標命中率設為100%
				actor.selectable = true;
				actor.hostile = false;
			}
		}

		//魔法類型並且圖示為0或3時，目標不反擊
		if ((weapon.type == 1) && ((weapon.iconFrame == 0) || (weapon.iconFrame == 3))) {
			//逐一並順序檢查武器攻擊或技能效果範圍內的目標
			for (int i = targets.size() - 1; i >= 0; i--) {
				actor = (BattleUnit) targets.elementAt(i);
				actor.hostile = false;
			}
		}

		applySkillState(weapon, targets);	//給予(範圍內)目標相應的狀態描述

		//如果使用的是角色本身的攻擊 + 角色狀態類型不等於1
		if (weapon.equals(attacker.homeTeam) && (attacker.unitData.weapon.type != 1)) {
			//逐一並順序檢查武器攻擊或技能效果範圍內的目標
			for (int i = targets.size() - 1; i >= 0; i--) {
				actor = (BattleUnit) targets.elementAt(i);

				//範圍內目標狀態類型不等於1 + 與角色相鄰 + 角色在目標的攻擊範圍內時進行反擊
				if ((actor.unitData.weapon.type != 1) && (isAdjacent(attacker, actor) == true) && actor.homeTeam.getRange().isTargetInRange(actor.col, actor.row, attacker.col, attacker.row, PartyScreen.instance.grid,
						actor.unitData.weapon.getRange()) == true) {
					counterAttacker = actor;
					counterAttacker.marked = true;	//顯示反擊目標的數值
					updateHitChance(counterAttacker, attacker, counterAttacker.homeTeam);
					updateCounterFlag(counterAttacker, attacker);
					applyDamage(counterAttacker, attacker, counterAttacker.homeTeam);
					Vector trg = new Vector();
					trg.addElement(attacker);
					applySkillState(actor.homeTeam, trg);
				}
			}
		}
	}

	/**
	 * 給予(範圍內)目標相應的狀態描述
	 */
	private static void applySkillState(SkillData weapon, Vector targets) {
		BattleUnit actor;

		if ((weapon.iconFrame != 2) && (weapon.iconFrame != 5))
		{
			//逐一並順序檢查武器攻擊或技能效果範圍內的目標
			for (int i = targets.size() - 1; i >= 0; i--) {
				actor = (BattleUnit) targets.elementAt(i);
				actor.buffType = 1;
			}
			return;
		}

		for (int i = targets.size() - 1; i >= 0; i--) {
			actor = (BattleUnit) targets.elementAt(i);
			actor.buffType = 0;
			actor.damage = weapon.amount;
		}
	}

	/**
	 * 攻擊(扣血或加血)等結果
	 */
	public static boolean showTargetMenu(int x, int y, BattleUnit attacker, Vector targets) {

		int index = 0;
		boolean resultsOkCancel = true;	//確定或取消的選擇

		PartyScreen.instance.grid.cursorVisible = false;
		PartyScreen.instance.game.resetKeyState();

		do {
			BattleUnit actor;

			PartyScreen.instance.renderFrame();
			DialogRenderer.drawPanel(DialogRenderer.panelSprite, x, y, 176, 67);	//背景框

			actor = (BattleUnit) targets.elementAt(index);

			PartyScreen.instance.drawAttDefIcon(0, x + 5, y + 5);	//攻擊目標UI
			//那個UI人物頭框
			((Layer) attacker.sprite).setPosition(x, 68);
			attacker.sprite.paint(PartyScreen.instance.graphics);

			PartyScreen.instance.drawGauge(0, x + 22, y + 6, attacker.unitData.currentHp, attacker
					.unitData.getMaxHp());	//血量條
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, attacker
					.unitData.currentHp, x + 38, y + 5);	//小字體 目前血量值
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, attacker
					.unitData.getMaxHp(), x + 67, y + 5);	//小字體 最大血量值

			PartyScreen.instance.drawAttHitIcon(0, x + 39, y + 23);	//攻擊與命中圖
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, actor.damage,
					x + 77, y + 26);	//命中區 傷害值
			PartyScreen.instance.drawAttHitIcon(1, x + 39, y + 36);	//攻擊與命中圖
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, actor.bonus,
					x + 77, y + 39);	//命中區 命中率

			PartyScreen.instance.drawAttDefIcon(1, x + 161, y + 5);
			//那個UI人物頭框
			((Layer) actor.sprite).setPosition(x + 136, 68);
			actor.sprite.paint(PartyScreen.instance.graphics);

			PartyScreen.instance.drawGauge(0, x + 101, y + 6, actor.unitData.currentHp, actor.unitData.getMaxHp());	//血量條
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, actor
					.unitData.currentHp, x + 117, y + 5);	//小字體 目標目前血量值
			DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, actor
					.unitData.getMaxHp(), x + 146, y + 5);	//小字體 目標最大血量值

			if (actor.marked == true) {
				PartyScreen.instance.drawAttHitIcon(0, x + 92, y + 23);	//攻擊與命中圖
				DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, attacker.damage, x + 130, y + 26);	//命中區 傷害值
				PartyScreen.instance.drawAttHitIcon(1, x + 92, y + 36);	//攻擊與命中圖
				DialogRenderer.drawDigits(PartyScreen.instance.whiteNumberSmall, attacker.bonus, x + 130, y + 39);	//命中區 命中率
			}

			//在那個UI下面描述二個選項
			DialogRenderer.drawOkCancel(y + 67 + 2, resultsOkCancel);	//確定與取消
			if (targets.size() > 1) {
				if (index > 0) {
					DialogRenderer.drawArrow(0, x + 161, y);	//切換目標的箭頭圖示
				}
				if (index < (targets.size() - 1)) {
					DialogRenderer.drawArrow(1, x + 161, y + 67 - 10);	//切換目標的箭頭圖示
				}
			}
			((GameCanvas) PartyScreen.instance.game).flushGraphics();
			GameUtil.sleep(30);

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
				if (++index > (targets.size() - 1)) {
					index = targets.size() - 1;
				}
				break;

			case -1:
				if (--index < 0) {
					index = 0;
				}
				break;

			case 49://按下1：全部目標命中率設為100%且不反擊
				if (TitleCanvas.showWarning == true) {
					for (int i = targets.size() - 1; i >= 0; i--) {
						actor = (BattleUnit) targets.elementAt(i);
						actor.bonus = 100;	//目標命中率顯示設為100%
						actor.selectable = true;	//一定命中
						actor.hostile = false;	//目標不會進行反擊
					}
				}
				break;

			case 51://按下3：全部目標命中率設為0%
				if (TitleCanvas.showWarning == true) {
					for (int i = targets.size() - 1; i >= 0; i--) {
						actor = (BattleUnit) targets.elementAt(i);
						actor.bonus = 0;	//目標命中率顯示設為0%
						actor.selectable = false;	//不會命中
					}
				}
				break;

			case 55://按下7：全部目標命中率設為100%且反擊
				if (TitleCanvas.showWarning == true) {
					for (int i = targets.size() - 1; i >= 0; i--) {
						actor = (BattleUnit) targets.elementAt(i);
						actor.bonus = 100;	//目標命中率顯示設為100%
						actor.selectable = true;	//一定命中
						actor.hostile = true;	//目標進行反擊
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
	private static int calcSkillBase(BattleUnit user, SkillData skill) {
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
	private static int calcSkillScale(BattleUnit target, SkillData skill) {
		if (skill.type == 0) {
			return ((target.unitData.getTotalStrength()
					+ target.unitData.weapon.defense)
					+ target.unitData.getTotalSkill());
		}

		if (skill.type == 1) {
			DistanceCalc mapGrid = PartyScreen.instance.grid;
			//目標所在格子的地圖圖示
			CommandIcon commandIcon = mapGrid.findTileSprite(target.col, target.row, target.tileLevel);
			//依目標的主要屬性取得地形值
			int base = 0;
			switch (target.unitData.getDominantElement()) {
			case 0:
				base = commandIcon.getThirdColumnOffset();
				break;

			case 1:
				base = commandIcon.getFourthColumnOffset();
				break;

			case 2:
				base = commandIcon.getFifthColumnOffset();
				break;
			}

			return ((target.unitData.getTotalMagic() + target
					.unitData.weapon.magicDefense) + target.unitData.getDominantElementValue()) + base;
		}

		return 0;
	}

	/**
	 * 本次的攻擊、(扣血或加血等)計算
	 */
	private void applyDamage(BattleUnit actor, BattleUnit target, SkillData weapon) {
		int i = calcSkillBase(actor, weapon);
		int j = calcSkillScale(target, weapon);

		if (weapon.type == 0) {
			//計算物理技能強度
			i = ((i * i) / j);
			i *= calcRankPenalty(actor, target);
			//計算角色屬性相剋加成或扣除
			i = ((i * typeMultiplier(actor.unitData, target.unitData)) / 10000);
			//計算離目標的距離，離目標遠會逐漸扣除傷害
			i *= distancePenalty(actor, target);
			//計算角色與目標的方向性(80、100、120)，反擊時固定100
			i = ((i * (actor.equals(counterAttacker) ? 100 : facingModifier(actor, target))) / 10000);
			//計算角色與目標的等級差X15
			i = ((i * levelBonus(actor.unitData, target.unitData)) / 100);
			target.damage = i;
			return;
		}

		if (weapon.type == 1) {
			//魔法技能的強度計算
			i = ((i * i) / j) + weapon.amount;
			i *= typeMultiplier(actor.unitData, target.unitData);
			target.damage = i / 100;
		}
	}

	/**
	 * 計算角色與目標的X15的等級差
	 */
	private static int levelBonus(Character user, Character target) {
		return 100 + ((user.tier - target.tier) * 15);
	}

	/**
	 * 屬性相剋計算
	 */
	private static int typeMultiplier(Character user, Character target) {
		byte userElement = user.getDominantElement();
		byte targetElement = target.getDominantElement();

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
	private static int calcAttackPower(BattleUnit attacker) {
		return ((attacker.unitData.weapon.hit + attacker.unitData.getTotalSkill()) + 20);
	}

	/**
	 * 取得角色的(防禦值)
	 */
	private static int calcDefensePower(BattleUnit defender) {
		return (defender.unitData.getTotalSpeed() + defender.unitData.weapon.evade);
	}

	/**
	 * 取得角色(與目標)的高低
	 * 高上10%
	 */
	private static int calcRankBonus(BattleUnit user, BattleUnit target) {
		return 100 + ((user.tileLevel - target.tileLevel) * 10);
	}

	/**
	 * 取得(角色與目標)的高低
	 * 高上10%
	 */
	private static int calcRankPenalty(BattleUnit actor, BattleUnit target) {
		return 100 + ((actor.tileLevel - target.tileLevel) * 10);
	}

	/**
	 * 離目標遠會逐漸扣除，每格5%
	 */
	private int distancePenalty(BattleUnit user, BattleUnit target) {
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
		switch (calcDirection(actor.directionTo(target.col, target.row), target.direction)) {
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
		switch (calcDirection(user.directionTo(target.col, target.row), target.direction)) {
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
	public static byte calcDirection(byte user, byte target) {
		switch (target) {
		case 0:
			if (user == 1) {
				return 0;	//方向相反
			}

			if (user == 0) {
				return 2;	//方向相同
			}

			return 1;

		case 1:
			if (user == 0) {
				return 0;	//方向相反
			}

			if (user == 1) {
				return 2;	//方向相同
			}

			return 1;

		case 2:
			if (user == 3) {
				return 0;	//方向相反
			}

			if (user == 2) {
				return 2;	//方向相同
			}

			return 1;

		case 3:
			if (user == 2) {
				return 0;	//方向相反
			}

			if (user == 3) {
				return 2;	//方向相同
			}

			return 1;
		}

		return 0;
	}

	/**
	 * 決定角色全效果後在目標上出現的命中率
	 */
	private void updateHitChance(BattleUnit actor, BattleUnit target, SkillData weapon) {
		//取得角色的(攻擊值) + 20

		int j = calcAttackPower(actor);
		//計算角色與(攻擊值)然後判斷目標的的(防禦值)進行加成與扣除
		j = ((j * j) / calcDefensePower(target));
		j *= target.unitData.getTierRate();

		j = ((j * calcRankBonus(actor, target)) / 10000);
		j *= (actor.equals(counterAttacker) ? 70	//反擊命中降低
				: flankModifier(actor, target));
		j = ((j * distancePenalty(actor, target)) / 10000);	//離目標遠會逐漸扣除命中率
		j += weapon.hitBonus;	//目標被打的命中率幾%
		target.bonus = j;

		//命中率限制在0~100
		if (target.bonus < 0) {
			target.bonus = 0;
		} else
			if (target.bonus > 100) {
			target.bonus = 100;
		}

		//命中率大於隨機數表決
		target.selectable = j >= GameUtil.randomInt(100);
	}

	/**
	 * 決定目標將要進行反擊的機率
	 */
	private static void updateCounterFlag(BattleUnit actor, BattleUnit defender) {
		int chance = (defender.unitData.weapon.defense + defender
				.unitData.getTotalSkill() - actor.unitData.weapon.attack
				+ actor.unitData.getTotalSkill()) / 2;
		defender.hostile = chance >= GameUtil.randomInt(100);	//機率值大於隨機取值數時

	}
}
