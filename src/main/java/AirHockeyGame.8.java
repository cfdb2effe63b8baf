import java.util.Vector;

/**
 * Game logic kept in static state; positions, speeds and limits are fixed-point, with scale as one
 * unit (1024), so table edges run from 16 to 121 units across and 17 to 172 down.
 */
public final class AirHockeyGame {
    private static int scale = 1024;
    private static int speedScale = 1;
    private static int leftLimit = 16 * scale;
    private static int topLimit = 17 * scale;
    private static int rightLimit = 121 * scale;
    private static int bottomLimit = 172 * scale;
    public static int difficulty = 9;
    int panelHeight = 56;
    private static int state;
    byte phase;
    public static boolean completed;
    public static int cueHitFlag;
    private static int eventTimer;
    private static byte eventFlag;
    private static Ball[] balls;
    private static short ballCount;
    private static short activeBall;
    private static boolean active2;
    private static long targetX;
    private static long targetY;
    private static long powerTarget;
    private static int bonusTimer;
    private static Vector candidateShots = new Vector();
    private static byte hoverIndex;
    private static byte ballsOnTable;
    private static byte[] collected = new byte[17];
    private static byte ballsPocketed;
    public static byte controlMode;
    public static int cursorX;
    public static int cursorY;
    private static long aimTargetX;
    private static long aimTargetY;
    private static byte bonus;
    private static short bonusA;
    private static short bonusB;
    private static int cooldown;
    private static int delayCounter;
    private static int delayLimit;
    private static int ballSpeedFactor;
    private static int bounceLimit;
    private static int hudValueG;
    private static int foulThreshold;
    private static long lastPower;
    private static byte ballRadius;
    private static long clockF;
    private static boolean active3;
    public static PoolGame player;
    private static byte animFrame2;
    private static byte animState;
    private static byte aiReady;

    /**
     * Picks the computer's shot and stores it in targetX, targetY and powerTarget, setting
     * bonusTimer to 1 on every path that reaches the end. level chooses how the candidates are
     * used; mode chooses the power rule when no clean shot exists.
     */
    private static void chooseShotTarget(int level, int targetScore, int hint, int mode) {
        long[] mins;
        long[] candidate = null;
        byte[] excluded = new byte[17];
        candidateShots.removeAllElements();
        // The candidate loop below only looks at balls whose entry in this mask is nonzero, so the
        // mask decides which balls may be aimed at.
        fillMask(excluded, 0);
        // Index 0 is the cue ball and is never a target.
        for (int i = 1; i < activeBall; i++) {
            if (balls[i].out == 0 && excluded[i] != 0) {
                // Six pockets, one candidate per ball and pocket; each result row holds x, y,
                // power, score and a valid flag.
                for (int j = 0; j < 6; j++) {
                    int count = 0;
                    long[] temp;
                    if (balls[i].out != 0) {
                        temp = new long[]{0L, 0L, 0L, 0L, 0L};
                    } else {
                        long toPocketX = buttonBounds[j][0] - balls[i].x;
                        long toPocketY = buttonBounds[j][1] - balls[i].y;
                        long toPocketLength = DrawQueue.isqrt(toPocketX * toPocketX + toPocketY * toPocketY);
                        // point the cue ball has to reach to send the target ball towards the pocket
                        long aimX = balls[i].x - ballRadius * scale * toPocketX / toPocketLength;
                        long aimY = balls[i].y - ballRadius * scale * toPocketY / toPocketLength;
                        long cueX = aimX - balls[0].x;
                        long cueY = aimY - balls[0].y;
                        // The length is used as a divisor below, so a cue ball sitting exactly on
                        // the aim point would divide by zero.
                        long cueLength = (int) DrawQueue.isqrt(cueX * cueX + cueY * cueY);
                        long dot = toPocketX * cueX + toPocketY * cueY;
                        // cosine of the cut angle, scaled by 10000
                        long cosine = dot / toPocketLength * 10000L / cueLength;
                        // Stops the division by zero in shotScore when the cut is a right angle or
                        // the rounding lands on zero.
                        if (cosine == 0) {
                            cosine = 1;
                        }
                        long shotScore = 10000L / cosine;
                        // Only cuts sharper than the 1000 threshold get a speed estimate; wider
                        // cuts are marked unusable below.
                        if (cosine > 1000) {
                            long x = DrawQueue.isqrt(2L * ballSpeedFactor * toPocketLength);
                            int pocketSpeed = (int) (x * 10000L / cosine / bounceLimit);
                            // Cue speed needed: the square root of 2 * friction * distance, plus
                            // the speed the target must carry to the pocket, combined as squares.
                            count = (int) DrawQueue.isqrt(2L * ballSpeedFactor * cueLength + (long) pocketSpeed * pocketSpeed);
                        }
                        // Too thin a cut, or more power than the maximum (hudValueG), gives an
                        // entry with the valid flag at zero, so it is dropped.
                        if (cosine <= 1000 || count > hudValueG) {
                            temp = new long[]{0L, 0L, 0L, shotScore, 0L};
                        } else {
                            boolean flag = false;
                            for (int other = 1; other < ballCount && !flag; other++) {
                                if (other != i && balls[other].out == 0) {
                                    // Perpendicular distance of the other ball from the
                                    // target-to-pocket line, from the 2D cross product divided by
                                    // the line length.
                                    long pocketLineDistance = Math.abs((-(balls[other].x - balls[i].x) * toPocketY + (balls[other].y - balls[i].y) * toPocketX) / toPocketLength);
                                    long cueLineDistance = Math.abs((-(balls[other].x - balls[0].x) * cueY + (balls[other].y - balls[0].y) * cueX) / cueLength);
                                    // A ball farther than one radius from both lines cannot block
                                    // the shot.
                                    if (pocketLineDistance > ballRadius * scale && cueLineDistance > ballRadius * scale) {
                                        continue;
                                    }
                                    if (pocketLineDistance <= ballRadius * scale) {
                                        long stepX = balls[i].x;
                                        long stepY = balls[i].y;
                                        // Walks one unit at a time from the target towards the
                                        // pocket and stops at the cushions, so a ball beyond the
                                        // pocket line but off the table does not block.
                                        for (; stepX > ballRadius * scale / 2 + leftLimit && stepX < rightLimit - ballRadius * scale / 2
                                                && stepY > ballRadius * scale / 2 + topLimit && stepY < bottomLimit - ballRadius * scale / 2;
                                                stepX += scale * toPocketX / toPocketLength, stepY += scale * toPocketY / toPocketLength) {
                                            if (distance(stepX, stepY, balls[other].x, balls[other].y) <= ballRadius * scale) {
                                                flag = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (cueLineDistance <= ballRadius * scale) {
                                        long stepX = balls[0].x;
                                        long stepY = balls[0].y;
                                        // Walks the cue ball's path until it passes the aim point,
                                        // as measured along the pocket direction.
                                        while ((aimX - stepX) * toPocketX > 0) {
                                            if (distance(stepX, stepY, balls[other].x, balls[other].y) <= ballRadius * scale) {
                                                flag = true;
                                                break;
                                            }
                                            stepX += scale * cueX / cueLength;
                                            stepY += scale * cueY / cueLength;
                                        }
                                    }
                                }
                            }
                            if (!flag) {
                                // Adds two units of margin to the needed power and clamps it to
                                // the maximum.
                                long power = Math.min(count + 2 * scale, hudValueG);
                                temp = new long[]{aimX, aimY, power, shotScore, 1L};
                            } else {
                                temp = new long[]{0L, 0L, 0L, shotScore, 0L};
                            }
                        }
                    }
                    if (temp[4] != 0) {
                        long shotX = temp[0];
                        long shotY = temp[1];
                        long shotPower = temp[2];
                        long score = temp[3];
                        mins = new long[6];
                        mins[0] = shotX;
                        mins[1] = shotY;
                        mins[2] = shotPower;
                        mins[3] = score;
                        mins[4] = j;
                        mins[5] = i;
                        candidateShots.addElement(new long[]{shotX, shotY, shotPower, score, j, i});
                    }
                }
            }
        }
        long[] mins2 = null;
        if (candidateShots.size() > 0) {
            // The arrays are twice as long as needed; only the first size() entries are sorted or
            // read.
            long[] values = new long[candidateShots.size() << 1];
            long[] keys = new long[candidateShots.size() << 1];
            for (int index = 0; index < candidateShots.size(); index++) {
                long[] shot = (long[]) candidateShots.elementAt(index);
                values[index] = index;
                // Sort key is the squared distance from the aim point to the pocket's corner, so
                // nearer shots come first.
                keys[index] = (corners[(int) shot[4]][0] - shot[0]) * (corners[(int) shot[4]][0] - shot[0]) + (corners[(int) shot[4]][1] - shot[1]) * (corners[(int) shot[4]][1] - shot[1]);
            }
            // Bubble sort over keys, moving candidate indices with them; after it, candidate[0] is
            // the shot with the smallest key.
            for (int pass = 0; pass < candidateShots.size(); pass++) {
                for (int pos = 0; pos < candidateShots.size() - 1 - pass; pos++) {
                    if (keys[pos] > keys[pos + 1]) {
                        long swapKey = keys[pos];
                        keys[pos] = keys[pos + 1];
                        keys[pos + 1] = swapKey;
                        long swapValue = values[pos];
                        values[pos] = values[pos + 1];
                        values[pos + 1] = swapValue;
                    }
                }
            }
            mins2 = keys;
            candidate = values;
        }
        if (candidateShots.size() > 0) {
            switch (level) {
                case 0:
                    // Level 0 tries shots in order and takes the first one the simulation reports
                    // as pocketing something; if none succeeds it falls to the direct-aim
                    // fallback.
                    for (int index = 0; index < candidateShots.size(); index++) {
                        long[] shot = (long[]) candidateShots.elementAt((int) candidate[index]);
                        long shotX = shot[0];
                        long shotY = shot[1];
                        int randomTenth = 1 + DrawQueue.randomUpTo(9);
                        // Power is chosen at random between 110% of the needed power and the
                        // maximum, in tenths. For example with need 10 and max 30: 11 + (30 - 11)
                        // * 5 / 10 = 20 for a roll of 5.
                        long power = (int) ((hudValueG - shot[2] * 11L / 10L) * randomTenth / 10L + shot[2] * 11L / 10L);
                        if (simulate(shotX, shotY, power, excluded) > 0) {
                            targetX = shotX;
                            targetY = shotY;
                            powerTarget = power;
                            bonusTimer = 1;
                            return;
                        }
                    }
                    break;
                default:
                    if (level > 0) {
                        long[] shot = (long[]) candidateShots.elementAt((int) candidate[0]);
                        // A shot whose aim point is within 10 units of the pocket (squared
                        // distance 100 * scale * scale) is played exactly, with 10% extra power.
                        if (mins2[0] <= 10 * scale * scale * 10) {
                            targetX = shot[0];
                            targetY = shot[1];
                            powerTarget = Math.min(shot[2] * 11L / 10L, hudValueG);
                            bonusTimer = 1;
                            return;
                        }
                        int offsetX = 0;
                        int offsetY = 0;
                        // Higher level gives more aiming error: level 3 is off by -3..+2 units,
                        // level 2 by -1..+1, level 1 by 0..+1, if randomUpTo(n) returns 0..n.
                        if (level == 3) {
                            offsetX = DrawQueue.randomUpTo(5) - 3;
                        } else if (level == 2) {
                            offsetX = DrawQueue.randomUpTo(2) - 1;
                        } else if (level == 1) {
                            offsetX = DrawQueue.randomUpTo(1);
                        }
                        if (level == 3) {
                            offsetY = DrawQueue.randomUpTo(5) - 3;
                        } else if (level == 2) {
                            offsetY = DrawQueue.randomUpTo(2) - 1;
                        } else if (level == 1) {
                            offsetY = DrawQueue.randomUpTo(1);
                        }
                        targetX = shot[0] + offsetX * scale;
                        targetY = shot[1] + offsetY * scale;
                        int randomTenth = 1 + DrawQueue.randomUpTo(9);
                        powerTarget = Math.min((hudValueG - shot[2] * 11L / 10L) * randomTenth / 10L + shot[2] * 11L / 10L, hudValueG);
                        bonusTimer = 1;
                        return;
                    }
                    break;
            }
        }
        // no clean shot found: aim straight at a legal ball
        byte type = (byte) mode;
        byte[] allowed = new byte[17];
        allowed[8] = 0;
        if (hoverIndex == -1) {
            for (int i = 1; i < activeBall; i++) {
                allowed[i] = 1;
            }
            allowed[8] = 0;
        } else if (hoverIndex == 0) {
            int yellowcount = 0;
            for (int i = 1; i < 8; i++) {
                allowed[i] = 1;
            }
            for (int i = 9; i < activeBall; i++) {
                allowed[i] = 0;
            }
            for (int i = 1; i < 8; i++) {
                if (balls[i].out == 0) {
                    yellowcount = 1;
                }
            }
            if (yellowcount == 0) {
                allowed[8] = 1;
            }
        } else if (hoverIndex == 1) {
            int yellowcount = 0;
            for (int i = 1; i < 8; i++) {
                allowed[i] = 0;
            }
            for (int i = 9; i < activeBall; i++) {
                allowed[i] = 1;
            }
            for (int i = 9; i < activeBall; i++) {
                if (balls[i].out == 0) {
                    yellowcount = 1;
                }
            }
            if (yellowcount == 0) {
                allowed[8] = 1;
            }
        }
        // Keeps the highest-numbered allowed ball still on the table; if there is none, the cue
        // ball itself (index 0) is the target.
        int chosen = 0;
        for (int i = 0; i < activeBall; i++) {
            if (allowed[i] == 1 && balls[i].out == 0) {
                chosen = i;
            }
        }
        targetX = balls[chosen].x;
        targetY = balls[chosen].y;
        switch (type) {
            case 0: {
                long shotDistance = (int) DrawQueue.isqrt((balls[chosen].x - balls[0].x) * (balls[chosen].x - balls[0].x)
                        + (balls[chosen].y - balls[0].y) * (balls[chosen].y - balls[0].y));
                // Mode 0 averages 80% of the maximum with the friction-based speed for the
                // distance, which gives a firmer shot.
                powerTarget = Math.min((4 * hudValueG / 5 + DrawQueue.isqrt(2L * ballSpeedFactor * shotDistance)) / 2, hudValueG);
                break;
            }
            case 1: {
                long shotDistance = (int) DrawQueue.isqrt((balls[chosen].x - balls[0].x) * (balls[chosen].x - balls[0].x)
                        + (balls[chosen].y - balls[0].y) * (balls[chosen].y - balls[0].y));
                // Shortens the distance by half of (radius - 4) units, so the cue arrives softly
                // at contact.
                shotDistance -= (ballRadius - 4) * scale / 2;
                powerTarget = Math.min(DrawQueue.isqrt(2L * ballSpeedFactor * shotDistance), hudValueG);
                break;
            }
            case 2: {
                // Modes 2 and 3 mix the soft and firm rules at random; mode 2 picks soft for two
                // of three rolls if randomBetween includes both ends.
                byte roll = (byte) DrawQueue.randomBetween(0, 2);
                long shotDistance = (int) DrawQueue.isqrt((balls[chosen].x - balls[0].x) * (balls[chosen].x - balls[0].x)
                        + (balls[chosen].y - balls[0].y) * (balls[chosen].y - balls[0].y));
                shotDistance -= (ballRadius - 4) * scale / 2;
                if (roll > 0) {
                    powerTarget = Math.min(DrawQueue.isqrt(2L * ballSpeedFactor * shotDistance), hudValueG);
                } else {
                    powerTarget = Math.min((4 * hudValueG / 5 + DrawQueue.isqrt(2L * ballSpeedFactor * shotDistance)) / 2, hudValueG);
                }
                break;
            }
            case 3: {
                byte roll = (byte) DrawQueue.randomBetween(0, 1);
                long shotDistance = (int) DrawQueue.isqrt((balls[chosen].x - balls[0].x) * (balls[chosen].x - balls[0].x)
                        + (balls[chosen].y - balls[0].y) * (balls[chosen].y - balls[0].y));
                shotDistance -= (ballRadius - 4) * scale / 2;
                if (roll > 0) {
                    powerTarget = Math.min(DrawQueue.isqrt(2L * ballSpeedFactor * shotDistance), hudValueG);
                } else {
                    powerTarget = Math.min((4 * hudValueG / 5 + DrawQueue.isqrt(2L * ballSpeedFactor * shotDistance)) / 2, hudValueG);
                }
                break;
            }
        }
        bonusTimer = 1;
    }

    /**
     * Cue-strike sequence: in step 0 the cue draws back, step 1 holds for a frame, and step 2
     * releases the shot and resets per-shot tracking.
     */
    private static void updateIntro() {
        // limit is halfway between the chosen power (cooldown) and the maximum, so stronger shots
        // draw the cue back further.
        int limit = hudValueG - (hudValueG - cooldown) / 2;
        switch (delayCounter) {
            case 0:
                // Drawback step per frame, at least 1 so the draw phase always ends.
                int step = limit / (scale << 2);
                if (step == 0) {
                    step = 1;
                }
                delayLimit += step;
                clockF += step * 5 * scale / 2;
                if (delayLimit > limit / (scale << 1)) {
                    delayCounter = 1;
                    delayLimit = 0;
                }
                break;

            case 1:
                if (++delayLimit > 0) {
                    delayCounter = 2;
                    delayLimit = 0;
                }
                break;

            case 2:
                clockF = ballRadius * scale / 2;
                updateMovement();
                Achievements.resetStatic();
                active3 = active2;
                // Direction comes from the aim point; it is later divided by its length, so only
                // the direction matters.
                balls[0].vx = (aimTargetX - balls[0].x) / speedScale;
                balls[0].vy = (aimTargetY - balls[0].y) / speedScale;
                long vel = balls[0].vx * balls[0].vx + balls[0].vy * balls[0].vy;
                balls[0].directionLength = (int) DrawQueue.isqrt(vel);
                balls[0].speed = cooldown;
                // If the aim point is on the cue ball there is no direction, so the length is
                // forced to 1 and the speed to 0 to avoid dividing by zero.
                if (balls[0].directionLength == 0) {
                    balls[0].directionLength = 1;
                    balls[0].speed = 0;
                }
                balls[0].speedX = (balls[0].speed * balls[0].vx) / balls[0].directionLength;
                balls[0].speedY = (balls[0].speed * balls[0].vy) / balls[0].directionLength;
                // Spin direction mixes the perpendicular (side spin, bonusA) and the reverse
                // direction (top spin, bonusB) of the shot.
                balls[0].spinX = -bonusA * balls[0].vy - bonusB * balls[0].vx;
                balls[0].spinY = bonusA * balls[0].vx - bonusB * balls[0].vy;
                balls[0].spinLength = (int) DrawQueue.isqrt(balls[0].spinX * balls[0].spinX + balls[0].spinY * balls[0].spinY);
                if (balls[0].spinLength == 0L) {
                    balls[0].spinLength = 1L;
                }
                if (bonusA != 0) {
                    Achievements.resetFlag = (byte) 1;
                }
                // Spin takes up to twice the power at an offset of 90. 80% of that spin energy
                // comes off the linear speed, which never drops below one unit.
                balls[0].topSpin = (cooldown << 1) * Math.abs(bonusB) / 90;
                balls[0].sideSpin = (cooldown << 1) * Math.abs(bonusA) / 90;
                balls[0].speed = (int) (cooldown - (balls[0].topSpin + balls[0].sideSpin) * 800L / 1000L);
                if (balls[0].speed <= 0L) {
                    balls[0].speed = scale;
                }
                lastPower = balls[0].speed;
                if (bonusA > 0) {
                    balls[0].sideSpinSign = 1;
                } else {
                    balls[0].sideSpinSign = -1;
                }
                // Resets the per-shot pocket record; only entries 0 to 15 are cleared, so entry 16
                // keeps its old value.
                for (int i = 0; i < 16; i++) {
                    collected[i] = -1;
                }
                ballsPocketed = 0;
                ballsOnTable = -1;
                eventFlag = 0;
                player.clearChoice();
                aiReady = (byte) 1;
                for (int i = 0; i < ballCount; i++) {
                    balls[i].hitCount = 0;
                    balls[i].missCount = 0;
                }
                eventTimer = 0;
                state = 0;
                delayLimit = 2;
                tickCooldown();
                // A full-power shot shakes the screen; the full power is hudValueG in normal play
                // and foulThreshold when active2 is set.
                if (cooldown == hudValueG && !active2 || cooldown == foulThreshold && active2) {
                    PoolGame.startShake((byte) 10, (byte) 1);
                }
                break;
        }
    }

    /**
     * Starts the spin-selector overlay in its slide-in state.
     */
    private static void resetAnimation() {
        bonus = 1;
        animState = 0;
        animFrame2 = 0;
    }

    /**
     * Starts the slide-out without restarting it if it is already running.
     */
    private static void switchToExitAnim() {
        if (animState != 2) {
            animFrame2 = 0;
            animState = 2;
        }
    }

    /**
     * Draws the spin-selector overlay. State 0 slides in over five frames, state 1 is idle with
     * blinking arrows, and state 2 slides out then hides it by clearing bonus.
     */
    private static void drawAnimation() {
        if (bonus == 0) {
            return;
        }
        // Source rectangles (x, y, width, height) for the four arrow sprites in each of two
        // frames.
        byte[][] turn = new byte[][]{new byte[]{0, 0, 10, 23}, new byte[]{11, 0, 10, 23}, new byte[]{22, 1, 23, 10}, new byte[]{22, 12, 23, 10}};
        byte[][] legacy = new byte[][]{new byte[]{0, 0, 8, 19}, new byte[]{9, 0, 8, 19}, new byte[]{18, 1, 19, 8}, new byte[]{18, 10, 19, 8}};
        if (animState == 1) {
            DrawQueue.enqueueImage(113, 15, 90, 20, (byte) 0, 995);
            DrawQueue.enqueueImage(112, 29, 104, 20, (byte) 0, 996);
            DrawQueue.enqueueImage(159, 45 + bonusA, 120 + bonusB, 3, (byte) 0, 997);
            DrawQueue.enqueueArc((byte) 2, 45 + bonusA - 3, 120 + bonusB - 3, 7, 7, 0, 360, true, 20, 16711680, 997);
            // Swaps the arrow frame every two ticks to make them blink.
            if (((animFrame2 / 2) % 2) == 0) {
                DrawQueue.enqueueRegion(117, 23, 120, legacy[0][0], legacy[0][1], legacy[0][2], legacy[0][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(117, 68, 120, legacy[1][0], legacy[1][1], legacy[1][2], legacy[1][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(117, 45, 98, legacy[2][0], legacy[2][1], legacy[2][2], legacy[2][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(117, 45, 143, legacy[3][0], legacy[3][1], legacy[3][2], legacy[3][3], 3, (byte) 0, 997);
            } else if (((animFrame2 / 2) % 2) == 1) {
                DrawQueue.enqueueRegion(116, 23, 120, turn[0][0], turn[0][1], turn[0][2], turn[0][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(116, 68, 120, turn[1][0], turn[1][1], turn[1][2], turn[1][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(116, 45, 98, turn[2][0], turn[2][1], turn[2][2], turn[2][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(116, 45, 143, turn[3][0], turn[3][1], turn[3][2], turn[3][3], 3, (byte) 0, 997);
            }
            if (++animFrame2 >= 100) {
                animFrame2 = 0;
            }
        } else if (animState == 0) {
            byte[] posY = new byte[]{-40, -22, 48, 70, 90};
            // animFrame2 must stay within 0..4 here; the check below resets it after frame 4,
            // before it can index past posY.
            short y = posY[animFrame2];
            DrawQueue.enqueueImage(113, 15, y, 20, (byte) 0, 1000);
            DrawQueue.enqueueImage(112, 29, y + 14, 20, (byte) 0, 1001);
            DrawQueue.enqueueImage(159, 45 + bonusA, y + 14 + 16 + bonusB, 3, (byte) 0, 997);
            DrawQueue.enqueueArc((byte) 2, 45 + bonusA - 3, y + 14 + 16 + bonusB - 3, 7, 7, 0, 360, true, 20, 16711680, 997);
            DrawQueue.enqueueRegion(117, 23, y + 14 + 16, legacy[0][0], legacy[0][1], legacy[0][2], legacy[0][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 68, y + 14 + 16, legacy[1][0], legacy[1][1], legacy[1][2], legacy[1][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 45, y + 14 + 16 - 22, legacy[2][0], legacy[2][1], legacy[2][2], legacy[2][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 45, y + 14 + 16 + 23, legacy[3][0], legacy[3][1], legacy[3][2], legacy[3][3], 3, (byte) 0, 997);
            if (++animFrame2 > 4) {
                animFrame2 = 0;
                animState = 1;
            }
        } else if (animState == 2) {
            // The sixth entry is never reached, since the frame resets after index 4.
            byte[] posY = new byte[]{90, 70, 47, 30, -40, -40};
            short y = posY[animFrame2];
            DrawQueue.enqueueImage(113, 15, y, 20, (byte) 0, 995);
            DrawQueue.enqueueImage(112, 29, y + 14, 20, (byte) 0, 996);
            DrawQueue.enqueueImage(159, 45 + bonusA, y + 14 + 16 + bonusB, 3, (byte) 0, 997);
            DrawQueue.enqueueArc((byte) 2, 45 + bonusA - 3, y + 14 + 16 + bonusB - 3, 7, 7, 0, 360, true, 20, 16711680, 997);
            DrawQueue.enqueueRegion(117, 23, y + 14 + 16, legacy[0][0], legacy[0][1], legacy[0][2], legacy[0][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 68, y + 14 + 16, legacy[1][0], legacy[1][1], legacy[1][2], legacy[1][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 45, y + 14 + 16 - 22, legacy[2][0], legacy[2][1], legacy[2][2], legacy[2][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 45, y + 14 + 16 + 23, legacy[3][0], legacy[3][1], legacy[3][2], legacy[3][3], 3, (byte) 0, 997);
            if (++animFrame2 > 4) {
                bonus = 0;
                animState = 0;
                animFrame2 = 0;
            }
        }
    }
}
