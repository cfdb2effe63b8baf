import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AirHockeyGame {
    private static int     scale = 1024;
    private static int     rightLimit = 121 * scale;
    private static int     GRID_Y_A = 137 * scale;
    private static int     GRID_Y_B = 230 * scale;
    public  static int     difficulty = 9;
    int     baseOffset = 56;
    public  static int     currentLevel;
    private static boolean active;
    private static int     state;
    private static int     mode;
    byte    phase;
    public  static byte    difficulty3;
    public  static int     score;
    public  static byte    gameMode;
    private static byte    subState;
    private static byte    animStep;
    private static byte    flagB;
    private static byte    flagC;
    public  static byte    aiMode;
    private static Vector  messages = new Vector<>();
    private static byte    freezeTimer;
    private static short   comboCount;
    static  int            bestScore;
    private static int     eventTimer;
    private static byte    kickState;
    private static Ball[]  balls;
    private static short   ballCount;
    private static short   activeBall;
    private static boolean active2;
    private static int     bonusTimer;
    private static byte    bounceCount;
    private static byte    itemFlagC;
    private static byte    hoverIndex;
    private static byte[]  collected = new byte[17];
    private static byte    ballsPocketed;
    private static String  message = new String();
    private static int     messageTicks;
    private static short   messageProgress;
    private static byte    done;
    private static int     bonusFlag;
    public  static int     pageIndex;
    public  static int     pageDone;
    private static byte    drawMode;
    private static int     foulThreshold;
    private static byte    ballRadius;
    static short           scrollX;
    private static byte[][] dirVectors = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {1, 1}, {1, 2}, {1, 3}, {2, 1}, {2, 2},
            {2, 3}, {3, 1}, {3, 2}, {3, 3}};
    private static byte[]   dirCounts = {4, 1, 8, 8, 4, 1, 4, 8, 1, 4, 8, 1};
    private static byte[][] cellLinks;
    public  static LevelData menuScreen = new LevelData();
    private static boolean  active3;
    public  static Achievements  renderer = new Achievements();
    public static PoolGame player;
    public static Player2 board;
    public  static byte    ballPhase;
    private static byte    keyA;
    private static byte    hold;
    private static byte    animTick2;
    private static byte    keyF;
    private static byte[]  ballLaunchDelay = {2, 7, 4, 11, 14, 17};
    private static byte    cooldown2;
    private static int     helpShown;
    private static byte[][] ballOffsets = {{-12, -13}, {-14, -13}, {-4, -18}, {-14, -13}, {0, -30}, {-18, -30}};
    public  static byte    animFrame;
    public  static short   fieldWidth;
    private static byte    cooldown3;
    private static byte    cooldown4 = 10;
    public  static short   mapY;
    public  static byte[][] ballGroups;
    public  static byte[][] frameMask;
    private static byte    frameFlagA;
    private static byte    frameFlagB;
    private static Vector  actionQueue = new Vector<>();
    private static byte    clickFlag;
    public static byte pending;

    /**
     * Renders one frame and advances all per-frame counters, so it must run exactly once per tick.
     * Drawing is only enqueued here, and the depth argument decides layering, not call order.
     */
    public static void paint(Graphics graphics) {
        DrawQueue.fillBackground(graphics, 0);
        // A nonzero freezeTimer plays a sequenced intro whose step is comboCount. comboCount rises
        // by one per frame, so comboCount / 2 gives the step, which changes every second frame.
        if (freezeTimer != 0) {
            short[] leftOffsets = {-50, 10, -10};
            short[][] sideBounds = {{185, 128, 153}, {180, 126, 147}, {180, 133, 155}, {180, 103, 125},
                    {180, 123, 145}, {180, 128, 147}, {180, 103, 125}, {180, 128, 147}, {180, 128, 147}};
            short[] rightOffsets = {180, 123, 284};
            short leftX = 0;
            short rightX = 0;
            short[][] labelRects = {{0, 18, 58, 18}, {0, 53, 59, 17}, {0, 70, 58, 16}, {0, 86, 77, 16},
                    {0, 36, 57, 16}, {0, 102, 77, 16}, {0, 118, 59, 17}, {0, 135, 78, 16}, {0, 168, 41, 16}};
            short[][] sidePositions = {{93, 206}, {93, 206}, {67, 170}, {76, 136}, {76, 141}, {76, 141}, {76, 135}};
            byte[] sideFrames = {0, 0, 1, 2, 4, 5, 3};
            // comboCount of 4 to 7 (steps 2 and 3) picks leftOffsets/rightOffsets[0] and [1]. Step
            // 4 and later keeps index 2 until comboCount reaches 18.
            if (comboCount / 2 >= 2 && comboCount / 2 < 4) {
                leftX = leftOffsets[comboCount / 2 - 2];
                rightX = rightOffsets[comboCount / 2 - 2];
            } else if (comboCount / 2 >= 4) {
                leftX = leftOffsets[2];
                rightX = rightOffsets[2];
            }

            // From comboCount 18 the panels go back to offset 0. This overrides the branch above,
            // so keep this check after it.
            if (comboCount >= 18) {
                leftX = leftOffsets[0];
                rightX = rightOffsets[0];
            }

            // Both panels are drawn only while comboCount is between 4 and 18 inclusive.
            if (comboCount / 2 >= 2 && comboCount < 19) {
                DrawQueue.enqueueImageAt(188, leftX + 9, Player2.screenHeight, 36, (byte) 1, 1, 1001);
                DrawQueue.enqueueImageAt(188, rightX - 48, Player2.screenHeight, 36, (byte) 0, 1, 1001);
                short[][] labelSizes = {{38, 15, 18}, {41, 16, 33}, {38, 16, 49}, {39, 17, 66}, {40, 16, 83},
                        {58, 16, 99}, {57, 16, 115}, {59, 17, 131}, {59, 16, 148}, {56, 16, 165}};
                Player2.drawLabel(0, leftX + 9 + 3 + (84 - labelSizes[0][0]) / 2 - 17,
                        187 + (17 - labelSizes[0][1]) / 2 + 30, 1002);
                // bestScore indexes labelSizes, which has 10 rows, so bestScore must stay in 0..9
                // or this throws.
                Player2.drawLabel(bestScore, rightX - 8 + 16 + (84 - labelSizes[bestScore][0]) / 2 - 48,
                        187 + (17 - labelSizes[bestScore][1]) / 2 + 30, 1002);
            }

            // Steps 1..7 map directly to sideFrames[0..6]. Later steps cycle through indices 3..6.
            // For example, step 8 gives (8-8)%4+3 = 3, and step 11 gives 6.
            if (comboCount / 2 >= 1 && comboCount / 2 <= 7) {
                PoolGame.drawSide(sideFrames[comboCount / 2 - 1], sidePositions[comboCount / 2 - 1][0] - 40 + 76,
                        sidePositions[comboCount / 2 - 1][1] - 24 - 70, 1000);
            } else if (comboCount / 2 > 7) {
                byte frameIndex = (byte) ((comboCount / 2 - 8) % 4 + 3);
                PoolGame.drawSide(sideFrames[frameIndex], sidePositions[frameIndex][0] - 40 + 76,
                        sidePositions[frameIndex][1] - 24 - 70, 1000);
            }

            // The flash is reset exactly once, on the frame where comboCount equals 10.
            if (comboCount == 10) {
                PoolGame.resetFlash();
            }

            // After comboCount passes 20 the intro ends. Clearing freezeTimer stops this block,
            // and a follow-up event is queued, with a different event on stage 3 than on other
            // stages.
            if (comboCount > 20) {
                active = true;
                freezeTimer = 0;
                kickState = 1;
                keyA = -1;
                if (Player2.stage == 3) {
                    // On stage 3 the event is queued only when pending is nonzero. Otherwise the
                    // intro ends with no queued event, and keyA stays at -1.
                    if (pending != 0) {
                        clearBuffer();
                        queueEvent((short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        done = 0;
                        bonusFlag = 0;
                        keyA = 1;
                    }
                } else {
                    queueEvent((short) 10, (short) 0, (short) 0, (short) 0, (short) 0, (short) 2000);
                    clickFlag = 0;
                }
            }

            ++comboCount;
        }

        // Overlay state 1 suppresses the entire table render below.
        if (PoolGame.getOverlayState() != 1) {
            DrawQueue.fillBackground(graphics, 0);
            if (state != 13) {
                drawTrajectory();
            }

            // The two regions of image 183 together form a 320-pixel strip, split at a point that
            // moves with scrollX. The strip scrolls horizontally while its total width stays the
            // same.
            DrawQueue.enqueueRegion(183, 0, 0, 196 + scrollX, 0, -scrollX, 320, 20, (byte) 0, 1);
            DrawQueue.enqueueRegion(183, 138 - scrollX, 0, 0, 0, 182 + scrollX, 320, 20, (byte) 0, 1);
            DrawQueue.enqueueImage(36, 0 - scrollX, 0, 20, (byte) 0, 2);
            DrawQueue.enqueueImage(36, 0 - scrollX + 69, 0, 20, (byte) 1, 2);
            board.drawPanel(0, 0, Player2.screenHeight - 22, 36, 21, 101, true);
            DrawQueue.enqueueImageAt(126, 4, Player2.screenHeight - 17, 20, (byte) 0, 1, 101);
            // The right-hand panel and its icon are shown only while actionQueue is empty.
            if (actionQueue.size() == 0) {
                board.drawPanel(0, 284, Player2.screenHeight - 22, 36, 21, 101, true);
                DrawQueue.enqueueRegion(165, 287, Player2.screenHeight - 17, 0, 0, 28, 14, 20, (byte) 0, 101);
            }

            DrawQueue.enqueueImageAt(184, 36, Player2.screenHeight - 20, 20, (byte) 0, 1, 101);
            // itemFlagC and active2 select the icon cell at y 0 or y 13. Flipping either one swaps
            // the icon. When itemFlagC is -1 (groups not yet assigned), neither branch draws.
            if (itemFlagC == 0 && active2 || itemFlagC == 1 && !active2) {
                DrawQueue.enqueueRegion(31, 40, Player2.screenHeight - 17, 65, 0, 13, 13, 20, (byte) 0, 102);
            } else if (itemFlagC == 1 && active2 || itemFlagC == 0 && !active2) {
                DrawQueue.enqueueRegion(31, 40, Player2.screenHeight - 17, 65, 13, 13, 13, 20, (byte) 0, 102);
            }

            if (kickState == 1) {
                if (scrollX < -30) {
                    DrawQueue.enqueueImageAt(75, -101 - scrollX, Player2.screenHeight - 22, 36, (byte) 1, 1, 100);
                }

                // At exactly scrollX == -30, neither of the two kickState indicators is drawn.
                if (scrollX > -30) {
                    int[] labelShifts = {0, 30, 3, 40, 10, 10, 27, 70};
                    // labelShifts is indexed with bestScore - 1, so bestScore must be 1..8 here. A
                    // value of 0 throws. Scores 3, 4, 7 and 8 draw the image mirrored, using
                    // transform 1.
                    if (bestScore != 4 && bestScore != 7 && bestScore != 8 && bestScore != 3) {
                        DrawQueue.enqueueImageAt(75 + bestScore, 270 - scrollX + labelShifts[bestScore - 1],
                                Player2.screenHeight - 22, 40, (byte) 0, 1, 100);
                    } else {
                        DrawQueue.enqueueImageAt(75 + bestScore, 270 - scrollX + labelShifts[bestScore - 1],
                                Player2.screenHeight - 22, 40, (byte) 1, 1, 100);
                    }
                }
            }

            // Ball states: 0 on the table, 1 sinking into a pocket, 2 waiting after being
            // pocketed, 3 sliding along the rack.
            for (int i = 0; i < ballCount; i++) {
                Ball ball;
                switch ((ball = balls[i]).state) {
                    case 0: {
                        int spread = 2;
                        // Choose the rolling frame from the ball's direction of travel.
                        if (ball.speed > 0L) {
                            // Velocity is fixed-point with scale 1024. Dividing vy by vx yields an
                            // integer slope, and slope is forced to 10000 when horizontal speed is
                            // below one unit.
                            long stepY = ball.vy / scale;
                            long stepX;
                            int slope;
                            if ((stepX = ball.vx / scale) != 0L) {
                                slope = (int) stepY / (int) stepX;
                            } else {
                                slope = 10000;
                            }

                            int absSlope;
                            // absSlope is never negative, so this first branch is taken only when
                            // absSlope is 0, which is mostly horizontal travel. The inner absSlope
                            // > 0 tests cannot hold here.
                            if ((absSlope = slope >= 0 ? slope : 0 - slope) <= 0) {
                                spread = 3;
                                if (ball.dir == 0) {
                                    if (absSlope > 0 && ball.vy > 0L) {
                                        ball.dir = 1;
                                    } else if (absSlope > 0 && ball.vy < 0L) {
                                        ball.dir = 3;
                                    }
                                }

                                byte table = spawnTable[ball.dir][2];
                                byte base = spawnTable[ball.dir][3];
                                long count = dirCounts[table];
                                long frame;
                                // The frame advances one step per 3 pixels (3*scale) of X travel
                                // since lastX. Adding count before the final % keeps negative
                                // displacement in range. For example, with count 4, base 1 and a
                                // move of -3 px: (-1%4+1+4)%4 = 0.
                                if ((frame = ((ball.posX - ball.lastX) / (scale * 3) % count + base + count) % count) == base
                                        && ball.speed > scale * 3) {
                                    if (ball.vx > 0L) {
                                        frame = (frame + 1L) % count;
                                    } else {
                                        frame = (frame - 1L + count) % count;
                                    }
                                }

                                ball.dir = cellLinks[table][(int) frame];
                            } else if (absSlope >= 2) {
                                spread = 3;
                                if (ball.dir == 8) {
                                    if (absSlope < 11 && ball.vx > 0L) {
                                        ball.dir = 11;
                                    } else if (absSlope < 11 && ball.vx < 0L) {
                                        ball.dir = 5;
                                    }
                                }

                                byte table = spawnTable[ball.dir][0];
                                byte base = spawnTable[ball.dir][1];
                                long count = dirCounts[table];
                                long frame;
                                if ((frame = ((ball.posY - ball.lastY) / (scale * 3) % count + base + count) % count) == base
                                        && ball.speed > scale * 3) {
                                    if (ball.vy > 0L) {
                                        frame = (frame + 1L) % count;
                                    } else {
                                        frame = (frame - 1L + count) % count;
                                    }
                                }

                                ball.dir = cellLinks[table][(int) frame];
                            } else if (absSlope < 0 && absSlope > -2) {
                                spread = 2;
                                if (ball.dir == 9) {
                                    if (absSlope > 0 && ball.vx > 0L) {
                                        ball.dir = 12;
                                    } else if (absSlope < -1 && ball.vx > 0L) {
                                        ball.dir = 6;
                                    } else if (absSlope > 0 && ball.vx < 0L) {
                                        ball.dir = 6;
                                    } else if (absSlope < -1 && ball.vx < 0L) {
                                        ball.dir = 12;
                                    }
                                }

                                byte table = spawnTable[ball.dir][4];
                                byte base = spawnTable[ball.dir][5];
                                long count = dirCounts[table];
                                long distX = Math.abs(ball.posX - ball.lastX);
                                long distY;
                                long frame;
                                if ((distY = Math.abs(ball.posY - ball.lastY)) > distX) {
                                    if ((frame = (-(ball.posY - ball.lastY) / (scale << 1) % count + base + count) % count) == base
                                            && ball.speed > scale * 3) {
                                        if (ball.posY <= ball.lastY) {
                                            frame = (frame + 1L) % count;
                                        } else {
                                            frame = (frame - 1L + count) % count;
                                        }
                                    }
                                } else if ((frame = ((ball.posX - ball.lastX) / (scale << 1) % count + base + count) % count) == base
                                        && ball.speed > scale * 3) {
                                    if (ball.posX > ball.lastX) {
                                        frame = (frame + 1L) % count;
                                    } else {
                                        frame = (frame - 1L + count) % count;
                                    }
                                }

                                ball.dir = cellLinks[table][(int) frame];
                            } else if (absSlope > 0 && absSlope < 2) {
                                spread = 2;
                                if (ball.dir == 7) {
                                    if (absSlope < 0 && ball.vx > 0L) {
                                        ball.dir = 10;
                                    } else if (absSlope > 1 && ball.vx > 0L) {
                                        ball.dir = 4;
                                    } else if (absSlope < 0 && ball.vx < 0L) {
                                        ball.dir = 4;
                                    } else if (absSlope > 1 && ball.vx < 0L) {
                                        ball.dir = 10;
                                    }
                                }

                                byte table = spawnTable[ball.dir][6];
                                byte base = spawnTable[ball.dir][7];
                                long count = dirCounts[table];
                                long distX = Math.abs(ball.posX - ball.lastX);
                                long distY;
                                long frame;
                                if ((distY = Math.abs(ball.posY - ball.lastY)) > distX) {
                                    if ((frame = (-(ball.posY - ball.lastY) / (scale << 1) % count + base + count) % count) == base
                                            && ball.speed > scale * 3) {
                                        if (ball.posY > ball.lastY) {
                                            frame = (frame - 1L + count) % count;
                                        } else {
                                            frame = (frame + 1L) % count;
                                        }
                                    }
                                } else if ((frame = (-(ball.posX - ball.lastX) / (scale << 1) % count + base + count) % count) == base
                                        && ball.speed > scale * 3) {
                                    if (ball.posX > ball.lastX) {
                                        frame = (frame - 1L + count) % count;
                                    } else {
                                        frame = (frame + 1L) % count;
                                    }
                                }

                                ball.dir = cellLinks[table][(int) frame];
                            }
                        }

                        // ball.dir indexes dirVectors (13 rows), which gives the sprite-sheet
                        // column and row in 10-px cells.
                        ball.frameCol = dirVectors[ball.dir][0];
                        ball.frameRow = dirVectors[ball.dir][1];
                        // lastX/lastY are rebased only after more than `spread` pixels of travel.
                        // This keeps the displacement used for frame stepping small, so it wraps
                        // predictably.
                        if (Math.abs(ball.posX - ball.lastX) > scale * spread) {
                            ball.lastX = ball.posX;
                        }

                        if (Math.abs(ball.posY - ball.lastY) > scale * spread) {
                            ball.lastY = ball.posY;
                        }

                        // Sprites 17 and above are special balls. They skip the normal drawing
                        // below and instead use the blinking draw after this block.
                        if (ball.sprite < 17) {
                            if (ball.kind == 0) {
                                // Motion trail behind the cue ball, longer at higher speed.
                                if (ball.speed > foulThreshold * 3 / 10) {
                                    long[] trailX = new long[3];
                                    long[] trailY = new long[3];
                                    int tier = 0;
                                    int[][] trailSteps = {{2, 0, 0}, {0, 4, 6}, {3, 7, 0}, {2, 6, 10}, {3, 6, 10}};
                                    if (ball.speed > foulThreshold * 800 / 1000) {
                                        tier = 4;
                                    } else if (ball.speed > foulThreshold * 600 / 1000) {
                                        tier = 3;
                                    } else if (ball.speed > foulThreshold * 500 / 1000) {
                                        tier = 2;
                                    } else if (ball.speed > foulThreshold * 300 / 1000) {
                                        tier = 1;
                                    } else if (ball.speed > foulThreshold * 200 / 1000) {
                                        tier = 1;
                                    }

                                    for (short t = 0; t < 3; t++) {
                                        if (trailSteps[tier][t] != 0) {
                                            // A ghost is placed trailSteps frames back along the
                                            // velocity. Dividing by mass converts momentum to
                                            // displacement. At tier 4 the ghosts sit 2, 6 and 10
                                            // steps behind.
                                            trailX[t] = ball.posX - trailSteps[tier][t] * scale * ball.vx / ball.mass;
                                            trailY[t] = ball.posY - trailSteps[tier][t] * scale * ball.vy / ball.mass;
                                        }
                                    }

                                    if (trailSteps[tier][0] != 0) {
                                        DrawQueue.enqueueRegion(147, (int) trailX[0] / scale - 4 - scrollX,
                                                (int) trailY[0] / scale - 4, 0, 0, 9, 9, 20, (byte) 0, 19);
                                    }

                                    if (trailSteps[tier][1] != 0) {
                                        DrawQueue.enqueueRegion(147, (int) trailX[1] / scale - 3 - scrollX,
                                                (int) trailY[1] / scale - 3, 9, 0, 7, 7, 20, (byte) 0, 18);
                                    }

                                    if (trailSteps[tier][2] != 0) {
                                        DrawQueue.enqueueRegion(147, (int) trailX[2] / scale - 2 - scrollX,
                                                (int) trailY[2] / scale - 2, 10, 0, 5, 5, 20, (byte) 0, 17);
                                    }
                                }
                            }

                            // The `break`s in this block leave the switch, not the loop, so each
                            // ball is drawn at most once.
                            if (drawMode == 0) {
                                if (mode != 1) {
                                    // Depth 25 - kind places lower-numbered balls above higher
                                    // ones, and the cue ball (kind 0) on top.
                                    DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                            (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10, ball.frameRow * 10,
                                            ballRadius, ballRadius, 20, (byte) 0, 25 - ball.kind);
                                    drawHighlight((int) ball.posX / scale, (int) ball.posY / scale, 3);
                                    break;
                                }

                                if (mode == 1) {
                                    if (hold > 0 && ball.kind == hold) {
                                        int blink;
                                        // In mode 1 the held ball blinks. It is hidden at two
                                        // phases of a 24-frame cycle, when currentLevel % 24 is 0
                                        // or 4.
                                        if (hold > 0 && (blink = currentLevel % 24) != 0 && blink != 4) {
                                            DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                                    (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10,
                                                    ball.frameRow * 10, ballRadius, ballRadius, 20, (byte) 0, 20 - ball.kind);
                                            drawHighlight((int) ball.posX / scale, (int) ball.posY / scale, 3);
                                        }
                                        break;
                                    }

                                    DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                            (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10, ball.frameRow * 10,
                                            ballRadius, ballRadius, 20, (byte) 0, 25 - ball.kind);
                                    drawHighlight((int) ball.posX / scale, (int) ball.posY / scale, 3);
                                }
                                break;
                            }

                            if (drawMode == 1) {
                                if (mode == 1) {
                                    if (ball.kind > 0) {
                                        int number = ball.kind;
                                        int ballX = (int) ball.posX / scale;
                                        int ballY = (int) ball.posY / scale;
                                        int depth = 20 - ball.kind;
                                        // The number badge sheet holds 8 numbers per row in 11-px
                                        // cells. For example, ball 10 uses cell column 1, row 1,
                                        // which is x 11 and y 11.
                                        DrawQueue.enqueueRegion(24, ballX - ballRadius / 2 - scrollX, ballY - ballRadius / 2,
                                                (number - 1) % 8 * 11, (number - 1) / 8 * 11, 10, 10, 20, (byte) 0, depth);
                                        break;
                                    }

                                    if (ball.kind == 0) {
                                        DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                                (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10, ball.frameRow * 10,
                                                ballRadius, ballRadius, 20, (byte) 0, 20 - ball.kind);
                                    }
                                    break;
                                }

                                if (mode == 2) {
                                    // itemFlagC == -1 means groups are not yet decided, so every
                                    // ball except the cue ball and the 8 ball blinks. Once
                                    // decided, only the active group blinks. Blinking shows the
                                    // ball for 2 frames and hides it for 2.
                                    if (itemFlagC == -1) {
                                        if (ball.kind > 0 && ball.kind < 8 || ball.kind > 8 && ball.kind <= 15) {
                                            if (animTick2 / 2 % 2 == 0) {
                                                DrawQueue.enqueueRegion(1 + ball.sprite,
                                                        (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                                        (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10,
                                                        ball.frameRow * 10, ballRadius, ballRadius, 20, (byte) 0, 20 - ball.kind);
                                            }
                                            break;
                                        }

                                        DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                                (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10, ball.frameRow * 10,
                                                ballRadius, ballRadius, 20, (byte) 0, 20 - ball.kind);
                                        break;
                                    }

                                    if (itemFlagC == 0 && ball.kind > 0 && ball.kind < 8
                                            || itemFlagC == 1 && ball.kind > 8 && ball.kind <= 15) {
                                        if (animTick2 / 2 % 2 == 0) {
                                            DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                                    (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10,
                                                    ball.frameRow * 10, ballRadius, ballRadius, 20, (byte) 0, 20 - ball.kind);
                                        }
                                        break;
                                    }

                                    DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                            (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10, ball.frameRow * 10,
                                            ballRadius, ballRadius, 20, (byte) 0, 20 - ball.kind);
                                    break;
                                }

                                if (mode == 3) {
                                    if (ball.sprite != 0 && ball.sprite != 16) {
                                        if (animTick2 / 2 % 2 == 0) {
                                            DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                                    (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10,
                                                    ball.frameRow * 10, ballRadius, ballRadius, 20, (byte) 0, 20 - ball.kind);
                                        }
                                        break;
                                    }

                                    DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                            (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10, ball.frameRow * 10,
                                            ballRadius, ballRadius, 20, (byte) 0, 20 - ball.kind);
                                }
                            }
                            break;
                        }

                        // Special balls alternate between two sprite sheets, 3 apart, every two
                        // keyF ticks. keyF wraps back to 1 after 100.
                        if (keyF / 2 % 2 == 0) {
                            DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                    (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 11, ball.frameRow * 11, 11, 11,
                                    20, (byte) 0, 25 - ball.kind);
                        } else {
                            DrawQueue.enqueueRegion(1 + ball.sprite + 3, (int) ball.posX / scale - ballRadius / 2 - scrollX,
                                    (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 11, ball.frameRow * 11, 11, 11,
                                    20, (byte) 0, 25 - ball.kind);
                        }

                        if (++keyF > 100) {
                            keyF = 1;
                        }
                        break;
                    }
                    case 1: {
                        int[] sizes = new int[4];
                        int row = 0;
                        sizes[0] = 9;
                        sizes[1] = 7;
                        sizes[2] = 6;
                        sizes[3] = 5;
                        // The pocket sound plays once per sink, at step 2, and is then
                        // rate-limited by cooldown3.
                        if (ball.pocketStep == 2 && (cooldown3 <= 6 && SoundPlayer.volume != 0 && eventTimer != 1)) {
                            SoundPlayer.playTrack(6, 1);
                            cooldown3 = cooldown4;
                        }

                        // pocketStep runs from 0 to 3 and indexes sizes, shrinking the ball from 9
                        // to 5 px. column is the sum of the earlier sizes, because the frames sit
                        // side by side: step 2 gives column 16.
                        int size = sizes[ball.pocketStep];
                        int column = 0;
                        for (int step = 0; step < ball.pocketStep; step++) {
                            column += sizes[step];
                        }

                        // row selects the sprite strip. Sprites 16..19 reuse strips at fixed
                        // offsets instead of sprite*9.
                        if (ball.sprite < 16) {
                            row = ball.sprite * 9;
                        } else if (ball.sprite == 16) {
                            row = 27;
                        } else if (ball.sprite == 17) {
                            row = 9;
                        } else if (ball.sprite == 18) {
                            row = 0;
                        } else if (ball.sprite == 19) {
                            row = 45;
                        }

                        // Slide the ball towards its pocket while it shrinks.
                        long drawX = (corners[ball.index][0] - ball.posX) * (ball.pocketStep + 1) / 5L + ball.posX;
                        long drawY = (corners[ball.index][1] - ball.posY) * (ball.pocketStep + 1) / 5L + ball.posY;
                        DrawQueue.enqueueRegion(175, (int) drawX / scale - size / 2 - scrollX, (int) drawY / scale - size / 2,
                                column, row, size, size, 20, (byte) 0, 10);
                        ball.pocketStep++;
                        // After the fourth shrink frame the ball counts as pocketed. It is
                        // recorded in collected (17 slots) and moves to state 2.
                        if (ball.pocketStep > 3) {
                            collected[ballsPocketed] = (byte) ball.kind;
                            ballsPocketed++;
                            if (ball.sprite >= 17 && ball.sprite <= 19) {
                                animStep = 0;
                                if (ball.sprite == 19) {
                                    PoolGame.startShake((byte) 8, (byte) 1);
                                } else if (ball.sprite == 18) {
                                    PoolGame.startShake((byte) 16, (byte) 1);
                                } else if (ball.sprite == 17) {
                                    PoolGame.startShake((byte) 24, (byte) 1);
                                }

                                // Map progress is recorded only for sprite 17 in aiMode 1, with a
                                // selected map from 1 to 7.
                                if (aiMode == 1 && board.selected > 0 && board.selected < 8 && ball.sprite == 17) {
                                    Achievements.checkMapProgress((byte) board.selected);
                                }
                            }

                            if (active2) {
                                if (ball.kind == 0) {
                                    PoolGame.startShake((byte) 8, (byte) 1);
                                    player.drawPocket((byte) ball.index, 30);
                                    player.setPhase(3);
                                } else if (ball.kind == 8 && mode != 1) {
                                    PoolGame.startShake((byte) 8, (byte) 1);
                                    byte[] mask;
                                    fillMask(mask = new byte[17], 1);
                                    if (mask[8] == 0) {
                                        player.drawPocket((byte) ball.index, 30);
                                    }
                                }
                            }

                            ball.state = 2;
                            ball.speed = 0L;
                            ball.pocketStep = 0;
                            // The first object ball pocketed decides the groups. Balls 1..7 go to
                            // the current shooter's side when active2 is true, and 9..15 go the
                            // other way. The 8 ball does not set groups.
                            if (itemFlagC == -1) {
                                if (ball.kind > 0 && ball.kind < 8) {
                                    if (active2) {
                                        itemFlagC = 0;
                                    } else {
                                        itemFlagC = 1;
                                    }

                                    if (!active2) {
                                        hoverIndex = 0;
                                    } else {
                                        hoverIndex = 1;
                                    }
                                } else if (ball.kind > 8) {
                                    if (active2) {
                                        itemFlagC = 1;
                                    } else {
                                        itemFlagC = 0;
                                    }

                                    if (active2) {
                                        hoverIndex = 0;
                                    } else {
                                        hoverIndex = 1;
                                    }
                                }
                            }

                            // Outside mode 1, a pocketed ball is sent to the home or away rack
                            // depending on the group owner. The 8 ball goes to whoever is
                            // shooting.
                            if (mode != 1) {
                                if (itemFlagC == -1) {
                                    if (active2) {
                                        assignHomePosition(ball);
                                    } else {
                                        assignAwayPosition(ball);
                                    }
                                } else if (itemFlagC == 0) {
                                    if (ball.kind < 8) {
                                        assignHomePosition(ball);
                                    } else if (ball.kind >= 9 && ball.kind < 16) {
                                        assignAwayPosition(ball);
                                    } else if (ball.kind == 8) {
                                        if (active2) {
                                            assignHomePosition(ball);
                                        } else if (!active2) {
                                            assignAwayPosition(ball);
                                        }
                                    }
                                } else if (itemFlagC == 1) {
                                    if (ball.kind < 8) {
                                        assignAwayPosition(ball);
                                    } else if (ball.kind >= 9 && ball.kind < 16) {
                                        assignHomePosition(ball);
                                    } else if (ball.kind == 8) {
                                        if (active2) {
                                            assignHomePosition(ball);
                                        } else if (!active2) {
                                            assignAwayPosition(ball);
                                        }
                                    }
                                }
                            } else if (mode == 1) {
                                // In mode 1, pocketed balls line up at a fixed spot in pocketing
                                // order. The cue ball takes the current slot without advancing
                                // bounceCount.
                                ball.placed = true;
                                ball.order = bounceCount;
                                if (ball.kind > 0) {
                                    bounceCount++;
                                }

                                ball.posX = GRID_Y_A;
                                ball.posY = GRID_Y_B;
                                if (bounceCount > 1) {
                                    // The first ball is released after one frame. Later balls wait
                                    // a per-pocket delay from ballLaunchDelay, indexed by pocket,
                                    // so ball.index must be 0..5.
                                    ball.delay = ballLaunchDelay[ball.index];
                                } else {
                                    ball.delay = 1;
                                }
                            }

                            ball.lastX = ball.posX;
                            ball.lastY = ball.posY;
                        }
                        break;
                    }
                    case 2: {
                        if (ball.sprite < 17) {
                            if (ball.delay > 0) {
                                ball.delay--;
                                break;
                            }

                            // cooldown2 allows at most one ball to start sliding every two frames,
                            // so racked balls never overlap while moving.
                            if (cooldown2 == 0) {
                                ball.state = 3;
                                cooldown2 = 2;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // The ball slides left 10 px per frame and clamps at its rack slot, 59 +
                        // order*ballRadius.
                        if (ball.posX > (59 + ball.order * ballRadius) * scale) {
                            ball.posX -= (long) (10 * scale);
                            if (ball.posX < (59 + ball.order * ballRadius) * scale) {
                                ball.posX = (59 + ball.order * ballRadius) * scale;
                            }
                        }

                        long table = spawnTable[ball.dir][2];
                        long base = spawnTable[ball.dir][3];
                        long count = dirCounts[(int) table];
                        long frame = ((ball.posY - ball.lastY) / (scale * 3) % count + base + count) % count;
                        ball.frameCol = dirVectors[cellLinks[(int) table][(int) frame]][0];
                        ball.frameRow = dirVectors[cellLinks[(int) table][(int) frame]][1];
                        // Outside mode 1, a racked ball is drawn only when its placed flag matches
                        // the current side.
                        if (mode != 1 && (active2 && !ball.placed || !active2 && ball.placed)) {
                            break;
                        }

                        DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.posX / scale - ballRadius / 2,
                                (int) ball.posY / scale - ballRadius / 2, ball.frameCol * 10, ball.frameRow * 10, ballRadius,
                                ballRadius, 20, (byte) 0, 120);
                        break;
                    }
                    default:
                        break;
                }
            }

            if (cooldown2 > 0) {
                cooldown2--;
            }

            if (++animTick2 > 100) {
                animTick2 = 0;
            }

            drawAnimation();
            if (messageTicks > 0) {
                String text = message;
                int length = text.length();
                // The message reveals one unit per frame. shown is capped at length/2, the whole
                // text is laid out in `columns` per line, and the message closes 30 frames after
                // it is fully shown.
                int perLine = 300 / (Player2.cellSize + 2);
                int columns = Math.max(perLine, length / 2);
                int left = (320 - (Player2.cellSize + 2) * columns) / 2;
                if (messageProgress < 100) {
                    messageProgress++;
                    DrawQueue.fillBackground(graphics, 0);
                }

                int shown = Math.min(messageProgress, length / 2);
                int lineCount = shown / columns + 1;
                int top = (Player2.screenHeight - (length / columns + 1) * 20) / 2;
                int remainder = shown % columns;
                int line;
                for (line = 0; line < lineCount - 1; line++) {
                    DrawQueue.enqueueText((byte) 4, "" + text.substring(line * columns, (line + 1) * columns), left,
                            top + line * 20, 20, 16777215, 1000);
                }

                // line ends pointing at the last partial line. Its substring is bounded by
                // remainder, so text.length() must be at least lineCount*columns.
                DrawQueue.enqueueText((byte) 4, "" + text.substring(line * columns, line * columns + remainder), left,
                        top + line * 20, 20, 16777215, 1000);
                if (messageProgress >= length / 2 + 30) {
                    messageTicks = 0;
                }
            }

            // animStep of -1 means no pocket burst is running. Otherwise 8 frames play, each held
            // for 2 ticks, at the active ball's pocket corner.
            if (animStep > -1) {
                byte[] burstFrames = {0, 1, 2, 3, 4, 5, 6, 7};
                if (animStep / 2 <= 7) {
                    PoolGame.drawPlayer(corners[balls[activeBall].index][0] / scale + ballOffsets[balls[activeBall].index][0] - scrollX,
                            corners[balls[activeBall].index][1] / scale + ballOffsets[balls[activeBall].index][1],
                            burstFrames[animStep / 2], 100);
                    animStep++;
                } else {
                    animStep = -1;
                    // When the burst ends, sprites 17, 18 and 19 set player.anchorX to 100, 50 and
                    // 20 respectively.
                    if (active3) {
                        player.frame = 0;
                        if (balls[activeBall].sprite == 17) {
                            player.anchorX = 100;
                        } else if (balls[activeBall].sprite == 18) {
                            player.anchorX = 50;
                        } else if (balls[activeBall].sprite == 19) {
                            player.anchorX = 20;
                        }

                        player.active = 1;
                    }
                }
            }

            player.advance();
            // Once the player queue drains, a 5-step effect plays, each step held for 2 frames.
            // After it, the active ball's sprite advances by one.
            if (flagB != 0 && player.queuedCount() == 0) {
                if (flagC / 2 < 5) {
                    PoolGame.drawFrame(balls[activeBall].posX / scale - ballRadius / 2 - 19L - scrollX,
                            balls[activeBall].posY / scale - ballRadius / 2 - 18L, flagC / 2, 1000);
                    flagC++;
                } else {
                    flagB = 0;
                    flagC = 0;
                    balls[activeBall].sprite++;
                }
            }

            drawMessage(graphics);
            player.drawDealt(21);
            PoolGame.processEvents();
            player.updateQueue();
            processCurrentEvent();
            // The player phase advances only while no goal animation, flag effect, queued item or
            // pending message blocks it. Otherwise it is stopped.
            if (flagB != 1 && state != 12 && player.queuedCount() <= 0 && messages.size() <= 0) {
                if (player.shown == 1) {
                    player.stepPhase();
                } else {
                    player.drawEffect(600);
                }
            } else if (messages.size() > 0 || state == 12 || flagB == 1) {
                player.stopPhase();
            }

            player.drawOptions(2010);
            if (mode == 1) {
                DrawQueue.enqueueImageAt(66, 40, 3, 20, (byte) 0, 1, 101);
                board.drawPanel(0, 40, 1, 28, 72, 100, true);
                // frameFlagA == 1 shows frameFlagB for a single frame, then returns to the mapY
                // counter. Negative values are shown as 0.
                if (frameFlagA == 0) {
                    short shownY;
                    if (mapY >= 0) {
                        shownY = mapY;
                    } else {
                        shownY = 0;
                    }

                    PoolGame.drawDigits(5, shownY, 52, 56, 0, 100);
                } else if (frameFlagA == 1) {
                    byte shownFlag;
                    if (frameFlagB >= 0) {
                        shownFlag = frameFlagB;
                    } else {
                        shownFlag = 0;
                    }

                    PoolGame.drawDigits(6, shownFlag, 52, 56, 0, 100);
                    frameFlagA = 0;
                }

                updateRoundTimer(500);
            }

            // Dispatch runs after the table is drawn, so handlers for each state draw on top of
            // it.
            switch (state) {
                case 0:
                default:
                    break;
                case 1:
                    simulateShot();
                    break;
                case 2:
                    drawBallIndicator();
                    break;
                case 3:
                    drawPowerBar();
                    break;
                case 4:
                    drawTrajectory();
                    break;
                case 5:
                    switch (subState) {
                        case 0:
                            drawSubMenu();
                            break;
                        case 1:
                            drawShopScreen();
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    drawTabs();
                    break;
                case 7:
                    if (bonusTimer == 2) {
                        drawPowerBar();
                    }
                    break;
                case 8:
                    tickGame();
                    break;
                case 10: {
                    short[][] resultPositions = {{120, 172}, {140, 180}};
                    switch (LevelData.phase) {
                        case 0:
                            helpShown = 1;
                            settleRight();
                            drawPagedText("\u4e0d\u80fd\u78b0\u5230\u7ea2X\u7403\uff0c\u5426\u5219\u7b97\u8f93");
                            break;
                        case 4: {
                            String text = "\u5931\u8d25\u4e86\u3002";
                            helpShown = 1;
                            settleRight();
                            drawPagedText(text);
                            break;
                        }
                        case 5:
                            if (LevelData.timer == 0) {
                                String text = "\u606d\u559c\u4f60\uff0c\u6311\u6218\u6210\u529f\uff01";
                                helpShown = 1;
                                settleRight();
                                drawPagedText(text);
                            } else if (LevelData.timer == 1) {
                                String text = "\u606d\u559c\u4f60\uff0c\u6311\u6218\u6210\u529f\uff01";
                                helpShown = bestScore;
                                settleRight();
                                drawPagedText(text);
                                // The coin reward is half the pocket value of the selected map. It
                                // is granted each frame while bonusFlag is 1, so the flag must be
                                // cleared elsewhere to grant it only once.
                                if (bonusFlag == 1) {
                                    short coins;
                                    PoolGame.queueEvent(coins = (short) (Player2.lookupPocket(board.selected) / 2), (short) 93,
                                            (short) 150, (short) 120);
                                    addCoins(coins);
                                }
                            } else if (LevelData.timer == 2 && player.on == 0) {
                                String text = "\u606d\u559c\u4f60\uff0c\u6311\u6218\u6210\u529f\uff01";
                                helpShown = 1;
                                settleRight();
                                drawPagedText(text);
                                if (bonusFlag == 1) {
                                    short coins;
                                    PoolGame.queueEvent(coins = (short) (Player2.lookupPocket(board.selected) / 2),
                                            (short) (83 - scrollX + 10), (short) 150, (short) 120);
                                    addCoins(coins);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 11:
                    stepIntroAnimation();
                    break;
                case 12:
                    playGoalAnimation();
                    break;
                case 13:
                    if (player.on != 1) {
                        renderPanel(2000);
                    }
                    break;
                case 14:
                    player.updateShots();
                    // The shot replay runs about 26 frames (tick/2 > 12) and then returns to state
                    // 4.
                    if (++player.tick / 2 > 12) {
                        player.clearShots();
                        state = 4;
                    }
                    break;
                case 15:
                    updateBattle();
                    break;
            }
        }
    }
}
