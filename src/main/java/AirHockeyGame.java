import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Holds all game state as static fields, so every instance shares one copy except the few instance
 * fields such as costs, hints and the tenBallRack, sixBallRack and nineBallRack tables.
 */
public final class AirHockeyGame {


    /**
     * Fixed-point factor: a coordinate of n pixels is stored as n * 1024, so 16 * scale is 16384
     * and fractions of a pixel survive integer math.
     */
    private static int scale = 1024;
    private static int speedScale = 1;
    /**
     * Table bounds in fixed point; left to right spans 121 - 16 = 105 pixels, or 107520 units.
     */
    private static int leftLimit            = 16   * scale;
    private static int topLimit            = 17   * scale;
    private static int rightLimit            = 121  * scale;
    private static int bottomLimit            = 172  * scale;
    private static int playerTrayX            = 137  * scale;
    private static int playerTrayY            = 230  * scale;
    /**
     * Holds the same value as playerTrayX, 137 * scale, so changing one does not change the other.
     */
    private static int opponentTrayX            = 137  * scale;
    private static int opponentTrayY            = 230  * scale;
    private static int cornerPocketRadius             = 8    * scale;
    private static int sidePocketRadius             = 8    * scale;
    private static int pocketPullRange             = 9    * scale;
    private static int baseSpinStep             = 3    * scale;
    public static int levelCount            = 9;
    int panelHeight = 56;
    int pageCount2 = 9;
    public static int maxLevel        = 15;
    public static int blinkFrame              = 0;

    private static byte pendingMode;
    private static byte pendingSubMode;
    private static byte pendingStep;

    private static int stateFrame;
    private static byte potStreak;
    private static boolean inputEnabled;
    private static int state;
    private static int mode;
    static int cueLevel;

    public static int coinCount = 0;
    public static byte[] unlockedItems = new byte[9];
    public static byte unlockedLevels;
    byte phase = 0;
    public static byte challengesCleared = 0;
    public static int wins;
    public static int losses;
    public static boolean completed = false;
    public static byte goldenBallTipShown;

    byte[] costs = new byte[9];


    public static byte starPocketTipShown = 0;
    byte[] hints = new byte[9];


    public static byte missionShown = 0;


    static byte hintState = 0;


    public static byte gameMode;


    public static byte[] activeItems = new byte[9];


    private static byte itemCharges;


    /**
     * The seven tables from guideLengths to maxPowers are read in parallel and each has seven
     * entries, so a new entry must go into every one of them to keep them aligned.
     */
    public static short[] guideLengths = new short[]{200, 220, 260, 280, 300, 320, 400};
    private static short[] objectGuideLengths = new short[]{50, 60, 70, 80, 90, 100, 150};
    private static short[] cueGuideLengths = new short[]{50, 60, 70, 80, 90, 100, 150};
    private static byte[] guideBounceLimits = new byte[]{1, 1, 1, 1, 1, 2, 2};
    private static short[] aimDistances = new short[]{100, 100, 105, 105, 110, 110, 130};
    static byte[] maxPowers = new byte[]{23, 26, 28, 31, 34, 37, 40};
    /**
     * Holds nine entries, matching the nine-entry byte arrays such as unlockedItems and activeItems rather
     * than the seven-entry tables above it.
     */
    public static short[] itemPrices = new short[]{200, 100, 100, 200, 250, 180, 500, 500, 180};
    private static byte subState;
    private static byte menuCursor;
    private static int cursor;
    private static byte dialogMode;

    private static int guideBounceLimit;
    private static int guideLength;
    private static byte goldenGoalSet;
    private static byte goldenBallState;
    private static int goldenBallGoal;
    private static byte burstFrame;
    private static byte downgradePending;
    private static byte downgradeFrame;
    private static short frameCounter;
    private static int frameTimer;
    private static byte resultShown;
    private static byte comboPoints;
    private static byte multiPotPoints;
    private static byte foulPoints;
    private static short awardGiven;
    private static byte ballGrabbed;
    public static byte careerMode;
    private static Vector messages = new Vector();
    private static Vector messageArgs = new Vector();
    private static byte groupTipShown;
    private static byte introPlaying;
    private static short introFrame;
    static int opponentIndex;
    public static int tauntIndex;
    private static int simulating;
    private static byte showPortraits;
    private static byte judgingStep;
    private static Ball[] balls;
    private static short ballCount;
    private static short rackBallCount;

    private static Ball[] simBalls;
    private static byte aiLevel;
    private static boolean playerTurn;
    private static long targetX;
    private static long targetY;
    private static long powerTarget;
    private static int aiStep;

    private static Vector candidateShots = new Vector();

    private static int potCount;
    private static byte playerTrayCount;
    private static byte opponentTrayCount;
    private static byte playerGroup;
    private static byte aiGroup;
    private static byte firstContact;
    /**
     * Sized 17 like simPottedBalls, one slot for each ball id.
     */
    private static byte[] pottedBalls = new byte[17];
    private static byte ballsPocketed;
    public static byte matchResult;
    private static String message = new String();
    private static int messageTicks;
    private static short messageProgress;
    private static byte aiMissCount;
    private static byte textDone;
    private static int typedChars;
    private static byte[] tutorialKeys = new byte[10];


    public static int pageCount;
    public static int pageIndex;
    public static int pageDone;

    private static long aimTargetX;
    private static long aimTargetY;
    private static long aimOffsetX;
    private static long aimOffsetY;
    private static long keyDirX;
    private static long keyDirY;
    private static byte drawMode;
    private static byte spinSelectorShown;
    private static short spinOffsetX;
    private static short spinOffsetY;
    private static int shotPower;
    private static boolean powerRising;
    private static int strokePhase;
    private static int strokeTimer;
    private static int keyHoldTicks;
    private static int friction;
    private static int dampingFactor;
    private static int collisionDamping;
    private static int aiMaxPower;
    private static int playerMaxPower;

    private static long lastPower;

    private static byte ballSize;
    private static int spinPerTick;
    private static boolean stickVisible;
    private static long stickAnchorX;
    private static long stickAnchorY;
    private static long stickDirX;
    private static long stickDirY;
    private static long stickDirLength;
    private static long stickTipDistance;
    private static long stickUnitX;
    private static long stickUnitY;
    private static long stickLength;
    static short scrollX;

    /**
     * One row per rolling frame (ball.dir, 0 to 12): the column and row of that frame's cell in
     * the ball sprite sheet.
     */
    private static byte[][] rollFrameCells = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {1, 1}, {1, 2}, {1, 3}, {2, 1}, {2, 2}, {2, 3},
            {3, 1}, {3, 2}, {3, 3}};
    /**
     * Thirteen rows, one per rolling frame; each row holds four (cycle, slot) pairs, the frame's
     * place in the rollCycles row used for vertical, horizontal and the two diagonal travels.
     */
    private static byte[][] rollCycleSlots = {{0, 0, 5, 0, 7, 0, 10, 0}, {0, 1, 3, 0, 7, 7, 10, 7}, {0, 2, 4, 0, 6, 1, 9, 1},
            {0, 3, 3, 4, 7, 1, 10, 1}, {2, 0, 3, 1, 6, 2, 10, 6}, {2, 1, 4, 1, 7, 3, 10, 5}, {2, 2, 3, 5, 7, 2, 9, 0},
            {2, 7, 3, 2, 6, 3, 11, 0}, {1, 0, 4, 2, 7, 4, 10, 4}, {2, 3, 3, 6, 8, 0, 9, 3}, {2, 6, 3, 3, 6, 0, 10, 2},
            {2, 5, 4, 3, 7, 5, 10, 3}, {2, 4, 3, 7, 7, 6, 9, 2}};
    /**
     * The length of each of the twelve rows of rollCycles.
     */
    private static byte[] rollCycleLengths = {4, 1, 8, 8, 4, 1, 4, 8, 1, 4, 8, 1};


    private static byte[][] rollCycles;
    private static int nextIndex = 0;


    /**
     * Negative one pixel in fixed point, -1024; subtracting a multiple of it adds that many
     * pixels, so each row step below is one pixel shorter than rackSpacing.
     */
    private static int negUnit = -1 * scale;
    private static int rackSpacing = 9;
    private static int startX = 68 * scale;
    private static int originY = 74 * scale;

    private static int startY = 137 * scale;

    /**
     * Positions are built from startX and originY in steps of rackSpacing pixels. Each row moves up
     * by rackSpacing * scale + negUnit, which is (9 - 1) * 1024 = 8192 units, so the second row sits
     * at originY - 8192. Column offsets step by half of rackSpacing; the integer division -rackSpacing /
     * 2 gives -4, not -4.5, so left half-steps come out one pixel narrower than right ones.
     */
    private static int[][] fifteenBallRack = {{startX, originY},
            {startX + rackSpacing * scale, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX + (rackSpacing * scale) / 2, originY - rackSpacing * scale - negUnit},
            {startX + (rackSpacing * scale) / 2, originY - ((rackSpacing * 3) * scale) - (negUnit * 3)},
            {startX + (-(rackSpacing << 1)) * scale, originY - ((rackSpacing << 2) * scale) - (negUnit << 2)},
            {startX + ((rackSpacing * 3) / 2) * scale, originY - ((rackSpacing * 3) * scale) - (negUnit * 3)},
            {startX + (-rackSpacing) * scale, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX + (-rackSpacing / 2) * scale, originY - rackSpacing * scale - negUnit},
            {startX + ((rackSpacing << 1)) * scale, originY - ((rackSpacing << 2) * scale) - (negUnit << 2)},
            {startX, originY - ((rackSpacing << 2) * scale) - (negUnit << 2)},
            {startX + (-(rackSpacing * 3) / 2) * scale, originY - ((rackSpacing * 3) * scale) - (negUnit * 3)},
            {startX + (-rackSpacing) * scale, originY - ((rackSpacing << 2) * scale) - (negUnit << 2)},
            {startX + rackSpacing * scale, originY - ((rackSpacing << 2) * scale) - (negUnit << 2)},
            {startX + (-rackSpacing / 2) * scale, originY - ((rackSpacing * 3) * scale) - (negUnit * 3)}
    };


    /**
     * Instance copies sized 10, 6 and 9 that reuse points from fifteenBallRack; the static fields
     * they read are set above, so Java's textual initialization order gives them their values
     * before these arrays are built.
     */
    private int[][] tenBallRack = {{startX, originY},
            {startX + rackSpacing * scale, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX + (rackSpacing * scale) / 2, originY - rackSpacing * scale - negUnit},
            {startX + (rackSpacing * scale) / 2, originY - ((rackSpacing * 3) * scale) - (negUnit * 3)},
            {startX + ((rackSpacing * 3) / 2) * scale, originY - ((rackSpacing * 3) * scale) - (negUnit * 3)},
            {startX + (-rackSpacing) * scale, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX + (-rackSpacing / 2) * scale, originY - rackSpacing * scale - negUnit},
            {startX + ((-rackSpacing * 3) / 2) * scale, originY - ((rackSpacing * 3) * scale) - (negUnit * 3)},
            {startX + (-rackSpacing / 2) * scale, originY - ((rackSpacing * 3) * scale) - (negUnit * 3)}
    };

    private int[][] sixBallRack = {{startX, originY},
            {startX + rackSpacing * scale, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX + (rackSpacing * scale) / 2, originY - rackSpacing * scale - negUnit},
            {startX + (-rackSpacing) * scale, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX + (-rackSpacing / 2) * scale, originY - rackSpacing * scale - negUnit}
    };

    private int[][] nineBallRack = {{startX, originY},
            {startX + rackSpacing * scale, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX + (rackSpacing * scale) / 2, originY - rackSpacing * scale - negUnit},
            {startX + (rackSpacing * scale) / 2, originY - (rackSpacing * 3) * scale - (negUnit * 3)},
            {startX + (-rackSpacing) * scale, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX, originY - (rackSpacing << 1) * scale - (negUnit << 1)},
            {startX + (-rackSpacing / 2) * scale, originY - rackSpacing * scale - negUnit},
            {startX + (-rackSpacing / 2) * scale, originY - (rackSpacing * 3) * scale - (negUnit * 3)},
            {startX, originY - ((rackSpacing << 2) * scale) - (negUnit << 2)}
    };
    private static int aimDistance;
    private static boolean aimOffsetSet;

    /**
     * Six points listed as left and right pairs for the top, middle and bottom of the table; the
     * middle pair sits further out, at 9 and 127 pixels.
     */
    private static int[][] pocketPositions = {{13 * scale, 12 * scale}, {124 * scale, 12 * scale},
            {9 * scale, 94 * scale}, {127 * scale, 94 * scale},
            {13 * scale, 176 * scale}, {124 * scale, 176 * scale}};

    public static LevelData levelData = new LevelData();

    private static boolean shotByFirstSide;

    public static Achievements achievements = new Achievements();
    public static PoolGame poolGame;
    public static Player2 board;
    public static byte resultConfirmed;
    private static String dialogMessage;
    private static byte scrollDir;
    private static byte lastPottedBall;
    private static byte nextBallHint;
    private static byte nextBallHintEnabled;
    private static byte ballBlinkTick;
    private static byte specialBallFlashTick;
    /**
     * playerTrayDelays and opponentTrayDelays list the same six values in different orders, so they must
     * keep the same set when either one is edited.
     */
    private static byte[] playerTrayDelays = {2, 7, 4, 11, 14, 17};
    private static byte[] opponentTrayDelays = {7, 2, 11, 4, 17, 14};
    private static byte rackSlideCooldown;
    private static byte colorIndex;
    private static byte blinkTick;
    /**
     * Six points in the same top, middle and bottom pairing as pocketPositions, but at larger screen
     * positions.
     */
    private static int[][] pocketAimPoints = {{20 * scale, 21 * scale},
            {146 * scale, 21 * scale},
            {16 * scale, 160 * scale},
            {150 * scale, 147 * scale},
            {20 * scale, 272 * scale},
            {146 * scale, 272 * scale}};

    private static byte[] simPottedBalls = new byte[17];
    private static byte simPottedCount;
    private static byte spinPanelFrame;
    private static byte spinPanelState;
    private static byte aimDashTick;
    private static int barX = 31;
    private static int barY = 215;
    /**
     * Colours are 0xRRGGBB with no alpha byte.
     */
    private static int[] palette = {0xffffff,
            0xffff00,
            0xff00ff,
            0x800000};
    private static int textPanelLayout;
    private static short animTick;
    private static int scrollTextOffset = 3;
    private static int scrollTextDelay = 0;
    private static byte cursorIndex;
    /**
     * Six pixel offsets, not scaled, one for each of the six entries in pocketPositions.
     */
    private static byte[][] pocketBurstOffsets = {{-12, -13}, {-14, -13}, {-4, -18}, {-14, -13}, {0, -30}, {-18, -30}};
    public static byte sparkleFrame;
    public static short resultPoseTick;
    private static byte shotPlayed;
    private static byte soundCooldown;
    private static byte firstHitSoundPending;
    private static byte soundCooldownTicks = 10;
    private static byte fullPowerFlash;
    private static byte fullPowerFlashTick;
    public static short shotsLeft;
    public static byte[][] potStreaks;
    public static byte[][] consecutiveRuns;
    private static byte showShotsBefore;
    private static byte shotsBefore;
    private static short summaryTick;
    private static byte summaryActive;
    private static Vector actionQueue = new Vector();
    private static byte breakChoice;



    public static byte tutorialActive;


    private static final int FRAME_TICKS = 8;


    /**
     * Renders one frame and advances all per-frame counters, so it must run exactly once per tick.
     * Drawing is only enqueued here, and the depth argument decides layering, not call order.
     */
    public static void paint(Graphics graphics) {
        DrawQueue.fillBackground(graphics, 0);
        // A nonzero introPlaying plays a sequenced intro whose step is introFrame. introFrame rises
        // by one per frame, so introFrame / 2 gives the step, which changes every second frame.
        if (introPlaying != 0) {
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
            // introFrame of 4 to 7 (steps 2 and 3) picks leftOffsets/rightOffsets[0] and [1]. Step
            // 4 and later keeps index 2 until introFrame reaches 18.
            if (introFrame / 2 >= 2 && introFrame / 2 < 4) {
                leftX = leftOffsets[introFrame / 2 - 2];
                rightX = rightOffsets[introFrame / 2 - 2];
            } else if (introFrame / 2 >= 4) {
                leftX = leftOffsets[2];
                rightX = rightOffsets[2];
            }

            // From introFrame 18 the panels go back to offset 0. This overrides the branch above,
            // so keep this check after it.
            if (introFrame >= 18) {
                leftX = leftOffsets[0];
                rightX = rightOffsets[0];
            }

            // Both panels are drawn only while introFrame is between 4 and 18 inclusive.
            if (introFrame / 2 >= 2 && introFrame < 19) {
                DrawQueue.enqueueImageAt(188, leftX + 9, Player2.screenHeight, 36, (byte) 1, 1, 1001);
                DrawQueue.enqueueImageAt(188, rightX - 48, Player2.screenHeight, 36, (byte) 0, 1, 1001);
                short[][] labelSizes = {{38, 15, 18}, {41, 16, 33}, {38, 16, 49}, {39, 17, 66}, {40, 16, 83},
                        {58, 16, 99}, {57, 16, 115}, {59, 17, 131}, {59, 16, 148}, {56, 16, 165}};
                Player2.drawLabel(0, leftX + 9 + 3 + (84 - labelSizes[0][0]) / 2 - 17,
                        187 + (17 - labelSizes[0][1]) / 2 + 30, 1002);
                // opponentIndex indexes labelSizes, which has 10 rows, so opponentIndex must stay in 0..9
                // or this throws.
                Player2.drawLabel(opponentIndex, rightX - 8 + 16 + (84 - labelSizes[opponentIndex][0]) / 2 - 48,
                        187 + (17 - labelSizes[opponentIndex][1]) / 2 + 30, 1002);
            }

            // Steps 1..7 map directly to sideFrames[0..6]. Later steps cycle through indices 3..6.
            // For example, step 8 gives (8-8)%4+3 = 3, and step 11 gives 6.
            if (introFrame / 2 >= 1 && introFrame / 2 <= 7) {
                PoolGame.drawSide(sideFrames[introFrame / 2 - 1], sidePositions[introFrame / 2 - 1][0] - 40 + 76,
                        sidePositions[introFrame / 2 - 1][1] - 24 - 70, 1000);
            } else if (introFrame / 2 > 7) {
                byte frameIndex = (byte) ((introFrame / 2 - 8) % 4 + 3);
                PoolGame.drawSide(sideFrames[frameIndex], sidePositions[frameIndex][0] - 40 + 76,
                        sidePositions[frameIndex][1] - 24 - 70, 1000);
            }

            // The flash is reset exactly once, on the frame where introFrame equals 10.
            if (introFrame == 10) {
                PoolGame.startFlash();
            }

            // After introFrame passes 20 the intro ends. Clearing introPlaying stops this block,
            // and a follow-up event is queued, with a different event on stage 3 than on other
            // stages.
            if (introFrame > 20) {
                inputEnabled = true;
                introPlaying = 0;
                showPortraits = 1;
                scrollDir = -1;
                if (Player2.mode == 3) {
                    // In mode 3 the event is queued only when tutorialActive is nonzero. Otherwise the
                    // intro ends with no queued event, and scrollDir stays at -1.
                    if (tutorialActive != 0) {
                        clearTutorialKeys();
                        queueEvent((short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        textDone = 0;
                        typedChars = 0;
                        scrollDir = 1;
                    }
                } else {
                    queueEvent((short) 10, (short) 0, (short) 0, (short) 0, (short) 0, (short) 2000);
                    breakChoice = 0;
                }
            }

            ++introFrame;
        }

        // Overlay state 1 suppresses the entire table render below.
        if (PoolGame.getFlashOn() != 1) {
            DrawQueue.fillBackground(graphics, 0);
            if (state != 13) {
                drawCueStick();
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
            // playerGroup and playerTurn select the icon cell at y 0 or y 13. Flipping either one swaps
            // the icon. When playerGroup is -1 (groups not yet assigned), neither branch draws.
            if (playerGroup == 0 && playerTurn || playerGroup == 1 && !playerTurn) {
                DrawQueue.enqueueRegion(31, 40, Player2.screenHeight - 17, 65, 0, 13, 13, 20, (byte) 0, 102);
            } else if (playerGroup == 1 && playerTurn || playerGroup == 0 && !playerTurn) {
                DrawQueue.enqueueRegion(31, 40, Player2.screenHeight - 17, 65, 13, 13, 13, 20, (byte) 0, 102);
            }

            if (showPortraits == 1) {
                if (scrollX < -30) {
                    DrawQueue.enqueueImageAt(75, -101 - scrollX, Player2.screenHeight - 22, 36, (byte) 1, 1, 100);
                }

                // At exactly scrollX == -30, neither of the two showPortraits indicators is drawn.
                if (scrollX > -30) {
                    int[] labelShifts = {0, 30, 3, 40, 10, 10, 27, 70};
                    // labelShifts is indexed with opponentIndex - 1, so opponentIndex must be 1..8 here. A
                    // value of 0 throws. Scores 3, 4, 7 and 8 draw the image mirrored, using
                    // transform 1.
                    if (opponentIndex != 4 && opponentIndex != 7 && opponentIndex != 8 && opponentIndex != 3) {
                        DrawQueue.enqueueImageAt(75 + opponentIndex, 270 - scrollX + labelShifts[opponentIndex - 1],
                                Player2.screenHeight - 22, 40, (byte) 0, 1, 100);
                    } else {
                        DrawQueue.enqueueImageAt(75 + opponentIndex, 270 - scrollX + labelShifts[opponentIndex - 1],
                                Player2.screenHeight - 22, 40, (byte) 1, 1, 100);
                    }
                }
            }

            // Ball states: 0 on the table, 1 sinking into a pocket, 2 waiting after being
            // pocketed, 3 sliding along the rack.
            for (int i = 0; i < ballCount; i++) {
                Ball ball;
                switch ((ball = balls[i]).status) {
                    case 0: {
                        int rebaseDistance = 2;
                        // Choose the rolling frame from the ball's direction of travel.
                        if (ball.speed > 0L) {
                            // Velocity is fixed-point with scale 1024. Dividing vy by vx yields an
                            // integer slope, and slope is forced to 10000 when horizontal speed is
                            // below one unit.
                            long stepY = ball.dirY / scale;
                            long stepX;
                            int slope;
                            if ((stepX = ball.dirX / scale) != 0L) {
                                slope = (int) stepY / (int) stepX;
                            } else {
                                slope = 10000;
                            }

                            int absSlope;
                            // absSlope is never negative, so this first branch is taken only when
                            // absSlope is 0, which is mostly horizontal travel. The inner absSlope
                            // > 0 tests cannot hold here.
                            if ((absSlope = slope >= 0 ? slope : 0 - slope) <= 0) {
                                rebaseDistance = 3;
                                if (ball.dir == 0) {
                                    if (absSlope > 0 && ball.dirY > 0L) {
                                        ball.dir = 1;
                                    } else if (absSlope > 0 && ball.dirY < 0L) {
                                        ball.dir = 3;
                                    }
                                }

                                byte cycle = rollCycleSlots[ball.dir][2];
                                byte base = rollCycleSlots[ball.dir][3];
                                long count = rollCycleLengths[cycle];
                                long frame;
                                // The frame advances one step per 3 pixels (3*scale) of X travel
                                // since lastX. Adding count before the final % keeps negative
                                // displacement in range. For example, with count 4, base 1 and a
                                // move of -3 px: (-1%4+1+4)%4 = 0.
                                if ((frame = ((ball.x - ball.lastX) / (scale * 3) % count + base + count) % count) == base
                                        && ball.speed > scale * 3) {
                                    if (ball.dirX > 0L) {
                                        frame = (frame + 1L) % count;
                                    } else {
                                        frame = (frame - 1L + count) % count;
                                    }
                                }

                                ball.dir = rollCycles[cycle][(int) frame];
                            } else if (absSlope >= 2) {
                                rebaseDistance = 3;
                                if (ball.dir == 8) {
                                    if (absSlope < 11 && ball.dirX > 0L) {
                                        ball.dir = 11;
                                    } else if (absSlope < 11 && ball.dirX < 0L) {
                                        ball.dir = 5;
                                    }
                                }

                                byte cycle = rollCycleSlots[ball.dir][0];
                                byte base = rollCycleSlots[ball.dir][1];
                                long count = rollCycleLengths[cycle];
                                long frame;
                                if ((frame = ((ball.y - ball.lastY) / (scale * 3) % count + base + count) % count) == base
                                        && ball.speed > scale * 3) {
                                    if (ball.dirY > 0L) {
                                        frame = (frame + 1L) % count;
                                    } else {
                                        frame = (frame - 1L + count) % count;
                                    }
                                }

                                ball.dir = rollCycles[cycle][(int) frame];
                            } else if (absSlope < 0 && absSlope > -2) {
                                rebaseDistance = 2;
                                if (ball.dir == 9) {
                                    if (absSlope > 0 && ball.dirX > 0L) {
                                        ball.dir = 12;
                                    } else if (absSlope < -1 && ball.dirX > 0L) {
                                        ball.dir = 6;
                                    } else if (absSlope > 0 && ball.dirX < 0L) {
                                        ball.dir = 6;
                                    } else if (absSlope < -1 && ball.dirX < 0L) {
                                        ball.dir = 12;
                                    }
                                }

                                byte cycle = rollCycleSlots[ball.dir][4];
                                byte base = rollCycleSlots[ball.dir][5];
                                long count = rollCycleLengths[cycle];
                                long distX = Math.abs(ball.x - ball.lastX);
                                long distY;
                                long frame;
                                if ((distY = Math.abs(ball.y - ball.lastY)) > distX) {
                                    if ((frame = (-(ball.y - ball.lastY) / (scale << 1) % count + base + count) % count) == base
                                            && ball.speed > scale * 3) {
                                        if (ball.y <= ball.lastY) {
                                            frame = (frame + 1L) % count;
                                        } else {
                                            frame = (frame - 1L + count) % count;
                                        }
                                    }
                                } else if ((frame = ((ball.x - ball.lastX) / (scale << 1) % count + base + count) % count) == base
                                        && ball.speed > scale * 3) {
                                    if (ball.x > ball.lastX) {
                                        frame = (frame + 1L) % count;
                                    } else {
                                        frame = (frame - 1L + count) % count;
                                    }
                                }

                                ball.dir = rollCycles[cycle][(int) frame];
                            } else if (absSlope > 0 && absSlope < 2) {
                                rebaseDistance = 2;
                                if (ball.dir == 7) {
                                    if (absSlope < 0 && ball.dirX > 0L) {
                                        ball.dir = 10;
                                    } else if (absSlope > 1 && ball.dirX > 0L) {
                                        ball.dir = 4;
                                    } else if (absSlope < 0 && ball.dirX < 0L) {
                                        ball.dir = 4;
                                    } else if (absSlope > 1 && ball.dirX < 0L) {
                                        ball.dir = 10;
                                    }
                                }

                                byte cycle = rollCycleSlots[ball.dir][6];
                                byte base = rollCycleSlots[ball.dir][7];
                                long count = rollCycleLengths[cycle];
                                long distX = Math.abs(ball.x - ball.lastX);
                                long distY;
                                long frame;
                                if ((distY = Math.abs(ball.y - ball.lastY)) > distX) {
                                    if ((frame = (-(ball.y - ball.lastY) / (scale << 1) % count + base + count) % count) == base
                                            && ball.speed > scale * 3) {
                                        if (ball.y > ball.lastY) {
                                            frame = (frame - 1L + count) % count;
                                        } else {
                                            frame = (frame + 1L) % count;
                                        }
                                    }
                                } else if ((frame = (-(ball.x - ball.lastX) / (scale << 1) % count + base + count) % count) == base
                                        && ball.speed > scale * 3) {
                                    if (ball.x > ball.lastX) {
                                        frame = (frame - 1L + count) % count;
                                    } else {
                                        frame = (frame + 1L) % count;
                                    }
                                }

                                ball.dir = rollCycles[cycle][(int) frame];
                            }
                        }

                        // ball.dir indexes rollFrameCells (13 rows), which gives the sprite-sheet
                        // column and row in 10-px cells.
                        ball.frameCol = rollFrameCells[ball.dir][0];
                        ball.frameRow = rollFrameCells[ball.dir][1];
                        // lastX/lastY are rebased only after more than `rebaseDistance` pixels of travel.
                        // This keeps the displacement used for frame stepping small, so it wraps
                        // predictably.
                        if (Math.abs(ball.x - ball.lastX) > scale * rebaseDistance) {
                            ball.lastX = ball.x;
                        }

                        if (Math.abs(ball.y - ball.lastY) > scale * rebaseDistance) {
                            ball.lastY = ball.y;
                        }

                        // Sprites 17 and above are special balls. They skip the normal drawing
                        // below and instead use the blinking draw after this block.
                        if (ball.sprite < 17) {
                            if (ball.kind == 0) {
                                // Motion trail behind the cue ball, longer at higher speed.
                                if (ball.speed > playerMaxPower * 3 / 10) {
                                    long[] trailX = new long[3];
                                    long[] trailY = new long[3];
                                    int tier = 0;
                                    int[][] trailSteps = {{2, 0, 0}, {0, 4, 6}, {3, 7, 0}, {2, 6, 10}, {3, 6, 10}};
                                    if (ball.speed > playerMaxPower * 800 / 1000) {
                                        tier = 4;
                                    } else if (ball.speed > playerMaxPower * 600 / 1000) {
                                        tier = 3;
                                    } else if (ball.speed > playerMaxPower * 500 / 1000) {
                                        tier = 2;
                                    } else if (ball.speed > playerMaxPower * 300 / 1000) {
                                        tier = 1;
                                    } else if (ball.speed > playerMaxPower * 200 / 1000) {
                                        tier = 1;
                                    }

                                    for (short t = 0; t < 3; t++) {
                                        if (trailSteps[tier][t] != 0) {
                                            // A ghost is placed trailSteps frames back along the
                                            // direction. Dividing by dirLength makes the direction
                                            // a unit step. At tier 4 the ghosts sit 2, 6 and 10
                                            // steps behind.
                                            trailX[t] = ball.x - trailSteps[tier][t] * scale * ball.dirX / ball.dirLength;
                                            trailY[t] = ball.y - trailSteps[tier][t] * scale * ball.dirY / ball.dirLength;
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
                                    DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                            (int) ball.y / scale - ballSize / 2, ball.frameCol * 10, ball.frameRow * 10,
                                            ballSize, ballSize, 20, (byte) 0, 25 - ball.kind);
                                    drawBallShadow((int) ball.x / scale, (int) ball.y / scale, 3);
                                    break;
                                }

                                if (mode == 1) {
                                    if (nextBallHint > 0 && ball.kind == nextBallHint) {
                                        int blink;
                                        // In mode 1 the held ball blinks. It is hidden at two
                                        // phases of a 24-frame cycle, when blinkFrame % 24 is 0
                                        // or 4.
                                        if (nextBallHint > 0 && (blink = blinkFrame % 24) != 0 && blink != 4) {
                                            DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                                    (int) ball.y / scale - ballSize / 2, ball.frameCol * 10,
                                                    ball.frameRow * 10, ballSize, ballSize, 20, (byte) 0, 20 - ball.kind);
                                            drawBallShadow((int) ball.x / scale, (int) ball.y / scale, 3);
                                        }
                                        break;
                                    }

                                    DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                            (int) ball.y / scale - ballSize / 2, ball.frameCol * 10, ball.frameRow * 10,
                                            ballSize, ballSize, 20, (byte) 0, 25 - ball.kind);
                                    drawBallShadow((int) ball.x / scale, (int) ball.y / scale, 3);
                                }
                                break;
                            }

                            if (drawMode == 1) {
                                if (mode == 1) {
                                    if (ball.kind > 0) {
                                        int number = ball.kind;
                                        int ballX = (int) ball.x / scale;
                                        int ballY = (int) ball.y / scale;
                                        int depth = 20 - ball.kind;
                                        // The number badge sheet holds 8 numbers per row in 11-px
                                        // cells. For example, ball 10 uses cell column 1, row 1,
                                        // which is x 11 and y 11.
                                        DrawQueue.enqueueRegion(24, ballX - ballSize / 2 - scrollX, ballY - ballSize / 2,
                                                (number - 1) % 8 * 11, (number - 1) / 8 * 11, 10, 10, 20, (byte) 0, depth);
                                        break;
                                    }

                                    if (ball.kind == 0) {
                                        DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                                (int) ball.y / scale - ballSize / 2, ball.frameCol * 10, ball.frameRow * 10,
                                                ballSize, ballSize, 20, (byte) 0, 20 - ball.kind);
                                    }
                                    break;
                                }

                                if (mode == 2) {
                                    // playerGroup == -1 means groups are not yet decided, so every
                                    // ball except the cue ball and the 8 ball blinks. Once
                                    // decided, only the active group blinks. Blinking shows the
                                    // ball for 2 frames and hides it for 2.
                                    if (playerGroup == -1) {
                                        if (ball.kind > 0 && ball.kind < 8 || ball.kind > 8 && ball.kind <= 15) {
                                            if (ballBlinkTick / 2 % 2 == 0) {
                                                DrawQueue.enqueueRegion(1 + ball.sprite,
                                                        (int) ball.x / scale - ballSize / 2 - scrollX,
                                                        (int) ball.y / scale - ballSize / 2, ball.frameCol * 10,
                                                        ball.frameRow * 10, ballSize, ballSize, 20, (byte) 0, 20 - ball.kind);
                                            }
                                            break;
                                        }

                                        DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                                (int) ball.y / scale - ballSize / 2, ball.frameCol * 10, ball.frameRow * 10,
                                                ballSize, ballSize, 20, (byte) 0, 20 - ball.kind);
                                        break;
                                    }

                                    if (playerGroup == 0 && ball.kind > 0 && ball.kind < 8
                                            || playerGroup == 1 && ball.kind > 8 && ball.kind <= 15) {
                                        if (ballBlinkTick / 2 % 2 == 0) {
                                            DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                                    (int) ball.y / scale - ballSize / 2, ball.frameCol * 10,
                                                    ball.frameRow * 10, ballSize, ballSize, 20, (byte) 0, 20 - ball.kind);
                                        }
                                        break;
                                    }

                                    DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                            (int) ball.y / scale - ballSize / 2, ball.frameCol * 10, ball.frameRow * 10,
                                            ballSize, ballSize, 20, (byte) 0, 20 - ball.kind);
                                    break;
                                }

                                if (mode == 3) {
                                    if (ball.sprite != 0 && ball.sprite != 16) {
                                        if (ballBlinkTick / 2 % 2 == 0) {
                                            DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                                    (int) ball.y / scale - ballSize / 2, ball.frameCol * 10,
                                                    ball.frameRow * 10, ballSize, ballSize, 20, (byte) 0, 20 - ball.kind);
                                        }
                                        break;
                                    }

                                    DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                            (int) ball.y / scale - ballSize / 2, ball.frameCol * 10, ball.frameRow * 10,
                                            ballSize, ballSize, 20, (byte) 0, 20 - ball.kind);
                                }
                            }
                            break;
                        }

                        // Special balls alternate between two sprite sheets, 3 apart, every two
                        // specialBallFlashTick ticks. specialBallFlashTick wraps back to 1 after 100.
                        if (specialBallFlashTick / 2 % 2 == 0) {
                            DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2 - scrollX,
                                    (int) ball.y / scale - ballSize / 2, ball.frameCol * 11, ball.frameRow * 11, 11, 11,
                                    20, (byte) 0, 25 - ball.kind);
                        } else {
                            DrawQueue.enqueueRegion(1 + ball.sprite + 3, (int) ball.x / scale - ballSize / 2 - scrollX,
                                    (int) ball.y / scale - ballSize / 2, ball.frameCol * 11, ball.frameRow * 11, 11, 11,
                                    20, (byte) 0, 25 - ball.kind);
                        }

                        if (++specialBallFlashTick > 100) {
                            specialBallFlashTick = 1;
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
                        // rate-limited by soundCooldown.
                        if (ball.pocketStep == 2 && (soundCooldown <= 6 && SoundPlayer.nVolume != 0 && simulating != 1)) {
                            SoundPlayer.playTrack(6, 1);
                            soundCooldown = soundCooldownTicks;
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
                        long drawX = (pocketPositions[ball.pocket][0] - ball.x) * (ball.pocketStep + 1) / 5L + ball.x;
                        long drawY = (pocketPositions[ball.pocket][1] - ball.y) * (ball.pocketStep + 1) / 5L + ball.y;
                        DrawQueue.enqueueRegion(175, (int) drawX / scale - size / 2 - scrollX, (int) drawY / scale - size / 2,
                                column, row, size, size, 20, (byte) 0, 10);
                        ball.pocketStep++;
                        // After the fourth shrink frame the ball counts as pocketed. It is
                        // recorded in pottedBalls (17 slots) and moves to state 2.
                        if (ball.pocketStep > 3) {
                            pottedBalls[ballsPocketed] = (byte) ball.kind;
                            ballsPocketed++;
                            if (ball.sprite >= 17 && ball.sprite <= 19) {
                                burstFrame = 0;
                                if (ball.sprite == 19) {
                                    PoolGame.startShake((byte) 8, (byte) 1);
                                } else if (ball.sprite == 18) {
                                    PoolGame.startShake((byte) 16, (byte) 1);
                                } else if (ball.sprite == 17) {
                                    PoolGame.startShake((byte) 24, (byte) 1);
                                }

                                // Map progress is recorded only for sprite 17 in careerMode 1, with a
                                // selected map from 1 to 7.
                                if (careerMode == 1 && board.level > 0 && board.level < 8 && ball.sprite == 17) {
                                    Achievements.checkMapProgress(board.level);
                                }
                            }

                            if (playerTurn) {
                                if (ball.kind == 0) {
                                    PoolGame.startShake((byte) 8, (byte) 1);
                                    poolGame.showPocketFoul((byte) ball.pocket, 30);
                                    poolGame.showWordBanner(3);
                                } else if (ball.kind == 8 && mode != 1) {
                                    PoolGame.startShake((byte) 8, (byte) 1);
                                    byte[] legalBalls;
                                    fillMask(legalBalls = new byte[17], 1);
                                    if (legalBalls[8] == 0) {
                                        poolGame.showPocketFoul((byte) ball.pocket, 30);
                                    }
                                }
                            }

                            ball.status = 2;
                            ball.speed = 0L;
                            ball.pocketStep = 0;
                            // The first object ball pocketed decides the groups. Balls 1..7 go to
                            // the current shooter's side when playerTurn is true, and 9..15 go the
                            // other way. The 8 ball does not set groups.
                            if (playerGroup == -1) {
                                if (ball.kind > 0 && ball.kind < 8) {
                                    if (playerTurn) {
                                        playerGroup = 0;
                                    } else {
                                        playerGroup = 1;
                                    }

                                    if (!playerTurn) {
                                        aiGroup = 0;
                                    } else {
                                        aiGroup = 1;
                                    }
                                } else if (ball.kind > 8) {
                                    if (playerTurn) {
                                        playerGroup = 1;
                                    } else {
                                        playerGroup = 0;
                                    }

                                    if (playerTurn) {
                                        aiGroup = 0;
                                    } else {
                                        aiGroup = 1;
                                    }
                                }
                            }

                            // Outside mode 1, a pocketed ball is sent to the player's or the opponent's tray
                            // depending on the group owner. The 8 ball goes to whoever is
                            // shooting.
                            if (mode != 1) {
                                if (playerGroup == -1) {
                                    if (playerTurn) {
                                        sendToPlayerTray(ball);
                                    } else {
                                        sendToOpponentTray(ball);
                                    }
                                } else if (playerGroup == 0) {
                                    if (ball.kind < 8) {
                                        sendToPlayerTray(ball);
                                    } else if (ball.kind >= 9 && ball.kind < 16) {
                                        sendToOpponentTray(ball);
                                    } else if (ball.kind == 8) {
                                        if (playerTurn) {
                                            sendToPlayerTray(ball);
                                        } else if (!playerTurn) {
                                            sendToOpponentTray(ball);
                                        }
                                    }
                                } else if (playerGroup == 1) {
                                    if (ball.kind < 8) {
                                        sendToOpponentTray(ball);
                                    } else if (ball.kind >= 9 && ball.kind < 16) {
                                        sendToPlayerTray(ball);
                                    } else if (ball.kind == 8) {
                                        if (playerTurn) {
                                            sendToPlayerTray(ball);
                                        } else if (!playerTurn) {
                                            sendToOpponentTray(ball);
                                        }
                                    }
                                }
                            } else if (mode == 1) {
                                // In mode 1, pocketed balls line up at a fixed spot in pocketing
                                // order. The cue ball takes the current slot without advancing
                                // playerTrayCount.
                                ball.firstSide = true;
                                ball.order = playerTrayCount;
                                if (ball.kind > 0) {
                                    playerTrayCount++;
                                }

                                ball.x = playerTrayX;
                                ball.y = playerTrayY;
                                if (playerTrayCount > 1) {
                                    // The first ball is released after one frame. Later balls wait
                                    // a per-pocket delay from playerTrayDelays, indexed by pocket,
                                    // so ball.index must be 0..5.
                                    ball.delay = playerTrayDelays[ball.pocket];
                                } else {
                                    ball.delay = 1;
                                }
                            }

                            ball.lastX = ball.x;
                            ball.lastY = ball.y;
                        }
                        break;
                    }
                    case 2: {
                        if (ball.sprite < 17) {
                            if (ball.delay > 0) {
                                ball.delay--;
                                break;
                            }

                            // rackSlideCooldown allows at most one ball to start sliding every two frames,
                            // so racked balls never overlap while moving.
                            if (rackSlideCooldown == 0) {
                                ball.status = 3;
                                rackSlideCooldown = 2;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // The ball slides left 10 px per frame and clamps at its rack slot, 59 +
                        // order*ballSize.
                        if (ball.x > (59 + ball.order * ballSize) * scale) {
                            ball.x -= (long) (10 * scale);
                            if (ball.x < (59 + ball.order * ballSize) * scale) {
                                ball.x = (59 + ball.order * ballSize) * scale;
                            }
                        }

                        long cycle = rollCycleSlots[ball.dir][2];
                        long base = rollCycleSlots[ball.dir][3];
                        long count = rollCycleLengths[(int) cycle];
                        long frame = ((ball.x - ball.lastX) / (scale * 3) % count + base + count) % count;
                        ball.frameCol = rollFrameCells[rollCycles[(int) cycle][(int) frame]][0];
                        ball.frameRow = rollFrameCells[rollCycles[(int) cycle][(int) frame]][1];
                        // Outside mode 1, a racked ball is drawn only when its placed flag matches
                        // the current side.
                        if (mode != 1 && (playerTurn && !ball.firstSide || !playerTurn && ball.firstSide)) {
                            break;
                        }

                        DrawQueue.enqueueRegion(1 + ball.sprite, (int) ball.x / scale - ballSize / 2,
                                (int) ball.y / scale - ballSize / 2, ball.frameCol * 10, ball.frameRow * 10, ballSize,
                                ballSize, 20, (byte) 0, 120);
                        break;
                    }
                    default:
                        break;
                }
            }

            if (rackSlideCooldown > 0) {
                rackSlideCooldown--;
            }

            if (++ballBlinkTick > 100) {
                ballBlinkTick = 0;
            }

            drawSpinSelector();
            if (messageTicks > 0) {
                String text = message;
                int length = text.length();
                // The message reveals one unit per frame. shown is capped at length/2, the whole
                // text is laid out in `columns` per line, and the message closes 30 frames after
                // it is fully shown.
                int perLine = 300 / (Player2.fontHeight + 2);
                int columns = Math.max(perLine, length / 2);
                int left = (320 - (Player2.fontHeight + 2) * columns) / 2;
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

            // burstFrame of -1 means no pocket burst is running. Otherwise 8 frames play, each held
            // for 2 ticks, at the active ball's pocket corner.
            if (burstFrame > -1) {
                byte[] burstFrames = {0, 1, 2, 3, 4, 5, 6, 7};
                if (burstFrame / 2 <= 7) {
                    PoolGame.drawPocketEffect(pocketPositions[balls[rackBallCount].pocket][0] / scale + pocketBurstOffsets[balls[rackBallCount].pocket][0] - scrollX,
                            pocketPositions[balls[rackBallCount].pocket][1] / scale + pocketBurstOffsets[balls[rackBallCount].pocket][1],
                            burstFrames[burstFrame / 2], 100);
                    burstFrame++;
                } else {
                    burstFrame = -1;
                    // When the burst ends, sprites 17, 18 and 19 set poolGame.rewardCoins to 100, 50 and
                    // 20 respectively.
                    if (shotByFirstSide) {
                        poolGame.rewardFrame = 0;
                        if (balls[rackBallCount].sprite == 17) {
                            poolGame.rewardCoins = 100;
                        } else if (balls[rackBallCount].sprite == 18) {
                            poolGame.rewardCoins = 50;
                        } else if (balls[rackBallCount].sprite == 19) {
                            poolGame.rewardCoins = 20;
                        }

                        poolGame.rewardActive = 1;
                    }
                }
            }

            poolGame.updateCoinReward();
            // Once the PoolGame queue drains, a 5-step effect plays, each step held for 2 frames.
            // After it, the active ball's sprite advances by one.
            if (downgradePending != 0 && poolGame.queuedCount() == 0) {
                if (downgradeFrame / 2 < 5) {
                    PoolGame.drawFrame(balls[rackBallCount].x / scale - ballSize / 2 - 19L - scrollX,
                            balls[rackBallCount].y / scale - ballSize / 2 - 18L, downgradeFrame / 2, 1000);
                    downgradeFrame++;
                } else {
                    downgradePending = 0;
                    downgradeFrame = 0;
                    balls[rackBallCount].sprite++;
                }
            }

            drawMessage(graphics);
            poolGame.drawBonusPockets(21);
            PoolGame.processEvents();
            poolGame.updateQueue();
            processCurrentEvent();
            // The word banner advances only while no golden-ball animation, flag effect, queued item or
            // pending message blocks it. Otherwise it is stopped.
            if (downgradePending != 1 && state != 12 && poolGame.queuedCount() <= 0 && messages.size() <= 0) {
                if (poolGame.wordBannerShown == 1) {
                    poolGame.updateWordBanner();
                } else {
                    poolGame.drawFoulPoints(600);
                }
            } else if (messages.size() > 0 || state == 12 || downgradePending == 1) {
                poolGame.hideWordBanner();
            }

            poolGame.drawItemUnlock(2010);
            if (mode == 1) {
                DrawQueue.enqueueImageAt(66, 40, 3, 20, (byte) 0, 1, 101);
                board.drawPanel(0, 40, 1, 28, 72, 100, true);
                // showShotsBefore == 1 shows shotsBefore for a single frame, then returns to the shotsLeft
                // counter. Negative values are shown as 0.
                if (showShotsBefore == 0) {
                    short shownY;
                    if (shotsLeft >= 0) {
                        shownY = shotsLeft;
                    } else {
                        shownY = 0;
                    }

                    PoolGame.drawDigits(5, shownY, 52, 56, 0, 100);
                } else if (showShotsBefore == 1) {
                    byte shownFlag;
                    if (shotsBefore >= 0) {
                        shownFlag = shotsBefore;
                    } else {
                        shownFlag = 0;
                    }

                    PoolGame.drawDigits(6, shownFlag, 52, 56, 0, 100);
                    showShotsBefore = 0;
                }

                drawStageSummary(500);
            }

            // Dispatch runs after the table is drawn, so handlers for each state draw on top of
            // it.
            switch (state) {
                case 0:
                default:
                    break;
                case 1:
                    drawAimGuide();
                    break;
                case 2:
                    drawBallIndicator();
                    break;
                case 3:
                    drawPowerBar();
                    break;
                case 4:
                    drawCueStick();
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
                    drawPauseMenu();
                    break;
                case 7:
                    if (aiStep == 2) {
                        drawPowerBar();
                    }
                    break;
                case 8:
                    updateMatchOver();
                    break;
                case 10: {
                    short[][] resultPositions = {{120, 172}, {140, 180}};
                    switch (LevelData.phase) {
                        case 0:
                            textPanelLayout = 1;
                            startScrollRight();
                            drawPagedText("\u4e0d\u80fd\u78b0\u5230\u7ea2X\u7403\uff0c\u5426\u5219\u7b97\u8f93");
                            break;
                        case 4: {
                            String text = "\u5931\u8d25\u4e86\u3002";
                            textPanelLayout = 1;
                            startScrollRight();
                            drawPagedText(text);
                            break;
                        }
                        case 5:
                            if (LevelData.challengeType == 0) {
                                String text = "\u606d\u559c\u4f60\uff0c\u6311\u6218\u6210\u529f\uff01";
                                textPanelLayout = 1;
                                startScrollRight();
                                drawPagedText(text);
                            } else if (LevelData.challengeType == 1) {
                                String text = "\u606d\u559c\u4f60\uff0c\u6311\u6218\u6210\u529f\uff01";
                                textPanelLayout = opponentIndex;
                                startScrollRight();
                                drawPagedText(text);
                                // The coin reward is half the pocket value of the selected map. It
                                // is granted on the frame the first character of the text is typed.
                                if (typedChars == 1) {
                                    short coins;
                                    PoolGame.queueCoinReward(coins = (short) (Player2.prizeFor(board.level) / 2), (short) 93,
                                            (short) 150, (short) 120);
                                    addCoins(coins);
                                }
                            } else if (LevelData.challengeType == 2 && poolGame.itemUnlockOn == 0) {
                                String text = "\u606d\u559c\u4f60\uff0c\u6311\u6218\u6210\u529f\uff01";
                                textPanelLayout = 1;
                                startScrollRight();
                                drawPagedText(text);
                                if (typedChars == 1) {
                                    short coins;
                                    PoolGame.queueCoinReward(coins = (short) (Player2.prizeFor(board.level) / 2),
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
                    playGoldenBallAnimation();
                    break;
                case 13:
                    if (poolGame.itemUnlockOn != 1) {
                        drawResultPanel(2000);
                    }
                    break;
                case 14:
                    poolGame.updateStreaks();
                    // The shot replay runs about 26 frames (tick/2 > 12) and then returns to state
                    // 4.
                    if (++poolGame.tick / 2 > 12) {
                        poolGame.stopStreaks();
                        state = 4;
                    }
                    break;
                case 15:
                    flashFullPowerBar();
                    break;
            }
        }
    }

	/**
	 * Advances one frame of the table state machine. When any message is queued, only the rotation
	 * step runs and all game logic waits until the queue drains.
	 */
	public static void update() {
		stepScroll();
		if (messages.size() > 0)
			return;
		if (soundCooldown > 0) {
			soundCooldown--;
		}
		// Auto-scrolls the view toward the side whose turn it is, but only while no mode-2 play,
		// end state 10, level 27, freeze or queued action is in progress. The scroll is settled
		// only from the far positions 0 and -182, so a scroll already under way is not restarted.
		if (Player2.mode != 2 && state != 10 && Player2.screen != 27 && introPlaying == 0
				&& (byte) actionQueue.size() == 0) {
			if (playerTurn) {
				if (scrollX == 0)
					startScrollLeft();
			} else if (!playerTurn && scrollX == -182) {
				startScrollRight();
			}
		}
		// A nonzero scrollDir suspends the state machine for this frame.
		if (scrollDir != 0)
			return;
		switch (state) {
		case 0:
			// strokeTimer counts down every frame. Once it goes negative, stickVisible is cleared
			// even if nothing else touched it.
			if (--strokeTimer < 0 && stickVisible)
				stickVisible = false;
			if (mode != 1) {
				// A ball counts as still moving if its velocity is nonzero or its status is 1.
				// Status 1 appears to be the in-motion or dropping state that must finish before
				// the shot is judged.
				int allStopped = 1;
				for (int n = 0; n < ballCount; n++)
					if (balls[n].speed != 0L || balls[n].status == 1) {
						allStopped = 0;
						break;
					}

				int turnResult;
				// turnResult is 0 when the turn is resolved and the machine keeps going, 1 when
				// balls are still moving (motion is stepped and the method returns), and 2 when
				// the stage has ended.
				decide: {
					// In a challenge round the table wins only if the cue ball is on the table, every kind 1
					// to 5 ball has left status 0, and every kind 16 ball sits exactly at its goal
					// X. Anything else loses. Both outcomes move to state 10, and only LevelData.phase
					// differs: 5 for a win, 4 for a loss.
					if (LevelData.challengeState == 1 && allStopped == 1) {
						int won;
						checkWin: {
							if (balls[0].status != 0) {
								won = 0;
							} else {
								for (int n = 1; n < ballCount; n++)
									switch (balls[n].sprite) {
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
										if (balls[n].x != balls[n].startX) {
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
							LevelData.phase = 5;
							typedChars = 0;
							textDone = 0;
						} else {
							state = 10;
							LevelData.phase = 4;
							typedChars = 0;
							textDone = 0;
						}
						turnResult = 2;
					} else if (allStopped == 1) {
						if (judgingStep == 0)
							poolGame.clearBonusPockets();
						int eightBallResult;
						// judgingStep records how far the post-shot judging has got: 1 after the
						// verdict, 2 after the streak bookkeeping, 3 after the golden-ball check.
						// Once it is above 0, the 8-ball check is skipped.
						if (judgingStep > 0) {
							eightBallResult = -1;
						} else if (balls[8].status != 0) {
							if (playerTurn) {
								achievements.onBlackPotted();
								frameCounter = 0;
								if (playerGroup == 0) {
									// winner stays -1 only while no ball of the group is found on
									// the table, so the cue-ball check below runs only on a legal
									// 8-ball pot.
									matchResult = -1;
									for (int n = 1; n < 8; n++)
										if (balls[n].status == 0) {
											matchResult = 0;
											passTurnToOpponent();
											respotEightBall();
											Achievements.unlock(23);
											recordScoringEvent((byte) 3);
											break;
										}

									if (matchResult == -1) {
										if (balls[0].status == 0)
											matchResult = 1;
										else
											matchResult = 0;
										finishMatch();
									}
								} else if (playerGroup == 1) {
									matchResult = -1;
									for (int n = 9; n < 16; n++)
										if (balls[n].status == 0) {
											matchResult = 0;
											passTurnToOpponent();
											respotEightBall();
											Achievements.unlock(23);
											recordScoringEvent((byte) 3);
											break;
										}

									if (matchResult == -1) {
										if (balls[0].status == 0)
											matchResult = 1;
										else
											matchResult = 0;
										finishMatch();
									}
								} else if (playerGroup == -1) {
									matchResult = 0;
									passTurnToOpponent();
									respotEightBall();
									Achievements.unlock(23);
									recordScoringEvent((byte) 3);
								}
							} else if (!playerTurn) {
								// This mirrors the player branch for the opponent. Here winner 1
								// means the opponent lost, and play returns to the player through
								// startBallInHand.
								frameCounter = 0;
								if (aiGroup == 0) {
									matchResult = -1;
									for (int n = 1; n < 8; n++)
										if (balls[n].status == 0) {
											matchResult = 1;
											inputEnabled = true;
											playerTurn = true;
											startBallInHand();
											respotEightBall();
											break;
										}

									if (matchResult == -1) {
										if (balls[0].status == 0)
											matchResult = 0;
										else
											matchResult = 1;
										finishMatch();
									}
								} else if (aiGroup == 1) {
									matchResult = -1;
									for (int n = 9; n < 16; n++)
										if (balls[n].status == 0) {
											matchResult = 1;
											playerTurn = true;
											inputEnabled = true;
											startBallInHand();
											respotEightBall();
											break;
										}

									if (matchResult == -1) {
										if (balls[0].status == 0)
											matchResult = 0;
										else
											matchResult = 1;
										finishMatch();
									}
								} else if (playerGroup == -1) {
									matchResult = 1;
									playerTurn = true;
									inputEnabled = true;
									startBallInHand();
									respotEightBall();
								}
							}
							eightBallResult = 1;
						} else {
							achievements.resetWrongPotStreak();
							eightBallResult = 0;
						}
						if (eightBallResult == 1) {
							potStreak = 0;
							turnResult = 0;
						} else {
							shotPower = 0;
							int pottedSolid = 0;
							int pottedStripe = 0;
							int pottedCue = 0;
							int pottedSpecial = 0;
							int outcome;
							judge: {
								// firstContact seems to hold a ball number for the first legal
								// contact, with 16 meaning none. Hitting the other group's ball
								// first is a foul (outcome 2). Hitting the 8-ball first gives
								// outcome 0.
								if (firstContact != 16) {
									if (playerTurn) {
										if (playerGroup == 0) {
											// For the opponent with group 0, any value above 8
											// counts as a foul, including 16, which is excluded
											// just above. Only values 9 to 15 reach this point.
											if (firstContact > 8 && firstContact < 16) {
												poolGame.setFoulReason((byte) 2);
												outcome = 2;
												break judge;
											}
											if (firstContact == 8) {
												outcome = 0;
												break judge;
											}
										} else if (playerGroup == 1) {
											if (firstContact < 8 && firstContact > 0) {
												poolGame.setFoulReason((byte) 2);
												outcome = 2;
												break judge;
											}
											if (firstContact == 8) {
												outcome = 0;
												break judge;
											}
										}
									} else if (!playerTurn) {
										if (aiGroup == 0) {
											if (firstContact > 8) {
												poolGame.setFoulReason((byte) 2);
												outcome = 2;
												break judge;
											}
											if (firstContact == 8) {
												outcome = 0;
												break judge;
											}
										} else if (aiGroup == 1) {
											if (firstContact < 8 && firstContact > 0) {
												poolGame.setFoulReason((byte) 2);
												outcome = 2;
												break judge;
											}
											if (firstContact == 8) {
												outcome = 0;
												break judge;
											}
										}
									}
								}
								// Only the first ballsPocketed entries of pottedBalls are valid.
								// Balls 1 to 7 are solids, 9 to 15 stripes, 0 the cue ball, and 16
								// the special ball. The 8-ball sets none of these flags.
								for (int n = 0; n < ballsPocketed; n++)
									if (pottedBalls[n] < 8 && pottedBalls[n] > 0)
										pottedSolid = 1;
									else if (pottedBalls[n] > 8 && pottedBalls[n] < 16)
										pottedStripe = 1;
									else if (pottedBalls[n] == 0)
										pottedCue = 1;
									else if (pottedBalls[n] == 16)
										pottedSpecial = 1;

								// Potting the cue ball overrides everything else and always gives
								// outcome 2, a foul, with choice 0.
								if (pottedCue == 1) {																						// if into white ball
									poolGame.setFoulReason((byte) 0);
									outcome = 2;
								} else if (ballsPocketed != 0) {
									// Potting the special ball always counts as a good pot (1),
									// whatever else went down.
									if (pottedSpecial == 1) {																					//if into special ball
										outcome = 1;
									} else if (playerTurn) {
										if (playerGroup == 0) {
											// A foul needs only wrong-group balls potted. A mix
											// that includes at least one own-group ball still
											// scores 1.
											if (pottedSolid == 0 && pottedStripe == 1) {
												poolGame.setFoulReason((byte) 3);
												achievements.onWrongGroupPot();
												outcome = 2;
											} else if (pottedSolid == 1)
												outcome = 1;
											else
												outcome = 0;
										} else if (playerGroup == 1) {
											if (pottedStripe == 0 && pottedSolid == 1) {
												poolGame.setFoulReason((byte) 3);
												achievements.onWrongGroupPot();
												outcome = 2;
											} else if (pottedStripe == 1)
												outcome = 1;
											else
												outcome = 0;
										} else
											outcome = 0;
									} else if (!playerTurn) {
										if (aiGroup == 0) {
											if (pottedSolid == 0 && pottedStripe == 1) {
												poolGame.setFoulReason((byte) 3);
												outcome = 2;
											} else if (pottedSolid == 1)
												outcome = 1;
											else
												outcome = 0;
										} else if (aiGroup == 1) {
											if (pottedStripe == 0 && pottedSolid == 1) {
												poolGame.setFoulReason((byte) 3);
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
							if (judgingStep < 1) {
								judgingStep = 1;
							}
							// The streak and reward bookkeeping runs once per resolved shot,
							// guarded by judgingStep, so re-entering this state does not count the
							// same shot twice.
							if (judgingStep < 2) {
								if (verdict == 1) {
									potStreak++;
								}
								achievements.resetBlackPotStreak();
								achievements.checkStreak((byte) verdict, playerTurn);
								if (verdict == 1) {
									if (playerTurn)
										achievements.onPotTurn();
								} else if (verdict == 0 || verdict == 2) {
									if (playerTurn)
										achievements.onNoPotTurn();
									else if (!playerTurn && verdict == 0) {
										if (tutorialActive != 0 && Player2.mode == 3) {
											// In mode 3 with a reward level set, the opponent's
											// third miss in a row raises event 5. aiMissCount then
											// moves past 2, so the event fires only once.
											if (aiMissCount == 2) {
												clearTutorialKeys();
												queueEvent((short) 5, (short) 0, (short) 0, (short) 0, (short) 0,
														(short) 1000);
												textDone = 0;
												typedChars = 0;
												aiMissCount++;
											} else if (aiMissCount < 2)
												aiMissCount++;
										}
										achievements.onShot();
									}
								}
							}
							if (judgingStep < 2)
								judgingStep = 2;
							if (judgingStep == 2) {
								int goalMet = 0;
								int goldenTriggered;
								// The golden-ball goal is checked only on the player's turn with
								// goldenGoalSet set. goldenBallGoal picks the goal: a potStreak streak length,
								// a PoolGame.bonusPocketCount threshold, or at least 2 balls potted in one
								// shot. Meeting the goal moves to state 12 and skips the normal
								// turn hand-over.
								if (playerTurn && goldenGoalSet != 0) {
									if (goldenBallState == 0) {
										switch (goldenBallGoal) {
										case 0:
											if (potStreak >= 2 && playerTurn && goldenBallState == 0)
												goalMet = 1;
											break;

										case 1:
											if (potStreak >= 3 && playerTurn && goldenBallState == 0)
												goalMet = 1;
											break;

										case 2:
											if (potStreak >= 2 && playerTurn && goldenBallState == 0)
												goalMet = 1;
											break;

										case 3:
											if (PoolGame.bonusPocketCount >= 4 && playerTurn && goldenBallState == 0)
												goalMet = 1;
											break;

										case 4:
											if (potStreak >= 5 && playerTurn && goldenBallState == 0)
												goalMet = 1;
											break;

										case 5:
											if (ballsPocketed >= 2 && playerTurn && goldenBallState == 0)
												goalMet = 1;
											break;

										case 6:
											if (PoolGame.bonusPocketCount >= 7 && playerTurn && goldenBallState == 0)
												goalMet = 1;
											break;

										case 7:
											if (potStreak >= 7 && playerTurn && goldenBallState == 0)
												goalMet = 1;
											break;

										case 8:
											if (potStreak >= 2 && playerTurn && goldenBallState == 0)
												goalMet = 1;
											break;

										default:
											break;
										}
										if (goalMet == 1) {
											stateFrame = 0;
											state = 12;
											goldenTriggered = 1;
										} else {
											goldenTriggered = 0;
										}
									} else {
										if (balls[rackBallCount].sprite < 19 && balls[rackBallCount].status == 0) {
											downgradeFrame = 0;
											downgradePending = 1;
										}
										goldenTriggered = 0;
									}
								} else {
									goldenTriggered = 0;
								}
								if (goldenTriggered != 0) {
									judgingStep = 3;
									turnResult = 0;
									break decide;
								}
							}
							judgingStep = 3;
							// If the opponent's shot was not a foul and activeItems[6] is set, the
							// turn is forced back to the player.
							if (verdict != 2 && !playerTurn && activeItems[6] == 1) {
								playerTurn = true;
								inputEnabled = true;
								state = 1;
								resetCue();
								queueMessage("道具生效，强制停杆。", (byte) opponentIndex);
								turnResult = 0;
							} else {
								// A miss passes the turn. With aiLevel nonzero the opponent
								// is run by the AI in state 7; otherwise control returns to the
								// player in state 1.
								if (verdict == 0) {
									if (playerTurn && aiLevel != 0) {
										if (playerTurn) {
											playerTurn = false;
											state = 7;
											aiStep = 0;
										}
									} else {
										playerTurn = true;
										inputEnabled = true;
										state = 1;
									}
								} else if (verdict == 1) {
									if (!playerTurn && aiLevel > 0) {
										playerTurn = false;
										state = 7;
										aiStep = 0;
									} else if (playerTurn || aiLevel == 0) {
										playerTurn = true;
										inputEnabled = true;
										state = 1;
									}
								} else if (verdict == 2) {
									if (playerTurn && Player2.mode != 2) {
										if (balls[0].status == 0)
											recordScoringEvent((byte) 2);
										else
											recordScoringEvent((byte) 4);
									}
									// After the player's foul, the opponent gets ball-in-hand.
									// After the opponent's foul, the player gets ball-in-hand in
									// state 2, where the cue ball is placed by hand.
									if (!playerTurn && aiLevel > 0) {
										playerTurn = true;
										inputEnabled = true;
										state = 2;
										stickVisible = false;
										findFreeSpot();
										queueMessage("请发任意球", 1);
										ballGrabbed = 0;
									} else if (playerTurn && aiLevel == 0) {
										playerTurn = true;
										inputEnabled = true;
										state = 1;
									} else if (playerTurn && aiLevel > 0) {
										playerTurn = false;
										state = 7;
										aiStep = 0;
									}
								}
								potCount = 0;
								spinOffsetX = 0;
								spinOffsetY = 0;
								resetCue();
								// Cue-ball status 2 or 3 means the cue ball has to be placed
								// again, so the selection is refreshed.
								if (balls[0].status == 2 || balls[0].status == 3)
									findFreeSpot();
								if (verdict == 1) {
									// Combo and multi-pot rewards start at 2. For example, potStreak
									// 3 and ballsPocketed 4 queue both, and on the player's turn
									// they unlock achievements 13, 14, the quad-pot one and the
									// combo one.
									if (potStreak > 1) {
										recordScoringEvent((byte) 0);
										poolGame.queueStreakPanel(potStreak, (short) 500);
									}
									if (ballsPocketed > 1) {
										recordScoringEvent((byte) 1);
										poolGame.queueMultiPotPanel(ballsPocketed, (short) 500);
									}
									if (playerTurn) {
										if (ballsPocketed >= 2)
											Achievements.unlock(13);
										if (ballsPocketed >= 3)
											Achievements.unlock(14);
										if (ballsPocketed >= 4)
											Achievements.unlock(Achievements.achThirtyNine);
										if (potStreak >= 3)
											Achievements.unlock(Achievements.achFortySix);
										if (potStreak >= 5)
											Achievements.unlock(2);
										if (Achievements.curveShot == 1) {
											Achievements.unlock(5);
											Achievements.curveShot = 0;
										}
									}
									if (playerTurn) {
										if (potStreak == 3)
											queueMessage(TextStrings.taunts[0], 0);
										else if (potStreak == 5)
											queueMessage(TextStrings.replies[0], 0);
										if (Player2.mode != 2)
											checkTrickShot();
									} else if (!playerTurn) {
										if (potStreak == 3)
											queueMessage(TextStrings.taunts[tauntIndex], (byte) tauntIndex);
										else if (potStreak == 5)
											queueMessage(TextStrings.replies[tauntIndex], (byte) tauntIndex);
									}
								} else {
									potStreak = 0;
								}
								if (playerTurn && Player2.mode != 2) {
									poolGame.dealBonusPockets(activeItems[2]);
									// With activeItems[5] set, a deal that produced nothing gets one
									// retry.
									if (activeItems[5] == 1 && poolGame.bonusPockets.size() == 0) {
										poolGame.dealBonusPockets(activeItems[2]);
									}
									if (starPocketTipShown == 0 && poolGame.bonusPockets.size() > 0) {
										queueMessage("打进带有星星的洞口，有额外奖励哦！", 1);
										starPocketTipShown = 1;
									}
								}
								if (goldenBallState == 1 && goldenBallTipShown == 0) {
									queueMessage("完成每关的#B特定条件#A就会出现#B金球#A，打进#B金球#A有#B丰厚的奖励#A。但每过一回合金球#B等级就会下降#A。奖励也跟着下降哦！",
											1);
									goldenBallTipShown = 1;
									Player2.save(1);
								}
								// The group reminder appears at most once per game: groupTipShown
								// goes straight to 2, so it never returns to 0 here.
								if (LevelData.challengeState != 1 && Player2.mode != 2 && groupTipShown == 0 && ballsPocketed > 0 && playerTurn
										&& playerGroup != -1) {
									groupTipShown = 1;
									typedChars = 0;
									textDone = 0;
									groupTipShown = 2;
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
					updateTablePhysics();
					return;
				}
				if (turnResult == 0) {
					// Once aiMissCount reaches 30 the game moves to state 9. The counter is reset
					// to 8, not 0.
					if (aiMissCount == 30) {
						state = 9;
						aiMissCount = 8;
						typedChars = 0;
						textDone = 0;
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
				for (int n = 0; n < ballCount; n++) {
					if (balls[n].speed == 0L && balls[n].status != 1)
						continue;
					stillMoving = 1;
					break;
				}
				if (stillMoving != -1) {
					updateTablePhysics();
					return;
				}
				playerTurn = true;
				inputEnabled = true;
				state = 1;
				potCount = 0;
				spinOffsetX = 0;
				spinOffsetY = 0;
				selectNextFreeBall();
				poolGame.dealBonusPockets(Player2.itemCounts[2]);
				if (Player2.itemCounts[5] >= 1 && poolGame.bonusPockets.size() == 0) {
					poolGame.dealBonusPockets(Player2.itemCounts[2]);
				}
				// A pot counts only if the cue ball needs no placing, or if hasObjectBallLeft does not
				// return 1. hasObjectBallLeft 0 ends the game as won in state 17.
				if (ballsPocketed != 0 && (balls[0].status != 2 && balls[0].status != 3 || hasObjectBallLeft(balls, ballCount) != 1)) {
					potStreak++;
					if (hasObjectBallLeft(balls, ballCount) == 0) {
						matchResult = 1;
						resultConfirmed = 0;
						state = 17;
						PoolGame.addEvent((short) 3, (short) 120, (short) 120, (short) 0, (short) 0, (short) 1500);
					}
					if (state != 17)
						checkTrickShot();
				} else {
					if (potStreak > 0) {
						poolGame.showWordBanner(3);
					}
					potStreak = 0;
					// When the last group has more than one entry, a new single-entry group {0} is
					// appended. The array is copied because Java arrays cannot grow.
					byte groupCount = (byte) potStreaks.length;
					byte lastLength = (byte) potStreaks[groupCount - 1].length;
					if (lastLength > 1) {
						byte grown[][] = new byte[groupCount + 1][0];
						for (int g = 0; g < groupCount; g++) {
							grown[g] = potStreaks[g];
						}
						grown[groupCount] = new byte[] { 
							0
						};
						potStreaks = grown;
					}
					// Both branches behave the same. A positive counts[6] is spent on animation 0;
					// otherwise animation 1 plays.
					if (balls[0].status != 0) {
						if (Player2.itemCounts[6] == 0)
							PoolGame.showShotCost((byte) 1, (short) 1500);
						else if (Player2.itemCounts[6] >= 1) {
							Player2.itemCounts[6]--;
							PoolGame.showShotCost((byte) 0, (short) 1500);
						}
					} else if (balls[0].status == 0) {
						if (Player2.itemCounts[6] == 0) {
							PoolGame.showShotCost((byte) 1, (short) 1500);
						} else if (Player2.itemCounts[6] >= 1) {
							PoolGame.showShotCost((byte) 0, (short) 1500);
							Player2.itemCounts[6]--;
						}
					}
					checkDefeat();
				}
				resetCue();
				if (balls[0].status == 2 || balls[0].status == 3) {
					findFreeSpot();
				}
			}
			break;

		case 1:
			if (spinSelectorShown == 0) {
				short steps;
				// The number of aim steps per frame grows with how long the key is held: 1 at
				// first, then 2 times keyHoldTicks, capped at 26 from keyHoldTicks 14 onward. A
				// single step also halves the step size, which allows fine aiming.
				if (keyHoldTicks > 13)
					steps = 26;
				else if (keyHoldTicks > 1)
					steps = (short) (keyHoldTicks << 1);
				else
					steps = 1;
				int stepSize = scale / 2;
				if (keyHoldTicks < 30)
					keyHoldTicks++;
				if (!aimOffsetSet) {
					aimOffsetX = 0L;
					// The aim offset starts straight above the cue ball, at distance aimDistance times
					// sqrt(2), using 1414/1000. For example, with aimDistance 10240 it starts at -14479.
					aimOffsetY = (-aimDistance * 1414) / 1000;
					aimOffsetSet = true;
				}
				if (steps == 1)
					stepSize /= 2;
				// walk the aim point around the square of half-size aimDistance around the cue ball
				for (short step = 0; step < steps; step++) {
					if (keyDirX == 1L) {
						if (aimOffsetY <= -aimDistance && aimOffsetX >= -aimDistance && aimOffsetX < 0L) {
							aimOffsetX += (stepSize * 920) / 1000;
							aimOffsetY -= (stepSize * 380) / 1000;
							if (aimOffsetX >= 0L) {
								aimOffsetX = 0L;
								aimOffsetY = (-aimDistance * 1414) / 1000;
							}
						} else if (aimOffsetY <= -aimDistance && aimOffsetX >= 0L && aimOffsetX < aimDistance) {
							aimOffsetX += (stepSize * 920) / 1000;
							aimOffsetY += (stepSize * 380) / 1000;
							if (aimOffsetX >= aimDistance || aimOffsetY > -aimDistance) {
								aimOffsetX = aimDistance;
								aimOffsetY = -aimDistance;
							}
						} else if (aimOffsetX >= aimDistance && aimOffsetY >= -aimDistance && aimOffsetY < aimDistance) {
							if (aimOffsetY >= -aimDistance && aimOffsetY < 0L) {
								aimOffsetX += (stepSize * 380) / 1000;
								aimOffsetY += (stepSize * 920) / 1000;
								if (aimOffsetY >= 0L) {
									aimOffsetX = (aimDistance * 1414) / 1000;
									aimOffsetY = 0L;
								}
							} else if (aimOffsetY >= 0L && aimOffsetY < aimDistance) {
								aimOffsetX -= (stepSize * 380) / 1000;
								aimOffsetY += (stepSize * 920) / 1000;
								if (aimOffsetY >= aimDistance || aimOffsetX < aimDistance) {
									aimOffsetX = aimDistance;
									aimOffsetY = aimDistance;
								}
							}
						} else if (aimOffsetY >= aimDistance && aimOffsetX <= aimDistance && aimOffsetX > -aimDistance) {
							if (aimOffsetX > 0L && aimOffsetX <= aimDistance) {
								aimOffsetX -= (stepSize * 920) / 1000;
								aimOffsetY += (stepSize * 380) / 1000;
								if (aimOffsetX <= 0L) {
									aimOffsetX = 0L;
									aimOffsetY = (aimDistance * 1414) / 1000;
								}
							} else if (aimOffsetX <= 0L && aimOffsetX > -aimDistance) {
								aimOffsetX -= (stepSize * 920) / 1000;
								aimOffsetY -= (stepSize * 380) / 1000;
								if (aimOffsetX <= -aimDistance || aimOffsetY < aimDistance) {
									aimOffsetX = -aimDistance;
									aimOffsetY = aimDistance;
								}
							}
						} else if (aimOffsetX <= -aimDistance) {
							if (aimOffsetY <= aimDistance && aimOffsetY > 0L) {
								aimOffsetX -= (stepSize * 380) / 1000;
								aimOffsetY -= (stepSize * 920) / 1000;
								if (aimOffsetY <= 0L) {
									aimOffsetX = (-aimDistance * 1414) / 1000;
									aimOffsetY = 0L;
								}
							} else if (aimOffsetY <= 0L && aimOffsetY > -aimDistance) {
								aimOffsetX += (stepSize * 380) / 1000;
								aimOffsetY -= (stepSize * 920) / 1000;
								if (aimOffsetY <= -aimDistance || aimOffsetX > -aimDistance) {
									aimOffsetX = -aimDistance;
									aimOffsetY = -aimDistance;
								}
							}
						}
					} else if (keyDirX == -1L) {
						if (aimOffsetY <= -aimDistance && aimOffsetX > -aimDistance && aimOffsetX <= 0L) {
							aimOffsetX -= (stepSize * 920) / 1000;
							aimOffsetY += (stepSize * 380) / 1000;
							if (aimOffsetX <= -aimDistance || aimOffsetY > -aimDistance) {
								aimOffsetX = -aimDistance;
								aimOffsetY = -aimDistance;
							}
						} else if (aimOffsetY <= -aimDistance && aimOffsetX > 0L && aimOffsetX <= aimDistance) {
							aimOffsetX -= (stepSize * 920) / 1000;
							aimOffsetY -= (stepSize * 380) / 1000;
							if (aimOffsetX <= 0L) {
								aimOffsetX = 0L;
								aimOffsetY = (-aimDistance * 1414) / 1000;
							}
						} else if (aimOffsetX >= aimDistance && aimOffsetY > -aimDistance && aimOffsetY <= aimDistance) {
							if (aimOffsetY > -aimDistance && aimOffsetY <= 0L) {
								aimOffsetX -= (stepSize * 380) / 1000;
								aimOffsetY -= (stepSize * 920) / 1000;
								if (aimOffsetY <= -aimDistance || aimOffsetX < aimDistance) {
									aimOffsetX = aimDistance;
									aimOffsetY = -aimDistance;
								}
							} else if (aimOffsetY > 0L && aimOffsetY <= aimDistance) {
								aimOffsetX += (stepSize * 380) / 1000;
								aimOffsetY -= (stepSize * 920) / 1000;
								if (aimOffsetY <= 0L) {
									aimOffsetX = (aimDistance * 1414) / 1000;
									aimOffsetY = 0L;
								}
							}
						} else if (aimOffsetY >= aimDistance && aimOffsetX < aimDistance && aimOffsetX >= -aimDistance) {
							if (aimOffsetX >= 0L && aimOffsetX < aimDistance) {
								aimOffsetX += (stepSize * 920) / 1000;
								aimOffsetY -= (stepSize * 380) / 1000;
								if (aimOffsetX >= aimDistance || aimOffsetY < aimDistance) {
									aimOffsetX = aimDistance;
									aimOffsetY = aimDistance;
								}
							} else if (aimOffsetX < 0L && aimOffsetX >= -aimDistance) {
								aimOffsetX += (stepSize * 920) / 1000;
								aimOffsetY += (stepSize * 380) / 1000;
								if (aimOffsetX >= 0L) {
									aimOffsetX = 0L;
									aimOffsetY = (aimDistance * 1414) / 1000;
								}
							}
						} else if (aimOffsetX <= -aimDistance) {
							if (aimOffsetY < aimDistance && aimOffsetY >= 0L) {
								aimOffsetX += (stepSize * 380) / 1000;
								aimOffsetY += (stepSize * 920) / 1000;
								if (aimOffsetY >= aimDistance || aimOffsetX > -aimDistance) {
									aimOffsetX = -aimDistance;
									aimOffsetY = aimDistance;
								}
							} else if (aimOffsetY < 0L && aimOffsetY >= -aimDistance) {
								aimOffsetX -= (stepSize * 380) / 1000;
								aimOffsetY += (stepSize * 920) / 1000;
								if (aimOffsetY >= 0L) {
									aimOffsetX = (-aimDistance * 1414) / 1000;
									aimOffsetY = 0L;
								}
							}
						}
					}
				}

				aimTargetX = balls[0].x + aimOffsetX;
				aimTargetY = balls[0].y + aimOffsetY;
				return;
			}
			// In spin mode the spin offset moves by the input direction, and a move is refused if
			// it would reach radius 15 or more (15 squared is 225).
			long spinX = spinOffsetX + keyDirX;
			long spinY = spinOffsetY + keyDirY;
			// keep the spin offset within a radius of 15
			if (spinX * spinX + spinY * spinY < 225L) {
				spinOffsetX = (short) (int) spinX;
				spinOffsetY = (short) (int) spinY;
			}
			return;

		case 2:
			if (keyHoldTicks < 10)
				keyHoldTicks++;
			// Ball-in-hand movement speeds up from 1 to 4 pixels per frame, then stays at 5. The
			// cue ball is kept between Y 129 and the bottom cushion, and between the side limits
			// minus half its radius and a 2-unit margin.
			if (keyHoldTicks <= 4) {
				balls[0].x += keyDirX * keyHoldTicks * scale;
				balls[0].y += keyDirY * keyHoldTicks * scale;
			} else {
				balls[0].x += keyDirX * 5L * scale;
				balls[0].y += keyDirY * 5L * scale;
			}
			if (balls[0].y > bottomLimit - (ballSize * scale) / 2)
				balls[0].y = bottomLimit - (ballSize * scale) / 2;
			if (balls[0].y < 129 * scale)
				balls[0].y = 129 * scale;
			if (balls[0].x < leftLimit + (ballSize * scale) / 2 + 2)
				balls[0].x = leftLimit + (ballSize * scale) / 2 + 2;
			if (balls[0].x > rightLimit - (ballSize * scale) / 2 - 2)
				balls[0].x = rightLimit - (ballSize * scale) / 2 - 2;
			return;

		case 3:
			// In mode 1, having counts[1] switches to the steady power meter.
			if (mode == 1 && Player2.itemCounts[1] >= 1) {
				activeItems[1] = 1;
			}
			if (activeItems[1] == 0) {
				// The power meter wraps back to 1/40 of playerMaxPower once it fills. It climbs in
				// steps of 1/40, 1/20 and 1/10 of the maximum as it passes 1/5 and 1/2 of the way,
				// and it is set to full once within 1/20 of the top.
				if (shotPower >= playerMaxPower)
					shotPower = playerMaxPower / 40;
				if (shotPower < playerMaxPower / 5)
					shotPower += playerMaxPower / 40;
				else if (shotPower < playerMaxPower / 2)
					shotPower += playerMaxPower / 20;
				else
					shotPower += playerMaxPower / 10;
				if (shotPower > playerMaxPower - playerMaxPower / 20) {
					shotPower = playerMaxPower;
					break;
				}
			} else if (activeItems[1] == 1) {
				if (shotPower >= playerMaxPower)
					shotPower = playerMaxPower / 40;
				if (shotPower >= playerMaxPower / 5) {
					int currentPower = shotPower;
					int halfPower = playerMaxPower / 2;
				}
				if ((shotPower += playerMaxPower / 40) > playerMaxPower - scale / 2)
					shotPower = playerMaxPower;
			}
			return;

		case 4:
			updateCueStrike();
			return;

		case 7:
			// The AI acts only when no player panel is shown and no achievement notice is on
			// screen. Its steps are: pick a target (0), slide the aim toward it by up to 6 pixels
			// per axis per frame (1), move the power up and down until it is within one pixel of
			// powerTarget (2), then shoot (3).
			if (poolGame.wordBannerShown != 1 && Achievements.notificationTimer == 0) {
				switch (aiStep) {
				case 0:
					// aiLevel sets the AI's skill. The arguments to chooseShotTarget get
					// smaller as the mode rises.
					switch (aiLevel) {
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
						aiStep = 2;
						powerRising = true;
						// The power starts at half of aiMaxPower.
						shotPower = (aiMaxPower * 100) / 200;
					}
					break;

				case 2:
					if (powerRising)
						shotPower += 2 * scale;
					else
						shotPower -= 2 * scale;
					if (shotPower >= aiMaxPower)
						powerRising = false;
					if (shotPower <= scale)
						powerRising = true;
					if (Math.abs(powerTarget - shotPower) <= scale) {
						aiStep = 3;
						strokePhase = 0;
						strokeTimer = 0;
					}
					if (powerTarget > aiMaxPower)
						powerTarget = aiMaxPower;
					break;

				case 3:
					updateCueStrike();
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
			stepScroll();
			break;

		default:
			break;
		}
	}

    /**
     * Fixed table of 12 rolling cycles by 8 slots, each slot a rolling frame; entries not set here
     * stay 0, so a 0 in a slot cannot be told apart from frame 0.
     */
    public static void initCellLinks() {
        (rollCycles = new byte[12][8])[0][0] = 0;
        AirHockeyGame.rollCycles[0][1] = 1;
        AirHockeyGame.rollCycles[0][2] = 2;
        AirHockeyGame.rollCycles[0][3] = 3;
        AirHockeyGame.rollCycles[1][0] = 8;
        AirHockeyGame.rollCycles[2][0] = 4;
        AirHockeyGame.rollCycles[2][1] = 5;
        AirHockeyGame.rollCycles[2][2] = 6;
        AirHockeyGame.rollCycles[2][3] = 9;
        AirHockeyGame.rollCycles[2][4] = 12;
        AirHockeyGame.rollCycles[2][5] = 11;
        AirHockeyGame.rollCycles[2][6] = 10;
        AirHockeyGame.rollCycles[2][7] = 7;
        AirHockeyGame.rollCycles[3][0] = 1;
        AirHockeyGame.rollCycles[3][1] = 4;
        AirHockeyGame.rollCycles[3][2] = 7;
        AirHockeyGame.rollCycles[3][3] = 10;
        AirHockeyGame.rollCycles[3][4] = 3;
        AirHockeyGame.rollCycles[3][5] = 6;
        AirHockeyGame.rollCycles[3][6] = 9;
        AirHockeyGame.rollCycles[3][7] = 12;
        AirHockeyGame.rollCycles[4][0] = 2;
        AirHockeyGame.rollCycles[4][1] = 5;
        AirHockeyGame.rollCycles[4][2] = 8;
        AirHockeyGame.rollCycles[4][3] = 11;
        AirHockeyGame.rollCycles[5][0] = 0;
        AirHockeyGame.rollCycles[6][0] = 10;
        AirHockeyGame.rollCycles[6][1] = 2;
        AirHockeyGame.rollCycles[6][2] = 4;
        AirHockeyGame.rollCycles[6][3] = 7;
        AirHockeyGame.rollCycles[7][0] = 0;
        AirHockeyGame.rollCycles[7][1] = 3;
        AirHockeyGame.rollCycles[7][2] = 6;
        AirHockeyGame.rollCycles[7][3] = 5;
        AirHockeyGame.rollCycles[7][4] = 8;
        AirHockeyGame.rollCycles[7][5] = 11;
        AirHockeyGame.rollCycles[7][6] = 12;
        AirHockeyGame.rollCycles[7][7] = 1;
        AirHockeyGame.rollCycles[8][0] = 9;
        AirHockeyGame.rollCycles[9][0] = 6;
        AirHockeyGame.rollCycles[9][1] = 2;
        AirHockeyGame.rollCycles[9][2] = 12;
        AirHockeyGame.rollCycles[9][3] = 9;
        AirHockeyGame.rollCycles[10][0] = 0;
        AirHockeyGame.rollCycles[10][1] = 3;
        AirHockeyGame.rollCycles[10][2] = 10;
        AirHockeyGame.rollCycles[10][3] = 11;
        AirHockeyGame.rollCycles[10][4] = 8;
        AirHockeyGame.rollCycles[10][5] = 5;
        AirHockeyGame.rollCycles[10][6] = 4;
        AirHockeyGame.rollCycles[10][7] = 1;
        AirHockeyGame.rollCycles[11][0] = 7;
    }

    /**
     * Must run after initSpeedParams, because stickTipDistance is derived from ballSize, which that method
     * sets; the two loaders call them in this order.
     */
    private static void resetCue() {
        stickTipDistance = ballSize * scale;
        stickLength = 176L;
        stickVisible = true;
    }

    // 由主球位置与瞄准点计算方向向量（单位长度放大256倍）及辅助线终点
    private static void updateCueDirection() {
        // Outside state 7 the aim point follows the cue ball at offset (aimOffsetX, aimOffsetY); in
        // state 7 the stored aim point is used as it is.
        if (state != 7) {
            AirHockeyGame.aimTargetX = (int) balls[0].x + aimOffsetX;
            AirHockeyGame.aimTargetY = (int) balls[0].y + aimOffsetY;
        }
        AirHockeyGame.stickDirX = AirHockeyGame.balls[0].x - AirHockeyGame.aimTargetX;
        AirHockeyGame.stickDirY = AirHockeyGame.balls[0].y - AirHockeyGame.aimTargetY;
        // Direction from the aim point back to the cue ball; stickDirLength is its length in fixed-point
        // units, and a zero length (aim point on the ball) leaves all stick values unchanged from
        // the previous frame.
        if ((AirHockeyGame.stickDirLength = (int) DrawQueue.isqrt(AirHockeyGame.stickDirX * AirHockeyGame.stickDirX + AirHockeyGame.stickDirY * AirHockeyGame.stickDirY)) == 0L) {
            return;
        }
        // Starting point of the cue stick: stickTipDistance units out from the cue ball centre
        // along the stick direction.
        AirHockeyGame.stickAnchorX = AirHockeyGame.balls[0].x + AirHockeyGame.stickTipDistance * AirHockeyGame.stickDirX / AirHockeyGame.stickDirLength;
        AirHockeyGame.stickAnchorY = AirHockeyGame.balls[0].y + AirHockeyGame.stickTipDistance * AirHockeyGame.stickDirY / AirHockeyGame.stickDirLength;
        // Unit direction scaled by 256, e.g. stickDirX = 3072, stickDirY = 4096 gives stickDirLength = 5120, so
        // stickUnitX = 153 and stickUnitY = 204; these are pre-shift values, so a nonzero offset can still
        // round to 0 here.
        AirHockeyGame.stickUnitY = (AirHockeyGame.stickDirY << 8) / AirHockeyGame.stickDirLength;
        AirHockeyGame.stickUnitX = (AirHockeyGame.stickDirX << 8) / AirHockeyGame.stickDirLength;
        // The product stickLength * scale * stickUnitX is divided by 512, so with stickLength = 176 and scale =
        // 1024 the shift reaches 90112 units for a horizontal aim.
        final long shiftX = AirHockeyGame.stickLength * AirHockeyGame.scale * AirHockeyGame.stickUnitX / 512L;
        // Same scaling as shiftX, with a fixed upward offset of stickLength * scale / 2 (88 * 1024 =
        // 90112 for stickLength = 176) taken off the vertical shift.
        final long shiftY = AirHockeyGame.stickLength * AirHockeyGame.scale * AirHockeyGame.stickUnitY / 512L - AirHockeyGame.stickLength * AirHockeyGame.scale / 2L;
        AirHockeyGame.stickAnchorX += shiftX;
        AirHockeyGame.stickAnchorY += shiftY;
        // A vertical or nearly vertical stick (|stickUnitX| below 3, out of 256) is nudged one unit to
        // the left; the zero case returns early but applies the same nudge.
        if (Math.abs(AirHockeyGame.stickUnitX) == 0L) {
            AirHockeyGame.stickAnchorX -= 1 * AirHockeyGame.scale;
            return;
        }
        if (Math.abs(AirHockeyGame.stickUnitX) < 3L) {
            AirHockeyGame.stickAnchorX -= 1 * AirHockeyGame.scale;
        }
    }

    private static void initSpeedParams() {
        // With scale = 1024 this is 170, since integer division drops the remainder.
        friction = scale / 6;
        dampingFactor = 800;
        collisionDamping = 850;
        spinPerTick = baseSpinStep;
        ballSize = 9;
        aiMaxPower = 40 * scale;
        // cueLevel indexes the seven-entry tables maxPowers, aimDistances, guideLengths and
        // guideBounceLimits, so it must stay between 0 and 6.
        playerMaxPower = AirHockeyGame.maxPowers[AirHockeyGame.cueLevel] * AirHockeyGame.scale;
    }

    public AirHockeyGame() {
        final int[] coords = {46, 193, 30, 142, 177, 289};
        board = Player2.board;
        poolGame = new PoolGame();
    }

    private static void resetFlags() {
        AirHockeyGame.potStreak = 0;
        AirHockeyGame.burstFrame = -1;
        inputEnabled = true;
        AirHockeyGame.scrollX = -182;
    }

    /**
     * Builds the ball set for a level from LevelData tables; balls is sized from ballCounts[level]
     * but filled from spawnTable[LevelData.challengeLevel], so both tables must agree on the row length for
     * the pair in use.
     */
    static void loadLevel(final int level) {
        resetFlags();
        AirHockeyGame.scrollX = 0;
        AirHockeyGame.balls = new Ball[AirHockeyGame.ballCount = LevelData.ballCounts[level]];
        for (int idx = 0; idx < AirHockeyGame.balls.length; ++idx) {
            AirHockeyGame.balls[idx] = new Ball();
        }
        AirHockeyGame.goldenBallState = -1;
        AirHockeyGame.state = 1;
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].startX = LevelData.spawnTable[LevelData.challengeLevel][idx][1] * AirHockeyGame.scale;
            AirHockeyGame.balls[idx].startY = LevelData.spawnTable[LevelData.challengeLevel][idx][2] * AirHockeyGame.scale;
            AirHockeyGame.balls[idx].x = AirHockeyGame.balls[idx].startX;
            AirHockeyGame.balls[idx].y = AirHockeyGame.balls[idx].startY;
            AirHockeyGame.balls[idx].kind = idx;
            // Column 0 of a spawn entry picks the ball kind: 0 keeps number 0, 2 gives 16, 1 gives
            // idx % 5 + 1 with 3 changed to 2, so the numbers used are 1, 2, 4 and 5; any other
            // kind keeps the Ball default.
            if (LevelData.spawnTable[LevelData.challengeLevel][idx][0] == 0) {
                AirHockeyGame.balls[idx].sprite = LevelData.spawnTable[LevelData.challengeLevel][idx][0];
            } else if (LevelData.spawnTable[LevelData.challengeLevel][idx][0] == 2) {
                AirHockeyGame.balls[idx].sprite = 16;
            } else if (LevelData.spawnTable[LevelData.challengeLevel][idx][0] == 1) {
                AirHockeyGame.balls[idx].sprite = idx % 5 + 1;
                if (AirHockeyGame.balls[idx].sprite == 3) {
                    AirHockeyGame.balls[idx].sprite = 2;
                }
            }
            AirHockeyGame.balls[idx].visible = 1;
            AirHockeyGame.balls[idx].onTable = 1;
            AirHockeyGame.balls[idx].status = 0;
        }
        // lastX/lastY start equal to the position, so the first step sees no displacement.
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].dir = 0;
            AirHockeyGame.balls[idx].lastX = AirHockeyGame.balls[idx].x;
            AirHockeyGame.balls[idx].lastY = AirHockeyGame.balls[idx].y;
        }
        AirHockeyGame.keyDirX = 0L;
        AirHockeyGame.keyDirY = 0L;
        AirHockeyGame.spinOffsetX = 0;
        AirHockeyGame.spinOffsetY = 0;
        AirHockeyGame.spinSelectorShown = 0;
        initSpeedParams();
        resetCue();
        AirHockeyGame.powerRising = true;
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].status = 0;
        }
        AirHockeyGame.playerTurn = true;
        AirHockeyGame.inputEnabled = true;
        AirHockeyGame.aiLevel = 0;
        AirHockeyGame.playerTrayCount = 0;
        AirHockeyGame.playerGroup = -1;
        AirHockeyGame.aiGroup = -1;
        AirHockeyGame.aimDistance = AirHockeyGame.aimDistances[AirHockeyGame.cueLevel] * AirHockeyGame.scale;
        if (AirHockeyGame.levelData.flag == 1) {
            AirHockeyGame.aimOffsetSet = false;
        }
        AirHockeyGame.showPortraits = 1;
        if (LevelData.challengeType == 0) {
            AirHockeyGame.opponentIndex = 1;
        }
        AirHockeyGame.mode = 3;
    }

    private static void applyActiveItems() {
        // Example: cueLevel = 0 with activeItems[0] = 1 and activeItems[5] = 0 gives 200 + 100 =
        // 300.
        AirHockeyGame.guideLength = AirHockeyGame.guideLengths[cueLevel] + 100 * AirHockeyGame.activeItems[0] + 200 * AirHockeyGame.activeItems[5];
        AirHockeyGame.guideBounceLimit = (byte) (AirHockeyGame.guideBounceLimits[AirHockeyGame.cueLevel] + 3 * AirHockeyGame.activeItems[5]);
        if (AirHockeyGame.activeItems[1] == 1) {
            AirHockeyGame.shotPower = 0;
        }
        // activeItems[8] is a one-shot request: it switches to state 2, places the ball in free
        // space, and is cleared so it fires only once.
        if (AirHockeyGame.activeItems[8] == 1) {
            AirHockeyGame.state = 2;
            AirHockeyGame.stickVisible = false;
            AirHockeyGame.queueMessage("\u8bf7\u53d1\u4efb\u610f\u7403", 1);
            AirHockeyGame.findFreeSpot();
            ballGrabbed = 0;
            AirHockeyGame.activeItems[8] = 0;
        }
    }

    /**
     * Board layout: 16 numbered balls at indices 0 to 15, with an extra object at index 16 (id 16,
     * number 17, layer 2); loops running to ballCount skip that extra object on purpose, and only
     * the prev-position loop covers it.
     */
    static void setupEightBallMatch() {
        resetFlags();
        AirHockeyGame.firstHitSoundPending = 1;
        AirHockeyGame.rackBallCount = (AirHockeyGame.ballCount = (short) 16);
        AirHockeyGame.balls = new Ball[AirHockeyGame.ballCount + 1];
        for (int idx = 0; idx < AirHockeyGame.balls.length; ++idx) {
            AirHockeyGame.balls[idx] = new Ball();
        }
        AirHockeyGame.balls[0].startX = AirHockeyGame.startX;
        AirHockeyGame.balls[0].startY = AirHockeyGame.startY;
        AirHockeyGame.balls[0].x = AirHockeyGame.balls[0].startX;
        AirHockeyGame.balls[0].y = AirHockeyGame.balls[0].startY;
        AirHockeyGame.balls[0].kind = 0;
        AirHockeyGame.balls[0].visible = 1;
        AirHockeyGame.balls[0].onTable = 1;
        AirHockeyGame.balls[0].status = 0;
        AirHockeyGame.balls[AirHockeyGame.ballCount].startX = AirHockeyGame.balls[0].startX;
        // The stored start Y (205 units) and the current Y (cue start minus 15 units) differ here,
        // so resetting to start moves this object.
        AirHockeyGame.balls[AirHockeyGame.ballCount].startY = 220 * AirHockeyGame.scale - 15 * AirHockeyGame.scale;
        AirHockeyGame.balls[AirHockeyGame.ballCount].x = AirHockeyGame.balls[0].startX;
        AirHockeyGame.balls[AirHockeyGame.ballCount].y = AirHockeyGame.balls[0].startY - 15 * AirHockeyGame.scale;
        AirHockeyGame.balls[AirHockeyGame.ballCount].kind = 16;
        AirHockeyGame.balls[AirHockeyGame.ballCount].sprite = 17;
        AirHockeyGame.balls[AirHockeyGame.ballCount].visible = 1;
        AirHockeyGame.balls[AirHockeyGame.ballCount].onTable = 1;
        AirHockeyGame.balls[AirHockeyGame.ballCount].status = 2;
        AirHockeyGame.simBalls = new Ball[17];
        for (int idx = 0; idx < AirHockeyGame.simBalls.length; ++idx) {
            AirHockeyGame.simBalls[idx] = new Ball();
        }
        // The inner check is always true; fifteenBallRack row idx - 1 supplies the balls from index 1
        // onward, so it needs at least 15 rows.
        for (int idx = 1; idx < AirHockeyGame.ballCount; ++idx) {
            if (idx < AirHockeyGame.ballCount) {
                AirHockeyGame.balls[idx].startX = AirHockeyGame.fifteenBallRack[idx - 1][0];
                AirHockeyGame.balls[idx].startY = AirHockeyGame.fifteenBallRack[idx - 1][1];
                AirHockeyGame.balls[idx].x = AirHockeyGame.balls[idx].startX;
                AirHockeyGame.balls[idx].y = AirHockeyGame.balls[idx].startY;
                AirHockeyGame.balls[idx].kind = idx;
                AirHockeyGame.balls[idx].visible = 1;
                AirHockeyGame.balls[idx].onTable = 1;
                AirHockeyGame.balls[idx].status = 0;
            }
        }
        // Numbers match ids only for indices 0 to 15; index 16 keeps the number 17 set above.
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].sprite = AirHockeyGame.balls[idx].kind;
        }
        for (int idx = 0; idx < AirHockeyGame.ballCount + 1; ++idx) {
            AirHockeyGame.balls[idx].dir = 0;
            AirHockeyGame.balls[idx].lastX = AirHockeyGame.balls[idx].x;
            AirHockeyGame.balls[idx].lastY = AirHockeyGame.balls[idx].y;
        }
        AirHockeyGame.state = 1;
        AirHockeyGame.keyDirX = 0L;
        AirHockeyGame.keyDirY = 0L;
        AirHockeyGame.spinOffsetX = 0;
        AirHockeyGame.spinOffsetY = 0;
        AirHockeyGame.spinSelectorShown = 0;
        initSpeedParams();
        resetCue();
        AirHockeyGame.powerRising = true;
        for (int idx = 0; idx < AirHockeyGame.ballCount; ++idx) {
            AirHockeyGame.balls[idx].status = 0;
        }
        AirHockeyGame.playerTurn = true;
        AirHockeyGame.aiStep = 0;
        AirHockeyGame.targetX = 60 * AirHockeyGame.scale;
        AirHockeyGame.targetY = 120 * AirHockeyGame.scale;
        AirHockeyGame.potCount = 0;
        // Only raised from 0 to 1; a mode already set by an earlier load is left as it is.
        if (AirHockeyGame.aiLevel == 0) {
            AirHockeyGame.aiLevel = 1;
        }
        AirHockeyGame.playerTrayCount = 0;
        AirHockeyGame.opponentTrayCount = 0;
        AirHockeyGame.playerGroup = -1;
        AirHockeyGame.aiGroup = -1;
        AirHockeyGame.aimDistance = AirHockeyGame.aimDistances[AirHockeyGame.cueLevel] * AirHockeyGame.scale;
        AirHockeyGame.aimOffsetSet = false;
        AirHockeyGame.burstFrame = -1;
        AirHockeyGame.comboPoints = 0;
        AirHockeyGame.multiPotPoints = 0;
        AirHockeyGame.awardGiven = 0;
        AirHockeyGame.foulPoints = 0;
        AirHockeyGame.achievements.resetCounters();
        if (Player2.mode != 2) {
            AirHockeyGame.poolGame.resetBonusPockets();
        }
        AirHockeyGame.groupTipShown = 0;
        // Player mode 1 is checked first; otherwise level 8 decides the scroll, and there
        // opponentIndex comes from subStage + 2, truncated to a byte.
        if (Player2.mode == 1) {
            AirHockeyGame.showPortraits = 1;
            AirHockeyGame.scrollX = 0;
            AirHockeyGame.opponentIndex = 1;
        } else if (AirHockeyGame.board.level != 8) {
            AirHockeyGame.scrollX = -92;
            AirHockeyGame.showPortraits = 0;
        } else if (AirHockeyGame.board.level == 8) {
            AirHockeyGame.scrollX = -182;
            AirHockeyGame.showPortraits = 1;
            AirHockeyGame.opponentIndex = (byte) (AirHockeyGame.board.tournamentRound + 2);
        }
        AirHockeyGame.mode = 2;
    }

    static void handleKeyRelease() {
        // No state handling while playerTurn is false; the loaders set it to true.
        if (!playerTurn) {
            return;
        }
        switch (state) {
            case 0:
                return;
            case 1:
                AirHockeyGame.keyDirX = 0L;
                AirHockeyGame.keyDirY = 0L;
                AirHockeyGame.keyHoldTicks = 0;
                return;
            case 2:
                AirHockeyGame.keyDirX = 0L;
                AirHockeyGame.keyDirY = 0L;
                return;
            case 3:
                return;
            case 9:
                AirHockeyGame.keyDirX = 0L;
                AirHockeyGame.keyDirY = 0L;
                AirHockeyGame.keyHoldTicks = 0;
                break;
        }
    }

    private static void clearItems() {
        // The count of 9 matches activeItems; Player2.counts needs at least 9 entries as well.
        for (int idx = 0; idx < 9; ++idx) {
            AirHockeyGame.activeItems[idx] = 0;
            Player2.itemCounts[idx] = 0;
        }
        AirHockeyGame.itemCharges = 0;
        AirHockeyGame.drawMode = 0;
    }

    public static void resetGame() {
        LevelData.resetState();
        AirHockeyGame.board.shownChars = 0;
        AirHockeyGame.poolGame.disableBonusPockets();
        // The track starts only when volume is nonzero; the -1 argument is passed on to playTrack
        // as given.
        if (SoundPlayer.nVolume != 0) {
            SoundPlayer.playTrack(1, -1);
        }
        AirHockeyGame.firstHitSoundPending = 0;
        clearItems();
    }

    private static void consumeShotItems() {
        // Counts itemCharges down toward 0 without going below it; negative values are left alone.
        if (AirHockeyGame.itemCharges != 0 && AirHockeyGame.itemCharges > 0) {
            --AirHockeyGame.itemCharges;
        }
        // Clears the one-shot flags 1, 0, 8 and 4 each time this runs, while flags 2, 3, 5, 6 and
        // 7 stay set.
        AirHockeyGame.activeItems[1] = (AirHockeyGame.activeItems[0] = (AirHockeyGame.activeItems[8] = (AirHockeyGame.activeItems[4] = 0)));
    }

    // Key codes: -1..-4 up/down/left/right, -5 fire, -6/-7 soft keys;
    // 116/98/102/104 and 103 are the matching letter keys, 109 confirms.
    public static void handleKey(int key) {
        // a help page waits for confirmation before the next one is shown
        if (pageDone == 1) {
            if (key == -5 || key == 103) {
                pageDone = 0;
                if (pageIndex < pageCount) {
                    pageIndex++;
                }
            }
            return;
        }
        // While a popup is up, keys are ignored until its text has fully shown (textDone == 1).
        if (messages.size() > 0) {
            if (textDone != 1) {
                return;
            }
            // Outside state 2, the soft keys and fire close the popup, up restarts the text
            // scroll, and every key is used up here.
            if (state != 2) {
                switch (key) {
                    case -7:
                    case -6:
                    case -5:
                    case 103:
                        popMessage();
                        return;
                    case -1:
                        textDone = 0;
                        typedChars = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
            // In state 2 any arrow or fire key closes the popup and then falls on to the dialog
            // and game handling, so the same key may also move the ball.
            switch (key) {
                case -7:
                case -6:
                case -5:
                case 103:
                    popMessage();
                    break;
                case -4:
                case -3:
                case -2:
                case -1:
                case 98:
                case 102:
                case 104:
                case 116:
                    popMessage();
                    break;
                default:
                    break;
            }
        }
        // an open dialog decides whether the key also reaches the game
        boolean passKey;
        if (actionQueue.size() == 0) {
            passKey = true;
        } else {
            // Only the front dialog takes keys; later ones wait their turn, and the first element
            // of its long array picks the handler below.
            long[] dialog = (long[]) actionQueue.elementAt(0);
            dialogKeys:
            switch ((int) dialog[0]) {
                case 0:
                    if (Player2.textComplete == 0) {
                        if (key == -5 || key == 103) {
                            board.shownChars += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (Player2.textComplete == 1 && (key == -5 || key == 103)) {
                        actionQueue.removeElementAt(0);
                        missionShown = 1;
                        Player2.save(1);
                        passKey = false;
                        break;
                    }
                    passKey = false;
                    break;
                case 1:
                    if (textDone == 0) {
                        if (key == 103 || key == -5) {
                            typedChars += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (textDone == 1) {
                        switch (key) {
                            case -4:
                            case 104:
                                tutorialKeys[6] = 1;
                                passKey = true;
                                break;
                            case -3:
                            case 102:
                                tutorialKeys[4] = 1;
                                passKey = true;
                                break;
                            default:
                                passKey = false;
                                break;
                        }
                        break;
                    }
                    passKey = false;
                    break;
                case 2:
                    if (textDone == 0) {
                        if (key == 103 || key == -5) {
                            typedChars += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (textDone == 1) {
                        switch (key) {
                            case -2:
                            case 98:
                                tutorialKeys[8] = 1;
                                passKey = true;
                                // Down leaves the whole dialog switch with passKey true, while up
                                // only sets its flag and then falls to passKey = false below, so
                                // up never reaches the game from this dialog.
                                break dialogKeys;
                            case -1:
                            case 116:
                                tutorialKeys[2] = 1;
                                break;
                            default:
                                break;
                        }
                        passKey = false;
                        break;
                    }
                    passKey = false;
                    break;
                case 3:
                    if (key != 103 && key != -5) {
                        passKey = false;
                        break;
                    }
                    if (textDone == 1) {
                        tutorialKeys[5] = 1;
                        passKey = false;
                        break;
                    }
                    typedChars += 10;
                    passKey = false;
                    break;
                case 4:
                    if (state == 3 && (key == 103 || key == -5)) {
                        actionQueue.removeElementAt(0);
                    }
                    passKey = true;
                    break;
                case 5:
                    if (textDone == 0) {
                        if (key == 103 || key == -5) {
                            typedChars += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (textDone == 1) {
                        if (key == 109) {
                            tutorialKeys[0] = 1;
                            passKey = true;
                            break;
                        }
                        passKey = false;
                        break;
                    }
                    passKey = false;
                    break;
                case 6:
                    if (textDone == 0) {
                        if (key == 103 || key == -5) {
                            typedChars += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (textDone == 1) {
                        switch (key) {
                            case -4:
                            case 104:
                                tutorialKeys[6] = 1;
                                passKey = true;
                                break dialogKeys;
                            case -3:
                            case 102:
                                tutorialKeys[4] = 1;
                                passKey = true;
                                break dialogKeys;
                            case -2:
                            case 98:
                                tutorialKeys[8] = 1;
                                passKey = true;
                                break dialogKeys;
                            case -1:
                            case 116:
                                tutorialKeys[2] = 1;
                                passKey = true;
                                break dialogKeys;
                            case 103:
                            case 109:
                                // Confirm is accepted only after all four directions were pressed
                                // at least once in this dialog, since tutorialKeys slots 2, 8, 4
                                // and 6 are set by up, down, left and right just above.
                                if (tutorialKeys[2] == 1 && tutorialKeys[8] == 1 && tutorialKeys[4] == 1 && tutorialKeys[6] == 1) {
                                    tutorialKeys[0] = 1;
                                    passKey = true;
                                    break dialogKeys;
                                }
                                break;
                            default:
                                break;
                        }
                        passKey = false;
                        break;
                    }
                    passKey = false;
                    break;
                case 7:
                    switch (key) {
                        case -6:
                            state = 2;
                            stickVisible = false;
                            findFreeSpot();
                            ballGrabbed = 1;
                            // Accepting this dialog spends one item 8, and nothing here checks the
                            // count first.
                            Player2.itemCounts[8]--;
                            // falls through
                        case -7:
                            actionQueue.removeElementAt(0);
                            break;
                        default:
                            break;
                    }
                    passKey = false;
                    break;
                case 8:
                    switch (key) {
                        case -7:
                            actionQueue.removeElementAt(0);
                            break;
                        case -6:
                            board.setScreen((byte) -1);
                            board.stopGame();
                            if (mode != 1) {
                                resetGame();
                                Player2.resetSession();
                                if (gameMode == 1) {
                                    cueLevel = 0;
                                    gameMode = 0;
                                }
                            } else if (mode == 1) {
                                endGame();
                            }
                            actionQueue.removeElementAt(0);
                            break;
                        default:
                            break;
                    }
                    passKey = false;
                    break;
                case 9:
                    switch (key) {
                        case -7:
                            actionQueue.removeElementAt(0);
                            LevelData.resetState();
                            board.setScreen((byte) 28);
                            break;
                        case -6:
                        case -5:
                        case 103:
                            textDone = 0;
                            LevelData.loadSpawnTable(LevelData.challengeLevel);
                            LevelData.challengeState = 1;
                            LevelData.phase = 3;
                            Player2.screen = 27;
                            if (LevelData.challengeType == 1) {
                                levelData.flag = 0;
                            }
                            levelData.flag = 0;
                            actionQueue.removeElementAt(0);
                            break;
                        default:
                            break;
                    }
                    passKey = false;
                    break;
                case 10:
                    switch (key) {
                        case -6:
                        case -5:
                        case 103:
                            if (breakChoice == 0) {
                                actionQueue.removeElementAt(0);
                                break;
                            }
                            if (breakChoice == 1) {
                                actionQueue.removeElementAt(0);
                                playerTurn = false;
                                state = 7;
                                aiStep = 0;
                            }
                            break;
                        case -2:
                        case 98:
                            breakChoice = 1;
                            break;
                        case -1:
                        case 116:
                            breakChoice = 0;
                            break;
                        default:
                            break;
                    }
                    passKey = false;
                    break;
                default:
                    passKey = false;
                    break;
            }
        }
        // A key held back by a dialog never reaches the game states below.
        if (!passKey) {
            return;
        }
        // While the item-unlock panel shows, any key after its first ten frames ends it, and no key
        // reaches the game.
        if (poolGame.itemUnlockOn == 1) {
            if (poolGame.itemUnlockTick > 10) {
                if (careerMode == 0 && Player2.mode == 3) {
                    poolGame.hideItemUnlock();
                    board.setScreen((byte) 24);
                    resetGame();
                    return;
                }
                if (careerMode == 1 && board.level < 8) {
                    board.setScreen((byte) 25);
                    resetGame();
                    poolGame.hideItemUnlock();
                }
            }
            return;
        }
        // Key 121 is the view toggle, so it is left for state 1 to flip; any other key drops the
        // toggled view, and fire or soft keys are used up by doing so.
        if (drawMode == 1 && key != 121) {
            drawMode = 0;
            if (key == -5 || key == 103 || key == -6 || key == -7) {
                return;
            }
        }
        if (!inputEnabled) {
            return;
        }
        if (!playerTurn) {
            return;
        }
        // Keys are ignored while an achievement notification is counting down.
        if (Achievements.notificationTimer > 0) {
            return;
        }
        input:
        switch (state) {
            case 0:
                if (LevelData.challengeState == 1 && LevelData.challengeType == 0) {
                    return;
                }
                break;
            case 1:
                // Soft key -7 opens the menu and then still runs through the switch below, which
                // has no -7 case, so the final return follows.
                if (key == -7) {
                    if (spinSelectorShown == 1 || actionQueue.size() > 0) {
                        return;
                    }
                    state = 5;
                    resetSelection();
                    subState = 0;
                    menuCursor = 0;
                }
                switch (key) {
                    case -6:
                        if (spinSelectorShown == 1) {
                            return;
                        }
                        state = 6;
                        cursorIndex = 0;
                        break input;
                    case -5:
                    case 103:
                        if (drawMode != 1) {
                            if (spinSelectorShown == 0) {
                                state = 3;
                                // Charging starts at a quarter of playerMaxPower and rises from there.
                                shotPower = playerMaxPower / 4;
                                powerRising = true;
                                break input;
                            }
                            closeSpinSelector();
                        }
                        break;
                    case -4:
                    case 104:
                        keyDirX = 1L;
                        keyHoldTicks = 1;
                        break input;
                    case -3:
                    case 102:
                        keyDirX = -1L;
                        keyHoldTicks = 1;
                        break input;
                    case -2:
                    case 98:
                        if (spinSelectorShown == 0) {
                            aimOffsetX = 0L;
                            // 1414 / 1000 is about the square root of two; with aimDistance 10 the
                            // vertical aim step becomes 10 * 1414 / 1000 = 14 in integer math.
                            aimOffsetY = aimDistance * 1414 / 1000;
                            break input;
                        }
                        keyDirY = 1L;
                        keyHoldTicks = 1;
                        break input;
                    case -1:
                    case 116:
                        if (spinSelectorShown == 0) {
                            aimOffsetX = 0L;
                            // The minus applies to aimDistance before the multiply, so with aimDistance
                            // 10 this gives -14140 / 1000 = -14, the same size as moving down.
                            aimOffsetY = -aimDistance * 1414 / 1000;
                            break input;
                        }
                        keyDirY = -1L;
                        keyHoldTicks = 1;
                        break input;
                    case 109:
                        if (spinSelectorShown == 0) {
                            openSpinSelector();
                            break input;
                        }
                        closeSpinSelector();
                        break input;
                    case 110:
                        if (mode == 1) {
                            resetRack();
                            break input;
                        }
                        break;
                    case 114:
                        if (spinSelectorShown == 0 && mode != 3) {
                            state = 5;
                            resetSelection();
                            subState = 0;
                            menuCursor = 0;
                            subState = 1;
                            cursor = 0;
                            break input;
                        }
                        break;
                    case 118:
                        break input;
                    case 121:
                        if (drawMode == 0) {
                            drawMode = 1;
                            break input;
                        }
                        if (drawMode == 1) {
                            drawMode = 0;
                            break input;
                        }
                        break;
                    default:
                        break;
                }
                // Keys that only break the inner switch end here, so they skip the code after the
                // state switch.
                return;
            case 2:
                switch (key) {
                    case -5:
                    case 103:
                        // Confirming has no effect until the ball has been moved at least once
                        // since placement began.
                        if (ballGrabbed > 0) {
                            // the placed ball may not touch any other ball
                            boolean touching = false;
                            for (int index = 1; index < ballCount; index++) {
                                // Element 2 of the result is 1 when the two balls touch; balls[0]
                                // is the one being placed, so the loop starts at 1.
                                if (collisionProbe(balls[0].x, balls[0].y, balls[index].x, balls[index].y)[2] == 1L) {
                                    touching = true;
                                    break;
                                }
                            }
                            if (!touching) {
                                state = 1;
                                stickVisible = true;
                                keyDirX = 0L;
                                keyDirY = 0L;
                                if (activeItems[8] == 1) {
                                    activeItems[8] = 0;
                                }
                            }
                        }
                        break;
                    case -4:
                    case 104:
                        keyDirX = 1L;
                        ballGrabbed = 1;
                        keyHoldTicks = 1;
                        break input;
                    case -3:
                    case 102:
                        keyDirX = -1L;
                        ballGrabbed = 1;
                        keyHoldTicks = 1;
                        break input;
                    case -2:
                    case 98:
                        keyDirY = 1L;
                        ballGrabbed = 1;
                        keyHoldTicks = 1;
                        break input;
                    case -1:
                    case 116:
                        keyDirY = -1L;
                        ballGrabbed = 1;
                        keyHoldTicks = 1;
                        break input;
                    default:
                        break;
                }
                return;
            case 3:
                if (key == -5 || key == 103) {
                    if (nextBallHintEnabled != 0) {
                        nextBallHint = -1;
                    }
                    // Releasing below playerMaxPower shoots; at full power the power bar flashes
                    // first (state 15).
                    if (shotPower < playerMaxPower) {
                        byte[] legalBalls = new byte[17];
                        boolean blocked = false;
                        if (LevelData.challengeState != 1) {
                            // The shot is simulated first; a positive result with the wrong kind
                            // of hit shows the banner and goes to state 14 rather than 4, yet
                            // consumeShotItems still runs either way.
                            fillMask(legalBalls, 1);
                            if (simulate(aimTargetX, aimTargetY, shotPower, legalBalls) > 0) {
                                if (mode != 1) {
                                    if (legalBalls[8] != 1) {
                                        if (spinOffsetY != 0 || spinOffsetX != 0) {
                                            poolGame.startStreaks(0, 186, 40, 50, 2000);
                                            state = 14;
                                            blocked = true;
                                        }
                                    } else {
                                        poolGame.startStreaks(0, 186, 40, 50, 2000);
                                        state = 14;
                                        blocked = true;
                                    }
                                } else if (mode == 1 && (spinOffsetY != 0 || spinOffsetX != 0)) {
                                    poolGame.startStreaks(0, 186, 40, 50, 2000);
                                    state = 14;
                                    blocked = true;
                                }
                            }
                        }
                        if (!blocked) {
                            state = 4;
                        }
                        strokePhase = 0;
                        strokeTimer = 0;
                        consumeShotItems();
                    } else {
                        state = 15;
                        fullPowerFlash = 1;
                        fullPowerFlashTick = 0;
                    }
                    // Items 0, 1 and 4 are used up by any shot release, full power or not.
                    Player2.itemCounts[0] = 0;
                    Player2.itemCounts[1] = 0;
                    Player2.itemCounts[4] = 0;
                }
                // Soft key -7 drops the charge and goes back to aiming without shooting.
                if (key == -7) {
                    state = 1;
                    shotPower = 0;
                    return;
                }
                break;
            case 5:
                menu:
                switch (subState) {
                    case 0:
                        switch (key) {
                            case -7:
                                state = 1;
                                applyActiveItems();
                                achievements.checkItemUses();
                                break;
                            case -6:
                            case -5:
                            case 103:
                                switch (menuCursor) {
                                    case 0:
                                        state = 1;
                                        applyActiveItems();
                                        achievements.checkItemUses();
                                        break;
                                    case 1:
                                        board.setScreen((byte) 16);
                                        break;
                                    case 2:
                                        board.setScreen((byte) 15);
                                        break;
                                    case 3:
                                        queueEvent((short) 8, (short) 0, (short) 0, (short) 0, (short) 0, (short) 2000);
                                        break input;
                                    default:
                                        break input;
                                }
                                break;
                            case -2:
                            case 98:
                                // The cursor wraps over the four entries, 3 down to 0 and 0 up to
                                // 3.
                                menuCursor = (byte) (++menuCursor % 4);
                                break;
                            case -1:
                            case 116:
                                menuCursor = (byte) (menuCursor > 0 ? menuCursor - 1 : 3);
                                break;
                            default:
                                break input;
                        }
                        break;
                    case 1:
                        // item shop: eight slots in two rows of four
                        if (dialogMode == -1) {
                            // The shop shows items 0 to 6 and 8, so item 7 is never offered;
                            // cursor 7 maps to item 8.
                            byte item = new byte[]{0, 1, 2, 3, 4, 5, 6, 8}[cursor];
                            switch (key) {
                                case -7:
                                    subState = 0;
                                    state = 1;
                                    applyActiveItems();
                                    achievements.checkItemUses();
                                    break;
                                case -6:
                                case -5:
                                case 103:
                                    // Outside mode 1, an unlocked item that isn't active yet
                                    // opens the buy dialog, and a locked one shows a message
                                    // dialog instead.
                                    if (mode != 1) {
                                        if (unlockedItems[item] == 1) {
                                            if (activeItems[item] == 0) {
                                                dialogMode = 0;
                                            }
                                            break;
                                        }
                                        dialogMessage = "\u672a\u83b7\u5f97";
                                        dialogMode = 1;
                                        break;
                                    }
                                    // In mode 1 only item 8 can be used here, taken from the
                                    // owned count rather than bought with coins.
                                    if (mode == 1 && item == 8 && Player2.itemCounts[item] >= 1) {
                                        Player2.itemCounts[item]--;
                                        activeItems[item] = 1;
                                    }
                                    break input;
                                case -4:
                                case 104:
                                    cursor = ++cursor % 8;
                                    break;
                                case -3:
                                case 102:
                                    cursor = cursor > 0 ? cursor - 1 : 7;
                                    break;
                                case -2:
                                case 98:
                                    // Up and down both switch rows, so cursor 2 goes to 6 and 6
                                    // back to 2.
                                    cursor = cursor >= 4 ? cursor - 4 : cursor + 4;
                                    break;
                                case -1:
                                case 116:
                                    cursor = cursor >= 4 ? cursor - 4 : cursor + 4;
                                    break;
                                default:
                                    break input;
                            }
                            break;
                        }
                        if (dialogMode == 0) {
                            byte item = new byte[]{0, 1, 2, 3, 4, 5, 6, 8}[cursor];
                            switch (key) {
                                case -7:
                                    dialogMode = -1;
                                    break;
                                case -6:
                                case -5:
                                case 103:
                                    // A buy goes through only for an item not yet active with
                                    // enough coins; on success the dialog closes and an effect
                                    // starts at that slot.
                                    if (activeItems[item] == 0 && coinCount >= itemPrices[item]) {
                                        // Cursor 1 is item 1, which gets three charges when
                                        // bought.
                                        if (cursor == 1) {
                                            itemCharges = 3;
                                        }
                                        coinCount -= itemPrices[item];
                                        dialogMode = -1;
                                        achievements.onItemUsed();
                                        // Effect position from the slot grid: columns are 37 apart
                                        // from x 47, rows 36 apart from y 81, plus 16 to centre.
                                        // Cursor 5 gives x 47 + 1 * 37 + 16 = 100 and y 81 + 36 +
                                        // 16 = 133.
                                        PoolGame.addEvent((short) 2, (short) (47 + cursor % 4 * 37 + 16),
                                                (short) (81 + cursor / 4 * 36 + 16), (short) 0, (short) (item + 1),
                                                (short) 1003);
                                        break menu;
                                    }
                                    // Too few coins shows notice 4 and keeps the dialog open.
                                    if (coinCount < itemPrices[item]) {
                                        Player2.payDialog.selectItem(4);
                                        break menu;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break input;
                        }
                        if (dialogMode == 1) {
                            switch (key) {
                                case -7:
                                case -6:
                                case -5:
                                case 103:
                                    dialogMode = -1;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                {
                    // Pause entries: 2 in mode 3, 4 in mode 1 (which adds the rack reset),
                    // else 3; the cursor wraps within this count.
                    int optionCount = 0;
                    if (mode == 3) {
                        optionCount = 2;
                    } else if (mode != 1) {
                        optionCount = 3;
                    } else if (mode == 1) {
                        optionCount = 4;
                    }
                    switch (key) {
                        case -7:
                            state = 1;
                            cursorIndex = 0;
                            break;
                        case -6:
                        case -5:
                        case 103:
                            switch (cursorIndex) {
                                case 0:
                                    if (spinSelectorShown == 0) {
                                        openSpinSelector();
                                    } else {
                                        closeSpinSelector();
                                    }
                                    state = 1;
                                    cursorIndex = 0;
                                    return;
                                case 1:
                                    // In mode 3 the second entry toggles the view, since that
                                    // mode has no shop entry.
                                    if (mode == 3) {
                                        if (drawMode == 0) {
                                            drawMode = 1;
                                        } else if (drawMode == 1) {
                                            drawMode = 0;
                                        }
                                        state = 1;
                                        cursorIndex = 0;
                                        break;
                                    }
                                    cursorIndex = 0;
                                    state = 5;
                                    resetSelection();
                                    subState = 0;
                                    menuCursor = 0;
                                    subState = 1;
                                    cursor = 0;
                                    return;
                                case 2:
                                    if (drawMode == 0) {
                                        drawMode = 1;
                                    } else if (drawMode == 1) {
                                        drawMode = 0;
                                    }
                                    state = 1;
                                    cursorIndex = 0;
                                    return;
                                case 3:
                                    resetRack();
                                    state = 1;
                                    cursorIndex = 0;
                                    break;
                                default:
                                    break;
                            }
                            break input;
                        case -2:
                        case 98:
                            cursorIndex = (byte) (++cursorIndex % optionCount);
                            break input;
                        case -1:
                        case 116:
                            cursorIndex = (byte) (cursorIndex > 0 ? cursorIndex - 1 : optionCount - 1);
                            break input;
                        default:
                            break;
                    }
                    return;
                }
            case 8:
                switch (key) {
                    case -5:
                    case 103:
                        // A win unlocks achievement 0; in career mode further ones follow, each
                        // only if no notification is showing by then, so at most one career unlock
                        // can land per press.
                        if (matchResult != 0) {
                            Achievements.unlock(0);
                            if (careerMode == 1 && Achievements.notificationTimer == 0 && board.level >= 1 && board.level < 8) {
                                // Career levels 1 to 7 map to achievements 29 to 35.
                                Achievements.unlock(board.level + 28);
                            }
                            if (careerMode == 1 && Achievements.notificationTimer == 0 && board.level == 0) {
                                Achievements.unlock(18);
                            }
                            if (careerMode == 1 && Achievements.notificationTimer == 0 && board.level == 7) {
                                Achievements.unlock(19);
                            }
                        }
                        // The result screen starts only once no notification is pending; otherwise
                        // the next press tries again.
                        if (Achievements.notificationTimer == 0) {
                            state = 13;
                            frameTimer = 0;
                            resultShown = 0;
                            resultPoseTick = 0;
                            if (SoundPlayer.nVolume != 0) {
                                if (matchResult != 0) {
                                    SoundPlayer.playTrack(2, 1);
                                    break input;
                                }
                                SoundPlayer.playTrack(3, 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 10:
                switch (LevelData.phase) {
                    case 4:
                        switch (key) {
                            case -5:
                            case 103:
                                if (textDone == 1) {
                                    // Challenge types 0 and 2 restart the current stage right
                                    // away; type 1 asks first through dialog 9.
                                    if (LevelData.challengeType == 0 || LevelData.challengeType == 2) {
                                        textDone = 0;
                                        LevelData.loadSpawnTable(LevelData.challengeLevel);
                                        LevelData.challengeState = 1;
                                        LevelData.phase = 3;
                                        Player2.screen = 27;
                                        if (LevelData.challengeType == 1) {
                                            levelData.flag = 0;
                                        }
                                        levelData.flag = 0;
                                        return;
                                    }
                                    if (LevelData.challengeType == 1) {
                                        queueEvent((short) 9, (short) 0, (short) 0, (short) 0, (short) 0, (short) 2000);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break input;
                    case 5:
                        switch (key) {
                            case -5:
                            case 103:
                                textDone = 1;
                                switch (LevelData.challengeType) {
                                    case 0:
                                        textDone = 0;
                                        // Cleared stages count up to 20; achievements unlock at 5,
                                        // 10 and 20, and stage 20 loads nothing more.
                                        LevelData.challengeLevel++;
                                        challengesCleared++;
                                        Player2.save(1);
                                        if (LevelData.challengeLevel == 5) {
                                            Achievements.unlock(Achievements.achFortyNine);
                                        } else if (LevelData.challengeLevel == 10) {
                                            Achievements.unlock(Achievements.achThirtyEight);
                                        } else if (LevelData.challengeLevel == 20) {
                                            Achievements.unlock(Achievements.achThirtySix);
                                        }
                                        if (LevelData.challengeLevel < 20) {
                                            LevelData.loadSpawnTable(LevelData.challengeLevel);
                                            LevelData.challengeState = 1;
                                            LevelData.phase = 3;
                                            Player2.screen = 27;
                                        }
                                        break;
                                    case 1:
                                        LevelData.resetState();
                                        board.setScreen((byte) 28);
                                        // Clearing a type 1 challenge unlocks the item tied to the
                                        // current level.
                                        unlockedItems[mapItemIndex(board.level)] = 1;
                                        Player2.save(1);
                                        Achievements.onSpecialBall();
                                        break;
                                    case 2:
                                        LevelData.resetState();
                                        board.setScreen((byte) 21);
                                        if (SoundPlayer.nVolume != 0) {
                                            SoundPlayer.playTrack(1, -1);
                                        }
                                        unlockedItems[mapItemIndex(0)] = 1;
                                        unlockedLevels = 2;
                                        cueLevel = 0;
                                        gameMode = 0;
                                        Player2.save(1);
                                        break;
                                    default:
                                        break;
                                }
                                levelData.flag = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 13:
                if (Achievements.notificationTimer == 0) {
                    if (resultShown == 0) {
                        switch (key) {
                            case -7:
                                // Soft key -7 adds 20000 to the result timer so the result
                                // animation can be skipped.
                                frameTimer += 20000;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case -6:
                        case -5:
                            poolGame.rewardActive = 0;
                            if (Player2.mode == 3) {
                                poolGame.startTurn(2010);
                            } else if (careerMode == 1 && board.level < 8) {
                                if (matchResult == 0) {
                                    board.setScreen((byte) 25);
                                    resetGame();
                                } else if (matchResult == 1) {
                                    // A win raises unlockedLevels only when won on the newest open
                                    // level; completed is set once it reaches levelCount.
                                    if (board.level == unlockedLevels - 1) {
                                        if (unlockedLevels < levelCount) {
                                            if (++unlockedLevels == levelCount) {
                                                completed = true;
                                            }
                                            unlockedItems[mapItemIndex(board.level)] = 1;
                                        }
                                        Player2.save(1);
                                        // After saving, the next game starts with the item tied to
                                        // the level just won.
                                        poolGame.showItemUnlock(mapItemIndex(board.level));
                                    } else {
                                        board.setScreen((byte) 25);
                                        resetGame();
                                    }
                                }
                            } else if (careerMode == 1 && board.level == 8) {
                                if (matchResult == 0) {
                                    board.tournamentRound = 0;
                                    board.setScreen((byte) 25);
                                } else if (matchResult == 1) {
                                    // Level 8 runs up to three tournament rounds; a loss resets
                                    // tournamentRound to 0.
                                    if (board.tournamentRound < 3) {
                                        board.tournamentRound++;
                                        board.startTournamentRound(board.tournamentRound);
                                    }
                                    board.checkTournamentOver();
                                }
                                resetGame();
                            } else {
                                if (matchResult == 1) {
                                    board.setScreen((byte) -1);
                                } else if (matchResult == 0) {
                                    board.setScreen((byte) -1);
                                }
                                resetGame();
                            }
                            // Progress is saved on every path out of the result screen.
                            Player2.save(1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 17:
                switch (key) {
                    case -6:
                    case -5:
                    case 103:
                        // Confirming here only sets resultConfirmed; the exit itself is left to
                        // whatever code reads that flag.
                        resultConfirmed = 1;
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }
    /**
     * Scrolling left starts only from offset 0, and scrolling right only from the far end.
     */
    private static void startScrollLeft() { if(scrollX == 0) scrollDir = -1; }
    private static void startScrollRight() { if(scrollX <= -182) scrollDir = 1; }

    private static void stepScroll() {
        if (scrollDir != 0) {
            if (scrollDir == -1) {
                System.out.println("22222222222222222222222222222");
                // Scroll offset stays within [-182, 0] and moves 16 per step; reaching either end
                // clears scrollDir.
                if (scrollX <= -182) { scrollX = -182; scrollDir = 0; return; }
                scrollX = (short)(scrollX - 16);
            } else if (scrollDir == 1) {
                if (scrollX >= 0)    { scrollX = 0;   scrollDir = 0; return; }
                scrollX = (short)(scrollX + 16);
            }
        }
    }

    private static void drawBallShadow(int x, int y, int layer) {
        // Small offsets grow with distance from (83,148), so the highlight shifts away from that
        // point; for example, x = 105 gives dx = 1.
        byte dx = (byte) ((x - 83) / 22);
        byte dy = (byte) ((y - 148) * 3 / 130);
        // The highlight is drawn only when the spot lies inside the cushions by half a ball plus 2
        // units.
        if(x > leftLimit / scale + ballSize/2 + 2 && x < rightLimit / scale -ballSize/2 - 2 &&
           y > topLimit  / scale + ballSize/2 + 2 && y < bottomLimit / scale - ballSize/2 - 2)
            DrawQueue.enqueueArc((byte)2, (x+dx)-scrollX -4, (y+dy)-4, 9, 9,
                                         0, 360, true, 20, 0x282828, 3);
    }

    private static void startBallInHand() {
        resetCue();
        state = 2;
        // Ball in hand puts the game in state 2 and clears the grab and colour state.
        queueMessage("请发任意球", 1);
        ballGrabbed = 0; colorIndex = 0;
    }

    private static void passTurnToOpponent() {
        // The round reset moves to state 7 and sets the computer's shot back to its first step.
        playerTurn = false; state = 7; aiStep = 0;
        resetCue();
    }

    private static void respotEightBall() {
        int offset = 0;
        balls[8].status = 0; // 状态
        balls[8].speed = 0;
        for (;;) {
            // 从原位向右逐格寻找不与台上其他球重叠的位置
            long spotX = balls[8].startX + offset*ballSize;
            long spotY = balls[8].startY;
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
                // Counts run over indices 1 to rackBallCount-1. Balls with status 3 are tallied by
                // side, and the totals overwrite both counters.
                for (int i = 1; i < rackBallCount; i++) {
                    if(balls[i].firstSide == true && balls[i].status == 3) firstCount++;
                    else if (balls[i].firstSide == false && balls[i].status == 3) secondCount++;
                }
                playerTrayCount = (byte)firstCount;
                opponentTrayCount = (byte)secondCount;
                return;
            }
            offset++; // 放不下，向右挪一格
        }
    }

    private static void finishMatch() {
        state = 8;
        if (matchResult == 1) {
            // Achievements are checked only when matchResult is 1; the free-ball count ones need
            // mode 2.
            if (achievements.maxDeficit >= 5) {
                Achievements.unlock(Achievements.achComebackFromFive);
            }
            byte freeCount = countGroupBallsLeft(false) ;
            if (mode == 2) {
                if (freeCount == 3) Achievements.unlock(Achievements.achFortySeven);
                if (freeCount >= 4)  Achievements.unlock(Achievements.achFortyEight);
            }
        }
        // Only item kinds 1 to 7 mark a map as visited.
        if(careerMode == 1 && board.level > 0 && board.level < 8) {
            Achievements.markMapVisited(board.level);
        }
    }

    private static void sendToPlayerTray(Ball ball) {
        ball.firstSide = true;
        ball.order = playerTrayCount;
        // Balls 0 and 8 take a slot but do not advance the count.
        if(ball.kind > 0 & ball.kind != 8) {
            playerTrayCount++;
        }
        ball.x = playerTrayX;
        ball.y = playerTrayY;
        // The first placed ball gets code 1; later balls look up their pocket (0 to 5) in the
        // per-side table.
        if (playerTrayCount> 1) {
            ball.delay = playerTrayDelays[ball.pocket];
        } else ball.delay = 1;
    }

    private static void sendToOpponentTray(Ball ball) {
        ball.firstSide = false;
        ball.order = opponentTrayCount;
        if(ball.kind > 0 & ball.kind != 8) {
            opponentTrayCount++;
        }
        ball.x = opponentTrayX; ball.y = opponentTrayY;
        if (opponentTrayCount > 1) {
            ball.delay = opponentTrayDelays[ball.pocket];
        } else ball.delay = 1;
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
    private static void applySideSpin(Ball ball, long normalX, long normalY) {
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
        ball.spinX = ball.spinPower * ball.spinDirX / ball.spinDirLength;
        ball.spinY = ball.spinPower * ball.spinDirY / ball.spinDirLength;
        ball.spinX += deltaX / 2;
        ball.spinY += deltaY / 2;
        ball.spinPower = (int)DrawQueue.isqrt(ball.spinX*ball.spinX + ball.spinY*ball.spinY);
        ball.spinDirX = ball.spinX; ball.spinDirY = ball.spinY;
        ball.spinDirLength = ball.spinPower;
        if(ball.spinDirLength == 0) ball.spinDirLength = 1;
    }

    private static long[] collisionProbe(long x1, long y1, long x2, long y2) {
        int hit;

        // Hit when the squared centre distance is at most (ballSize*scale)², so ballSize is
        // the full centre-to-centre contact distance in unscaled units. The product is int
        // arithmetic; with ballSize 10 it is 10240² = 104,857,600, well inside int range.
        if ((x1 - x2)*(x1 - x2) + (y1 - y2)*(y1 - y2) <= ballSize*scale*ballSize*scale) {
            hit = 1;
        } else {
            hit = 0;
        }
        long [] result = new long[]{x1, y1, hit};
        return result;
    }

    private static boolean isCapturedByPocket(Ball ball) {
        long offsets[][] = new long[6][2];
        for (int i = 0; i < 6 ; i++) {
            offsets[i][0] = Math.abs(ball.x - pocketPositions[i][0]);
            offsets[i][1] = Math.abs(ball.y - pocketPositions[i][1]);
        }
        for (int i = 0; i < 6 ; i++) {
            // A cheap box test comes before the circle tests. Pockets 2 and 3 use sidePocketRadius as
            // their capture radius; the others use cornerPocketRadius.
            if(offsets[i][0] <= (pocketPullRange) && offsets[i][1] <= (pocketPullRange)) {
                if (i != 2 && i != 3) {
                    if(offsets[i][0]*offsets[i][0] + offsets[i][1]*offsets[i][1] < cornerPocketRadius*cornerPocketRadius) {
                        // The first pocket that captures the ball sets ball.pocket and ends the
                        // search. Every nearby pocket that does not capture it still pulls it.
                        ball.pocket = i;
                        return true;
                    }
                } else {
                    if(offsets[i][0]*offsets[i][0] + offsets[i][1]*offsets[i][1] < sidePocketRadius*sidePocketRadius) {
                        ball.pocket = i;
                        return true;
                    }
                }
                // 靠近袋口时把球往袋口方向拉
                if(offsets[i][0]*offsets[i][0] + offsets[i][1]*offsets[i][1] <= pocketPullRange*pocketPullRange) {
                    long toPocketX, toPocketY, toPocketLength;
                    toPocketX = pocketPositions[i][0] - ball.x; toPocketY = pocketPositions[i][1] - ball.y;
                    toPocketLength = (int)DrawQueue.isqrt(toPocketX*toPocketX + toPocketY*toPocketY);
                    // The pull vector is about one unscaled unit long (scale), pointing from the
                    // ball to the pocket.
                    long pullX =  (scale)*toPocketX/toPocketLength; long pullY = (scale)*toPocketY/toPocketLength;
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
        // Each step moves the ball exactly one unscaled unit (scale) along its direction, whatever
        // its speed.
        long nextX = ball.x + (scale)*ball.dirX / ball.dirLength;
        long nextY = ball.y + (scale)*ball.dirY / ball.dirLength;
        // 以未缩放坐标判断是否处于袋口斜边区域
        long cellX = ball.x / scale;
        long cellY = ball.y / scale;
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
                    reflectVelocity(ball, 1, -1);
                    hitSide = 5;
                }
                else if (cellX - cellY <= -3) {
                    reflectVelocity(ball, -1, 1);
                    hitSide = 5;
                }
            } else if(cellY >= 82 && cellY <= 105 && cellX <= 20) {
                if(cellX + cellY <= 103) {
                    reflectVelocity(ball, -1, -1);
                    hitSide = 5;
                }
                else if (cellX - cellY <= -83) {
                    reflectVelocity(ball, -1, 1);
                    hitSide = 5;
                }
            } else if(cellY >= 82 && cellY <= 105 && cellX >= 115) {
                if(cellX - cellY >= 31) {
                    reflectVelocity(ball, 1, -1);
                    hitSide = 5;
                }
                else if (cellX + cellY >= 220) {
                    reflectVelocity(ball, 1, 1);
                    hitSide = 5;
                }
            } else if(cellX <= 27 && cellY >= 161) {
                if(cellX + cellY <= 183) {
                    reflectVelocity(ball, -1, -1);
                    hitSide = 5;
                }
                else if (cellX + cellY >= 192) {
                    reflectVelocity(ball, 1, 1);
                    hitSide = 5;
                }
            } else if(cellX >= 108 && cellY <= 26){
                if(cellX + cellY <= 132) {
                    reflectVelocity(ball, -1, -1);
                    hitSide = 5;
                }
                else if (cellX + cellY >= 140) {
                    reflectVelocity(ball, 1, 1);
                    hitSide = 5;
                }
            } else if(cellX >= 111 && cellY >= 162){
                if(cellX - cellY >= -46) {
                    reflectVelocity(ball, 1, -1);
                    hitSide = 5;
                }
                else if (cellX - cellY <= - 55) {
                    reflectVelocity(ball, -1, 1);
                    hitSide = 5;
                }
            }
        }
        // 边界判定
        else if (nextX <= ballSize*scale/2 + leftLimit && ball.dirX < 0) {
            ball.dirX = -ball.dirX;
            ball.speed = (int)(ball.speed * dampingFactor / 1000);
            applySideSpin(ball, -1L, 0L);
            hitSide = 1;
        } else if (nextX >= rightLimit-ballSize*scale/2 && ball.dirX > 0){
            ball.dirX = -ball.dirX;
            ball.speed = (int)(ball.speed * dampingFactor / 1000);
            applySideSpin(ball, 1L, 0L);
            hitSide = 2;
        } else if (nextY <= ballSize*scale/2 + topLimit && ball.dirY < 0) {
            ball.speed = (int)(ball.speed * dampingFactor / 1000);
            ball.dirY = -ball.dirY;
            applySideSpin(ball, 0L, -1L);
            hitSide = 3;
        } else if (nextY >= bottomLimit- ballSize*scale/2 && ball.dirY > 0) {
            ball.speed = (int)(ball.speed * dampingFactor / 1000);
            ball.dirY = -ball.dirY;
            applySideSpin(ball, 0L, 1L);
            hitSide = 4;
        }
        // Ball-to-ball contact is checked only on steps with no wall or jaw hit, and at most one
        // collision is resolved per step because of the break.
        if(hitSide == 0) {
            nextX = ball.x + (scale)*ball.dirX / ball.dirLength;
            nextY = ball.y + (scale)*ball.dirY / ball.dirLength;
            int collided = 0;
            for (long idx = 0; idx < ballCount;  idx++) {
                // 跳过自身和不在台面上的球
                if (idx != ball.kind && others[(int)idx].status == 0
                        && collisionProbe(others[(int)idx].x, others[(int)idx].y, nextX, nextY)[2] == 1) {
                    Ball target = others[(int)idx];
                    // Both distances are squared, so they can be compared without a square root.
                    long currentDist = (ball.x - target.x)*(ball.x - target.x) + (ball.y - target.y)*(ball.y - target.y);
                    long aheadX, aheadY;
                    if (ball.speed > 0) {
                        aheadX = ball.x +  (scale)*ball.dirX / ball.dirLength;
                        aheadY = ball.y +  (scale)*ball.dirY / ball.dirLength;
                    } else {
                        aheadX = ball.x; aheadY = ball.y;
                    }
                    long aheadDist = (aheadX - target.x)*(aheadX - target.x) + (aheadY - target.y)*(aheadY - target.y);
                    // Slow balls in contact get a speed boost of friction so they can leave
                    // the contact instead of stalling inside it.
                    if (ball.speed <= scale && ball.speed > 0) {
                        ball.speed += friction;
                    }

                    // 只在两球相互靠近时处理碰撞
                    if (currentDist >= aheadDist) {
                        // The hit sound plays once and then waits until firstHitSoundPending is set again;
                        // soundCooldown restarts from soundCooldownTicks.
                        if(SoundPlayer.nVolume != 0 && simulating != 1 && firstHitSoundPending == 1) {
                            SoundPlayer.playTrack(5, 1);
                            soundCooldown = soundCooldownTicks;
                            firstHitSoundPending = 0;
                        }
                        playHitSound();
                        int moverIndex = ball.kind;
                        if(shotPlayed != 0) {
                            balls[moverIndex].hitCount ++ ;
                        }
                        // firstContact records the first ball the cue ball touches; it becomes -2
                        // when playerGroup is -1.
                        if(firstContact == -1) {
                            if(ball.kind == 0 && playerGroup != -1) {
                                firstContact = (byte)others[(int)idx].kind;
                            } else if(playerGroup == -1)
                                firstContact = -2;
                        }
                        // Only balls faster than one unit per step can overshoot into the target.
                        if (ball.speed > scale) {
                            // 速度过大时退回到刚好接触的位置
                            long insideX = nextX; long insideY = nextY;
                            long outsideX = nextX - (scale)*ball.dirX / ball.dirLength;
                            long outsideY = nextY - (scale)*ball.dirY / ball.dirLength;
                            // Bisection runs only when one step back is clear of the target; if
                            // the balls already overlapped there, the mover keeps its current
                            // position.
                            if (collisionProbe(others[(int)idx].x, others[(int)idx].y, outsideX, outsideY)[2] == 0 ) {
                                // Bisect between a point inside contact and one outside until
                                // their coordinate sums differ by at most 10 scaled units (about
                                // 1/100 of an unscaled unit). The mover is then left at the
                                // outside point, touching but not overlapping the target.
                                while (Math.abs(outsideX + outsideY - insideX - insideY) > 10) {
                                    long midX = (insideX + outsideX)/2, midY = (insideY + outsideY)/2; // 二分法
                                    if ((midX - others[(int)idx].x)*(midX - others[(int)idx].x) + (midY - others[(int)idx].y)*(midY - others[(int)idx].y) <= ballSize*scale*ballSize*scale)
                                    {
                                        insideX = midX; insideY = midY;
                                    } else {
                                        outsideX = midX; outsideY = midY;
                                    }
                                }
                                ball.x = outsideX; ball.y = outsideY;
                            }
                        }
                        ball.vx = ball.speed * ball.dirX / ball.dirLength;
                        ball.vy = ball.speed * ball.dirY / ball.dirLength;
                        // A stationary target gets zero direction and velocity, because its
                        // dirLength may not be a valid divisor.
                        if (others[(int)idx].speed != 0) {
                            others[(int)idx].vx = others[(int)idx].speed * others[(int)idx].dirX / others[(int)idx].dirLength;
                            others[(int)idx].vy = others[(int)idx].speed * others[(int)idx].dirY / others[(int)idx].dirLength;
                        } else {
                            others[(int)idx].dirX = 0; others[(int)idx].dirY = 0;
                            others[(int)idx].vx = 0; others[(int)idx].vy = 0;
                        }
                        long centerX = others[(int)idx].x - ball.x; long centerY = others[(int)idx].y - ball.y;
                        // 切线方向为 (centerY, -centerX)
                        long tangentY = -centerX;
                        long moverTanX = (ball.vx * centerY + ball.vy * tangentY) * centerY / (centerY*centerY + tangentY*tangentY);
                        long moverTanY = (ball.vx * centerY + ball.vy * tangentY) * tangentY / (centerY*centerY + tangentY*tangentY);
                        long targetTanX = (others[(int)idx].vx * centerY + others[(int)idx].vy * tangentY) * centerY / (centerY*centerY + tangentY*tangentY);
                        long targetTanY = (others[(int)idx].vx * centerY + others[(int)idx].vy * tangentY) * tangentY / (centerY*centerY + tangentY*tangentY);
                        long targetNormX = (others[(int)idx].vx * centerX + others[(int)idx].vy * centerY) * centerX / (centerX*centerX + centerY*centerY);
                        long targetNormY = (others[(int)idx].vx * centerX + others[(int)idx].vy * centerY) * centerY / (centerX*centerX + centerY*centerY);
                        long moverNormX = (ball.vx * centerX + ball.vy * centerY) * centerX / (centerX*centerX + centerY*centerY);
                        long moverNormY = (ball.vx * centerX + ball.vy * centerY) * centerY / (centerX*centerX + centerY*centerY);
                        // 两球交换法向分量，各自保留切向分量
                        ball.vx = moverTanX + targetNormX;
                        ball.vy = moverTanY + targetNormY;
                        // collisionDamping is per mille and applies to both balls after the exchange.
                        ball.vx = (int)(ball.vx * collisionDamping / 1000);
                        ball.vy = (int)(ball.vy * collisionDamping / 1000);
                        ball.speed = (int)DrawQueue.isqrt(ball.vx*ball.vx + ball.vy*ball.vy);
                        ball.dirX = ball.vx; ball.dirY = ball.vy;
                        if(ball.speed != 0) ball.dirLength = ball.speed;
                        else
                        ball.dirLength = 1;
                        applySideSpin(ball, centerX, centerY);
                        others[(int)idx].vx = targetTanX + moverNormX;
                        others[(int)idx].vy = targetTanY + moverNormY;
                        others[(int)idx].vx = (int)(others[(int)idx].vx * collisionDamping / 1000);
                        others[(int)idx].vy = (int)(others[(int)idx].vy * collisionDamping / 1000);
                        others[(int)idx].speed = (int)DrawQueue.isqrt(others[(int)idx].vx*others[(int)idx].vx + others[(int)idx].vy*others[(int)idx].vy);
                        others[(int)idx].dirX = others[(int)idx].vx; others[(int)idx].dirY = others[(int)idx].vy;
                        others[(int)idx].dirLength = others[(int)idx].speed;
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
            int moverIndex = ball.kind;
            if(shotPlayed != 0 && balls[moverIndex].hitCount < 127) {
                balls[moverIndex].hitCount ++ ;
            }
        }
        if (hitSide != 5 ) {
            // 母球撞边时调整旋转
            if (ball.kind == 0 && others[0].spinPower > 0) {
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
                others[0].spinX = others[0].spinPower * others[0].spinDirX / others[0].spinDirLength;
                others[0].spinY = others[0].spinPower * others[0].spinDirY / others[0].spinDirLength;
                others[0].spinX = (int)(spinScaleX * others[0].spinX / 1000);
                others[0].spinY = (int)(spinScaleY * others[0].spinY / 1000);
                others[0].spinPower = (int)DrawQueue.isqrt(others[0].spinX*others[0].spinX + others[0].spinY*others[0].spinY);
                others[0].spinDirX = others[0].spinX; others[0].spinDirY = others[0].spinY;
                others[0].spinDirLength = others[0].spinPower;
                if(others[0].spinDirLength == 0) others[0].spinDirLength = 1;
            }
            // A straight-wall hit leaves the ball in place this step. A jaw hit falls through and
            // moves the ball along its reflected direction.
            return;
        }
        ball.x += scale*ball.dirX / ball.dirLength;
        ball.y += scale*ball.dirY / ball.dirLength;
    }

    /**
     * Counts the balls of one group still in play (state 0): indices 1..7 for group 0, 9..15 for
     * group 1. forPlayer picks which of playerGroup or aiGroup selects the group; -1 returns 8,
     * and any other value returns 0.
     */
    public static byte countGroupBallsLeft(boolean forPlayer) {
        byte count = 0;
        if (forPlayer) {
            if (playerGroup == 0) {
                for (int i = 1; i < 8; i++) {
                    if (balls[i].status == 0)
                        count++;
                }
                return count;
            } else if (playerGroup == 1) {
                for (int i = 9; i < 16; i++) {
                    if (balls[i].status == 0)
                        count++;
                }
                return count;
            } else if (playerGroup == -1) {
                return 8;
            }
        } else if (!forPlayer) {
            if (aiGroup == 0) {
                for (int i = 1; i < 8; i++) {
                    if (balls[i].status == 0)
                        count++;
                }
                return count;
            } else if (aiGroup == 1) {
                for (int i = 9; i < 16; i++) {
                    if (balls[i].status == 0)
                        count++;
                }
                return count;
            } else if (aiGroup == -1) {
                return 8;
            }
        }
        return 0;
    }

    // Advances the real table by one tick: moves balls, handles pots, applies friction and spin.
    private static void updateTablePhysics() {
        long maxSpeed = 0;
        for (int k = 0; k < ballCount; k++) {
            balls[k].travelled = 0;
            if (balls[k].speed >= maxSpeed)
                maxSpeed = balls[k].speed;
        }
        // Sub-step count comes from the fastest ball, so with scale 1024 a top speed of 5120 gives
        // 5 sub-steps this tick. Slower balls stop moving once travelled exceeds their speed.
        long steps = maxSpeed / scale;
        for (int subStep = 0; subStep < steps; subStep++) {
            for (int idx = 0; idx < ballCount; idx++) {
                // Only balls with state 0 move; a potted ball keeps state 1 and is skipped until
                // something resets it.
                if (balls[idx].travelled <= balls[idx].speed && balls[idx].speed != 0 && balls[idx].status == 0) {
                    updateBallPhysics(balls[idx], balls);
                    if (isCapturedByPocket(balls[idx])) {
                        // The sound cue plays only for fast pots, above 10 * scale.
                        if (balls[idx].speed > 10 * scale) {
                            poolGame.showPocketBloom((byte) balls[idx].pocket, 30);
                        }
                        // Index 0 is the cue ball. Potting it adds 10 to potCount instead of 1,
                        // so a caller can tell a scratch apart from an ordinary pot.
                        if (idx != 0) {
                            balls[idx].speed = 0;
                            potCount++;
                            balls[idx].status = 1;
                            balls[idx].pocketStep = 0;
                            if (playerTurn && poolGame.bonusPocketsOn == 1) {
                                byte[] mask;
                                // Builds the legality mask for the current side so that only a
                                // ball that was legal to pot gets removed from the display.
                                fillMask(mask = new byte[17], 1);
                                if (mask[idx] == 1) {
                                    poolGame.collectBonusPocket((byte) balls[idx].pocket);
                                }
                            }
                            if (mode == 1) {
                                byte ballId = (byte) idx;
                                if (nextBallHintEnabled != 0 && ballId != 0) {
                                    lastPottedBall = ballId;
                                }
                                // The last row of potStreaks always ends with a free slot. The
                                // potted id goes into that slot, then the row is regrown by one so
                                // a new empty slot sits at the end. For example, a row {3,0}
                                // becomes {3,5,0} after ball 5 is potted.
                                byte groupCount = (byte) potStreaks.length;
                                byte lastGroupLength = (byte) potStreaks[(groupCount - 1)].length;
                                potStreaks[(groupCount - 1)][(lastGroupLength - 1)] = ballId;
                                byte[] newRow = new byte[lastGroupLength + 1];
                                for (int k = 0; k < lastGroupLength; k++) {
                                    newRow[k] = potStreaks[(groupCount - 1)][k];
                                }
                                potStreaks[(groupCount - 1)] = newRow;
                                // lastGroupLength is the row length before growth, so the streak panel shows from
                                // the second pot in the row onward.
                                if (lastGroupLength >= 2) {
                                    poolGame.queueStreakPanel(lastGroupLength, (short) 500);
                                }
                                byte runCount = (byte) consecutiveRuns.length;
                                byte lastRunLength;
                                // consecutiveRuns groups consecutive ball ids into runs. The first group
                                // starts as one slot and takes the first pot directly. Each later
                                // pot either extends the last run, when the entry before its
                                // trailing slot is ballId - 1, or starts a new two-slot run.
                                if ((lastRunLength = (byte) consecutiveRuns[(runCount - 1)].length) == 1 && runCount == 1) {
                                    consecutiveRuns[(runCount - 1)][(lastRunLength - 1)] = ballId;
                                    byte[] newRun = new byte[lastRunLength + 1];
                                    for (int k = 0; k < lastRunLength; k++) {
                                        newRun[k] = consecutiveRuns[(runCount - 1)][k];
                                    }
                                    consecutiveRuns[(runCount - 1)] = newRun;
                                } else if (consecutiveRuns[(runCount - 1)][(lastRunLength - 2)] == ballId - 1) {
                                    consecutiveRuns[(runCount - 1)][(lastRunLength - 1)] = ballId;
                                    byte[] newRun = new byte[lastRunLength + 1];
                                    for (int k = 0; k < lastRunLength; k++) {
                                        newRun[k] = consecutiveRuns[(runCount - 1)][k];
                                    }
                                    consecutiveRuns[(runCount - 1)] = newRun;
                                    poolGame.queueSequencePanel((byte) -1, (short) 500);
                                } else if (consecutiveRuns[(runCount - 1)][(lastRunLength - 2)] != ballId - 1) {
                                    // The new run is {ballId, 0}, which keeps the trailing-slot
                                    // layout used when a run is extended.
                                    byte[][] newGroups = new byte[runCount + 1][0];
                                    for (int k = 0; k < runCount; k++) {
                                        newGroups[k] = consecutiveRuns[k];
                                    }
                                    newGroups[runCount] = new byte[2];
                                    newGroups[runCount][0] = ballId;
                                    consecutiveRuns = newGroups;
                                }
                            }
                        } else {
                            balls[idx].speed = 0;
                            potCount += 10;
                            balls[idx].status = 1;
                            balls[idx].pocketStep = 0;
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
                    balls[k].speed -= friction;
                } else if (balls[k].speed > scale) {
                    balls[k].speed -= (friction * 3) / 4;
                } else {
                    balls[k].speed -= (friction << 1) / 4;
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
            long spinApplied;
            // Spin takes hold only once the cue ball slows. At 70% of the shot power or above,
            // only a tenth of spinPerTick applies. Between 70% and 50%, the amount ramps linearly
            // from that tenth up to the full value. Below 50%, the full spinPerTick applies. For
            // example, with lastPower 1000 and speed 600, the result is halfway along that ramp.
            if (balls[0].speed < lastPower * 700 / 1000) {
                if (balls[0].speed >= lastPower * 500 / 1000) {
                    spinApplied = (int) ((spinPerTick - spinPerTick / 10) * (lastPower * 700 / 1000 - balls[0].speed)
                            / (lastPower * 200 / 1000) + spinPerTick / 10);
                } else {
                    spinApplied = spinPerTick;
                }
            } else {
                spinApplied = spinPerTick / 10;
            }
            // Never spend more spin than remains, so spinPower only reaches zero and never goes
            // negative from this step.
            if (spinApplied > balls[0].spinPower) {
                spinApplied = balls[0].spinPower;
            }
            // Velocity is rebuilt from speed and the unit direction, spin is added as a second
            // vector, and the sum becomes the new direction. dirLength is set to the new speed, so
            // dirX/dirLength stays a unit ratio.
            balls[0].vx = balls[0].speed * balls[0].dirX / balls[0].dirLength;
            balls[0].vy = balls[0].speed * balls[0].dirY / balls[0].dirLength;
            balls[0].spinX = spinApplied * balls[0].spinDirX / balls[0].spinDirLength;
            balls[0].spinY = spinApplied * balls[0].spinDirY / balls[0].spinDirLength;
            balls[0].vx += balls[0].spinX;
            balls[0].vy += balls[0].spinY;
            balls[0].speed = (int) DrawQueue.isqrt(balls[0].vx * balls[0].vx + balls[0].vy * balls[0].vy);
            balls[0].dirX = balls[0].vx;
            balls[0].dirY = balls[0].vy;
            balls[0].dirLength = balls[0].speed;
            balls[0].spinPower -= spinApplied;
            if (balls[0].spinPower < 0) {
                balls[0].spinPower = 0;
                balls[0].spinDirX = 0;
                balls[0].spinDirY = 0;
                balls[0].spinDirLength = 1;
            }
        }
        if (balls[0].sideSpin > 0) {
            // The side spin drops by a fifth of scale each tick and is clamped at zero.
            balls[0].sideSpin -= scale / 5;
            if (balls[0].sideSpin < 0)
                balls[0].sideSpin = 0;
        }
    }

    // Plays a shot on a copy of the table; returns 1 if the first potted ball is allowed by simMask.
    private static int simulate(long tx, long ty, long power, byte[] simMask) {
        // Clears the pot-order record. Only the first 16 slots are reset, while the buffer has 17
        // entries.
        for (int i = 0; i < 16; i++) {
            simPottedBalls[i] = -1;
        }
        simPottedCount = 0;
        // Copies every field into simBalls so the simulation never moves the real balls.
        for (int i = 0; i < ballCount; i++) {
            simBalls[i].dirX = balls[i].dirX;
            simBalls[i].dirY = balls[i].dirY;
            simBalls[i].dirLength = balls[i].dirLength;
            simBalls[i].x = balls[i].x;
            simBalls[i].y = balls[i].y;
            simBalls[i].spinDirX = balls[i].spinDirX;
            simBalls[i].spinDirY = balls[i].spinDirY;
            simBalls[i].spinDirLength = balls[i].spinDirLength;
            simBalls[i].spinPower = balls[i].spinPower;
            simBalls[i].sideSpin = balls[i].sideSpin;
            simBalls[i].travelled = balls[i].travelled;
            simBalls[i].status = balls[i].status;
            simBalls[i].kind = balls[i].kind;
            simBalls[i].sideSpinSign = balls[i].sideSpinSign;
            simBalls[i].vx = balls[i].vx;
            simBalls[i].vy = balls[i].vy;
            simBalls[i].speed = balls[i].speed;
            simBalls[i].spinX = balls[i].spinX;
            simBalls[i].spinY = balls[i].spinY;
        }
        // Aim point minus the cue position gives the direction. A zero-length aim is replaced with
        // length 1 and zero speed, so the shot does nothing instead of dividing by zero.
        simBalls[0].dirX = (tx - simBalls[0].x) / speedScale;
        simBalls[0].dirY = (ty - simBalls[0].y) / speedScale;
        simBalls[0].dirLength = DrawQueue.isqrt(simBalls[0].dirX * simBalls[0].dirX + simBalls[0].dirY * simBalls[0].dirY);
        simBalls[0].speed = power;
        // Stored in the shared lastPower, so the real update's spin ramp uses the most recently
        // simulated power.
        lastPower = simBalls[0].speed;
        simulating = 1;
        if (simBalls[0].dirLength == 0) {
            simBalls[0].dirLength = 1;
            simBalls[0].speed = 0;
        }
        simBalls[0].spinPower = 0;
        simBalls[0].sideSpin = 0;
        potCount = 0;
        firstContact = -1;
        int firstContactChecked = 0;
        while (true) {
            int maxSpeed = 0;
            int allIdle = 1;
            for (int i = 0; i < ballCount; i++) {
                // Only the simulated balls' speed counts: a ball still dropping for real (state 1)
                // is not moved by the simulation and does not keep it running.
                if (simBalls[i].speed != 0) {
                    allIdle = 0;
                    break;
                }
            }
            if (allIdle == 1) {
                if (simPottedCount == 0) {
                    return 0;
                } else {
                    // When everything has stopped, the shot counts as good if any recorded pot is
                    // allowed by simMask.
                    for (int i = 0; i < simPottedCount; i++) {
                        if (simMask[simPottedBalls[i]] == 1) {
                            return 1;
                        }
                    }
                    return 0;
                }
            }
            for (int i = 0; i < ballCount; i++) {
                simBalls[i].travelled = 0;
                if (simBalls[i].speed >= maxSpeed)
                    maxSpeed = (int) simBalls[i].speed;
            }
            int steps = maxSpeed / scale;
            // firstContact starts at -1 and is not changed here, so this early check is skipped
            // unless something else sets it.
            if (firstContactChecked == 0 && firstContact >= 0) {
                firstContactChecked = 1;
                if (simMask[firstContact] == 0) {
                    return 0;
                }
            }
            for (int step = 0; step < steps; step++) {
                for (int ballNo = 0; ballNo < ballCount; ballNo++) {
                    if (simBalls[ballNo].travelled <= simBalls[ballNo].speed && simBalls[ballNo].speed != 0) {
                        updateBallPhysics(simBalls[ballNo], simBalls);
                        if (isCapturedByPocket(simBalls[ballNo])) {
                            // Records each ball only once, in pot order.
                            if (simPottedBalls[simPottedCount] == -1) {
                                simPottedBalls[simPottedCount] = (byte) ballNo;
                                simPottedCount++;
                            }
                            if (ballNo != 0) {
                                if (ballNo != 8) {
                                    simBalls[ballNo].status = 2;
                                    simBalls[ballNo].speed = 0;
                                    // Potted simulated balls are moved far off the table, each to
                                    // a distinct spot, so they cannot collide with anything.
                                    simBalls[ballNo].x = -100000000 - (ballNo * 10000000);
                                    simBalls[ballNo].y = -100000000 - (ballNo * 10000000);
                                    potCount++;
                                } else if (ballNo == 8 && simMask[8] == 0) {
                                    return 0;
                                }
                            } else if (ballNo == 0) {
                                // A cue-ball pot in the simulation always rates the shot 0.
                                simBalls[ballNo].status = 2;
                                simBalls[ballNo].speed = 0;
                                simBalls[ballNo].x = -100000000 - (ballNo * 10000000);
                                simBalls[ballNo].y = -100000000 - (ballNo * 10000000);
                                potCount = 0;
                                return 0;
                            }
                        }
                    }
                }
            }
            for (int k = 0; k < ballCount; k++) {
                if (simBalls[k].speed != 0) {
                    // The simulation uses flat friction, without the speed bands of the real
                    // update, so its results are only an approximation.
                    simBalls[k].speed -= friction;
                    if (simBalls[k].speed <= 0) {
                        simBalls[k].speed = 0;
                        simBalls[k].dirX = 0;
                        simBalls[k].dirY = 0;
                        simBalls[k].dirLength = 1;
                    }
                }
            }
            if (simBalls[0].spinPower > 0) {
                int spinApplied;
                // A simplified spin rule: either the full spinPerTick or nothing, switching at 70%
                // of the shot power.
                if (simBalls[0].speed < lastPower * 7 / 10) {
                    spinApplied = spinPerTick;
                } else {
                    spinApplied = 0;
                }
                simBalls[0].vx = simBalls[0].speed * simBalls[0].dirX / simBalls[0].dirLength;
                simBalls[0].vy = simBalls[0].speed * simBalls[0].dirY / simBalls[0].dirLength;
                simBalls[0].spinX = spinApplied * simBalls[0].spinDirX / simBalls[0].spinDirLength;
                simBalls[0].spinY = spinApplied * simBalls[0].spinDirY / simBalls[0].spinDirLength;
                simBalls[0].vx += simBalls[0].spinX;
                simBalls[0].vy += simBalls[0].spinY;
                simBalls[0].speed = DrawQueue.isqrt(simBalls[0].vx * simBalls[0].vx + simBalls[0].vy * simBalls[0].vy);
                simBalls[0].dirX = simBalls[0].vx;
                simBalls[0].dirY = simBalls[0].vy;
                simBalls[0].dirLength = simBalls[0].speed;
                simBalls[0].spinPower -= spinApplied;
                if (simBalls[0].spinPower < 0) {
                    simBalls[0].spinPower = 0;
                }
            }
            if (simBalls[0].sideSpin > 0) {
                // The side spin decays by a fixed 10 here, rather than by scale / 5.
                simBalls[0].sideSpin -= 10;
                if (simBalls[0].sideSpin < 0)
                    simBalls[0].sideSpin = 0;
            }
        }
    }

    // Marks which balls a player may legally pot (1) or not (0).
    private static void fillMask(byte[] mask, int side) {
        // In mode 1 every ball from index 1 is legal. Otherwise 8 is illegal unless the chosen
        // group has no ball left in play. kind 0 reads aiGroup and kind 1 reads playerGroup, with
        // -1 meaning the group is still open so every ball except 8 is legal.
        if (mode != 1) {
            mask[8] = 0;
            if (side == 0) {
                if (aiGroup == -1) {
                    for (int i = 1; i < rackBallCount; i++) {
                        mask[i] = 1;
                    }
                    mask[8] = 0;
                } else if (aiGroup == 0) {
                    int anyBall = 0;
                    for (int i = 1; i < 8; i++) {
                        mask[i] = 1;
                    }
                    // The loops run up to rackBallCount, so the upper range depends on rackBallCount,
                    // not on a fixed 16.
                    for (int i = 9; i < rackBallCount; i++) {
                        mask[i] = 0;
                    }
                    for (int i = 1; i < 8; i++) {
                        if (balls[i].status == 0) {
                            anyBall = 1;
                        }
                    }
                    if (anyBall == 0) {
                        mask[8] = 1;
                    }
                } else if (aiGroup == 1) {
                    int anyBall = 0;
                    for (int i = 1; i < 8; i++) {
                        mask[i] = 0;
                    }
                    for (int i = 9; i < rackBallCount; i++) {
                        mask[i] = 1;
                    }
                    for (int i = 9; i < rackBallCount; i++) {
                        if (balls[i].status == 0) {
                            anyBall = 1;
                        }
                    }
                    if (anyBall == 0) {
                        mask[8] = 1;
                    }
                }
            } else {
                if (side == 1) {
                    if (playerGroup == -1) {
                        for (int i = 1; i < rackBallCount; i++) {
                            mask[i] = 1;
                        }
                        mask[8] = 0;
                    } else if (playerGroup == 0) {
                        int anyBall = 0;
                        for (int i = 1; i < 8; i++) {
                            mask[i] = 1;
                        }
                        for (int i = 9; i < rackBallCount; i++) {
                            mask[i] = 0;
                        }
                        for (int i = 1; i < 8; i++) {
                            if (balls[i].status == 0) {
                                anyBall = 1;
                            }
                        }
                        if (anyBall == 0) {
                            mask[8] = 1;
                        }
                    } else if (playerGroup == 1) {
                        int anyBall = 0;
                        for (int i = 1; i < 8; i++) {
                            mask[i] = 0;
                        }
                        for (int i = 9; i < rackBallCount; i++) {
                            mask[i] = 1;
                        }
                        for (int i = 9; i < rackBallCount; i++) {
                            if (balls[i].status == 0) {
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
    /**
     * Game logic kept in static state; positions, speeds and limits are fixed-point, with scale as one
     * unit (1024), so table edges run from 16 to 121 units across and 17 to 172 down.
     */


    /**
     * Picks the computer's shot and stores it in targetX, targetY and powerTarget, setting
     * aiStep to 1 on every path that reaches the end. level chooses how the candidates are
     * used; mode chooses the power rule when no clean shot exists.
     */
    private static void chooseShotTarget(int level, int targetScore, int hint, int powerRule) {
        long[] mins;
        long[] sortedIndices = null;
        byte[] legalMask = new byte[17];
        candidateShots.removeAllElements();
        // The candidate loop below only looks at balls whose entry in this mask is nonzero, so the
        // mask decides which balls may be aimed at.
        fillMask(legalMask, 0);
        // Index 0 is the cue ball and is never a target.
        for (int i = 1; i < rackBallCount; i++) {
            if (balls[i].status == 0 && legalMask[i] != 0) {
                // Six pockets, one candidate per ball and pocket; each result row holds x, y,
                // power, score and a valid flag.
                for (int j = 0; j < 6; j++) {
                    int neededPower = 0;
                    long[] shotEntry;
                    if (balls[i].status != 0) {
                        shotEntry = new long[]{0L, 0L, 0L, 0L, 0L};
                    } else {
                        long toPocketX = pocketAimPoints[j][0] - balls[i].x;
                        long toPocketY = pocketAimPoints[j][1] - balls[i].y;
                        long toPocketLength = DrawQueue.isqrt(toPocketX * toPocketX + toPocketY * toPocketY);
                        // point the cue ball has to reach to send the target ball towards the pocket
                        long aimX = balls[i].x - ballSize * scale * toPocketX / toPocketLength;
                        long aimY = balls[i].y - ballSize * scale * toPocketY / toPocketLength;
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
                            long x = DrawQueue.isqrt(2L * friction * toPocketLength);
                            int pocketSpeed = (int) (x * 10000L / cosine / collisionDamping);
                            // Cue speed needed: the square root of 2 * friction * distance, plus
                            // the speed the target must carry to the pocket, combined as squares.
                            neededPower = (int) DrawQueue.isqrt(2L * friction * cueLength + (long) pocketSpeed * pocketSpeed);
                        }
                        // Too thin a cut, or more power than the maximum (aiMaxPower), gives an
                        // entry with the valid flag at zero, so it is dropped.
                        if (cosine <= 1000 || neededPower > aiMaxPower) {
                            shotEntry = new long[]{0L, 0L, 0L, shotScore, 0L};
                        } else {
                            boolean blocked = false;
                            for (int other = 1; other < ballCount && !blocked; other++) {
                                if (other != i && balls[other].status == 0) {
                                    // Perpendicular distance of the other ball from the
                                    // target-to-pocket line, from the 2D cross product divided by
                                    // the line length.
                                    long pocketLineDistance = Math.abs((-(balls[other].x - balls[i].x) * toPocketY + (balls[other].y - balls[i].y) * toPocketX) / toPocketLength);
                                    long cueLineDistance = Math.abs((-(balls[other].x - balls[0].x) * cueY + (balls[other].y - balls[0].y) * cueX) / cueLength);
                                    // A ball farther than one radius from both lines cannot block
                                    // the shot.
                                    if (pocketLineDistance > ballSize * scale && cueLineDistance > ballSize * scale) {
                                        continue;
                                    }
                                    if (pocketLineDistance <= ballSize * scale) {
                                        long stepX = balls[i].x;
                                        long stepY = balls[i].y;
                                        // Walks one unit at a time from the target towards the
                                        // pocket and stops at the cushions, so a ball beyond the
                                        // pocket line but off the table does not block.
                                        for (; stepX > ballSize * scale / 2 + leftLimit && stepX < rightLimit - ballSize * scale / 2
                                                && stepY > ballSize * scale / 2 + topLimit && stepY < bottomLimit - ballSize * scale / 2;
                                                stepX += scale * toPocketX / toPocketLength, stepY += scale * toPocketY / toPocketLength) {
                                            if (distance(stepX, stepY, balls[other].x, balls[other].y) <= ballSize * scale) {
                                                blocked = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (cueLineDistance <= ballSize * scale) {
                                        long stepX = balls[0].x;
                                        long stepY = balls[0].y;
                                        // Walks the cue ball's path until it passes the aim point,
                                        // as measured along the pocket direction.
                                        while ((aimX - stepX) * toPocketX + (aimY - stepY) * toPocketY > 0) {
                                            if (distance(stepX, stepY, balls[other].x, balls[other].y) <= ballSize * scale) {
                                                blocked = true;
                                                break;
                                            }
                                            stepX += scale * cueX / cueLength;
                                            stepY += scale * cueY / cueLength;
                                        }
                                    }
                                }
                            }
                            if (!blocked) {
                                // Adds two units of margin to the needed power and clamps it to
                                // the maximum.
                                long power = Math.min(neededPower + 2 * scale, aiMaxPower);
                                shotEntry = new long[]{aimX, aimY, power, shotScore, 1L};
                            } else {
                                shotEntry = new long[]{0L, 0L, 0L, shotScore, 0L};
                            }
                        }
                    }
                    if (shotEntry[4] != 0) {
                        long shotX = shotEntry[0];
                        long shotY = shotEntry[1];
                        long shotPower = shotEntry[2];
                        long score = shotEntry[3];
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
        long[] sortedKeys = null;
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
                keys[index] = (pocketPositions[(int) shot[4]][0] - shot[0]) * (pocketPositions[(int) shot[4]][0] - shot[0]) + (pocketPositions[(int) shot[4]][1] - shot[1]) * (pocketPositions[(int) shot[4]][1] - shot[1]);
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
            sortedKeys = keys;
            sortedIndices = values;
        }
        if (candidateShots.size() > 0) {
            switch (level) {
                case 0:
                    // Level 0 tries shots in order and takes the first one the simulation reports
                    // as pocketing something; if none succeeds it falls to the direct-aim
                    // fallback.
                    for (int index = 0; index < candidateShots.size(); index++) {
                        long[] shot = (long[]) candidateShots.elementAt((int) sortedIndices[index]);
                        long shotX = shot[0];
                        long shotY = shot[1];
                        int randomTenth = 1 + DrawQueue.randomUpTo(9);
                        // Power is chosen at random between 110% of the needed power and the
                        // maximum, in tenths. For example with need 10 and max 30: 11 + (30 - 11)
                        // * 5 / 10 = 20 for a roll of 5.
                        long power = (int) ((aiMaxPower - shot[2] * 11L / 10L) * randomTenth / 10L + shot[2] * 11L / 10L);
                        if (simulate(shotX, shotY, power, legalMask) > 0) {
                            targetX = shotX;
                            targetY = shotY;
                            powerTarget = power;
                            aiStep = 1;
                            return;
                        }
                    }
                    break;
                default:
                    if (level > 0) {
                        long[] shot = (long[]) candidateShots.elementAt((int) sortedIndices[0]);
                        // A shot whose aim point is within 10 units of the pocket (squared
                        // distance 100 * scale * scale) is played exactly, with 10% extra power.
                        if (sortedKeys[0] <= 10 * scale * scale * 10) {
                            targetX = shot[0];
                            targetY = shot[1];
                            powerTarget = Math.min(shot[2] * 11L / 10L, aiMaxPower);
                            aiStep = 1;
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
                        powerTarget = Math.min((aiMaxPower - shot[2] * 11L / 10L) * randomTenth / 10L + shot[2] * 11L / 10L, aiMaxPower);
                        aiStep = 1;
                        return;
                    }
                    break;
            }
        }
        // no clean shot found: aim straight at a legal ball
        byte type = (byte) powerRule;
        byte[] allowed = new byte[17];
        allowed[8] = 0;
        if (aiGroup == -1) {
            for (int i = 1; i < rackBallCount; i++) {
                allowed[i] = 1;
            }
            allowed[8] = 0;
        } else if (aiGroup == 0) {
            int anyBall = 0;
            for (int i = 1; i < 8; i++) {
                allowed[i] = 1;
            }
            for (int i = 9; i < rackBallCount; i++) {
                allowed[i] = 0;
            }
            for (int i = 1; i < 8; i++) {
                if (balls[i].status == 0) {
                    anyBall = 1;
                }
            }
            if (anyBall == 0) {
                allowed[8] = 1;
            }
        } else if (aiGroup == 1) {
            int anyBall = 0;
            for (int i = 1; i < 8; i++) {
                allowed[i] = 0;
            }
            for (int i = 9; i < rackBallCount; i++) {
                allowed[i] = 1;
            }
            for (int i = 9; i < rackBallCount; i++) {
                if (balls[i].status == 0) {
                    anyBall = 1;
                }
            }
            if (anyBall == 0) {
                allowed[8] = 1;
            }
        }
        // Keeps the highest-numbered allowed ball still on the table; if there is none, the cue
        // ball itself (index 0) is the target.
        int chosen = 0;
        for (int i = 0; i < rackBallCount; i++) {
            if (allowed[i] == 1 && balls[i].status == 0) {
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
                powerTarget = Math.min((4 * aiMaxPower / 5 + DrawQueue.isqrt(2L * friction * shotDistance)) / 2, aiMaxPower);
                break;
            }
            case 1: {
                long shotDistance = (int) DrawQueue.isqrt((balls[chosen].x - balls[0].x) * (balls[chosen].x - balls[0].x)
                        + (balls[chosen].y - balls[0].y) * (balls[chosen].y - balls[0].y));
                // Shortens the distance by half of (radius - 4) units, so the cue arrives softly
                // at contact.
                shotDistance -= (ballSize - 4) * scale / 2;
                powerTarget = Math.min(DrawQueue.isqrt(2L * friction * shotDistance), aiMaxPower);
                break;
            }
            case 2: {
                // Modes 2 and 3 mix the soft and firm rules at random; mode 2 picks soft for two
                // of three rolls if randomBetween includes both ends.
                byte roll = (byte) DrawQueue.randomBetween(0, 2);
                long shotDistance = (int) DrawQueue.isqrt((balls[chosen].x - balls[0].x) * (balls[chosen].x - balls[0].x)
                        + (balls[chosen].y - balls[0].y) * (balls[chosen].y - balls[0].y));
                shotDistance -= (ballSize - 4) * scale / 2;
                if (roll > 0) {
                    powerTarget = Math.min(DrawQueue.isqrt(2L * friction * shotDistance), aiMaxPower);
                } else {
                    powerTarget = Math.min((4 * aiMaxPower / 5 + DrawQueue.isqrt(2L * friction * shotDistance)) / 2, aiMaxPower);
                }
                break;
            }
            case 3: {
                byte roll = (byte) DrawQueue.randomBetween(0, 1);
                long shotDistance = (int) DrawQueue.isqrt((balls[chosen].x - balls[0].x) * (balls[chosen].x - balls[0].x)
                        + (balls[chosen].y - balls[0].y) * (balls[chosen].y - balls[0].y));
                shotDistance -= (ballSize - 4) * scale / 2;
                if (roll > 0) {
                    powerTarget = Math.min(DrawQueue.isqrt(2L * friction * shotDistance), aiMaxPower);
                } else {
                    powerTarget = Math.min((4 * aiMaxPower / 5 + DrawQueue.isqrt(2L * friction * shotDistance)) / 2, aiMaxPower);
                }
                break;
            }
        }
        aiStep = 1;
    }

    /**
     * Cue-strike sequence: in step 0 the cue draws back, step 1 holds for a frame, and step 2
     * releases the shot and resets per-shot tracking.
     */
    private static void updateCueStrike() {
        // limit is halfway between the chosen power (shotPower) and the maximum, so stronger shots
        // draw the cue back further.
        int limit = aiMaxPower - (aiMaxPower - shotPower) / 2;
        switch (strokePhase) {
            case 0:
                // Drawback step per frame, at least 1 so the draw phase always ends.
                int step = limit / (scale << 2);
                if (step == 0) {
                    step = 1;
                }
                strokeTimer += step;
                stickTipDistance += step * 5 * scale / 2;
                if (strokeTimer > limit / (scale << 1)) {
                    strokePhase = 1;
                    strokeTimer = 0;
                }
                break;

            case 1:
                if (++strokeTimer > 0) {
                    strokePhase = 2;
                    strokeTimer = 0;
                }
                break;

            case 2:
                stickTipDistance = ballSize * scale / 2;
                updateCueDirection();
                Achievements.resetStatic();
                shotByFirstSide = playerTurn;
                // Direction comes from the aim point; it is later divided by its length, so only
                // the direction matters.
                balls[0].dirX = (aimTargetX - balls[0].x) / speedScale;
                balls[0].dirY = (aimTargetY - balls[0].y) / speedScale;
                long lengthSquared = balls[0].dirX * balls[0].dirX + balls[0].dirY * balls[0].dirY;
                balls[0].dirLength = (int) DrawQueue.isqrt(lengthSquared);
                balls[0].speed = shotPower;
                // If the aim point is on the cue ball there is no direction, so the length is
                // forced to 1 and the speed to 0 to avoid dividing by zero.
                if (balls[0].dirLength == 0) {
                    balls[0].dirLength = 1;
                    balls[0].speed = 0;
                }
                balls[0].vx = (balls[0].speed * balls[0].dirX) / balls[0].dirLength;
                balls[0].vy = (balls[0].speed * balls[0].dirY) / balls[0].dirLength;
                // Spin direction mixes the perpendicular (side spin, spinOffsetX) and the reverse
                // direction (top spin, spinOffsetY) of the shot.
                balls[0].spinDirX = -spinOffsetX * balls[0].dirY - spinOffsetY * balls[0].dirX;
                balls[0].spinDirY = spinOffsetX * balls[0].dirX - spinOffsetY * balls[0].dirY;
                balls[0].spinDirLength = (int) DrawQueue.isqrt(balls[0].spinDirX * balls[0].spinDirX + balls[0].spinDirY * balls[0].spinDirY);
                if (balls[0].spinDirLength == 0L) {
                    balls[0].spinDirLength = 1L;
                }
                if (spinOffsetX != 0) {
                    Achievements.curveShot = (byte) 1;
                }
                // Spin takes up to twice the power at an offset of 90. 80% of that spin energy
                // comes off the linear speed, which never drops below one unit.
                balls[0].spinPower = (shotPower << 1) * Math.abs(spinOffsetY) / 90;
                balls[0].sideSpin = (shotPower << 1) * Math.abs(spinOffsetX) / 90;
                balls[0].speed = (int) (shotPower - (balls[0].spinPower + balls[0].sideSpin) * 800L / 1000L);
                if (balls[0].speed <= 0L) {
                    balls[0].speed = scale;
                }
                lastPower = balls[0].speed;
                if (spinOffsetX > 0) {
                    balls[0].sideSpinSign = 1;
                } else {
                    balls[0].sideSpinSign = -1;
                }
                // Resets the per-shot pocket record; only entries 0 to 15 are cleared, so entry 16
                // keeps its old value.
                for (int i = 0; i < 16; i++) {
                    pottedBalls[i] = -1;
                }
                ballsPocketed = 0;
                firstContact = -1;
                judgingStep = 0;
                poolGame.clearFoulReason();
                shotPlayed = (byte) 1;
                for (int i = 0; i < ballCount; i++) {
                    balls[i].hitCount = 0;
                    balls[i].missCount = 0;
                }
                simulating = 0;
                state = 0;
                strokeTimer = 2;
                playHitSound();
                // A full-power shot shakes the screen; the full power is aiMaxPower in normal play
                // and playerMaxPower when playerTurn is set.
                if (shotPower == aiMaxPower && !playerTurn || shotPower == playerMaxPower && playerTurn) {
                    PoolGame.startShake((byte) 10, (byte) 1);
                }
                break;
        }
    }

    /**
     * Starts the spin-selector overlay in its slide-in state.
     */
    private static void openSpinSelector() {
        spinSelectorShown = 1;
        spinPanelState = 0;
        spinPanelFrame = 0;
    }

    /**
     * Starts the slide-out without restarting it if it is already running.
     */
    private static void closeSpinSelector() {
        if (spinPanelState != 2) {
            spinPanelFrame = 0;
            spinPanelState = 2;
        }
    }

    /**
     * Draws the spin-selector overlay. State 0 slides in over five frames, state 1 is idle with
     * blinking arrows, and state 2 slides out then hides it by clearing bonus.
     */
    private static void drawSpinSelector() {
        if (spinSelectorShown == 0) {
            return;
        }
        // Source rectangles (x, y, width, height) for the four arrow sprites in each of two
        // frames.
        byte[][] largeArrowRects = new byte[][]{new byte[]{0, 0, 10, 23}, new byte[]{11, 0, 10, 23}, new byte[]{22, 1, 23, 10}, new byte[]{22, 12, 23, 10}};
        byte[][] smallArrowRects = new byte[][]{new byte[]{0, 0, 8, 19}, new byte[]{9, 0, 8, 19}, new byte[]{18, 1, 19, 8}, new byte[]{18, 10, 19, 8}};
        if (spinPanelState == 1) {
            DrawQueue.enqueueImage(113, 15, 90, 20, (byte) 0, 995);
            DrawQueue.enqueueImage(112, 29, 104, 20, (byte) 0, 996);
            DrawQueue.enqueueImage(159, 45 + spinOffsetX, 120 + spinOffsetY, 3, (byte) 0, 997);
            DrawQueue.enqueueArc((byte) 2, 45 + spinOffsetX - 3, 120 + spinOffsetY - 3, 7, 7, 0, 360, true, 20, 16711680, 997);
            // Swaps the arrow frame every two ticks to make them blink.
            if (((spinPanelFrame / 2) % 2) == 0) {
                DrawQueue.enqueueRegion(117, 23, 120, smallArrowRects[0][0], smallArrowRects[0][1], smallArrowRects[0][2], smallArrowRects[0][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(117, 68, 120, smallArrowRects[1][0], smallArrowRects[1][1], smallArrowRects[1][2], smallArrowRects[1][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(117, 45, 98, smallArrowRects[2][0], smallArrowRects[2][1], smallArrowRects[2][2], smallArrowRects[2][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(117, 45, 143, smallArrowRects[3][0], smallArrowRects[3][1], smallArrowRects[3][2], smallArrowRects[3][3], 3, (byte) 0, 997);
            } else if (((spinPanelFrame / 2) % 2) == 1) {
                DrawQueue.enqueueRegion(116, 23, 120, largeArrowRects[0][0], largeArrowRects[0][1], largeArrowRects[0][2], largeArrowRects[0][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(116, 68, 120, largeArrowRects[1][0], largeArrowRects[1][1], largeArrowRects[1][2], largeArrowRects[1][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(116, 45, 98, largeArrowRects[2][0], largeArrowRects[2][1], largeArrowRects[2][2], largeArrowRects[2][3], 3, (byte) 0, 997);
                DrawQueue.enqueueRegion(116, 45, 143, largeArrowRects[3][0], largeArrowRects[3][1], largeArrowRects[3][2], largeArrowRects[3][3], 3, (byte) 0, 997);
            }
            if (++spinPanelFrame >= 100) {
                spinPanelFrame = 0;
            }
        } else if (spinPanelState == 0) {
            byte[] posY = new byte[]{-40, -22, 48, 70, 90};
            // spinPanelFrame must stay within 0..4 here; the check below resets it after frame 4,
            // before it can index past posY.
            short y = posY[spinPanelFrame];
            DrawQueue.enqueueImage(113, 15, y, 20, (byte) 0, 1000);
            DrawQueue.enqueueImage(112, 29, y + 14, 20, (byte) 0, 1001);
            DrawQueue.enqueueImage(159, 45 + spinOffsetX, y + 14 + 16 + spinOffsetY, 3, (byte) 0, 997);
            DrawQueue.enqueueArc((byte) 2, 45 + spinOffsetX - 3, y + 14 + 16 + spinOffsetY - 3, 7, 7, 0, 360, true, 20, 16711680, 997);
            DrawQueue.enqueueRegion(117, 23, y + 14 + 16, smallArrowRects[0][0], smallArrowRects[0][1], smallArrowRects[0][2], smallArrowRects[0][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 68, y + 14 + 16, smallArrowRects[1][0], smallArrowRects[1][1], smallArrowRects[1][2], smallArrowRects[1][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 45, y + 14 + 16 - 22, smallArrowRects[2][0], smallArrowRects[2][1], smallArrowRects[2][2], smallArrowRects[2][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 45, y + 14 + 16 + 23, smallArrowRects[3][0], smallArrowRects[3][1], smallArrowRects[3][2], smallArrowRects[3][3], 3, (byte) 0, 997);
            if (++spinPanelFrame > 4) {
                spinPanelFrame = 0;
                spinPanelState = 1;
            }
        } else if (spinPanelState == 2) {
            // The sixth entry is never reached, since the frame resets after index 4.
            byte[] posY = new byte[]{90, 70, 47, 30, -40, -40};
            short y = posY[spinPanelFrame];
            DrawQueue.enqueueImage(113, 15, y, 20, (byte) 0, 995);
            DrawQueue.enqueueImage(112, 29, y + 14, 20, (byte) 0, 996);
            DrawQueue.enqueueImage(159, 45 + spinOffsetX, y + 14 + 16 + spinOffsetY, 3, (byte) 0, 997);
            DrawQueue.enqueueArc((byte) 2, 45 + spinOffsetX - 3, y + 14 + 16 + spinOffsetY - 3, 7, 7, 0, 360, true, 20, 16711680, 997);
            DrawQueue.enqueueRegion(117, 23, y + 14 + 16, smallArrowRects[0][0], smallArrowRects[0][1], smallArrowRects[0][2], smallArrowRects[0][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 68, y + 14 + 16, smallArrowRects[1][0], smallArrowRects[1][1], smallArrowRects[1][2], smallArrowRects[1][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 45, y + 14 + 16 - 22, smallArrowRects[2][0], smallArrowRects[2][1], smallArrowRects[2][2], smallArrowRects[2][3], 3, (byte) 0, 997);
            DrawQueue.enqueueRegion(117, 45, y + 14 + 16 + 23, smallArrowRects[3][0], smallArrowRects[3][1], smallArrowRects[3][2], smallArrowRects[3][3], 3, (byte) 0, 997);
            if (++spinPanelFrame > 4) {
                spinSelectorShown = 0;
                spinPanelState = 0;
                spinPanelFrame = 0;
            }
        }
    }

    /**
     * Returns {newVelX, newVelY, bounced}, where bounced is 1 when the velocity changed and 0
     * otherwise. Positions are fixed point with 1024 units per pixel, and cellX and cellY are
     * whole pixels.
     */
    private static long[] bounceOffBounds(long posX, long posY, long velX, long velY, long stepX, long stepY) {
        long nextX = posX + stepX;
        long nextY = posY + stepY;
        long cellX = posX / scale;
        long cellY = posY / scale;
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
            // Example: with ballSize 8 the left wall sits at 16*1024+4*1024, which is pixel 20.
            // Only one axis flips per call, so the left and right walls win over the top and
            // bottom.
            if (nextX <= (ballSize * scale / 2 + leftLimit)) {
                velX = -velX;
                result = new long[]{velX, velY, 1L};
            } else if (nextX >= (rightLimit - ballSize * scale / 2)) {
                velX = -velX;
                result = new long[]{velX, velY, 1L};
            } else if (nextY <= (ballSize * scale / 2 + topLimit)) {
                velY = -velY;
                result = new long[]{velX, velY, 1L};
            } else if (nextY >= (bottomLimit - ballSize * scale / 2)) {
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
            if (normalX < scale) {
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
     * aimDashTick.
     */
    private static void drawAimGuide() {
        long[] step = new long[2];
        long targetX = 0L;
        long targetY = 0L;
        // aimDashTick runs from 0 to 119 and wraps, so the dash phase shifts each frame and the
        // dotted line seems to move.
        int dashCounter = aimDashTick / 3 % 5;
        ++aimDashTick;
        long contactX = -1L;
        if (aimDashTick >= 120) {
            aimDashTick = 0;
        }

        int lineColor;
        if (activeItems[0] < 1 && Player2.itemCounts[0] < 1) {
            lineColor = 16777215;
        } else {
            lineColor = 16776960;
        }

        // Only the direction is used, so dividing by speedScale changes just the rounding. Aiming
        // at the ball's own position draws nothing.
        long dirX = (aimTargetX - balls[0].x) / speedScale;
        long dirY = (aimTargetY - balls[0].y) / speedScale;
        long lengthSquared = dirX * dirX + dirY * dirY;
        long dirLength = DrawQueue.isqrt(lengthSquared);
        if (dirLength == 0L) {
            return;
        }

        // The step has a length of about one pixel (1024 units). Example: a direction of (3,4)
        // with length 5 gives a step of (614,819).
        step[0] = scale * dirX / dirLength;
        step[1] = scale * dirY / dirLength;
        long pathX = balls[0].x + step[0];
        long pathY = balls[0].y + step[1];
        long[] hit = findFirstBallOnPath(pathX, pathY, step[0], step[1], 0L, 0L);
        long hitDistance = hit[0];
        long hitIndex = hit[1];
        int hitFlag = (int) hit[2];
        if (hitFlag == 1) {
            targetX = balls[(int) hitIndex].x;
            targetY = balls[(int) hitIndex].y;
        }

        if (mode != 1) {
            // The step budget is the guide length in pixels, and the bounce limit is how many cushion
            // bounces the guide may show. Both come from the cue tables and rise with the
            // player's bonus stats.
            guideLength = guideLengths[cueLevel] + 100 * activeItems[0];
            guideBounceLimit = guideBounceLimits[cueLevel] + activeItems[4];
        } else if (mode == 1) {
            guideLength = guideLengths[cueLevel] + 100 * Player2.itemCounts[0];
            guideBounceLimit = guideBounceLimits[cueLevel] + Player2.itemCounts[4];
        }

        long bounceCount = 0L;
        int stepCount = 0;
        int hasContact = 0;

        while (stepCount < guideLength) {
            ++stepCount;
            // Contact is tested before stepping, so hitting a ball ends the cue path at the
            // contact point.
            if (hitFlag == 1 && collisionProbe(targetX, targetY, pathX, pathY)[2] == 1L) {
                hasContact = 1;
                long backX = pathX - step[0];
                long backY = pathY - step[1];
                if (collisionProbe(targetX, targetY, backX, backY)[2] == 0L) {
                    // Halve the last step until the point of contact is found
                    while (Math.abs(backX - pathX) + Math.abs(backY - pathY) > 10L) {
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

                contactX = pathX / scale;
                break;
            }

            pathX += step[0];
            pathY += step[1];
            long cellX = pathX / scale;
            long cellY = pathY / scale;
            // Bounce checks run only near the walls, in the same 22..115 by 23..166 pixel band
            // that all three path loops use.
            if (cellX < 22L || cellX > 115L || cellY < 23L || cellY > 166L) {
                long[] bounce = bounceOffBounds(pathX, pathY, dirX, dirY, step[0], step[1]);
                dirX = bounce[0];
                dirY = bounce[1];
                long bounced = bounce[2];
                if (bounced > 0L) {
                    step[0] = scale * dirX / dirLength;
                    step[1] = scale * dirY / dirLength;
                    // After a bounce the first ball on the new line is found again, so the guide
                    // can show a carom off a cushion.
                    hit = findFirstBallOnPath(pathX, pathY, step[0], step[1], hitDistance, hitIndex);
                    hitDistance = hit[0];
                    hitIndex = hit[1];
                    hitFlag = (int) hit[2];
                    if (hitFlag == 1) {
                        targetX = balls[(int) hitIndex].x;
                        targetY = balls[(int) hitIndex].y;
                    }

                    bounceCount += bounced;
                    // Going past the bounce budget, or leaving the field, ends the loop by using
                    // up the remaining steps.
                    if (bounceCount > guideBounceLimit) {
                        stepCount = guideLength;
                    }
                }

                if (isOutsideField(cellX, cellY) > 0) {
                    stepCount = guideLength;
                }
            }

            if (dashCounter > 0) {
                --dashCounter;
            } else {
                long drawX = cellX - scrollX;
                DrawQueue.enqueueShape((byte) 3, (int) drawX, (int) cellY, (int) drawX, (int) cellY, 0, lineColor, 60);
                dashCounter = 5;
            }
        }

        // The follow-on paths are drawn only when contact came before the step budget ran out.
        if (hasContact == 1 && stepCount < guideLength) {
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
                objSteps = objectGuideLengths[cueLevel] * objShare / (objShare + cueShare) + (100 * activeItems[0]);
                cueSteps = cueGuideLengths[cueLevel] * cueShare / (objShare + cueShare) + (100 * activeItems[0]);
            } else {
                objSteps = objectGuideLengths[cueLevel] * objShare / (objShare + cueShare) + (100 * Player2.itemCounts[0]);
                cueSteps = cueGuideLengths[cueLevel] * cueShare / (objShare + cueShare) + (100 * Player2.itemCounts[0]);
            }

            // Path of the struck ball
            step[0] = scale * objDirX / objDirLength;
            step[1] = scale * objDirY / objDirLength;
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
                        step[0] = scale * objDirX / objDirLength;
                        step[1] = scale * objDirY / objDirLength;
                        // The struck ball keeps adding to the cue path's bounce total, while the
                        // cue ball's deflected path starts its own count at 1 below.
                        bounceCount += bounced;
                        if (bounceCount > guideBounceLimit) {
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
                    long drawX = cellX - scrollX;
                    DrawQueue.enqueueShape((byte) 3, (int) drawX, (int) cellY, (int) drawX, (int) cellY, 0, lineColor, 60);
                    dashCounter = 5;
                }
            }

            // Path of the cue ball after the contact
            long cueBounceCount = 1L;
            step[0] = scale * cueDirX / cueDirLength;
            step[1] = scale * cueDirY / cueDirLength;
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
                        step[0] = scale * cueDirX / cueDirLength;
                        step[1] = scale * cueDirY / cueDirLength;
                        cueBounceCount += bounced;
                        if (cueBounceCount > guideBounceLimit) {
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
                    long drawX = cellX - scrollX;
                    DrawQueue.enqueueShape((byte) 3, (int) drawX, (int) cellY, (int) drawX, (int) cellY, 0, lineColor, 60);
                    dashCounter = 5;
                }
            }
        }

        if (contactX != -1L) {
            long endCellX = pathX / scale;
            long endCellY = pathY / scale;
            // Centers the 9x9 ring on the contact pixel and moves it into screen space by
            // subtracting scrollX.
            short markX = (short) ((int) (endCellX - (ballSize / 2) - scrollX));
            short markY = (short) ((int) (endCellY - (ballSize / 2)));
            int markLayer = 61;
            // Small ring marking where the cue ball meets the target
            byte[][] ringOffsets = new byte[][]{{1, 1}, {4, 0}, {7, 1}, {8, 4}, {7, 7}, {4, 8}, {1, 7}, {0, 4}};

            for (int k = 0; k < 8; ++k) {
                DrawQueue.enqueueShape((byte) 3, markX + ringOffsets[k][0], markY + ringOffsets[k][1], markX + ringOffsets[k][0] + 1, markY + ringOffsets[k][1], 0, lineColor,
                        markLayer);
            }
        }

    }

    private static void drawPowerBar() {
        int barMax;
        if (state == 7) {
            barMax = aiMaxPower;
        } else {
            barMax = playerMaxPower;
        }

        // Fill height out of 124 pixels
        int fillHeight = shotPower * 124 / barMax;
        if (fillHeight > 124) {
            fillHeight = 124;
        }

        if (shotPower >= barMax) {
            fillHeight = 124;
        }

        if (shotPower <= 0) {
            fillHeight = 0;
        }

        // The HUD moves 230 pixels to the right whenever scrollX is zero or positive.
        DrawQueue.enqueueRegion(213, barX + (scrollX < 0 ? 0 : 230), barY, 56, 0, 28, 142, 36, (byte) 0, 503);
        DrawQueue.enqueueRegion(213, barX + 7 + (scrollX < 0 ? 0 : 230), barY - 9, 84, 142 - fillHeight, 13, fillHeight, 36, (byte) 0, 510);
    }

    /**
     * Draws the cue stick as five parallel lines behind the cue ball: the center line plus offsets
     * of one and two pixels on each side. It runs updateCueDirection first so that the stick values
     * match this frame. stickDirLength is the divisor throughout and must not be zero.
     */
    private static void drawCueStick() {
        if (!stickVisible || state == 2) {
            return;
        }
        if (state == 2 || state == 0) {
            return;
        }
        updateCueDirection();

        int[] guideColors = new int[]{16777215, 16505789, 16505789, 8421504, 8421504};
        int[] farColors = new int[]{0, 16711808, 8421631, 255, 16744448, 33023, 65535};

        long[] nearX = new long[5];
        long[] nearY = new long[5];
        long[] farX = new long[5];
        long[] farY = new long[5];

        // Near segments start stickTipDistance units along the stick and run 100 pixels. Far segments
        // start 100 pixels later, run stickLength-100 pixels, and take their color from cueLevel.
        nearX[0] = balls[0].x + stickTipDistance * stickDirX / stickDirLength;
        nearY[0] = balls[0].y + stickTipDistance * stickDirY / stickDirLength;
        farX[0] = balls[0].x + (stickTipDistance + 100L * scale) * stickDirX / stickDirLength;
        farY[0] = balls[0].y + (stickTipDistance + 100L * scale) * stickDirY / stickDirLength;

        // Parallel lines offset sideways from the aim line
        long perpX = -stickDirY;
        long perpY = stickDirX;
        nearX[1] = nearX[0] + scale * perpX / stickDirLength;
        nearY[1] = nearY[0] + scale * perpY / stickDirLength;
        nearX[2] = nearX[0] - scale * perpX / stickDirLength;
        nearY[2] = nearY[0] - scale * perpY / stickDirLength;
        nearX[3] = nearX[0] + 2 * (long) scale * perpX / stickDirLength;
        nearY[3] = nearY[0] + 2 * (long) scale * perpY / stickDirLength;
        nearX[4] = nearX[0] - 2 * (long) scale * perpX / stickDirLength;
        nearY[4] = nearY[0] - 2 * (long) scale * perpY / stickDirLength;
        farX[1] = farX[0] + scale * perpX / stickDirLength;
        farY[1] = farY[0] + scale * perpY / stickDirLength;
        farX[2] = farX[0] - scale * perpX / stickDirLength;
        farY[2] = farY[0] - scale * perpY / stickDirLength;
        farX[3] = farX[0] + 2 * (long) scale * perpX / stickDirLength;
        farY[3] = farY[0] + 2 * (long) scale * perpY / stickDirLength;
        farX[4] = farX[0] - 2 * (long) scale * perpX / stickDirLength;
        farY[4] = farY[0] - 2 * (long) scale * perpY / stickDirLength;

        for (int k = 0; k < 5; ++k) {
            DrawQueue.enqueueShape(
                    (byte) 3,
                    (int) nearX[k] / scale - scrollX,
                    (int) nearY[k] / scale,
                    (int) (nearX[k] + 100L * scale * stickDirX / stickDirLength) / scale - scrollX,
                    (int) (nearY[k] + 100L * scale * stickDirY / stickDirLength) / scale,
                    20,
                    guideColors[k],
                    99);
            DrawQueue.enqueueShape(
                    (byte) 3,
                    (int) farX[k] / scale - scrollX,
                    (int) farY[k] / scale,
                    (int) (farX[k] + (stickLength - 100L) * scale * stickDirX / stickDirLength) / scale - scrollX,
                    (int) (farY[k] + (stickLength - 100L) * scale * stickDirY / stickDirLength) / scale,
                    20,
                    farColors[cueLevel],
                    99);
        }
    }

    private static void updateMatchOver() {
        String firstLine;
        String secondLine;
        playerTurn = true;

        ++frameCounter;
        // Achievement checks happen once, on frame 19, one frame before the taunt messages.
        if (frameCounter == 19) {
            if (matchResult == 1) {
                if (achievements.shotCount <= 1) {
                    Achievements.unlock(Achievements.achClearTable);
                }
            } else if (achievements.shotCount <= 1) {
                Achievements.unlock(Achievements.achClearedByOpponent);
            }
        }

        // A taunt and a reply are queued per round only in careerMode 1 with matchResult not 0. The
        // reply goes to slot round+1, and rounds beyond 7 get none.
        if (frameCounter == 20 && careerMode == 1 && matchResult != 0) {
            switch (board.level) {
                case 0:
                    firstLine = "这只是正常发挥罢了。";
                    queueMessage(firstLine, 0);
                    secondLine = "放水而已啦。不要太得意。";
                    queueMessage(secondLine, (byte) (board.level + 1));
                    break;
                case 1:
                    firstLine = "回家练个几年再来吧！哈哈！";
                    queueMessage(firstLine, 0);
                    secondLine = "让让你而已。";
                    queueMessage(secondLine, (byte) (board.level + 1));
                    break;
                case 2:
                    firstLine = "就这种程度还敢跟我叫嚣！可笑！";
                    queueMessage(firstLine, 0);
                    secondLine = "今天发挥有失水准啊！";
                    queueMessage(secondLine, (byte) (board.level + 1));
                    break;
                case 3:
                    firstLine = "这下你该认输了吧！";
                    queueMessage(firstLine, 0);
                    secondLine = "让你的，你懂吗。";
                    queueMessage(secondLine, (byte) (board.level + 1));
                    break;
                case 4:
                    firstLine = "我战无不胜！";
                    queueMessage(firstLine, 0);
                    secondLine = "失败是成功它妈妈。";
                    queueMessage(secondLine, (byte) (board.level + 1));
                    break;
                case 5:
                    firstLine = "你注定永远赢不了我的，小朋友。";
                    queueMessage(firstLine, 0);
                    secondLine = "错觉，这一定是错觉！";
                    queueMessage(secondLine, (byte) (board.level + 1));
                    break;
                case 6:
                    firstLine = "你和我不是同一等级的！";
                    queueMessage(firstLine, 0);
                    secondLine = "放水而已啦。不要太得意。";
                    queueMessage(secondLine, (byte) (board.level + 1));
                    break;
                case 7:
                    firstLine = "早就跟你说你实力不够，还是回家玩去吧。";
                    queueMessage(firstLine, 0);
                    secondLine = "让让你而已。";
                    queueMessage(secondLine, (byte) (board.level + 1));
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

        updateTablePhysics();
    }

    private static void clearTutorialKeys() {
        for (int k = 0; k < 10; ++k) {
            tutorialKeys[k] = 0;
        }
    }

    static void resetOpponentMissCount() {
        aiMissCount = 0;
    }

    private static void drawResultPanel(int i) {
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

        if (matchResult != 0) {
            if (careerMode == 1 && board.level < 8) {
                amounts[0] = Player2.prizeFor(board.level);
            } else if (careerMode == 1 && board.level >= 8) {
                amounts[0] = Player2.prizeFor((byte) (board.level + board.tournamentRound));
            } else if (Player2.mode == 3) {
                amounts[0] = 100;
            } else if (board.customFlag == 1) {
                amounts[0] = Player2.prizeFor(board.customStage);
            } else {
                amounts[0] = Player2.prizeFor(board.level);
            }
            // Each bonus row is tenths of the base prize per point. Example: base 300 and 3 points
            // gives 3 * 300 / 10 = 90. The short cast wraps if the product exceeds 32767.
            amounts[1] = (short) (foulPoints * amounts[0] / 10);
            if (comboPoints >= 1) {
                amounts[2] = (short) (comboPoints * amounts[0] / 10);
            } else {
                amounts[2] = 0;
            }
            // The reveal loop below consumes frameTimer in order: row k fills only after rows
            // 0..k-1 are fully shown, each row costing its amount plus 100 ticks of pause.
            if (multiPotPoints >= 1) {
                amounts[3] = (short) (multiPotPoints * amounts[0] / 10);
            } else {
                amounts[3] = 0;
            }
            if (activeItems[3] == 0) {
                amounts[4] = (short) (PoolGame.bonusPocketCount * amounts[0] / 10);
            } else if (activeItems[3] == 1) {
                // A set activeItems[3] doubles the per-point rate from tenths to fifths.
                amounts[4] = (short) (PoolGame.bonusPocketCount * amounts[0] / 5);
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
        // In matchResult 1 the count-up waits until resultPoseTick passes 10, which gives the player
        // pose animation a head start. Capping at 50000 keeps the int from growing without bound
        // while the panel stays open.
        if (matchResult != 0) {
            if (resultPoseTick > 10 && frameTimer < 50000) {
                frameTimer += 7;
            }
        } else if (matchResult == 0) {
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
            resultShown = 1;
        }
        if (matchResult != 0) {
            if (shown[3] == amounts[3]) {
                Achievements.checkScore((short) (comboPoints + multiPotPoints));
            }
        }
        DrawQueue.enqueueBox((byte) 1, 72, 213, 174, 220, true, 0, 20, 1995);
        DrawQueue.enqueueImage(84, 75, Player2.screenHeight / 2 - 74, 20, (byte) 0, 9999);
        board.drawCoinCount(coinCount, 70, top + 194 - 23, 240, 10001);
        DrawQueue.enqueueImageAt(148, 70 + board.sparkleA[sparkleFrame / 2][0], top + board.sparkleA[sparkleFrame / 2][1], 20, (byte) 0, 1, 2002);
        DrawQueue.enqueueImageAt(149, 70 + board.sparkleB[sparkleFrame / 2][0], top + board.sparkleB[sparkleFrame / 2][1], 20, (byte) 0, 1, 2002);
        DrawQueue.enqueueImageAt(150, 70 + board.sparkleC[sparkleFrame / 2][0], top + board.sparkleC[sparkleFrame / 2][1], 20, (byte) 0, 1, 2002);
        // Pre-increment then wrap keeps sparkleFrame in 0..7, so sparkleFrame / 2 indexes sparkle rows
        // 0..3.
        sparkleFrame = (byte) (++sparkleFrame % FRAME_TICKS);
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
                    if (Player2.itemCounts[3] < 1 && activeItems[3] < 1) {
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
        if (matchResult == 1) {
            int pose = 0;
            // Pose is picked from resultPoseTick / 3. Values 1..2 map to poses 0..1, 3..7 step through
            // the 2,3,4,3,2 cycle, and 8 or more hold pose 2.
            if (resultPoseTick / 3 > 0) {
                pose = resultPoseTick / 3;
                if (pose <= 2) {
                    pose--;
                } else if (pose > 2 && pose < 8) {
                    byte[] poses = new byte[]{2, 3, 4, 3, 2};
                    pose = poses[(pose - 3) % 5];
                } else if (pose >= 8) {
                    pose = 2;
                }
                PoolGame.drawWinWords((byte) pose, 110, top + 8, 2004);
            }
            // resultPoseTick wraps back to 1000 rather than 0, so it never drops under the thresholds
            // above again and the held pose stays.
            if (++resultPoseTick > 20000) {
                resultPoseTick = 1000;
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
        PoolGame.drawDigits(2, foulPoints, 170, (top + rowY[1]) - 4 + 19, 0, 2004);
        PoolGame.drawDigits(2, comboPoints, 170, (top + rowY[2]) - 4 + 19, 0, 2004);
        PoolGame.drawDigits(2, multiPotPoints, 170, (top + rowY[3]) - 4 + 19, 0, 2004);
        PoolGame.drawDigits(2, PoolGame.bonusPocketCount, 170, (top + rowY[4]) - 4 + 19, 0, 2004);
        String s = amounts[5] + "";
        int length = s.length();

        if (shown[5] != -1) {
            PoolGame.drawDigits(3, shown[5], 180, (top + rowY[5]) - 4 + 19, 1, 2004);
            if (poolGame.rewardCoins == 20) {
                DrawQueue.enqueueRegion(220, 185, top + rowY[5] + 17, 0, 0, 58, 12, 36, (byte) 0, 2004);
            } else if (poolGame.rewardCoins == 50) {
                DrawQueue.enqueueRegion(220, 185, top + rowY[5] + 17, 0, 12, 58, 12, 36, (byte) 0, 2004);
            } else if (poolGame.rewardCoins == 100) {
                DrawQueue.enqueueRegion(220, 185, top + rowY[5] + 17, 0, 24, 58, 12, 36, (byte) 0, 2004);
            }
        }

        if (resultShown == 1) {
            // awardGiven latches after the first payout, so coins and the score counter are added
            // once even though resultShown stays set and this runs every frame. Each achievement that
            // unlocks clears resultShown, which hides the award prompt until the reveal check sets it
            // again.
            if (awardGiven != 1) {
                if (matchResult == 1) {
                    wins++;
                } else if (matchResult == 0) {
                    losses++;
                }
                addCoins(amounts[5]);
                awardGiven = 1;
                if (Achievements.coinsEarned >= 1000 && Achievements.unlock(1)) {
                    resultShown = 0;
                }
                if (Achievements.coinsEarned >= 10000 && Achievements.unlock(6)) {
                    resultShown = 0;
                }
                if (Achievements.coinsEarned >= 50000 && Achievements.unlock(Achievements.achTwentyEight)) {
                    resultShown = 0;
                }
                if (Achievements.coinsEarned >= 30000 && Achievements.unlock(Achievements.achSeventeen)) {
                    resultShown = 0;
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
        textDone = 0;
        typedChars = 0;
        messages.removeElementAt(0);
        messageArgs.removeElementAt(0);
    }

    /**
     * While mode is 1, only messages with an argument of 0 or less are queued; positive-argument
     * messages are dropped. The argument indexes the box table in drawMessage, so it must be in
     * 0..8 and must not be negative there.
     */
    public static void queueMessage(String message, int speaker) {
        if (mode != 1 || speaker <= 0) {
            typedChars = 0;
            messages.addElement(message);
            messageArgs.addElement(new int[]{speaker});
        }
    }

    private static void drawMessage(Graphics g) {
        if (messages.size() == 0) {
            return;
        }
        // The head message waits while downgradePending is 1, the player has queued work, or state is 12; it
        // stays at the front of the queue until popMessage.
        if (downgradePending != 1 && poolGame.queuedCount() <= 0 && state != 12) {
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
            String text = (String) messages.elementAt(0);
            int[] args = (int[]) messageArgs.elementAt(0);
            if (args[0] == 0 && AirHockeyGame.scrollX == 0) {
                startScrollLeft();
            } else if (args[0] > 0 && AirHockeyGame.scrollX == -182) {
                startScrollRight();
            }
            // typedChars 0 marks a fresh message, so paging restarts. Example: 30 characters gives
            // 30 / 14 + 1 = 3 pages.
            if (typedChars == 0) {
                int length = text.length();
                pageCount = length / 14 + 1;
                pageIndex = 1;
                pageDone = 0;
            }
            DrawQueue.fillBackground(g, 0);
            Player2.setText(text);
            int total;
            // textLength is the text's length; typed counts the characters revealed so far and is capped at
            // the text length.
            int textLength = (total = Player2.textLength << 1) / 2;
            int typed = Math.min(typedChars, textLength);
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
                board.drawTextRange(20, boxY + 5 + (line - first) * 20, line * 7, (line + 1) * 7, 1000);
            }
            board.drawTextRange(20, boxY + 5 + (line - first) * 20, line * 7, line * 7 + tail, 1000);
            // Complete when all characters are typed; otherwise typing advances one character per
            // call until the page's 14 characters are done, then pauses with pageDone set.
            // typedChars is also capped at 1000.
            if (total == typed << 1) {
                textDone = 1;
            } else {
                if (typedChars < pageIndex * 14) {
                    if (typedChars < 1000) {
                        typedChars++;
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

    static void startVersusIntro(int opponent) {
        introFrame = 0;
        opponentIndex = opponent;
        inputEnabled = false;
        introPlaying = 1;
        tauntIndex = opponent;
        scrollX = -92;
    }

    private static void checkTrickShot() {
        if (shotPlayed == 0) {
            return;
        }
        byte[] mask = new byte[17];
        fillMask(mask, 1);
        short hitSum = 0;
        int enoughHits = 0;
        // Sums the value of balls pocketed this turn that the mask marks; together with the cue
        // ball's value, a sum above 2 switches the player to phase 1.
        for (int k = 0; k < ballsPocketed; k++) {
            if (mask[pottedBalls[k]] == 1) {
                hitSum += balls[pottedBalls[k]].hitCount;
            }
        }
        if ((short) (hitSum + balls[0].hitCount) > 2) {
            enoughHits = 1;
        }
        if (enoughHits == 1) {
            poolGame.showWordBanner(1);
        }
    }

    // Moves the cue ball right from its home spot until it overlaps no ball left on the table
    private static void findFreeSpot() {
        int offset = 0;
        balls[0].status = 0;
        balls[0].speed = 0L;
        long spotX = 0L;
        boolean blocked = false;
        do {
            // Each try steps one ballSize further right of the home spot. There is no upper
            // bound, so the loop ends only when a spot free of every unpocketed ball is found.
            spotX = balls[0].startX + offset * ballSize;
            long spotY = balls[0].startY;
            blocked = false;
            for (int j = 1; j < ballCount; j++) {
                if (balls[j].status != 0) {
                    continue;
                }
                long[] hit = collisionProbe(spotX, spotY, balls[j].x, balls[j].y);
                if (hit[2] == 1L) {
                    blocked = true;
                    break;
                }
            }

            if (!blocked) {
                balls[0].x = spotX;
                balls[0].y = spotY;
                return;
            }
            offset++;
        } while (true);
    }

    private static void playHitSound() {
        // Plays the sound only when the cooldown has run out; it then reloads to soundCooldownTicks, 10 by
        // default. Nothing in this method counts it down.
        if (soundCooldown <= 0) {
            if (SoundPlayer.nVolume == 0) {
                return;
            }
            if (simulating == 1) {
                return;
            }
            SoundPlayer.playTrack(4, 1);
            soundCooldown = soundCooldownTicks;
        }
    }

    static void playCue() {
        if (SoundPlayer.nVolume == 0) {
            return;
        } else {
            SoundPlayer.playTrack(5, 1);
            return;
        }
    }

    private static void flashFullPowerBar() {
        if (fullPowerFlash == 0) {
            return;
        }
        // Cycles through three sprite columns in pairs of ticks over a period of 6, drawn 230 px
        // to the right while scrollX is 0 or more.
        if (fullPowerFlashTick % 6 <= 1) {
            DrawQueue.enqueueRegion(213, barX + (scrollX >= 0 ? 230 : 0), barY, 28, 0, 28, 71 * 2, 20 + 16, (byte) 0, 503);
        } else if (fullPowerFlashTick % 6 <= 3) {
            DrawQueue.enqueueRegion(213, barX + (scrollX >= 0 ? 230 : 0), barY, 0, 0, 28, 71 * 2, 20 + 16, (byte) 0, 503);
        } else if (fullPowerFlashTick % 6 <= 5) {
            DrawQueue.enqueueRegion(213, barX + (scrollX >= 0 ? 230 : 0), barY, 56, 0, 28, 71 * 2, 20 + 16, (byte) 0, 503);
        }
        DrawQueue.enqueueRegion(213, barX + 7 + (scrollX >= 0 ? 230 : 0), barY - 9, 84, 18, 13, 62 * 2, 20 + 16, (byte) 0, 510);
        fullPowerFlashTick++;
        // After 16 ticks the alert ends and the aimed shot is checked. State 14 is entered on a
        // foul or cap condition; otherwise play returns to state 4.
        if (fullPowerFlashTick >= 16) {
            boolean flag = false;
            fullPowerFlashTick = 0;
            fullPowerFlash = 0;
            byte[] mask = new byte[17];
            if (LevelData.challengeState != 1) {
                fillMask(mask, 1);
                if (simulate(aimTargetX, aimTargetY, shotPower, mask) > 0) {
                    if (mode == 1) {
                        if (spinOffsetY != 0 || spinOffsetX != 0 || shotPower >= playerMaxPower && playerTurn || shotPower >= aiMaxPower && !playerTurn) {
                            poolGame.startStreaks(0, 186, 40, 50, 2000);
                            state = 14;
                            flag = true;
                        }
                    } else {
                        // Outside mode 1, a marked ball 8 also leads to state 14.
                        if (mask[8] == 1) {
                            poolGame.startStreaks(0, 186, 40, 50, 2000);
                            state = 14;
                            flag = true;
                        }
                        if (spinOffsetY != 0 || spinOffsetX != 0 || shotPower >= playerMaxPower && playerTurn || shotPower >= aiMaxPower && !playerTurn) {
                            poolGame.startStreaks(0, 186, 40, 50, 2000);
                            state = 14;
                            flag = true;
                        }
                    }
                }
            }
            if (!flag) {
                state = 4;
            }
            strokePhase = 0;
            strokeTimer = 0;
            consumeShotItems();
        }
    }

    static void announceStage(int stageNumber) {
        String title = "挑战关卡第";

        queueMessage(title += stageNumber + "关", 1);
        scrollX = 0;
    }

    public static byte getCueBallHitCount() {
        return balls[0].hitCount;
    }

    public static boolean isCueBallPocketed() {
        if (balls[0].status == 0) {
            return false;
        } else {
            return true;
        }
    }

    final void startGame(int level) {
        resetFlags();
        mode = 1;
        AirHockeyGame.scrollX = -182;
        // Ball count grows with level: 7, 10, 11, then 16. A level of maxLevel or more leaves
        // ballCount at its previous value, and the rack tables must hold ballCount - 1 entries.
        if (level < 2) {
            ballCount = 7;
            rackBallCount = 7;
        } else if (level < 4) {
            ballCount = 10;
            rackBallCount = 10;
        } else if (level < 6) {
            ballCount = 11;
            rackBallCount = 11;
        } else if (level < maxLevel) {
            ballCount = 16;
            rackBallCount = 16;
        }
        balls = new Ball[ballCount];
        for (int k = 0; k < balls.length; k++) {
            balls[k] = new Ball();
        }
        setGoldenBallGoal(-1);
        state = 1;
        balls[0].startX = startX;
        balls[0].startY = startY;
        balls[0].x = balls[0].startX;
        balls[0].y = balls[0].startY;
        balls[0].kind = 0;
        balls[0].sprite = 0;
        balls[0].visible = 1;
        balls[0].onTable = 1;
        balls[0].status = 0;
        for (int ballNo = 1; ballNo < ballCount; ballNo++) {
            if (ballCount == 7) {
                balls[ballNo].startX = sixBallRack[ballNo - 1][0];
                balls[ballNo].startY = sixBallRack[ballNo - 1][1];
            } else if (ballCount == 10) {
                balls[ballNo].startX = nineBallRack[ballNo - 1][0];
                balls[ballNo].startY = nineBallRack[ballNo - 1][1];
            } else if (ballCount == 11) {
                balls[ballNo].startX = tenBallRack[ballNo - 1][0];
                balls[ballNo].startY = tenBallRack[ballNo - 1][1];
            } else if (ballCount == 16) {
                balls[ballNo].startX = fifteenBallRack[ballNo - 1][0];
                balls[ballNo].startY = fifteenBallRack[ballNo - 1][1];
            }
            balls[ballNo].x = balls[ballNo].startX;
            balls[ballNo].y = balls[ballNo].startY;
            balls[ballNo].kind = ballNo;
            balls[ballNo].sprite = ballNo;
            balls[ballNo].visible = 1;
            balls[ballNo].onTable = 1;
            balls[ballNo].status = 0;
        }

        for (int k = 0; k < ballCount; k++) {
            balls[k].dir = 0;
            balls[k].lastX = balls[k].x;
            balls[k].lastY = balls[k].y;
        }
        simBalls = new Ball[ballCount];

        for (int k = 0; k < simBalls.length; k++) {
            simBalls[k] = new Ball();
        }
        keyDirX = 0L;
        keyDirY = 0L;
        spinOffsetX = 0;
        spinOffsetY = 0;
        spinSelectorShown = 0;
        initSpeedParams();
        resetCue();
        powerRising = true;
        // The second pass to clear pocketed comes after updateTablePhysics and resetCue, so it undoes
        // any change those calls make.
        for (int k = 0; k < ballCount; k++) {
            balls[k].status = 0;
        }
        playerTurn = true;
        inputEnabled = true;
        aiLevel = 0;
        playerTrayCount = 0;
        playerGroup = -1;
        aiGroup = -1;
        // cueLevel must be within 0..6 to index aimDistances.
        aimDistance = aimDistances[cueLevel] * scale;
        aimOffsetSet = false;
        showPortraits = 1;
        potStreaks = new byte[1][1];
        consecutiveRuns = new byte[1][1];
        potStreak = 0;
        poolGame.resetBonusPockets();
        if (Player2.itemCounts[7] >= 1) {
            shotsLeft += Player2.itemCounts[7];
            Player2.itemCounts[7] = 0;
        }
        showShotsBefore = 0;
        resetNextTarget();
        selectNextFreeBall();
    }

    // Racks the stage-mode table again at the current level; the caller returns to aiming.
    static void resetRack() {
        Player2.game.startGame(Player2.stageLevel);
    }

    public static void endGame() {
        mode = 0;
        clearItems();
        nextBallHintEnabled = 0;
        PoolGame.clearEvents();
        poolGame.disableBonusPockets();
        if (SoundPlayer.nVolume == 0) {
            return;
        } else {
            SoundPlayer.playTrack(1, 1);
            return;
        }
    }

    private static byte hasObjectBallLeft(Ball[] tableBalls, short count) {
        // Starts at 1 so the cue ball is ignored; it returns 1 if any object ball is still on the
        // table.
        for (int i = 1; i < count; i++) {
            if (tableBalls[i].status != 0) {
                continue;
            }
            return 1;
        }

        return 0;
    }

    static void spendShots(byte amount) {
        // Keeps the shot count from before the deduction, truncated to a byte, and flags that the
        // shot display changed.
        shotsBefore = (byte) shotsLeft;
        showShotsBefore = 1;
        shotsLeft -= amount;
    }

    public static void checkDefeat() {
        // A negative shot count with balls left first offers payment if a payment count is available,
        // or else shows screen 1. Only with no ball left does the game switch to the result state
        // 17.
        if (shotsLeft < 0) {
            if (hasObjectBallLeft(balls, ballCount) == 1 && SmsPayPage.smsCounts[0] != 0) {
                Player2.payDialog.selectItem(-1);
                Player2.payDialog.selectItem(0);
                return;
            }

            if (hasObjectBallLeft(balls, ballCount) == 1 && SmsPayPage.smsCounts[0] == 0) {
                Player2.setScreen(1);
                return;
            }

            matchResult = 1;
            resultConfirmed = 0;
            state = 17;
            PoolGame.addEvent((short) 3, (short) 120, (short) 120, (short) 0, (short) 0, (short) 1500);
            if (Player2.stageLevel == maxLevel - 1) {
                Achievements.unlock(Achievements.achTwenty);
            }
            if (Player2.stageLevel == 4)
                Achievements.unlock(Achievements.achTwentyOne);
        }
    }

    public static void startStageSummary() {
        summaryTick = 0;
        inputEnabled = false;
        summaryActive = 1;
    }
    // Shop and menu screens, the intro and gold-ball animations, the cue-ball indicator,
    // coin handling, placement of the extra ball and the in-game action handler.

    
    // Types the message out character by character, seven characters per line and two lines per page.
    private static void drawPagedText(final String text) {
        // One row per textPanelLayout value, giving the panel's x and y offsets; textPanelLayout must stay in
        // 0..8.
        final int[][] panelOffsets = { { 3, 80 }, { 53, 95 }, { 53, 80 }, { 53, 80 }, { 53, 80 }, { 53, 80 }, { 53, 80 }, { 53, 90 }, { 53, 80 } };
        if (typedChars == 0) {
            // Fourteen characters fill a page, so a 20-character message gives 20 / 14 + 1 = 2
            // pages.
            AirHockeyGame.pageCount = text.length() / 14 + 1;
            AirHockeyGame.pageIndex = 1;
            AirHockeyGame.pageDone = 0;
        }
        final int length = text.length();
        int indent;
        // Centres up to seven glyphs in the 184-pixel panel, e.g. fontHeight 12 gives 14 pixels
        // each, and (184 - 98) / 2 = 43.
        if (7 > length) {
            indent = (184 - (Player2.fontHeight + 2) * length) / 2;
        }
        else {
            indent = (184 - (Player2.fontHeight + 2) * 7) / 2;
        }
        final int textX = indent + panelOffsets[AirHockeyGame.textPanelLayout][0];
        final int typed = Math.min(AirHockeyGame.typedChars, length);
        int lines;
        int tail;
        // lines becomes the number of lines started and tail the characters on the last one. An exact
        // multiple of seven counts as a full line, except at the start of an unfinished page,
        // where the new line is still empty.
        if (typed % 7 > 0 || typed < 2) {
            lines = typed / 7 + 1;
            tail = typed % 7;
        }
        else {
            lines = typed / 7;
            if (AirHockeyGame.pageDone == 0 && AirHockeyGame.pageIndex - 1 << 1 == lines) {
                tail = 0;
            }
            else {
                tail = 7;
            }
        }
        final int boxY = panelOffsets[AirHockeyGame.textPanelLayout][1] + 7;
        final int textColor = AirHockeyGame.palette[0];
        // The first line drawn is the first line of the current page, and never more than two
        // lines back, so only two lines show at once.
        final int first = Math.max(lines - 2, AirHockeyGame.pageIndex - 1 << 1);
        int j;
        // Draws the full lines above the last one; the last line is drawn after the loop with only
        // tail characters.
        for (j = first; j < lines - 1; ++j) {
            DrawQueue.enqueueText((byte)4, text.substring(j * 7, (j + 1) * 7), textX - 50, boxY + 5 + (j - first) * 20 - 50, 20, textColor, 1000);
        }
        DrawQueue.enqueueText((byte)4, text.substring(j * 7, j * 7 + tail), textX - 50, boxY + 5 + (j - first) * 20 - 50, 20, textColor, 1000);
        // Once every character is shown the message is marked done and stops growing.
        if (length == typed) {
            AirHockeyGame.textDone = 1;
        }
        else if (AirHockeyGame.typedChars < AirHockeyGame.pageIndex * 14) {
            if (AirHockeyGame.typedChars < 1000) {
                ++AirHockeyGame.typedChars;
            }
        }
        else {
            AirHockeyGame.pageDone = 1;
        }
        // The pointer image sits at a different x offset and uses a different transform for the
        // first layout than for the others.
        if (AirHockeyGame.textPanelLayout <= 0) {
            AirHockeyGame.board.drawPanel(0, panelOffsets[AirHockeyGame.textPanelLayout][0] - 50, panelOffsets[AirHockeyGame.textPanelLayout][1] - 50, 184, 59, 999, true);
            DrawQueue.enqueueImage(185, panelOffsets[AirHockeyGame.textPanelLayout][0] + 50 - 50, panelOffsets[AirHockeyGame.textPanelLayout][1] + 55 - 50, 20, (byte)1, 1002);
        }
        else {
            AirHockeyGame.board.drawPanel(0, panelOffsets[AirHockeyGame.textPanelLayout][0] - 50, panelOffsets[AirHockeyGame.textPanelLayout][1] - 50, 184, 59, 999, true);
            DrawQueue.enqueueImage(185, panelOffsets[AirHockeyGame.textPanelLayout][0] + 111 - 50, panelOffsets[AirHockeyGame.textPanelLayout][1] + 55 - 50, 20, (byte)0, 1002);
        }
    }
    
    /**
     * Maps the eight shop slots to item ids. Slot 7 maps to id 8, and an index outside 0..7
     * throws.
     */
    public static byte mapItemIndex(final int slot) {
        return new byte[] { 0, 1, 2, 3, 4, 5, 6, 8 }[slot];
    }
    
    private static void resetSelection() {
        AirHockeyGame.dialogMode = -1;
        AirHockeyGame.cursor = (AirHockeyGame.menuCursor = 0);
    }
    
    private static void drawSubMenu() {
        final byte[] entryRows = { 0, 2, 3, 4 };
        // Four 15-pixel entries spaced 21 pixels apart, centred on the screen height. The selected
        // entry takes its graphic from the column at x 77.
        final int top = (Player2.screenHeight - 85) / 2;
        AirHockeyGame.board.drawPanel(0, 83, (Player2.screenHeight - 115) / 2, 153, 115, 1000, true);
        for (int i = 0; i < 4; ++i) {
            if (i == AirHockeyGame.menuCursor) {
                DrawQueue.enqueueRegion(141, 121, top + 21 * i, 77, 15 * entryRows[i], 77, 15, 20, (byte)0, 1001);
            }
            else {
                DrawQueue.enqueueRegion(141, 121, top + 21 * i, 0, 15 * entryRows[i], 77, 15, 20, (byte)0, 1001);
            }
        }
    }
    
    /**
     * Draws the shop as a 4-by-2 grid. In mode 1 it marks owned items; in other modes it marks
     * items flagged in activeItems.
     */
    private static void drawShopScreen() {
        final byte[] itemIds = { 0, 1, 2, 3, 4, 5, 6, 8 };
        AirHockeyGame.board.drawPanel(0, 0, 0, 320, Player2.screenHeight, 999, true);
        DrawQueue.enqueueRegion(104, 0, 6, 0, 0, 320, 155, 20, (byte)0, 991);
        DrawQueue.enqueueRegion(104, 155, 6, 0, 0, 320, 155, 20, (byte)0, 991);
        DrawQueue.enqueueRegion(27, 0, 104, 0, 0, 320, 150, 20, (byte)0, 993);
        DrawQueue.enqueueRect((byte)1, 89, 76, 160, 78, true, 0, 20, 893);
        DrawQueue.enqueueRegion(195, 88, 163, 25, 0, 25, 13, 20, (byte)0, 1000);
        DrawQueue.enqueueRegion(195, 226, 163, 25, 13, 25, 13, 20, (byte)0, 1000);
        for (int i = 0; i < 8; ++i) {
            if (i == AirHockeyGame.cursor) {
                // The grid columns are 37 pixels apart and the rows 36 apart. For slot 5 (column
                // 1, row 1), x = 47 + 37 + 50 = 134 and y = 81 + 36 - 60 = 57.
                AirHockeyGame.board.drawPanel(1, (short)(47 + i % 4 * 37) + 50, 81 + i / 4 * 36 - 60, 32, 32, 1000, true);
            }
            else {
                AirHockeyGame.board.drawPanel(0, 47 + i % 4 * 37 + 50, 81 + i / 4 * 36 - 60, 32, 32, 1000, true);
            }
            if (AirHockeyGame.mode != 1) {
                // A flag other than 1 draws the slot in its first variant with no overlay. Flag 1
                // adds image 102 over it.
                if (AirHockeyGame.activeItems[mapItemIndex((byte)i)] != 1) {
                    Player2.drawItemSlot(itemIds[i], 1, (short)(47 + i % 4 * 37 + 4) + 50, (short)(81 + i / 4 * 36 + 4) - 60, 1001);
                    continue;
                }
                DrawQueue.enqueueImage(102, 47 + 37 * (i % 4) + 4 + 50, 81 + 36 * (i / 4) + 4 - 60, 20, (byte)0, 1002);
                Player2.drawItemSlot(itemIds[i], 0, (short)(47 + i % 4 * 37 + 4) + 50, (short)(81 + i / 4 * 36 + 4) - 60, 1001);
            }
            else {
                if (AirHockeyGame.mode != 1) {
                    continue;
                }
                if (Player2.itemCounts[mapItemIndex((byte)i)] < 1) {
                    Player2.drawItemSlot(itemIds[i], 0, (short)(47 + i % 4 * 37 + 4) + 50, (short)(81 + i / 4 * 36 + 4) - 60, 1001);
                    continue;
                }
                // Item 8 is never given the owned overlay, even when it is owned.
                if (mapItemIndex((byte)i) != 8) {
                    DrawQueue.enqueueImage(102, 47 + 37 * (i % 4) + 4 + 50, 81 + 36 * (i / 4) + 4 - 60, 20, (byte)0, 1002);
                }
                Player2.drawItemSlot(itemIds[i], 1, (short)(47 + i % 4 * 37 + 4) + 50, (short)(81 + i / 4 * 36 + 4) - 60, 1001);
            }
        }
        // Label and price are looked up through the item id.
        final byte itemId = itemIds[AirHockeyGame.cursor];
        DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(Player2.itemLabel(itemId)).toString(), 92, 108, 20, 16777215, 1000);
        if (AirHockeyGame.mode == 1) {
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(Player2.itemInfo(itemId)).toString(), 92, 168 + (Player2.fontHeight + 4) + 6 - 60, 20, 16777215, 1000);
            DrawQueue.enqueueRect((byte)1, 87, 160, 166, 20, true, 20, 0, 4);
        }
        else if (AirHockeyGame.mode != 1) {
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(AirHockeyGame.board.itemInfo(itemId)).toString(), 92, 168 + (Player2.fontHeight + 4) - 60, 20, 16777215, 1000);
        }
        AirHockeyGame.board.drawCoinIcon(195, 108, 1000);
        final String priceText = new StringBuffer().append(AirHockeyGame.itemPrices[itemId]).append("").toString();
        DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(priceText).toString(), 215, 110, 20, 16777215, 1000);
        // dialogMode 0 shows the confirm-purchase box with its cost, and 1 shows dialogMessage. Any
        // other value, such as the -1 from resetSelection, shows no dialog.
        if (AirHockeyGame.dialogMode == 0) {
            final int dialogY = (Player2.screenHeight - 72) / 2 - 60;
            final String dialogPriceText = new StringBuffer().append(AirHockeyGame.itemPrices[itemId]).append("").toString();
            final int priceOffset = (109 - (10 + 5 + dialogPriceText.length() / 2) * (Player2.fontHeight + 2)) / 2;
            AirHockeyGame.board.drawPanel(0, 105, dialogY - -60, 109, 72, 1003, true);
            AirHockeyGame.board.drawCoinIcon(priceOffset + 155 - 4 + 80 + 31, dialogY + 26 - 3 + 88, 1006);
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(dialogPriceText).toString(), priceOffset + 155 + 12 + 110, dialogY + 26 - 1 + 85, 20, 16777215, 1006);
            DrawQueue.enqueueText((byte)4, "\u786e\u5b9a\u8d2d\u4e70", 130, 104, 20, 16777215, 1006);
            DrawQueue.enqueueRegion(195, 109, dialogY + 72 - 17 - -60, 25, 26, 25, 13, 20, (byte)0, 1006);
            DrawQueue.enqueueRegion(195, 185, dialogY + 72 - 17 - -60, 25, 13, 25, 13, 20, (byte)0, 1006);
        }
        else if (AirHockeyGame.dialogMode == 1) {
            final int dialogY = (Player2.screenHeight - 72) / 2;
            // dialogMessage must be non-null in dialogMode 1, because length() is called on it here.
            AirHockeyGame.dialogMessage.length();
            AirHockeyGame.board.drawPanel(0, 105, dialogY, 109, 72, 1003, true);
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(AirHockeyGame.dialogMessage).toString(), 145, 110, 20, 16777215, 1006);
        }
        AirHockeyGame.board.drawCoinCount(AirHockeyGame.coinCount, 80, 163, 180, 1000);
    }
    
    /**
     * While scrollTextDelay is above zero, each call only counts down and draws nothing.
     */
    public static void drawScrollingText(final Graphics graphics, final String text, final int n, final int y, final int n3) {
        if (AirHockeyGame.scrollTextDelay > 0) {
            --AirHockeyGame.scrollTextDelay;
            return;
        }
        graphics.setClip(85, y, 150, 30);
        graphics.setColor(16777215);
        // The text starts at the right edge of the 150-pixel clip and moves left two pixels per
        // call.
        graphics.drawString(text, 85 - AirHockeyGame.scrollTextOffset + 150, y, 0);
        AirHockeyGame.scrollTextOffset += 2;
        // It restarts once the string has moved past the left edge, taking about eight pixels per
        // character.
        if (AirHockeyGame.scrollTextOffset >= 150 + (text.length() << 3)) {
            AirHockeyGame.scrollTextOffset = 2;
        }
    }
    
    /**
     * Mode 3 shows two options, mode 1 shows four, and other modes show three. The unselected graphic
     * is four rows (60 pixels) below the selected one.
     */
    private static void drawPauseMenu() {
        final byte[] tabRows = { 2, 0, 1, 3 };
        AirHockeyGame.board.drawPanel(0, 83, (Player2.screenHeight - 115) / 2, 153, 115, 1000, true);
        final short top = (short)((Player2.screenHeight - 85) / 2);
        if (AirHockeyGame.mode == 3) {
            final byte[] twoTabRows = { 2, 1 };
            for (int i = 0; i < 2; ++i) {
                final byte row = twoTabRows[i];
                if (i == AirHockeyGame.cursorIndex) {
                    DrawQueue.enqueueRegion(125, 98, top + 24 * i, 0, row * 15, 123, 15, 20, (byte)0, 1001);
                }
                else {
                    DrawQueue.enqueueRegion(125, 98, top + 24 * i, 0, 15 * (row + 4), 123, 15, 20, (byte)0, 1001);
                }
            }
        }
        else if (AirHockeyGame.mode != 1) {
            for (int j = 0; j < 3; ++j) {
                final byte row = tabRows[j];
                if (j == AirHockeyGame.cursorIndex) {
                    DrawQueue.enqueueRegion(125, 98, top + 28 * j + 6, 0, row * 15, 123, 15, 20, (byte)0, 1001);
                }
                else {
                    DrawQueue.enqueueRegion(125, 98, top + 28 * j + 6, 0, 15 * (row + 4), 123, 15, 20, (byte)0, 1001);
                }
            }
        }
        else if (AirHockeyGame.mode == 1) {
            for (int k = 0; k < 4; ++k) {
                final byte row = tabRows[k];
                if (k == AirHockeyGame.cursorIndex) {
                    DrawQueue.enqueueRegion(125, 98, top + 24 * k, 0, row * 15, 123, 15, 20, (byte)0, 1001);
                }
                else {
                    DrawQueue.enqueueRegion(125, 98, top + 24 * k, 0, 15 * (row + 4), 123, 15, 20, (byte)0, 1001);
                }
            }
        }
    }
    
    /**
     * Frames 0 to 7 play the card animation, frames 8 and 9 hold on frame 7, and after that
     * control passes to the state in pendingStep. State 11 also resets the animation values.
     */
    private static void stepIntroAnimation() {
        if (AirHockeyGame.stateFrame < 8) {
            PoolGame.drawPlayerCard((byte)AirHockeyGame.stateFrame, AirHockeyGame.pendingMode, AirHockeyGame.pendingSubMode);
        }
        else if (AirHockeyGame.stateFrame < 10) {
            PoolGame.drawPlayerCard((byte)7, AirHockeyGame.pendingMode, AirHockeyGame.pendingSubMode);
        }
        else {
            AirHockeyGame.state = AirHockeyGame.pendingStep;
            if (AirHockeyGame.pendingStep == 11) {
                AirHockeyGame.pendingMode = (AirHockeyGame.pendingSubMode = (AirHockeyGame.pendingStep = 0));
                AirHockeyGame.stateFrame = 0;
            }
        }
        ++AirHockeyGame.stateFrame;
    }
    
    /**
     * Frames 0 to 15 grow and pulse the indicator, and frames 16 to 25 hold it with the caption.
     * Frames 26 to 33 play pocket frames 0 to 7, then the extra ball is placed and play returns to
     * state 0.
     */
    private static void playGoldenBallAnimation() {
        final byte[] pocketFrames = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
        final byte[] indicatorFrames = { 0, 1, 2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 7, 7, 6, 6 };
        if (AirHockeyGame.stateFrame < 16) {
            PoolGame.drawAppearFrame(213, 190, indicatorFrames[AirHockeyGame.stateFrame], 1000);
        }
        else if (AirHockeyGame.stateFrame < 26) {
            final String caption = "\u91d1\u7403\u51fa\u73b0";
            PoolGame.drawAppearFrame(213, 190, indicatorFrames[15], 1000);
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(caption).toString(), 80 + (160 - (Player2.fontHeight + 2 << 2)) / 2 + 5, 220 + (39 - Player2.fontHeight) / 2 + 3 - 30, 20, 16777215, 1001);
        }
        else if (AirHockeyGame.stateFrame < 34) {
            PoolGame.drawAppearEffect(AirHockeyGame.balls[0].startX / AirHockeyGame.scale - AirHockeyGame.ballSize / 2 - 86L, AirHockeyGame.balls[0].startY / AirHockeyGame.scale - AirHockeyGame.ballSize / 2 - 15L - 81L - 30L, pocketFrames[AirHockeyGame.stateFrame - 26], 1000);
        }
        else {
            placeGoldenBall();
            AirHockeyGame.state = 0;
        }
        ++AirHockeyGame.stateFrame;
    }
    
    /**
     * The marker under ball 0 blinks through three sizes when no live ball touches it. When one
     * does, a different marker is drawn on top instead.
     */
    private static void drawBallIndicator() {
        final int[] borderColors = { 15868941, 16214025, 16232201, 16250633 };
        final byte[] colorCycle = { 0, 1, 2, 3, 2, 1 };
        int overlapped = 0;
        for (short i = 1; i < AirHockeyGame.ballCount; ++i) {
            // Only balls whose state is 0 count, and index 2 of the probe result is 1 when the two
            // positions overlap.
            if (AirHockeyGame.balls[i].status == 0 && collisionProbe(AirHockeyGame.balls[0].x, AirHockeyGame.balls[0].y, AirHockeyGame.balls[i].x, AirHockeyGame.balls[i].y)[2] == 1L) {
                overlapped = 1;
                break;
            }
        }
        if (overlapped == 0) {
            if (AirHockeyGame.blinkTick < 2) {
                DrawQueue.enqueueRegion(71, (int)AirHockeyGame.balls[0].x / AirHockeyGame.scale + 13 - AirHockeyGame.scrollX, (int)AirHockeyGame.balls[0].y / AirHockeyGame.scale + 12, 17, 3, 21, 24, 40, (byte)0, 500);
            }
            else if (AirHockeyGame.blinkTick < 4) {
                DrawQueue.enqueueRegion(71, (int)AirHockeyGame.balls[0].x / AirHockeyGame.scale + 13 - AirHockeyGame.scrollX, (int)AirHockeyGame.balls[0].y / AirHockeyGame.scale + 13, 38, 3, 19, 22, 40, (byte)0, 500);
            }
            else if (AirHockeyGame.blinkTick < 8) {
                DrawQueue.enqueueRegion(71, (int)AirHockeyGame.balls[0].x / AirHockeyGame.scale + 13 - AirHockeyGame.scrollX, (int)AirHockeyGame.balls[0].y / AirHockeyGame.scale + 13, 57, 3, 17, 19, 40, (byte)0, 500);
            }
        }
        // The border colour runs through the four colours and back (0,1,2,3,2,1) over six frames.
        DrawQueue.enqueueBox((byte)1, 18 - AirHockeyGame.scrollX, 129, 101, 41, false, 20, borderColors[colorCycle[AirHockeyGame.colorIndex]], 2);
        if (++AirHockeyGame.colorIndex >= 6) {
            AirHockeyGame.colorIndex = 0;
        }
        if (++AirHockeyGame.blinkTick >= 8) {
            AirHockeyGame.blinkTick = 0;
        }
        if (overlapped == 1 && (AirHockeyGame.blinkTick != 0 || AirHockeyGame.blinkTick != 2)) {
            DrawQueue.enqueueRegion(71, (int)AirHockeyGame.balls[0].x / AirHockeyGame.scale + 9 - AirHockeyGame.scrollX, (int)AirHockeyGame.balls[0].y / AirHockeyGame.scale + 10, 0, 9, 17, 17, 40, (byte)0, 501);
        }
    }
    
    /**
     * A negative n spends coins; only gains are added to the achievement counter.
     */
    public static void addCoins(final int amount) {
        AirHockeyGame.coinCount += amount;
        if (amount > 0) {
            Achievements.coinsEarned += amount;
        }
    }
    
    // Puts the extra ball above ball 0's spot, moving it right until it overlaps no other ball.
    private static void placeGoldenBall() {
        // Uses slot 16 and raises ballCount to 17, so balls must hold at least 17 entries.
        AirHockeyGame.goldenBallState = 1;
        AirHockeyGame.ballCount = 17;
        AirHockeyGame.balls[16].kind = 16;
        AirHockeyGame.balls[16].sprite = 17;
        AirHockeyGame.balls[16].x = AirHockeyGame.balls[0].startX;
        // The spawn point is 15 pixels above ball 0's spot in fixed point.
        AirHockeyGame.balls[16].y = AirHockeyGame.balls[0].startY - 15 * AirHockeyGame.scale;
        AirHockeyGame.balls[16].status = 0;
        AirHockeyGame.balls[16].speed = 0L;
        AirHockeyGame.balls[16].dirLength = 1L;
        AirHockeyGame.balls[16].dirX = 0L;
        AirHockeyGame.balls[16].dirY = 0L;
        int offset = 0;
        while (true) {
            // Each try moves one ballSize to the right of the spot. Only the first rackBallCount
            // balls are checked, and the loop keeps going until a free position is found.
            final long spotX = AirHockeyGame.balls[0].startX + offset * AirHockeyGame.ballSize;
            final long spotY = AirHockeyGame.balls[0].startY - 15 * AirHockeyGame.scale;
            boolean blocked = false;
            for (int j = 0; j < AirHockeyGame.rackBallCount; ++j) {
                if (AirHockeyGame.balls[j].status == 0 && collisionProbe(spotX, spotY, AirHockeyGame.balls[j].x, AirHockeyGame.balls[j].y)[2] == 1L) {
                    blocked = true;
                    break;
                }
            }
            if (!blocked) {
                AirHockeyGame.balls[16].x = spotX;
                AirHockeyGame.balls[16].y = spotY;
                return;
            }
            ++offset;
        }
    }
    
    /**
     * A negative value sets goldenBallState to -1 and any other value sets it to 0. goldenGoalSet is set to 1
     * either way.
     */
    static void setGoldenBallGoal(final int goal) {
        AirHockeyGame.goldenBallGoal = goal;
        if (goal >= 0) {
            AirHockeyGame.goldenBallState = 0;
            AirHockeyGame.goldenGoalSet = 1;
        }
        else {
            AirHockeyGame.goldenBallState = -1;
            AirHockeyGame.goldenGoalSet = 1;
        }
    }
    
    /**
     * Always restarts the message at 20 ticks and no progress. The argument is not used.
     */
    static void resetTimer(final int n) {
        AirHockeyGame.messageTicks = 20;
        AirHockeyGame.messageProgress = 0;
    }
    
    static void setAiSkill(final int skill) {
        AirHockeyGame.aiLevel = (byte)skill;
    }
    
    /**
     * Actions are ignored unless shotByFirstSide is set.
     */
    private static void recordScoringEvent(final byte event) {
        if (!AirHockeyGame.shotByFirstSide) {
            return;
        }
        switch (event) {
            case 0: {
                AirHockeyGame.comboPoints += AirHockeyGame.potStreak - 1;
                break;
            }
            case 1: {
                AirHockeyGame.multiPotPoints += AirHockeyGame.ballsPocketed - 1;
                break;
            }
            case 4: {
                // Points are added only while the total is below 10, so one award can take it past
                // 10, for example 9 + 5 = 14.
                if (AirHockeyGame.foulPoints < 10) {
                    AirHockeyGame.foulPoints += 2;
                }
                AirHockeyGame.poolGame.showFoulPoints((byte)2);
                AirHockeyGame.poolGame.showWordBanner(3);
                break;
            }
            case 3: {
                if (AirHockeyGame.foulPoints < 10) {
                    AirHockeyGame.foulPoints += 5;
                }
                AirHockeyGame.poolGame.showFoulPoints((byte)5);
                AirHockeyGame.poolGame.showWordBanner(3);
                AirHockeyGame.poolGame.setFoulReason((byte)1);
                break;
            }
            case 2: {
                if (AirHockeyGame.foulPoints < 10) {
                    ++AirHockeyGame.foulPoints;
                }
                AirHockeyGame.poolGame.showFoulPoints((byte)1);
                AirHockeyGame.poolGame.showWordBanner(3);
                break;
            }
        }
        // The achievement unlocks on any action once the total reaches 8.
        if (AirHockeyGame.foulPoints >= 8) {
            Achievements.unlock(Achievements.achTwentyTwo);
        }
    }
    /**
     * Positions use fixed point with 1024 units per pixel, so a bound such as leftLimit = 16 * scale
     * equals 16 pixels, or 16384 units.
     */
 // 先手/后手选择

    // 结算面板：逐帧显示各项奖励，30帧后结束
    private static void     drawStageSummary(int layer) {
        if (summaryActive == 0) return;
        short groupBonus = 0;
        short runBonus = 0;
        short potBonus = 0;
        int groupCount = 10;
        // A last group with exactly one ball is left out of the count, and a larger last group is
        // counted. If the last group is empty, groupCount stays at 10, which assumes at least 10
        // groups exist.
        int last = potStreaks.length - 1;
        if (potStreaks[last].length == 1) groupCount = (byte) last;
        else if (potStreaks[last].length > 1) groupCount = last + 1;
        for (int j = 0; j < groupCount; j++) {
            byte gLen = (byte) potStreaks[j].length;
            // Each group longer than 2 is worth 200 * (length - 1); for example, a group of 4 adds
            // 600.
            if (gLen > 2)
                for (int k = 0; k < gLen - 1; k++) groupBonus += 200;
        }
        for (int j = 0; j < consecutiveRuns.length; j++) {
            byte gLen = (byte) consecutiveRuns[j].length;
            if (gLen > 2)
                for (int k = 0; k < gLen - 1; k++) runBonus += 200;
        }
        // Each of PoolGame.bonusPocketCount pots is worth 200 while items[3] >= 1, and 100 otherwise.
        for (int j = 0; j < PoolGame.bonusPocketCount; j++) {
            if (Player2.itemCounts[3] >= 1) potBonus += 200;
            else potBonus += 100;
        }
        // The three bonuses are summed in a short, so totals above 32767 wrap around.
        short total = (short) (groupBonus + runBonus + potBonus);
        int boxY = (Player2.screenHeight - 103) / 2;
        board.drawPanel(0, 94, boxY, 132, 103, 500, true);
        int phase = summaryTick - 2;
        if (phase == 8) DrawQueue.enqueueImage(55, 103, boxY + 46, 20, (byte) 0, 501);
        else if (phase > 8) {
            DrawQueue.enqueueImage(55, 103, boxY + 54, 20, (byte) 0, 501);
            board.drawTotalMarker(160, boxY + 54, 501);
        }
        if (phase == 0) DrawQueue.enqueueImage(146, 103, boxY - 9, 20, (byte) 0, 501);
        if (phase > 0) {
            DrawQueue.enqueueImage(146, 103, boxY + 11, 20, (byte) 0, 501);
            board.drawRowMarker(160, boxY + 11, 501);
        }
        if (phase == 6) PoolGame.drawDigits(4, board.targetScore, 220, boxY + 27, 0, 502);
        else if (phase > 6) PoolGame.drawDigits(4, board.targetScore, 127, boxY + 27, 0, 502);
        if (phase == 9) PoolGame.drawDigits(4, Player2.score + total, 220, boxY + 68, 0, 502);
        else if (phase > 9) PoolGame.drawDigits(4, Player2.score + total, 127, boxY + 68, 0, 502);
        summaryTick++;
        if (summaryTick > 30) {
            summaryTick = 0;
            inputEnabled = true;
            summaryActive = 0;
            // Pending items[8] is moved into shotsLeft and set to zero, so it applies only once. The
            // next shot then becomes a free ball placed at a free spot.
            if (Player2.itemCounts[8] >= 1) {
                shotsLeft += Player2.itemCounts[8];
                Player2.itemCounts[8] = 0;
                state = 2;
                stickVisible = false;
                queueMessage("请发任意球", 1);
                findFreeSpot();
                ballGrabbed = 0;
            }
            // The missionShown check keeps the mission explanation (event 0) from being queued more
            // than once.
            if (Player2.mode == 0 && missionShown != 1) {
                board.shownChars = 0;
                Player2.textComplete = 0;
                missionShown = 1;
                queueEvent((short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
            }
        }
    }
    private static void resetNextTarget() {
        nextBallHintEnabled = 1;
        lastPottedBall = 0;
        nextBallHint = -1;
    }
    /**
     * nextBallHint gets the ball after lastPottedBall if that ball is unpocketed. Otherwise it gets the first
     * unpocketed ball from index 1, or -1 if every ball is pocketed. When lastPottedBall is at either end,
     * or outside the range, nextBallHint is 1.
     */
    private static void selectNextFreeBall() {
        if (nextBallHintEnabled == 0) return;
        if (lastPottedBall <= 0 || lastPottedBall >= ballCount - 1) nextBallHint = 1;
        else {
            if (balls[lastPottedBall + 1].status == 0) {
                nextBallHint = (byte) (lastPottedBall + 1);
                return;
            }
            nextBallHint = -1;
            for (short idx = 1; idx < ballCount; idx++) {
                if (balls[idx].status == 0) {
                    nextBallHint = (byte) idx;
                    return;
                }
            }
        }
    }


    /**
     * Only type and layer are kept; element 3 starts at 0 and serves as a per-event counter. arg1
     * to arg4 are ignored.
     */
    private static void queueEvent(short type, short arg1, short arg2, short arg3, short arg4, short layer) {
        actionQueue.addElement(new long[]{(long) type, 0L, 0L, 0L, 0L, (long) layer});
    }
    /**
     * Only the head event is drawn each frame, and nothing runs while messages are waiting. An
     * event stays queued until its own step clears the queue.
     */
    private static void processCurrentEvent() {
        int[][] regions = new int[][]{
                {0, 0, 20, 18}, {20, 0, 20, 18}, {0, 18, 19, 22}, {18, 18, 21, 22},
                {0, 39, 18, 20}, {18, 40, 21, 20}, {0, 60, 19, 18}, {20, 59, 20, 19},
                {0, 79, 20, 19}, {20, 80, 19, 17}, {0, 99, 19, 19}, {19, 100, 20, 17}
        };
        if (messages.size() > 0) return;
        if (actionQueue.size() == 0) return;
        long[] evt = (long[]) actionQueue.elementAt(0);
        int type = (int) evt[0];
        long layer = evt[5];
        // animTick wraps at 1000. (animTick % 4) / 2 switches between 0 and 1 every two frames,
        // which makes the key hints blink.
        if (++animTick > 1000) animTick = 0;
        switch (type) {
            case 0://任务说明
                // The counter runs up to 1000 and then restarts at 100, so it never returns to its
                // first values.
                if (evt[3] < 1000) {
                    evt[3]++;
                } else {
                    evt[3] = 100;
                }
                String missionStr = "如果没有打入任何球杆数会#B减少#A，须在杆数减完前完成。每过一关加２杆";
                short taskLayer = (short) layer;
                int[] bgColors1 = new int[]{0xF2240D, 0xF76809, 0xF7AF09, 0xF7F709};
                DrawQueue.enqueueBox((byte) 1, 3, 232, 313, 78,
                        true, 0, 20, taskLayer);
                board.drawWrappedText(4, (short) Player2.screenHeight / 2 + 10 + 34, 320,
                        missionStr, (short) (taskLayer + 1));
                board.drawPanel(0, 0, Player2.screenHeight / 2 + 34, 320, 83, taskLayer, true);
                break;
            case 1://教学 按４，６键选择球杆方向
                String aimNote = "哼，听好！首先你要摆放好球，这很重要。按４，６键就可以顺时针或逆时针选择。";
                textPanelLayout = 1;
                drawPagedText(aimNote);
                if (textDone == 1) {
                    int blinkX = (animTick % 4) / 2 == 0 ? 0 : 20;
                    if (tutorialKeys[4] == 0) DrawQueue.enqueueRegion(0, 85, 145 + 20, blinkX, 0, 20, 18, 20, (byte) 0, 100);
                    if (tutorialKeys[6] == 0) DrawQueue.enqueueRegion(0, 117, 145 + 20, blinkX, 60, 19, 18, 20, (byte) 0, 100);
                    if (tutorialKeys[4] == 1 && tutorialKeys[6] == 1) {
                        // The whole queue is cleared before the next step is queued, so the next
                        // step becomes the head event. The chain runs 1 → 2 → 3 → 4.
                        actionQueue.removeAllElements();
                        clearTutorialKeys();
                        queueEvent((short) 2, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        textDone = 0;
                        typedChars = 0;
                    }
                }
                break;
            case 2: // 教学 按２，８键重置球杆位置
                String resetNote = "按２，８键可以快速重置球杆位置。";
                textPanelLayout = 1;
                drawPagedText(resetNote);
                startScrollRight();
                if (textDone == 1) {
                    int blinkX = (animTick % 4) / 2 == 0 ? 0 : 20;
                    if (tutorialKeys[2] == 0) DrawQueue.enqueueRegion(0, 101, 138, blinkX, 39, 18, 20, 20, (byte) 0, 100);
                    if (tutorialKeys[8] == 0) DrawQueue.enqueueRegion(0, 101, 170, blinkX, 18, 19, 22, 20, (byte) 0, 100);
                    if (tutorialKeys[2] == 1 && tutorialKeys[8] == 1) {
                        actionQueue.removeAllElements();
                        aimOffsetX = 0;
                        // 1414 / 1000 approximates √2, so an aimDistance of 100 gives aimOffsetY = -141.
                        aimOffsetY = -aimDistance * 1414 / 1000;
                        clearTutorialKeys();
                        queueEvent((short) 3, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        textDone = 0;
                        typedChars = 0;
                    }
                }
                break;
            case 3://教学 按５蓄力击球
                String powerNote = "按５号键启动蓄力槽，当你觉得满意时按５号键就可以将球击出去了。";
                textPanelLayout = 1;
                drawPagedText(powerNote);
                if (textDone == 1) {
                    if (tutorialKeys[5] == 1) {
                        actionQueue.removeAllElements();
                        clearTutorialKeys();
                        queueEvent((short) 4, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        textDone = 0;
                        typedChars = 0;
                        startScrollLeft();
                    }
                }
                break;
            case 4://教学 蓄力提示

                if ((animTick % 4) / 2 == 0) {
                    DrawQueue.enqueueRegion(0, 101, 149, 0, 80, 19, 18, 4 * 9, (byte) 0, 100);
                } else
                    DrawQueue.enqueueRegion(0, 101, 149, 20, 81, 19, 17, 4 * 9, (byte) 0, 100);
                break;
            case 5://教学 按０键打开击打位置界面
                String spinNote = "按０号键会出现选择母球击打位置的界面。若是没摆好位置，可是会让人笑掉大牙的！";
                textPanelLayout = 1;
                drawPagedText(spinNote);
                startScrollRight();
                if (textDone == 1) {
                    if (tutorialKeys[0] == 0) {
                        if ((animTick % 4) / 2 == 0)
                            DrawQueue.enqueueRegion(0, 101, 149, 0, 100, 19, 18, 4 * 9, (byte) 0, 100);
                        else
                            DrawQueue.enqueueRegion(0, 101, 149, 20, 101, 19, 17, 4 * 9, (byte) 0, 100);
                    }
                    if (tutorialKeys[0] == 1) {
                        actionQueue.removeAllElements();
                        clearTutorialKeys();
                        queueEvent((short) 6, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        textDone = 0;
                        typedChars = 0;
                    }
                }
                break;
            case 6://教学 选择击打母球的位置
                String hitPointNote = "按２，４，６，８键选择击打母球的位置，确定好以后按０键确认。";
                textPanelLayout = 1;
                drawPagedText(hitPointNote);
                startScrollRight();
                if (textDone == 1) {
                    int blinkX = (animTick % 4) / 2 == 0 ? 0 : 20;
                    if (tutorialKeys[4] == 0) DrawQueue.enqueueRegion(0, 85, 145, blinkX, 0, 20, 18, 20, (byte) 0, 100);
                    if (tutorialKeys[6] == 0) DrawQueue.enqueueRegion(0, 117, 145, blinkX, 60, 19, 18, 20, (byte) 0, 100);
                    if (tutorialKeys[2] == 0) DrawQueue.enqueueRegion(0, 101, 129, blinkX, 39, 18, 20, 20, (byte) 0, 100);
                    if (tutorialKeys[8] == 0) DrawQueue.enqueueRegion(0, 101, 161, blinkX, 18, 19, 22, 20, (byte) 0, 100);
                    // When all four direction keys have been pressed but 0 has not, the hint
                    // switches to the confirm key.
                    if (tutorialKeys[4] == 1 && tutorialKeys[6] == 1 && tutorialKeys[2] == 1 && tutorialKeys[8] == 1 && tutorialKeys[0] == 0) {
                        blinkX = 0;
                        if ((animTick % 4) / 2 != 0) blinkX = 19;
                        DrawQueue.enqueueRegion(0, 101, 129, blinkX, 99, 19, 19, 20, (byte) 0, 100);
                    }
                    // This clears the queue without queueing anything, which ends the 5 → 6 chain.
                    if (tutorialKeys[0] == 1) {
                        actionQueue.removeAllElements();
                    }
                }
                break;
            case 7:
                board.drawTwoLinePrompt("使用任意球", "（可在发球区任意位置开球）", 80, (Player2.screenHeight - 72) / 2, 0xA0, 72, (int) layer);
                break;
            case 8:
                board.drawPrompt("返回主菜单", 0x69, (Player2.screenHeight - 72) / 2, 0x6D, 72, (int) layer);
                break;
            case 9:
                board.drawPrompt("再次挑战？", 0x69, (Player2.screenHeight - 72) / 2, 0x6D, 72, (int) layer);
                break;
            case 10:
                short highlight = breakChoice;
                short boxLayer = (short) layer;
                int[] boxColors = new int[2];
                short boxY = (short) ((Player2.screenHeight - 65) / 2);
                {
                    board.drawPanel(0, 103, boxY, 114, 65, boxLayer, true);
                    // The selected option is drawn in red and the other in white. A breakChoice
                    // value other than 0 or 1 leaves both colours at 0.
                    if (highlight == 0) {
                        boxColors[0] = 0xFF0000;
                        boxColors[1] = 0xFFFFFF;
                    } else if (highlight == 1) {
                        boxColors[0] = 0xFFFFFF;
                        boxColors[1] = 0xFF0000;
                    }
                    DrawQueue.enqueueText((byte) (4), "先手开球", 113 + (102 - ((Player2.fontHeight + 2) << 2)) / 2 + 8, boxY + 6 + (59 - (Player2.fontHeight << 1)) / 3, 20, boxColors[0], (short) (boxLayer + 1));
                    DrawQueue.enqueueText((byte) (4), "后手开球", 113 + (102 - ((Player2.fontHeight + 2) << 2)) / 2 + 8, boxY + 6 + ((59 - (Player2.fontHeight << 1)) << 1) / 3 + Player2.fontHeight, 20, boxColors[1], (short) (boxLayer + 1));
                    short pointerPos = 0;
                    if (highlight == 0) {
                        // The pointer is centred vertically on the selected line. The calculation
                        // uses the same thirds split of the 59-pixel area as the text above.
                        pointerPos = (short) (3 + (59 - (Player2.fontHeight << 1)) / 3 + (Player2.fontHeight + 2 - ballSize) / 2);
                    } else if (highlight == 1) {
                        pointerPos = (short) (3 + ((59 - (Player2.fontHeight << 1)) << 1) / 3 + Player2.fontHeight + (Player2.fontHeight + 2 - ballSize) / 2);
                    }
                    DrawQueue.enqueueRegion(1, 115, boxY + pointerPos, 0, 0, 9, 9, 20, (byte) 0, boxLayer + 1);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 射线投射：从点 (px,py) 沿方向 (dx,dy) 发射，找到路径上最近的未入袋球。
     * 命中时返回 {距离, 目标索引, 1}，否则返回 {备用值1, 备用值2, 0}。
     */
    private static long[] findFirstBallOnPath(long px, long py, long dx, long dy,
                                              long fallbackTangent, long fallbackTarget) {
        int found = 0;
        int bestDist = -1;
        int bestIdx = -1;
        // dirLen is the divisor below, so dx and dy must not both be zero.
        int dirLen = (int) DrawQueue.isqrt(dx * dx + dy * dy);
        // The search starts at index 1, so ball 0 is never a hit.
        for (int i = 1; i < ballCount; i++) {
            if (balls[i].status != 0) continue;
            long ox = balls[i].x - px;
            long oy = balls[i].y - py;
            // The cross product divided by |d| gives the perpendicular distance from the ball
            // centre to the ray, in scaled units.
            long perpDistance = Math.abs((-ox * dy + oy * dx) / dirLen);
            // A ball counts only if the ray passes within ballSize of its centre and the ball
            // lies ahead, where the dot product is positive. Balls behind the start point are
            // ignored.
            if (perpDistance <= ballSize * scale && ox * dx + oy * dy > 0) {
                int dist = (int) (DrawQueue.isqrt(ox * ox + oy * oy - perpDistance * perpDistance)
                        - DrawQueue.isqrt((long) ballSize * scale * 2 * ballSize * scale * 2 - perpDistance * perpDistance));
                // The nearest hit wins. When distances are equal, the lower index is kept.
                if (bestDist == -1) {
                    bestDist = dist;
                    bestIdx = i;
                } else if (dist < bestDist) {
                    bestDist = dist;
                    bestIdx = i;
                }
                found = 1;
            }
        }
        if (found == 0) return new long[]{fallbackTangent, fallbackTarget, 0L};
        if (found == 1) return new long[]{bestDist, bestIdx, 1L};
        return new long[]{fallbackTangent, fallbackTarget, 0L};
    }
}
