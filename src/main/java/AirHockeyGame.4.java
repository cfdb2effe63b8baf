public final class AirHockeyGame {
    private static int scale = 1024; // 坐标定点放大倍数
    private static int leftLimit = 16 * scale;
    private static int MARGIN_D = 3 * scale;
    public static int difficulty = 9;

    int panelHeight = 56;
    private static byte colorD;
    private static boolean active;
    private static int state;
    private static int mode;
    static int difficulty2;
    public static int coinCount;
    byte phase;
    public static int score2;
    public static boolean completed;
    public static byte lives;
    byte[] costs = new byte[9];
    public static byte cursor2;
    byte[] hints = new byte[9];
    public static byte menuState;
    public static byte[] ballFlags = new byte[9];
    private static byte lastItem;
    public static short[] powerLevels = {200, 220, 260, 280, 300, 320, 400};
    private static byte[] levelTable = {1, 1, 1, 1, 1, 2, 2};
    private static short[] baseSpeeds = {100, 100, 105, 105, 110, 110,
            130};
    static byte[] angleTable = {23, 26, 28, 31, 34, 37, 40};
    private static int currentGear;
    private static int currentSpeed;
    private static byte aimMode;
    private static byte animStep;
    private static byte cursorX;
    private static byte cursorY;
    private static byte cashPoints;
    private static short awardGiven;
    private static byte ballGrabbed;
    private static byte bonusStage;
    static int bestScore;
    private static byte kickState;
    private static Ball[] balls;
    private static short ballCount;
    private static short activeBall;
    private static Ball[] powerList;
    private static byte extraBallMode;
    private static boolean active2;
    private static long targetX;
    private static long targetY;
    private static int bonusTimer;
    private static int itemCount;
    private static byte bounceCount;
    private static byte awayCount;
    private static byte itemFlagC;
    private static byte hoverIndex;
    private static long aimTargetX;
    private static long aimTargetY;
    private static long cooldownC;
    private static long cooldownD;
    private static long dirX;
    private static long dirY;
    private static byte drawMode;
    private static byte bonus;
    private static short bonusA;
    private static short bonusB;
    private static int cooldown;
    private static boolean animating;
    private static int chargeFrames;
    private static int ballSpeedFactor;
    private static int dampingFactor;
    private static int bounceLimit;
    private static int hudValueG;
    private static int foulThreshold;
    private static byte ballRadius;
    private static int hudValueI;
    private static boolean ballInPlay;
    private static long clockA;
    private static long clockB;
    private static long clockC;
    private static long clockD;
    private static long clockE;
    private static long clockF;
    private static long clockG;
    private static long clockH;
    private static long clockI;
    static short scrollX;
    private static byte[][] cellLinks;
    private static int startX = 68 * scale; // 主球初始位置
    private static int startY = 137 * scale;
    private static int speed;
    private static boolean cursorFlag;
    public static LevelData menuScreen = new LevelData();
    public static Achievements renderer = new Achievements();
    public static PoolGame player;
    public static Player2 board;
    private static byte resetFlag;

    /**
     * Fixed link table of 12 rows by 8 slots; entries not set here stay 0, so a 0 in a slot cannot
     * be told apart from a link to 0.
     */
    public static void initCellLinks() {
        (cellLinks = new byte[12][8])[0][0] = 0;
        AirHockeyGame.cellLinks[0][1] = 1;
        AirHockeyGame.cellLinks[0][2] = 2;
        AirHockeyGame.cellLinks[0][3] = 3;
        AirHockeyGame.cellLinks[1][0] = 8;
        AirHockeyGame.cellLinks[2][0] = 4;
        AirHockeyGame.cellLinks[2][1] = 5;
        AirHockeyGame.cellLinks[2][2] = 6;
        AirHockeyGame.cellLinks[2][3] = 9;
        AirHockeyGame.cellLinks[2][4] = 12;
        AirHockeyGame.cellLinks[2][5] = 11;
        AirHockeyGame.cellLinks[2][6] = 10;
        AirHockeyGame.cellLinks[2][7] = 7;
        AirHockeyGame.cellLinks[3][0] = 1;
        AirHockeyGame.cellLinks[3][1] = 4;
        AirHockeyGame.cellLinks[3][2] = 7;
        AirHockeyGame.cellLinks[3][3] = 10;
        AirHockeyGame.cellLinks[3][4] = 3;
        AirHockeyGame.cellLinks[3][5] = 6;
        AirHockeyGame.cellLinks[3][6] = 9;
        AirHockeyGame.cellLinks[3][7] = 12;
        AirHockeyGame.cellLinks[4][0] = 2;
        AirHockeyGame.cellLinks[4][1] = 5;
        AirHockeyGame.cellLinks[4][2] = 8;
        AirHockeyGame.cellLinks[4][3] = 11;
        AirHockeyGame.cellLinks[5][0] = 0;
        AirHockeyGame.cellLinks[6][0] = 10;
        AirHockeyGame.cellLinks[6][1] = 2;
        AirHockeyGame.cellLinks[6][2] = 4;
        AirHockeyGame.cellLinks[6][3] = 7;
        AirHockeyGame.cellLinks[7][0] = 0;
        AirHockeyGame.cellLinks[7][1] = 3;
        AirHockeyGame.cellLinks[7][2] = 6;
        AirHockeyGame.cellLinks[7][3] = 5;
        AirHockeyGame.cellLinks[7][4] = 8;
        AirHockeyGame.cellLinks[7][5] = 11;
        AirHockeyGame.cellLinks[7][6] = 12;
        AirHockeyGame.cellLinks[7][7] = 1;
        AirHockeyGame.cellLinks[8][0] = 9;
        AirHockeyGame.cellLinks[9][0] = 6;
        AirHockeyGame.cellLinks[9][1] = 2;
        AirHockeyGame.cellLinks[9][2] = 12;
        AirHockeyGame.cellLinks[9][3] = 9;
        AirHockeyGame.cellLinks[10][0] = 0;
        AirHockeyGame.cellLinks[10][1] = 3;
        AirHockeyGame.cellLinks[10][2] = 10;
        AirHockeyGame.cellLinks[10][3] = 11;
        AirHockeyGame.cellLinks[10][4] = 8;
        AirHockeyGame.cellLinks[10][5] = 5;
        AirHockeyGame.cellLinks[10][6] = 4;
        AirHockeyGame.cellLinks[10][7] = 1;
        AirHockeyGame.cellLinks[11][0] = 7;
    }

    /**
     * Must run after initSpeedParams, because clockF is derived from ballRadius, which that method
     * sets; the two loaders call them in this order.
     */
    private static void resetSpeed() {
        clockF = ballRadius * scale;
        clockI = 176L;
        ballInPlay = true;
    }

    // 由主球位置与瞄准点计算方向向量（单位长度放大256倍）及辅助线终点
    private static void updateMovement() {
        // Outside state 7 the aim point follows the cue ball at offset (cooldownC, cooldownD); in
        // state 7 the stored aim point is used as it is.
        if (state != 7) {
            AirHockeyGame.aimTargetX = (int) balls[0].posX + cooldownC;
            AirHockeyGame.aimTargetY = (int) balls[0].posY + cooldownD;
        }
        AirHockeyGame.clockC = AirHockeyGame.balls[0].posX - AirHockeyGame.aimTargetX;
        AirHockeyGame.clockD = AirHockeyGame.balls[0].posY - AirHockeyGame.aimTargetY;
        // Direction from the aim point back to the cue ball; clockE is its length in fixed-point
        // units, and a zero length (aim point on the ball) leaves all guide values unchanged from
        // the previous frame.
        if ((AirHockeyGame.clockE = (int) DrawQueue.isqrt(AirHockeyGame.clockC * AirHockeyGame.clockC + AirHockeyGame.clockD * AirHockeyGame.clockD)) == 0L) {
            return;
        }
        // Starting point of the guide: ballRadius units (clockF) out from the cue ball centre
        // along the aim direction.
        AirHockeyGame.clockA = AirHockeyGame.balls[0].posX + AirHockeyGame.clockF * AirHockeyGame.clockC / AirHockeyGame.clockE;
        AirHockeyGame.clockB = AirHockeyGame.balls[0].posY + AirHockeyGame.clockF * AirHockeyGame.clockD / AirHockeyGame.clockE;
        // Unit direction scaled by 256, e.g. clockC = 3072, clockD = 4096 gives clockE = 5120, so
        // clockG = 153 and clockH = 204; these are pre-shift values, so a nonzero offset can still
        // round to 0 here.
        AirHockeyGame.clockH = (AirHockeyGame.clockD << 8) / AirHockeyGame.clockE;
        AirHockeyGame.clockG = (AirHockeyGame.clockC << 8) / AirHockeyGame.clockE;
        // The product clockI * scale * clockG is divided by 512 and cast through int to short, so
        // with clockI = 176 and scale = 1024 only |clockG| up to 181 keeps the result within short
        // range; larger values wrap around.
        final short shiftX = (short) (int) (AirHockeyGame.clockI * AirHockeyGame.scale * AirHockeyGame.clockG / 512L);
        // Same scaling as shiftX, with a fixed upward offset of clockI * scale / 2 (88 * 1024 =
        // 90112 for clockI = 176) taken off the vertical shift before the short cast.
        final short shiftY = (short) (int) (AirHockeyGame.clockI * AirHockeyGame.scale * AirHockeyGame.clockH / 512L - AirHockeyGame.clockI * AirHockeyGame.scale / 2L);
        AirHockeyGame.clockA += shiftX;
        AirHockeyGame.clockB += shiftY;
        // A vertical or nearly vertical guide (|clockG| below 3, out of 256) is nudged one unit to
        // the left; the zero case returns early but applies the same nudge.
        if (Math.abs(AirHockeyGame.clockG) == 0L) {
            AirHockeyGame.clockA -= 1 * AirHockeyGame.scale;
            return;
        }
        if (Math.abs(AirHockeyGame.clockG) < 3L) {
            AirHockeyGame.clockA -= 1 * AirHockeyGame.scale;
        }
    }

    private static void initSpeedParams() {
        // With scale = 1024 this is 170, since integer division drops the remainder.
        ballSpeedFactor = scale / 6;
        dampingFactor = 800;
        bounceLimit = 850;
        hudValueI = MARGIN_D;
        ballRadius = 9;
        hudValueG = 40 * scale;
        // difficulty2 indexes the seven-entry tables angleTable, baseSpeeds, powerLevels and
        // levelTable, so it must stay between 0 and 6.
        foulThreshold = AirHockeyGame.angleTable[AirHockeyGame.difficulty2] * AirHockeyGame.scale;
    }

    public AirHockeyGame() {
        final int[] coords = {46, 193, 30, 142, 177, 289};
        board = Player2.DEFAULT;
        player = new PoolGame();
    }

    private static void resetFlags() {
        AirHockeyGame.colorD = 0;
        AirHockeyGame.animStep = -1;
        active = true;
        AirHockeyGame.scrollX = -182;
    }

    /**
     * Builds the ball set for a level from LevelData tables; balls is sized from rowSizes[level]
     * but filled from spawnTable[LevelData.speed], so both tables must agree on the row length for
     * the pair in use.
     */
    static void loadLevel(final int level) {
        resetFlags();
        AirHockeyGame.scrollX = 0;
        AirHockeyGame.balls = new Ball[AirHockeyGame.ballCount = (short) LevelData.rowSizes[level]];
        for (int idx = 0; idx < AirHockeyGame.balls.length; ++idx) {
            AirHockeyGame.balls[idx] = new Ball();
        }
        AirHockeyGame.aimMode = -1;
        AirHockeyGame.state = 1;
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].startX = LevelData.spawnTable[LevelData.speed][idx][1] * AirHockeyGame.scale;
            AirHockeyGame.balls[idx].startY = LevelData.spawnTable[LevelData.speed][idx][2] * AirHockeyGame.scale;
            AirHockeyGame.balls[idx].posX = AirHockeyGame.balls[idx].startX;
            AirHockeyGame.balls[idx].posY = AirHockeyGame.balls[idx].startY;
            AirHockeyGame.balls[idx].id = idx;
            // Column 0 of a spawn entry picks the ball kind: 0 keeps number 0, 2 gives 16, 1 gives
            // idx % 5 + 1 with 3 changed to 2, so the numbers used are 1, 2, 4 and 5; any other
            // kind keeps the Ball default.
            if (LevelData.spawnTable[LevelData.speed][idx][0] == 0) {
                AirHockeyGame.balls[idx].number = LevelData.spawnTable[LevelData.speed][idx][0];
            } else if (LevelData.spawnTable[LevelData.speed][idx][0] == 2) {
                AirHockeyGame.balls[idx].number = 16;
            } else if (LevelData.spawnTable[LevelData.speed][idx][0] == 1) {
                AirHockeyGame.balls[idx].number = idx % 5 + 1;
                if (AirHockeyGame.balls[idx].number == 3) {
                    AirHockeyGame.balls[idx].number = 2;
                }
            }
            AirHockeyGame.balls[idx].visible = 1;
            AirHockeyGame.balls[idx].onTable = 1;
            AirHockeyGame.balls[idx].layer = 0;
        }
        // prevX/prevY start equal to the position, so the first step sees no displacement.
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].motionState = 0;
            AirHockeyGame.balls[idx].prevX = AirHockeyGame.balls[idx].posX;
            AirHockeyGame.balls[idx].prevY = AirHockeyGame.balls[idx].posY;
        }
        AirHockeyGame.dirX = 0L;
        AirHockeyGame.dirY = 0L;
        AirHockeyGame.bonusA = 0;
        AirHockeyGame.bonusB = 0;
        AirHockeyGame.bonus = 0;
        initSpeedParams();
        resetSpeed();
        AirHockeyGame.animating = true;
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].layer = 0;
        }
        AirHockeyGame.active2 = true;
        AirHockeyGame.active = true;
        AirHockeyGame.extraBallMode = 0;
        AirHockeyGame.bounceCount = 0;
        AirHockeyGame.itemFlagC = -1;
        AirHockeyGame.hoverIndex = -1;
        AirHockeyGame.speed = AirHockeyGame.baseSpeeds[AirHockeyGame.difficulty2] * AirHockeyGame.scale;
        if (AirHockeyGame.menuScreen.flag == 1) {
            AirHockeyGame.cursorFlag = false;
        }
        AirHockeyGame.kickState = 1;
        if (LevelData.timer == 0) {
            AirHockeyGame.bestScore = 1;
        }
        AirHockeyGame.mode = 3;
    }

    private static void handleSpecialState() {
        // Example: difficulty2 = 0 with ballFlags[0] = 1 and ballFlags[5] = 0 gives 200 + 100 =
        // 300.
        AirHockeyGame.currentSpeed = AirHockeyGame.powerLevels[difficulty2] + 100 * AirHockeyGame.ballFlags[0] + 200 * AirHockeyGame.ballFlags[5];
        AirHockeyGame.currentGear = (byte) (AirHockeyGame.levelTable[AirHockeyGame.difficulty2] + 3 * AirHockeyGame.ballFlags[5]);
        if (AirHockeyGame.ballFlags[1] == 1) {
            AirHockeyGame.cooldown = 0;
        }
        // ballFlags[8] is a one-shot request: it switches to state 2, places the ball in free
        // space, and is cleared so it fires only once.
        if (AirHockeyGame.ballFlags[8] == 1) {
            AirHockeyGame.state = 2;
            AirHockeyGame.ballInPlay = false;
            AirHockeyGame.showMessage("\u8bf7\u53d1\u4efb\u610f\u7403", 1);
            AirHockeyGame.findFreeSpot();
            ballGrabbed = 0;
            AirHockeyGame.ballFlags[8] = 0;
        }
    }

    /**
     * Board layout: 16 numbered balls at indices 0 to 15, with an extra object at index 16 (id 16,
     * number 17, layer 2); loops running to ballCount skip that extra object on purpose, and only
     * the prev-position loop covers it.
     */
    static void loadBoardLevel() {
        resetFlags();
        AirHockeyGame.resetFlag = 1;
        AirHockeyGame.activeBall = (AirHockeyGame.ballCount = (short) 16);
        AirHockeyGame.balls = new Ball[AirHockeyGame.ballCount + 1];
        for (int idx = 0; idx < AirHockeyGame.balls.length; ++idx) {
            AirHockeyGame.balls[idx] = new Ball();
        }
        AirHockeyGame.balls[0].startX = AirHockeyGame.startX;
        AirHockeyGame.balls[0].startY = AirHockeyGame.startY;
        AirHockeyGame.balls[0].posX = AirHockeyGame.balls[0].startX;
        AirHockeyGame.balls[0].posY = AirHockeyGame.balls[0].startY;
        AirHockeyGame.balls[0].id = 0;
        AirHockeyGame.balls[0].visible = 1;
        AirHockeyGame.balls[0].onTable = 1;
        AirHockeyGame.balls[0].layer = 0;
        AirHockeyGame.balls[AirHockeyGame.ballCount].startX = AirHockeyGame.balls[0].startX;
        // The stored start Y (205 units) and the current Y (cue start minus 15 units) differ here,
        // so resetting to start moves this object.
        AirHockeyGame.balls[AirHockeyGame.ballCount].startY = 220 * AirHockeyGame.scale - 15 * AirHockeyGame.scale;
        AirHockeyGame.balls[AirHockeyGame.ballCount].posX = AirHockeyGame.balls[0].startX;
        AirHockeyGame.balls[AirHockeyGame.ballCount].posY = AirHockeyGame.balls[0].startY - 15 * AirHockeyGame.scale;
        AirHockeyGame.balls[AirHockeyGame.ballCount].id = 16;
        AirHockeyGame.balls[AirHockeyGame.ballCount].number = 17;
        AirHockeyGame.balls[AirHockeyGame.ballCount].visible = 1;
        AirHockeyGame.balls[AirHockeyGame.ballCount].onTable = 1;
        AirHockeyGame.balls[AirHockeyGame.ballCount].layer = 2;
        AirHockeyGame.powerList = new Ball[17];
        for (int idx = 0; idx < AirHockeyGame.powerList.length; ++idx) {
            AirHockeyGame.powerList[idx] = new Ball();
        }
        // The inner check is always true; anchorPoints row idx - 1 supplies the balls from index 1
        // onward, so it needs at least 15 rows.
        for (int idx = 1; idx < AirHockeyGame.ballCount; ++idx) {
            if (idx < AirHockeyGame.ballCount) {
                AirHockeyGame.balls[idx].startX = AirHockeyGame.anchorPoints[idx - 1][0];
                AirHockeyGame.balls[idx].startY = AirHockeyGame.anchorPoints[idx - 1][1];
                AirHockeyGame.balls[idx].posX = AirHockeyGame.balls[idx].startX;
                AirHockeyGame.balls[idx].posY = AirHockeyGame.balls[idx].startY;
                AirHockeyGame.balls[idx].id = idx;
                AirHockeyGame.balls[idx].visible = 1;
                AirHockeyGame.balls[idx].onTable = 1;
                AirHockeyGame.balls[idx].layer = 0;
            }
        }
        // Numbers match ids only for indices 0 to 15; index 16 keeps the number 17 set above.
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].number = AirHockeyGame.balls[idx].id;
        }
        for (int idx = 0; idx < AirHockeyGame.ballCount + 1; ++idx) {
            AirHockeyGame.balls[idx].motionState = 0;
            AirHockeyGame.balls[idx].prevX = AirHockeyGame.balls[idx].posX;
            AirHockeyGame.balls[idx].prevY = AirHockeyGame.balls[idx].posY;
        }
        AirHockeyGame.state = 1;
        AirHockeyGame.dirX = 0L;
        AirHockeyGame.dirY = 0L;
        AirHockeyGame.bonusA = 0;
        AirHockeyGame.bonusB = 0;
        AirHockeyGame.bonus = 0;
        initSpeedParams();
        resetSpeed();
        AirHockeyGame.animating = true;
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].layer = 0;
        }
        AirHockeyGame.active2 = true;
        AirHockeyGame.bonusTimer = 0;
        AirHockeyGame.targetX = 60 * AirHockeyGame.scale;
        AirHockeyGame.targetY = 120 * AirHockeyGame.scale;
        AirHockeyGame.itemCount = 0;
        // Only raised from 0 to 1; a mode already set by an earlier load is left as it is.
        if (AirHockeyGame.extraBallMode == 0) {
            AirHockeyGame.extraBallMode = 1;
        }
        AirHockeyGame.bounceCount = 0;
        AirHockeyGame.awayCount = 0;
        AirHockeyGame.itemFlagC = -1;
        AirHockeyGame.hoverIndex = -1;
        AirHockeyGame.speed = AirHockeyGame.baseSpeeds[AirHockeyGame.difficulty2] * AirHockeyGame.scale;
        AirHockeyGame.cursorFlag = false;
        AirHockeyGame.animStep = -1;
        AirHockeyGame.cursorX = 0;
        AirHockeyGame.cursorY = 0;
        AirHockeyGame.awardGiven = 0;
        AirHockeyGame.cashPoints = 0;
        AirHockeyGame.renderer.reset();
        if (Player2.playerMode != 2) {
            AirHockeyGame.player.resetCounters();
        }
        AirHockeyGame.bonusStage = 0;
        // Player mode 1 is checked first; otherwise stage 8 decides the scroll, and there
        // bestScore comes from subStage + 2, truncated to a byte.
        if (Player2.playerMode == 1) {
            AirHockeyGame.kickState = 1;
            AirHockeyGame.scrollX = 0;
            AirHockeyGame.bestScore = 1;
        } else if (AirHockeyGame.board.stage != 8) {
            AirHockeyGame.scrollX = -92;
            AirHockeyGame.kickState = 0;
        } else if (AirHockeyGame.board.stage == 8) {
            AirHockeyGame.scrollX = -182;
            AirHockeyGame.kickState = 1;
            AirHockeyGame.bestScore = (byte) (AirHockeyGame.board.subStage + 2);
        }
        AirHockeyGame.mode = 2;
    }

    static void updateMode() {
        // No state handling while active2 is false; the loaders set it to true.
        if (!active2) {
            return;
        }
        switch (state) {
            case 0:
                return;
            case 1:
                AirHockeyGame.dirX = 0L;
                AirHockeyGame.dirY = 0L;
                AirHockeyGame.chargeFrames = 0;
                return;
            case 2:
                AirHockeyGame.dirX = 0L;
                AirHockeyGame.dirY = 0L;
                return;
            case 3:
                return;
            case 9:
                AirHockeyGame.dirX = 0L;
                AirHockeyGame.dirY = 0L;
                AirHockeyGame.chargeFrames = 0;
                break;
        }
    }

    private static void clearInputs() {
        // The count of 9 matches ballFlags; Player2.counters needs at least 9 entries as well.
        for (int idx = 0; idx < 9; ++idx) {
            AirHockeyGame.ballFlags[idx] = 0;
            Player2.counters[idx] = 0;
        }
        AirHockeyGame.lastItem = 0;
        AirHockeyGame.drawMode = 0;
    }

    public static void resetGame() {
        LevelData.resetState();
        AirHockeyGame.board.selection = 0;
        AirHockeyGame.player.stopDeal();
        // The track starts only when volume is nonzero; the -1 argument is passed on to playTrack
        // as given.
        if (SoundPlayer.volume != 0) {
            SoundPlayer.playTrack(1, -1);
        }
        AirHockeyGame.resetFlag = 0;
        clearInputs();
    }

    private static void decayTimers() {
        // Counts lastItem down toward 0 without going below it; negative values are left alone.
        if (AirHockeyGame.lastItem != 0 && AirHockeyGame.lastItem > 0) {
            --AirHockeyGame.lastItem;
        }
        // Clears the one-shot flags 1, 0, 8 and 4 each time this runs, while flags 2, 3, 5, 6 and
        // 7 stay set.
        AirHockeyGame.ballFlags[1] = (AirHockeyGame.ballFlags[0] = (AirHockeyGame.ballFlags[8] = (AirHockeyGame.ballFlags[4] = 0)));
    }

}
