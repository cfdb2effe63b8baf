public final class AirHockeyGame {
    private static int scale = 1024;
    private static int speedScale = 1;
    public static int difficulty = 9;

    private static int mode;
    byte flag;
    static int bestScore;
    private static int eventTimer;

    private static Ball[] balls;
    private static short ballCount;
    private static short activeBall;
    private static Ball[] powerList;

    private static boolean active2;

    private static int itemCount;
    private static byte itemFlagC;
    private static byte hoverIndex;
    private static byte ballsOnTable;

    private static int ballSpeedFactor;
    private static long lastPower;

    private static int hudValueI;

    public static PoolGame player;

    private static byte keyB;
    private static byte hasQueue;
    private static byte[] buttonBuffer = new byte[17];
    private static byte buttonFlagA;

    public static byte[][] ballGroups;
    public static byte[][] frameMask;

    /**
     * Counts the balls of one group still in play (state 0): indices 1..7 for group 0, 9..15 for
     * group 1. p_active picks which of itemFlagC or hoverIndex selects the group; -1 returns 8,
     * and any other value returns 0.
     */
    public static byte countFree(boolean p_active) {
        byte count = 0;
        if (p_active) {
            if (itemFlagC == 0) {
                for (int i = 1; i < 8; i++) {
                    if (balls[i].state == 0)
                        count++;
                }
                return count;
            } else if (itemFlagC == 1) {
                for (int i = 9; i < 16; i++) {
                    if (balls[i].state == 0)
                        count++;
                }
                return count;
            } else if (itemFlagC == -1) {
                return 8;
            }
        } else if (!p_active) {
            if (hoverIndex == 0) {
                for (int i = 1; i < 8; i++) {
                    if (balls[i].state == 0)
                        count++;
                }
                return count;
            } else if (hoverIndex == 1) {
                for (int i = 9; i < 16; i++) {
                    if (balls[i].state == 0)
                        count++;
                }
                return count;
            } else if (hoverIndex == -1) {
                return 8;
            }
        }
        return 0;
    }

    // Advances the real table by one tick: moves balls, handles pots, applies friction and spin.
    private static void updateUnits() {
        long maxTime = 0;
        for (int k = 0; k < ballCount; k++) {
            balls[k].travelled = 0;
            if (balls[k].speed >= maxTime)
                maxTime = balls[k].speed;
        }
        // Sub-step count comes from the fastest ball, so with scale 1024 a top speed of 5120 gives
        // 5 sub-steps this tick. Slower balls stop moving once travelled exceeds their speed.
        long steps = maxTime / scale;
        for (int i1 = 0; i1 < steps; i1++) {
            for (int idx = 0; idx < ballCount; idx++) {
                // Only balls with state 0 move; a potted ball keeps state 1 and is skipped until
                // something resets it.
                if (balls[idx].travelled <= balls[idx].speed && balls[idx].speed != 0 && balls[idx].state == 0) {
                    updateBallPhysics(balls[idx], balls);
                    if (isNearSpot(balls[idx])) {
                        // The sound cue plays only for fast pots, above 10 * scale.
                        if (balls[idx].speed > 10 * scale) {
                            player.drawDealtOne((byte) balls[idx].number, 30);
                        }
                        // Index 0 is the cue ball. Potting it adds 10 to itemCount instead of 1,
                        // so a caller can tell a scratch apart from an ordinary pot.
                        if (idx != 0) {
                            balls[idx].speed = 0;
                            itemCount++;
                            balls[idx].state = 1;
                            balls[idx].frame = 0;
                            if (active2 && player.visible == 1) {
                                byte[] mask;
                                // Builds the legality mask for the current side so that only a
                                // ball that was legal to pot gets removed from the display.
                                fillMask(mask = new byte[17], 1);
                                if (mask[idx] == 1) {
                                    player.removeDealt((byte) balls[idx].number);
                                }
                            }
                            if (mode == 1) {
                                byte ballId;
                                byte i = ballId = (byte) idx;
                                if (hasQueue != 0 && i != 0) {
                                    keyB = i;
                                }
                                // The last row of ballGroups always ends with a free slot. The
                                // potted id goes into that slot, then the row is regrown by one so
                                // a new empty slot sits at the end. For example, a row {3,0}
                                // becomes {3,5,0} after ball 5 is potted.
                                byte p = (byte) ballGroups.length;
                                byte pLen = (byte) ballGroups[(p - 1)].length;
                                ballGroups[(p - 1)][(pLen - 1)] = ballId;
                                byte[] newRow = new byte[pLen + 1];
                                for (int k = 0; k < pLen; k++) {
                                    newRow[k] = ballGroups[(p - 1)][k];
                                }
                                ballGroups[(p - 1)] = null;
                                ballGroups[(p - 1)] = newRow;
                                // pLen is the row length before growth, so the hit cue fires from
                                // the second pot in the row onward.
                                if (pLen >= 2) {
                                    player.queueHit(pLen, (short) 500);
                                }
                                byte q = (byte) frameMask.length;
                                byte qEnd;
                                // frameMask groups consecutive ball ids into runs. The first group
                                // starts as one slot and takes the first pot directly. Each later
                                // pot either extends the last run, when the entry before its
                                // trailing slot is ballId - 1, or starts a new two-slot run.
                                if ((qEnd = (byte) frameMask[(q - 1)].length) == 1 && q == 1) {
                                    frameMask[(q - 1)][(qEnd - 1)] = ballId;
                                    byte[] newCol = new byte[qEnd + 1];
                                    for (int k = 0; k < qEnd; k++) {
                                        newCol[k] = frameMask[(q - 1)][k];
                                    }
                                    frameMask[(q - 1)] = newCol;
                                } else if (frameMask[(q - 1)][(qEnd - 2)] == ballId - 1) {
                                    frameMask[(q - 1)][(qEnd - 1)] = ballId;
                                    byte[] newCol = new byte[qEnd + 1];
                                    for (int k = 0; k < qEnd; k++) {
                                        newCol[k] = frameMask[(q - 1)][k];
                                    }
                                    frameMask[(q - 1)] = null;
                                    frameMask[(q - 1)] = newCol;
                                    player.queueMiss((byte) -1, (short) 500);
                                } else if (frameMask[(q - 1)][(qEnd - 2)] != ballId - 1) {
                                    // The new run is {ballId, 0}, which keeps the trailing-slot
                                    // layout used when a run is extended.
                                    byte[][] newGroups = new byte[q + 1][0];
                                    for (int k = 0; k < q; k++) {
                                        newGroups[k] = frameMask[k];
                                    }
                                    newGroups[q] = new byte[2];
                                    newGroups[q][0] = ballId;
                                    frameMask = newGroups;
                                }
                            }
                        } else {
                            balls[idx].speed = 0;
                            itemCount += 10;
                            balls[idx].state = 1;
                            balls[idx].frame = 0;
                        }
                    }
                }
            }
        }
        for (int k = 0; k < ballCount; k++) {
            if (balls[k].speed != 0) {
                // Friction is strongest above 2 * scale and weaker at lower speeds: with factor 8
                // it takes 8, 6 and 4 per tick.
                if (balls[k].speed > 2 * scale) {
                    balls[k].speed -= ballSpeedFactor;
                } else if (balls[k].speed > scale) {
                    balls[k].speed -= (ballSpeedFactor * 3) / 4;
                } else {
                    balls[k].speed -= (ballSpeedFactor << 1) / 4;
                }
                // Clamping to zero also resets the direction to 0 and its length to 1, so later
                // divisions by dirLength never divide by zero.
                if (balls[k].speed <= 0) {
                    balls[k].speed = 0;
                    balls[k].dirX = 0;
                    balls[k].dirY = 0;
                    balls[k].dirLength = 1;
                }
            }
        }
        if (balls[0].spinPower > 0) {
            long hudPower;
            // Spin takes hold only once the cue ball slows. At 70% of the shot power or above,
            // only a tenth of hudValueI applies. Between 70% and 50%, the amount ramps linearly
            // from that tenth up to the full value. Below 50%, the full hudValueI applies. For
            // example, with lastPower 1000 and speed 600, the result is halfway along that ramp.
            if (balls[0].speed < lastPower * 700 / 1000) {
                if (balls[0].speed >= lastPower * 500 / 1000) {
                    hudPower = (int) ((hudValueI - hudValueI / 10) * (lastPower * 700 / 1000 - balls[0].speed)
                            / (lastPower * 200 / 1000) + hudValueI / 10);
                } else {
                    hudPower = hudValueI;
                }
            } else {
                hudPower = hudValueI / 10;
            }
            // Never spend more spin than remains, so spinPower only reaches zero and never goes
            // negative from this step.
            if (hudPower > balls[0].spinPower) {
                hudPower = balls[0].spinPower;
            }
            // Velocity is rebuilt from speed and the unit direction, spin is added as a second
            // vector, and the sum becomes the new direction. dirLength is set to the new speed, so
            // dirX/dirLength stays a unit ratio.
            balls[0].velX = balls[0].speed * balls[0].dirX / balls[0].dirLength;
            balls[0].velY = balls[0].speed * balls[0].dirY / balls[0].dirLength;
            balls[0].spinVelX = hudPower * balls[0].spinX / balls[0].spinLength;
            balls[0].spinVelY = hudPower * balls[0].spinY / balls[0].spinLength;
            balls[0].velX += balls[0].spinVelX;
            balls[0].velY += balls[0].spinVelY;
            balls[0].speed = (int) MathUtil.isqrt(balls[0].velX * balls[0].velX + balls[0].velY * balls[0].velY);
            balls[0].dirX = balls[0].velX;
            balls[0].dirY = balls[0].velY;
            balls[0].dirLength = balls[0].speed;
            balls[0].spinPower -= hudPower;
            if (balls[0].spinPower < 0) {
                balls[0].spinPower = 0;
                balls[0].spinX = 0;
                balls[0].spinY = 0;
                balls[0].spinLength = 1;
            }
        }
        if (balls[0].cooldown > 0) {
            // The cooldown drops by a fifth of scale each tick and is clamped at zero.
            balls[0].cooldown -= scale / 5;
            if (balls[0].cooldown < 0)
                balls[0].cooldown = 0;
        }
    }

    // Plays a shot on a copy of the table; returns 1 if the first potted ball is allowed by simMask.
    private static int simulate(long tx, long ty, long power, byte[] simMask) {
        // Clears the pot-order record. Only the first 16 slots are reset, while the buffer has 17
        // entries.
        for (int i1 = 0; i1 < 16; i1++) {
            buttonBuffer[i1] = -1;
        }
        buttonFlagA = 0;
        // Copies every field into powerList so the simulation never moves the real balls.
        for (int i1 = 0; i1 < ballCount; i1++) {
            powerList[i1].dirX = balls[i1].dirX;
            powerList[i1].dirY = balls[i1].dirY;
            powerList[i1].dirLength = balls[i1].dirLength;
            powerList[i1].x = balls[i1].x;
            powerList[i1].y = balls[i1].y;
            powerList[i1].spinX = balls[i1].spinX;
            powerList[i1].spinY = balls[i1].spinY;
            powerList[i1].spinLength = balls[i1].spinLength;
            powerList[i1].spinPower = balls[i1].spinPower;
            powerList[i1].cooldown = balls[i1].cooldown;
            powerList[i1].travelled = balls[i1].travelled;
            powerList[i1].state = balls[i1].state;
            powerList[i1].lastHit = balls[i1].lastHit;
            powerList[i1].radius = balls[i1].radius;
            powerList[i1].velX = balls[i1].velX;
            powerList[i1].velY = balls[i1].velY;
            powerList[i1].speed = balls[i1].speed;
            powerList[i1].spinVelX = balls[i1].spinVelX;
            powerList[i1].spinVelY = balls[i1].spinVelY;
        }
        // Aim point minus the cue position gives the direction. A zero-length aim is replaced with
        // length 1 and zero speed, so the shot does nothing instead of dividing by zero.
        powerList[0].dirX = (tx - powerList[0].x) / speedScale;
        powerList[0].dirY = (ty - powerList[0].y) / speedScale;
        powerList[0].dirLength = MathUtil.isqrt(powerList[0].dirX * powerList[0].dirX + powerList[0].dirY * powerList[0].dirY);
        powerList[0].speed = power;
        // Stored in the shared lastPower, so the real update's spin ramp uses the most recently
        // simulated power.
        lastPower = powerList[0].speed;
        eventTimer = 1;
        if (powerList[0].dirLength == 0) {
            powerList[0].dirLength = 1;
            powerList[0].speed = 0;
        }
        powerList[0].spinPower = 0;
        powerList[0].cooldown = 0;
        itemCount = 0;
        ballsOnTable = -1;
        int i1 = 0;
        while (true) {
            int maxK = 0;
            int allIdle = 1;
            for (int i4 = 0; i4 < ballCount; i4++) {
                // The idle check reads the real balls' state. A ball potted for real (state 1)
                // keeps the simulation running until the step limits return.
                if (powerList[i4].speed != 0 || balls[i4].state == 1) {
                    allIdle = 0;
                    break;
                }
            }
            if (allIdle == 1) {
                if (buttonFlagA == 0) {
                    return 0;
                } else {
                    // When everything has stopped, the shot counts as good if any recorded pot is
                    // allowed by simMask.
                    for (int i4 = 0; i4 < buttonFlagA; i4++) {
                        if (simMask[buttonBuffer[i4]] == 1) {
                            return 1;
                        }
                    }
                    return 0;
                }
            }
            for (int i4 = 0; i4 < ballCount; i4++) {
                powerList[i4].travelled = 0;
                if (powerList[i4].speed >= maxK)
                    maxK = (int) powerList[i4].speed;
            }
            int steps = maxK / scale;
            // ballsOnTable starts at -1 and is not changed here, so this early check is skipped
            // unless something else sets it.
            if (i1 == 0 && ballsOnTable >= 0) {
                i1 = 1;
                if (simMask[ballsOnTable] == 0) {
                    return 0;
                }
            }
            for (int s = 0; s < steps; s++) {
                for (int ballNo = 0; ballNo < ballCount; ballNo++) {
                    if (powerList[ballNo].travelled <= powerList[ballNo].speed && powerList[ballNo].speed != 0) {
                        updateBallPhysics(powerList[ballNo], powerList);
                        if (isNearSpot(powerList[ballNo])) {
                            // Records each ball only once, in pot order. The index is capped at
                            // 10, so later pots keep overwriting slot 10 without moving forward.
                            if (buttonBuffer[buttonFlagA] == -1) {
                                buttonBuffer[buttonFlagA] = (byte) ballNo;
                                if (++buttonFlagA == 10)
                                    buttonFlagA = 10;
                            }
                            if (ballNo != 0) {
                                if (ballNo != 8) {
                                    powerList[ballNo].state = 2;
                                    powerList[ballNo].speed = 0;
                                    // Potted simulated balls are moved far off the table, each to
                                    // a distinct spot, so they cannot collide with anything.
                                    powerList[ballNo].x = -100000000 - (ballNo * 10000000);
                                    powerList[ballNo].y = -100000000 - (ballNo * 10000000);
                                    itemCount++;
                                } else if (ballNo == 8 && simMask[8] == 0) {
                                    return 0;
                                }
                            } else if (ballNo == 0) {
                                // A cue-ball pot in the simulation always rates the shot 0.
                                powerList[ballNo].state = 2;
                                powerList[ballNo].speed = 0;
                                powerList[ballNo].x = -100000000 - (ballNo * 10000000);
                                powerList[ballNo].y = -100000000 - (ballNo * 10000000);
                                itemCount = 0;
                                return 0;
                            }
                        }
                    }
                }
            }
            for (int k = 0; k < ballCount; k++) {
                if (powerList[k].speed != 0) {
                    // The simulation uses flat friction, without the speed bands of the real
                    // update, so its results are only an approximation.
                    powerList[k].speed -= ballSpeedFactor;
                    if (powerList[k].speed <= 0) {
                        powerList[k].speed = 0;
                        powerList[k].dirX = 0;
                        powerList[k].dirY = 0;
                        powerList[k].dirLength = 1;
                    }
                }
            }
            if (powerList[0].spinPower > 0) {
                int hudPower;
                // A simplified spin rule: either the full hudValueI or nothing, switching at 70%
                // of the shot power.
                if (powerList[0].speed < lastPower * 7 / 10) {
                    hudPower = hudValueI;
                } else {
                    hudPower = 0;
                }
                powerList[0].velX = powerList[0].speed * powerList[0].dirX / powerList[0].dirLength;
                powerList[0].velY = powerList[0].speed * powerList[0].dirY / powerList[0].dirLength;
                powerList[0].spinVelX = hudPower * powerList[0].spinX / powerList[0].spinLength;
                powerList[0].spinVelY = hudPower * powerList[0].spinY / powerList[0].spinLength;
                powerList[0].velX += powerList[0].spinVelX;
                powerList[0].velY += powerList[0].spinVelY;
                powerList[0].speed = MathUtil.isqrt(powerList[0].velX * powerList[0].velX + powerList[0].velY * powerList[0].velY);
                powerList[0].dirX = powerList[0].velX;
                powerList[0].dirY = powerList[0].velY;
                powerList[0].dirLength = powerList[0].speed;
                powerList[0].spinPower -= hudPower;
                if (powerList[0].spinPower < 0) {
                    powerList[0].spinPower = 0;
                }
            }
            if (powerList[0].cooldown > 0) {
                // The cooldown decays by a fixed 10 here, rather than by scale / 5.
                powerList[0].cooldown -= 10;
                if (powerList[0].cooldown < 0)
                    powerList[0].cooldown = 0;
            }
        }
    }

    // Marks which balls a player may legally pot (1) or not (0).
    private static void fillMask(byte[] mask, int kind) {
        // In mode 1 every ball from index 1 is legal. Otherwise 8 is illegal unless the chosen
        // group has no ball left in play. kind 0 reads hoverIndex and kind 1 reads itemFlagC, with
        // -1 meaning the group is still open so every ball except 8 is legal.
        if (mode != 1) {
            mask[8] = 0;
            if (kind == 0) {
                if (hoverIndex == -1) {
                    for (int i = 1; i < activeBall; i++) {
                        mask[i] = 1;
                    }
                    mask[8] = 0;
                } else if (hoverIndex == 0) {
                    int anyBall = 0;
                    for (int i = 1; i < 8; i++) {
                        mask[i] = 1;
                    }
                    // The loops run up to activeBall, so the upper range depends on activeBall,
                    // not on a fixed 16.
                    for (int i = 9; i < activeBall; i++) {
                        mask[i] = 0;
                    }
                    for (int i = 1; i < 8; i++) {
                        if (balls[i].state == 0) {
                            anyBall = 1;
                        }
                    }
                    if (anyBall == 0) {
                        mask[8] = 1;
                    }
                } else if (hoverIndex == 1) {
                    int anyBall = 0;
                    for (int i = 1; i < 8; i++) {
                        mask[i] = 0;
                    }
                    for (int i = 9; i < activeBall; i++) {
                        mask[i] = 1;
                    }
                    for (int i = 9; i < activeBall; i++) {
                        if (balls[i].state == 0) {
                            anyBall = 1;
                        }
                    }
                    if (anyBall == 0) {
                        mask[8] = 1;
                    }
                }
            } else {
                if (kind == 1) {
                    if (itemFlagC == -1) {
                        for (int i = 1; i < activeBall; i++) {
                            mask[i] = 1;
                        }
                        mask[8] = 0;
                    } else if (itemFlagC == 0) {
                        int anyBall = 0;
                        for (int i = 1; i < 8; i++) {
                            mask[i] = 1;
                        }
                        for (int i = 9; i < activeBall; i++) {
                            mask[i] = 0;
                        }
                        for (int i = 1; i < 8; i++) {
                            if (balls[i].state == 0) {
                                anyBall = 1;
                            }
                        }
                        if (anyBall == 0) {
                            mask[8] = 1;
                        }
                    } else if (itemFlagC == 1) {
                        int anyBall = 0;
                        for (int i = 1; i < 8; i++) {
                            mask[i] = 0;
                        }
                        for (int i = 9; i < activeBall; i++) {
                            mask[i] = 1;
                        }
                        for (int i = 9; i < activeBall; i++) {
                            if (balls[i].state == 0) {
                                anyBall = 1;
                            }
                        }
                        if (anyBall == 0) {
                            mask[8] = 1;
                        }
                    }
                }
            }
        } else if (mode == 1) {
            for (int i = 1; i < ballCount; i++) {
                mask[i] = 1;
            }
        }
    }

}
