/*
 * Queues 2D drawing through DrawQueue for a table game's overlay effects: number glyphs, composite
 * sprites built from packed part tables, banners, score boards, bonus-pocket stars, moving
 * streaks, a loading screen, screen shake and flash. Two per-frame lists drive most of it.
 * processEvents advances every entry of the static events vector, so several effects play at once.
 * updateQueue plays only the head of the per-instance queue, so panels run one after another. Each
 * call draws one frame and steps a counter, and end steps hand off to Player2, AirHockeyGame and
 * Achievements. loadTables must run before any composite sprite appears.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PoolGame {
	/**
	 * Part tables for the appear, close-up, appear-frame and pocket effects. All four stay null
	 * until loadTables fills them, and drawSprites draws nothing for a null table. Each row is two
	 * header values followed by 5-value parts whose first value indexes the matching Rects table.
	 */
	private static short[][] appearEffectParts;
    /**
     * Source rectangles {x, y, width, height} referenced by the part rows. They are allocated here
     * but hold zeros until loadTables writes them. drawSprites passes every entry through
     * DrawQueue.toUnsigned, and several stored values are negative as Java bytes.
     */
    private static byte[][] appearEffectRects = new byte[14][4];
    /**
     * Ten rows, read only by updateStreaks for its two close-up figures.
     */
    private static short[][] closeUpParts;
    /**
     * 19 rectangles, indices 0..18, which covers every index the close-up parts refer to.
     */
    private static byte[][] closeUpRects = new byte[19][4];
    /**
     * Nine rows, one per drawAppearFrame frame 0..8.
     */
    private static short[][] appearFrameParts;
    private static byte[][] appearFrameRects = new byte[11][4];
    /**
     * Twelve rows; drawPocketEffect and event type 12 reach rows 0..7 through their eight-entry
     * offset tables.
     */
    private static short[][] pocketEffectParts;
    private static byte[][] pocketEffectRects = new byte[9][4];
		
	/**
	 * Counter for updateCoinReward. Each animation frame lasts two calls, so 16 calls take it from
	 * 0 to the payout.
	 */
	byte rewardFrame;
	/**
	 * Coins shown by the reward digits and credited through AirHockeyGame.addCoins when the
	 * animation ends.
	 */
	int rewardCoins;
	/**
	 * A nonzero value lets updateCoinReward run; it is set back to 0 on the call that pays the
	 * reward.
	 */
	byte rewardActive;
	/**
	 * Live streaks as long[] {x, speed, y, age, length}. Two are added on each updateStreaks call,
	 * and each is dropped when its age reaches maxAge.
	 */
	private Vector streaks = new Vector();
	/**
	 * Static, so stopping or starting streaks through one instance is seen by every instance's
	 * updateStreaks.
	 */
	private static boolean streaksStopped;
	/**
	 * Lower and upper arguments passed to DrawQueue.randomBetween for each new streak's speed.
	 */
	private short minStreakSpeed;
	private short maxStreakSpeed;
	/**
	 * Age at which a streak is removed; initStreaks sets it to 50.
	 */
	private static byte maxAge;
	/**
	 * Height of the black band that updateStreaks clears, and the largest y offset a new streak
	 * can get below baseY.
	 */
	private static int bandHeight;
	/**
	 * Top of the streak band; startStreaks sets it to 0.
	 */
	private int baseY;
	/**
	 * Layer for the band and the streaks; the close-up figures use the layer above it.
	 */
	private static int streakLayer;
	/**
	 * updateStreaks shows its close-up figures only while tick - 5 is a valid row of its 20-row
	 * tables, i.e. ticks 5..24. startStreaks and stopStreaks set it to 0.
	 */
	short tick;
	
	/**
	 * Each element is a byte[1] holding a pocket number 0..5 that indexes pocketPositions.
	 */
	Vector bonusPockets = new Vector();
	/**
	 * Drives the shared star blink: the frame is starBlinkTick % 3, and the counter wraps to 0
	 * once it passes 100.
	 */
	private byte starBlinkTick;
	/**
	 * Static count of bonus pockets collected. collectBonusPocket adds one per hit and
	 * resetBonusPockets sets it to 0.
	 */
	static byte bonusPocketCount;
	/**
	 * While this is 0, dealBonusPockets returns without touching the list. resetBonusPockets sets
	 * it to 1 and disableBonusPockets sets it to 0.
	 */
	byte bonusPocketsOn;
	/**
	 * Six pocket centres {x, y} in table coordinates, indexed by pocket number. Callers subtract
	 * AirHockeyGame.scrollX from x but not from y.
	 */
	private short[][] pocketPositions = {
		{14, 12}, {124, 12}, {10, 94}, {127, 94}, {14, 176}, {124, 176}
	};
	
	/**
	 * Static, so every instance and the static helpers share one list; processEvents advances each
	 * entry on every call.
	 */
	public static Vector events = new Vector();
	/**
	 * Per-instance panel queue with six-slot entries whose slot 1 carries an id. updateQueue plays
	 * only element 0, so later entries wait.
	 */
	private Vector queue = new Vector();
	/**
	 * Banner index 0..3 drawn by updateWordBanner; index 3 also triggers the foul message when it
	 * ends.
	 */
	private byte wordBanner;
	/**
	 * Counts calls since showWordBanner; the banner hides once this reaches 10.
	 */
	private byte wordBannerTick;
	byte wordBannerShown;
	
	/**
	 * Digit 0..9 shown by drawFoulPoints.
	 */
	private byte foulPoints;
	/**
	 * Index into drawFoulPoints' 17-entry labelY table.
	 */
	private byte foulLabelStep;
	private byte foulLabelOn;
	/**
	 * Code 0..4 that selects the message queued when banner 3 ends; clearFoulReason sets it to -1.
	 */
	private byte foulReason;
	/**
	 * Calls since startLoad. drawLoading shows the wait text for ticks 0..8 and acts on loadTarget
	 * from tick 9.
	 */
	private static short loadTick;
	/**
	 * Target code read by drawLoading's dispatch.
	 */
	private static short loadTarget;
	/**
	 * A nonzero value makes drawItemUnlock draw.
	 */
	byte itemUnlockOn;
	/**
	 * drawItemUnlock counts this up to 100 and then holds it there.
	 */
	byte itemUnlockTick;
	/**
	 * Item id passed to Player2.drawItemSlot and Player2.itemLabel.
	 */
	int unlockedItem;
	/**
	 * Shake state: on flag, tick counter, last tick, and the pixel amplitude written to
	 * Player2.scrollY.
	 */
	private static byte shakeOn;
	private static byte shakeTick;
	private static byte shakeMax;
	private static byte shakeAmp;
	/**
	 * Flash state read by drawFlash; a flash stays on for four calls.
	 */
	private static byte flashOn;
	private static byte flashTick;
	
	/**
	 * Queues one frame of a card popup. Frame 0 shows only the short stamp strip. Frames 1 and 2
	 * widen the strip and add a model image from modelCardRects, from larger to smaller, plus a
	 * ball icon. Frames 3 and 7 show the smallest image, and frames 4..6 swap in cardParams' three
	 * images for the same type. typeCode counts from 1 because rows are read at typeCode - 1 (so
	 * 1..9), and cardType picks ballIcons row 0 or 1. Frames outside 0..7 queue nothing.
	 */
	static void drawPlayerCard(byte frame, byte typeCode, byte cardType) {
		short[][][] modelCardRects = {
			{{0, 1, 27, 66}, {0, 67, 22, 54}, {0, 126, 18, 43}},
			{{28, 1, 57, 68}, {22, 67, 47, 56}, {20, 126, 37, 44}},
			{{84, 0, 57, 67}, {70, 68, 46, 55}, {57, 127, 37, 45}},
			{{141, 0, 54, 67}, {115, 69, 43, 54}, {95, 127, 36, 44}},
			{{195, 0, 57, 67}, {158, 68, 46, 55}, {132, 126, 38, 46}},
			{{252, 0, 56, 67}, {204, 68, 44, 55}, {170, 126, 37, 45}},
			{{307, 0, 57, 68}, {249, 67, 45, 56}, {208, 127, 37, 45}},
			{{364, 0, 55, 67}, {294, 68, 44, 55}, {247, 127, 35, 45}},
			{{419, 0, 54, 68}, {339, 68, 45, 55}, {284, 126, 38, 46}}
		
	};
	short [][][] cardParams = new short[][][]{
//	  x, y, width, height
		{{0, 0, 18, 44}, {19, 1, 18, 43}, {40, 1, 19, 43}},
		{{60, 0, 36, 44}, {98, 0, 36, 44}, {136, 0, 36, 44}},
		{{173, 0, 37, 45}, {210, 0, 37, 45}, {247, 0, 37, 45}},
		{{284, 0, 36, 45}, {0, 46, 36, 45}, {36, 46, 36, 45}},
		{{73, 46, 38, 46}, {111, 46, 38, 46}, {149, 46, 38, 46}},
		{{187, 46, 37, 45}, {224, 46, 37, 45}, {261, 46, 37, 45}},
		{{298, 46, 37, 45}, {0, 93, 37, 45}, {37, 93, 37, 45}},
		{{74, 93, 35, 45}, {110, 93, 35, 45}, {146, 93, 35, 45}},
		{{181, 92, 38, 46}, {219, 92, 38, 46}, {257, 92, 38, 46}}
	};
	// Two 61 x 31 icons, chosen by cardType.
	short [][] ballIcons = new short [][]{
//	{  x, y, width, height  }
	{1, 0, 61, 31},
	{63, 0, 61, 31}
	};
	// Three widths of one strip, 11, 68 and 130 px, all ending at source x 130. Each wider frame
	// therefore reveals more of the strip towards the left.
	short [][] stamps = {{ 119, 0, 11, 10},
			{62, 0, 68, 10},
			{0, 0, 130, 10}};
		
		switch(frame){
		case 0:{
			DrawQueue.enqueueRegion(131, 100, 167, stamps[0][0], stamps[0][1], stamps[0][2], stamps[0][3], 20, (byte)0, 1000);
		}
		break;
		case 1:{
			DrawQueue.enqueueRegion(131, 100, 167, stamps[1][0], stamps[1][1], stamps[1][2], stamps[1][3], 20, (byte)0, 1000);
		
			DrawQueue.enqueueRegion(130, 175, 130, modelCardRects[typeCode - 1][0][0], modelCardRects[typeCode - 1][0][1], modelCardRects[typeCode - 1][0][2], modelCardRects[typeCode - 1][0][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(129, 265, 130, ballIcons[cardType][0], ballIcons[cardType][1], ballIcons[cardType][2], ballIcons[cardType][3], 20, (byte)0, 1000);
		}
		break;
		case 2:{
			DrawQueue.enqueueRegion(131, 174, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(130, 181, 130, modelCardRects[typeCode - 1][1][0], modelCardRects[typeCode - 1][1][1], modelCardRects[typeCode - 1][1][2], modelCardRects[typeCode - 1][1][3], 20, (byte)0, 1000);
			// From frame 2 on, the ball icon uses layer 999 while the stamp and the card use 1000.
			DrawQueue.enqueueRegion(129, 208, 130, ballIcons[cardType][0], ballIcons[cardType][1], ballIcons[cardType][2], ballIcons[cardType][3], 20, (byte)0, 999);
		}
		break;
		case 3:
		case 7:{
			DrawQueue.enqueueRegion(131, 163, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(130, 184, 130, modelCardRects[typeCode - 1][2][0], modelCardRects[typeCode - 1][2][1], modelCardRects[typeCode - 1][2][2], modelCardRects[typeCode - 1][2][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(129, 217, 130, ballIcons[cardType][0], ballIcons[cardType][1], ballIcons[cardType][2], ballIcons[cardType][3], 20, (byte)0, 999);
			
		}
		break;
		case 4:{
			DrawQueue.enqueueRegion(131, 163, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, 1000);
			// Frames 4..6 keep the frame-3 positions but take the card image from cardParams, one
			// column per frame, drawn at x 132 instead of 130.
			DrawQueue.enqueueRegion(132, 184, 130, cardParams[typeCode - 1][0][0], cardParams[typeCode - 1][0][1], cardParams[typeCode - 1][0][2], cardParams[typeCode - 1][0][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(129, 217, 130, ballIcons[cardType][0], ballIcons[cardType][1], ballIcons[cardType][2], ballIcons[cardType][3], 20, (byte)0, 999);
		}
		break;
		case 5:{
			DrawQueue.enqueueRegion(131, 163, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(132, 184, 130, cardParams[typeCode - 1][1][0], cardParams[typeCode - 1][1][1], cardParams[typeCode - 1][1][2], cardParams[typeCode - 1][1][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(129, 217, 130, ballIcons[cardType][0], ballIcons[cardType][1], ballIcons[cardType][2], ballIcons[cardType][3], 20, (byte)0, 999);
		}
		break;
		case 6:{
			DrawQueue.enqueueRegion(131, 163, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(132, 184, 130, cardParams[typeCode - 1][2][0], cardParams[typeCode - 1][2][1], cardParams[typeCode - 1][2][2], cardParams[typeCode - 1][2][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(129, 217, 130, ballIcons[cardType][0], ballIcons[cardType][1], ballIcons[cardType][2], ballIcons[cardType][3], 20, (byte)0, 999);
			
		}
	}
	}
	
	/**
	 * Queues one frame of a count panel. Frame 0 shows only the short stamp strip. Frame 1 uses a
	 * wider strip with style 7 digits, frame 2 the full strip with style 8 digits, and frames 3..7
	 * the full strip with style 9 digits. kind 0..2 picks the icon from modelCardRects, and count
	 * is drawn two layers above the strip. updateQueue feeds frames 0..6 and then holds frame 7.
	 */
	private static void drawPotPanel(byte frame, byte count, byte kind, short layer){
		short[][] modelCardRects = new short[][]{{0, 0, 62, 32},{62, 0, 62, 32},{124, 0, 62, 32}};
		short[][] stamps = {{ 119, 0, 11, 10},
						{62, 0, 68, 10},
						{0, 0, 130, 10}};
		int extraOffsetY = 0;
		// kind 2 shifts the icon up 18 px and skips the number, because it has no value to
		// show.
		if(kind == 2){
			extraOffsetY = -18;
		}
		switch(frame){
		case 0:{
			DrawQueue.enqueueRegion(131, 100, 167, stamps[0][0], stamps[0][1], stamps[0][2], stamps[0][3], 20, (byte)0, layer);			
		}
		break;
		case 1:{
			DrawQueue.enqueueRegion(131, 100, 167, stamps[1][0], stamps[1][1], stamps[1][2], stamps[1][3], 20, (byte)0, layer);
			if (kind != 2){
				// The digit x works out to 232 here, 227 in frame 2 and 222 in later frames.
				// Styles 7..9 draw from the ones digit leftwards, so that x is where the last
				// digit lands.
				drawDigits(7, count, 60 + 100 + 72, 120 + 40, 0, layer + 2);
			}
			// Frame 1 puts the icon on the fixed layer 1000, while frames 2 and later use layer +
			// 1.
			DrawQueue.enqueueRegion(129, 165 + 100 + extraOffsetY, 130, modelCardRects[kind][0], modelCardRects[kind][1], modelCardRects[kind][2], modelCardRects[kind][3], 20, (byte)0, 1000);
		}
		break;
		case 2:{
			DrawQueue.enqueueRegion(131, 174, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, layer);
			if (kind != 2){
				drawDigits(8, count, 65 + 100 + 62, 120 + 40, 0, layer + 2);
			}
			DrawQueue.enqueueRegion(129, 108 + 100 + extraOffsetY, 130, modelCardRects[kind][0], modelCardRects[kind][1], modelCardRects[kind][2], modelCardRects[kind][3], 20, (byte)0, layer + 1);
		}
		break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:{
			DrawQueue.enqueueRegion(131, 163, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, layer);
			if (kind != 2){
				// Example: count 12 in frame 3 uses style 9 at tx 222, which puts 2 at x 222 and 1
				// at x 184.
				drawDigits(9, count, 70 + 100 + 52, 120 + 40, 0, layer + 2);
			}
			DrawQueue.enqueueRegion(129, 117 + 100 + extraOffsetY, 130, modelCardRects[kind][0], modelCardRects[kind][1], modelCardRects[kind][2], modelCardRects[kind][3], 20, (byte)0, layer + 1);
			
		}
	}
	}
	
	/**
	 * Fills the four part tables and writes every entry of their rect tables. This must run before
	 * drawAppearEffect, drawAppearFrame, drawPocketEffect, drawFrame, the streak close-ups or
	 * event type 12 draw anything. Calling it again builds new part arrays and rewrites the same
	 * rect values.
	 */
	public static void loadTables(){
	// Row layout example: row 4 is {51, 44, 5, 0, 0, 0, 0}, two header values and then one part
	// using rect 5 at offset (0, 0) with transform 0. Its header matches the 51 x 44 size written
	// to rect 5 below.
	appearEffectParts = new short[][] {{182, 167, 0, 73, 0, 90, 0, 0, 24, 24, 139, 0, 0, 0, 71, 163, 0, 0, 13, 120, 150, 0, 0, 56, 150, 107, 0, 0, 115, 147, 48, 0, 0, 154, 115, 9, 0, 0, 163, 59, 0, 0, 0, 133, 13, 30, 0}, {122, 117, 1, 26, 4, 84, 0, 1, 1, 32, 109, 0, 1, 0, 68, 110, 0, 1, 21, 95, 89, 0, 1, 57, 105, 53, 0, 1, 92, 92, 18, 0, 1, 110, 59, 0, 0, 1, 101, 25, 9, 0, 1, 67, 0, 43, 0}, {90, 86, 2, 9, 10, 70, 0, 2, 0, 35, 79, 0, 2, 6, 61, 73, 0, 2, 30, 75, 49, 0, 2, 59, 71, 20, 0, 2, 79, 53, 0, 1, 2, 79, 27, 0, 0, 2, 64, 6, 15, 0, 2, 36, 0, 43, 0}, {64, 62, 3, 12, 3, 43, 0, 3, 0, 16, 55, 0, 3, 0, 34, 55, 0, 3, 12, 49, 43, 0, 3, 30, 53, 25, 0, 3, 48, 46, 7, 0, 3, 55, 29, 0, 0, 3, 51, 11, 4, 0, 3, 33, 0, 22, 0}, {51, 44, 5, 0, 0, 0, 0}, {56, 56, 13, 0, 0, 0, 0}, {76, 76, 6, 0, 0, 0, 0}, {81, 81, 10, 40, 0, 0, 0, 11, 6, 62, 41, 0, 12, 0, 2, 54, 0}, {18, 18, 8, 0, 0, 9, 0, 8, 9, 0, 0, 1, 8, 0, 9, 9, 2, 8, 9, 9, 0, 3}, {32, 32, 4, 9, 8, 10, 0, 7, 0, 0, 16, 0, 7, 16, 0, 0, 1, 7, 0, 16, 16, 2, 7, 16, 16, 0, 3}, {56, 56, 4, 21, 21, 22, 0, 9, 0, 0, 28, 0, 9, 28, 0, 0, 1, 9, 0, 28, 28, 2, 9, 28, 28, 0, 3}, {13, 16, 4, 0, 0, 0, 0}};
        appearEffectRects[0][0] = 0;
        appearEffectRects[0][1] = 1;
        appearEffectRects[0][2] = 19;
        appearEffectRects[0][3] = 17;
        appearEffectRects[1][0] = 20;
        appearEffectRects[1][1] = 4;
        appearEffectRects[1][2] = 12;
        appearEffectRects[1][3] = 12;
        appearEffectRects[2][0] = 33;
        appearEffectRects[2][1] = 4;
        appearEffectRects[2][2] = 11;
        appearEffectRects[2][3] = 11;
        appearEffectRects[3][0] = 45;
        appearEffectRects[3][1] = 4;
        appearEffectRects[3][2] = 9;
        appearEffectRects[3][3] = 9;
        appearEffectRects[4][0] = 56;
        appearEffectRects[4][1] = 1;
        appearEffectRects[4][2] = 13;
        appearEffectRects[4][3] = 16;
        appearEffectRects[5][0] = 76;
        appearEffectRects[5][1] = 0;
        appearEffectRects[5][2] = 51;
        appearEffectRects[5][3] = 44;
        appearEffectRects[6][0] = 0;
        appearEffectRects[6][1] = 18;
        appearEffectRects[6][2] = 76;
        appearEffectRects[6][3] = 76;
        appearEffectRects[7][0] = 76;
        appearEffectRects[7][1] = 44;
        appearEffectRects[7][2] = 16;
        appearEffectRects[7][3] = 16;
        appearEffectRects[8][0] = 93;
        appearEffectRects[8][1] = 44;
        appearEffectRects[8][2] = 9;
        appearEffectRects[8][3] = 9;
        appearEffectRects[9][0] = 77;
        appearEffectRects[9][1] = 60;
        appearEffectRects[9][2] = 28;
        appearEffectRects[9][3] = 28;
        appearEffectRects[10][0] = 105;
        appearEffectRects[10][1] = 45;
        appearEffectRects[10][2] = 41;
        appearEffectRects[10][3] = 80;
        appearEffectRects[11][0] = 104;
        appearEffectRects[11][1] = 126;
        appearEffectRects[11][2] = 34;
        appearEffectRects[11][3] = 19;
        appearEffectRects[12][0] = 62;
        appearEffectRects[12][1] = 89;
        appearEffectRects[12][2] = 27;
        appearEffectRects[12][3] = 60;
        appearEffectRects[13][0] = 0;
        appearEffectRects[13][1] = 95;
        appearEffectRects[13][2] = 56;
        appearEffectRects[13][3] = 56;
        appearFrameParts = new short[][] {{10, 10, 4, 0, 0, 0, 0}, {75, 10, 4, 0, 0, 65, 0, 9, 9, 3, 0, 0}, {145, 31, 9, 79, 0, 0, 0, 8, 2, 0, 66, 0, 4, 0, 21, 135, 0}, {143, 36, 9, 77, 0, 0, 0, 8, 0, 0, 66, 0, 7, 0, 22, 89, 0, 4, 54, 26, 79, 0}, {159, 34, 9, 77, 0, 16, 0, 8, 0, 0, 82, 0, 7, 0, 22, 105, 0, 6, 54, 22, 2, 0, 4, 149, 13, 0, 0}, {157, 37, 9, 77, 3, 14, 0, 8, 0, 3, 80, 0, 7, 0, 25, 103, 0, 6, 54, 25, 0, 0, 5, 142, 3, 0, 0, 4, 124, 0, 23, 0}, {157, 34, 10, 5, 1, 5, 0, 9, 77, 0, 14, 0, 8, 0, 0, 80, 0, 7, 0, 22, 103, 0, 6, 54, 22, 0, 0, 5, 142, 0, 0, 0}, {159, 36, 3, 0, 13, 151, 2, 3, 151, 8, 0, 1, 10, 6, 2, 6, 0, 9, 78, 1, 15, 0, 8, 1, 1, 81, 0, 7, 1, 23, 104, 0, 6, 55, 23, 1, 0, 5, 143, 1, 1, 0, 3, 0, 1, 151, 0, 1, 7, 0, 79, 0, 3, 151, 1, 0, 1, 3, 0, 19, 151, 2, 1, 7, 35, 79, 0, 1, 79, 0, 7, 0, 1, 79, 35, 7, 0, 3, 151, 19, 0, 3}, {161, 38, 10, 7, 3, 7, 0, 9, 79, 2, 16, 0, 8, 2, 2, 82, 0, 7, 2, 24, 105, 0, 6, 56, 24, 2, 0, 5, 144, 2, 2, 0, 2, 0, 2, 152, 0, 2, 0, 19, 152, 2, 0, 5, 0, 80, 0, 0, 80, 0, 5, 1, 2, 152, 2, 0, 1, 2, 152, 19, 0, 3, 0, 5, 36, 80, 2, 0, 80, 36, 5, 3}};
        appearFrameRects[0][0] = 2;
        appearFrameRects[0][1] = 3;
        appearFrameRects[0][2] = 76;
        appearFrameRects[0][3] = 2;
        appearFrameRects[1][0] = 2;
        appearFrameRects[1][1] = 7;
        appearFrameRects[1][2] = 73;
        appearFrameRects[1][3] = 1;
        appearFrameRects[2][0] = 121;
        appearFrameRects[2][1] = 5;
        appearFrameRects[2][2] = 9;
        appearFrameRects[2][3] = 17;
        appearFrameRects[3][0] = -125;
        appearFrameRects[3][1] = 6;
        appearFrameRects[3][2] = 8;
        appearFrameRects[3][3] = 16;
        appearFrameRects[4][0] = 88;
        appearFrameRects[4][1] = 0;
        appearFrameRects[4][2] = 10;
        appearFrameRects[4][3] = 10;
        appearFrameRects[5][0] = 104;
        appearFrameRects[5][1] = 0;
        appearFrameRects[5][2] = 15;
        appearFrameRects[5][3] = 22;
        appearFrameRects[6][0] = 0;
        appearFrameRects[6][1] = 10;
        appearFrameRects[6][2] = 103;
        appearFrameRects[6][3] = 12;
        appearFrameRects[7][0] = 0;
        appearFrameRects[7][1] = 23;
        appearFrameRects[7][2] = 54;
        appearFrameRects[7][3] = 12;
        appearFrameRects[8][0] = 68;
        appearFrameRects[8][1] = 23;
        appearFrameRects[8][2] = 77;
        appearFrameRects[8][3] = 22;
        appearFrameRects[9][0] = 0;
        appearFrameRects[9][1] = 37;
        appearFrameRects[9][2] = 66;
        appearFrameRects[9][3] = 5;
        appearFrameRects[10][0] = 0;
        appearFrameRects[10][1] = 45;
        appearFrameRects[10][2] = -109;
        appearFrameRects[10][3] = 30;
        pocketEffectParts = new short[][] {{15, 9, 1, 0, 0, 0, 2}, {49, 37, 7, 30, 0, 0, 0, 2, 0, 16, 35, 0, 1, 30, 28, 4, 2}, {48, 51, 7, 0, 0, 29, 0, 8, 29, 16, 0, 0, 1, 1, 27, 32, 0, 2, 32, 47, 2, 0}, {58, 60, 6, 32, 12, 5, 0, 8, 0, 5, 39, 0, 0, 2, 33, 41, 0, 1, 33, 51, 10, 0, 1, 43, 0, 0, 2}, {80, 102, 8, 61, 0, 0, 0, 6, 0, 39, 59, 0, 7, 31, 66, 30, 0, 1, 2, 73, 63, 0, 0, 33, 88, 32, 0, 2, 45, 42, 21, 0, 1, 64, 27, 1, 2}, {82, 112, 6, 61, 0, 0, 0, 2, 0, 83, 68, 0, 7, 0, 51, 63, 0, 1, 30, 103, 37, 2, 8, 30, 76, 33, 0, 7, 41, 24, 22, 2, 1, 42, 52, 25, 0, 2, 62, 36, 6, 0}, {83, 101, 8, 39, 13, 25, 0, 8, 0, 38, 64, 1, 7, 64, 0, 0, 0, 6, 34, 60, 28, 0, 1, 3, 72, 65, 0, 2, 35, 97, 34, 0, 0, 46, 46, 22, 0, 1, 66, 25, 2, 0}, {80, 111, 0, 65, 33, 0, 0, 1, 46, 59, 19, 2, 8, 60, 0, 1, 0, 6, 0, 41, 59, 0, 7, 33, 76, 28, 0, 6, 40, 23, 19, 1, 1, 34, 102, 31, 0, 0, 2, 80, 63, 0}, {40, 57, 7, 21, 0, 0, 0, 8, 0, 15, 21, 1, 2, 23, 31, 3, 0, 1, 3, 48, 22, 0}, {43, 69, 8, 24, 0, 0, 1, 6, 0, 20, 22, 1, 1, 25, 34, 3, 0, 0, 5, 55, 23, 0}, {21, 47, 6, 0, 0, 0, 0, 0, 3, 33, 3, 0}, {58, 112, 7, 15, 28, 24, 0, 8, 0, 67, 39, 1, 6, 37, 0, 0, 0, 1, 38, 38, 5, 2, 2, 19, 62, 25, 0, 0, 7, 98, 36, 0}};
        pocketEffectRects[0][0] = 0;
        pocketEffectRects[0][1] = 0;
        pocketEffectRects[0][2] = 15;
        pocketEffectRects[0][3] = 14;
        pocketEffectRects[1][0] = 16;
        pocketEffectRects[1][1] = 0;
        pocketEffectRects[1][2] = 15;
        pocketEffectRects[1][3] = 9;
        pocketEffectRects[2][0] = 16;
        pocketEffectRects[2][1] = 10;
        pocketEffectRects[2][2] = 14;
        pocketEffectRects[2][3] = 4;
        pocketEffectRects[3][0] = 31;
        pocketEffectRects[3][1] = 1;
        pocketEffectRects[3][2] = 40;
        pocketEffectRects[3][3] = 21;
        pocketEffectRects[4][0] = 5;
        pocketEffectRects[4][1] = 15;
        pocketEffectRects[4][2] = 35;
        pocketEffectRects[4][3] = 19;
        pocketEffectRects[5][0] = 7;
        pocketEffectRects[5][1] = 35;
        pocketEffectRects[5][2] = 33;
        pocketEffectRects[5][3] = 19;
        pocketEffectRects[6][0] = 8;
        pocketEffectRects[6][1] = 55;
        pocketEffectRects[6][2] = 21;
        pocketEffectRects[6][3] = 40;
        pocketEffectRects[7][0] = 48;
        pocketEffectRects[7][1] = 22;
        pocketEffectRects[7][2] = 19;
        pocketEffectRects[7][3] = 33;
        pocketEffectRects[8][0] = 39;
        pocketEffectRects[8][1] = 55;
        pocketEffectRects[8][2] = 19;
        pocketEffectRects[8][3] = 35;
        // Row 3, for example, holds two parts: rect 18 at (0, 0), and rect 3 at (14, 74) with
        // transform 0.
        closeUpParts = new short[][] {{138, 82, 0, 0, 0, 0, 0}, {138, 82, 0, 0, 0, 0, 0, 6, 8, 13, 83, 0, 7, 109, 39, 0, 0}, {138, 82, 0, 0, 0, 0, 0, 8, 42, 13, 86, 0, 9, 8, 54, 92, 0, 10, 116, 39, 0, 0}, {138, 83, 18, 0, 0, 0, 0, 3, 14, 74, 113, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 3, 14, 74, 113, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0, 14, 17, 73, 115, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0, 17, 3, 67, 102, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0, 15, 0, 56, 104, 0, 13, 45, 59, 81, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0, 16, 0, 47, 100, 0, 11, 69, 50, 56, 0, 12, 61, 76, 59, 0}};
        closeUpRects[0][0] = 0;
        closeUpRects[0][1] = 0;
        closeUpRects[0][2] = -118;
        closeUpRects[0][3] = 82;
        closeUpRects[1][0] = -117;
        closeUpRects[1][1] = 0;
        closeUpRects[1][2] = 34;
        closeUpRects[1][3] = 44;
        closeUpRects[2][0] = -117;
        closeUpRects[2][1] = 48;
        closeUpRects[2][2] = 34;
        closeUpRects[2][3] = 31;
        closeUpRects[3][0] = -100;
        closeUpRects[3][1] = 85;
        closeUpRects[3][2] = 11;
        closeUpRects[3][3] = 2;
        closeUpRects[4][0] = -110;
        closeUpRects[4][1] = 90;
        closeUpRects[4][2] = 9;
        closeUpRects[4][3] = 34;
        closeUpRects[5][0] = -98;
        closeUpRects[5][1] = 88;
        closeUpRects[5][2] = 7;
        closeUpRects[5][3] = 49;
        closeUpRects[6][0] = -83;
        closeUpRects[6][1] = 0;
        closeUpRects[6][2] = 47;
        closeUpRects[6][3] = 69;
        closeUpRects[7][0] = -35;
        closeUpRects[7][1] = 2;
        closeUpRects[7][2] = 29;
        closeUpRects[7][3] = 36;
        closeUpRects[8][0] = -82;
        closeUpRects[8][1] = 97;
        closeUpRects[8][2] = 10;
        closeUpRects[8][3] = 20;
        closeUpRects[9][0] = -116;
        closeUpRects[9][1] = -118;
        closeUpRects[9][2] = 38;
        closeUpRects[9][3] = 28;
        closeUpRects[10][0] = -72;
        closeUpRects[10][1] = 102;
        closeUpRects[10][2] = 22;
        closeUpRects[10][3] = 36;
        closeUpRects[11][0] = -78;
        closeUpRects[11][1] = 74;
        closeUpRects[11][2] = 13;
        closeUpRects[11][3] = 6;
        closeUpRects[12][0] = -64;
        closeUpRects[12][1] = 79;
        closeUpRects[12][2] = 18;
        closeUpRects[12][3] = 1;
        closeUpRects[13][0] = -39;
        closeUpRects[13][1] = 69;
        closeUpRects[13][2] = 12;
        closeUpRects[13][3] = 15;
        closeUpRects[14][0] = -48;
        closeUpRects[14][1] = 101;
        closeUpRects[14][2] = 6;
        closeUpRects[14][3] = 3;
        closeUpRects[15][0] = -41;
        closeUpRects[15][1] = 85;
        closeUpRects[15][2] = 34;
        closeUpRects[15][3] = 21;
        closeUpRects[16][0] = -48;
        closeUpRects[16][1] = 106;
        closeUpRects[16][2] = 38;
        closeUpRects[16][3] = 30;
        closeUpRects[17][0] = -45;
        closeUpRects[17][1] = -114;
        closeUpRects[17][2] = 33;
        closeUpRects[17][3] = 9;
        closeUpRects[18][0] = 0;
        closeUpRects[18][1] = 83;
        closeUpRects[18][2] = -118;
        closeUpRects[18][3] = 83;
	}
				
	/**
	 * Draws frame frameIdx of appearEffectParts at layer 1000, shifted by that frame's offset.
	 * AirHockeyGame.scrollX is subtracted from x but not from y, and -1 means no frame. Example:
	 * frame 2 at x 100 lands at 147 - scrollX and y + 47.
	 */
	static void drawAppearEffect(long x, long y, long frameIdx, int anchor){
		if (frameIdx == -1){
			return;
		}
		
		// Twelve offset rows, so frameIdx must be -1 or 0..11.
		short[][] frameParams = new short[][] {{ 0, 0},	{ 35, 31 },	{47, 47	},	{ 62, 58 },	{ 68, 66 },	{63, 60	},	{53, 51	},	{ 52, 48 },	{83, 79	},	{77, 73 },	{65, 60 },	{86, 81}};
		
		drawSprites(52, appearEffectParts, appearEffectRects, (int)x + frameParams[(int)frameIdx][0] - AirHockeyGame.scrollX, (int)y + frameParams[(int)frameIdx][1], (int)frameIdx, true, 1000); 
	}
	
	/**
	 * Draws frame frameIdx of appearFrameParts at layer 1000. The horizontal position comes from
	 * the constant 213 plus the row's x offset, and y gets the row's y offset.
	 */
	static void drawAppearFrame(int x, int y, int frameIdx, int anchor){
		if (frameIdx == -1){
			return;
		}
		// Nine rows, one for each appearFrameParts row.
		short[][] indicatorParams = new short[][] {{0, 0},{ -65, 0 },{-134, 3	},	{ -132, 3 },	{-132, 3	},	{ -132, 0 },	{-132, 3	},	{ -133, 2 },	{-134, 1	}};
		
		drawSprites(51, appearFrameParts, appearFrameRects, 213 + indicatorParams[frameIdx][0], y + indicatorParams[frameIdx][1], frameIdx, true, 1000); 
	}
	
	/**
	 * Draws frame frameIdx of pocketEffectParts at layer 100, shifted by the frame's offset; -1
	 * means no frame.
	 */
	static void drawPocketEffect(int x, int y, int frameIdx, int anchor){
		if (frameIdx == -1){
			return;
		}
		// Eight rows, so the frames are 0..7; event type 12 repeats the same offsets.
		short[][] highlightParams = new short[][] {{0, 0},{ -13, 0 },{-21, -9	},	{ -27, -17 },	{-37, -22	},	{ -55, -32 },	{-41, -23	},	{ -47, -37 }};
		
		drawSprites(162, pocketEffectParts, pocketEffectRects, x + highlightParams[frameIdx][0], y + highlightParams[frameIdx][1], frameIdx, true, 100); 
	}
	
	/**
	 * Queues a type 5 panel with the achievement as its id and a counter of 30. updateQueue counts
	 * it down and shows the notice for 31 calls.
	 */
	final void showBanner(short achievement) {
		enqueue((short)5, achievement, (short)0, (short)30, (short)0, (short)0);
	}
	
	/**
	 * Draws a reward burst frame from appearEffectParts at the given layer; -1 means no frame.
	 */
	public static void drawFrame(long x, long y, long frameIdx, int layer){
		if (frameIdx == -1){
			return;
		}
		
		// Frames 0..4 map to appearEffectParts rows 4..8. Example: frame 2 draws row 6 at (x - 14,
		// y - 19). Unlike drawAppearEffect, no scrollX is subtracted here, so callers pass screen
		// x.
		byte[] frames = new byte[] {	4, 5, 6,	7, 8};
		short[][] frameParams = new short[][] {{0, 0},{ -4, -6 },{-14, -19	},	{ -15, -24 },	{ 15, 14	}};
		
		drawSprites(52, appearEffectParts, appearEffectRects, (int)x + frameParams[(int)frameIdx][0], (int)y + frameParams[(int)frameIdx][1], frames[(int)frameIdx], true, layer); 
	}
    
	/**
	 * Draws one composite sprite from the packed tables. Row frame of spriteData starts with
	 * two header values. Each part after that takes 5 values: spriteIndex row, x offset, y offset,
	 * an unread value and the transform. If loadTables has not run yet, spriteData is null and
	 * nothing is drawn.
	 */
	private static void drawSprites(int imageId, short[][] spriteData, byte[][] spriteIndex, int x, int y, int frame, boolean drawAll, int layer){
    	if (spriteData == null){
    		return;
    	}
    	// Starts at 2 to skip the header values. Trace: for row {51, 44, 5, 0, 0, 0, 0} a single
    	// region from rect 5 goes to (x, y) with transform 0, then j becomes 7 and the loop ends.
    	int j = 2;
    	
    	// each part is 5 values: index row, x, y, unused, transform
    	while(j < spriteData[frame].length){
	        DrawQueue.enqueueRegion(imageId, x + spriteData[frame][j + 1], y + spriteData[frame][j + 2], DrawQueue.toUnsigned(spriteIndex[spriteData[frame][j]][0]), DrawQueue.toUnsigned(spriteIndex[spriteData[frame][j]][1]), DrawQueue.toUnsigned(spriteIndex[spriteData[frame][j]][2]), DrawQueue.toUnsigned(spriteIndex[spriteData[frame][j]][3]), 20, (byte)spriteData[frame][j + 4], layer);
    	    j += 5;
    	}
	}
	    
	/**
	 * Queues number glyphs for number at (tx, ty). Styles 0, 1 and 4 run left to right, using each
	 * glyph's own width. Styles 2 and 3 do the same when alignRight is 0; when it is 1 they start
	 * from the ones digit at tx and move left. Styles 5 and 6 centre fixed-width cells on (tx,
	 * ty), and styles 7..10 start from the ones digit at tx and move left by a fixed cell. Any
	 * other style, or style 2 or 3 with alignRight outside 0 and 1, queues nothing.
	 */
	public static void drawDigits(int style, int number, int tx, int ty, int alignRight, int layer) {
		int[] digits = new int[10];
		int originX = tx;
		
		// Works on the magnitude of number. Only style 3 draws a minus sign afterwards, so other
		// styles drop the sign.
		int value = (number >= 0)? number : -number;
		int digitCount = 0;
		// Collects decimal digits least significant first, at most 10 (enough for any int). Zero
		// still yields one digit 0 because the loop runs at least once. Example: 305 gives digits
		// {5,0,3} and digitCount 3.
		while(digitCount <= 9){
			digits[digitCount] = value % 10;
			value /= 10;
			digitCount++;
			if(value <= 0){
				break;
			}
		}
		if(style == 2){
			byte[][] scoreRect = {{10, 0, 8, 11},{19, 0, 7, 11},{27, 0, 7, 11},
				{35, 0, 7,11}, {43, 0, 8, 11}, {52, 0, 7, 11}, {60, 0, 8, 11},
				{69, 0, 7, 11},	{77, 0, 8, 11}, {86, 0, 8, 11}
				};

			if(alignRight == 0){
				// Draws the most significant digit first. Example: 305 in style 2, where 3 is 7 px
				// wide and 0 is 8 px, puts the glyphs at tx, tx + 7 and tx + 15.
				for(int i = digitCount; i >0; i--){
					DrawQueue.enqueueRegion(93, tx, ty, scoreRect[digits[i - 1]][0], scoreRect[digits[i - 1]][1], scoreRect[digits[i - 1]][2], scoreRect[digits[i - 1]][3], 36, (byte)0, layer);
					tx += scoreRect[digits[i - 1]][2];
				}
			}else if(alignRight == 1){
				for(int i = 0; i < digitCount; i++){
					DrawQueue.enqueueRegion(93, tx, ty, scoreRect[digits[i]][0], scoreRect[digits[i]][1], scoreRect[digits[i]][2], scoreRect[digits[i]][3], 36, (byte)0, layer);
					// The right-aligned path adds a 1 px gap after each glyph, which the
					// left-aligned path does not.
					tx -= scoreRect[digits[i]][2] + 1;
				}
			}
			
		}else if(style == 3){

			byte[][] scoreRect = {{6, 13, 6, 9},{13, 13, 5, 9},{19, 13, 5, 9},
				{25, 13, 5,9}, {31, 13, 6, 9}, {38, 13, 5, 9}, {44, 13, 6, 9},
				{51, 13, 5, 9},	{57, 13, 6, 9}, {64, 13, 6, 9}
				};
			
			if(alignRight == 0){
				for(int i = digitCount; i > 0; i--){
					DrawQueue.enqueueRegion(93, tx, ty, scoreRect[digits[i - 1]][0], scoreRect[digits[i - 1]][1], scoreRect[digits[i - 1]][2], scoreRect[digits[i - 1]][3], 36, (byte)0, layer);
					// Style 3 steps a fixed 7 px whatever the glyph width.
					tx += 7;
				}
				if (number < 0){
					// The minus sign goes 6 px left of the first digit and 5 px higher.
					DrawQueue.enqueueRegion(93, originX - 6, ty - 5, 71, 17, 6, 1, 20, (byte)0, layer);
				}
			}else if(alignRight == 1){
				for(int i = 0; i < digitCount; i++){
					DrawQueue.enqueueRegion(93, tx, ty, scoreRect[digits[i]][0], scoreRect[digits[i]][1], scoreRect[digits[i]][2], scoreRect[digits[i]][3], 40, (byte)0, layer);
					tx -= 7;
				}
				if (number < 0){
					// Here tx ends one 7 px step past the leading digit. Example: -42 at tx 100
					// puts 2 at x 100, 4 at 93, and the sign at 80.
					DrawQueue.enqueueRegion(93, tx - 6, ty - 5, 71, 17, 6, 1, 20, (byte)0, layer);
				}
			}
			
		}else if(style == 1){
			byte[][] scoreRect1 = new byte[][] {	{ 77, 75, 19, 23 },	{ 22, 50, 11, 23 },	{ 33, 49, 19, 23 },	{ 52, 49, 19, 24 },
				{ 71, 50, 18, 23 },	{ 90, 50, 20, 23 },	{ 0, 75, 19, 24 },	{ 19, 75, 18, 23 },	{ 38, 75, 19, 23 },	{ 57, 75, 20, 24 }	};
			
			for(int i = digitCount; i > 0; i--){
				DrawQueue.enqueueRegion(115, tx, ty, scoreRect1[digits[i - 1]][0], scoreRect1[digits[i - 1]][1], scoreRect1[digits[i - 1]][2], scoreRect1[digits[i - 1]][3], 20, (byte)0, layer);
				tx += scoreRect1[digits[i - 1]][2];
			}
			
		}else if(style == 0){
			byte scoreRect0[][] = { {13, 25, 19, 23}, {22, 1, 11, 23}, {33, 0, 19, 23}, {52, 0, 19, 24}, {71, 1, 18, 23},
			{90, 0, 20, 23}, {33, 25, 19, 24}, {52, 25, 18, 23}, {71, 25, 19, 23}, {90, 25, 20, 24}};
			
			for(int i = digitCount; i > 0; i--){
				DrawQueue.enqueueRegion(115, tx, ty, scoreRect0[digits[i - 1]][0], scoreRect0[digits[i - 1]][1], scoreRect0[digits[i - 1]][2], scoreRect0[digits[i - 1]][3], 20, (byte)0, layer);
				tx += scoreRect0[digits[i - 1]][2];
			}
		}else if(style == 4){
			byte[][] scoreRect2 = new byte[][] {{5, 1, 22, 26}, {27, 1, 12, 25}, {40, 0, 21, 26}, {61, 1, 21, 25}, {82, 0, 21, 26}, {0, 28, 22, 26},
			{22, 28, 21, 25}, {44, 28, 20, 26}, {64, 29, 21, 25}, {85, 28, 22, 26}};
			
			for(int i = digitCount; i > 0; i--){
				DrawQueue.enqueueRegion(109, tx, ty, scoreRect2[digits[i - 1]][0], scoreRect2[digits[i - 1]][1], scoreRect2[digits[i - 1]][2], scoreRect2[digits[i - 1]][3], 20, (byte)0, layer);
				tx += scoreRect2[digits[i - 1]][2];
			}
			
		}else if(style == 5){
			// Centres the digits on tx. Example: three digits at tx 160 start at 160 - 18 = 142
			// and end at 178. ty moves up 7, because 15 / 2 is 7 in integers, and each glyph's
			// source x is 12 times its digit.
			tx -= (digitCount * 12) / 2;
			ty -= 15 / 2;
			for (int i = digitCount; i > 0; i--){
				DrawQueue.enqueueRegion(67, tx, ty, 12 * digits[i - 1] , 0, 12, 15, 20, (byte)0, layer);
				tx += 12;
			}
			
		}else if(style == 6){
			// Same centring with 14 x 20 cells, so ty moves up 10.
			tx -= (digitCount * 14) / 2;
			ty -= 20 / 2;
			for (int i = digitCount; i > 0; i--){
				DrawQueue.enqueueRegion(65, tx, ty, 14 * digits[i - 1] ,  0, 14, 20, 20, (byte)0, layer);
				tx +=14;
			}
			
		}else if(style == 7){
			// Styles 7, 8 and 9 read one image in bands at y 0, 69 and 124, with cells 57, 46 and
			// 38 wide. The source x is the digit times the cell width.
			for(int i = 0; i < digitCount; i++){
				DrawQueue.enqueueRegion(127, tx , ty, 57 * digits[i], 0, 57, 67, 40, (byte)0, layer);
				tx -= 57;
			}
		}else if(style == 8){
			for(int i = 0; i < digitCount; i++){
				DrawQueue.enqueueRegion(127, tx , ty, 46 * digits[i], 69, 46, 55, 40, (byte)0, layer);
				tx -= 46;
			}
		}else if(style == 9){
			for(int i = 0; i < digitCount; i++){
				DrawQueue.enqueueRegion(127, tx , ty, 38 * digits[i], 124, 38, 48, 40, (byte)0, layer);
				tx -= 38;
			}
		}else if(style == 10){
			for(int i = 0; i < digitCount; i++){
				// Style 10 works like 7..9, with 13 x 18 cells from a different image.
				DrawQueue.enqueueRegion(48, tx , ty,  13 * digits[i], 0,  13, 18, 40, (byte)0, layer);
				tx -= 13;
			}
		}
	}
	
	/**
	 * Queues the mark that sits beside the reward digits, one region for style 0 or 1; other
	 * styles draw nothing.
	 */
	private static void drawMark(byte style, int x, int y, int layer){
		switch(style){
			case 0: DrawQueue.enqueueRegion(115, x, y, 0, 5, 17, 18, 20, (byte)0, layer); break;
			case 1: DrawQueue.enqueueRegion(115, x, y, 0, 54, 17, 18, 20, (byte)0, layer); break;
		}
	}
	
	/**
	 * Runs the coin reward one step per call while rewardActive is nonzero. It draws the burst,
	 * then the rising digits and mark, and finally credits rewardCoins.
	 */
	final void updateCoinReward(){
		// Row i = frame - 3 selects the digit y and style: the number climbs from y 128 to 72 and
		// switches to style 1 on the last row.
		short[] rowY = {128, 114, 93, 72};
		byte[] digitStyles = {0, 0, 0, 1};
		if(rewardActive == 0){
			return;
		}
		byte[] frameIndex = new byte[] {0, 1, 2, 3, 4, -1, -1, -1};
		// rewardFrame/2 makes each animation frame last two calls. The digits and mark appear only on
		// frames 3..6, for rowY and digitStyles index 0..3; drawFrame has only frames 0..4 (-1: none).
		if(rewardFrame / 2 <= frameIndex.length - 1){
			// Both x positions use scrollX / 2, so the effect moves at half the table's scroll
			// rate.
			drawFrame(95 - AirHockeyGame.scrollX / 2, 95, frameIndex[rewardFrame / 2], 100);
		}
		// Example: rewardFrame 9 is frame 4, so i is 1 and the digits go at y 114 in style 0.
		byte i = (byte)(rewardFrame / 2 - 3);
		if((i < 0) || (i >= 4)){
			// nothing
		}else{
			drawDigits(digitStyles[i], rewardCoins, 93 - AirHockeyGame.scrollX / 2, rowY[i], 0, 101);
			drawMark(digitStyles[i], 77 - AirHockeyGame.scrollX / 2, rowY[i] + 3, 101);

		}
		// rewardFrame is left at 16 after the payout. If it is not set back to 0, a later run
		// skips the animation and pays on its first call.
		rewardFrame++;
		// After frame 7 is done, the one-shot reward is paid. The score achievements are checked
		// against coinsEarned, and achievement 7 is granted every time this path runs.
		if(rewardFrame / 2 > frameIndex.length - 1){
			// rewardActive is cleared before the coins are credited, so this block runs once per
			// activation.
			rewardActive = 0;
			AirHockeyGame.addCoins(rewardCoins);
  			if (Achievements.coinsEarned >= 1000){
				Achievements.unlock(1);
			}
			if (Achievements.coinsEarned >= 10000){
				Achievements.unlock(6);
			}
			Achievements.unlock(7);
		}
		
	}

	/**
	 * Puts the static streak settings into a stopped state with maxAge 50. Nothing moves until
	 * startStreaks clears streaksStopped.
	 */
	public static void initStreaks(){
		streaksStopped = true;
		maxAge = 50;
		bandHeight  = 40;
		streakLayer = 2000;
	}
		
	/**
	 * A new streak starts at x 320, the right edge of the 320-wide band, with age 0.
	 */
	private void addStreak(int color, int y, int speed, int length){
		streaks.addElement(new long[] {320, speed, y, 0, length});
	}
	
	/**
	 * Starts the effect with a band from y 0 to 186, speeds from randomBetween(40, 50) and tick 0.
	 * The list is not cleared here, so any streaks already in it keep moving until they age out.
	 */
	final void startStreaks(int top, int height, int minSpeed, int maxSpeed, int layer){
		baseY = 0;
		bandHeight = 186;
		streaksStopped = false;
		minStreakSpeed = 40;
		maxStreakSpeed = 50;
		streakLayer = 2000;
		tick  = 0;
	}
	
	final void stopStreaks(){
		// Clearing the list means a later startStreaks begins with no streaks on screen.
		streaks.removeAllElements();
		streaksStopped = true;
		tick = 0;
    }
	
	final void updateStreaks(){
		if (streaksStopped) return;
		
		// Clears a black band at baseY before new streaks are added. The band is bandHeight pixels tall
		// and spans the full 320 width.
		DrawQueue.enqueueRect((byte) 1, 0, baseY, 320, bandHeight, true, 20, 0x000000, streakLayer);
		
		// Adds two streaks per call. Each gets its own random speed, a length from
		// randomBetween(10, 40) and a y from randomBetween(5, bandHeight) below baseY.
		int streakSpeed = DrawQueue.randomBetween(minStreakSpeed, maxStreakSpeed);
		int streakLength = DrawQueue.randomBetween(10, 40);
		int offsetY = DrawQueue.randomBetween(5, bandHeight);
		addStreak(320, baseY + offsetY, streakSpeed, streakLength);
		
		streakSpeed = DrawQueue.randomBetween(minStreakSpeed, maxStreakSpeed);
		streakLength = DrawQueue.randomBetween(10, 40);
		offsetY = DrawQueue.randomBetween(5, bandHeight);
		addStreak(320, baseY + offsetY, streakSpeed, streakLength);
		
		// Example: at speed 40, a streak starting at x 320 reaches x 0 after 8 calls and keeps
		// moving left until age 50 removes it.
		for(int i = 0; i < streaks.size(); i++){
		 	long[] streak = (long[]) streaks.elementAt(i);
			// Streak layout is {x, speed, y, age, length}: x moves left by speed each call. A streak
			// is dropped once age reaches maxAge. --i keeps the element that slides into slot i
			// from being skipped.
			streak[0] -= streak[1];
			streak[3]++;
			
			if(streak[3] >= maxAge){
		 	  	streaks.removeElementAt(i);
				--i;
		 	}
			// A streak removed in this pass is still drawn once, because the local array outlives
			// its removal from the list.
			DrawQueue.enqueueRect((byte) 1, (int)streak[0], (int)streak[2], (int)streak[4], 1, true, 20, 0xffffff, streakLayer);
		}
		// Twenty rows {x, y, closeUpParts row} for the first figure, one per tick 5..24. It enters
		// at x 194, holds at 44 while its row changes, and leaves at -91.
		short [][]p = {{194, 76, 0}, {44, 76, 0}, {44, 76, 0},
				{44, 76, 0}, {44, 76, 0}, {44, 76, 0}, {44, 76, 0},
				{44, 76, 0}, {44, 76, 0}, {44, 76, 1}, {44, 76, 1},
				{44, 76, 2}, {44, 76, 2}, {44, 76, 1}, {44, 76, 1},
				{44, 76, 1}, {44, 76, 1}, {44, 76, 1}, {44, 76, 1}, {-91, 76, 1}};

		// Second figure, with the same timing: it enters from -84, holds at 58 while cycling rows
		// 3, 4, 5, 7, 8 and 9, and exits at 198.
		short [][]p2 = {{-84, 171, 3}, {58, 171, 3}, {58, 171, 3},
		{58, 171, 3}, {58, 171, 3}, {58, 171, 4}, {58, 171, 4},
		{58, 171, 3}, {58, 171, 3}, {58, 171, 5}, {58, 171, 5},
		{58, 171, 7}, {58, 171, 7}, {58, 171, 8}, {58, 171, 8},
		{58, 171, 9}, {58, 171, 9}, {58, 171, 5}, {58, 171, 5}, {198, 171, 5}};
		
		byte  i = (byte)(tick - 5);
		  if((i < 0) || (i >= p.length)){
		  	// Nothing
		  }else{
			  // Both figures are shifted by -30 in x and -77 in y, so the first sits at y -1 and
			  // the second at y 94. Example: row 0 of p puts the first figure at x 164.
			  drawSprites(208, closeUpParts, closeUpRects, p[i][0] - 76 + 46, p[i][1] - 77, p[i][2], true, streakLayer + 1);
			  drawSprites(208, closeUpParts, closeUpRects, p2[i][0] - 76 + 46, p2[i][1] - 77, p2[i][2], true, streakLayer + 1);
		  }
	}
	
	/**
	 * Queues a side piece. Types 0 and 1 are single squares from one image. Types 2..5 are a panel
	 * from another image, with a 76 x 26 strip under it and a 30 x 20 piece under the strip's
	 * right end. Types 6 and above draw nothing.
	 */
	static void drawSide(byte type, int x, int y, int layer){
		short[][] bg = {{0, 108, 59, 59}, {0, 0, 107, 107}};
		short[][] bg2 = {{0, 0, 91, 97}, {92, 0, 91, 98}, {0, 99, 91, 92}, {92, 99, 91, 92}, {92, 192, 76, 26}, {55, 193, 30, 20}};
		
		if(type < 2){
			DrawQueue.enqueueRegion(62, x, y, bg[type][0], bg[type][1], bg[type][2], bg[type][3], 20, (byte)0, layer);
		}else if(type < 6){
			DrawQueue.enqueueRegion(61, x, y, bg2[type - 2][0], bg2[type - 2][1], bg2[type - 2][2], bg2[type - 2][3], 20, (byte)0, layer);
			DrawQueue.enqueueRegion(61, x, y + bg2[type - 2][3], bg2[4][0], bg2[4][1], bg2[4][2], bg2[4][3], 20, (byte)0, layer);
			// Example: type 2 at (x, y) puts the 91 x 97 panel at y, the strip at y + 97, and the
			// small piece at (x + 46, y + 123).
			DrawQueue.enqueueRegion(61, x + bg2[4][2] - bg2[5][2], y + bg2[type - 2][3] + bg2[4][3], bg2[5][0], bg2[5][1], bg2[5][2], bg2[5][3], 20, (byte)0, layer);
		}
	}

	/**
	 * Re-arms dealing and zeroes the static collected count; the current star list is left as it
	 * is.
	 */
	final void resetBonusPockets(){
		bonusPocketCount = 0;
		bonusPocketsOn = 1;
	}

	/**
	 * Appends count pocket numbers to bonusPockets; count must be at most 6, the size of picks.
	 * Pick p draws from randomBetween(0, 5 - p). If it matches an earlier pick i, it is replaced
	 * by 6 - p + i.
	 */
	private void pickBonusPockets(byte count){
		byte[] picks = {0, 0, 0, 0, 0, 0};
		if(count == 0){
			return;
		}
		
		byte p;
		for(p = 0; p < count; p++){
			picks[p] = (byte)DrawQueue.randomBetween(0, 6 - p - 1);
			
			for(short i = 0; i < p; i++){
				if(picks[p] == picks[i]){
					// Example with count 2: pick 0 draws 3. Pick 1 draws 3 again, matches i 0 and
					// becomes 6 - 1 + 0 = 5, so pockets 3 and 5 get stars.
					picks[p] = (byte)(5 - p + 1 + i);
				}
			}
		}
		// p equals count here, so exactly count entries are appended to whatever the list already
		// holds.
		for(short i = 0; i < p; i++){
			bonusPockets.addElement(new byte[] {picks[i]});
		}
		// Restarts the blink so the new stars begin on frame 0.
		starBlinkTick = 0;
	}

	/**
	 * extraPockets is added to the one or two pockets a winning roll grants. It must keep the
	 * total at 6 or less for pickBonusPockets, so extraPockets can be at most 4.
	 */
	final void dealBonusPockets(byte extraPockets) {
		if (bonusPocketsOn == 0) {
			return;
		}

		// Only rolls 1 and 2 pick bonus pockets. Any other roll leaves the list empty because it was
		// just cleared.
		byte roll = (byte) DrawQueue.randomBetween(0, 4);
		this.bonusPockets.removeAllElements();
		if (roll == 1) {
			pickBonusPockets((byte) (extraPockets + 1));
		} else if (roll == 2) {
			pickBonusPockets((byte) (extraPockets + 2));
		}
	}
	
	final void disableBonusPockets(){
		bonusPockets.removeAllElements();
		bonusPocketsOn = 0;
	}
	
	final void clearBonusPockets(){
		bonusPockets.removeAllElements();
	}

	/**
	 * Looks for the first star on the given pocket. On a match it counts the hit, tells
	 * Achievements, removes that star, and queues event type 0 with the pocket number as its
	 * value; that value picks the matching row of the event's six offsets. A pocket without a star
	 * changes nothing.
	 */
	final void collectBonusPocket(byte pocket){
		if(bonusPockets.size() == 0){
			return;
		}

		for(int i = 0; i < bonusPockets.size(); i++){
			byte[] d = (byte[]) bonusPockets.elementAt(i);
			if(d[0] == pocket){
				bonusPocketCount++;
				Achievements.onBonusPocket();
				bonusPockets.removeElementAt(i);
				// The position is fixed when the event is queued, scrollX included. Example:
				// pocket 1 {124, 12} gives x 124 - 25 - scrollX = 99 - scrollX and y 12 - 24 =
				// -12.
				addEvent((short)0, (short) (pocketPositions[pocket][0] - 6 - 19 - AirHockeyGame.scrollX), (short)(pocketPositions[pocket][1] - 6 - 18), (short)0, pocket, (short)22);
				
				return;
			}
		}
	}
	
	/**
	 * Draws a blinking star centred on each remaining bonus pocket at layer 21. All stars share
	 * one frame per call.
	 */
	final void drawBonusPockets(int yOffset) {
		if (bonusPockets.size() == 0) {
			return;
		}
		
		byte[][] starRects = {{ 0, 0, 15, 15},{15, 0, 15, 15},{30, 1, 12, 12}};
		byte starFrame = (byte)(starBlinkTick % 3);
		starBlinkTick += 1;
		if (starBlinkTick > 100) {
			starBlinkTick = 0;
		}
		
		for(int i = 0; i < bonusPockets.size(); i++){
			byte[] d = (byte[]) bonusPockets.elementAt(i);
			byte pocket = d[0];
			// The alternate star image is used while Player2.itemCounts[3] or
			// AirHockeyGame.activeItems[3] equals 1; event type 0 makes the same choice.
			if (Player2.itemCounts[3] == 1 || AirHockeyGame.activeItems[3] == 1){
				// Centring subtracts half the frame size. Example: frame 2 (12 x 12) on pocket 0
				// {14, 12} lands at x 8 - scrollX, y 6.
				DrawQueue.enqueueRegion(182,
						(pocketPositions[pocket][0] - (starRects[starFrame][2] / 2)) - AirHockeyGame.scrollX,
						(pocketPositions[pocket][1] - (starRects[starFrame][3] / 2)), (starRects[starFrame][0]), (starRects[starFrame][1]), (starRects[starFrame][2]), (starRects[starFrame][3]), 20, (byte)0, 21);
			}else{
				DrawQueue.enqueueRegion(181,
						(pocketPositions[pocket][0] - (starRects[starFrame][2] / 2)) - AirHockeyGame.scrollX,
						(pocketPositions[pocket][1] - (starRects[starFrame][3] / 2)), (starRects[starFrame][0]), (starRects[starFrame][1]), (starRects[starFrame][2]), (starRects[starFrame][3]), 20, (byte)0, 21);
			}
		}
	}

	/**
	 * Queues event type 1, a four-call effect drawn 4 px up and to the left of the pocket centre,
	 * with scrollX taken when it is queued.
	 */
	final void showPocketBloom(byte pocket, int animX){
		addEvent((short)1, (short)(pocketPositions[pocket][0] - AirHockeyGame.scrollX - 4), (short)(pocketPositions[pocket][1] - 4), (short)0, (short)0, (short)30);
	}
	
	   
	/**
	 * Queues one frame of the stage-clear banner. Frames 0..7 build a sweep, a strip and coloured
	 * edge lines, and a title drops in from frame 8. From frame 14 a backdrop and an overlay are
	 * added. Event type 3 feeds frames 0..15 and then alternates 14 and 15.
	 */
	private static void drawStageClearBanner(byte animFrame, short layer) {
		short[] statY = {-20, 45, 102, 133, 121, 133
		};

		// Title y is statY - 45, and the index is capped at 5. Example: animFrame 10 gives index 2
		// and y 102 - 45 = 57.
		byte i = (byte)(animFrame - 8);
		if (i >= 0) {
			if (i > 5) {
				i = 5;
			}
			DrawQueue.enqueueRegion(94, 117, statY[i] - 2 - 43, 0, 0, 85, 40, 20, (byte)0, layer + 2);
		}

		// From frame 14 the backdrop image is queued on every call. Frames 14 and 15 each add one
		// of two overlay regions, and event type 3 alternates those two frames while it waits.
		i = (byte)(animFrame - 6 - 8);
		if (i >= 0) {
			DrawQueue.enqueueImage(92, 133, 30, 20, (byte)0, layer);
			if (i == 0) {
				short[] r = {0, 84, 87, 85};
				DrawQueue.enqueueRegion(95, 117, 9, 0, r[1], r[2], r[3], 20, (byte)0, layer + 1);
			} else if (i == 1) {
				short[] r = {0, 0, 87, 83};
				DrawQueue.enqueueRegion(95, 117, 9, 0, r[1], r[2], r[3], 20, (byte)0, layer + 1);
			}
		}

		
		// On frames 0..4 a sprite sweeps left from x 249 to 51, switching between two source
		// rectangles on odd and even frames.
		short [][]p = {{240 - 60, 92}, {136, 89}, {78, 92}, {43, 89}, {-18, 92}};

		i = animFrame;
		if((i >= 0) && (i < 5)){
			short x = (short)(69 + p[i][0]);
			short y = (short)(9 + p[i][1]);
			byte[][] image = {{ 0, 3, 23, 23},{23, 0, 29, 29}};
			byte index = (byte)(i % 2);
				DrawQueue.enqueueRegion(191, x, y, image[index][0], image[index][1], image[index][2], image[index][3], 20, (byte)0, layer + 1); 
		}
		
		p = new short [][]{{155, 101},{94, 101}, {62, 101}, {1, 101}};

		
		// On frames 1..4 a 6 px strip trails the sweep, running from its x to the right edge at
		// 320.
		i = (byte)(animFrame - 1);
		
		if((i >= 0) && (i < 4)){
			short x = (short)(69 + p[i][0]);
			   DrawQueue.enqueueRegion(192, x, (short)(9 + p[i][1]), 0, 0, 320 - x, 6, 20, (byte)0, layer);
		}
		
		// Frame 5 is a white bar and frame 6 two yellow lines. Frame 7 is a three-colour edge at y
		// 95..97 and 126..128, and every later frame opens the same edge to 85..87 and 136..138.
		if(animFrame == 5){
			DrawQueue.enqueueRect((byte) 1, 0, 110, 320, 6, true, 20, 0xffffff, layer); 
		}
		
		if(animFrame == 6){
			DrawQueue.enqueueRect((byte) 1, 0, 108, 320, 1, true, 20, 0xFEE900, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 115, 320, 1, true, 20, 0xFEE900, layer); 
		}

		if(animFrame == 7){
			DrawQueue.enqueueRect((byte) 1, 0, 95, 320, 1, true, 20, 0xF8F800, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 96, 320, 1, true, 20, 0xF8C100, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 97, 320, 1, true, 20, 0xF8A900, layer);
			DrawQueue.enqueueRect((byte) 1, 0, 126, 320, 1, true, 20, 0xF8A900, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 127, 320, 1, true, 20, 0xF8C100, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 128, 320, 1, true, 20, 0xF8F800, layer); 
		} else if (animFrame > 7){
			DrawQueue.enqueueRect((byte) 1, 0, 85, 320, 1, true, 20, 0xF8F800, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 86, 320, 1, true, 20, 0xF8C100, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 87, 320, 1, true, 20, 0xF8A900, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 136, 320, 1, true,  20, 0xF8A900, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 137, 320, 1, true, 20, 0xF8C100, layer); 
			DrawQueue.enqueueRect((byte) 1, 0, 138, 320, 1, true, 20, 0xF8F800, layer); 
		}
	}

	/**
	 * Grows a panel centred on y 165 through heights 9, 22 and 52 (frame 0, frame 1, and frame 2
	 * on). A black fill inset 4 px on each side sits one layer below it. Frames 3..8 drop a title
	 * through statY, and later frames show only the panel.
	 */
	private static void drawStageFailBanner(byte animFrame, short layer) {
		byte[] heights = { 9, 22, 52};

		byte i = animFrame;
		if (i > 2) {
			i = 2;
		}
		Player2.board.drawPanel(0, 0, (short) (165 - heights[i] / 2), 240, (short)heights[i], layer, false);

		// Example: frame 1 puts a 22 px panel at y 154, and the fill spans x 4..236 from y 158
		// with height 14.
		DrawQueue.enqueueRect((byte) 1, 4, 165 - heights[i] / 2 + 4, 232, heights[i] - 8, true, 20, 0x000000, layer - 1);

		short[] statY = {-20, 45, 102, 133, 121, 133};

		i = (byte)(animFrame - 3);
		if ((i >= 0) && (i <= 5)) {
			// The title y is statY + 10, so it goes from -10 down to 143, dips back to 131, and
			// settles at 143.
			DrawQueue.enqueueRegion(94, 75 + 120, statY[i] + 10, 0, 40, 85, 40, 20, (byte)0, layer + 2);
		}
	}
	
	/**
	 * Queues event type 5 at the pocket centre minus scrollX: three images, two calls each.
	 */
	final void showPocketFoul(byte pocket, int animX){
		addEvent((short)5, (short)(pocketPositions[pocket][0] - AirHockeyGame.scrollX), pocketPositions[pocket][1], (short)0, (short)0, (short)30);
	}

	/**
	 * Queues event type 6 carrying shotCost. After seven drawn calls, the event's next pass calls
	 * AirHockeyGame.spendShots and checkDefeat.
	 */
	public static void showShotCost(byte shotCost, short animX) {
		addEvent((short)6, (short)0, (short)0, (short)0, shotCost, (short)1500);
	}

	/**
	 * Frames 0..3 slide the label in from x -15 to 73 and settle at 69 and 70. The digits use
	 * style 9, with the ones digit at label x + 76, 23 px below the row.
	 */
	private static void drawShotCost(byte frame, short value, short layer) {
	short[][] p = {{0 - 15, 100}, {73, 100}, {73 - 4, 100}, {73 - 3, 100}};
		DrawQueue.enqueueRegion(127, p[frame][0], p[frame][1] + 4, 380, 145, 38, 9, 36, (byte)0, layer);
		// Example: frame 1 puts the label at (73, 104) and the ones digit at (149, 123).
		drawDigits(9, value, p[frame][0] + 38 + 38, p[frame][1] + 23, 0, layer);
	}

	/**
	 * Queues one of three shine frames at (x, y). Frame 0 is a 15 x 15 spark, frame 1 a 45 x 45
	 * burst offset by (-15, -33), and frame 2 three small pieces. type 0 and 1 select the image,
	 * and other frame values draw nothing.
	 */
	private static void drawShine(byte frame, byte type, short x, short y, short layer){
	final short[][] ball = {{0, 0, 0 + 45, 0 + 45},{45, 0, 11, 26},{0, 45, 17, 17},
	    {20, 45, 18, 14},{41, 47, 15, 15}};
	    
	    final short[][] p = {{0, 0}, {-15, -33}, {-21, -35}};

	    
		byte i = frame;
		int image = 0;
		if (type == 0){
			image = 138;
		}else if (type == 1){
			image = 190;			
		}
		
		switch(i){
			case 0: DrawQueue.enqueueRegion(image, x + p[0][0], y + p[0][1], ball[4][0], ball[4][1], ball[4][2], ball[4][3], 20, (byte)0, layer); break;
			case 1: DrawQueue.enqueueRegion(image, x + p[1][0], y + p[1][1], ball[0][0], ball[0][1], ball[0][2], ball[0][3], 20, (byte)0, layer); break;
			// Example: frame 2 places its pieces at (x + 18, y - 12), (x - 21, y - 13) and (x + 2,
			// y - 35).
			case 2: DrawQueue.enqueueRegion(image, (x + 39) + p[2][0], (y + 22) + 1 + p[2][1], ball[2][0], ball[2][1], ball[2][2], ball[2][3], 20, (byte)0, layer); DrawQueue.enqueueRegion(image, x + p[2][0], y + 21 + 1 + p[2][1], ball[3][0], ball[3][1], ball[3][2], ball[3][3], 20, (byte)0, layer); DrawQueue.enqueueRegion(image, (x + 22) + 1 + p[2][0], y + p[2][1], ball[1][0], ball[1][1], ball[1][2], ball[1][3], 20, (byte)0, layer); break;
		}
	}
	
	/**
	 * Queues event type 8, the win board, at layer 2000.
	 */
	static void showWinBoard(short anchorX) {
		addEvent((short)8, (short)0, (short)0, (short)0, (short)0, (short)2000);
	}

	
	
	/**
	 * Lays out ten parts for animFrame and then queues the visible ones. Parts 0..3 are badges
	 * that slide in from the right starting at frames 8, 11, 16 and 21. Part 4 is a shine on one
	 * of three spots. Parts 5..9 are the same sweep, strip, bar and edge lines as
	 * drawStageClearBanner, 40 px lower. type 0 uses blue lines and its own images; types 1 and 2
	 * use yellow.
	 */
	private static void drawScoreBoard(byte animFrame, byte type, short layer) {
		short[] partX = new short[10];
		short[] partY = new short[10];
		short[] ballPos = new short[2];
		byte ballFrame = 0;
		boolean[] partShown = {false, false, false, false, false, false, false, false, false, false};

		byte i;
		
		short [][] p2 = {{180, 92}, {136, 89}, {78, 92}, {43, 89}, {-18, 92}};
		i = animFrame;
		if((i >= 0) && (i < 5)){
			partShown[5] = true;
			partX[5] = (short)((29 - 30) + p2[i][0] + 30);
			partY[5] = (short)(49 + p2[i][1]);
		}
		short[][] p = {{155 , 101}, {94, 101}, {62, 101}, {1, 101}};
		i = (byte)(animFrame - 1);
		if((i >= 0) && (i < 4)){
			partShown[6] = true;
			partX[6] = (short)((29 - 30) + p[i][0] + 30);
			partY[6] = (short)(49 + p[i][1]);
		}

		if(animFrame == 5){
			partShown[7] = true;
			partX[7] = 0;
			partY[7] = (short)(110 + 40);
		}

		if(animFrame == 6){
			partShown[8] = true;
			partX[8] = 0;
			partY[8] = (short)(108 + 40);
		}
		
		if(animFrame == 7){	
	        partShown[9] = true;
	        partX[9] = 0;
	        partY[9] = (short)125 + 10;
	        
		} else if (animFrame > 7){
	        partShown[9] = true;
	        partX[9] = 0;
	        partY[9] = (short)115 + 10;
		}

		short[] r = {178, 94, 7};
		i = (byte)(animFrame - 8);
		if(i >= 0){
			if(i > 2){
				i = 2;
			}
			partShown[0] = true;
			// Example: at animFrame 9, part 0 has index 1, giving x 29 + 94 = 123, drawn at 123 -
			// 30 + 78 = 171, y 137.
			partX[0] = (short)(29 + r[i]);
			partY[0] = 137;
		}

		r = new short[]{177, 95, 32, 50};
		
		i = (byte)(animFrame - 11);
		if(i >= 0){
			if(i > 3){
				i = 3;
			}
			partShown[1] = true;
			partX[1] = (short)(29 + r[i]);
			partY[1] = 137;
		}

		r = new short[]{178, 116, 73, 93};
		
		i = (byte)(animFrame - 16);
		if(i >= 0){
			if(i > 3){
				i = 3;
			}
			partShown[2] = true;
			partX[2] = (short)(29 + r[i]);
			partY[2] = 137;
		}

		r = new short[]{176, 117, 135};
		i = (byte)(animFrame - 21);
		if(i >= 0){
			if(i > 2){
				i = 2;
			}
			partShown[3] = true;
			partX[3] = (short)(29 + r[i]);
			partY[3] = 137;
		}

		// The shine plays three frames at x 62, 105 and 150 (plus 78 when drawn) during frames
		// 13..15, 18..20 and 22..24.
		if((animFrame >= 13) && (animFrame < 16)){
			partShown[4] = true;
			ballFrame = (byte)(animFrame - 13);
			ballPos[0] = 62;
			ballPos[1] = 130;
		}else if((animFrame >= 18) && (animFrame < 21)){
			partShown[4] = true;
			ballFrame = (byte)(animFrame - 18);
			ballPos[0] = 105;
			ballPos[1] = 130;
		}else if((animFrame >= 22) && (animFrame < 25)){
			partShown[4] = true;
			ballFrame = (byte)(animFrame - 22);
			ballPos[0] = 150;
			ballPos[1] = 130;
		}else{
			partShown[4] = false;
		}
		// playCue runs on the first shine frame of each run, that is at animFrame 13, 18 and 22.
		if((ballFrame == 0) && (partShown[4] == true)){
			AirHockeyGame.playCue();
		}


		for(i = 0; i < 4; i++){
			if(partShown[i] == true){
				// A badge's source column is i * 34 and its row type * 30, so type 2 reads its own
				// badge row while sharing type 1's other images.
				DrawQueue.enqueueRegion(158, (partX[i] - 30) + 78, partY[i], i * 34, type * 30, 34, 30, 20, (byte)0, layer + 1);
			}
		}

		if(partShown[4] == true){
			// drawShine knows only types 0 and 1, so type 2 is mapped to 1.
			byte type0 = type;
			if(type == 2){
				type0 = 1;
			}
			drawShine(ballFrame, type0, (short)(ballPos[0] + 78), ballPos[1], (short)(layer + 2)); 
		}

		if(partShown[5] == true){
			final byte[][] point = {{0, 3, 23, 23},{23, 0, 29, 29}};
			int image = 0;
			byte index = (byte)(animFrame % 2);
			if (type == 0){
				image = 139;
			}else if (type == 1 || type == 2){
				image = 191;			
			}
			   DrawQueue.enqueueRegion(image, partX[5], partY[5], point[index][0], point[index][1], point[index][2], point[index][3], 20, (byte)0, layer + 1); 
		}

		if(partShown[6] == true){
			int image = 0;
			if (type == 0){
				image = 140;
			}else if (type == 1 || type == 2){
				image = 192;			
			}
				// Unlike drawStageClearBanner, the strip here stops at x 240.
				DrawQueue.enqueueRegion(image, partX[6], partY[6], 0, 0, 240 - partX[6], 6, 20, (byte)0, layer);
		}
		
		if(partShown[7] == true){
			DrawQueue.enqueueRect((byte) 1, partX[7], partY[7], 320, 6, true, 20, 0xffffff, layer); 
		}
		
		if(partShown[8] == true){
			if (type == 1 || type == 2){
				DrawQueue.enqueueRect((byte) 1, 0, partY[8], 320, 1, true, 20, 0xFEE900, layer); 
				DrawQueue.enqueueRect((byte) 1, 0, partY[8] + 7, 320, 1, true, 20, 0xFEE900, layer); 
			}else if (type == 0){
				DrawQueue.enqueueRect((byte) 1, 0, partY[8], 320, 1, true, 20, 0x42CEFF, layer); 
				DrawQueue.enqueueRect((byte) 1, 0, partY[8] + 7, 320, 1, true, 20, 0x42CEFF, layer);
			}
		}

		if(partShown[9] == true){
			if (type == 1 || type == 2){
				// Frame 7 spaces the two edges 31 px apart, and later frames open them to 51.
				if (animFrame == 7){
					DrawQueue.enqueueRect((byte) 1, 0, partY[9], 320, 1, true, 20, 0xF8F800, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 1, 320, 1, true, 20, 0xF8C100, layer);
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 2, 320, 1, true, 20, 0xF8A900, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 31, 320, 1, true, 20, 0xF8A900, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 32, 320, 1, true, 20, 0xF8C100, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 33, 320, 1, true, 20, 0xF8F800, layer);
				} else {
					DrawQueue.enqueueRect((byte) 1, 0, partY[9], 320, 1, true, 20, 0xF8F800, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 1, 320, 1, true, 20, 0xF8C100, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 2, 320, 1, true, 20, 0xF8A900, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 51, 320, 1, true, 20, 0xF8A900, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 52, 320, 1, true, 20, 0xF8C100, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 53, 320, 1, true, 20, 0xF8F800, layer);
				}
				
			}else if (type == 0){
				if (animFrame == 7){
					DrawQueue.enqueueRect((byte) 1, 0, partY[9], 320, 1, true, 20, 0x9CFFFF, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 1, 320, 1, true, 20, 0x42CEFF, layer);
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 2, 320, 1, true, 20, 0x18A5FF, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 31, 320, 1, true, 20, 0x18A5FF, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 32, 320, 1, true, 20, 0x42CEFF, layer);
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 33, 320, 1, true, 20, 0x9CFFFF, layer);
				} else {
					DrawQueue.enqueueRect((byte) 1, 0, partY[9], 320, 1, true, 20, 0x9CFFFF, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 1, 320, 1, true, 20, 0x42CEFF, layer);
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 2, 320, 1, true, 20, 0x18A5FF, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 51, 320, 1, true, 20, 0x18A5FF, layer); 
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 52, 320, 1, true, 20, 0x42CEFF, layer);
					DrawQueue.enqueueRect((byte) 1, 0, partY[9] + 53, 320, 1, true, 20, 0x9CFFFF, layer);
				}
				
				
			}
		}
	}
	
	/**
	 * Queues event type 9, the lose board, at layer 2000.
	 */
	static void showLoseBoard(short anchorX) {
		addEvent((short)9, (short)0, (short)0, (short)0, (short)0, (short)2000);
	}
	
	/**
	 * Queues event type 10 with value 2 and layer 10. That case sets board input on every pass
	 * while its counter is below 26, and it leaves the counter unchanged.
	 */
	static void showTurn(short anchorX) {
		addEvent((short)10, (short)0, (short)0, (short)0, (short)2, (short)10);
	}
	
	/**
	 * Queues event type 11, the column wipe, which calls Player2.board.onFadeDone when it ends.
	 */
	static void startFade() {
		addEvent((short)11, (short)0, (short)0, (short)0, (short)0, (short)0);
	}
	
	/**
	 * Queues event type 12 at x, with y fixed at 150, the coins as value and 120 in the layer
	 * slot.
	 */
	static void queueCoinReward(short coins, short x, short y, short layer) {
		addEvent((short)12, x, (short)150, (short)0, coins, (short)120);
	}
	
	public static void queueItemStar(short fromX, short fromY, short y, short layer, short enemyId, byte item) {
		// Packs item and fromX into the one short x field. That field is unpacked again by
		// type 13 in processEvents, which moves from fromX toward the fixed 94/32 target.
		addEvent((short)13, (short)(fromX + item * 1000), fromY, (short)0, (short)94, (short)32);
	}
	
	/**
	 * Appends an entry; processEvents starts it on its next pass from the frame given here.
	 */
	public static void addEvent(short type, short x, short y, short frame, short value, short layer){
		events.addElement(new short[] {type, x, y, frame, value, layer});
	}
	    
	/**
	 * Counts every pending entry, including ones that only hold a frame or wait.
	 */
	public static int eventCount() {
		return events.size();
	}
	
	/**
	 * Drops every entry, including ones whose end step would have run spendShots, startLoad,
	 * grantItem or onFadeDone, so those steps never happen.
	 */
	static void clearEvents() {
		events.removeAllElements();
	}
	
	/**
	 * Advances every event once per call. Each case draws the frame for its counter, steps e[3] in
	 * place, and at its end removes the entry and may start follow-up work. A type without a case
	 * stays in the list unchanged.
	 */
	public static void processEvents(){
		if (events == null || events.size() == 0)
		    return;

		int i = 0;
		// Each event is {type, x, y, frame, value, layer}, and e[3] serves as the
		// per-event frame counter. When an event is removed, i-- together with the i++ at the
		// bottom keeps the next element from being skipped.
		while(i < events.size()){
	        short[] e = (short[]) events.elementAt(i);
	        short type = e[0];
	        short x = e[1];
	        short y = e[2];
	        short frame = e[3];
	        short value = e[4];
	        short layer = e[5];
	        
	        switch(type){
	            // Type 0, pocket bonus: counters 0..7 play drawFrame frames 0..3, two calls each.
	            // Counters 8..15 raise a star and a label through dy, and counter 16 removes the
	            // entry.
	            case 0:{
	                if ((e[3] / 2) < 4){
	                    drawFrame(x, y, e[3] / 2, layer);
	                    e[3] += 1;
	                }else if (((e[3] / 2) - 4 >= 0) && ((e[3] / 2) - 4 < 4)){
	                    // value chooses one of six offset rows and must be 0..5.
	                    short[][] relativeParams = new short[][] { {10, 60},{-15, 60}, {10, 25},{-15, 25}, {0, 12},{-15, 12}};
	                    short starX = (short)(x + relativeParams[value][0]);
	                    short starY = (short)(y + relativeParams[value][1]);
	                    short n = (short)((e[3] / 2) - 4);
	                    short drawLayer = layer;
	                    short i0 = n;
	                    short y0 = starY;
	                    short x0 = starX;
	                    short[] dy = { 0, -15, -26, -45};
	            	    // Example: value 1 at counter 10 gives n 1, so the star goes at (x - 15, y
	            	    // + 45) and the label 24 px to its right.
	            	    if (Player2.itemCounts[3] == 1 || AirHockeyGame.activeItems[3] == 1){
	            	    	DrawQueue.enqueueRegion(182, x0, y0 + dy[i0], 15, 0, 15, 15, 20, (byte)0, drawLayer);
	            	    }else{
	            	    	DrawQueue.enqueueRegion(181, x0, y0 + dy[i0], 15, 0, 15, 15, 20, (byte)0, drawLayer);
	            	    }

	                    // The label switches to its second source row on the last rise step.
	                    if (i0 < 3){
		                    DrawQueue.enqueueRegion(114, x0 + 24, y0 + dy[i0], 0, 0, 29, 18, 20, (byte)0, drawLayer);
	                    }else{
		                    DrawQueue.enqueueRegion(114, x0 + 24, y0 + dy[i0], 0, 18, 29, 18, 20, (byte)0, drawLayer);	                    	
	                    }
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            // Type 1: four frames, one per call, each with its own size and offset; the fifth
	            // call removes the entry.
	            case 1:{
	                if (e[3] < 4){
	                	short drawLayer = layer;
	                    short y0 = y;
	                    short x0 = x;
	                    byte n0 = (byte)e[3];
	                    byte[][] r = {{ 0, 0, 10, 24 }, { 9, 0, 28, 24 }, { 38, 0, 29, 24 }, { 68, 0, 27, 24 }};    
	                    byte[][] pos = { {-2, -6}, {-10, -7}, {-10, -8}, {-10, -7}};
	                	DrawQueue.enqueueRegion(38, x0 + pos[n0][0], y0 + pos[n0][1], r[n0][0], r[n0][1], r[n0][2], r[n0][3], 20, (byte)0, drawLayer);
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            case 2:{
	                // Type 2: three frames of two calls each (counters 0..5); the seventh call
	                // removes the entry.
	                if ((e[3] / 2) < 3){
	                	byte n1 = (byte)(e[3] / 2);
	                	short drawLayer = layer;
	                    short y0 = y;
	                    short x0 = x;
	                    byte n0 = n1;               
		                byte[][] r = {{ 0, 0, 29, 36 }, { 30, 0, 44, 36 }, { 72, 0, 51, 36 }};
		                DrawQueue.enqueueRegion(103, x0, y0, r[n0][0], r[n0][1], r[n0][2], r[n0][3], 3, (byte)0, drawLayer);
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                    // Reads e[4] after removal. The array is still held by e, so this works. A
	                    // positive value is treated as a 1-based activeItems index.
	                    if (e[4] > 0){
	                    	// activeItems is indexed with value - 1, so value counts from 1.
	                    	AirHockeyGame.activeItems[value - 1] = 1;
	                    }
	                }
	            }
	            break;
	            // Type 3, stage clear: counters 0..31 play banner frames 0..15, and a shake starts
	            // at counter 13 (frame 6).
	            case 3:{
	                if ((e[3] / 2) < 16){
	    	           drawStageClearBanner((byte)(e[3] / 2), layer);
	    	            if (e[3] == 13){
		                   startShake((byte)20, (byte)1);
	    	            }
	                    e[3] += 1;
	                }else if ((e[3] / 2) < 20){
	    	           drawStageClearBanner((byte)(14 + (e[3] / 2) % 2), layer);
	                    e[3] += 1;
	                    if ((e[3] / 2) == 20){
	                    	e[3] = 16 * 2;
	                    }
	                    if (AirHockeyGame.resultConfirmed == 1){
	                    	e[3] = 35 * 2;
	                    }
	                }else{
	    	           // The final call draws frame 15 once more, removes the entry and starts
	    	           // loading Player2.TABLE.
	    	           drawStageClearBanner((byte)(14 + (e[3] / 2) % 2), layer);
	                    events.removeElementAt(i);
	                    i--;
	                    startLoad(Player2.TABLE);
	                }
	            }
	            break;
	            case 4:{
	                if ((e[3] / 2) < 9){
	    	           drawStageFailBanner((byte)(e[3] / 2), layer);
	                    e[3] += 1;
	                    // Jumps back to 16 (frame 8), so frame 8 repeats until resultConfirmed becomes
	                    // 1. Each step then adds 42, which pushes the counter past 9*2 and ends
	                    // the event.
	                    if ((e[3] / 2) == 9){
	                        e[3] = 16;
	                    }
	                    if (AirHockeyGame.resultConfirmed == 1){
	                        e[3] += 21 * 2;
	                    }
	                }else{
	    	           // End step: one more frame-8 draw, then turnState -1 and a load of target
	    	           // 34, which drawLoading chains into target 36.
	    	           drawStageFailBanner((byte)8, layer);
	                    events.removeElementAt(i);
	                    i--;
	                    Player2.turnState = -1;
	                    startLoad((short)34);
	                }
	            }
	            break;
	            // Type 5: three images of two calls each; the seventh call removes the entry.
	            case 5:{
	                if ((e[3] / 2) < 3){
	                    byte n0 = (byte)(e[3] / 2);
	                    short drawLayer = layer;
	                    short y0 = y;
	                    short x0 = x;
	                    byte n1 = n0;
	                    short[][] r = {{0, 0, 39, 34}, {40, 0, 38, 35}, {77, 0, 42, 34}};
	                    if (n1 < 3){
	                        DrawQueue.enqueueRegion(169, x0, y0, r[n1][0], r[n1][1], r[n1][2], r[n1][3], 3, (byte)0, drawLayer);
	                    }
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            // Type 6: counters 0..3 are slide frames and 4..6 hold frame 3.
	            case 6:{
	                if (e[3] < 4){
	        	           drawShotCost((byte)e[3], value, layer);
	                       e[3] += 1;
	                } else if (e[3] < 7){
		        	           drawShotCost((byte)3, value, layer);
		                       e[3] += 1;
		                }else{
		                	// At counter 7, value shots are spent and the defeat check runs before
		                	// removal.
		                	AirHockeyGame.spendShots((byte)value);
		                	AirHockeyGame.checkDefeat();
		                    events.removeElementAt(i);
		                    i--;
		                }
	               }
	               break;
	            // Type 7: a type 1 drawShine for three calls.
	            case 7:{
	                if (e[3] < 3){
	    	            drawShine((byte)e[3], (byte) 1, x, y, layer);
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            // Type 8, win board: counters 0..25 are frames, and 26..36 repeat frame 25. The
	            // counter stops at 36, below the removal bound 37. The entry therefore stays and
	            // enables input on each later pass until clearEvents removes it.
	            case 8:{
	                if (e[3] < (11 + 24 + 2)){
	        	       if (e[3] < 26){
	        		       drawScoreBoard((byte)e[3], (byte) 1, layer);
	        	       }else{
	        		       drawScoreBoard((byte)25, (byte) 1, layer);
	        	       }
                    	if (e[3] < 11 + 25){
	                       e[3] += 1;
	    	            }else if (e[3] == 11 + 25){
	    	        	   Player2.board.inputEnabled = 1;
	    	            }
                    	// Counter 25 is passed only once, so one item star is queued, from (113,
                    	// 143) with item 1.
                    	if (e[3] == 11 + 14){
	                       queueItemStar((short)113, (short)143, (short)0, (short)94, (short)32, (byte)1);
	                    }
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            // Type 9, lose board: frames 0..25. The counter stops at 25, below the removal
	            // bound 26, so frame 25 repeats and input stays enabled until clearEvents removes
	            // the entry.
	            case 9:{
	                if (e[3] < 11 + 15){
	                	byte n0 = (byte)e[3];
	                	short drawLayer = layer;
	                	drawScoreBoard(n0, (byte) 0, drawLayer);
	       	            if (e[3] < 11 + 14){
		    	            e[3] += 1;
	       	            }else if (e[3] == 11 + 14){
	        	            Player2.board.inputEnabled = 1;
	       	            }
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
                break;
	            case 10:{
	                if (e[3] < 11 + 15){              
	                	Player2.board.inputEnabled = 1;
       	            }else{
	                    events.removeElementAt(i);
	                    i--;
                	}
	            }
	            break;
	            // Type 11, wipe: 22 black columns 15 px apart. Column j is 15 px wide until
	            // counter j. From then on it is 12 px wide, moving 1 px right and losing 1 px of
	            // width per counter step, and the counter advances by 2 per call.
	            case 11:{
	                byte loop = (byte)(e[3]);
	                boolean fadeFinished = false;
	                if (loop <= 37){
						int startY1 = 0;
	        	        for(int j = 0; j < 22; j++){
	        	        	if (loop >= j){
	        	        		// Example: at counter 10, column 4 sits at x 4 * 15 + 6 = 66 with
	        	        		// width 12 - 6 = 6. By counter 36 every column has width 0.
	        	        		DrawQueue.enqueueRect((byte) 1, startY1 + 1 * (loop - j) +  j * 15, Player2.scrollY, Math.max(0, 12 - (loop - j)), Player2.screenHeight, true, 20, 0, 9999); 
	        	        	}else{
	        	        		DrawQueue.enqueueRect((byte) 1, startY1 + j * 15, Player2.scrollY,  15, Player2.screenHeight, true, 20, 0, 9999); 
	        	        	}			
	        			}		   
	                }else{
	                	// The counter runs 0, 2, ..., 36, so 19 calls draw and the twentieth
	                	// removes the entry and calls onFadeDone.
	                	fadeFinished = true;
	                }
	                if (fadeFinished == true){
	                    events.removeElementAt(i);
	                    i--;
	                    Player2.board.onFadeDone();
	                }else{
	                    e[3] += (short) (1 + 1);
	                }
	            }
	            break;
	            // Type 12, coin reward: eight burst frames of two calls each. Digits and the mark
	            // show on frames 3..6, rising through dy, and counter 16 removes the entry.
	            case 12:{
	                if ((e[3] / 2) < 8){
	                    int idx = frame / 2;
	                	short drawLayer = layer;
	                    short y0 = y;
	                    short x0 = x;
	                    short coins = value;
	                    int n0 = idx;
	                    byte[] digitStyles = {0, 0, 0, 1};
	                    short[] dy = {0, -15 + 1, -37 + 2, -58 + 2};
	                    // The burst x is the event x minus 14 and scrollX, with the same per-frame
	                    // offsets drawPocketEffect uses.
	                    int x1 = x0 - 14 - AirHockeyGame.scrollX;
	                    short[][] burstOffsets = { {0, 0}, {-13, 0 }, {-21, -9},{-27, -17}, {-37, -22},{-55, -32}, {-41, -23}, {-47, -37}};
                        drawSprites(162, pocketEffectParts, pocketEffectRects, x1 + burstOffsets[n0][0], y0 + burstOffsets[n0][1], n0, true, drawLayer);
	                    byte i1 = (byte)(n0 - 3);
	                    // Centres the digits: each digit narrows the 72 px field by 18, and
	                    // half the remainder is used as the start offset.
	                    short digitOffsetX = (short) ((72 - Player2.digitCount(coins) * 18) / 2);
	                    if((i1 < 0) || (i1 >= 4)){
	                    }else{
		                    // Example: x 100, y 150, frame 4 and digitOffsetX 18 put the digits at
		                    // x 82 - scrollX, y 150 + 33 - 14 = 169, with the mark 16 px further
		                    // left.
		                    drawDigits(digitStyles[i1], coins, x0 - 36 + digitOffsetX - AirHockeyGame.scrollX, y0 + 128 - 95 + dy[i1], 0, drawLayer);
	            	        drawMark(digitStyles[i1], x0 - 16 - 36 + digitOffsetX - AirHockeyGame.scrollX, y0 + 128 - 95 + dy[i1] + 3, drawLayer);   	                    	
	                    }
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            case 13:{
	                // x holds item*1000 + fromX, packed by queueItemStar. For example, 1113
	                // unpacks to 1 and 113. This only decodes correctly while the start value
	                // stays between 0 and 999.
	                short item = (short)(x / 1000);
	                short fromX = (short)(x % 1000);
	                short fromY = y;
                    if ((e[3] < 10)){
                        // Linear move over 10 steps, using frame, the e[3] value read before this
                        // frame's increment. Worked example: fromX 113, target 94, step 5
                        // gives (94-113)*5/10+113 = -95/10+113 = -9+113 = 104. Java division
                        // truncates toward zero here.
                        short newX = (short)((value - fromX) * frame / 10 + fromX);
                        // y moves from fromY to the target held in layer, which queueItemStar sets
                        // to 32.
                        short newY = (short)((layer - fromY) * frame / 10 + fromY);
                        DrawQueue.enqueueRegion(181, newX, newY, 15, 0, 15, 15, 20, (byte)0, 2010);
                        e[3] += 1;
                    }else{
                        // After ten drawn steps the item is granted and event type 2 is queued at
                        // (115, 36), the target plus (21, 4). Its value 0 sets no active item.
                        Player2.grantItem((byte)item);
	                    addEvent((short)2, (short)(value + 21), (short)(layer + 4), (short)0, (short)0, (short)100);
	                    events.removeElementAt(i);
	                    i--;
                    }
                }
	            break;
	            // Type 14 draws appear frame 5 on each call and has no end step, so it stays until
	            // clearEvents.
	            case 14:{
	                drawAppearFrame(213, 220, 5, 1000);
	            }
	            break;
	        }
	        i++;
	    }		
	}
	
	/**
	 * Queues a type 0 count panel on layer 500, which updateQueue plays after any panels already
	 * waiting.
	 */
	final void queueMultiPotPanel(byte count, short x) {
		short type = 0;
		short y = 0;
		short anchorX = 0;
		short frame = 0;
		short layer = 500;
		
		enqueue(type, y, anchorX, frame, count, layer);
	}

	/**
	 * Same as queueMultiPotPanel with type 1, which draws the second icon.
	 */
	final void queueStreakPanel(byte count, short x) {
		short type = 1;
		short y = 0;
		short anchorX = 0;
		short frame = 0;
		short layer = 500;

		enqueue(type, y, anchorX, frame, count, layer);
	}

	/**
	 * Queues a type 2 panel. Its value -1 is never drawn, because kind 2 skips the number.
	 */
	final void queueSequencePanel(byte anchorX, short x) {
		short type = 2;
		short y = 0;
		short x0 = 0;
		short frame = 0;
		short layer = 500;

		enqueue(type, y, x0, frame, (short)-1, layer);
	}
	
	/**
	 * Queues the type 4 intro only when the queue is empty, so it never waits behind other panels.
	 * The hint state and the turn are set either way.
	 */
	final void startTurn(int animX) {
		if (queue.size() == 0) {
			enqueue((short)4, (short)0, (short)0, (short)0, (short)0, (short)2010);
		}
		AirHockeyGame.hintState = 1;
		Player2.setTurn(1);
	}
	
	/**
	 * The anchorX argument is not stored: slot 2 is always 0. Slot 3 (frame) becomes the frame
	 * counter that updateQueue reads and changes.
	 */
	private void enqueue(short type, short id, short anchorX, short frame, short value, short layer) {
		queue.addElement(new short[] {type, id, 0, frame, value, layer});
	}
	
	final byte queuedCount(){
		return (byte)queue.size();
	}
	
	/**
	 * Plays one frame of the head entry per call; later entries wait until it is removed. Types
	 * 0..2 are count panels, type 4 a 20-call intro, and type 5 an achievement notice that counts
	 * down.
	 */
	final void updateQueue(){
		if(queue.size() == 0){
			return;
		}
		final int DEAL_FRAMES = 10;
		final int DEAL_TOTAL = 7;
		final int ANIMATION_FRAMES = 20;
		
		short[] e = (short[]) queue.elementAt(0);
		short type = e[0];
		short y = e[1];
		short frame = e[3];
		short value = e[4];
		short layer = e[5];
		
		switch(type){
		case 0:{
				if(e[3] < DEAL_FRAMES){
					// Counters 0..6 pass through as frames and 7..9 hold frame 7 (DEAL_TOTAL). A
					// panel draws on 10 calls and is removed on the 11th.
					byte iFrame = (e[3] < DEAL_FRAMES - 3)? (byte)e[3] : DEAL_TOTAL;
					drawPotPanel(iFrame, (byte)value, (byte) 0, layer);
					e[3]++;
				}else{
					queue.removeElementAt(0);
				}
			}
			break;
			case 1:{
				
				if(e[3] < DEAL_FRAMES){
					byte iFrame = (e[3] < DEAL_FRAMES - 3)? (byte)e[3] : DEAL_TOTAL;
					drawPotPanel(iFrame, (byte)value, (byte) 1, layer);
					e[3]++;
				}else{
					queue.removeElementAt(0);
				}
			}
			break;
			case 2:{
				if(e[3] < DEAL_FRAMES){
					byte iFrame = (e[3] < DEAL_FRAMES - 3)? (byte)e[3] : DEAL_TOTAL;
					drawPotPanel(iFrame, (byte)value, (byte) 2, layer);
					e[3]++;
				}else{
					queue.removeElementAt(0);
				}
			}
			break;
			// An entry of type 3 has no step and stays at the head, holding back every later
			// entry.
			case 3:{
			}
			break;
			// Type 4 draws a sweep like drawStageClearBanner's opening, using shapes and black
			// fills, plus fixed text once step passes 8. At counter 20 it is removed and
			// showItemUnlock(0) starts.
			case 4:{
				if(e[3] < (ANIMATION_FRAMES)){
					short lifetime = layer;
					short step = frame;
					// Steps above 8 are capped at 8, which is outside 0..4, so the sprite shows
					// only on steps 0..4.
					byte i = (byte)((step <= 8)? step:8);
					short[][] statParams = { {240, 92}, {136, 89}, {78, 92}, {43, 89}, {-18, 92}};
					if((i >= 0) && (i < 5)){
					    short x = (short)(69 + statParams[i][0]);
					    short y0 = (short)(9 + statParams[i][1]);
				    byte[][] r = {{ 0, 3, 23, 23},{23, 0, 29, 29}};
					byte n = (byte)(i % 2);
					DrawQueue.enqueueRegion(191, x, y0, r[n][0], r[n][1], r[n][2], r[n][3], 20, (byte)0, lifetime + 1);
					}
					short[][] hps = { { 155, 101}, { 94, 101}, { 62, 101},{ 1, 101}};
					i = (byte)(step - 1);
					if((i >= 0) && (i < 4)){
				    short x = (short)(69 + hps[i][0]);
						DrawQueue.enqueueRegion(192, x, (short)(9 + hps[i][1]), 0, 0, 320 - x, 6, 20, (byte)0, lifetime);
					}
					if(step == 5){
			            DrawQueue.enqueueRect((byte) 1, 0, 110, 320, 6, true, 20, 0xffffff, lifetime);							
					}
					if(step == 6){
			            DrawQueue.enqueueShape((byte) 3, 0, 108, 320, 108, 0, 0xFEE900, lifetime); 
			            DrawQueue.enqueueShape((byte) 3, 0, 115, 320, 115, 0, 0xFEE900, lifetime);  
			            DrawQueue.enqueueRect((byte) 1, 0, 109, 320,  5, true, 20, 0, lifetime);  							
					}
					if (step == 7){
			            DrawQueue.enqueueShape((byte) 3, 0, 95, 320, 95, 0, 0xF8F800, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 96, 320, 96, 0, 0xF8C100, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 97, 320, 97, 0, 0xF8A900, lifetime);
			            DrawQueue.enqueueRect((byte) 1, 0, 98, 320,  27, true, 20, 0, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 126, 320, 126, 0, 0xF8A900, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 127, 320, 127, 0, 0xF8C100, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 128, 320, 128, 0, 0xF8F800, lifetime);
					} else if (step > 7){
						DrawQueue.enqueueShape((byte) 3, 0, 85, 320, 85, 0, 0xF8F800, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 86, 320, 86, 0, 0xF8C100, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 87, 320, 87, 0, 0xF8A900, lifetime);
			            DrawQueue.enqueueRect((byte) 1, 0, 137, 320,  48, true, 20, 0, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 136, 320, 136, 0, 0xF8A900, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 137, 320, 137, 0, 0xF8C100, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 138, 320, 138, 0, 0xF8F800, lifetime);
					}
					// The fixed text at (160, 99) appears on steps 9..19.
					if (step > 8){
						String text = "闯关模式已开启";
						DrawQueue.enqueueText((byte) 4, text ,160, 99, 17, 16777215,  lifetime + 1);
					}
					e[3]++;
				}else{
			    	queue.removeElementAt(0);
					showItemUnlock(0);
				}
	        }
			break;
	        case 5: {
					    // Copies the head entry's counter and id into the shared Achievements
					    // fields before drawing. Starting from 30, the counter reaches 0 on the
					    // 31st call, which removes the entry.
					    Achievements.notificationTimer = e[3];
					    Achievements.currentAchievement = e[1];
					    Achievements.drawNotification(128 - 51, 2500);
						e[3]--;
						if (Achievements.notificationTimer == 0) {
						    queue.removeElementAt(0);
						    // Achievement achThirtySix also resets the game, starts load target 29
						    // and zeroes the timer.
						    if (Achievements.currentAchievement == Achievements.achThirtySix){
						    	AirHockeyGame.resetGame();
						    	PoolGame.startLoad((short)29);
						    	Achievements.notificationTimer = 0;
						    }
					    }
					}
			break;
		}
	}
	
	/**
	 * Shows banner p (0..3), starting from tick 0.
	 */
	final void showWordBanner(int p){
		wordBanner = (byte)p;
		wordBannerTick = 0;
		wordBannerShown = 1;
	}
	
	final void hideWordBanner(){
		wordBannerShown = 0;
	}
	
	/**
	 * Queues the full stamp strip and the banner image, one layer apart.
	 */
	private static void drawWordBanner(byte banner) {
		byte[][] r = { {0, 0, 62, 32}, {62, 0, 62, 32}, {0, 32, 62, 32}, {62, 32, 62, 32}};
		short[][] stamps = {{ 119, 0, 11, 10},
				{62, 0, 68, 10},
				{0, 0, 130, 10}};
			
		DrawQueue.enqueueRegion(131, 100, 137, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, 1000);
		DrawQueue.enqueueRegion(63, 136, 100, r[banner][0], r[banner][1], r[banner][2], r[banner][3], 20, (byte)0, 1000 - 1);
	}
	
	/**
	 * Each banner draws for ticks 0..9 and hides at tick 10, and only banner 3 then queues a foul
	 * message. A value above 3 matches neither branch, so nothing is drawn and wordBannerShown
	 * stays 1.
	 */
	final void updateWordBanner(){
		if(wordBannerShown == 0){
			return;
		}
		
		final int FOUL_BANNER = 3;	
		
		final int DURATION = 8;
		final int FINISH = 10;
		
		if(wordBanner < 3){
			if(wordBannerTick < DURATION){
				drawWordBanner(wordBanner);
			}else if(wordBannerTick < FINISH){
				drawWordBanner(wordBanner);
			}else{
				wordBannerShown = 0;
			}
			wordBannerTick++;
		}else if(wordBanner == FOUL_BANNER){
			if (wordBannerTick < DURATION){
				drawWordBanner(wordBanner);
			}else if(wordBannerTick < FINISH){
				drawWordBanner(wordBanner);
			}else{
				wordBannerShown = 0;
				// When foulReason is -1 (after clearFoulReason), or any value outside 0..4, no message is
				// queued.
				switch(foulReason){
					case 0: AirHockeyGame.queueMessage("白球入袋，对方发任意球", 1); break;
					case 1: AirHockeyGame.queueMessage("黑球入袋,对方发任意球", 1); break;
					case 2: AirHockeyGame.queueMessage("先碰到对方的球了,犯规", 1); break;
					case 3: AirHockeyGame.queueMessage("进错球了,犯规", 1); break;
					case 4: AirHockeyGame.queueMessage("白球没碰到任何球，停杆", 1); break;
				}

			}
			wordBannerTick++;
		}	
	}
	
	/**
	 * Restarts the falling label at step 0 with the given digit.
	 */
	final void showFoulPoints(byte points){
		foulLabelOn = 1;
		foulLabelStep = 0;
		foulPoints = points;
	}
		
	/**
	 * Moves a label, icon and digit down through labelY, one step per call, with a bounce at 293.
	 * It then blinks, since the -1000 entries skip drawing, and after 17 calls it turns itself
	 * off.
	 */
	final void drawFoulPoints(int layer){
		if(foulLabelOn == 0){
			return;
		}
		
		short[] labelY = new short[] {-8, 4, 29, 59, 89, 119, 149, 179, 209, 239, 273, 293, 293 - 10, 293, (short)-1000, 293, (short) -1000};
	      
		// Example: step 2 puts the label at (31 - scrollX, 29), the icon at (72 - scrollX, 31) and
		// the digit at (90 - scrollX, 30).
		byte i = foulLabelStep;
		if(labelY[i] != -1000){
			DrawQueue.enqueueRegion(170, 31 - AirHockeyGame.scrollX, labelY[i], 0, 0, 39, 18, 20, (byte)0, 600);
	        DrawQueue.enqueueRegion(168, 72 - AirHockeyGame.scrollX, 2 + labelY[i], 0, 2, 15, 15, 20, (byte)0, 600);
			
			short[][] digitRects = {{16, 13}, {30, 9}, {40, 13}, {54, 12}, {67, 14}, {82, 12}, {95, 13}, {109, 13}, {123, 12}, {136, 13}};
			byte[] rows = {0, 19};
			// foulPoints picks the digit rectangle, so it must be 0..9.
			DrawQueue.enqueueRegion(168, 90 - AirHockeyGame.scrollX, labelY[i] + 1, digitRects[foulPoints][0], rows[0], digitRects[foulPoints][1], 18, 20, (byte)0, 600);
		}

		foulLabelStep++;
		if(foulLabelStep >= labelY.length){
			foulLabelOn = 0;
			foulLabelStep = 0;
		}
	}

	/**
	 * -1 matches no case in updateWordBanner, so banner 3 ends without a message.
	 */
	final void clearFoulReason(){
		foulReason = -1;
	}
	
	/**
	 * Codes 0..4 each map to one message in updateWordBanner.
	 */
	final void setFoulReason(byte value){
		foulReason = value;
	}
	
	/**
	 * Queues two word halves from one image with per-type offsets; only types 0..4 draw.
	 */
	static void drawWinWords(byte type, int x, int y, int layer) {	
		switch(type){
			case 0:{
				byte[][] r = {{0, 0, 41, 30},
						    {41, 0, 41, 30}};
				DrawQueue.enqueueRegion(98, x, y, r[0][0], r[0][1], r[0][2], r[0][3], 20, (byte)0, layer);
				DrawQueue.enqueueRegion(98, x + 59, y, r[1][0], r[1][1], r[1][2], r[1][3], 20, (byte)0, layer);	
			}
			break;
			case 1:{
				byte[][] r = {  {0, 30, 31, 23}, 
						    {31, 31, 30, 22} };
				DrawQueue.enqueueRegion(98, x + 14, y, r[0][0], r[0][1], r[0][2], r[0][3], 20, (byte)0, layer);
				DrawQueue.enqueueRegion(98, x + 57, y + 2, r[1][0], r[1][1], r[1][2], r[1][3], 20, (byte)0, layer);	
			}
			break;
			case 2:{
				byte[][] r = { {61, 34, 23, 17},
						    {84, 35, 22, 16} };
				DrawQueue.enqueueRegion(98, x + 27, y + 5, r[0][0], r[0][1], r[0][2], r[0][3], 20, (byte)0, layer);
				DrawQueue.enqueueRegion(98, x + 56, y + 6, r[1][0], r[1][1], r[1][2], r[1][3], 20, (byte)0, layer);	
			}
			break;
			case 3:{
				byte[][] r = {  {0, 53, 25, 19},
						    {25, 54, 24, 18} };
				DrawQueue.enqueueRegion(98, x + 26, y + 4, r[0][0], r[0][1], r[0][2], r[0][3], 20, (byte)0, layer);
				DrawQueue.enqueueRegion(98, x + 55, y + 5, r[1][0], r[1][1], r[1][2], r[1][3], 20, (byte)0, layer);	
			}
			break;
			case 4:{
				byte[][] r = {{51, 53, 27, 21},
							    {78, 54, 26, 20} };
				DrawQueue.enqueueRegion(98, x + 25, y + 3, r[0][0], r[0][1], r[0][2], r[0][3], 20, (byte)0, layer);
				DrawQueue.enqueueRegion(98, x + 54, y + 4, r[1][0], r[1][1], r[1][2], r[1][3], 20, (byte)0, layer);	
			}
		}
	}
	
	/**
	 * Restarts the loading sequence and switches the board to screen 35; drawLoading then counts
	 * from 0.
	 */
	public static void startLoad(short target) {
		loadTick = 0;
		loadTarget = target;	
		Player2.board.setScreen((byte)35);
	}
	
	/**
	 * Ticks 0..8 show the wait text over a backdrop. From tick 9, every call draws the backdrop
	 * and a mask and runs the dispatch for loadTarget again.
	 */
	static void drawLoading() {
		if (loadTick <= 4 * 2){
		    	DrawQueue.enqueueText((byte) 4, "请稍等。。。加载中。。。。。", 10 + 20, Player2.scrollY + Player2.screenHeight - 20 * 2 , 20, 0xffffff, 10000);
		    	DrawQueue.enqueueImage(118, 0, 0, 20, (byte)0, 9999); 	
		}else{
	        	DrawQueue.enqueueImage(118, 0, 0, 20, (byte)0, 9999);
				DrawQueue.enqueueMask(0, Player2.scrollY, 240 + 80, Player2.screenHeight, Integer.MIN_VALUE, 9999);

			if(loadTarget == Player2.TABLE){
				Player2.board.startNextStageLevel();
				Player2.board.setScreen(Player2.TABLE);
			}else if(loadTarget == 34){
				  PoolGame.startLoad((short)36);
			}else if(loadTarget == 29){
			    Player2.board.setScreen((byte)29);
				// The stage level is reset only when SmsPayPage.smsCounts[0] is 0.
				if (SmsPayPage.smsCounts[0] == 0){
			   	Player2.board.resetStageLevel();
				}
			}else if(loadTarget == 36){
			    Player2.board.startConfiguredMatch();
			}else if(loadTarget == -2){
			    Player2.board.setScreen((byte)(-2));
			    Player2.board.startConfiguredMatch();
			}
		}
		loadTick++;
	}
		
	final void showItemUnlock(int value) {
		    // init options panel
		    itemUnlockOn = 1;
		    itemUnlockTick = 0;
		    this.unlockedItem = value;
	}

	final void hideItemUnlock(){
		itemUnlockOn = 0;
	}
	
    /**
     * Draws two stacked panels, 40 and 53 px tall and centred vertically, with the item slot, its
     * label and fixed text.
     */
    final void drawItemUnlock(int layer) {
		if(itemUnlockOn == 0){
			return;
		}

		// Example: screenHeight 320 gives y0 = (320 - 93) / 2 = 113.
		int y0 = (Player2.screenHeight - (59 + 34)) / 2;			
		
	      Player2.board.drawPanel(0, 45 + 15, y0 , 200, 40, 2010, true);
	      Player2.board.drawPanel(1, 45 + 15, y0 + 40, 200, 53, 2010, true);
	      Player2.drawItemSlot(unlockedItem, 1, 45 + 47, y0 + 4 + 4, 2012);
	      DrawQueue.enqueueText((byte) 4, "开启", 80  + 45, y0 + (40 - Player2.fontHeight) / 2, 20, 0xffffff, 2011);
	      DrawQueue.enqueueText((byte) 4, Player2.itemLabel(unlockedItem), 80 + 45 + 37, y0 + (40 - Player2.fontHeight) / 2, 20, 0xffffff, 2011);
		DrawQueue.enqueueText((byte) 4, "效果：", 45 + 47, y0 + 40 + 4 + (45 - (Player2 .fontHeight << 1)) / 3, 20, 0xffffff, 2011);
		if (itemUnlockTick < 50 * 2){
			itemUnlockTick++;
		}
		
    }
    
	/**
	 * Arms the shake with shakeMax set to duration and an amplitude of 1; event type 3 uses
	 * duration 20.
	 */
	public static void startShake(byte duration, byte intensity){
		shakeOn = 1;
		shakeTick = 0;
		shakeMax = duration;
		shakeAmp = 1;
	}
	
	public static void updateShake() {
		if(shakeOn == 0){
			return;
		}
		byte interval = 2;
		// Moves the screen one amplitude step up and down on alternate ticks. The shake stops
		// after shakeMax+1 ticks and both offsets are reset to 0.
		if((shakeTick % interval) == 0){
			Player2.scrollY = -shakeAmp;
		}else if((shakeTick % interval) == 1){
			Player2.scrollY = shakeAmp;
		}
		
		shakeTick++;
		
		if(shakeTick > shakeMax){
			shakeOn = 0;
			shakeTick = 0;
			shakeMax = 0;
			// Both Player2.shakeY and scrollY are cleared, so the screen returns to rest.
			Player2.shakeY = 0;
			Player2.scrollY = 0;
		}
	}
	
    /**
     * Starts a flash that lasts four drawFlash calls.
     */
    static void startFlash() {
	    flashOn = 1;
	    flashTick = 0;
    }
    
    static byte getFlashOn() {
	    return flashOn;
    }
    
    /**
     * Fills the background with colour 0 through the given Graphics on each of the four calls,
     * then turns itself off.
     */
    static void drawFlash(Graphics graphics) {
	    if(flashOn == 0){
		    return;
	    }
	
	    if((flashTick % 2) == 0){
		    DrawQueue.fillBackground(graphics, 0);
	    }else if((flashTick % 2) == 1){
		    DrawQueue.fillBackground(graphics, 0);
	    }

	    flashTick++;
	
	    byte interval = 4;
	    if(flashTick >= interval){
		    flashOn = 0;
		    flashTick = 0;
	    }
    }	
}
