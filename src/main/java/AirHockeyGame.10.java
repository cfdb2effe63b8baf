import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AirHockeyGame {

    private static int scale = 1024;
    private static int speedScale = 1;

    private static int leftLimit = 16 * scale;
    private static int topLimit = 17 * scale;
    private static int rightLimit = 121 * scale;
    private static int bottomLimit = 172 * scale;

    private static int GRID_Y_A = 137 * scale;

    public static int difficulty = 9;

    int panelHeight = 56;

    public static int maxLevel = 15;

    private static final int FRAME_TICKS = 8;
    private static byte colorD;
    private static boolean active;

    private static int state;

    private static int mode;
    static int difficulty2;
    public static int coinCount;
    byte phase;
    public static byte difficulty3;
    public static int score;
    public static int score2;
    public static boolean completed;

    public static byte lives;
    byte[] costs = new byte[9];
    byte[] hints = new byte[9];

    public static byte menuState;
    static byte hintState;
    public static byte gameMode;

    public static byte[] ballFlags = new byte[9];
    private static short[] baseSpeeds = {100,100,105,105,110,110,130};
    static byte[] angleTable = {23,26,28,31,34,37,40};

    public static short[] ballMasses = new short[]{200,100,100,200,250,180,500,500,180};

    private static byte flagB;

    private static int frameTimer;
    private static byte flagD;

    private static byte cursorX;
    private static byte cursorY;
    private static byte cashPoints;

    private static short awardGiven;
    public static byte aiMode;
    private static Vector messages = new Vector();
    private static Vector messageArgs = new Vector();
    private static byte freezeTimer;
    private static short comboCount;

    static int bestScore;
    public static int cueHitFlag;
    private static int eventTimer;
    private static byte kickState;
    private static Ball[] balls;
    private static short ballCount;
    private static short activeBall;
    private static Ball[] powerList;
    private static byte extraBallMode;
    private static boolean active2;
    private static byte bounceCount;
    private static byte itemFlagC;
    private static byte hoverIndex;
    private static byte[] collected = new byte[17];
    private static byte ballsPocketed;
    public static byte controlMode;

    private static byte done;
    private static int bonusFlag;

    public static int pageCount;
    public static int pageIndex;
    public static int pageDone;
    private static long aimTargetX;
    private static long aimTargetY;
    private static long dirX;
    private static long dirY;
    private static byte bonus;
    private static short bonusA;
    private static short bonusB;
    private static int cooldown;
    private static boolean animating;
    private static int delayCounter;
    private static int delayLimit;
    private static int hudValueG;
    private static int foulThreshold;
    private static byte ballRadius;
    static short scrollX;
    private static int startX = 68 * scale;
    private static int startY = 137 * scale;
    private static int speed;
    private static boolean cursorFlag;
    public static PoolGame player;
    public static Player2 hud;
    public static byte ballPhase;

    private static byte hasQueue;
    private static int barX = 31;
    private static int barY = 215;

    public static byte animFrame;
    public static short fieldWidth;
    private static byte aiReady;
    private static byte cooldown3;
    private static byte cooldown4 = 10;

    private static byte alertFlag;
    private static byte alertTimer;
    public static short mapY;

    public static byte[][] ballGroups;
    public static byte[][] frameMask;
    private static byte frameFlagA;
    private static byte frameFlagB;

    private static short frameOffset;
    private static byte active4;

    private static void renderPanel(int i) {
        int[] rowIndices = new int[]{0, 0, 0};
        short[] rowY = new short[]{0, 0, 0, 0, 0, 0};
        short[] amounts = new short[]{0, 0, 0, 0, 0, 0};
        short[] shown = new short[]{0, 0, 0, 0, 0, 0};
        short[] barWidths = new short[]{0, 0, 0};
        short[][] labelRects = {
                new short[]{0, 0, 91, 16},
                new short[]{0, 33, 31, 15},
                new short[]{0, 49, 31, 15},
                new short[]{0, 65, 31, 15},
                new short[]{0, 0, 0, 0},
                new short[]{0, 81, 64, 15}
        };
        int top = Player2.screenHeight / 2 - 105;
        rowIndices[0] = 0;
        rowIndices[1] = 3;
        rowIndices[2] = 5;
        rowY[0] = 41;
        rowY[1] = 62;
        rowY[2] = 82;
        rowY[3] = 103;
        rowY[4] = 124;
        rowY[5] = 145;
        barWidths[0] = 50;
        barWidths[1] = 200;
        barWidths[2] = 200;

        if (controlMode != 0) {
            if (aiMode == 1 && hud.stage < 8) {
                amounts[0] = Player2.prizeFor(hud.stage);
            } else if (aiMode == 1 && hud.stage >= 8) {
                amounts[0] = Player2.prizeFor((byte) (hud.stage + hud.stageBonus));
            } else if (Player2.tableMode == 3) {
                amounts[0] = 100;
            } else if (hud.customFlag == 1) {
                amounts[0] = Player2.prizeFor(hud.customStage);
            } else {
                amounts[0] = Player2.prizeFor(hud.stage);
            }
            // Each bonus row is tenths of the base prize per point. Example: base 300 and 3 points
            // gives 3 * 300 / 10 = 90. The short cast wraps if the product exceeds 32767.
            amounts[1] = (short) (cashPoints * amounts[0] / 10);
            if (cursorX >= 1) {
                amounts[2] = (short) (cursorX * amounts[0] / 10);
            } else {
                amounts[2] = 0;
            }
            // The reveal loop below consumes frameTimer in order: row k fills only after rows
            // 0..k-1 are fully shown, each row costing its amount plus 100 ticks of pause.
            if (cursorY >= 1) {
                amounts[3] = (short) (cursorY * amounts[0] / 10);
            } else {
                amounts[3] = 0;
            }
            if (ballFlags[3] == 0) {
                amounts[4] = (short) (PoolGame.score * amounts[0] / 10);
            } else if (ballFlags[3] == 1) {
                // A set ballFlags[3] doubles the per-point rate from tenths to fifths.
                amounts[4] = (short) (PoolGame.score * amounts[0] / 5);
            }
            amounts[5] = 0;
        } else {
            amounts[0] = 0;
            amounts[1] = 0;
            amounts[2] = 0;
            amounts[3] = 0;
            amounts[4] = 0;
            amounts[5] = 0;
        }
        // Row 1 is a deduction, the others add up to the total in row 5
        for (int k = 0; k < 5; k++) {
            if (k != 1) {
                amounts[5] += amounts[k];
            } else {
                amounts[5] -= amounts[k];
            }
        }
        // In controlMode 1 the count-up waits until fieldWidth passes 10, which gives the player
        // pose animation a head start. Capping at 50000 keeps the int from growing without bound
        // while the panel stays open.
        if (controlMode != 0) {
            if (fieldWidth > 10 && frameTimer < 50000) {
                frameTimer += 7;
            }
        } else if (controlMode == 0) {
            if (frameTimer < 50000) {
                frameTimer += 7;
            }
        }
        short sum = 0;
        for (int l = 0; l < 6; l++) {
            shown[l] = -1;
        }
        // Reveal the rows one after another as the timer runs
        for (int row = 0; row < 6; row++) {
            // Running total of ticks needed to finish this row. Example: amounts
            // {200,20,0,0,0,180} gives thresholds 300, 420, 520, 620, 720, 980, so at frameTimer
            // 350 row 0 shows 200 and row 1 shows 350-300 = 50.
            sum += amounts[row] + 100;
            if (sum < frameTimer) {
                shown[row] = amounts[row];
                continue;
            }
            if (sum >= frameTimer) {
                // Partial value for the row still counting; rows after it stay -1 and are not
                // drawn. The partial value is not capped at amounts[row], so a row can overshoot
                // until the next row starts.
                shown[row] = (short) Math.max(frameTimer - (sum - amounts[row]), 0);
                break;
            }
        }
        // The award fires only once the total row has finished counting and no achievement notice
        // is on screen.
        if (shown[5] == amounts[5] && Achievements.notificationTimer == 0) {
            flagD = 1;
        }
        if (controlMode != 0) {
            if (shown[3] == amounts[3]) {
                Achievements.checkScore((short) (cursorX + cursorY));
            }
        }
        DrawQueue.enqueueBox((byte) 1, 72, 213, 174, 220, true, 0, 20, 1995);
        DrawQueue.enqueueImage(84, 75, Player2.screenHeight / 2 - 74, 20, (byte) 0, 9999);
        hud.drawNumber(coinCount, 70, top + 194 - 23, 240, 10001);
        DrawQueue.enqueueImageAt(148, 70 + hud.sparkleA[animFrame / 2][0], top + hud.sparkleA[animFrame / 2][1], 20, (byte) 0, 1, 2002);
        DrawQueue.enqueueImageAt(149, 70 + hud.sparkleB[animFrame / 2][0], top + hud.sparkleB[animFrame / 2][1], 20, (byte) 0, 1, 2002);
        DrawQueue.enqueueImageAt(150, 70 + hud.sparkleC[animFrame / 2][0], top + hud.sparkleC[animFrame / 2][1], 20, (byte) 0, 1, 2002);
        // Pre-increment then wrap keeps animFrame in 0..7, so animFrame / 2 indexes sparkle rows
        // 0..3.
        animFrame = (byte) (++animFrame % FRAME_TICKS);
        DrawQueue.enqueueRegion(27, 75, top + 42, 36, 28, 168, 155, 20, (byte) 0, 2002);
        for (int row = 0; row < 6; row++) {
            if (row != 4) {
                if (row == 5 || row == 0) {
                    DrawQueue.enqueueRegion(97, 91 - 4, top + rowY[row], labelRects[row][0], labelRects[row][1], labelRects[row][2], labelRects[row][3], 20, (byte) 0, 2004);
                } else {
                    DrawQueue.enqueueRegion(97, 91, top + rowY[row], labelRects[row][0], labelRects[row][1], labelRects[row][2], labelRects[row][3], 20, (byte) 0, 2004);
                }
            } else {
                for (int dot = 0; dot < 5; dot++) {
                    if (Player2.items[3] < 1 && ballFlags[3] < 1) {
                        DrawQueue.enqueueRegion(181, (90 + (dot << 3)) - 6 + 4, top + rowY[row] + 2, 15, 0, 15, 15, 20, (byte) 0, 2004);
                    } else {
                        DrawQueue.enqueueRegion(182, (90 + (dot << 3)) - 6 + 4, top + rowY[row] + 2, 15, 0, 15, 15, 20, (byte) 0, 2004);
                    }
                }
            }
            if (row < 5 && row > 0 && shown[row] != -1) {
                DrawQueue.enqueueRegion(93, 157, top + rowY[row] + 15, 0, 1, 9, 9, 20 + 16, (byte) 0, 2004);
            }
        }
        if (controlMode == 1) {
            int pose = 0;
            // Pose is picked from fieldWidth / 3. Values 1..2 map to poses 0..1, 3..7 step through
            // the 2,3,4,3,2 cycle, and 8 or more hold pose 2.
            if (fieldWidth / 3 > 0) {
                pose = fieldWidth / 3;
                if (pose <= 2) {
                    pose--;
                } else if (pose > 2 && pose < 8) {
                    byte[] poses = new byte[]{2, 3, 4, 3, 2};
                    pose = poses[(pose - 3) % 5];
                } else if (pose >= 8) {
                    pose = 2;
                }
                PoolGame.drawPlayer((byte) pose, 110, top + 8, 2004);
            }
            // fieldWidth wraps back to 1000 rather than 0, so it never drops under the thresholds
            // above again and the held pose stays.
            if (++fieldWidth > 20000) {
                fieldWidth = 1000;
            }
        } else {
            DrawQueue.enqueueRegion(96, 138, top + 14, 0, 15, 46, 15, 20, (byte) 0, 2004);
        }
        for (int row = 0; row < 5; row++) {
            if (shown[row] != -1) {
                if (row != 1) {
                    PoolGame.drawDigits(3, shown[row], 234, (top + rowY[row]) - 4 + 19, 1, 2004);
                } else {
                    // Row 1 is subtracted from the total, so it is drawn negated.
                    PoolGame.drawDigits(3, -shown[row], 234, (top + rowY[row]) - 4 + 19, 1, 2004);
                }
            }
        }
        PoolGame.drawDigits(2, cashPoints, 170, (top + rowY[1]) - 4 + 19, 0, 2004);
        PoolGame.drawDigits(2, cursorX, 170, (top + rowY[2]) - 4 + 19, 0, 2004);
        PoolGame.drawDigits(2, cursorY, 170, (top + rowY[3]) - 4 + 19, 0, 2004);
        PoolGame.drawDigits(2, PoolGame.score, 170, (top + rowY[4]) - 4 + 19, 0, 2004);
        String s = amounts[5] + "";
        int length = s.length();

        if (shown[5] != -1) {
            PoolGame.drawDigits(3, shown[5], 180, (top + rowY[5]) - 4 + 19, 1, 2004);
            if (player.anchorX == 20) {
                DrawQueue.enqueueRegion(220, 185, top + rowY[5] + 17, 0, 0, 58, 12, 36, (byte) 0, 2004);
            } else if (player.anchorX == 50) {
                DrawQueue.enqueueRegion(220, 185, top + rowY[5] + 17, 0, 12, 58, 12, 36, (byte) 0, 2004);
            } else if (player.anchorX == 100) {
                DrawQueue.enqueueRegion(220, 185, top + rowY[5] + 17, 0, 24, 58, 12, 36, (byte) 0, 2004);
            }
        }

        if (flagD == 1) {
            // awardGiven latches after the first payout, so coins and the score counter are added
            // once even though flagD stays set and this runs every frame. Each achievement that
            // unlocks clears flagD, which hides the award prompt until the reveal check sets it
            // again.
            if (awardGiven != 1) {
                if (controlMode == 1) {
                    score++;
                } else if (controlMode == 0) {
                    score2++;
                }
                addCoins(amounts[5]);
                awardGiven = 1;
                if (Achievements.unusedCounter >= 1000 && Achievements.unlock(1)) {
                    flagD = 0;
                }
                if (Achievements.unusedCounter >= 10000 && Achievements.unlock(6)) {
                    flagD = 0;
                }
                if (Achievements.unusedCounter >= 50000 && Achievements.unlock((int) Achievements.achTwentyEight)) {
                    flagD = 0;
                }
                if (Achievements.unusedCounter >= 30000 && Achievements.unlock((int) Achievements.achSeventeen)) {
                    flagD = 0;
                }
            }
            DrawQueue.enqueueRegion(195, 82, Player2.screenHeight - 48, 0, 0, 26, 13, 20, (byte) 0, 2004);
        } else {
            DrawQueue.enqueueRegion(195, 212, Player2.screenHeight - 19 - 30, 0, 39, 26, 13, 20, (byte) 0, 2004);
        }
    }

    /**
     * Drops the head message and its argument together; the two vectors must stay the same length
     * and in step.
     */
    private static void popMessage() {
        done = 0;
        bonusFlag = 0;
        messages.removeElementAt(0);
        messageArgs.removeElementAt(0);
    }

    /**
     * While mode is 1, only messages with an argument of 0 or less are queued; positive-argument
     * messages are dropped. The argument indexes the box table in drawMessage, so it must be in
     * 0..8 and must not be negative there.
     */
    public static void queueMessage(String message, int i) {
        if (mode != 1 || i <= 0) {
            bonusFlag = 0;
            int j = i;
            messages.addElement(message);
            messageArgs.addElement(new int[]{j});
        }
    }

    private static void drawMessage(Graphics g) {
        if (messages.size() == 0) {
            return;
        }
        // The head message waits while flagB is 1, the player has queued work, or state is 12; it
        // stays at the front of the queue until popMessage.
        if (flagB != 1 && player.queuedCount() <= 0 && state != 12) {
            short[][] boxes = {
                    {3, 80},
                    {53, 95},
                    {53, 80},
                    {53, 80},
                    {53, 80},
                    {53, 80},
                    {53, 80},
                    {53, 90},
                    {53, 80}
            };
            String s = new String();
            s = (String) messages.elementAt(0);
            int[] args = (int[]) messageArgs.elementAt(0);
            if (args[0] == 0 && AirHockeyGame.scrollX == 0) {
                settleLeft();
            } else if (args[0] > 0 && AirHockeyGame.scrollX == -182) {
                settleRight();
            }
            // bonusFlag 0 marks a fresh message, so paging restarts. Example: 30 characters gives
            // 30 / 14 + 1 = 3 pages.
            if (bonusFlag == 0) {
                int k = s.length();
                pageCount = k / 14 + 1;
                pageIndex = 1;
                pageDone = 0;
            }
            DrawQueue.fillBackground(g, 0);
            Player2.setText(s);
            int total;
            // half equals textLength; typed counts the characters revealed so far and is capped at
            // the text length.
            int half = (total = Player2.textLength << 1) / 2;
            int typed = Math.min(bonusFlag, half);
            int lines;
            int tail;
            // Text is typed out 7 characters per line, two lines per page
            if (typed % 7 > 0 || typed < 2) {
                lines = typed / 7 + 1;
                tail = typed % 7;
            } else {
                lines = typed / 7;
                if (pageDone == 0 && pageIndex - 1 << 1 == lines) {
                    tail = 0;
                } else {
                    tail = 7;
                }
            }
            int boxY = boxes[args[0]][1] + 5 + 2;
            int first;
            int line;
            // Draws at most two lines, starting at the first line of the current page (two lines
            // per page) or two lines before the end, whichever is later.
            for (line = first = Math.max(pageIndex - 1 << 1, lines - 2); line < lines - 1; line++) {
                hud.drawTextRange(20, boxY + 5 + (line - first) * 20, line * 7, (line + 1) * 7, 1000);
            }
            hud.drawTextRange(20, boxY + 5 + (line - first) * 20, line * 7, line * 7 + tail, 1000);
            // Complete when all characters are typed; otherwise typing advances one character per
            // call until the page's 14 characters are done, then pauses with pageDone set.
            // bonusFlag is also capped at 1000.
            if (total == typed << 1) {
                done = 1;
            } else {
                if (bonusFlag < pageIndex * 14) {
                    if (bonusFlag < 1000) {
                        bonusFlag++;
                    }
                } else {
                    pageDone = 1;
                }
            }
            if (args[0] > 0) {
                DrawQueue.enqueueRegion(27, 10, boxes[args[0]][1], 40 - 4, 28, 174, 70, 20, (byte) 0, 999);
                DrawQueue.enqueueRect((byte) 1, 10, boxes[args[0]][1], 176, 70, false, 20, 839423, 999);
            } else if (args[0] == 0) {
                DrawQueue.enqueueRegion(27, 10, boxes[args[0]][1], 40 - 4, 28, 174, 70, 20, (byte) 0, 999);
                DrawQueue.enqueueRect((byte) 1, 10, boxes[args[0]][1], 176, 70, false, 20, 839423, 999);
            }
        }
    }

    static void setLevel(int i) {
        comboCount = 0;
        bestScore = i;
        active = false;
        freezeTimer = 1;
        cueHitFlag = i;
        scrollX = -92;
    }

    private static void updateSelection() {
        if (aiReady == 0) {
            return;
        }
        byte[] mask = new byte[17];
        fillMask(mask, 1);
        short i = 0;
        int j = 0;
        // Sums the value of balls pocketed this turn that the mask marks; together with the cue
        // ball's value, a sum above 2 switches the player to phase 1.
        for (int k = 0; k < ballsPocketed; k++) {
            if (mask[collected[k]] == 1) {
                i += balls[collected[k]].value;
            }
        }
        if ((short) (i + balls[0].value) > 2) {
            j = 1;
        }
        if (j == 1) {
            player.setPhase(1);
        }
    }

    // Moves the cue ball right from its home spot until it overlaps no ball left on the table
    private static void findFreeSpot() {
        int i = 0;
        balls[0].pocketed = 0;
        balls[0].velocity = 0L;
        long l = 0L;
        boolean flag = false;
        do {
            // Each try steps one ballRadius further right of the home spot. There is no upper
            // bound, so the loop ends only when a spot free of every unpocketed ball is found.
            l = balls[0].homeX + i * ballRadius;
            long l1 = balls[0].homeY;
            flag = false;
            for (int j = 1; j < ballCount; j++) {
                if (balls[j].pocketed != 0) {
                    continue;
                }
                long[] hit = collisionProbe(l, l1, balls[j].posX, balls[j].posY);
                if (hit[2] == 1L) {
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                balls[0].posX = l;
                balls[0].posY = l1;
                return;
            }
            i++;
        } while (true);
    }

    private static void tickCooldown() {
        // Plays the sound only when the cooldown has run out; it then reloads to cooldown4, 10 by
        // default. Nothing in this method counts it down.
        if (cooldown3 <= 0) {
            if (SoundPlayer.volume == 0) {
                return;
            }
            if (eventTimer == 1) {
                return;
            }
            SoundPlayer.playTrack(4, 1);
            cooldown3 = cooldown4;
        }
    }

    static void playCue() {
        if (SoundPlayer.volume == 0) {
            return;
        } else {
            SoundPlayer.playTrack(5, 1);
            return;
        }
    }

    private static void updateBattle() {
        if (alertFlag == 0) {
            return;
        }
        // Cycles through three sprite columns in pairs of ticks over a period of 6, drawn 230 px
        // to the right while scrollX is 0 or more.
        if (alertTimer % 6 <= 1) {
            DrawQueue.enqueueRegion(213, barX + (scrollX >= 0 ? 230 : 0), barY, 28, 0, 28, 71 * 2, 20 + 16, (byte) 0, 503);
        } else if (alertTimer % 6 <= 3) {
            DrawQueue.enqueueRegion(213, barX + (scrollX >= 0 ? 230 : 0), barY, 0, 0, 28, 71 * 2, 20 + 16, (byte) 0, 503);
        } else if (alertTimer % 6 <= 5) {
            DrawQueue.enqueueRegion(213, barX + (scrollX >= 0 ? 230 : 0), barY, 56, 0, 28, 71 * 2, 20 + 16, (byte) 0, 503);
        }
        DrawQueue.enqueueRegion(213, barX + 7 + (scrollX >= 0 ? 230 : 0), barY - 9, 84, 18, 13, 62 * 2, 20 + 16, (byte) 0, 510);
        alertTimer++;
        // After 16 ticks the alert ends and the aimed shot is checked. State 14 is entered on a
        // foul or cap condition; otherwise play returns to state 4.
        if (alertTimer >= 16) {
            boolean flag = false;
            alertTimer = 0;
            alertFlag = 0;
            byte[] mask = new byte[17];
            if (LevelData.stage != 1) {
                fillMask(mask, 1);
                if (simulate(aimTargetX, aimTargetY, cooldown, mask) > 0) {
                    if (mode == 1) {
                        if (bonusB != 0 || bonusA != 0 || cooldown >= foulThreshold && active2 || cooldown >= hudValueG && !active2) {
                            player.reset(0, 186, 40, 50, 2000);
                            state = 14;
                            flag = true;
                        }
                    } else {
                        // Outside mode 1, a marked ball 8 also leads to state 14.
                        if (mask[8] == 1) {
                            player.reset(0, 186, 40, 50, 2000);
                            state = 14;
                            flag = true;
                        }
                        if (bonusB != 0 || bonusA != 0 || cooldown >= foulThreshold && active2 || cooldown >= hudValueG && !active2) {
                            player.reset(0, 186, 40, 50, 2000);
                            state = 14;
                            flag = true;
                        }
                    }
                }
            }
            if (!flag) {
                state = 4;
            }
            delayCounter = 0;
            delayLimit = 0;
            decayTimers();
        }
    }

    static void startStage(int i) {
        String s = "挑战关卡第";

        queueMessage(s += i + "关", 1);
        scrollX = 0;
    }

    public static byte getFirstUnitValue() {
        return balls[0].value;
    }

    public static boolean isFirstUnitDone() {
        if (balls[0].pocketed == 0) {
            return false;
        } else {
            return true;
        }
    }

    final void startGame(int i) {
        resetFlags();
        mode = 1;
        int j = i;
        AirHockeyGame.scrollX = -182;
        // Ball count grows with level: 7, 10, 11, then 16. A level of maxLevel or more leaves
        // ballCount at its previous value, and the anchor tables must hold ballCount - 1 entries.
        if (j < 2) {
            ballCount = 7;
            activeBall = 7;
        } else if (j < 4) {
            ballCount = 10;
            activeBall = 10;
        } else if (j < 6) {
            ballCount = 11;
            activeBall = 11;
        } else if (j < maxLevel) {
            ballCount = 16;
            activeBall = 16;
        }
        balls = new Ball[ballCount];
        for (int k1 = 0; k1 < balls.length; k1++) {
            balls[k1] = new Ball();
        }
        setMode(-1);
        state = 1;
        balls[0].homeX = startX;
        balls[0].homeY = startY;
        balls[0].posX = balls[0].homeX;
        balls[0].posY = balls[0].homeY;
        balls[0].index = 0;
        balls[0].number = 0;
        balls[0].signX = 1;
        balls[0].signY = 1;
        balls[0].pocketed = 0;
        for (int i2 = 1; i2 < ballCount; i2++) {
            if (ballCount == 7) {
                balls[i2].homeX = anchorPointsC[i2 - 1][0];
                balls[i2].homeY = anchorPointsC[i2 - 1][1];
            } else if (ballCount == 10) {
                balls[i2].homeX = anchorPointsD[i2 - 1][0];
                balls[i2].homeY = anchorPointsD[i2 - 1][1];
            } else if (ballCount == 11) {
                balls[i2].homeX = anchorPointsB[i2 - 1][0];
                balls[i2].homeY = anchorPointsB[i2 - 1][1];
            } else if (ballCount == 16) {
                balls[i2].homeX = anchorPoints[i2 - 1][0];
                balls[i2].homeY = anchorPoints[i2 - 1][1];
            }
            balls[i2].posX = balls[i2].homeX;
            balls[i2].posY = balls[i2].homeY;
            balls[i2].index = i2;
            balls[i2].number = i2;
            balls[i2].signX = 1;
            balls[i2].signY = 1;
            balls[i2].pocketed = 0;
        }

        for (int k = 0; k < ballCount; k++) {
            balls[k].motion = 0;
            balls[k].prevX = balls[k].posX;
            balls[k].prevY = balls[k].posY;
        }
        powerList = new Ball[ballCount];

        for (int j1 = 0; j1 < powerList.length; j1++) {
            powerList[j1] = new Ball();
        }
        dirX = 0L;
        dirY = 0L;
        bonusA = 0;
        bonusB = 0;
        bonus = 0;
        updateUnits();
        resetSpeed();
        animating = true;
        // The second pass to clear pocketed comes after updateUnits and resetSpeed, so it undoes
        // any change those calls make.
        for (int l1 = 0; l1 < ballCount; l1++) {
            balls[l1].pocketed = 0;
        }
        active2 = true;
        active = true;
        extraBallMode = 0;
        bounceCount = 0;
        itemFlagC = -1;
        hoverIndex = -1;
        // difficulty2 must be within 0..6 to index baseSpeeds.
        speed = baseSpeeds[difficulty2] * scale;
        cursorFlag = false;
        kickState = 1;
        ballGroups = new byte[1][1];
        frameMask = new byte[1][1];
        colorD = 0;
        player.resetCounters();
        if (Player2.items[7] >= 1) {
            mapY += Player2.items[7];
            Player2.items[7] = 0;
        }
        frameFlagA = 0;
        resetSelection2();
        selectNextFreeBall();
    }

    public static void endGame() {
        mode = 0;
        clearInputs();
        hasQueue = 0;
        PoolGame.clearEvents();
        player.stopDeal();
        if (SoundPlayer.volume == 0) {
            return;
        } else {
            SoundPlayer.playTrack(1, 1);
            return;
        }
    }

    private static byte hasFreeUnit(Ball[] units, short count) {
        // Starts at 1 so the cue ball is ignored; it returns 1 if any object ball is still on the
        // table.
        for (int i = 1; i < count; i++) {
            if (units[i].pocketed != 0) {
                continue;
            }
            return 1;
        }

        return 0;
    }

    static void spendMoney(byte amount) {
        // Keeps the balance from before the deduction, truncated to a byte, and flags that the
        // money display changed.
        frameFlagB = (byte) mapY;
        frameFlagA = 1;
        mapY -= amount;
    }

    public static void checkDefeat() {
        // A negative balance with balls left first offers payment if a payment count is available,
        // or else shows screen 1. Only with no ball left does the game switch to the result state
        // 17.
        if (mapY < 0) {
            if (hasFreeUnit(balls, ballCount) == 1 && SmsPayPage.smsCounts[0] != 0) {
                Player2.payDialog.setSelection((byte) -1);
                Player2.payDialog.open((byte) -101);
                return;
            }

            if (hasFreeUnit(balls, ballCount) == 1 && SmsPayPage.smsCounts[0] == 0) {
                Player2.showScreen(1);
                return;
            }

            controlMode = 1;
            ballPhase = 0;
            state = 17;
            PoolGame.addEvent((short) 3, (short) 120, (short) 120, (short) 0, (short) 0, (short) 1500);
            if (Player2.level == maxLevel - 1) {
                Achievements.unlock((int) Achievements.achTwenty);
            }
            if (Player2.level == 4)
                Achievements.unlock((int) Achievements.achTwentyOne);
        }
    }

    public static void resetTimers() {
        frameOffset = 0;
        active = false;
        active4 = 1;
    }
}
