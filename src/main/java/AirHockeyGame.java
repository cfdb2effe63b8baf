import java.util.Vector;

/**
 * Holds all game state as static fields, so every instance shares one copy except the few instance
 * fields such as costs, hints and the anchorPointsB to D tables.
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
    private static int boundLeft            = 16   * scale;
    private static int boundTop            = 17   * scale;
    private static int boundRight            = 121  * scale;
    private static int boundBottom            = 172  * scale;
    private static int dialogX            = 137  * scale;
    private static int dialogY            = 230  * scale;
    /**
     * Holds the same value as dialogX, 137 * scale, so changing one does not change the other.
     */
    private static int paddleState            = 137  * scale;
    private static int paddleLimitY            = 230  * scale;
    private static int marginX             = 8    * scale;
    private static int marginY             = 8    * scale;
    private static int ballDiameter             = 9    * scale;
    private static int minMove             = 3    * scale;
    public static int difficulty            = 9;
    int panelHeight = 56;
    int pageCount2 = 9;
    public static int maxLevel        = 15;
    public static int currentLevel              = 0;

    private static byte pendingMode;
    private static byte pendingSubMode;
    private static byte pendingStep;

    private static int frameCounter2;
    private static byte repeatCount;
    private static boolean redrawNeeded;
    private static int holdTicks;
    private static int idleTicks;
    static int difficulty2;

    public static int coinCount = 0;
    public static byte[] tileMap = new byte[9];
    public static byte tileCursor;
    byte phase = 0;
    public static byte difficulty3 = 0;
    public static int score;
    public static int score2;
    public static boolean completed = false;
    public static byte lives;

    byte[] costs = new byte[9];


    public static byte cursor2 = 0;
    byte[] hints = new byte[9];


    public static byte menuState = 0;


    static byte hintState = 0;


    public static byte gameMode;


    public static byte[] ballFlags = new byte[9];


    private static byte lastItem;


    /**
     * The seven tables from powerLevels to angleTable are read in parallel and each has seven
     * entries, so a new entry must go into every one of them to keep them aligned.
     */
    public static short[] powerLevels = new short[]{200, 220, 260, 280, 300, 320, 400};
    private static short[] attackRangeX = new short[]{50, 60, 70, 80, 90, 100, 150};
    private static short[] attackRangeY = new short[]{50, 60, 70, 80, 90, 100, 150};
    private static byte[] levelTable = new byte[]{1, 1, 1, 1, 1, 2, 2};
    private static short[] baseSpeeds = new short[]{100, 100, 105, 105, 110, 110, 130};
    static byte[] angleTable = new byte[]{23, 26, 28, 31, 34, 37, 40};
    /**
     * Holds nine entries, matching the nine-entry byte arrays such as tileMap and ballFlags rather
     * than the seven-entry tables above it.
     */
    public static short[] ballMasses = new short[]{200, 100, 100, 200, 250, 180, 500, 500, 180};
    private static byte subState;
    private static byte menuCursor;
    private static int cursor;
    private static byte dialogMode;

    private static int currentGear;
    private static int currentSpeed;
    private static byte animTypeA;
    private static byte aimMode;
    private static int animTimer;
    private static byte animStep;
    private static byte flagB;
    private static byte flagC;
    private static short frameCounter;
    private static int frameTimer;
    private static byte flagD;
    private static byte cursorX;
    private static byte cursorY;
    private static byte cashPoints;
    private static short awardGiven;
    private static byte ballGrabbed;
    public static byte aiMode;
    private static Vector messages = new Vector();
    private static Vector messageArgs = new Vector();
    private static byte bonusStage;
    private static byte freezeTimer;
    private static short comboCount;
    static int bestScore;
    public static int cueHitFlag;
    private static int eventTimer;
    private static byte kickState;
    private static byte eventFlag;
    private static Ball[] balls;
    private static short ballCount;
    private static short activeBall;

    private static Ball[] powerList;
    private static byte extraBallMode;
    private static boolean active2;
    private static long targetX;
    private static long targetY;
    private static long powerTarget;
    private static int bonusTimer;

    private static Vector candidateShots = new Vector();

    private static int itemCount;
    private static byte bounceCount;
    private static byte awayCount;
    private static byte itemFlagC;
    private static byte hoverIndex;
    private static byte ballsOnTable;
    /**
     * Sized 17 like buttonBuffer; awayOrder and ballLaunchDelay hold values up to 17, which is one
     * past the last valid index of a 17-byte array.
     */
    private static byte[] collected = new byte[17];
    private static byte ballsPocketed;
    public static byte controlMode;
    private static String message = new String();
    private static int messageTicks;
    private static short messageProgress;
    private static byte loopCounter;
    private static byte done;
    private static int bonusFlag;
    private static byte[] buffer = new byte[10];


    public static int pageCount;
    public static int pageIndex;
    public static int pageDone;

    private static long startTime;
    private static long lastTime;
    private static long elapsedTime;
    private static long pauseTime;
    private static long resumeTime;
    private static long frameTime;
    private static byte drawMode;
    private static byte bonus;
    private static short bonusA;
    private static short bonusB;
    private static int cooldown;
    private static boolean animating;
    private static int delayCounter;
    private static int delayLimit;
    private static int chargeT;
    private static int ballSpeedFactor;
    private static int dampingFactor;
    private static int bounceLimit;
    private static int hudValueG;
    private static int foulThreshold;

    private static long lastPower;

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

    /**
     * Each row is a pair of small steps of 0 to 3; row 0 is the zero vector, and the other twelve
     * rows cover every pair with a first step of 0 and a second of 1 to 3, or both steps 1 to 3.
     */
    private static byte[][] dirVectors = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {1, 1}, {1, 2}, {1, 3}, {2, 1}, {2, 2}, {2, 3},
            {3, 1}, {3, 2}, {3, 3}};
    /**
     * Thirteen rows, one per dirVectors entry; each row holds four pairs of values.
     */
    private static byte[][] spawnTable = {{0, 0, 5, 0, 7, 0, 10, 0}, {0, 1, 3, 0, 7, 7, 10, 7}, {0, 2, 4, 0, 6, 1, 9, 1},
            {0, 3, 3, 4, 7, 1, 10, 1}, {2, 0, 3, 1, 6, 2, 10, 6}, {2, 1, 4, 1, 7, 3, 10, 5}, {2, 2, 3, 5, 7, 2, 9, 0},
            {2, 7, 3, 2, 6, 3, 11, 0}, {1, 0, 4, 2, 7, 4, 10, 4}, {2, 3, 3, 6, 8, 0, 9, 3}, {2, 6, 3, 3, 6, 0, 10, 2},
            {2, 5, 4, 3, 7, 5, 10, 3}, {2, 4, 3, 7, 7, 6, 9, 2}};
    /**
     * Twelve counts, one fewer than the thirteen rows of dirVectors and spawnTable, so an index of
     * 12 reaches past its end.
     */
    private static byte[] dirCounts = {4, 1, 8, 8, 4, 1, 4, 8, 1, 4, 8, 1};


    private static byte[][] cellLinks;
    private static int nextIndex = 0;


    /**
     * Negative one pixel in fixed point, -1024; subtracting a multiple of it adds that many
     * pixels, so each row step below is one pixel shorter than rowCount.
     */
    private static int negUnit = -1 * scale;
    private static int rowCount = 9;
    private static int startX = 68 * scale;
    private static int originY = 74 * scale;

    private static int startY = 137 * scale;

    /**
     * Positions are built from startX and originY in steps of rowCount pixels. Each row moves up
     * by rowCount * scale + negUnit, which is (9 - 1) * 1024 = 8192 units, so the second row sits
     * at originY - 8192. Column offsets step by half of rowCount; the integer division -rowCount /
     * 2 gives -4, not -4.5, so left half-steps come out one pixel narrower than right ones.
     */
    private static int[][] anchorPoints = {{startX, originY},
            {startX + rowCount * scale, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX + (rowCount * scale) / 2, originY - rowCount * scale - negUnit},
            {startX + (rowCount * scale) / 2, originY - ((rowCount * 3) * scale) - (negUnit * 3)},
            {startX + (-(rowCount << 1)) * scale, originY - ((rowCount << 2) * scale) - (negUnit << 2)},
            {startX + ((rowCount * 3) / 2) * scale, originY - ((rowCount * 3) * scale) - (negUnit * 3)},
            {startX + (-rowCount) * scale, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX + (-rowCount / 2) * scale, originY - rowCount * scale - negUnit},
            {startX + ((rowCount << 1)) * scale, originY - ((rowCount << 2) * scale) - (negUnit << 2)},
            {startX, originY - ((rowCount << 2) * scale) - (negUnit << 2)},
            {startX + (-(rowCount * 3) / 2) * scale, originY - ((rowCount * 3) * scale) - (negUnit * 3)},
            {startX + (-rowCount) * scale, originY - ((rowCount << 2) * scale) - (negUnit << 2)},
            {startX + rowCount * scale, originY - ((rowCount << 2) * scale) - (negUnit << 2)},
            {startX + (-rowCount / 2) * scale, originY - ((rowCount * 3) * scale) - (negUnit * 3)}
    };


    /**
     * Instance copies sized 10, 6 and 9 that reuse points from anchorPoints; the static fields
     * they read are set above, so Java's textual initialization order gives them their values
     * before these arrays are built.
     */
    private int[][] anchorPointsB = {{startX, originY},
            {startX + rowCount * scale, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX + (rowCount * scale) / 2, originY - rowCount * scale - negUnit},
            {startX + (rowCount * scale) / 2, originY - ((rowCount * 3) * scale) - (negUnit * 3)},
            {startX + ((rowCount * 3) / 2) * scale, originY - ((rowCount * 3) * scale) - (negUnit * 3)},
            {startX + (-rowCount) * scale, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX + (-rowCount / 2) * scale, originY - rowCount * scale - negUnit},
            {startX + ((-rowCount * 3) / 2) * scale, originY - ((rowCount * 3) * scale) - (negUnit * 3)},
            {startX + (-rowCount / 2) * scale, originY - ((rowCount * 3) * scale) - (negUnit * 3)}
    };

    private int[][] anchorPointsC = {{startX, originY},
            {startX + rowCount * scale, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX + (rowCount * scale) / 2, originY - rowCount * scale - negUnit},
            {startX + (-rowCount) * scale, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX + (-rowCount / 2) * scale, originY - rowCount * scale - negUnit}
    };

    private int[][] anchorPointsD = {{startX, originY},
            {startX + rowCount * scale, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX + (rowCount * scale) / 2, originY - rowCount * scale - negUnit},
            {startX + (rowCount * scale) / 2, originY - (rowCount * 3) * scale - (negUnit * 3)},
            {startX + (-rowCount) * scale, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX, originY - (rowCount << 1) * scale - (negUnit << 1)},
            {startX + (-rowCount / 2) * scale, originY - rowCount * scale - negUnit},
            {startX + (-rowCount / 2) * scale, originY - (rowCount * 3) * scale - (negUnit * 3)},
            {startX, originY - ((rowCount << 2) * scale) - (negUnit << 2)}
    };
    private static int cursorFlagSpeed;
    private static boolean cursorFlag;

    /**
     * Six points listed as left and right pairs for the top, middle and bottom of the table; the
     * middle pair sits further out, at 9 and 127 pixels.
     */
    private static int[][] corners = {{13 * scale, 12 * scale}, {124 * scale, 12 * scale},
            {9 * scale, 94 * scale}, {127 * scale, 94 * scale},
            {13 * scale, 176 * scale}, {124 * scale, 176 * scale}};

    public static LevelData menuScreen = new LevelData();

    private static boolean active3;

    public static Achievements renderer = new Achievements();
    public static PoolGame player;
    public static Player2 board;
    public static byte ballPhase;
    private static String message2;
    private static byte keyA;
    private static byte keyB;
    private static byte hold;
    private static byte hasQueue;
    private static byte animTick2;
    private static byte keyF;
    /**
     * ballLaunchDelay and awayOrder list the same six values in different orders, so they must
     * keep the same set when either one is edited.
     */
    private static byte[] ballLaunchDelay = {2, 7, 4, 11, 14, 17};
    private static byte[] awayOrder = {7, 2, 11, 4, 17, 14};
    private static byte cooldown2;
    private static byte colorIndex;
    private static byte blinkTick;
    /**
     * Six points in the same top, middle and bottom pairing as corners, but at larger screen
     * positions.
     */
    private static int[][] buttonBounds = {{20 * scale, 21 * scale},
            {146 * scale, 21 * scale},
            {16 * scale, 160 * scale},
            {150 * scale, 147 * scale},
            {20 * scale, 272 * scale},
            {146 * scale, 272 * scale}};

    private static byte[] buttonBuffer = new byte[17];
    private static byte buttonFlagA;
    private static byte animFrame2;
    private static byte animState;
    private static byte buttonFlagD;
    private static int barX = 31;
    private static int barY = 215;
    /**
     * Colours are 0xRRGGBB with no alpha byte.
     */
    private static int[] palette = {0xffffff,
            0xffff00,
            0xff00ff,
            0x800000};
    private static int helpShown;
    private static short animTick;
    private static int fontStyle = 3;
    private static int delayCounter2 = 0;
    private static byte cursorIndex;
    /**
     * Six pixel offsets, not scaled, one for each of the six entries in corners and buttonBounds.
     */
    private static byte[][] ballOffsets = {{-12, -13}, {-14, -13}, {-4, -18}, {-14, -13}, {0, -30}, {-18, -30}};
    public static byte animFrame;
    public static short fieldWidth;
    private static byte aiReady;
    private static byte cooldown3;
    private static byte resetFlag;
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
    private static Vector actionQueue = new Vector();
    private static byte clickFlag;



    public static byte pauseFlag;
}
