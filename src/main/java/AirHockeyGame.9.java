import java.util.Vector;

public final class AirHockeyGame {
    private static int scale = 1 << 10;
    private static int speedScale = 1;
    private static int leftLimit = 16 * scale;
    private static int topLimit = 17 * scale;
    private static int rightLimit = 121 * scale;
    private static int bottomLimit = 172 * scale;
    public static int difficulty = 9;

    int panelHeight = 56;
    private static int state;
    private static int mode;
    static int difficulty2;
    byte phase;
    public static boolean completed;
    public static byte[] ballFlags = new byte[9];
    public static short[] powerLevels = {200, 220, 260, 280, 300, 320, 400};
    private static short[] attackRangeX = {50, 60, 70, 80, 90, 100, 150};
    private static short[] attackRangeY = {50, 60, 70, 80, 90, 100, 150};
    private static byte[] levelTable = {1, 1, 1, 1, 1, 2, 2};
    private static int currentGear;
    private static int currentSpeed;
    private static short frameCounter;
    public static byte aiMode;
    private static Vector messages = new Vector();
    static int bestScore;
    private static Ball[] balls;
    private static boolean active2;
    public static byte controlMode;
    private static byte loopCounter;
    private static byte[] buffer = new byte[10];
    public static int pageDone;
    private static long aimTargetX;
    private static long aimTargetY;
    private static int cooldown;
    private static int hudValueG;
    private static int foulThreshold;
    private static byte ballRadius;
    private static boolean ballInPlay;
    private static long clockC;
    private static long clockD;
    private static long clockE;
    private static long clockF;
    private static long clockI;
    static short scrollX;
    public static LevelData menuScreen = new LevelData();
    public static Achievements renderer = new Achievements();
    public static PoolGame player;
    public static Player2 board;
    private static byte buttonFlagD;
    private static int barX = 31; // 力量条的起点坐标横
    private static int barY = 215; // 力量条的起点坐标竖

    /**
     * Returns {newVelX, newVelY, bounced}, where bounced is 1 when the velocity changed and 0
     * otherwise. Positions are fixed point with 1024 units per pixel, and cellX and cellY are
     * whole pixels.
     */
    private static long[] bounceOffBounds(long posX, long posY, long velX, long velY, long stepX, long stepY) {
        long nextX = posX + stepX;
        long nextY = posY + stepY;
        long cellX = posX / (long) scale;
        long cellY = posY / (long) scale;
        long[] result;
        // Diagonal edges near the corners and the middle of the long sides
        if (cellX <= 26L && cellY <= 27L || cellY >= 82L && cellY <= 105L || cellY >= 161L && cellX <= 27L || cellX >= 108L && cellY <= 26L || cellX >= 111L && cellY >= 162L) {
            long[] reflected;
            if (cellX <= 26L && cellY <= 27L) {
                // Each band has two 45-degree lines, written as x-y or x+y thresholds in pixels;
                // the numbers belong to the table art and must change together with it.
                if (cellX - cellY >= 5L) {
                    reflected = reflectAcrossLine(velX, velY, 1L, -1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }

                if (cellX - cellY <= -3L) {
                    reflected = reflectAcrossLine(velX, velY, -1L, 1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }
            } else if (cellY >= 82L && cellY <= 105L && cellX <= 20L) {
                if (cellX + cellY <= 103L) {
                    reflected = reflectAcrossLine(velX, velY, -1L, -1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }

                if (cellX - cellY <= -83L) {
                    reflected = reflectAcrossLine(velX, velY, -1L, 1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }
            } else if (cellY >= 82L && cellY <= 105L && cellX >= 115L) {
                if (cellX - cellY >= 31L) {
                    reflected = reflectAcrossLine(velX, velY, 1L, -1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }

                if (cellX + cellY >= 220L) {
                    reflected = reflectAcrossLine(velX, velY, 1L, 1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }
            } else if (cellX <= 27L && cellY >= 161L) {
                if (cellX + cellY <= 183L) {
                    reflected = reflectAcrossLine(velX, velY, -1L, -1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }

                if (cellX + cellY >= 192L) {
                    reflected = reflectAcrossLine(velX, velY, 1L, 1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }
            } else if (cellX >= 108L && cellY <= 26L) {
                if (cellX + cellY <= 132L) {
                    reflected = reflectAcrossLine(velX, velY, -1L, -1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }

                if (cellX + cellY >= 140L) {
                    reflected = reflectAcrossLine(velX, velY, 1L, 1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }
            } else if (cellX >= 111L && cellY >= 162L) {
                if (cellX - cellY >= -46L) {
                    reflected = reflectAcrossLine(velX, velY, 1L, -1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }

                if (cellX - cellY <= -55L) {
                    reflected = reflectAcrossLine(velX, velY, -1L, 1L);
                    return new long[]{reflected[0], reflected[1], 1L};
                }
            }

            return new long[]{velX, velY, 0L};
        } else {
            // Straight walls are tested on the next position, shrunk by half the ball radius.
            // Example: with ballRadius 8 the left wall sits at 16*1024+4*1024, which is pixel 20.
            // Only one axis flips per call, so the left and right walls win over the top and
            // bottom.
            if (nextX <= (long) (ballRadius * scale / 2 + leftLimit)) {
                velX = -velX;
                result = new long[]{velX, velY, 1L};
            } else if (nextX >= (long) (rightLimit - ballRadius * scale / 2)) {
                velX = -velX;
                result = new long[]{velX, velY, 1L};
            } else if (nextY <= (long) (ballRadius * scale / 2 + topLimit)) {
                velY = -velY;
                result = new long[]{velX, velY, 1L};
            } else if (nextY >= (long) (bottomLimit - ballRadius * scale / 2)) {
                velY = -velY;
                result = new long[]{velX, velY, 1L};
            } else {
                result = new long[]{velX, velY, 0L};
            }

            return result;
        }
    }

    // Flips the velocity's component along the given normal; a velocity not heading along the normal is kept
    private static long[] reflectAcrossLine(long velX, long velY, long normalX, long normalY) {
        // A dot product at or below zero means the velocity already points away from the wall side
        // this normal names, so it is returned unchanged; this stops a ball that lingers inside a
        // corner band from flipping back and forth every step.
        if (velX * normalX + velY * normalY <= 0L) {
            return new long[]{velX, velY};
        } else {
            // Unit normals such as (1,-1) are raised to fixed point so that the products below
            // keep precision; a normal already at or above scale is used as given.
            if (normalX < (long) scale) {
                normalX *= (long) scale;
                normalY *= (long) scale;
            }

            long tangentX = -normalY;
            long tangentY = normalX;
            // Projection of the velocity onto the tangent; the divisor is never zero because the
            // normal is nonzero. Example: velocity (1024,0) against normal (1024,-1024) gives
            // tangent part (512,512) and normal part (512,-512), so the result is (0,1024).
            long tangentPartX = ((velX * tangentX + velY * tangentY) * tangentX) / (tangentX * tangentX + tangentY * tangentY);
            long tangentPartY = ((velX * tangentX + velY * tangentY) * tangentY) / (tangentX * tangentX + tangentY * tangentY);
            long normalPartX = ((velX * normalX + velY * normalY) * normalX) / (normalX * normalX + normalY * normalY);
            long normalPartY = ((velX * normalX + velY * normalY) * normalY) / (normalX * normalX + normalY * normalY);
            // Tangent part kept, normal part negated; integer division can lose a unit or two of
            // speed per reflection.
            return new long[]{tangentPartX + -normalPartX, tangentPartY + -normalPartY};
        }
    }

    /**
     * Returns 1 once the pixel is on or past the outer frame, which is one pixel wider than the
     * wall limits; the caller uses it to stop a path that has escaped.
     */
    private static byte isOutsideField(long cellX, long cellY) {
        return cellX > 15L && cellX < 122L && cellY > 15L && cellY < 173L ? (byte) 0 : (byte) 1;
    }

    /**
     * Draws the dotted aim guide for the current shot, walking one pixel per step. It draws the
     * cue ball's path up to the first ball it would hit, then the struck ball's path and the cue
     * ball's deflected path. It adds shapes to the draw queue and changes no game state except
     * buttonFlagD.
     */
    private static void simulateShot() {
        long[] step = new long[2];
        long targetX = 0L;
        long targetY = 0L;
        // buttonFlagD runs from 0 to 119 and wraps, so the dash phase shifts each frame and the
        // dotted line seems to move.
        int dashCounter = buttonFlagD / 3 % 5;
        ++buttonFlagD;
        long contactX = -1L;
        if (buttonFlagD >= 120) {
            buttonFlagD = 0;
        }

        int lineColor;
        if (ballFlags[0] < 1 && Player2.stats[0] < 1) {
            lineColor = 16777215;
        } else {
            lineColor = 16776960;
        }

        // Only the direction is used, so dividing by speedScale changes just the rounding. Aiming
        // at the ball's own position draws nothing.
        long dirX = (aimTargetX - balls[0].x) / (long) speedScale;
        long dirY = (aimTargetY - balls[0].y) / (long) speedScale;
        long lengthSquared = dirX * dirX + dirY * dirY;
        long dirLength = DrawQueue.isqrt(lengthSquared);
        if (dirLength == 0L) {
            return;
        }

        // The step has a length of about one pixel (1024 units). Example: a direction of (3,4)
        // with length 5 gives a step of (614,819).
        step[0] = (long) scale * dirX / dirLength;
        step[1] = (long) scale * dirY / dirLength;
        long pathX = balls[0].x + step[0];
        long pathY = balls[0].y + step[1];
        long[] hit = findFirstBallOnPath(pathX, pathY, step[0], step[1], 0L, 0L);
        long hitData = hit[0];
        long hitIndex = hit[1];
        int hitFlag = (int) hit[2];
        if (hitFlag == 1) {
            targetX = balls[(int) hitIndex].x;
            targetY = balls[(int) hitIndex].y;
        }

        if (mode != 1) {
            // The step budget is the guide length in pixels, and the gear is how many cushion
            // bounces the guide may show. Both come from the difficulty tables and rise with the
            // player's bonus stats.
            currentSpeed = powerLevels[difficulty2] + 100 * ballFlags[0];
            currentGear = levelTable[difficulty2] + ballFlags[4];
        } else if (mode == 1) {
            currentSpeed = powerLevels[difficulty2] + 100 * Player2.stats[0];
            currentGear = levelTable[difficulty2] + Player2.stats[4];
        }

        long bounceCount = 0L;
        int stepCount = 0;
        int hasContact = 0;

        while (stepCount < currentSpeed) {
            ++stepCount;
            // Contact is tested before stepping, so hitting a ball ends the cue path at the
            // contact point.
            if (hitFlag == 1 && collisionProbe(targetX, targetY, pathX, pathY)[2] == 1L) {
                hasContact = 1;
                long backX = pathX - step[0];
                long backY = pathY - step[1];
                if (collisionProbe(targetX, targetY, backX, backY)[2] == 0L) {
                    // Halve the last step until the point of contact is found
                    while (Math.abs(backX + backY - pathX - pathY) > 10L) {
                        long midX = (pathX + backX) / 2L;
                        long midY = (pathY + backY) / 2L;
                        if (collisionProbe(targetX, targetY, midX, midY)[2] == 1L) {
                            pathX = midX;
                            pathY = midY;
                        } else {
                            backX = midX;
                            backY = midY;
                        }
                    }
                }

                contactX = pathX / (long) scale;
                break;
            }

            pathX += step[0];
            pathY += step[1];
            long cellX = pathX / 1024L;
            long cellY = pathY / 1024L;
            // Bounce checks run only near the walls, in the same 22..115 by 23..166 pixel band
            // that all three path loops use.
            if (cellX < 22L || cellX > 115L || cellY < 23L || cellY > 166L) {
                long[] bounce = bounceOffBounds(pathX, pathY, dirX, dirY, step[0], step[1]);
                dirX = bounce[0];
                dirY = bounce[1];
                long bounced = bounce[2];
                if (bounced > 0L) {
                    step[0] = (long) scale * dirX / dirLength;
                    step[1] = (long) scale * dirY / dirLength;
                    // After a bounce the first ball on the new line is found again, so the guide
                    // can show a carom off a cushion.
                    hit = findFirstBallOnPath(pathX, pathY, step[0], step[1], hitData, hitIndex);
                    hitData = hit[0];
                    hitIndex = hit[1];
                    hitFlag = (int) hit[2];
                    if (hitFlag == 1) {
                        targetX = balls[(int) hitIndex].x;
                        targetY = balls[(int) hitIndex].y;
                    }

                    bounceCount += bounced;
                    // Going past the bounce budget, or leaving the field, ends the loop by using
                    // up the remaining steps.
                    if (bounceCount > (long) currentGear) {
                        stepCount = currentSpeed;
                    }
                }

                if (isOutsideField(cellX, cellY) > 0) {
                    stepCount = currentSpeed;
                }
            }

            if (dashCounter > 0) {
                --dashCounter;
            } else {
                long drawX = cellX - (long) scrollX;
                DrawQueue.enqueueShape((byte) 3, (int) drawX, (int) cellY, (int) drawX, (int) cellY, 0, lineColor, 60);
                dashCounter = 5;
            }
        }

        // The follow-on paths are drawn only when contact came before the step budget ran out.
        if (hasContact == 1 && stepCount < currentSpeed) {
            long objDirX = balls[(int) hitIndex].x - pathX;
            long objDirY = balls[(int) hitIndex].y - pathY;
            long objDirLength = DrawQueue.isqrt(objDirX * objDirX + objDirY * objDirY);
            if (objDirLength == 0L) {
                objDirLength = 1L;
            }

            long cueDirX;
            long cueDirY;
            // The cross-product sign picks which perpendicular the cue ball takes. A dead-straight
            // hit gives (0,0), so the cue ball's path goes nowhere.
            if (dirX * objDirY - objDirX * dirY > 0L) {
                cueDirX = objDirY;
                cueDirY = -objDirX;
            } else if (dirX * objDirY - objDirX * dirY < 0L) {
                cueDirX = -objDirY;
                cueDirY = objDirX;
            } else {
                cueDirX = 0L;
                cueDirY = 0L;
            }

            long cueDirLength = DrawQueue.isqrt(cueDirX * cueDirX + cueDirY * cueDirY);
            if (cueDirLength == 0L) {
                cueDirLength = 1L;
            }

            // The projection of the shot onto each outgoing direction splits the step budget
            // between the two balls. If both shares add to zero, the divisions below divide by
            // zero.
            long objShare = (dirX * objDirX + dirY * objDirY) / objDirLength;
            long cueShare = (dirX * cueDirX + dirY * cueDirY) / cueDirLength;
            long objSteps;
            long cueSteps;
            if (mode != 1) {
                objSteps = (long) attackRangeX[difficulty2] * objShare / (objShare + cueShare) + (long) (100 * ballFlags[0]);
                cueSteps = (long) attackRangeY[difficulty2] * cueShare / (objShare + cueShare) + (long) (100 * ballFlags[0]);
            } else {
                objSteps = (long) attackRangeX[difficulty2] * objShare / (objShare + cueShare) + (long) (100 * Player2.stats[0]);
                cueSteps = (long) attackRangeY[difficulty2] * cueShare / (objShare + cueShare) + (long) (100 * Player2.stats[0]);
            }

            // Path of the struck ball
            step[0] = (long) scale * objDirX / objDirLength;
            step[1] = (long) scale * objDirY / objDirLength;
            long objX = pathX + step[0];
            long objY = pathY + step[1];
            long objCount = 0L;
            long cueCount = 0L;

            while (objCount < objSteps) {
                ++objCount;
                objX += step[0];
                objY += step[1];
                long cellX = objX >> 10;
                long cellY = objY >> 10;
                if (cellX < 22L || cellX > 115L || cellY < 23L || cellY > 166L) {
                    long[] bounce = bounceOffBounds(objX, objY, objDirX, objDirY, step[0], step[1]);
                    objDirX = bounce[0];
                    objDirY = bounce[1];
                    long bounced = bounce[2];
                    if (bounced > 0L) {
                        step[0] = (long) scale * objDirX / objDirLength;
                        step[1] = (long) scale * objDirY / objDirLength;
                        // The struck ball keeps adding to the cue path's bounce total, while the
                        // cue ball's deflected path starts its own count at 1 below.
                        bounceCount += bounced;
                        if (bounceCount > (long) currentGear) {
                            objCount = objSteps;
                        }
                    }

                    if (isOutsideField(cellX, cellY) > 0) {
                        objCount = objSteps;
                    }
                }

                if (dashCounter > 0) {
                    --dashCounter;
                } else {
                    long drawX = cellX - (long) scrollX;
                    DrawQueue.enqueueShape((byte) 3, (int) drawX, (int) cellY, (int) drawX, (int) cellY, 0, lineColor, 60);
                    dashCounter = 5;
                }
            }

            // Path of the cue ball after the contact
            long cueBounceCount = 1L;
            step[0] = (long) scale * cueDirX / cueDirLength;
            step[1] = (long) scale * cueDirY / cueDirLength;
            long cueX = pathX + step[0];
            long cueY = pathY + step[1];

            while (cueCount < cueSteps) {
                ++cueCount;
                cueX += step[0];
                cueY += step[1];
                long cellX = cueX >> 10;
                long cellY = cueY >> 10;
                if (cellX < 22L || cellX > 115L || cellY < 23L || cellY > 166L) {
                    long[] bounce = bounceOffBounds(cueX, cueY, cueDirX, cueDirY, step[0], step[1]);
                    cueDirX = bounce[0];
                    cueDirY = bounce[1];
                    long bounced = bounce[2];
                    if (bounced > 0L) {
                        step[0] = (long) scale * cueDirX / cueDirLength;
                        step[1] = (long) scale * cueDirY / cueDirLength;
                        cueBounceCount += bounced;
                        if (cueBounceCount > (long) currentGear) {
                            cueCount = cueSteps;
                        }
                    }

                    if (isOutsideField(cellX, cellY) > 0) {
                        cueCount = cueSteps;
                    }
                }

                if (dashCounter > 0) {
                    --dashCounter;
                } else {
                    long drawX = cellX - (long) scrollX;
                    DrawQueue.enqueueShape((byte) 3, (int) drawX, (int) cellY, (int) drawX, (int) cellY, 0, lineColor, 60);
                    dashCounter = 5;
                }
            }
        }

        if (contactX != -1L) {
            long endCellX = pathX / (long) scale;
            long endCellY = pathY / (long) scale;
            // Centers the 9x9 ring on the contact pixel and moves it into screen space by
            // subtracting scrollX.
            short markX = (short) ((int) (endCellX - (long) (ballRadius / 2) - (long) scrollX));
            short markY = (short) ((int) (endCellY - (long) (ballRadius / 2)));
            int markLayer = 61;
            int markColor = lineColor;
            // Small ring marking where the cue ball meets the target
            byte[][] ringOffsets = new byte[][]{{1, 1}, {4, 0}, {7, 1}, {8, 4}, {7, 7}, {4, 8}, {1, 7}, {0, 4}};

            for (int k = 0; k < 8; ++k) {
                DrawQueue.enqueueShape((byte) 3, markX + ringOffsets[k][0], markY + ringOffsets[k][1], markX + ringOffsets[k][0] + 1, markY + ringOffsets[k][1], 0, markColor,
                        markLayer);
            }
        }

    }

    private static void drawPowerBar() {
        int barMax;
        if (state == 7) {
            barMax = hudValueG;
        } else {
            barMax = foulThreshold;
        }

        // Fill height out of 124 pixels
        int fillHeight = cooldown * 124 / barMax;
        if (fillHeight > 124) {
            fillHeight = 124;
        }

        if (cooldown >= barMax) {
            fillHeight = 124;
        }

        if (cooldown <= 0) {
            fillHeight = 0;
        }

        // The HUD moves 230 pixels to the right whenever scrollX is zero or positive.
        DrawQueue.enqueueRegion(213, barX + (scrollX < 0 ? 0 : 230), barY, 56, 0, 28, 142, 36, (byte) 0, 503);
        DrawQueue.enqueueRegion(213, barX + 7 + (scrollX < 0 ? 0 : 230), barY - 9, 84, 142 - fillHeight, 13, fillHeight, 36, (byte) 0, 510);
    }

    /**
     * Draws five parallel aim lines out from the cue ball: the center line plus offsets of one and
     * two pixels on each side. It runs updateMovement first so that the clock values match this
     * frame. clockE is the divisor throughout and must not be zero.
     */
    private static void drawTrajectory() {
        if (!ballInPlay || state == 2) {
            return;
        }
        if (state == 2 || state == 0) {
            return;
        }
        updateMovement();

        int[] guideColors = new int[]{16777215, 16505789, 16505789, 8421504, 8421504};
        int[] ballColors = new int[]{0, 16711808, 8421631, 255, 16744448, 33023, 65535};

        long[] nearX = new long[5];
        long[] nearY = new long[5];
        long[] farX = new long[5];
        long[] farY = new long[5];

        // Near segments start clockF units along the aim line and run 100 pixels. Far segments
        // start 100 pixels later, run clockI-100 pixels, and take their color from difficulty2.
        nearX[0] = balls[0].x + clockF * clockC / clockE;
        nearY[0] = balls[0].y + clockF * clockD / clockE;
        farX[0] = balls[0].x + (clockF + 100L * (long) scale) * clockC / clockE;
        farY[0] = balls[0].y + (clockF + 100L * (long) scale) * clockD / clockE;

        // Parallel lines offset sideways from the aim line
        long perpX = -clockD;
        long perpY = clockC;
        long aimLength = clockE;
        nearX[1] = nearX[0] + (long) scale * perpX / aimLength;
        nearY[1] = nearY[0] + (long) scale * perpY / aimLength;
        nearX[2] = nearX[0] - (long) scale * perpX / aimLength;
        nearY[2] = nearY[0] - (long) scale * perpY / aimLength;
        nearX[3] = nearX[0] + 2 * (long) scale * perpX / aimLength;
        nearY[3] = nearY[0] + 2 * (long) scale * perpY / aimLength;
        nearX[4] = nearX[0] - 2 * (long) scale * perpX / aimLength;
        nearY[4] = nearY[0] - 2 * (long) scale * perpY / aimLength;
        farX[1] = farX[0] + (long) scale * perpX / aimLength;
        farY[1] = farY[0] + (long) scale * perpY / aimLength;
        farX[2] = farX[0] - (long) scale * perpX / aimLength;
        farY[2] = farY[0] - (long) scale * perpY / aimLength;
        farX[3] = farX[0] + 2 * (long) scale * perpX / aimLength;
        farY[3] = farY[0] + 2 * (long) scale * perpY / aimLength;
        farX[4] = farX[0] - 2 * (long) scale * perpX / aimLength;
        farY[4] = farY[0] - 2 * (long) scale * perpY / aimLength;

        for (int k = 0; k < 5; ++k) {
            DrawQueue.enqueueShape(
                    (byte) 3,
                    (int) nearX[k] / scale - scrollX,
                    (int) nearY[k] / scale,
                    (int) (nearX[k] + 100L * (long) scale * clockC / clockE) / scale - scrollX,
                    (int) (nearY[k] + 100L * (long) scale * clockD / clockE) / scale,
                    20,
                    guideColors[k],
                    99);
            DrawQueue.enqueueShape(
                    (byte) 3,
                    (int) farX[k] / scale - scrollX,
                    (int) farY[k] / scale,
                    (int) (farX[k] + (clockI - 100L) * (long) scale * clockC / clockE) / scale - scrollX,
                    (int) (farY[k] + (clockI - 100L) * (long) scale * clockD / clockE) / scale,
                    20,
                    ballColors[difficulty2],
                    99);
        }
    }

    private static void tickGame() {
        String firstLine;
        String secondLine;
        active2 = true;

        ++frameCounter;
        // Achievement checks happen once, on frame 19, one frame before the taunt messages.
        if (frameCounter == 19) {
            if (controlMode == 1) {
                if (renderer.shotCount <= 1) {
                    Achievements.unlock(Achievements.achFirstGoal);
                }
            } else if (renderer.shotCount <= 1) {
                Achievements.unlock(Achievements.achNineBall);
            }
        }

        // A taunt and a reply are queued per round only in aiMode 1 with controlMode not 0. The
        // reply goes to slot round+1, and rounds beyond 7 get none.
        if (frameCounter == 20 && aiMode == 1 && controlMode != 0) {
            switch (board.round) {
                case 0:
                    firstLine = "这只是正常发挥罢了。";
                    queueMessage(firstLine, 0);
                    secondLine = "放水而已啦。不要太得意。";
                    queueMessage(secondLine, (byte) (board.round + 1));
                    break;
                case 1:
                    firstLine = "回家练个几年再来吧！哈哈！";
                    queueMessage(firstLine, 0);
                    secondLine = "让让你而已。";
                    queueMessage(secondLine, (byte) (board.round + 1));
                    break;
                case 2:
                    firstLine = "就这种程度还敢跟我叫嚣！可笑！";
                    queueMessage(firstLine, 0);
                    secondLine = "今天发挥有失水准啊！";
                    queueMessage(secondLine, (byte) (board.round + 1));
                    break;
                case 3:
                    firstLine = "这下你该认输了吧！";
                    queueMessage(firstLine, 0);
                    secondLine = "让你的，你懂吗。";
                    queueMessage(secondLine, (byte) (board.round + 1));
                    break;
                case 4:
                    firstLine = "我战无不胜！";
                    queueMessage(firstLine, 0);
                    secondLine = "失败是成功它妈妈。";
                    queueMessage(secondLine, (byte) (board.round + 1));
                    break;
                case 5:
                    firstLine = "你注定永远赢不了我的，小朋友。";
                    queueMessage(firstLine, 0);
                    secondLine = "错觉，这一定是错觉！";
                    queueMessage(secondLine, (byte) (board.round + 1));
                    break;
                case 6:
                    firstLine = "你和我不是同一等级的！";
                    queueMessage(firstLine, 0);
                    secondLine = "放水而已啦。不要太得意。";
                    queueMessage(secondLine, (byte) (board.round + 1));
                    break;
                case 7:
                    firstLine = "早就跟你说你实力不够，还是回家玩去吧。";
                    queueMessage(firstLine, 0);
                    secondLine = "让让你而已。";
                    queueMessage(secondLine, (byte) (board.round + 1));
                    break;
            }
        }

        // Keeps the counter above 20 without letting the short overflow, so the checks for frames
        // 19 and 20 never run again.
        if (frameCounter > 1000) {
            frameCounter = 900;
        }

        // Once the messages are cleared, a synthetic key -5 is fed to handleKey every frame to
        // move on.
        if (frameCounter > 20 && messages.size() == 0) {
            handleKey(-5);
        }

        updateUnits();
    }

    private static void clearBuffer() {
        for (int k = 0; k < 10; ++k) {
            buffer[k] = 0;
        }
    }

    static void resetTickFlag() {
        loopCounter = 0;
    }
}
