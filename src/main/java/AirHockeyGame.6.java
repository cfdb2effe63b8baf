public final class AirHockeyGame {
    private static int scale = 1024; // 坐标缩放因子
    private static int leftLimit = 16*scale; // 台面左边界
    private static int topLimit = 17*scale; // 台面上边界
    private static int rightLimit = 121*scale; // 台面右边界
    private static int bottomLimit = 172*scale; // 台面下边界
    private static int GRID_Y_A = 137*scale; // 第一方归位区x坐标
    private static int GRID_Y_B = 230*scale; // 第一方归位区y坐标
    private static int GRID_Y_C = 137*scale; // 第二方归位区x坐标
    private static int GRID_Y_D = 230*scale; // 第二方归位区y坐标
    private static int MARGIN_A = 8*scale; // 袋口入袋距离
    private static int MARGIN_B = 8*scale; // 2、3号袋口入袋距离
    private static int MARGIN_C = 9*scale; // 袋口吸引范围
    static short scrollX = (short)0; // 台面水平滚动偏移
    public static int difficulty = 9;
    int panelHeight = 56;
    private static int state;
    private static int mode;
    byte phase;
    public static int score2;
    static byte hold;
    public static byte gameMode;
    public static byte ballFlags[] = new byte[9];
    public static short powerLevels[] = {200, 220, 260, 280, 300, 320, 400};
    static byte angleTable[] = {23, 26, 28, 31, 34, 37, 40};
    public static short ballMasses[] = {200, 100, 100, 200, 250, 180, 500, 500, 180};
    private static byte ballGrabbed;
    public static byte aiMode;
    private static int eventTimer;
    private static Ball balls[]; // 所有球，0号为母球
    private static short ballCount;
    private static short activeBall;
    private static boolean active2;
    private static int bonusTimer;
    private static byte bounceCount; // 第一方已归位的球数
    private static byte awayCount; // 第二方已归位的球数
    private static byte itemFlagC;
    private static byte ballsOnTable; // 母球首次碰到的球号，-1 表示尚未碰到
    public static byte controlMode;
    private static int ballSpeedFactor; // 低速碰撞时的加速量
    private static int dampingFactor; // 撞墙阻尼（千分比）
    private static int bounceLimit; // 球与球碰撞阻尼（千分比）
    private static byte ballRadius; // 两球圆心的碰撞距离（未缩放）
    public static Achievements renderer  = new Achievements();
    public static Player2 board;
    private static byte keyA; // 台面滚动方向 -1/0/1
    private static byte[] ballLaunchDelay = {2, 7, 4, 11, 14, 17}; // 第一方按袋口编号的归位码
    static private byte[] awayOrder = {7, 2, 11, 4, 17, 14}; // 第二方按袋口编号的归位码
    private static byte colorIndex;
    private static byte aiReady;
    private static byte cooldown3; // 碰撞音冷却计数
    private static byte resetFlag; // 是否允许播放碰撞音
    private static byte cooldown4 = 10; // 碰撞音冷却初始值
    /**
     * Scrolling left starts only from offset 0, and scrolling right only from the far end.
     */
    private static void settleLeft() { if(scrollX == 0) keyA = -1; }
    private static void settleRight() { if(scrollX <= -182) keyA = 1; }

    private static void stepRotation() {
        if (keyA != 0) {
            if (keyA == -1) {
                System.out.println("22222222222222222222222222222");
                // Scroll offset stays within [-182, 0] and moves 16 per step; reaching either end
                // clears keyA.
                if (scrollX <= -182) { scrollX = -182; keyA = 0; return; }
                scrollX = (short)(scrollX - 16);
            } else if (keyA == 1) {
                if (scrollX >= 0)    { scrollX = 0;   keyA = 0; return; }
                scrollX = (short)(scrollX + 16);
            }
        }
    }

    private static void drawHighlight(int x, int y, int flags) {
        // Small offsets grow with distance from (83,148), so the highlight shifts away from that
        // point; for example, x = 105 gives dx = 1.
        byte dx = (byte) ((x - 83) / 22);
        byte dy = (byte) ((y - 148) * 3 / 130);
        // The highlight is drawn only when the spot lies inside the cushions by half a ball plus 2
        // units.
        if(x > leftLimit / scale + ballRadius/2 + 2 && x < rightLimit / scale -ballRadius/2 - 2 &&
           y > topLimit  / scale + ballRadius/2 + 2 && y < bottomLimit / scale - ballRadius/2 - 2)
            DrawQueue.enqueueArc((byte)2, (x+dx)-scrollX -4, (y+dy)-4, 9, 9,
                                         0, 360, true, 20, 0x282828, 3);
    }

    private static void resetToKickoff() {
        resetSpeed();
        state = 2;
        // Kickoff puts the game in state 2 and clears the grab and colour state.
        queueMessage("请发任意球", 1);
        ballGrabbed = 0; colorIndex = 0;
    }

    private static void resetRound() {
        // The round reset moves to state 7 and clears the bonus timer.
        active2 = false; state = 7; bonusTimer = 0;
        resetSpeed();
    }

    private static void settleBallAndCount() {
        int offset = 0;
        balls[8].status = 0; // 状态
        balls[8].speed = 0;
        for (;;) {
            // 从原位向右逐格寻找不与台上其他球重叠的位置
            long spotX = balls[8].spotX + offset*ballRadius;
            long spotY = balls[8].spotY;
            int blocked = 0;
            for (int i = 0; i < ballCount; i++) {
                // Only balls with status 0 are on the table and can block the spot.
                if (i != 8 && balls[i].status == 0) {
                    long[] xy = collisionProbe(spotX, spotY, balls[i].x, balls[i].y);
                    if (xy[2] == 1) { blocked = 1; break; }
                }
            }
            if (blocked == 0) {
                balls[8].x = spotX;
                balls[8].y = spotY;

                findFreeSpot();
                int firstCount = 0;
                int secondCount = 0;
                // Counts run over indices 1 to activeBall-1. Balls with status 3 are tallied by
                // side, and the totals overwrite both counters.
                for (int i = 1; i < activeBall; i++) {
                    if(balls[i].firstSide == true && balls[i].status == 3) firstCount++;
                    else if (balls[i].firstSide == false && balls[i].status == 3) secondCount++;
                }
                bounceCount = (byte)firstCount;
                awayCount = (byte)secondCount;
                return;
            }
            offset++; // 放不下，向右挪一格
        }
    }

    private static void handleTurnEvents() {
        state = 8;
        if (controlMode == 1) {
            // Achievements are checked only when controlMode is 1; the free-ball count ones need
            // mode 2.
            if (renderer.bestStreak >= 5) {
                Achievements.unlock((int) Achievements.achTenBall);
            }
            byte freeCount = countFree(false) ;
            if (mode == 2) {
                if (freeCount == 3) Achievements.unlock((int) Achievements.achFortySeven);
                if (freeCount >= 4)  Achievements.unlock((int) Achievements.achFortyEight);
            }
        }
        // Only item kinds 1 to 7 mark a map as visited.
        if(aiMode == 1 && board.itemKind > 0 && board.itemKind < 8) {
            Achievements.markMapVisited((byte)board.itemKind);
        }
    }

    private static void assignHomePosition(Ball ball) {
        ball.firstSide = true;
        ball.slot = bounceCount;
        // Balls 0 and 8 take a slot but do not advance the count.
        if(ball.index > 0 & ball.index != 8) {
            bounceCount++;
        }
        ball.x = GRID_Y_A;
        ball.y = GRID_Y_B;
        // The first placed ball gets code 1; later balls look up their pocket (0 to 5) in the
        // per-side table.
        if (bounceCount> 1) {
            ball.pocketCode = ballLaunchDelay[ball.pocket];
        } else ball.pocketCode = 1;
    }

    private static void assignAwayPosition(Ball ball) {
        ball.firstSide = false;
        ball.slot = awayCount;
        if(ball.index > 0 & ball.index != 8) {
            awayCount++;
        }
        ball.x = GRID_Y_C; ball.y = GRID_Y_D;
        if (awayCount > 1) {
            ball.pocketCode = awayOrder[ball.pocket];
        } else ball.pocketCode = 1;
    }

    /**
     * Squared distances are taken in long to avoid overflow, and only the root is narrowed to int.
     */
    private static int distance(long x1, long y1, long x2, long y2) {
        return  (int)((DrawQueue.isqrt((x1 - x2)*(x1 - x2)
                                       + ( y1 - y2)*(y1 - y2))));
    }

    private static void reflectVelocity(Ball ball, int normalX, int normalY) {
        // Nothing happens unless the ball moves along the normal (positive dot product), so a ball
        // already heading away is not reflected twice.
        if(ball.dirX * normalX + ball.dirY * normalY <= 0) return;
        ball.vx = ball.speed * ball.dirX / ball.dirLength;
        ball.vy = ball.speed * ball.dirY / ball.dirLength;
        // Unit normals of ±1 are scaled by 1024 so the integer divisions in the projections keep
        // precision.
        if (normalX < scale) {
            normalX *= scale;
            normalY *= scale;
        }
        long tangentX = -normalY;
        long tangentY = normalX;
        // Project the velocity onto the tangent and normal. Example: normal (1024,-1024), velocity
        // (2048,0) gives normal part (1024,-1024) and tangent part (1024,1024); after reversal the
        // velocity is (0,2048).
        long tanVx = (ball.vx * tangentX + ball.vy * tangentY) * tangentX / (tangentX * tangentX + tangentY * tangentY);
        long tanVy = (ball.vx * tangentX + ball.vy * tangentY) * tangentY / (tangentX * tangentX + tangentY * tangentY);
        long normVx = (ball.vx * normalX + ball.vy * normalY) * normalX / (normalX * normalX + normalY * normalY);
        long normVy = (ball.vx * normalX + ball.vy * normalY) * normalY / (normalX * normalX + normalY * normalY);
        // 切向分量保留，法向分量反向
        ball.vx = tanVx + -normVx;
        ball.vy = tanVy + -normVy;
        // dampingFactor is per mille; 800 keeps 80% of each component.
        ball.vx = (int)(ball.vx * dampingFactor / 1000);
        ball.vy = (int)(ball.vy * dampingFactor / 1000);
        ball.speed = (int)DrawQueue.isqrt(ball.vx*ball.vx + ball.vy*ball.vy);
        ball.dirX = ball.vx; ball.dirY = ball.vy;
        // dirLength is always a divisor, so it is forced to 1 when the ball stops.
        if(ball.speed == 0) ball.dirLength = 1;
        else
            ball.dirLength = ball.speed;
    }

    /**
     * Returns at once when there is no side spin, so velocity and spin stay untouched.
     */
    private static void applyFriction(Ball ball, long normalX, long normalY) {
        // 球自转对运动的影响
        if(ball.sideSpin == 0) return;
        ball.vx = ball.speed * ball.dirX / ball.dirLength;
        ball.vy = ball.speed * ball.dirY / ball.dirLength;
        // The push is perpendicular to the contact normal, and its side is set by sideSpinSign.
        // Its length is 1000 times the normal's length, so it is normalised below.
        long pushX = -ball.sideSpinSign * 1000L * normalY;
        long pushY = ball.sideSpinSign * 1000L * normalX;
        long pushLength = (int)DrawQueue.isqrt(pushX*pushX + pushY*pushY);
        // Example: sideSpin 1000 becomes 800, then spent = 494 and 306 remains.
        ball.sideSpin = (int)(ball.sideSpin*800L/1000L); // 自旋力随时间递减
        long spent = (int)(ball.sideSpin*618L) / 1000;
        ball.sideSpin -= spent;
        long deltaX = spent * pushX / pushLength;
        long deltaY = spent * pushY / pushLength;
        // Half of the spent spin goes into the velocity, and the other half into the rolling spin
        // further down.
        ball.vx += deltaX / 2;
        ball.vy += deltaY / 2;
        ball.speed = (int)DrawQueue.isqrt(ball.vx*ball.vx + ball.vy*ball.vy);
        ball.dirX = ball.vx;
        ball.dirY = ball.vy;
        ball.dirLength = ball.speed;
        if(ball.dirLength == 0) ball.dirLength = 1;
        // spin 为旋转总量，spinX/spinDirX 为x分量，spinY/spinDirY 为y分量
        ball.spinX = ball.spin * ball.spinDirX / ball.spinDirLength;
        ball.spinY = ball.spin * ball.spinDirY / ball.spinDirLength;
        ball.spinX += deltaX / 2;
        ball.spinY += deltaY / 2;
        ball.spin = (int)DrawQueue.isqrt(ball.spinX*ball.spinX + ball.spinY*ball.spinY);
        ball.spinDirX = ball.spinX; ball.spinDirY = ball.spinY;
        ball.spinDirLength = ball.spin;
        if(ball.spinDirLength == 0) ball.spinDirLength = 1;
    }

    private static long[] collisionProbe(long x1, long y1, long x2, long y2) {
        Math.abs(x1 - x2);
        Math.abs(y1 - y2);
        int hit;

        // Hit when the squared centre distance is at most (ballRadius*scale)², so ballRadius is
        // the full centre-to-centre contact distance in unscaled units. The product is int
        // arithmetic; with ballRadius 10 it is 10240² = 104,857,600, well inside int range.
        if ((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2) <= ballRadius*scale*ballRadius*scale) {
            hit = 1;
        } else {
            hit = 0;
        }
        long [] result = new long[]{x1, y1, hit};
        return result;
    }

    private static boolean isNearSpot(Ball ball) {
        long offsets[][] = new long[6][2];
        for (int i = 0; i < 6 ; i++) {
            offsets[i][0] = Math.abs(ball.x - corners[i][0]);
            offsets[i][1] = Math.abs(ball.y - corners[i][1]);
        }
        for (int i = 0; i < 6 ; i++) {
            // A cheap box test comes before the circle tests. Pockets 2 and 3 use MARGIN_B as
            // their capture radius; the others use MARGIN_A.
            if(offsets[i][0] <= (MARGIN_C) && offsets[i][1] <= (MARGIN_C)) {
                if (i != 2 && i != 3) {
                    if(offsets[i][0]*offsets[i][0] + offsets[i][1]*offsets[i][1] < MARGIN_A*MARGIN_A) {
                        // The first pocket that captures the ball sets ball.pocket and ends the
                        // search. Every nearby pocket that does not capture it still pulls it.
                        ball.pocket = i;
                        return true;
                    }
                } else {
                    if(offsets[i][0]*offsets[i][0] + offsets[i][1]*offsets[i][1] < MARGIN_B*MARGIN_B) {
                        ball.pocket = i;
                        return true;
                    }
                }
                // 靠近袋口时把球往袋口方向拉
                if(offsets[i][0]*offsets[i][0] + offsets[i][1]*offsets[i][1] <= MARGIN_C*MARGIN_C) {
                    long toSpotX, toSpotY, toSpotLength;
                    toSpotX = corners[i][0] - ball.x; toSpotY = corners[i][1] - ball.y;
                    toSpotLength = (int)DrawQueue.isqrt(toSpotX*toSpotX + toSpotY*toSpotY);
                    // The pull vector is about one unscaled unit long (scale), pointing from the
                    // ball to the pocket.
                    long pullX =  (scale)*toSpotX/toSpotLength; long pullY = (scale)*toSpotY/toSpotLength;
                    ball.vx = ball.speed * ball.dirX / ball.dirLength;
                    ball.vy = ball.speed * ball.dirY / ball.dirLength;
                    ball.vx += pullX;
                    ball.vy += pullY;
                    ball.speed = (int)DrawQueue.isqrt(ball.vx*ball.vx + ball.vy*ball.vy);
                    ball.dirX = ball.vx; ball.dirY = ball.vy;
                    ball.dirLength = ball.speed;
                }
            }
        }
        return false;
    }

    private static void updateBallPhysics(Ball ball, Ball[] others) {
        int hitSide = 0; // 碰撞区域标记
        ball.travelled += scale;
        Ball current = ball;
        // Each step moves the ball exactly one unscaled unit (scale) along its direction, whatever
        // its speed.
        long nextX = ball.x + (scale)*current.dirX / current.dirLength;
        long nextY = current.y + (scale)*current.dirY / current.dirLength;
        // 以未缩放坐标判断是否处于袋口斜边区域
        long cellX = current.x / scale;
        long cellY = current.y / scale;
        if(
            (cellX <= 26 && cellY <= 27) ||
            (cellY >= 82 && cellY <= 105) ||
            (cellY >= 161 && cellX <= 27) ||
            (cellX >= 108 && cellY <= 26) ||
            (cellX >= 111 && cellY >= 162)
            ) {
            // 袋口斜边碰撞
            if(cellX <= 26 && cellY <= 27) {
                // Only the band -3 < cellX-cellY < 5 lets the ball through toward the corner;
                // outside it the ball reflects off a jaw.
                if(cellX - cellY >= 5) {
                    reflectVelocity(current, 1, -1);
                    hitSide = 5;
                }
                else if (cellX - cellY <= -3) {
                    reflectVelocity(current, -1, 1);
                    hitSide = 5;
                }
            } else if(cellY >= 82 && cellY <= 105 && cellX <= 20) {
                if(cellX + cellY <= 103) {
                    reflectVelocity(current, -1, -1);
                    hitSide = 5;
                }
                else if (cellX - cellY <= -83) {
                    reflectVelocity(current, -1, 1);
                    hitSide = 5;
                }
            } else if(cellY >= 82 && cellY <= 105 && cellX >= 115) {
                if(cellX - cellY >= 31) {
                    reflectVelocity(current, 1, -1);
                    hitSide = 5;
                }
                else if (cellX + cellY >= 220) {
                    reflectVelocity(current, 1, 1);
                    hitSide = 5;
                }
            } else if(cellX <= 27 && cellY >= 161) {
                if(cellX + cellY <= 183) {
                    reflectVelocity(current, -1, -1);
                    hitSide = 5;
                }
                else if (cellX + cellY >= 192) {
                    reflectVelocity(current, 1, 1);
                    hitSide = 5;
                }
            } else if(cellX >= 108 && cellY <= 26){
                if(cellX + cellY <= 132) {
                    reflectVelocity(current, -1, -1);
                    hitSide = 5;
                }
                else if (cellX + cellY >= 140) {
                    reflectVelocity(current, 1, 1);
                    hitSide = 5;
                }
            } else if(cellX >= 111 && cellY >= 162){
                if(cellX - cellY >= -46) {
                    reflectVelocity(current, 1, -1);
                    hitSide = 5;
                }
                else if (cellX - cellY <= - 55) {
                    reflectVelocity(current, -1, 1);
                    hitSide = 5;
                }
            }
        }
        // 边界判定
        else if (nextX <= ballRadius*scale/2 + leftLimit && current.dirX < 0) {
            current.dirX = -current.dirX;
            current.speed = (int)(current.speed * dampingFactor / 1000);
            applyFriction(current, -1L, 0L);
            hitSide = 1;
        } else if (nextX >= rightLimit-ballRadius*scale/2 && current.dirX > 0){
            current.dirX = -current.dirX;
            current.speed = (int)(current.speed * dampingFactor / 1000);
            applyFriction(current, 1L, 0L);
            hitSide = 2;
        } else if (nextY <= ballRadius*scale/2 + topLimit && current.dirY < 0) {
            current.speed = (int)(current.speed * dampingFactor / 1000);
            current.dirY = -current.dirY;
            applyFriction(current, 0L, -1L);
            hitSide = 3;
        } else if (nextY >= bottomLimit- ballRadius*scale/2 && current.dirY > 0) {
            current.speed = (int)(current.speed * dampingFactor / 1000);
            current.dirY = -current.dirY;
            applyFriction(current, 0L, 1L);
            hitSide = 4;
        }
        // Ball-to-ball contact is checked only on steps with no wall or jaw hit, and at most one
        // collision is resolved per step because of the break.
        if(hitSide == 0) {
            Ball[] table = others;
            Ball mover = ball;
            nextX = ball.x + (scale)*mover.dirX / mover.dirLength;
            nextY = mover.y + (scale)*mover.dirY / mover.dirLength;
            int collided = 0;
            for (long idx = 0; idx < ballCount;  idx++) {
                // 跳过自身和不在台面上的球
                if (idx != mover.index && table[(int)idx].status == 0
                        && collisionProbe(table[(int)idx].x, table[(int)idx].y, nextX, nextY)[2] == 1) {
                    Ball target = table[(int)idx];
                    Ball self = mover;
                    // Both distances are squared, so they can be compared without a square root.
                    long currentDist = (mover.x - target.x)*(self.x - target.x) + (self.y - target.y)*(self.y - target.y);
                    long aheadX, aheadY;
                    if (self.speed > 0) {
                        aheadX = self.x +  (scale)*self.dirX / self.dirLength;
                        aheadY = self.y +  (scale)*self.dirY / self.dirLength;
                    } else {
                        aheadX = self.x; aheadY = self.y;
                    }
                    long aheadDist = (aheadX - target.x)*(aheadX - target.x) + (aheadY - target.y)*(aheadY - target.y);
                    // Slow balls in contact get a speed boost of ballSpeedFactor so they can leave
                    // the contact instead of stalling inside it.
                    if (self.speed <= scale && self.speed > 0) {
                        self.speed += ballSpeedFactor;
                    }

                    // 只在两球相互靠近时处理碰撞
                    if (currentDist >= aheadDist) {
                        // The hit sound plays once and then waits until resetFlag is set again;
                        // cooldown3 restarts from cooldown4.
                        if(SoundPlayer.volume != 0 && eventTimer != 1 && resetFlag == 1) {
                            SoundPlayer.playTrack(5, 1);
                            cooldown3 = cooldown4;
                            resetFlag = 0;
                        }
                        tickCooldown();
                        int moverIndex = mover.index;
                        if(aiReady != 0) {
                            balls[moverIndex].hitCount ++ ;
                        }
                        // ballsOnTable records the first ball the cue ball touches; it becomes -2
                        // when itemFlagC is -1.
                        if(ballsOnTable == -1) {
                            if(mover.index == 0 && itemFlagC != -1) {
                                ballsOnTable = (byte)table[(int)idx].index;
                            } else if(itemFlagC == -1)
                                ballsOnTable = -2;
                        }
                        // Only balls faster than one unit per step can overshoot into the target.
                        if (mover.speed > scale) {
                            // 速度过大时退回到刚好接触的位置
                            long insideX = nextX; long insideY = nextY;
                            long outsideX = nextX - (scale)*mover.dirX / mover.dirLength;
                            long outsideY = nextY - (scale)*mover.dirY / mover.dirLength;
                            // Bisection runs only when one step back is clear of the target; if
                            // the balls already overlapped there, the mover keeps its current
                            // position.
                            if (collisionProbe(table[(int)idx].x, table[(int)idx].y, outsideX, outsideY)[2] == 0 ) {
                                // Bisect between a point inside contact and one outside until
                                // their coordinate sums differ by at most 10 scaled units (about
                                // 1/100 of an unscaled unit). The mover is then left at the
                                // outside point, touching but not overlapping the target.
                                while (Math.abs(outsideX + outsideY - insideX - insideY) > 10) {
                                    long midX = (insideX + outsideX)/2, midY = (insideY + outsideY)/2; // 二分法
                                    if ((midX - table[(int)idx].x)*(midX - table[(int)idx].x) + (midY - table[(int)idx].y)*(midY - table[(int)idx].y) <= ballRadius*scale*ballRadius*scale)
                                    {
                                        insideX = midX; insideY = midY;
                                    } else {
                                        outsideX = midX; outsideY = midY;
                                    }
                                }
                                mover.x = outsideX; mover.y = outsideY;
                            }
                        }
                        mover.vx = mover.speed * mover.dirX / mover.dirLength;
                        mover.vy = mover.speed * mover.dirY / mover.dirLength;
                        // A stationary target gets zero direction and velocity, because its
                        // dirLength may not be a valid divisor.
                        if (table[(int)idx].speed != 0) {
                            table[(int)idx].vx = table[(int)idx].speed * table[(int)idx].dirX / table[(int)idx].dirLength;
                            table[(int)idx].vy = table[(int)idx].speed * table[(int)idx].dirY / table[(int)idx].dirLength;
                        } else {
                            table[(int)idx].dirX = 0; table[(int)idx].dirY = 0;
                            table[(int)idx].vx = 0; table[(int)idx].vy = 0;
                        }
                        long centerX = table[(int)idx].x - mover.x; long centerY = table[(int)idx].y - mover.y;
                        // 切线方向为 (centerY, -centerX)
                        long tangentY = -centerX;
                        long moverTanX = (mover.vx * centerY + mover.vy * tangentY) * centerY / (centerY*centerY + tangentY*tangentY);
                        long moverTanY = (mover.vx * centerY + mover.vy * tangentY) * tangentY / (centerY*centerY + tangentY*tangentY);
                        long targetTanX = (table[(int)idx].vx * centerY + table[(int)idx].vy * tangentY) * centerY / (centerY*centerY + tangentY*tangentY);
                        long targetTanY = (table[(int)idx].vx * centerY + table[(int)idx].vy * tangentY) * tangentY / (centerY*centerY + tangentY*tangentY);
                        long targetNormX = (table[(int)idx].vx * centerX + table[(int)idx].vy * centerY) * centerX / (centerX*centerX + centerY*centerY);
                        long targetNormY = (table[(int)idx].vx * centerX + table[(int)idx].vy * centerY) * centerY / (centerX*centerX + centerY*centerY);
                        long moverNormX = (mover.vx * centerX + mover.vy * centerY) * centerX / (centerX*centerX + centerY*centerY);
                        long moverNormY = (mover.vx * centerX + mover.vy * centerY) * centerY / (centerX*centerX + centerY*centerY);
                        // 两球交换法向分量，各自保留切向分量
                        mover.vx = moverTanX + targetNormX;
                        mover.vy = moverTanY + targetNormY;
                        // bounceLimit is per mille and applies to both balls after the exchange.
                        mover.vx = (int)(mover.vx * bounceLimit / 1000);
                        mover.vy = (int)(mover.vy * bounceLimit / 1000);
                        mover.speed = (int)DrawQueue.isqrt(mover.vx*mover.vx + mover.vy*mover.vy);
                        mover.dirX = mover.vx; mover.dirY = mover.vy;
                        if(mover.speed != 0) mover.dirLength = mover.speed;
                        else
                        mover.dirLength = 1;
                        applyFriction(mover, centerX, centerY);
                        table[(int)idx].vx = targetTanX + moverNormX;
                        table[(int)idx].vy = targetTanY + moverNormY;
                        table[(int)idx].vx = (int)(table[(int)idx].vx * bounceLimit / 1000);
                        table[(int)idx].vy = (int)(table[(int)idx].vy * bounceLimit / 1000);
                        table[(int)idx].speed = (int)DrawQueue.isqrt(table[(int)idx].vx*table[(int)idx].vx + table[(int)idx].vy*table[(int)idx].vy);
                        table[(int)idx].dirX = table[(int)idx].vx; table[(int)idx].dirY = table[(int)idx].vy;
                        table[(int)idx].dirLength = table[(int)idx].speed;
                        collided = 1;
                        break;
                    }
                }
            }
            // A ball that collided does not advance this step; its new velocity takes effect next
            // step.
            if (collided != 1) {
                ball.x = ball.x + (scale)*ball.dirX / ball.dirLength;
                ball.y = ball.y + (scale)*ball.dirY / ball.dirLength;
            }
            return;
        }
        int spinScaleX = 0, spinScaleY = 0;
        // 斜边碰撞不计数
        if (hitSide != 5 ) {
            int moverIndex = ball.index;
            if(aiReady != 0 && balls[moverIndex].hitCount < 127) {
                balls[moverIndex].hitCount ++ ;
            }
        }
        if (hitSide != 5 ) {
            // 母球撞边时调整旋转
            if (ball.index == 0 && others[0].spin > 0) {
                switch(hitSide) {
                case 1: // 左
                    spinScaleY = 1;
                    if(others[0].spinDirX <= 0) {
                        spinScaleX = 382;
                    } else {
                        spinScaleX = 618;
                    }
                    break;
                case 2: // 右
                    spinScaleY = 1;
                    if(others[0].spinDirX >= 0) {
                        spinScaleX = 382;
                    } else {
                        spinScaleX = 618;
                    }
                    break;
                case 3: // 上
                    spinScaleX = 1;
                    if(others[0].spinDirY <= 0) {
                        spinScaleY = 382;
                    } else {
                        spinScaleY = 618;
                    }
                    break;
                case 4: // 下
                    spinScaleX = 1;
                    if(others[0].spinDirY >= 0) {
                        spinScaleY = 382;
                    } else {
                        spinScaleY = 618;
                    }
                    break;
                default:
                    break;
                }
                others[0].spinX = others[0].spin * others[0].spinDirX / others[0].spinDirLength;
                others[0].spinY = others[0].spin * others[0].spinDirY / others[0].spinDirLength;
                others[0].spinX = (int)(spinScaleX * others[0].spinX / 1000);
                others[0].spinY = (int)(spinScaleY * others[0].spinY / 1000);
                others[0].spin = (int)DrawQueue.isqrt(others[0].spinX*others[0].spinX + others[0].spinY*others[0].spinY);
                others[0].spinDirX = others[0].spinX; others[0].spinDirY = others[0].spinY;
                others[0].spinDirLength = others[0].spin;
                if(others[0].spinDirLength == 0) others[0].spinDirLength = 1;
            }
            // A straight-wall hit leaves the ball in place this step. A jaw hit falls through and
            // moves the ball along its reflected direction.
            return;
        }
        ball.x += scale*ball.dirX / ball.dirLength;
        ball.y += scale*ball.dirY / ball.dirLength;
    }
}
