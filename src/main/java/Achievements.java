/**
 * Records per-match play counters and unlocks numbered achievements, then shows a short animated
 * banner for the newest one. Game events call the instance and static hooks, which bump streaks or
 * counts and call unlock once a threshold is met. unlock marks unlockedFlags, stores
 * currentAchievement and starts notificationTimer at 30, and drawNotification counts that timer
 * down by one per call while moving the banner. Because unlock does nothing while the timer is
 * above zero, only one banner runs at a time, and any other threshold met meanwhile must be met
 * again on a later call.
 */
public final class Achievements {
	/**
	 * Each ach value is an index into unlockedFlags and achievementNames.
	 */
	static byte achTournamentQualified = 3;
	static byte achClearTable = 4;
	private static byte achThreeNoPotTurns = 8;
	static byte achClearedByOpponent = 9;
	static byte achComebackFromFive = 10;
	private static byte achThreeBankPots = 11;
	private static byte achFiveBankPots = 12;
	private static byte achFiveItemUses = 15;
	static byte achSixteen = 16;
	static byte achSeventeen = 17;
	private static byte achBeautyChallenge = 18;
	static byte achTwenty = 20;
	static byte achTwentyOne = 21;
	static byte achTwentyTwo = 22;
	static byte achTwentyFour = 24;
	private static byte achOneBonusPocket = 25;
	static byte achTwentySix = 26;
	private static byte achSevenGoldenBalls = 27;
	static byte achTwentyEight = 28;
	static byte achThirtySix = 36;
	private static byte achTwentyItemUses = 37;
	static byte achThirtyEight = 38;
	static byte achThirtyNine = 39;
	private static byte achEightBonusPockets = 40;
	private static byte achScore30 = 41;
	private static byte achScore20 = 42;
	private static byte achSixGoldenBalls = 43;
	private static byte achFiveBonusPockets = 44;
	static byte achFortySix = 46;
	static byte achFortySeven = 47;
	static byte achFortyEight = 48;
	static byte achFortyNine = 49;
	private static byte achThreeBonusPockets = 50;
	private static byte achOneGoldenBall = 51;
	private static byte achScore10 = 52;
	private static byte achThreeFouls = 53;
	private static byte achThreeBlackPots = 54;
	private static byte achFiveWrongPots = 55;
	/**
	 * 0x38 is 56, the length of unlockedFlags.
	 */
	public static int achievementCount             = 0x38;
	/**
	 * Frames left on the banner; while above zero, unlock grants nothing.
	 */
	public static short notificationTimer;
	public static int currentAchievement;
	public static String achievementNames[] = {"小试牛刀", "第一桶金", "快枪手",
			"职业选手", "超神了", "新花样", "富二代",
			"运气", "菜鸟", "羞辱", "反败为胜", "弹库",
			"弹库专家", "一炮惊人", "放炮达人",
			"道具达人", "初入江湖", "有钱人", "辣手摧花",
			"收集狂", "闯关牛人", "闯关高手", "本末倒置",
			"自讨苦吃", "称霸世界", "把握机会",
			"独孤求败", "探求者", "富一代", "声名鹊起",
			"名声在外", "小有成就", "进阶大师",
			"宗师级别", "享誉全球", "台球至尊",
			"台球王子", "运筹帷幄", "台球大师",
			"不可思议", "神奇小子", "集金之王", "商人",
			"追求者", "十拿九稳", "一箭双雕", "快球手",
			"三星高手", "四星高手", "台球达人", "小王子",
			"发现者", "敛财人", "喜剧演员", "小品演员",
			"雷锋"};
	static String achievementDescriptions[] = {"第一次击败对手", "赚到１０００块",
			"完成一次５连击", "获得竞标赛资格",
			"一杆清台", "使用弧旋球进球",
			"赚到１００００块", "第一次打进金球",
			"连续３把没有进球", "被对手一杆清台",
			"落后５球情况下获胜",
			"连续三次弹库进球", "连续五次弹库进球",
			"一杆两球进洞", "一杆三球进洞",
			"一场比赛用５次道具",
			"第一次进入大地图",
			"钱达到３００００元", "成功挑战美女",
			"集齐所有道具", "闯关模式通关",
			"闯关模式完成５关",
			"一局失误达到１０次", "黑８提前入袋",
			"剧情模式通关", "一关打入１次奖分袋",
			"用初级球杆完成精英杯全部比赛",
			"打入所有关卡的金球",
			"钱达到５００００元", "击败波波",
			"击败春丽", "击败娜娜", "击败爱丽丝",
			"击败小甜甜", "击败梦妖娆", "击败夜女王",
			"通过全部的挑战关卡",
			"一场使用２０次道具",
			"完成１０个挑战关卡", "完成一次４连环",
			"一关打入８次奖分袋", "一场比赛奖励点X4",
			"一场比赛奖励点X3", "打入６个关卡的金球",
			"一关打入５次奖分袋", "完成一次２连环",
			"完成一次３连击", "胜利时对手剩３个球",
			"胜利时对手剩４个球",
			"完成５个挑战关卡",
			"一关打入３次奖分袋",
			"打入1个关卡的金球", "一场比赛奖励点X2",
			"连续３次白球入袋", "连续３次黑球入袋",
			"连续５次打入对方球"};
	/**
	 * 0 means locked and 1 means unlocked; only unlock writes here, and nothing in this class
	 * clears an entry.
	 */
	public static byte unlockedFlags[] = new byte[56];
	static int coinsEarned;
	byte shotCount;
	public static byte curveShot;
	private byte noPotStreak;
	byte maxDeficit;
	private byte itemUseCount;
	static byte bonusPocketCount;
	private byte foulStreak;
	private byte blackPotStreak;
	private byte wrongPotStreak;
	/**
	 * Set by onWrongGroupPot and cleared by the two reset methods; while it is 1,
	 * resetWrongPotStreak keeps the streak.
	 */
	private static byte challengeActive;

	/**
	 * Clears instance counters and also the static curveShot, bonusPocketCount and
	 * challengeActive; unlockedFlags and the banner timer are left alone.
	 */
	final void resetCounters() {
		shotCount = 0;
		curveShot = 0;
		noPotStreak = 0;
		maxDeficit = 0;
		itemUseCount = 0;
		bonusPocketCount = 0;
		foulStreak = 0;
		blackPotStreak = 0;
		wrongPotStreak = 0;
		challengeActive = 0;
	}

	/**
	 * Clears only the two static flags and touches no instance counters.
	 */
	public static void resetStatic() {
		curveShot = 0;
		challengeActive = 0;
	}

	private void countShot() {
		shotCount++;
	}

	final void checkStreak(byte verdict, boolean flag) {
		// Keeps the largest deficit seen so far: the player's group balls left minus the opponent's.
		maxDeficit = (byte) Math.max(
				AirHockeyGame.countGroupBallsLeft(true) - AirHockeyGame.countGroupBallsLeft(false),
				maxDeficit);
		// With flag false, only maxDeficit changes; for example, 5 own balls against 2 gives a
		// deficit of 3.
		if (flag)
			switch (verdict) {
			case 2:
			case 0:
				// Verdicts 0 and 2 only count toward the foul streak once isCueBallPocketed is true;
				// otherwise the streak restarts.
				if (!AirHockeyGame.isCueBallPocketed()) {
					foulStreak = 0;
					break;
				}
				foulStreak++;
				if (foulStreak >= 3)
					unlock(achThreeFouls);
				break;

			// Any verdict other than 0, 1 or 2 leaves foulStreak unchanged.
			case 1:
				foulStreak = 0;
				break;
			}
	}

	/**
	 * onPotTurn restarts this streak, so the third no-pot call in a row reaches the threshold.
	 */
	final void onNoPotTurn() {
		noPotStreak++;
		countShot();
		if (noPotStreak >= 3)
			unlock(achThreeNoPotTurns);
	}

	final void onShot() {
		countShot();
	}

	/**
	 * A hit count of 5 meets both tests, but the first unlock starts the timer, so the second is
	 * skipped until a later call.
	 */
	final void onPotTurn() {
		noPotStreak = 0;
		if (AirHockeyGame.getCueBallHitCount() >= 3)
			unlock(achThreeBankPots);
		if (AirHockeyGame.getCueBallHitCount() >= 5)
			unlock(achFiveBankPots);
	}

	final void onItemUsed() {
		itemUseCount++;
	}

	/**
	 * The count grows in onItemUsed, but thresholds are only tested here.
	 */
	final void checkItemUses() {
		if (itemUseCount >= 5)
			unlock(achFiveItemUses);
		if (itemUseCount >= 20)
			unlock(achTwentyItemUses);
	}

	static void onSpecialBall() {
		unlock(achBeautyChallenge);
	}

	static void onBonusPocket() {
		// The count is incremented before any test, so the first call always reaches the one-pocket
		// threshold.
		if (++bonusPocketCount >= 1)
			unlock(achOneBonusPocket);
		if (bonusPocketCount >= 3)
			unlock(achThreeBonusPockets);
		if (bonusPocketCount >= 5)
			unlock(achFiveBonusPockets);
		if (bonusPocketCount >= 8)
			unlock(achEightBonusPockets);
	}

	/**
	 * A cell already set to 2 by markMapVisited stays 2 and is never counted.
	 */
	static void checkMapProgress(byte cell) {
		if (Player2.visits[cell] == 0)
			Player2.visits[cell] = 1;
		byte count = 0;
		// Counts only cells marked 1, from index 1 up to levelCount minus 1; index 0 and cells
		// marked 2 are not counted.
		for (int index = 1; index < AirHockeyGame.levelCount; index++)
			if (Player2.visits[index] == 1)
				count++;

		// Highest threshold first: with a count of 7, only the first still-locked achievement in
		// this order is granted, because the banner timer then blocks the rest.
		if (count >= 7)
			unlock(achSevenGoldenBalls);
		if (count >= 6)
			unlock(achSixGoldenBalls);
		if (count >= 1)
			unlock(achOneGoldenBall);
	}

	static void markMapVisited(byte cell) {
		if (Player2.visits[cell] == 0)
			Player2.visits[cell] = 2;
	}

	/**
	 * A score of 30 meets all three tests, but only the first still-locked one is granted per
	 * call.
	 */
	static void checkScore(short score) {
		if (score >= 20)
			unlock(achScore20);
		if (score >= 30)
			unlock(achScore30);
		if (score >= 10)
			unlock(achScore10);
	}

	final void onBlackPotted() {
		blackPotStreak++;
		if (blackPotStreak >= 3)
			unlock(achThreeBlackPots);
	}

	final void resetBlackPotStreak() {
		blackPotStreak = 0;
	}

	/**
	 * Setting challengeActive stops resetWrongPotStreak from clearing this streak until a reset
	 * method runs.
	 */
	final void onWrongGroupPot() {
		wrongPotStreak++;
		challengeActive = 1;
		if (wrongPotStreak >= 5)
			unlock(achFiveWrongPots);
	}

	final void resetWrongPotStreak() {
		// The count is only cleared when no wrong-group pot has happened since the last reset of
		// challengeActive.
		if (challengeActive == 0)
			wrongPotStreak = 0;
	}

	/**
	 * Unlocking is skipped while Player2.mode is 2 or while a banner is still counting down, yet
	 * this still returns true, so a blocked call and a fresh unlock look the same to callers; the
	 * check can be retried later.
	 */
	public static boolean unlock(int id) {
		if (Player2.mode == 2 || notificationTimer > 0)
			return true;
		if (unlockedFlags[id] == 0) {
			// 30 matches drawNotification's frame index, 30 minus the timer, which then runs from
			// 0 to 29.
			notificationTimer = 30;
			currentAchievement = id;
			unlockedFlags[id] = 1;
			AirHockeyGame.poolGame.showBanner((short) currentAchievement);
			Player2.addAchievementScore(1);
			return true;
		} else {
			return false;
		}
	}

	public static void drawNotification(int offsetX, int offsetY) {
		if (notificationTimer == 0)
			return;
		// Row index is the achievement's tier, so tiers must be 0, 1 or 2; column 0 is the source
		// x and column 1 is the width.
		byte sizes[][] = new byte[3][2];
		short positions[] = new short[10];
		sizes[0][0] = 62;
		sizes[1][0] = 31;
		sizes[2][0] = 1;
		sizes[0][1] = 26;
		sizes[1][1] = 31;
		sizes[2][1] = 30;
		// Six evenly spaced drops; with screenHeight 320, (274 / 2) / 6 gives 22, so the slots are
		// 22, 44 up to 132.
		for (byte slot = 0; slot < 6; slot++)
			positions[slot] = (short) ((Player2.screenHeight - 46) / 2 / 6 * (slot + 1));

		// The last four slots make a bounce: with 132, they are 124, 132, 131, 132.
		positions[6] = (short) (positions[5] - 8);
		positions[7] = positions[5];
		positions[8] = (short) (positions[5] - 1);
		positions[9] = positions[5];
		short yPos;
		// Frames 0 to 9 step through the table, and the banner then rests at positions[9].
		if (30 - notificationTimer <= 9)
			yPos = positions[30 - notificationTimer];
		else
			yPos = positions[9];
		// Frame 5 is the first frame at the lowest slot, where the shake starts.
		if (30 - notificationTimer == 5)
			PoolGame.startShake((byte) 8, (byte) 1);
		byte type = Player2.achievementTiers[currentAchievement];
		DrawQueue.enqueueImageAt(41, 108, yPos - 30 + 5, 20, (byte) 0, 8, 2500);
		DrawQueue.enqueueImageAt(42, 77, yPos, 20, (byte) 0, 8, 2500);
		// Each tier's icon is a 40-pixel-wide cell, taken at x = tier * 40.
		DrawQueue.enqueueRegion(46, 81, yPos + 11, type * 40, 0, 40, 27, 20,
				(byte) 0, 2501);
		DrawQueue.enqueueRegion(45, 205, yPos + 14, sizes[type][0], 0,
				sizes[type][1], 21, 20, (byte) 0, 2501);
		// Centres the name in a 76-pixel span from x 88; a 4-character name gives 88 + (76 - 4) /
		// 2 = 124.
		DrawQueue.enqueueText((byte) 4, "" + achievementNames[currentAchievement],
				88 + (76 - (achievementNames[currentAchievement].length() / 2 << 1)) / 2,
				yPos + 5 + 2 + 10, 20, 0xffffff, 2501);
		// Decremented after drawing, so the frame index used above runs from 0 to 29.
		notificationTimer--;
	}
}
