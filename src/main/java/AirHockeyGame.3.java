import java.util.Vector;

public final class AirHockeyGame {
	private static int scale = 1024;
	private static int speedScale = 1;

	private static int leftLimit = 16 * scale;
	private static int rightLimit = 121 * scale;
	private static int bottomLimit = 172 * scale;
	private static int GRID_Y_A = 137 * scale;
	public static int difficulty = 9;
	int zhanwei = 56;
	private static int frameCounter2;
	private static byte colorD = 0;
	private static boolean active;
	private static int state;
	private static int mode;
	byte zhanwei2;
	public static byte difficulty3;
	public static int score2;
	public static byte lives;
	public static byte cursor2;
	static byte hintState;
	public static byte gameMode;
	public static byte[] ballFlags = new byte[9];

	public static short[] powerLevels = {200, 220, 260, 280, 300, 320, 400};
	static byte[] angleTable = {23, 26, 28, 31, 34, 37, 40};
	public static short[] ballMasses = {200, 100, 100, 200, 250, 180, 500, 500, 180};

	private static byte animTypeA = 0;
	private static byte aimMode;
	private static int animTimer = 0;
	private static byte flagB;
	private static byte flagC;
	private static short frameCounter = 0;
	private static byte ballGrabbed = 0;
	public static byte aiMode = 0;
	private static Vector messages = new Vector();
	private static byte bonusStage;
	private static byte freezeTimer = 0;
	static int bestScore;

	public static int cueHitFlag = 0;
	private static byte eventFlag = 0;
	private static Ball[] balls;
	private static short ballCount;
	private static short activeBall;
	private static byte extraBallMode;
	private static boolean active2;
	private static long targetX;
	private static long targetY;
	private static long powerTarget;
	private static int bonusTimer;
	private static int itemCount;
	private static byte playerGroup = 0;
	private static byte opponentGroup = 0;
	private static byte ballsOnTable = (byte) 0;
	private static byte[] collected = new byte[17];
	private static byte ballsPocketed = (byte) 0;
	public static byte winner;
	private static byte loopCounter = 0;
	private static byte done = 0;
	private static int bonusFlag = 0;
	private static long aimTargetX;
	private static long aimTargetY;
	private static long cooldownC;
	private static long cooldownD;
	private static long dirX;
	private static long dirY;
	private static byte spinMode;
	private static short bonusA;
	private static short bonusB;
	private static int cooldown;
	private static boolean animating;
	private static int delayCounter;
	private static int delayLimit;
	private static int chargeFrames;
	private static int hudValueG;
	private static int foulThreshold;
	private static byte ballRadius;
	private static boolean ballInPlay;
	static short scrollX;
	private static int speed;
	private static boolean cursorFlag;
	public static Achievements renderer = new Achievements();
	public static PoolGame player;
	public static byte ballPhase;
	private static byte keyA;
	private static byte cooldown3;
	public static byte[][] ballGroups;
	private static Vector actionQueue = new Vector();
	public static byte rewardLevel;

	/**
	 * Advances one frame of the table state machine. When any message is queued, only the rotation
	 * step runs and all game logic waits until the queue drains.
	 */
	public static void update() {
		stepRotation();
		if (messages.size() > 0)
			return;
		if (cooldown3 > 0) {
			cooldown3--;
		}
		// Auto-scrolls the view toward the side whose turn it is, but only while no mode-2 play,
		// end state 10, level 27, freeze or queued action is in progress. The scroll is settled
		// only from the far positions 0 and -182, so a scroll already under way is not restarted.
		if (Player2.mode != 2 && state != 10 && Player2.currentLevel != 27 && freezeTimer == 0
				&& (byte) actionQueue.size() == 0) {
			if (active2) {
				if (scrollX == 0)
					settleLeft();
			} else if (!active2 && scrollX == -182) {
				settleRight();
			}
		}
		// A nonzero keyA suspends the state machine for this frame.
		if (keyA != 0)
			return;
		switch (state) {
		case 0:
			// delayLimit counts down every frame. Once it goes negative, ballInPlay is cleared
			// even if nothing else touched it.
			if (--delayLimit < 0 && ballInPlay)
				ballInPlay = false;
			if (mode != 1) {
				// A ball counts as still moving if its velocity is nonzero or its status is 1.
				// Status 1 appears to be the in-motion or dropping state that must finish before
				// the shot is judged.
				int allStopped = 1;
				for (int n = 0; n < ballCount; n++)
					if (balls[n].moving != 0L || balls[n].status == 1) {
						allStopped = 0;
						break;
					}

				int turnResult;
				// turnResult is 0 when the turn is resolved and the machine keeps going, 1 when
				// balls are still moving (motion is stepped and the method returns), and 2 when
				// the stage has ended.
				decide: {
					// On stage 1 the table wins only if the cue ball is on the table, every kind 1
					// to 5 ball has left status 0, and every kind 16 ball sits exactly at its goal
					// X. Anything else loses. Both outcomes move to state 10, and only Stage.phase
					// differs: 5 for a win, 4 for a loss.
					if (Stage.stage == 1 && allStopped == 1) {
						int won;
						checkWin: {
							if (balls[0].status != 0) {
								won = 0;
							} else {
								for (int n = 1; n < ballCount; n++)
									switch (balls[n].kind) {
									case 1:
									case 2:
									case 3:
									case 4:
									case 5:
										if (balls[n].status == 0) {
											won = 0;
											break checkWin;
										}
										break;

									case 16:
										if (balls[n].posX != balls[n].goal) {
											won = 0;
											break checkWin;
										}
										break;

									default:
										break;
									}
								won = 1;
							}
						}
						if (won == 1) {
							state = 10;
							Stage.phase = 5;
							bonusFlag = 0;
							done = 0;
						} else {
							state = 10;
							Stage.phase = 4;
							bonusFlag = 0;
							done = 0;
						}
						turnResult = 2;
					} else if (allStopped == 1) {
						if (eventFlag == 0)
							player.clearDealt();
						int eightBallResult;
						// eventFlag records how far the post-shot judging has got: 1 after the
						// verdict, 2 after the streak bookkeeping, 3 after the golden-ball check.
						// Once it is above 0, the 8-ball check is skipped.
						if (eventFlag > 0) {
							eightBallResult = -1;
						} else if (balls[8].status != 0) {
							if (active2) {
								renderer.onStreakWin();
								frameCounter = 0;
								if (playerGroup == 0) {
									// winner stays -1 only while no ball of the group is found on
									// the table, so the cue-ball check below runs only on a legal
									// 8-ball pot.
									winner = -1;
									for (int n = 1; n < 8; n++)
										if (balls[n].status == 0) {
											winner = 0;
											resetRound();
											settleBallAndCount();
											Achievements.unlock(23);
											handleAction((byte) 3);
											break;
										}

									if (winner == -1) {
										if (balls[0].status == 0)
											winner = 1;
										else
											winner = 0;
										handleTurnEvents();
									}
								} else if (playerGroup == 1) {
									winner = -1;
									for (int n = 9; n < 16; n++)
										if (balls[n].status == 0) {
											winner = 0;
											resetRound();
											settleBallAndCount();
											Achievements.unlock(23);
											handleAction((byte) 3);
											break;
										}

									if (winner == -1) {
										if (balls[0].status == 0)
											winner = 1;
										else
											winner = 0;
										handleTurnEvents();
									}
								} else if (playerGroup == -1) {
									winner = 0;
									resetRound();
									settleBallAndCount();
									Achievements.unlock(23);
									handleAction((byte) 3);
								}
							} else if (!active2) {
								// This mirrors the player branch for the opponent. Here winner 1
								// means the opponent lost, and play returns to the player through
								// resetToKickoff.
								frameCounter = 0;
								if (opponentGroup == 0) {
									winner = -1;
									for (int n = 1; n < 8; n++)
										if (balls[n].status == 0) {
											winner = 1;
											active = true;
											active2 = true;
											resetToKickoff();
											settleBallAndCount();
											break;
										}

									if (winner == -1) {
										if (balls[0].status == 0)
											winner = 0;
										else
											winner = 1;
										handleTurnEvents();
									}
								} else if (opponentGroup == 1) {
									winner = -1;
									for (int n = 9; n < 16; n++)
										if (balls[n].status == 0) {
											winner = 1;
											active2 = true;
											active = true;
											resetToKickoff();
											settleBallAndCount();
											break;
										}

									if (winner == -1) {
										if (balls[0].status == 0)
											winner = 0;
										else
											winner = 1;
										handleTurnEvents();
									}
								} else if (playerGroup == -1) {
									winner = 1;
									active2 = true;
									active = true;
									resetToKickoff();
									settleBallAndCount();
								}
							}
							eightBallResult = 1;
						} else {
							renderer.resetChallenge();
							eightBallResult = 0;
						}
						if (eightBallResult == 1) {
							colorD = 0;
							turnResult = 0;
						} else {
							cooldown = 0;
							int pottedSolid = 0;
							int pottedStripe = 0;
							int pottedCue = 0;
							int pottedSpecial = 0;
							int outcome;
							judge: {
								// ballsOnTable seems to hold a ball number for the first legal
								// contact, with 16 meaning none. Hitting the other group's ball
								// first is a foul (outcome 2). Hitting the 8-ball first gives
								// outcome 0.
								if (ballsOnTable != 16) {
									if (active2) {
										if (playerGroup == 0) {
											// For the opponent with group 0, any value above 8
											// counts as a foul, including 16, which is excluded
											// just above. Only values 9 to 15 reach this point.
											if (ballsOnTable > 8 && ballsOnTable < 16) {
												player.setChoice((byte) 2);
												outcome = 2;
												break judge;
											}
											if (ballsOnTable == 8) {
												outcome = 0;
												break judge;
											}
										} else if (playerGroup == 1) {
											if (ballsOnTable < 8 && ballsOnTable > 0) {
												player.setChoice((byte) 2);
												outcome = 2;
												break judge;
											}
											if (ballsOnTable == 8) {
												outcome = 0;
												break judge;
											}
										}
									} else if (!active2) {
										if (opponentGroup == 0) {
											if (ballsOnTable > 8) {
												player.setChoice((byte) 2);
												outcome = 2;
												break judge;
											}
											if (ballsOnTable == 8) {
												outcome = 0;
												break judge;
											}
										} else if (opponentGroup == 1) {
											if (ballsOnTable < 8 && ballsOnTable > 0) {
												player.setChoice((byte) 2);
												outcome = 2;
												break judge;
											}
											if (ballsOnTable == 8) {
												outcome = 0;
												break judge;
											}
										}
									}
								}
								// Only the first ballsPocketed entries of collected are valid.
								// Balls 1 to 7 are solids, 9 to 15 stripes, 0 the cue ball, and 16
								// the special ball. The 8-ball sets none of these flags.
								for (int n = 0; n < ballsPocketed; n++)
									if (collected[n] < 8 && collected[n] > 0)
										pottedSolid = 1;
									else if (collected[n] > 8 && collected[n] < 16)
										pottedStripe = 1;
									else if (collected[n] == 0)
										pottedCue = 1;
									else if (collected[n] == 16)
										pottedSpecial = 1;

								// Potting the cue ball overrides everything else and always gives
								// outcome 2, a foul, with choice 0.
								if (pottedCue == 1) {																						// if into white ball
									player.setChoice((byte) 0);
									outcome = 2;
								} else if (ballsPocketed != 0) {
									// Potting the special ball always counts as a good pot (1),
									// whatever else went down.
									if (pottedSpecial == 1) {																					//if into special ball
										outcome = 1;
									} else if (active2) {
										if (playerGroup == 0) {
											// A foul needs only wrong-group balls potted. A mix
											// that includes at least one own-group ball still
											// scores 1.
											if (pottedSolid == 0 && pottedStripe == 1) {
												player.setChoice((byte) 3);
												renderer.onGroupFoul();
												outcome = 2;
											} else if (pottedSolid == 1)
												outcome = 1;
											else
												outcome = 0;
										} else if (playerGroup == 1) {
											if (pottedStripe == 0 && pottedSolid == 1) {
												player.setChoice((byte) 3);
												renderer.onGroupFoul();
												outcome = 2;
											} else if (pottedStripe == 1)
												outcome = 1;
											else
												outcome = 0;
										} else
											outcome = 0;
									} else if (!active2) {
										if (opponentGroup == 0) {
											if (pottedSolid == 0 && pottedStripe == 1) {
												player.setChoice((byte) 3);
												outcome = 2;
											} else if (pottedSolid == 1)
												outcome = 1;
											else
												outcome = 0;
										} else if (opponentGroup == 1) {
											if (pottedStripe == 0 && pottedSolid == 1) {
												player.setChoice((byte) 3);
												outcome = 2;
											} else if (pottedStripe == 1)
												outcome = 1;
											else
												outcome = 0;
										} else
											outcome = 0;
									} else
										outcome = 0;
								} else
									outcome = 0;
							}
							// verdict is 0 for a miss, 1 for a pot that keeps the turn, and 2 for
							// a foul.
							int verdict = outcome;
							if (eventFlag < 1) {
								eventFlag = 1;
							}
							// The streak and reward bookkeeping runs once per resolved shot,
							// guarded by eventFlag, so re-entering this state does not count the
							// same shot twice.
							if (eventFlag < 2) {
								if (verdict == 1) {
									colorD++;
								}
								renderer.resetStreakWin();
								renderer.checkStreak((byte) verdict, active2);
								if (verdict == 1) {
									if (active2)
										renderer.onTurnEnd();
									else if (!active2) {
									}
								} else if (verdict == 0 || verdict == 2) {
									if (active2)
										renderer.onConsecutiveHit();
									else if (!active2 && verdict == 0) {
										if (rewardLevel != 0 && Player2.mode == 3) {
											// In mode 3 with a reward level set, the opponent's
											// third miss in a row raises event 5. loopCounter then
											// moves past 2, so the event fires only once.
											if (loopCounter == 2) {
												clearBuffer();
												addEvent((short) 5, (short) 0, (short) 0, (short) 0, (short) 0,
														(short) 1000);
												done = 0;
												bonusFlag = 0;
												loopCounter++;
											} else if (loopCounter < 2)
												loopCounter++;
										}
										renderer.onShot();
									}
								}
							}
							if (eventFlag < 2)
								eventFlag = 2;
							if (eventFlag == 2) {
								int goalMet = 0;
								int goldenTriggered;
								// The golden-ball goal is checked only on the player's turn with
								// animTypeA set. animTimer picks the goal: a colorD streak length,
								// a PoolGame.score threshold, or at least 2 balls potted in one
								// shot. Meeting the goal moves to state 12 and skips the normal
								// turn hand-over.
								if (active2 && animTypeA != 0) {
									if (aimMode == 0) {
										switch (animTimer) {
										case 0:
											if (colorD >= 2 && active2 && aimMode == 0)
												goalMet = 1;
											break;

										case 1:
											if (colorD >= 3 && active2 && aimMode == 0)
												goalMet = 1;
											break;

										case 2:
											if (colorD >= 2 && active2 && aimMode == 0)
												goalMet = 1;
											break;

										case 3:
											if (PoolGame.score >= 4 && active2 && aimMode == 0)
												goalMet = 1;
											break;

										case 4:
											if (colorD >= 5 && active2 && aimMode == 0)
												goalMet = 1;
											break;

										case 5:
											if (ballsPocketed >= 2 && active2 && aimMode == 0)
												goalMet = 1;
											break;

										case 6:
											if (PoolGame.score >= 7 && active2 && aimMode == 0)
												goalMet = 1;
											break;

										case 7:
											if (colorD >= 7 && active2 && aimMode == 0)
												goalMet = 1;
											break;

										case 8:
											if (colorD >= 2 && active2 && aimMode == 0)
												goalMet = 1;
											break;

										default:
											break;
										}
										if (goalMet == 1) {
											frameCounter2 = 0;
											state = 12;
											goldenTriggered = 1;
										} else {
											goldenTriggered = 0;
										}
									} else {
										if (balls[activeBall].kind < 19 && balls[activeBall].status == 0) {
											flagC = 0;
											flagB = 1;
										}
										goldenTriggered = 0;
									}
								} else {
									goldenTriggered = 0;
								}
								if (goldenTriggered != 0) {
									eventFlag = 3;
									turnResult = 0;
									break decide;
								}
							}
							eventFlag = 3;
							// If the opponent's shot was not a foul and ballFlags[6] is set, the
							// turn is forced back to the player.
							if (verdict != 2 && !active2 && ballFlags[6] == 1) {
								active2 = true;
								active = true;
								state = 1;
								resetSpeed();
								queueMessage("道具生效，强制停杆。", (byte) bestScore);
								turnResult = 0;
							} else {
								// A miss passes the turn. With extraBallMode nonzero the opponent
								// is run by the AI in state 7; otherwise control returns to the
								// player in state 1.
								if (verdict == 0) {
									if (active2 && extraBallMode != 0) {
										if (active2) {
											active2 = false;
											state = 7;
											bonusTimer = 0;
										}
									} else {
										active2 = true;
										active = true;
										state = 1;
									}
								} else if (verdict == 1) {
									if (!active2 && extraBallMode > 0) {
										active2 = false;
										state = 7;
										bonusTimer = 0;
									} else if (active2 || extraBallMode == 0) {
										active2 = true;
										active = true;
										state = 1;
									}
								} else if (verdict == 2) {
									if (active2 && Player2.mode != 2) {
										if (balls[0].status == 0)
											handleAction((byte) 2);
										else
											handleAction((byte) 4);
									}
									// After the player's foul, the opponent gets ball-in-hand.
									// After the opponent's foul, the player gets ball-in-hand in
									// state 2, where the cue ball is placed by hand.
									if (!active2 && extraBallMode > 0) {
										active2 = true;
										active = true;
										state = 2;
										ballInPlay = false;
										updateSelection();
										queueMessage("请发任意球", 1);
										ballGrabbed = 0;
									} else if (active2 && extraBallMode == 0) {
										active2 = true;
										active = true;
										state = 1;
									} else if (active2 && extraBallMode > 0) {
										active2 = false;
										state = 7;
										bonusTimer = 0;
									}
								}
								itemCount = 0;
								bonusA = 0;
								bonusB = 0;
								resetSpeed();
								// Cue-ball status 2 or 3 means the cue ball has to be placed
								// again, so the selection is refreshed.
								if (balls[0].status == 2 || balls[0].status == 3)
									updateSelection();
								if (verdict == 1) {
									// Combo and multi-pot rewards start at 2. For example, colorD
									// 3 and ballsPocketed 4 queue both, and on the player's turn
									// they unlock achievements 13, 14, the quad-pot one and the
									// combo one.
									if (colorD > 1) {
										handleAction((byte) 0);
										player.queueHit(colorD, (short) 500);
									}
									if (ballsPocketed > 1) {
										handleAction((byte) 1);
										player.queueWait(ballsPocketed, (short) 500);
									}
									if (active2) {
										if (ballsPocketed >= 2)
											Achievements.unlock(13);
										if (ballsPocketed >= 3)
											Achievements.unlock(14);
										if (ballsPocketed >= 4)
											Achievements.unlock((int) Achievements.quadPotId);
										if (colorD >= 3)
											Achievements.unlock((int) Achievements.comboId);
										if (colorD >= 5)
											Achievements.unlock(2);
										if (Achievements.pendingUnlock == 1) {
											Achievements.unlock(5);
											Achievements.pendingUnlock = 0;
										}
									}
									if (active2) {
										if (colorD == 3)
											queueMessage(TextStrings.taunts[0], 0);
										else if (colorD == 5)
											queueMessage(TextStrings.replies[0], 0);
										if (Player2.mode != 2)
											updateUnits();
									} else if (!active2) {
										if (colorD == 3)
											queueMessage(TextStrings.taunts[cueHitFlag], (byte) cueHitFlag);
										else if (colorD == 5)
											queueMessage(TextStrings.replies[cueHitFlag], (byte) cueHitFlag);
									}
								} else {
									colorD = 0;
								}
								if (active2 && Player2.mode != 2) {
									player.deal(ballFlags[2]);
									// With ballFlags[5] set, a deal that produced nothing gets one
									// retry.
									if (ballFlags[5] == 1 && player.dealt.size() == 0) {
										player.deal(ballFlags[2]);
									}
									if (cursor2 == 0 && player.dealt.size() > 0) {
										queueMessage("打进带有星星的洞口，有额外奖励哦！", 1);
										cursor2 = 1;
									}
								}
								if (aimMode == 1 && lives == 0) {
									queueMessage("完成每关的#B特定条件#A就会出现#B金球#A，打进#B金球#A有#B丰厚的奖励#A。但每过一回合金球#B等级就会下降#A。奖励也跟着下降哦！",
											1);
									lives = 1;
									Player2.markTipShown(1);
								}
								// The group reminder appears at most once per game: bonusStage
								// goes straight to 2, so it never returns to 0 here.
								if (Stage.stage != 1 && Player2.mode != 2 && bonusStage == 0 && ballsPocketed > 0 && active2
										&& playerGroup != -1) {
									bonusStage = 1;
									bonusFlag = 0;
									done = 0;
									bonusStage = 2;
									if (playerGroup == 0)
										queueMessage("本局打#B全色球#A哦，如果打错球可是没有奖励的！", 1);
									else if (playerGroup == 1)
										queueMessage("本局打#B花色球#A哦，如果打错球可是没有奖励的！", 1);
								}
								turnResult = 0;
							}
						}
					} else {
						turnResult = 1;
					}
				}
				if (turnResult == 1) {
					updateMotion();
					return;
				}
				if (turnResult == 0) {
					// Once loopCounter reaches 30 the game moves to state 9. The counter is reset
					// to 8, not 0.
					if (loopCounter == 30) {
						state = 9;
						loopCounter = 8;
						bonusFlag = 0;
						done = 0;
						return;
					}
					break;
				}
				if (turnResult == 2) {
					return;
				}
				break;
			}
			// Mode 1 is the solo variant with no opponent. Control always returns to the player in
			// state 1 once the balls stop.
			if (mode == 1) {
				int stillMoving = -1;
				Ball[] current = balls;
				int count = ballCount;
				for (int n = 0; n < count; n++) {
					if (current[n].moving == 0L && current[n].status != 1)
						continue;
					stillMoving = 1;
					break;
				}
				if (stillMoving != -1) {
					updateMotion();
					return;
				}
				active2 = true;
				active = true;
				state = 1;
				itemCount = 0;
				bonusA = 0;
				bonusB = 0;
				updateShotsHelper();
				player.deal(Player2.counts[2]);
				if (Player2.counts[5] >= 1 && player.dealt.size() == 0) {
					player.deal(Player2.counts[2]);
				}
				// A pot counts only if the cue ball needs no placing, or if hasFreeUnit does not
				// return 1. hasFreeUnit 0 ends the game as won in state 17.
				if (ballsPocketed != 0 && (balls[0].status != 2 && balls[0].status != 3 || hasFreeUnit(balls, ballCount) != 1)) {
					colorD++;
					if (hasFreeUnit(balls, ballCount) == 0) {
						winner = 1;
						ballPhase = 0;
						state = 17;
						PoolGame.addEvent((short) 3, (short) 120, (short) 120, (short) 0, (short) 0, (short) 1500);
					}
					if (state != 17)
						updateUnits();
				} else {
					if (colorD > 0) {
						player.setPhase(3);
					}
					colorD = 0;
					// When the last group has more than one entry, a new single-entry group {0} is
					// appended. The array is copied because Java arrays cannot grow.
					byte groupCount = (byte) ballGroups.length;
					byte lastLength = (byte) ballGroups[groupCount - 1].length;
					if (lastLength > 1) {
						byte grown[][] = new byte[groupCount + 1][0];
						for (int g = 0; g < groupCount; g++) {
							grown[g] = ballGroups[g];
						}
						grown[groupCount] = new byte[] { 
							0
						};
						ballGroups = grown;
					}
					// Both branches behave the same. A positive counts[6] is spent on animation 0;
					// otherwise animation 1 plays.
					if (balls[0].status != 0) {
						if (Player2.counts[6] == 0)
							PoolGame.startAnimation((byte) 1, (short) 1500);
						else if (Player2.counts[6] >= 1) {
							Player2.counts[6]--;
							PoolGame.startAnimation((byte) 0, (short) 1500);
						}
					} else if (balls[0].status == 0) {
						if (Player2.counts[6] == 0) {
							PoolGame.startAnimation((byte) 1, (short) 1500);
						} else if (Player2.counts[6] >= 1) {
							PoolGame.startAnimation((byte) 0, (short) 1500);
							Player2.counts[6]--;
						}
					}
					checkDefeat();
				}
				resetSpeed();
				if (balls[0].status == 2 || balls[0].status == 3) {
					updateSelection();
				}
			}
			break;

		case 1:
			if (spinMode == 0) {
				short steps;
				// The number of aim steps per frame grows with how long the key is held: 1 at
				// first, then 2 times chargeFrames, capped at 26 from chargeFrames 14 onward. A
				// single step also halves the step size, which allows fine aiming.
				if (chargeFrames > 13)
					steps = 26;
				else if (chargeFrames > 1)
					steps = (short) (chargeFrames << 1);
				else
					steps = 1;
				int stepSize = scale / 2;
				if (chargeFrames < 30)
					chargeFrames++;
				if (!cursorFlag) {
					cooldownC = 0L;
					// The aim offset starts straight above the cue ball, at distance speed times
					// sqrt(2), using 1414/1000. For example, with speed 10240 it starts at -14479.
					cooldownD = (-speed * 1414) / 1000;
					cursorFlag = true;
				}
				if (steps == 1)
					stepSize /= 2;
				// walk the aim point around the square of half-size speed around the cue ball
				for (short step = 0; step < steps; step++) {
					if (dirX == 1L) {
						if (cooldownD <= -speed && cooldownC >= -speed && cooldownC < 0L) {
							cooldownC += (stepSize * 920) / 1000;
							cooldownD -= (stepSize * 380) / 1000;
							if (cooldownC >= 0L) {
								cooldownC = 0L;
								cooldownD = (-speed * 1414) / 1000;
							}
						} else if (cooldownD <= -speed && cooldownC >= 0L && cooldownC < speed) {
							cooldownC += (stepSize * 920) / 1000;
							cooldownD += (stepSize * 380) / 1000;
							if (cooldownC >= speed || cooldownD > -speed) {
								cooldownC = speed;
								cooldownD = -speed;
							}
						} else if (cooldownC >= speed && cooldownD >= -speed && cooldownD < speed) {
							if (cooldownD >= -speed && cooldownD < 0L) {
								cooldownC += (stepSize * 380) / 1000;
								cooldownD += (stepSize * 920) / 1000;
								if (cooldownD >= 0L) {
									cooldownC = (speed * 1414) / 1000;
									cooldownD = 0L;
								}
							} else if (cooldownD >= 0L && cooldownD < speed) {
								cooldownC -= (stepSize * 380) / 1000;
								cooldownD += (stepSize * 920) / 1000;
								if (cooldownD >= speed || cooldownC < speed) {
									cooldownC = speed;
									cooldownD = speed;
								}
							}
						} else if (cooldownD >= speed && cooldownC <= speed && cooldownC > -speed) {
							if (cooldownC > 0L && cooldownC <= speed) {
								cooldownC -= (stepSize * 920) / 1000;
								cooldownD += (stepSize * 380) / 1000;
								if (cooldownC <= 0L) {
									cooldownC = 0L;
									cooldownD = (speed * 1414) / 1000;
								}
							} else if (cooldownC <= 0L && cooldownC > -speed) {
								cooldownC -= (stepSize * 920) / 1000;
								cooldownD -= (stepSize * 380) / 1000;
								if (cooldownC <= -speed || cooldownD < speed) {
									cooldownC = -speed;
									cooldownD = speed;
								}
							}
						} else if (cooldownC <= -speed) {
							if (cooldownD <= speed && cooldownD > 0L) {
								cooldownC -= (stepSize * 380) / 1000;
								cooldownD -= (stepSize * 920) / 1000;
								if (cooldownD <= 0L) {
									cooldownC = (-speed * 1414) / 1000;
									cooldownD = 0L;
								}
							} else if (cooldownD <= 0L && cooldownD > -speed) {
								cooldownC += (stepSize * 380) / 1000;
								cooldownD -= (stepSize * 920) / 1000;
								if (cooldownD <= -speed || cooldownC > -speed) {
									cooldownC = -speed;
									cooldownD = -speed;
								}
							}
						}
					} else if (dirX == -1L) {
						if (cooldownD <= -speed && cooldownC > -speed && cooldownC <= 0L) {
							cooldownC -= (stepSize * 920) / 1000;
							cooldownD += (stepSize * 380) / 1000;
							if (cooldownC <= -speed || cooldownD > -speed) {
								cooldownC = -speed;
								cooldownD = -speed;
							}
						} else if (cooldownD <= -speed && cooldownC > 0L && cooldownC <= speed) {
							cooldownC -= (stepSize * 920) / 1000;
							cooldownD -= (stepSize * 380) / 1000;
							if (cooldownC <= 0L) {
								cooldownC = 0L;
								cooldownD = (-speed * 1414) / 1000;
							}
						} else if (cooldownC >= speed && cooldownD > -speed && cooldownD <= speed) {
							if (cooldownD > -speed && cooldownD <= 0L) {
								cooldownC -= (stepSize * 380) / 1000;
								cooldownD -= (stepSize * 920) / 1000;
								if (cooldownD <= -speed || cooldownC < speed) {
									cooldownC = speed;
									cooldownD = -speed;
								}
							} else if (cooldownD > 0L && cooldownD <= speed) {
								cooldownC += (stepSize * 380) / 1000;
								cooldownD -= (stepSize * 920) / 1000;
								if (cooldownD <= 0L) {
									cooldownC = (speed * 1414) / 1000;
									cooldownD = 0L;
								}
							}
						} else if (cooldownD >= speed && cooldownC < speed && cooldownC >= -speed) {
							if (cooldownC >= 0L && cooldownC < speed) {
								cooldownC += (stepSize * 920) / 1000;
								cooldownD -= (stepSize * 380) / 1000;
								if (cooldownC >= speed || cooldownD < speed) {
									cooldownC = speed;
									cooldownD = speed;
								}
							} else if (cooldownC < 0L && cooldownC >= -speed) {
								cooldownC += (stepSize * 920) / 1000;
								cooldownD += (stepSize * 380) / 1000;
								if (cooldownC >= 0L) {
									cooldownC = 0L;
									cooldownD = (speed * 1414) / 1000;
								}
							}
						} else if (cooldownC <= -speed) {
							if (cooldownD < speed && cooldownD >= 0L) {
								cooldownC += (stepSize * 380) / 1000;
								cooldownD += (stepSize * 920) / 1000;
								if (cooldownD >= speed || cooldownC > -speed) {
									cooldownC = -speed;
									cooldownD = speed;
								}
							} else if (cooldownD < 0L && cooldownD >= -speed) {
								cooldownC -= (stepSize * 380) / 1000;
								cooldownD += (stepSize * 920) / 1000;
								if (cooldownD >= 0L) {
									cooldownC = (-speed * 1414) / 1000;
									cooldownD = 0L;
								}
							}
						}
					}
				}

				aimTargetX = balls[0].posX + cooldownC;
				aimTargetY = balls[0].posY + cooldownD;
				return;
			}
			// In spin mode the spin offset moves by the input direction, and a move is refused if
			// it would reach radius 15 or more (15 squared is 225).
			long spinX = bonusA + dirX;
			long spinY = bonusB + dirY;
			// keep the spin offset within a radius of 15
			if (spinX * spinX + spinY * spinY < 225L) {
				bonusA = (short) (int) spinX;
				bonusB = (short) (int) spinY;
			}
			return;

		case 2:
			if (chargeFrames < 10)
				chargeFrames++;
			// Ball-in-hand movement speeds up from 1 to 4 pixels per frame, then stays at 5. The
			// cue ball is kept between Y 129 and the bottom cushion, and between the side limits
			// minus half its radius and a 2-unit margin.
			if (chargeFrames <= 4) {
				balls[0].posX += dirX * chargeFrames * scale;
				balls[0].posY += dirY * chargeFrames * scale;
			} else {
				balls[0].posX += dirX * 5L * scale;
				balls[0].posY += dirY * 5L * scale;
			}
			if (balls[0].posY > bottomLimit - (ballRadius * scale) / 2)
				balls[0].posY = bottomLimit - (ballRadius * scale) / 2;
			if (balls[0].posY < 129 * scale)
				balls[0].posY = 129 * scale;
			if (balls[0].posX < leftLimit + (ballRadius * scale) / 2 + 2)
				balls[0].posX = leftLimit + (ballRadius * scale) / 2 + 2;
			if (balls[0].posX > rightLimit - (ballRadius * scale) / 2 - 2)
				balls[0].posX = rightLimit - (ballRadius * scale) / 2 - 2;
			return;

		case 3:
			// In mode 1, having counts[1] switches to the steady power meter.
			if (mode == 1 && Player2.counts[1] >= 1) {
				ballFlags[1] = 1;
			}
			if (ballFlags[1] == 0) {
				// The power meter wraps back to 1/40 of foulThreshold once it fills. It climbs in
				// steps of 1/40, 1/20 and 1/10 of the maximum as it passes 1/5 and 1/2 of the way,
				// and it is set to full once within 1/20 of the top.
				if (cooldown >= foulThreshold)
					cooldown = foulThreshold / 40;
				if (cooldown < foulThreshold / 5)
					cooldown += foulThreshold / 40;
				else if (cooldown < foulThreshold / 2)
					cooldown += foulThreshold / 20;
				else
					cooldown += foulThreshold / 10;
				if (cooldown > foulThreshold - foulThreshold / 20) {
					cooldown = foulThreshold;
					break;
				}
			} else if (ballFlags[1] == 1) {
				if (cooldown >= foulThreshold)
					cooldown = foulThreshold / 40;
				if (cooldown >= foulThreshold / 5) {
					int currentPower = cooldown;
					int halfPower = foulThreshold / 2;
				}
				if ((cooldown += foulThreshold / 40) > foulThreshold - scale / 2)
					cooldown = foulThreshold;
			}
			return;

		case 4:
			updateIntro();
			return;

		case 7:
			// The AI acts only when no player panel is shown and no achievement notice is on
			// screen. Its steps are: pick a target (0), slide the aim toward it by up to 6 pixels
			// per axis per frame (1), move the power up and down until it is within one pixel of
			// powerTarget (2), then shoot (3).
			if (player.shown != 1 && Achievements.notificationTimer == 0) {
				switch (bonusTimer) {
				case 0:
					// extraBallMode sets the AI's skill. The arguments to chooseShotTarget get
					// smaller as the mode rises.
					switch (extraBallMode) {
					case 1:
						chooseShotTarget(3, 0, 0, 0);
						break;

					case 2:
						chooseShotTarget(2, 0, 0, 0);
						break;

					case 3:
						chooseShotTarget(1, 0, 0, 3);
						break;

					case 4:
						chooseShotTarget(1, 0, 0, 3);
						break;

					case 5:
						chooseShotTarget(0, 0, 0, 2);
						break;

					case 6:
						chooseShotTarget(0, 0, 0, 1);
						break;

					case 7:
						chooseShotTarget(0, 0, 0, 1);
						break;

					case 8:
						chooseShotTarget(0, 0, 0, 0);
						break;

					case 9:
						chooseShotTarget(0, 0, 0, 0);
						break;

					default:
						break;
					}
					break;

				case 1:
					if (aimTargetX < targetX)
						aimTargetX += Math.min(6 * scale, targetX - aimTargetX);
					if (aimTargetY < targetY)
						aimTargetY += Math.min(6 * scale, targetY - aimTargetY);
					if (aimTargetX > targetX)
						aimTargetX -= Math.min(6 * scale, aimTargetX - targetX);
					if (aimTargetY > targetY)
						aimTargetY -= Math.min(6 * scale, aimTargetY - targetY);
					if (aimTargetX == targetX && aimTargetY == targetY) {
						bonusTimer = 2;
						animating = true;
						// The power starts at half of hudValueG.
						cooldown = (hudValueG * 100) / 200;
					}
					break;

				case 2:
					if (animating)
						cooldown += 2 * scale;
					else
						cooldown -= 2 * scale;
					if (cooldown >= hudValueG)
						animating = false;
					if (cooldown <= scale)
						animating = true;
					if (Math.abs(powerTarget - cooldown) <= scale) {
						bonusTimer = 3;
						delayCounter = 0;
						delayLimit = 0;
					}
					if (powerTarget > hudValueG)
						powerTarget = hudValueG;
					Math.abs(powerTarget - cooldown);
					break;

				case 3:
					updateIntro();
					break;

				default:
					break;
				}
				return;
			}
			break;

		case 8:
			return;

		case 10:
			return;

		case 16:
			stepRotation();
			break;

		default:
			break;
		}
	}
}
