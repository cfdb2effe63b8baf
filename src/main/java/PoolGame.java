import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PoolGame {
	private static short[][] spriteDataA;
    private static byte[][] spriteIndexA = new byte[14][4];
    private static short[][] spriteDataB;
    private static byte[][] spriteIndexB = new byte[19][4];
    private static short[][] spriteDataC;
    private static byte[][] spriteIndexC = new byte[11][4];
    private static short[][] spriteDataD;
    private static byte[][] spriteIndexD = new byte[9][4];
		
	byte frame;
	int anchorX;
	byte active;
	private Vector shots = new Vector();
	private static boolean ready;
	private short startX;
	private short startY;
	private static byte maxAge;
	private static int speed;
	private int baseY;
	private static int timeout;
	short tick;
	
	Vector dealt = new Vector();
	private byte counter;
	static byte score;
	byte visible;
	private short[][] slotPositions = {
		{14, 12}, {124, 12}, {10, 94}, {127, 94}, {14, 176}, {124, 176}
	};
	
	public static Vector events = new Vector();
	private Vector queue = new Vector();
	private byte phase;
	private byte phaseTick;
	byte shown;
	
	private byte kind;
	private byte index;
	private byte running;
	private byte choice;
	private static short loadTick;
	private static short loadTarget;
	byte on;
	byte fxTick;
	int level;
	private static byte shakeOn;
	private static byte shakeTick;
	private static byte shakeMax;
	private static byte shakeAmp;
	private static byte flashOn;
	private static byte flashTick;
	
	static void drawPlayerCard(byte unitType, byte typeCode, byte cardType) {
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
	short [][] ballIcons = new short [][]{
//	{  x, y, width, height  }
	{1, 0, 61, 31},
	{63, 0, 61, 31}
	};
	short [][] stamps = {{ 119, 0, 11, 10},
			{62, 0, 68, 10},
			{0, 0, 130, 10}};
		
		switch(unitType){
		case 0:{
			DrawQueue.enqueueRegion(131, 100, 167, stamps[0][0], stamps[0][1], stamps[0][2], stamps[0][3], 20, (byte)0, 1000);
		}
		break;
		case 1:{
			DrawQueue.enqueueRegion(131, 100, 167, stamps[1][0], stamps[1][1], stamps[1][2], stamps[1][3], 20, (byte)0, 1000);
		
			// typeCode is 1-based (typeCode - 1 indexes the 9 rows), so it must be 1..9. cardType
			// picks one of the two ballIcons and must be 0 or 1.
			DrawQueue.enqueueRegion(130, 175, 130, modelCardRects[typeCode - 1][0][0], modelCardRects[typeCode - 1][0][1], modelCardRects[typeCode - 1][0][2], modelCardRects[typeCode - 1][0][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(129, 265, 130, ballIcons[cardType][0], ballIcons[cardType][1], ballIcons[cardType][2], ballIcons[cardType][3], 20, (byte)0, 1000);
		}
		break;
		case 2:{
			DrawQueue.enqueueRegion(131, 174, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, 1000);
			DrawQueue.enqueueRegion(130, 181, 130, modelCardRects[typeCode - 1][1][0], modelCardRects[typeCode - 1][1][1], modelCardRects[typeCode - 1][1][2], modelCardRects[typeCode - 1][1][3], 20, (byte)0, 1000);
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
	
	private static void drawMenuPanel(byte equipType, byte typeCode, byte cardType, short animX){
		short[][] modelCardRects = new short[][]{{0, 0, 62, 32},{62, 0, 62, 32},{124, 0, 62, 32}};
		short[][] stamps = {{ 119, 0, 11, 10},
						{62, 0, 68, 10},
						{0, 0, 130, 10}};
		int extraOffsetY = 0;
		// cardType 2 shifts the icon up 18 px and skips the number, because it has no value to
		// show.
		if(cardType == 2){
			extraOffsetY = -18;
		}
		switch(equipType){
		case 0:{
			DrawQueue.enqueueRegion(131, 100, 167, stamps[0][0], stamps[0][1], stamps[0][2], stamps[0][3], 20, (byte)0, animX);			
		}
		break;
		case 1:{
			DrawQueue.enqueueRegion(131, 100, 167, stamps[1][0], stamps[1][1], stamps[1][2], stamps[1][3], 20, (byte)0, animX);
			if (cardType != 2){
				drawDigits(7, typeCode, 60 + 100 + 72, 120 + 40, 0, animX + 2);
			}
			DrawQueue.enqueueRegion(129, 165 + 100 + extraOffsetY, 130, modelCardRects[cardType][0], modelCardRects[cardType][1], modelCardRects[cardType][2], modelCardRects[cardType][3], 20, (byte)0, 1000);
		}
		break;
		case 2:{
			DrawQueue.enqueueRegion(131, 174, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, animX);
			if (cardType != 2){
				drawDigits(8, typeCode, 65 + 100 + 62, 120 + 40, 0, animX + 2);
			}
			DrawQueue.enqueueRegion(129, 108 + 100 + extraOffsetY, 130, modelCardRects[cardType][0], modelCardRects[cardType][1], modelCardRects[cardType][2], modelCardRects[cardType][3], 20, (byte)0, animX + 1);
		}
		break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:{
			DrawQueue.enqueueRegion(131, 163, 167, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, animX);
			if (cardType != 2){
				drawDigits(9, typeCode, 70 + 100 + 52, 120 + 40, 0, animX + 2);
			}
			DrawQueue.enqueueRegion(129, 117 + 100 + extraOffsetY, 130, modelCardRects[cardType][0], modelCardRects[cardType][1], modelCardRects[cardType][2], modelCardRects[cardType][3], 20, (byte)0, animX + 1);
			
		}
	}
	}
	
	public static void loadTables(){
	spriteDataA = new short[][] {{182, 167, 0, 73, 0, 90, 0, 0, 24, 24, 139, 0, 0, 0, 71, 163, 0, 0, 13, 120, 150, 0, 0, 56, 150, 107, 0, 0, 115, 147, 48, 0, 0, 154, 115, 9, 0, 0, 163, 59, 0, 0, 0, 133, 13, 30, 0}, {122, 117, 1, 26, 4, 84, 0, 1, 1, 32, 109, 0, 1, 0, 68, 110, 0, 1, 21, 95, 89, 0, 1, 57, 105, 53, 0, 1, 92, 92, 18, 0, 1, 110, 59, 0, 0, 1, 101, 25, 9, 0, 1, 67, 0, 43, 0}, {90, 86, 2, 9, 10, 70, 0, 2, 0, 35, 79, 0, 2, 6, 61, 73, 0, 2, 30, 75, 49, 0, 2, 59, 71, 20, 0, 2, 79, 53, 0, 1, 2, 79, 27, 0, 0, 2, 64, 6, 15, 0, 2, 36, 0, 43, 0}, {64, 62, 3, 12, 3, 43, 0, 3, 0, 16, 55, 0, 3, 0, 34, 55, 0, 3, 12, 49, 43, 0, 3, 30, 53, 25, 0, 3, 48, 46, 7, 0, 3, 55, 29, 0, 0, 3, 51, 11, 4, 0, 3, 33, 0, 22, 0}, {51, 44, 5, 0, 0, 0, 0}, {56, 56, 13, 0, 0, 0, 0}, {76, 76, 6, 0, 0, 0, 0}, {81, 81, 10, 40, 0, 0, 0, 11, 6, 62, 41, 0, 12, 0, 2, 54, 0}, {18, 18, 8, 0, 0, 9, 0, 8, 9, 0, 0, 1, 8, 0, 9, 9, 2, 8, 9, 9, 0, 3}, {32, 32, 4, 9, 8, 10, 0, 7, 0, 0, 16, 0, 7, 16, 0, 0, 1, 7, 0, 16, 16, 2, 7, 16, 16, 0, 3}, {56, 56, 4, 21, 21, 22, 0, 9, 0, 0, 28, 0, 9, 28, 0, 0, 1, 9, 0, 28, 28, 2, 9, 28, 28, 0, 3}, {13, 16, 4, 0, 0, 0, 0}};
        spriteIndexA[0][0] = 0;
        spriteIndexA[0][1] = 1;
        spriteIndexA[0][2] = 19;
        spriteIndexA[0][3] = 17;
        spriteIndexA[1][0] = 20;
        spriteIndexA[1][1] = 4;
        spriteIndexA[1][2] = 12;
        spriteIndexA[1][3] = 12;
        spriteIndexA[2][0] = 33;
        spriteIndexA[2][1] = 4;
        spriteIndexA[2][2] = 11;
        spriteIndexA[2][3] = 11;
        spriteIndexA[3][0] = 45;
        spriteIndexA[3][1] = 4;
        spriteIndexA[3][2] = 9;
        spriteIndexA[3][3] = 9;
        spriteIndexA[4][0] = 56;
        spriteIndexA[4][1] = 1;
        spriteIndexA[4][2] = 13;
        spriteIndexA[4][3] = 16;
        spriteIndexA[5][0] = 76;
        spriteIndexA[5][1] = 0;
        spriteIndexA[5][2] = 51;
        spriteIndexA[5][3] = 44;
        spriteIndexA[6][0] = 0;
        spriteIndexA[6][1] = 18;
        spriteIndexA[6][2] = 76;
        spriteIndexA[6][3] = 76;
        spriteIndexA[7][0] = 76;
        spriteIndexA[7][1] = 44;
        spriteIndexA[7][2] = 16;
        spriteIndexA[7][3] = 16;
        spriteIndexA[8][0] = 93;
        spriteIndexA[8][1] = 44;
        spriteIndexA[8][2] = 9;
        spriteIndexA[8][3] = 9;
        spriteIndexA[9][0] = 77;
        spriteIndexA[9][1] = 60;
        spriteIndexA[9][2] = 28;
        spriteIndexA[9][3] = 28;
        spriteIndexA[10][0] = 105;
        spriteIndexA[10][1] = 45;
        spriteIndexA[10][2] = 41;
        spriteIndexA[10][3] = 80;
        spriteIndexA[11][0] = 104;
        spriteIndexA[11][1] = 126;
        spriteIndexA[11][2] = 34;
        spriteIndexA[11][3] = 19;
        spriteIndexA[12][0] = 62;
        spriteIndexA[12][1] = 89;
        spriteIndexA[12][2] = 27;
        spriteIndexA[12][3] = 60;
        spriteIndexA[13][0] = 0;
        spriteIndexA[13][1] = 95;
        spriteIndexA[13][2] = 56;
        spriteIndexA[13][3] = 56;
        spriteDataC = new short[][] {{10, 10, 4, 0, 0, 0, 0}, {75, 10, 4, 0, 0, 65, 0, 9, 9, 3, 0, 0}, {145, 31, 9, 79, 0, 0, 0, 8, 2, 0, 66, 0, 4, 0, 21, 135, 0}, {143, 36, 9, 77, 0, 0, 0, 8, 0, 0, 66, 0, 7, 0, 22, 89, 0, 4, 54, 26, 79, 0}, {159, 34, 9, 77, 0, 16, 0, 8, 0, 0, 82, 0, 7, 0, 22, 105, 0, 6, 54, 22, 2, 0, 4, 149, 13, 0, 0}, {157, 37, 9, 77, 3, 14, 0, 8, 0, 3, 80, 0, 7, 0, 25, 103, 0, 6, 54, 25, 0, 0, 5, 142, 3, 0, 0, 4, 124, 0, 23, 0}, {157, 34, 10, 5, 1, 5, 0, 9, 77, 0, 14, 0, 8, 0, 0, 80, 0, 7, 0, 22, 103, 0, 6, 54, 22, 0, 0, 5, 142, 0, 0, 0}, {159, 36, 3, 0, 13, 151, 2, 3, 151, 8, 0, 1, 10, 6, 2, 6, 0, 9, 78, 1, 15, 0, 8, 1, 1, 81, 0, 7, 1, 23, 104, 0, 6, 55, 23, 1, 0, 5, 143, 1, 1, 0, 3, 0, 1, 151, 0, 1, 7, 0, 79, 0, 3, 151, 1, 0, 1, 3, 0, 19, 151, 2, 1, 7, 35, 79, 0, 1, 79, 0, 7, 0, 1, 79, 35, 7, 0, 3, 151, 19, 0, 3}, {161, 38, 10, 7, 3, 7, 0, 9, 79, 2, 16, 0, 8, 2, 2, 82, 0, 7, 2, 24, 105, 0, 6, 56, 24, 2, 0, 5, 144, 2, 2, 0, 2, 0, 2, 152, 0, 2, 0, 19, 152, 2, 0, 5, 0, 80, 0, 0, 80, 0, 5, 1, 2, 152, 2, 0, 1, 2, 152, 19, 0, 3, 0, 5, 36, 80, 2, 0, 80, 36, 5, 3}};
        spriteIndexC[0][0] = 2;
        spriteIndexC[0][1] = 3;
        spriteIndexC[0][2] = 76;
        spriteIndexC[0][3] = 2;
        spriteIndexC[1][0] = 2;
        spriteIndexC[1][1] = 7;
        spriteIndexC[1][2] = 73;
        spriteIndexC[1][3] = 1;
        spriteIndexC[2][0] = 121;
        spriteIndexC[2][1] = 5;
        spriteIndexC[2][2] = 9;
        spriteIndexC[2][3] = 17;
        spriteIndexC[3][0] = -125;
        spriteIndexC[3][1] = 6;
        spriteIndexC[3][2] = 8;
        spriteIndexC[3][3] = 16;
        spriteIndexC[4][0] = 88;
        spriteIndexC[4][1] = 0;
        spriteIndexC[4][2] = 10;
        spriteIndexC[4][3] = 10;
        spriteIndexC[5][0] = 104;
        spriteIndexC[5][1] = 0;
        spriteIndexC[5][2] = 15;
        spriteIndexC[5][3] = 22;
        spriteIndexC[6][0] = 0;
        spriteIndexC[6][1] = 10;
        spriteIndexC[6][2] = 103;
        spriteIndexC[6][3] = 12;
        spriteIndexC[7][0] = 0;
        spriteIndexC[7][1] = 23;
        spriteIndexC[7][2] = 54;
        spriteIndexC[7][3] = 12;
        spriteIndexC[8][0] = 68;
        spriteIndexC[8][1] = 23;
        spriteIndexC[8][2] = 77;
        spriteIndexC[8][3] = 22;
        spriteIndexC[9][0] = 0;
        spriteIndexC[9][1] = 37;
        spriteIndexC[9][2] = 66;
        spriteIndexC[9][3] = 5;
        spriteIndexC[10][0] = 0;
        spriteIndexC[10][1] = 45;
        spriteIndexC[10][2] = -109;
        spriteIndexC[10][3] = 30;
        spriteDataD = new short[][] {{15, 9, 1, 0, 0, 0, 2}, {49, 37, 7, 30, 0, 0, 0, 2, 0, 16, 35, 0, 1, 30, 28, 4, 2}, {48, 51, 7, 0, 0, 29, 0, 8, 29, 16, 0, 0, 1, 1, 27, 32, 0, 2, 32, 47, 2, 0}, {58, 60, 6, 32, 12, 5, 0, 8, 0, 5, 39, 0, 0, 2, 33, 41, 0, 1, 33, 51, 10, 0, 1, 43, 0, 0, 2}, {80, 102, 8, 61, 0, 0, 0, 6, 0, 39, 59, 0, 7, 31, 66, 30, 0, 1, 2, 73, 63, 0, 0, 33, 88, 32, 0, 2, 45, 42, 21, 0, 1, 64, 27, 1, 2}, {82, 112, 6, 61, 0, 0, 0, 2, 0, 83, 68, 0, 7, 0, 51, 63, 0, 1, 30, 103, 37, 2, 8, 30, 76, 33, 0, 7, 41, 24, 22, 2, 1, 42, 52, 25, 0, 2, 62, 36, 6, 0}, {83, 101, 8, 39, 13, 25, 0, 8, 0, 38, 64, 1, 7, 64, 0, 0, 0, 6, 34, 60, 28, 0, 1, 3, 72, 65, 0, 2, 35, 97, 34, 0, 0, 46, 46, 22, 0, 1, 66, 25, 2, 0}, {80, 111, 0, 65, 33, 0, 0, 1, 46, 59, 19, 2, 8, 60, 0, 1, 0, 6, 0, 41, 59, 0, 7, 33, 76, 28, 0, 6, 40, 23, 19, 1, 1, 34, 102, 31, 0, 0, 2, 80, 63, 0}, {40, 57, 7, 21, 0, 0, 0, 8, 0, 15, 21, 1, 2, 23, 31, 3, 0, 1, 3, 48, 22, 0}, {43, 69, 8, 24, 0, 0, 1, 6, 0, 20, 22, 1, 1, 25, 34, 3, 0, 0, 5, 55, 23, 0}, {21, 47, 6, 0, 0, 0, 0, 0, 3, 33, 3, 0}, {58, 112, 7, 15, 28, 24, 0, 8, 0, 67, 39, 1, 6, 37, 0, 0, 0, 1, 38, 38, 5, 2, 2, 19, 62, 25, 0, 0, 7, 98, 36, 0}};
        spriteIndexD[0][0] = 0;
        spriteIndexD[0][1] = 0;
        spriteIndexD[0][2] = 15;
        spriteIndexD[0][3] = 14;
        spriteIndexD[1][0] = 16;
        spriteIndexD[1][1] = 0;
        spriteIndexD[1][2] = 15;
        spriteIndexD[1][3] = 9;
        spriteIndexD[2][0] = 16;
        spriteIndexD[2][1] = 10;
        spriteIndexD[2][2] = 14;
        spriteIndexD[2][3] = 4;
        spriteIndexD[3][0] = 31;
        spriteIndexD[3][1] = 1;
        spriteIndexD[3][2] = 40;
        spriteIndexD[3][3] = 21;
        spriteIndexD[4][0] = 5;
        spriteIndexD[4][1] = 15;
        spriteIndexD[4][2] = 35;
        spriteIndexD[4][3] = 19;
        spriteIndexD[5][0] = 7;
        spriteIndexD[5][1] = 35;
        spriteIndexD[5][2] = 33;
        spriteIndexD[5][3] = 19;
        spriteIndexD[6][0] = 8;
        spriteIndexD[6][1] = 55;
        spriteIndexD[6][2] = 21;
        spriteIndexD[6][3] = 40;
        spriteIndexD[7][0] = 48;
        spriteIndexD[7][1] = 22;
        spriteIndexD[7][2] = 19;
        spriteIndexD[7][3] = 33;
        spriteIndexD[8][0] = 39;
        spriteIndexD[8][1] = 55;
        spriteIndexD[8][2] = 19;
        spriteIndexD[8][3] = 35;
        spriteDataB = new short[][] {{138, 82, 0, 0, 0, 0, 0}, {138, 82, 0, 0, 0, 0, 0, 6, 8, 13, 83, 0, 7, 109, 39, 0, 0}, {138, 82, 0, 0, 0, 0, 0, 8, 42, 13, 86, 0, 9, 8, 54, 92, 0, 10, 116, 39, 0, 0}, {138, 83, 18, 0, 0, 0, 0, 3, 14, 74, 113, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 3, 14, 74, 113, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0, 14, 17, 73, 115, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0, 17, 3, 67, 102, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0, 15, 0, 56, 104, 0, 13, 45, 59, 81, 0}, {138, 83, 18, 0, 0, 0, 0, 2, 12, 1, 92, 0, 5, 16, 27, 115, 0, 4, 15, 42, 114, 0, 1, 12, 0, 92, 0, 16, 0, 47, 100, 0, 11, 69, 50, 56, 0, 12, 61, 76, 59, 0}};
        spriteIndexB[0][0] = 0;
        spriteIndexB[0][1] = 0;
        spriteIndexB[0][2] = -118;
        spriteIndexB[0][3] = 82;
        spriteIndexB[1][0] = -117;
        spriteIndexB[1][1] = 0;
        spriteIndexB[1][2] = 34;
        spriteIndexB[1][3] = 44;
        spriteIndexB[2][0] = -117;
        spriteIndexB[2][1] = 48;
        spriteIndexB[2][2] = 34;
        spriteIndexB[2][3] = 31;
        spriteIndexB[3][0] = -100;
        spriteIndexB[3][1] = 85;
        spriteIndexB[3][2] = 11;
        spriteIndexB[3][3] = 2;
        spriteIndexB[4][0] = -110;
        spriteIndexB[4][1] = 90;
        spriteIndexB[4][2] = 9;
        spriteIndexB[4][3] = 34;
        spriteIndexB[5][0] = -98;
        spriteIndexB[5][1] = 88;
        spriteIndexB[5][2] = 7;
        spriteIndexB[5][3] = 49;
        spriteIndexB[6][0] = -83;
        spriteIndexB[6][1] = 0;
        spriteIndexB[6][2] = 47;
        spriteIndexB[6][3] = 69;
        spriteIndexB[7][0] = -35;
        spriteIndexB[7][1] = 2;
        spriteIndexB[7][2] = 29;
        spriteIndexB[7][3] = 36;
        spriteIndexB[8][0] = -82;
        spriteIndexB[8][1] = 97;
        spriteIndexB[8][2] = 10;
        spriteIndexB[8][3] = 20;
        spriteIndexB[9][0] = -116;
        spriteIndexB[9][1] = -118;
        spriteIndexB[9][2] = 38;
        spriteIndexB[9][3] = 28;
        spriteIndexB[10][0] = -72;
        spriteIndexB[10][1] = 102;
        spriteIndexB[10][2] = 22;
        spriteIndexB[10][3] = 36;
        spriteIndexB[11][0] = -78;
        spriteIndexB[11][1] = 74;
        spriteIndexB[11][2] = 13;
        spriteIndexB[11][3] = 6;
        spriteIndexB[12][0] = -64;
        spriteIndexB[12][1] = 79;
        spriteIndexB[12][2] = 18;
        spriteIndexB[12][3] = 1;
        spriteIndexB[13][0] = -39;
        spriteIndexB[13][1] = 69;
        spriteIndexB[13][2] = 12;
        spriteIndexB[13][3] = 15;
        spriteIndexB[14][0] = -48;
        spriteIndexB[14][1] = 101;
        spriteIndexB[14][2] = 6;
        spriteIndexB[14][3] = 3;
        spriteIndexB[15][0] = -41;
        spriteIndexB[15][1] = 85;
        spriteIndexB[15][2] = 34;
        spriteIndexB[15][3] = 21;
        spriteIndexB[16][0] = -48;
        spriteIndexB[16][1] = 106;
        spriteIndexB[16][2] = 38;
        spriteIndexB[16][3] = 30;
        spriteIndexB[17][0] = -45;
        spriteIndexB[17][1] = -114;
        spriteIndexB[17][2] = 33;
        spriteIndexB[17][3] = 9;
        spriteIndexB[18][0] = 0;
        spriteIndexB[18][1] = 83;
        spriteIndexB[18][2] = -118;
        spriteIndexB[18][3] = 83;
	}
				
	static void drawPocketFrame(long x, long y, long frameIdx, int anchor){
		if (frameIdx == -1){
			return;
		}
		
		short[][] frameParams = new short[][] {{ 0, 0},	{ 35, 31 },	{47, 47	},	{ 62, 58 },	{ 68, 66 },	{63, 60	},	{53, 51	},	{ 52, 48 },	{83, 79	},	{77, 73 },	{65, 60 },	{86, 81}};
		
		// The frame is moved by scrollX so that it scrolls with the table. frameIdx must be 0..11,
		// within frameParams.
		drawSprites(52, spriteDataA, spriteIndexA, (int)x + frameParams[(int)frameIdx][0] - AirHockeyGame.scrollX, (int)y + frameParams[(int)frameIdx][1], (int)frameIdx, true, 1000); 
	}
	
	static void drawIndicator(int x, int y, int frameIdx, int anchor){
		if (frameIdx == -1){
			return;
		}
		short[][] indicatorParams = new short[][] {{0, 0},{ -65, 0 },{-134, 3	},	{ -132, 3 },	{-132, 3	},	{ -132, 0 },	{-132, 3	},	{ -133, 2 },	{-134, 1	}};
		
		// x is ignored; the indicator is always placed from a base x of 213.
		drawSprites(51, spriteDataC, spriteIndexC, 213 + indicatorParams[frameIdx][0], y + indicatorParams[frameIdx][1], frameIdx, true, 1000); 
	}
	
	static void drawHighlight(int x, int y, int frameIdx, int anchor){
		if (frameIdx == -1){
			return;
		}
		short[][] highlightParams = new short[][] {{0, 0},{ -13, 0 },{-21, -9	},	{ -27, -17 },	{-37, -22	},	{ -55, -32 },	{-41, -23	},	{ -47, -37 }};
		
		drawSprites(162, spriteDataD, spriteIndexD, x + highlightParams[frameIdx][0], y + highlightParams[frameIdx][1], frameIdx, true, 100); 
	}
	
	final void showBanner(short anchorX) {
		enqueue((short)5, anchorX, (short)0, (short)30, (short)0, (short)0);
	}
	
	public static void drawFrame(long x, long y, long frameIdx, int anchor){
		if (frameIdx == -1){
			return;
		}
		
		byte[] frames = new byte[] {	4, 5, 6,	7, 8};
		short[][] frameParams = new short[][] {{0, 0},{ -4, -6 },{-14, -19	},	{ -15, -24 },	{ 15, 14	}};
		
		// frameIdx must be 0..4: it picks both an offset row and the sprite from frames. A value
		// of -1 means nothing to draw.
		drawSprites(52, spriteDataA, spriteIndexA, (int)x + frameParams[(int)frameIdx][0], (int)y + frameParams[(int)frameIdx][1], frames[(int)frameIdx], true, anchor); 
	}
    
	/**
	 * Draws one composite sprite from the packed tables. Row spriteIdx of spriteData starts with
	 * two header values. Each part after that takes 5 values: spriteIndex row, x offset, y offset,
	 * an unread value and the transform. If loadTables has not run yet, spriteData is null and
	 * nothing is drawn.
	 */
	private static void drawSprites(int imageId, short[][] spriteData, byte[][] spriteIndex, int x, int y, int spriteIdx, boolean drawAll, int anchor){
    	if (spriteData == null){
    		return;
    	}
    	int j = 2;
    	
    	// each part is 5 values: index row, x, y, unused, transform
    	while(j < spriteData[spriteIdx].length){
	        // spriteIndex stores source rectangles as signed bytes, so values above 127 are kept
	        // as negatives and toUnsigned restores them. For example, -118 becomes 138. The tables
	        // rely on this to hold coordinates up to 255.
	        DrawQueue.enqueueRegion(imageId, x + (int)spriteData[spriteIdx][j + 1], y + (int)spriteData[spriteIdx][j + 2], DrawQueue.toUnsigned(spriteIndex[spriteData[spriteIdx][j]][0]), DrawQueue.toUnsigned(spriteIndex[spriteData[spriteIdx][j]][1]), DrawQueue.toUnsigned(spriteIndex[spriteData[spriteIdx][j]][2]), DrawQueue.toUnsigned(spriteIndex[spriteData[spriteIdx][j]][3]), 20, (byte)spriteData[spriteIdx][j + 4], anchor);
    	    j += 5;
    	}
	}
	    
	public static void drawDigits(int index, int number, int tx, int ty, int spacing, int anchor) {
		int[] digits = new int[10];
		int originX = tx;
		
		// Works on the magnitude of number. Only index 3 draws a minus sign afterwards, so other
		// styles drop the sign.
		int value = (number >= 0)? number : -number;
		int maxIndex = 0;
		// Collects decimal digits least significant first, at most 10 (enough for any int). Zero
		// still yields one digit 0 because the loop runs at least once. Example: 305 gives digits
		// {5,0,3} and maxIndex 3.
		while(maxIndex <= 9){
			digits[maxIndex] = value % 10;
			value /= 10;
			maxIndex++;
			if(value <= 0){
				break;
			}
		}
		if(index == 2){
			byte[][] scoreRect = {{10, 0, 8, 11},{19, 0, 7, 11},{27, 0, 7, 11},
				{35, 0, 7,11}, {43, 0, 8, 11}, {52, 0, 7, 11}, {60, 0, 8, 11},
				{69, 0, 7, 11},	{77, 0, 8, 11}, {86, 0, 8, 11}
				};

			if(spacing == 0){
				// Walks from the most significant digit to the right, so tx is the left edge.
				// Advancing by each glyph's own width gives proportional spacing.
				for(int i = maxIndex; i >0; i--){
					DrawQueue.enqueueRegion(93, tx, ty, scoreRect[digits[i - 1]][0], scoreRect[digits[i - 1]][1], scoreRect[digits[i - 1]][2], scoreRect[digits[i - 1]][3], 36, (byte)0, anchor);
					tx += scoreRect[digits[i - 1]][2];
				}
			}else if(spacing == 1){
				// Starts with the units digit and walks left, so tx here is the right edge of the
				// number. The extra 1 adds a pixel of gap between glyphs.
				for(int i = 0; i < maxIndex; i++){
					DrawQueue.enqueueRegion(93, tx, ty, scoreRect[digits[i]][0], scoreRect[digits[i]][1], scoreRect[digits[i]][2], scoreRect[digits[i]][3], 36, (byte)0, anchor);
					tx -= scoreRect[digits[i]][2] + 1;
				}
			}
			
		}else if(index == 3){

			byte[][] scoreRect = {{6, 13, 6, 9},{13, 13, 5, 9},{19, 13, 5, 9},
				{25, 13, 5,9}, {31, 13, 6, 9}, {38, 13, 5, 9}, {44, 13, 6, 9},
				{51, 13, 5, 9},	{57, 13, 6, 9}, {64, 13, 6, 9}
				};
			
			if(spacing == 0){
				for(int i = maxIndex; i > 0; i--){
					DrawQueue.enqueueRegion(93, tx, ty, scoreRect[digits[i - 1]][0], scoreRect[digits[i - 1]][1], scoreRect[digits[i - 1]][2], scoreRect[digits[i - 1]][3], 36, (byte)0, anchor);
					tx += 7;
				}
				if (number < 0){
					// The minus bar goes 6 px left of the first digit. This uses originX because
					// tx has already moved past the digits.
					DrawQueue.enqueueRegion(93, originX - 6, ty - 5, 71, 17, 6, 1, 20, (byte)0, anchor);
				}
			}else if(spacing == 1){
				for(int i = 0; i < maxIndex; i++){
					DrawQueue.enqueueRegion(93, tx, ty, scoreRect[digits[i]][0], scoreRect[digits[i]][1], scoreRect[digits[i]][2], scoreRect[digits[i]][3], 40, (byte)0, anchor);
					tx -= 7;
				}
				if (number < 0){
					DrawQueue.enqueueRegion(93, tx - 6, ty - 5, 71, 17, 6, 1, 20, (byte)0, anchor);
				}
			}
			
		}else if(index == 1){
			byte[][] scoreRect1 = new byte[][] {	{ 77, 75, 19, 23 },	{ 22, 50, 11, 23 },	{ 33, 49, 19, 23 },	{ 52, 49, 19, 24 },
				{ 71, 50, 18, 23 },	{ 90, 50, 20, 23 },	{ 0, 75, 19, 24 },	{ 19, 75, 18, 23 },	{ 38, 75, 19, 23 },	{ 57, 75, 20, 24 }	};
			
			for(int i = maxIndex; i > 0; i--){
				DrawQueue.enqueueRegion(115, tx, ty, scoreRect1[digits[i - 1]][0], scoreRect1[digits[i - 1]][1], scoreRect1[digits[i - 1]][2], scoreRect1[digits[i - 1]][3], 20, (byte)0, anchor);
				tx += scoreRect1[digits[i - 1]][2];
			}
			
		}else if(index == 0){
			byte scoreRect0[][] = { {13, 25, 19, 23}, {22, 1, 11, 23}, {33, 0, 19, 23}, {52, 0, 19, 24}, {71, 1, 18, 23},
			{90, 0, 20, 23}, {33, 25, 19, 24}, {52, 25, 18, 23}, {71, 25, 19, 23}, {90, 25, 20, 24}};
			
			for(int i = maxIndex; i > 0; i--){
				DrawQueue.enqueueRegion(115, tx, ty, scoreRect0[digits[i - 1]][0], scoreRect0[digits[i - 1]][1], scoreRect0[digits[i - 1]][2], scoreRect0[digits[i - 1]][3], 20, (byte)0, anchor);
				tx += scoreRect0[digits[i - 1]][2];
			}
		}else if(index == 4){
			byte[][] scoreRect2 = new byte[][] {{5, 1, 22, 26}, {27, 1, 12, 25}, {40, 0, 21, 26}, {61, 1, 21, 25}, {82, 0, 21, 26}, {0, 28, 22, 26},
			{22, 28, 21, 25}, {44, 28, 20, 26}, {64, 29, 21, 25}, {85, 28, 22, 26}};
			
			for(int i = maxIndex; i > 0; i--){
				DrawQueue.enqueueRegion(109, tx, ty, scoreRect2[digits[i - 1]][0], scoreRect2[digits[i - 1]][1], scoreRect2[digits[i - 1]][2], scoreRect2[digits[i - 1]][3], 20, (byte)0, anchor);
				tx += scoreRect2[digits[i - 1]][2];
			}
			
		}else if(index == 5){
			// Centres the number on tx,ty. Example: 3 digits at 12 px each shift left by 18, and
			// the 15 px height shifts up by 7.
			tx -= (maxIndex * 12) / 2;
			ty -= 15 / 2;
			for (int i = maxIndex; i > 0; i--){
				DrawQueue.enqueueRegion(67, tx, ty, 12 * digits[i - 1] , 0, 12, 15, 20, (byte)0, anchor);
				tx += 12;
			}
			
		}else if(index == 6){
			tx -= (maxIndex * 14) / 2;
			ty -= 20 / 2;
			for (int i = maxIndex; i > 0; i--){
				DrawQueue.enqueueRegion(65, tx, ty, 14 * digits[i - 1] ,  0, 14, 20, 20, (byte)0, anchor);
				tx +=14;
			}
			
		}else if(index == 7){
			// Styles 7..10 draw right to left from the units digit, from a strip where digit d
			// starts at d * glyph width.
			for(int i = 0; i < maxIndex; i++){
				DrawQueue.enqueueRegion(127, tx , ty, 57 * digits[i], 0, 57, 67, 40, (byte)0, anchor);
				tx -= 57;
			}
		}else if(index == 8){
			for(int i = 0; i < maxIndex; i++){
				DrawQueue.enqueueRegion(127, tx , ty, 46 * digits[i], 69, 46, 55, 40, (byte)0, anchor);
				tx -= 46;
			}
		}else if(index == 9){
			for(int i = 0; i < maxIndex; i++){
				DrawQueue.enqueueRegion(127, tx , ty, 38 * digits[i], 124, 38, 48, 40, (byte)0, anchor);
				tx -= 38;
			}
		}else if(index == 10){
			for(int i = 0; i < maxIndex; i++){
				DrawQueue.enqueueRegion(48, tx , ty,  13 * digits[i], 0,  13, 18, 40, (byte)0, anchor);
				tx -= 13;
			}
		}
	}
	
	private static void drawMark(byte t, int x, int y, int anchor){
		switch(t){
			case 0: DrawQueue.enqueueRegion(115, x, y, 0, 5, 17, 18, 20, (byte)0, anchor); break;
			case 1: DrawQueue.enqueueRegion(115, x, y, 0, 54, 17, 18, 20, (byte)0, anchor); break;
		}
	}
	
	final void advance(){
		short[] startTimes = {128, 114, 93, 72};
		byte[] types = {0, 0, 0, 1};
		if(active == 0){
			return;
		}
		byte[] frameIndex = new byte[] {0, 1, 2, 3, 4, -1, -1, -1};
		// frame/2 makes each animation frame last two calls. The digits and mark appear only on
		// frames 3..6, for startTimes and types index 0..3; drawFrame has only frames 0..4 (-1: none).
		if(frame / 2 <= frameIndex.length - 1){
			drawFrame(95 - AirHockeyGame.scrollX / 2, 95, (long)frameIndex[frame / 2], 100);
		}
		byte i = (byte)(frame / 2 - 3);
		if((i < 0) || (i >= 4)){
			// nothing
		}else{
			drawDigits(types[i], anchorX, 93 - AirHockeyGame.scrollX / 2, (int)startTimes[i], 0, 101);
			drawMark(types[i], 77 - AirHockeyGame.scrollX / 2, (int)startTimes[i] + 3, 101);

		}
		frame++;
		// After frame 7 is done, the one-shot reward is paid. The score achievements are checked
		// against coinsEarned, and achievement 7 is granted every time this path runs.
		if(frame / 2 > frameIndex.length - 1){
			active = 0;
			AirHockeyGame.addCoins(anchorX);
  			if (Achievements.coinsEarned >= 1000){
				Achievements.unlock(1);
			}
			if (Achievements.coinsEarned >= 10000){
				Achievements.unlock(6);
			}
			Achievements.unlock(7);
		}
		
	}

	public static void initShots(){
		ready = true;
		maxAge = 50;
		speed  = 40;
		timeout = 2000;
	}
		
	private void addShot(int color, int startY, int startX, int age){
		shots.addElement(new long[] {320, startX, startY, 0, age});
	}
	
	final void reset(int x0, int y0, int y1, int spawnVx, int spawnTicks){
		baseY = 0;
		speed = 186;
		ready = false;
		startX = 40;
		startY = 50;
		timeout = 2000;
		tick  = 0;
	}
	
	final void clearShots(){
		shots.removeAllElements();
		ready = true;
		tick = 0;
    }
	
	final void updateShots(){
		if (ready) return;
		
		// Clears a black band at baseY before new shots are added. The band is speed pixels tall
		// and spans the full 320 width.
		DrawQueue.enqueueRect((byte) 1, 0, baseY, 320, speed, true, 20, 0x000000, timeout);
		
		int rx = DrawQueue.randomBetween(startX, startY);
		int ry = DrawQueue.randomBetween(10, 40);
		int rz = DrawQueue.randomBetween(5, speed);
		addShot(320, baseY + rz, rx, ry);
		
		rx = DrawQueue.randomBetween(startX, startY);
		ry = DrawQueue.randomBetween(10, 40);
		rz = DrawQueue.randomBetween(5, speed);
		addShot(320, baseY + rz, rx, ry);
		
		for(int i = 0; i < shots.size(); i++){
		 	long[] s = (long[]) shots.elementAt(i);
			// Shot layout is {x, speed, y, age, length}: x moves left by speed each call. A shot
			// is dropped once age reaches maxAge. --i keeps the element that slides into slot i
			// from being skipped.
			s[0] -= s[1];
			s[3]++;
			
			if(s[3] >= maxAge){
		 	  	shots.removeElementAt(i);
				--i;
		 	}
			DrawQueue.enqueueRect((byte) 1, (int)s[0], (int)s[2], (int)s[4], 1, true, 20, 0xffffff, timeout);
		}
		short [][]p = {{194, 76, 0}, {44, 76, 0}, {44, 76, 0},
				{44, 76, 0}, {44, 76, 0}, {44, 76, 0}, {44, 76, 0},
				{44, 76, 0}, {44, 76, 0}, {44, 76, 1}, {44, 76, 1},
				{44, 76, 2}, {44, 76, 2}, {44, 76, 1}, {44, 76, 1},
				{44, 76, 1}, {44, 76, 1}, {44, 76, 1}, {44, 76, 1}, {-91, 76, 1}};

		short [][]p2 = {{-84, 171, 3}, {58, 171, 3}, {58, 171, 3},
		{58, 171, 3}, {58, 171, 3}, {58, 171, 4}, {58, 171, 4},
		{58, 171, 3}, {58, 171, 3}, {58, 171, 5}, {58, 171, 5},
		{58, 171, 7}, {58, 171, 7}, {58, 171, 8}, {58, 171, 8},
		{58, 171, 9}, {58, 171, 9}, {58, 171, 5}, {58, 171, 5}, {198, 171, 5}};
		
		// The overlay sprites only play during ticks 5..24. Outside that window, p and p2 would be
		// indexed out of range.
		byte  i = (byte)(tick - 5);
		  if((i < 0) || (i >= p.length)){
		  	// Nothing
		  }else{
			  drawSprites(208, spriteDataB, spriteIndexB, (int)p[i][0] - 76 + 46, (int)p[i][1] - 77, (int)p[i][2], true, timeout + 1);
			  drawSprites(208, spriteDataB, spriteIndexB, (int)p2[i][0] - 76 + 46, (int)p2[i][1] - 77, (int)p2[i][2], true, timeout + 1);
		  }
	}
	
	static void drawSide(byte type, int x, int y, int anchor){
		short[][] bg = {{0, 108, 59, 59}, {0, 0, 107, 107}};
		short[][] bg2 = {{0, 0, 91, 97}, {92, 0, 91, 98}, {0, 99, 91, 92}, {92, 99, 91, 92}, {92, 192, 76, 26}, {55, 193, 30, 20}};
		
		// Types 0-1 draw a single square panel. Types 2-5 stack a body, a footer strip under it,
		// and a tab aligned to the footer's right edge. Example: x + 76 - 30 = x + 46.
		if(type < 2){
			DrawQueue.enqueueRegion(62, x, y, bg[type][0], bg[type][1], bg[type][2], bg[type][3], 20, (byte)0, anchor);
		}else if(type < 6){
			DrawQueue.enqueueRegion(61, x, y, bg2[type - 2][0], bg2[type - 2][1], bg2[type - 2][2], bg2[type - 2][3], 20, (byte)0, anchor);
			DrawQueue.enqueueRegion(61, x, y + bg2[type - 2][3], bg2[4][0], bg2[4][1], bg2[4][2], bg2[4][3], 20, (byte)0, anchor);
			DrawQueue.enqueueRegion(61, x + bg2[4][2] - bg2[5][2], y + bg2[type - 2][3] + bg2[4][3], bg2[5][0], bg2[5][1], bg2[5][2], bg2[5][3], 20, (byte)0, anchor);
		}
	}

	final void resetCounters(){
		score = 0;
		visible = 1;
	}

	private void dealCards(byte count){
		byte[] picks = {0, 0, 0, 0, 0, 0};
		if(count == 0){
			return;
		}
		
		byte p;
		for(p = 0; p < count; p++){
			// Picks up to count distinct slots out of the six. A repeat is replaced by a value
			// derived from its position, and each pick is only checked against earlier ones. count
			// must not exceed 6, the size of picks.
			picks[p] = (byte)DrawQueue.randomBetween(0, (int)((int)6 - p - 1));
			
			for(short i = 0; i < p; i++){
				if(picks[p] == picks[i]){
					picks[p] = (byte)((int)5 - p + 1 + i);
				}
			}
		}
		// p equals count here, so exactly count entries are dealt. Each entry is wrapped in a
		// one-byte array so the Vector can hold it.
		for(short i = 0; i < p; i++){
			dealt.addElement(new byte[] {picks[i]});
		}
		counter = 0;
	}

	final void deal(byte advance) {
		if (visible == 0) {
			return;
		}

		// Only kinds 1 and 2 deal cards. Any other roll leaves the dealt list empty because it was
		// just cleared.
		byte kind = (byte) DrawQueue.randomBetween(0, 4);
		this.dealt.removeAllElements();
		if (kind == 1) {
			dealCards((byte) (advance + 1));
		} else if (kind == 2) {
			dealCards((byte) (advance + 2));
		}
	}
	
	final void stopDeal(){
		dealt.removeAllElements();
		visible = 0;
	}
	
	final void clearDealt(){
		dealt.removeAllElements();
	}

	final void removeDealt(byte kind){
		if(dealt.size() == 0){
			return;
		}

		// Removes only the first matching entry. Returning straight after removeElementAt also
		// avoids iterating over shifted indices.
		for(int i = 0; i < dealt.size(); i++){
			byte[] d = (byte[]) dealt.elementAt(i);
			if(d[0] == kind){
				score++;
				Achievements.onBonusPocket();
				dealt.removeElementAt(i);
				// Spawns the sunk-card event at the slot position, corrected for scroll. The 6+19
				// and 6+18 shifts line the event art up with the slot centre.
				addEvent((short)0, (short) (slotPositions[kind][0] - 6 - 19 - AirHockeyGame.scrollX), (short)(slotPositions[kind][1] - 6 - 18), (short)0, (short)kind, (short)22);
				
				return;
			}
		}
	}
	
	final void drawDealt(int yOffset) {
		if (dealt.size() == 0) {
			return;
		}
		
		byte[][] card = {{ 0, 0, 15, 15},{15, 0, 15, 15},{30, 1, 12, 12}};
		// Cycles through three card frames. counter is reset once it passes 100 so it never
		// overflows the byte.
		byte cardFrame = (byte)(counter % 3);
		counter += 1;
		if (counter > 100) {
			counter = 0;
		}
		
		for(int i = 0; i < dealt.size(); i++){
			byte[] d = (byte[]) dealt.elementAt(i);
			byte kind = d[0];
			if (Player2.itemCounts[3] == 1 || AirHockeyGame.activeItems[3] == 1){
				DrawQueue.enqueueRegion(182,
						(slotPositions[kind][0] - (card[cardFrame][2] / 2)) - AirHockeyGame.scrollX,
						(slotPositions[kind][1] - (card[cardFrame][3] / 2)), (card[cardFrame][0]), (card[cardFrame][1]), (card[cardFrame][2]), (card[cardFrame][3]), 20, (byte)0, 21);
			}else{
				DrawQueue.enqueueRegion(181,
						(slotPositions[kind][0] - (card[cardFrame][2] / 2)) - AirHockeyGame.scrollX,
						(slotPositions[kind][1] - (card[cardFrame][3] / 2)), (card[cardFrame][0]), (card[cardFrame][1]), (card[cardFrame][2]), (card[cardFrame][3]), 20, (byte)0, 21);
			}
		}
	}

	final void drawDealtOne(byte kind, int animX){
		addEvent((short)1, (short)(slotPositions[kind][0] - AirHockeyGame.scrollX - 4), (short)(slotPositions[kind][1] - 4), (short)0, (short)0, (short)30);
	}
	
	   
	private static void drawStage(byte animFrame, short animX) {
		short[] statY = {-20, 45, 102, 133, 121, 133
		};

		byte i = (byte)(animFrame - 8);
		if (i >= 0) {
			if (i > 5) {
				i = 5;
			}
			DrawQueue.enqueueRegion(94, 117, (int)statY[i] - 2 - 43, 0, 0, 85, 40, 20, (byte)0, animX + 2);
		}

		i = (byte)(animFrame - 6 - 8);
		if (i >= 0) {
			DrawQueue.enqueueImage(92, 133, 30, 20, (byte)0, animX);
			if (i == 0) {
				short[] r = {0, 84, 87, 85};
				DrawQueue.enqueueRegion(95, 117, 9, 0, r[1], r[2], r[3], 20, (byte)0, animX + 1);
			} else if (i == 1) {
				short[] r = {0, 0, 87, 83};
				DrawQueue.enqueueRegion(95, 117, 9, 0, r[1], r[2], r[3], 20, (byte)0, animX + 1);
			}
		}

		
		short [][]p = {{240 - 60, 92}, {136, 89}, {78, 92}, {43, 89}, {-18, 92}};

		i = animFrame;
		if((i >= 0) && (i < 5)){
			short x = (short)(69 + p[i][0]);
			short y = (short)(9 + p[i][1]);
			byte[][] image = {{ 0, 3, 23, 23},{23, 0, 29, 29}};
			byte index = (byte)(i % 2);
				DrawQueue.enqueueRegion(191, x, y, image[index][0], image[index][1], image[index][2], image[index][3], 20, (byte)0, animX + 1); 
		}
		
		p = new short [][]{{155, 101},{94, 101}, {62, 101}, {1, 101}};

		
		i = (byte)(animFrame - 1);
		
		if((i >= 0) && (i < 4)){
			short x = (short)(69 + p[i][0]);
			   DrawQueue.enqueueRegion(192, x, (short)(9 + p[i][1]), 0, 0, 320 - x, 6, 20, (byte)0, animX);
		}
		
		if(animFrame == 5){
			DrawQueue.enqueueRect((byte) 1, 0, 110, 320, 6, true, 20, 0xffffff, animX); 
		}
		
		if(animFrame == 6){
			DrawQueue.enqueueRect((byte) 1, 0, 108, 320, 1, true, 20, 0xFEE900, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 115, 320, 1, true, 20, 0xFEE900, animX); 
		}

		if(animFrame == 7){
			DrawQueue.enqueueRect((byte) 1, 0, 95, 320, 1, true, 20, 0xF8F800, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 96, 320, 1, true, 20, 0xF8C100, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 97, 320, 1, true, 20, 0xF8A900, animX);
			DrawQueue.enqueueRect((byte) 1, 0, 126, 320, 1, true, 20, 0xF8A900, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 127, 320, 1, true, 20, 0xF8C100, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 128, 320, 1, true, 20, 0xF8F800, animX); 
		} else if (animFrame > 7){
			DrawQueue.enqueueRect((byte) 1, 0, 85, 320, 1, true, 20, 0xF8F800, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 86, 320, 1, true, 20, 0xF8C100, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 87, 320, 1, true, 20, 0xF8A900, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 136, 320, 1, true,  20, 0xF8A900, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 137, 320, 1, true, 20, 0xF8C100, animX); 
			DrawQueue.enqueueRect((byte) 1, 0, 138, 320, 1, true, 20, 0xF8F800, animX); 
		}
	}

	private static void drawBase(byte animFrame, short animX) {
		byte[] w = { 9, 22, 52};

		// The width index is clamped to 2, so every frame from 2 onward keeps the full 52 px
		// panel.
		byte i = animFrame;
		if (i > 2) {
			i = 2;
		}
		Player2.board.drawPanel(0, 0, (short) (165 - w[i] / 2), 240, (short)w[i], animX, false);

		DrawQueue.enqueueRect((byte) 1, 4, 165 - w[i] / 2 + 4, 232, w[i] - 8, true, 20, 0x000000, animX - 1);

		short[] statY = {-20, 45, 102, 133, 121, 133};

		i = (byte)(animFrame - 3);
		if ((i >= 0) && (i <= 5)) {
			DrawQueue.enqueueRegion(94, 75 + 120, (int)statY[i] + 10, 0, 40, 85, 40, 20, (byte)0, animX + 2);
		}
	}
	
	final void drawPocket(byte kind, int animX){
		addEvent((short)5, (short)(slotPositions[kind][0] - AirHockeyGame.scrollX), slotPositions[kind][1], (short)0, (short)0, (short)30);
	}

	public static void startAnimation(byte type, short animX) {
		addEvent((short)6, (short)0, (short)0, (short)0, (short)type, (short)1500);
	}

	private static void drawSlot(byte anim, short value, short layer) {
	short[][] p = {{0 - 15, 100}, {73, 100}, {73 - 4, 100}, {73 - 3, 100}};
		DrawQueue.enqueueRegion(127, p[anim][0], p[anim][1] + 4, 380, 145, 38, 9, 36, (byte)0, layer);
		drawDigits(9, value, p[anim][0] + 38 + 38, p[anim][1] + 23, 0, layer);
	}

	private static void drawBall(byte anim, byte type, short x, short y, short animX){
	final short[][] ball = {{0, 0, 0 + 45, 0 + 45},{45, 0, 11, 26},{0, 45, 17, 17},
	    {20, 45, 18, 14},{41, 47, 15, 15}};
	    
	    final short[][] p = {{0, 0}, {-15, -33}, {-21, -35}};

	    
		byte i = anim;
		int baseX = 0;
		if (type == 0){
			baseX = 138;
		}else if (type == 1){
			baseX = 190;			
		}
		
		switch(i){
			case 0: DrawQueue.enqueueRegion(baseX, x + p[0][0], y + p[0][1], ball[4][0], ball[4][1], ball[4][2], ball[4][3], 20, (byte)0, animX); break;
			case 1: DrawQueue.enqueueRegion(baseX, x + p[1][0], y + p[1][1], ball[0][0], ball[0][1], ball[0][2], ball[0][3], 20, (byte)0, animX); break;
			case 2: DrawQueue.enqueueRegion(baseX, (x + 39) + p[2][0], (y + 22) + 1 + p[2][1], ball[2][0], ball[2][1], ball[2][2], ball[2][3], 20, (byte)0, animX); DrawQueue.enqueueRegion(baseX, x + p[2][0], y + 21 + 1 + p[2][1], ball[3][0], ball[3][1], ball[3][2], ball[3][3], 20, (byte)0, animX); DrawQueue.enqueueRegion(baseX, (x + 22) + 1 + p[2][0], y + p[2][1], ball[1][0], ball[1][1], ball[1][2], ball[1][3], 20, (byte)0, animX); break;
		}
	}
	
	static void showMessage(short anchorX) {
		addEvent((short)8, (short)0, (short)0, (short)0, (short)0, (short)2000);
	}

	
	
	private static void drawScoreBoard(byte animFrame, byte type, short animX) {
		short[] dx = new short[10];
		short[] dy = new short[10];
		short[] ballPos = new short[2];
		byte ballFrame = 0;
		boolean[] df = {false, false, false, false, false, false, false, false, false, false};

		byte i;
		
		short [][] p2 = {{180, 92}, {136, 89}, {78, 92}, {43, 89}, {-18, 92}};
		i = animFrame;
		if((i >= 0) && (i < 5)){
			df[5] = true;
			dx[5] = (short)((29 - 30) + p2[i][0] + 30);
			dy[5] = (short)(49 + p2[i][1]);
		}
		short[][] p = {{155 , 101}, {94, 101}, {62, 101}, {1, 101}};
		i = (byte)(animFrame - 1);
		if((i >= 0) && (i < 4)){
			df[6] = true;
			dx[6] = (short)((29 - 30) + p[i][0] + 30);
			dy[6] = (short)(49 + p[i][1]);
		}

		if(animFrame == 5){
			df[7] = true;
			dx[7] = 0;
			dy[7] = (short)(110 + 40);
		}

		if(animFrame == 6){
			df[8] = true;
			dx[8] = 0;
			dy[8] = (short)(108 + 40);
		}
		
		if(animFrame == 7){	
	        df[9] = true;
	        dx[9] = 0;
	        dy[9] = (short)125 + 10;
	        
		} else if (animFrame > 7){
	        df[9] = true;
	        dx[9] = 0;
	        dy[9] = (short)115 + 10;
		}

		short[] r = {178, 94, 7};
		i = (byte)(animFrame - 8);
		if(i >= 0){
			if(i > 2){
				i = 2;
			}
			df[0] = true;
			dx[0] = (short)(29 + r[i]);
			dy[0] = 137;
		}

		r = new short[]{177, 95, 32, 50};
		
		i = (byte)(animFrame - 11);
		if(i >= 0){
			if(i > 3){
				i = 3;
			}
			df[1] = true;
			dx[1] = (short)(29 + r[i]);
			dy[1] = 137;
		}

		r = new short[]{178, 116, 73, 93};
		
		i = (byte)(animFrame - 16);
		if(i >= 0){
			if(i > 3){
				i = 3;
			}
			df[2] = true;
			dx[2] = (short)(29 + r[i]);
			dy[2] = 137;
		}

		r = new short[]{176, 117, 135};
		i = (byte)(animFrame - 21);
		if(i >= 0){
			if(i > 2){
				i = 2;
			}
			df[3] = true;
			dx[3] = (short)(29 + r[i]);
			dy[3] = 137;
		}

		// The ball animation plays in three 3-frame windows (13-15, 18-20, 22-24). Each window
		// starts with ballFrame 0, which plays the cue sound once per window.
		if((animFrame >= 13) && (animFrame < 16)){
			df[4] = true;
			ballFrame = (byte)(animFrame - 13);
			ballPos[0] = 62;
			ballPos[1] = 130;
		}else if((animFrame >= 18) && (animFrame < 21)){
			df[4] = true;
			ballFrame = (byte)(animFrame - 18);
			ballPos[0] = 105;
			ballPos[1] = 130;
		}else if((animFrame >= 22) && (animFrame < 25)){
			df[4] = true;
			ballFrame = (byte)(animFrame - 22);
			ballPos[0] = 150;
			ballPos[1] = 130;
		}else{
			df[4] = false;
		}
		if((ballFrame == 0) && (df[4] == true)){
			AirHockeyGame.playCue();
		}


		// Slots 0..3 are the four stat icons, taken from column i*34 and row type*30 of the strip.
		for(i = 0; i < 4; i++){
			if(df[i] == true){
				DrawQueue.enqueueRegion(158, (dx[i] - 30) + 78, dy[i], i * 34, type * 30, 34, 30, 20, (byte)0, animX + 1);
			}
		}

		if(df[4] == true){
			byte type0 = type;
			// Type 2 uses the same ball art as type 1.
			if(type == 2){
				type0 = 1;
			}
			drawBall(ballFrame, type0, (short)(ballPos[0] + 78), ballPos[1], (short)(animX + 2)); 
		}

		if(df[5] == true){
			final byte[][] point = {{0, 3, 23, 23},{23, 0, 29, 29}};
			int baseX = 0;
			byte index = (byte)(animFrame % 2);
			if (type == 0){
				baseX = 139;
			}else if (type == 1 || type == 2){
				baseX = 191;			
			}
			   DrawQueue.enqueueRegion(baseX, dx[5], dy[5], point[index][0], point[index][1], point[index][2], point[index][3], 20, (byte)0, animX + 1); 
		}

		if(df[6] == true){
			int baseX = 0;
			if (type == 0){
				baseX = 140;
			}else if (type == 1 || type == 2){
				baseX = 192;			
			}
				DrawQueue.enqueueRegion(baseX, dx[6], dy[6], 0, 0, 240 - dx[6], 6, 20, (byte)0, animX);
		}
		
		if(df[7] == true){
			DrawQueue.enqueueRect((byte) 1, dx[7], dy[7], 320, 6, true, 20, 0xffffff, animX); 
		}
		
		if(df[8] == true){
			if (type == 1 || type == 2){
				DrawQueue.enqueueRect((byte) 1, 0, dy[8], 320, 1, true, 20, 0xFEE900, animX); 
				DrawQueue.enqueueRect((byte) 1, 0, dy[8] + 7, 320, 1, true, 20, 0xFEE900, animX); 
			}else if (type == 0){
				DrawQueue.enqueueRect((byte) 1, 0, dy[8], 320, 1, true, 20, 0x42CEFF, animX); 
				DrawQueue.enqueueRect((byte) 1, 0, dy[8] + 7, 320, 1, true, 20, 0x42CEFF, animX);
			}
		}

		if(df[9] == true){
			if (type == 1 || type == 2){
				if (animFrame == 7){
					DrawQueue.enqueueRect((byte) 1, 0, dy[9], 320, 1, true, 20, 0xF8F800, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 1, 320, 1, true, 20, 0xF8C100, animX);
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 2, 320, 1, true, 20, 0xF8A900, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 31, 320, 1, true, 20, 0xF8A900, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 32, 320, 1, true, 20, 0xF8C100, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 33, 320, 1, true, 20, 0xF8F800, animX);
				} else {
					DrawQueue.enqueueRect((byte) 1, 0, dy[9], 320, 1, true, 20, 0xF8F800, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 1, 320, 1, true, 20, 0xF8C100, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 2, 320, 1, true, 20, 0xF8A900, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 51, 320, 1, true, 20, 0xF8A900, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 52, 320, 1, true, 20, 0xF8C100, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 53, 320, 1, true, 20, 0xF8F800, animX);
				}
				
			}else if (type == 0){
				if (animFrame == 7){
					DrawQueue.enqueueRect((byte) 1, 0, dy[9], 320, 1, true, 20, 0x9CFFFF, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 1, 320, 1, true, 20, 0x42CEFF, animX);
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 2, 320, 1, true, 20, 0x18A5FF, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 31, 320, 1, true, 20, 0x18A5FF, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 32, 320, 1, true, 20, 0x42CEFF, animX);
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 33, 320, 1, true, 20, 0x9CFFFF, animX);
				} else {
					DrawQueue.enqueueRect((byte) 1, 0, dy[9], 320, 1, true, 20, 0x9CFFFF, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 1, 320, 1, true, 20, 0x42CEFF, animX);
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 2, 320, 1, true, 20, 0x18A5FF, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 51, 320, 1, true, 20, 0x18A5FF, animX); 
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 52, 320, 1, true, 20, 0x42CEFF, animX);
					DrawQueue.enqueueRect((byte) 1, 0, dy[9] + 53, 320, 1, true, 20, 0x9CFFFF, animX);
				}
				
				
			}
		}
	}
	
	static void showFoul(short anchorX) {
		addEvent((short)9, (short)0, (short)0, (short)0, (short)0, (short)2000);
	}
	
	static void showTurn(short anchorX) {
		addEvent((short)10, (short)0, (short)0, (short)0, (short)2, (short)10);
	}
	
	static void showEnd() {
		addEvent((short)11, (short)0, (short)0, (short)0, (short)0, (short)0);
	}
	
	static void queueEvent(short enemyId, short x, short y, short layer) {
		addEvent((short)12, x, (short)150, (short)0, enemyId, (short)120);
	}
	
	public static void queueTimedEvent(short delay, short x, short y, short layer, short enemyId, byte kind) {
		// Packs kind and delay into the one short param field. That field is unpacked again by
		// type 13 in processEvents, which moves from delay toward the fixed 94/32 target.
		addEvent((short)13, (short)(delay + kind * 1000), x, (short)0, (short)94, (short)32);
	}
	
	public static void addEvent(short type, short param, short startX, short startY, short speed, short lifetime){
		events.addElement(new short[] {type, param, startX, startY, speed, lifetime});
	}
	    
	public static int eventCount() {
		return events.size();
	}
	
	static void clearEvents() {
		events.removeAllElements();
	}
	
	public static void processEvents(){
		if (events == null || events.size() == 0)
		    return;

		int i = 0;
		// Each event is {type, param, startX, startY, speed, lifetime}, and e[3] serves as the
		// per-event frame counter. When an event is removed, i-- together with the i++ at the
		// bottom keeps the next element from being skipped.
		while(i < events.size()){
	        short[] e = (short[]) events.elementAt(i);
	        short type = e[0];
	        short param = e[1];
	        short startX = e[2];
	        short startY = e[3];
	        short speed = e[4];
	        short lifetime = e[5];
	        
	        switch(type){
	            case 0:{
	                if ((e[3] / 2) < 4){
	                    drawFrame((long)param, (long)startX, (long)(e[3] / 2), (int)lifetime);
	                    e[3] += 1;
	                }else if (((e[3] / 2) - 4 >= 0) && ((e[3] / 2) - 4 < 4)){
	                    // speed chooses one of six offset rows and must be 0..5.
	                    short[][] relativeParams = new short[][] { {10, 60},{-15, 60}, {10, 25},{-15, 25}, {0, 12},{-15, 12}};
	                    short cardx = (short)(param + relativeParams[speed][0]);
	                    short cardy = (short)(startX + relativeParams[speed][1]);
	                    short n = (short)((e[3] / 2) - 4);
	                    short c = lifetime;
	                    short i0 = n;
	                    short y0 = cardy;
	                    short x0 = cardx;
	                    short[] dy = { 0, -15, -26, -45};
	            	    if (Player2.itemCounts[3] == 1 || AirHockeyGame.activeItems[3] == 1){
	            	    	DrawQueue.enqueueRegion(182, x0, y0 + dy[i0], 15, 0, 15, 15, 20, (byte)0, c);
	            	    }else{
	            	    	DrawQueue.enqueueRegion(181, x0, y0 + dy[i0], 15, 0, 15, 15, 20, (byte)0, c);
	            	    }

	                    if (i0 < 3){
		                    DrawQueue.enqueueRegion(114, x0 + 24, y0 + dy[i0], 0, 0, 29, 18, 20, (byte)0, c);
	                    }else{
		                    DrawQueue.enqueueRegion(114, x0 + 24, y0 + dy[i0], 0, 18, 29, 18, 20, (byte)0, c);	                    	
	                    }
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            case 1:{
	                if (e[3] < 4){
	                	short c = lifetime;
	                    short y0 = startX;
	                    short x0 = param;
	                    byte n0 = (byte)e[3];
	                    byte[][] r = {{ 0, 0, 10, 24 }, { 9, 0, 28, 24 }, { 38, 0, 29, 24 }, { 68, 0, 27, 24 }};    
	                    // n0 runs 0..3 and selects both the frame rectangle and its offset.
	                    byte[][] pos = { {-2, -6}, {-10, -7}, {-10, -8}, {-10, -7}};
	                	DrawQueue.enqueueRegion(38, x0 + pos[n0][0], y0 + pos[n0][1], r[n0][0], r[n0][1], r[n0][2], r[n0][3], 20, (byte)0, c);
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            case 2:{
	                if ((e[3] / 2) < 3){
	                	byte n1 = (byte)(e[3] / 2);
	                	short c = lifetime;
	                    short y0 = startX;
	                    short x0 = param;
	                    byte n0 = n1;               
		                byte[][] r = {{ 0, 0, 29, 36 }, { 30, 0, 44, 36 }, { 72, 0, 51, 36 }};
		                DrawQueue.enqueueRegion(103, x0, y0, r[n0][0], r[n0][1], r[n0][2], r[n0][3], 3, (byte)0, c);
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                    // Reads e[4] after removal. The array is still held by e, so this works. A
	                    // positive speed is treated as a 1-based activeItems index.
	                    if (e[4] > 0){
	                    	// activeItems is indexed with speed - 1, so speed counts from 1.
	                    	AirHockeyGame.activeItems[speed - 1] = 1;
	                    }
	                }
	            }
	            break;
	            case 3:{
	                if ((e[3] / 2) < 16){
	    	           drawStage((byte)(e[3] / 2), lifetime);
	    	            if (e[3] == 13){
		                   startShake((byte)20, (byte)1);
	    	            }
	                    e[3] += 1;
	                }else if ((e[3] / 2) < 20){
	    	           drawStage((byte)(14 + (e[3] / 2) % 2), lifetime);
	                    e[3] += 1;
	                    if ((e[3] / 2) == 20){
	                    	e[3] = 16 * 2;
	                    }
	                    if (AirHockeyGame.resultConfirmed == 1){
	                    	e[3] = 35 * 2;
	                    }
	                }else{
	    	           drawStage((byte)(14 + (e[3] / 2) % 2), lifetime);
	                    events.removeElementAt(i);
	                    i--;
	                    startLoad((short)33);
	                }
	            }
	            break;
	            case 4:{
	                if ((e[3] / 2) < 9){
	    	           drawBase((byte)(e[3] / 2), lifetime);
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
	    	           drawBase((byte)8, lifetime);
	                    events.removeElementAt(i);
	                    i--;
	                    Player2.turnState = -1;
	                    startLoad((short)34);
	                }
	            }
	            break;
	            case 5:{
	                if ((e[3] / 2) < 3){
	                    byte n0 = (byte)(e[3] / 2);
	                    short c = lifetime;
	                    short y0 = startX;
	                    short x0 = param;
	                    byte n1 = n0;
	                    short[][] r = {{0, 0, 39, 34}, {40, 0, 38, 35}, {77, 0, 42, 34}};
	                    if (n1 < 3){
	                        DrawQueue.enqueueRegion(169, x0, y0, r[n1][0], r[n1][1], r[n1][2], r[n1][3], 3, (byte)0, c);
	                    }
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            case 6:{
	                if (e[3] < 4){
	        	           drawSlot((byte)e[3], speed, lifetime);
	                       e[3] += 1;
	                } else if (e[3] < 7){
		        	           drawSlot((byte)3, speed, lifetime);
		                       e[3] += 1;
		                }else{
		                	AirHockeyGame.spendShots((byte)speed);
		                	AirHockeyGame.checkDefeat();
		                    events.removeElementAt(i);
		                    i--;
		                }
	               }
	               break;
	            case 7:{
	                if (e[3] < 3){
	    	            drawBall((byte)e[3], (byte) 1, param, startX, lifetime);
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            case 8:{
	                if (e[3] < (11 + 24 + 2)){
	        	       if (e[3] < 26){
	        		       drawScoreBoard((byte)e[3], (byte) 1, lifetime);
	        	       }else{
	        		       drawScoreBoard((byte)25, (byte) 1, lifetime);
	        	       }
                    	// The counter stops at 36, so the board holds its last frame and keeps
                    	// re-enabling input. This event is never removed by itself, because the
                    	// removal branch needs e[3] >= 37.
                    	if (e[3] < 11 + 25){
	                       e[3] += 1;
	    	            }else if (e[3] == 11 + 25){
	    	        	   Player2.board.inputEnabled = 1;
	    	            }
                    	// Fires once, on frame 25, because the counter only passes 25 once on its
                    	// way up.
                    	if (e[3] == 11 + 14){
	                       queueTimedEvent((short)113, (short)143, (short)0, (short)94, (short)32, (byte)1);
	                    }
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            case 9:{
	                if (e[3] < 11 + 15){
	                	byte n0 = (byte)e[3];
	                	short c = lifetime;
	                	drawScoreBoard(n0, (byte) 0, c);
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
	            case 11:{
	                byte loop = (byte)(e[3]);
	                boolean fadeFinished = false;
	                if (loop <= 37){
						int startY1 = 0;
	        	        for(int j = 0; j < 22; j++){
	        	        	if (loop >= j){
	        	        		DrawQueue.enqueueRect((byte) 1, startY1 + 1 * (loop - j) +  j * 15, Player2.scrollY, Math.max(0, 12 - (loop - j)), Player2.screenHeight, true, 20, 0, 9999); 
	        	        	}else{
	        	        		DrawQueue.enqueueRect((byte) 1, startY1 + j * 15, Player2.scrollY,  15, Player2.screenHeight, true, 20, 0, 9999); 
	        	        	}			
	        			}		   
	                }else{
	                	fadeFinished = true;
	                }
	                if (fadeFinished == true){
	                    events.removeElementAt(i);
	                    i--;
	                    Player2.board.onFadeDone();
	                }else{
	                    // The counter advances 2 per call, so the wipe finishes after about 19
	                    // calls (e[3] > 37). Each of the 22 columns, 15 px wide, shrinks by one
	                    // pixel per step once loop reaches its index. The column starts shrinking
	                    // later the further right it sits.
	                    e[3] += (short) (1 + 1);
	                }
	            }
	            break;
	            case 12:{
	                if ((e[3] / 2) < 8){
	                    int idx = startY / 2;
	                	short c = lifetime;
	                    short y0 = startX;
	                    short x0 = param;
	                    short layer = speed;
	                    int n0 = idx;
	                    byte[] n1 = {0, 0, 0, 1};
	                    short[] dy = {0, -15 + 1, -37 + 2, -58 + 2};
	                    int x1 = x0 - 14 - AirHockeyGame.scrollX;
	                    short[][] itemPos = { {0, 0}, {-13, 0 }, {-21, -9},{-27, -17}, {-37, -22},{-55, -32}, {-41, -23}, {-47, -37}};
                        drawSprites(162, spriteDataD, spriteIndexD, x1 + itemPos[n0][0], y0 + itemPos[n0][1], n0, true, c);
	                    byte i1 = (byte)(n0 - 3);
	                    // Centres the digits: each item level narrows the 72 px field by 18, and
	                    // half the remainder is used as the start offset.
	                    short startX1 = (short) ((72 - Player2.digitCount(layer) * 18) / 2);
	                    if((i1 < 0) || (i1 >= 4)){
	                    }else{
		                    drawDigits(n1[i1], layer, x0 - 36 + startX1 - AirHockeyGame.scrollX, y0 + 128 - 95 + dy[i1], 0, c);
	            	        drawMark(n1[i1], x0 - 16 - 36 + startX1 - AirHockeyGame.scrollX, y0 + 128 - 95 + dy[i1] + 3, c);   	                    	
	                    }
	                    e[3] += 1;
	                }else{
	                    events.removeElementAt(i);
	                    i--;
	                }
	            }
	            break;
	            case 13:{
	                // param holds kind*1000 + delay, packed by queueTimedEvent. For example, 1113
	                // unpacks to 1 and 113. This only decodes correctly while the start value
	                // stays between 0 and 999.
	                short delay = (short)(param / 1000);
	                short startTime = (short)(param % 1000);
	                short x1 = startX;
                    if ((e[3] < 10)){
                        // Linear move over 10 steps, using startY, the e[3] value read before this
                        // frame's increment. Worked example: startTime 113, target 94, step 5
                        // gives (94-113)*5/10+113 = -95/10+113 = -9+113 = 104. Java division
                        // truncates toward zero here.
                        short newX = (short)((speed - startTime) * startY / 10 + startTime);
                        short newY = (short)((lifetime - x1) * startY / 10 + x1);
                        DrawQueue.enqueueRegion(181, newX, newY, 15, 0, 15, 15, 20, (byte)0, 2010);
                        e[3] += 1;
                    }else{
                        Player2.grantItem((byte)delay);
	                    addEvent((short)2, (short)(speed + 21), (short)(lifetime + 4), (short)0, (short)0, (short)100);
	                    events.removeElementAt(i);
	                    i--;
                    }
                }
	            break;
	            case 14:{
	                drawIndicator(213, 220, 5, 1000);
	            }
	            break;
	        }
	        i++;
	    }		
	}
	
	final void queueWait(byte type, short x) {
		short time = 0;
		short y = 0;
		short anchorX = 0;
		short anchorY = 0;
		short startTime = 500;
		
		enqueue(time, y, anchorX, anchorY, (short)type, startTime);
	}

	final void queueHit(byte type, short x) {
		short time = 1;
		short y = 0;
		short anchorX = 0;
		short anchorY = 0;
		short startTime = 500;

		enqueue(time, y, anchorX, anchorY, (short)type, startTime);
	}

	final void queueMiss(byte anchorX, short x) {
		short time = 2;
		short y = 0;
		short x0 = 0;
		short anchorY = 0;
		short startTime = 500;

		enqueue(time, y, x0, anchorY, (short)-1, startTime);
	}
	
	final void startTurn(int animX) {
		if (queue.size() == 0) {
			enqueue((short)4, (short)0, (short)0, (short)0, (short)0, (short)2010);
		}
		AirHockeyGame.hintState = 1;
		Player2.setTurn(1);
	}
	
	/**
	 * The anchorX argument is not stored: slot 2 is always 0. Slot 3 (anchorY) becomes the frame
	 * counter that updateQueue reads and changes.
	 */
	private void enqueue(short time, short y, short anchorX, short anchorY, short width, short startTime) {
		queue.addElement(new short[] {time, y, 0, anchorY, width, startTime});
	}
	
	final byte queuedCount(){
		return (byte)queue.size();
	}
	
	final void updateQueue(){
		if(queue.size() == 0){
			return;
		}
		final int DEAL_FRAMES = 10;
		final int DEAL_TOTAL = 7;
		final int ANIMATION_FRAMES = 20;
		
		// Only the head of the queue is played, so queued panels show one after another in
		// insertion order.
		short[] e = (short[]) queue.elementAt(0);
		short type = e[0];
		short y = e[1];
		short speed = e[3];
		short width = e[4];
		short startTime = e[5];
		
		switch(type){
		case 0:{
				if(e[3] < DEAL_FRAMES){
					// Counter values 0..6 play panel frames 0..6. Values 7..9 hold frame 7
					// (DEAL_TOTAL), so the panel rests for three calls before it is removed.
					byte iFrame = (e[3] < DEAL_FRAMES - 3)? (byte)e[3] : DEAL_TOTAL;
					drawMenuPanel(iFrame, (byte)width, (byte) 0, startTime);
					e[3]++;
				}else{
					queue.removeElementAt(0);
				}
			}
			break;
			case 1:{
				
				if(e[3] < DEAL_FRAMES){
					byte iFrame = (e[3] < DEAL_FRAMES - 3)? (byte)e[3] : DEAL_TOTAL;
					drawMenuPanel(iFrame, (byte)width, (byte) 1, startTime);
					e[3]++;
				}else{
					queue.removeElementAt(0);
				}
			}
			break;
			case 2:{
				if(e[3] < DEAL_FRAMES){
					byte iFrame = (e[3] < DEAL_FRAMES - 3)? (byte)e[3] : DEAL_TOTAL;
					drawMenuPanel(iFrame, (byte)width, (byte) 2, startTime);
					e[3]++;
				}else{
					queue.removeElementAt(0);
				}
			}
			break;
			case 3:{
			}
			break;
			case 4:{
				if(e[3] < (ANIMATION_FRAMES)){
					short lifetime = startTime;
					short param = speed;
					// Clamped to 8 so that the later param checks (>7, >8) still see the raw
					// counter while i stays in range.
					byte i = (byte)((param <= 8)? param:8);
					short[][] statParams = { {240, 92}, {136, 89}, {78, 92}, {43, 89}, {-18, 92}};
					if((i >= 0) && (i < 5)){
					    short x = (short)(69 + statParams[i][0]);
					    short y0 = (short)(9 + statParams[i][1]);
				    byte[][] r = {{ 0, 3, 23, 23},{23, 0, 29, 29}};
					byte n = (byte)(i % 2);
					DrawQueue.enqueueRegion(191, x, y0, r[n][0], r[n][1], r[n][2], r[n][3], 20, (byte)0, lifetime + 1);
					}
					short[][] hps = { { 155, 101}, { 94, 101}, { 62, 101},{ 1, 101}};
					i = (byte)(param - 1);
					if((i >= 0) && (i < 4)){
				    short x = (short)(69 + hps[i][0]);
						DrawQueue.enqueueRegion(192, x, (short)(9 + hps[i][1]), 0, 0, 320 - x, 6, 20, (byte)0, lifetime);
					}
					if(param == 5){
			            DrawQueue.enqueueRect((byte) 1, 0, 110, 320, 6, true, 20, 0xffffff, lifetime);							
					}
					if(param == 6){
			            DrawQueue.enqueueShape((byte) 3, 0, 108, 320, 108, 0, 0xFEE900, lifetime); 
			            DrawQueue.enqueueShape((byte) 3, 0, 115, 320, 115, 0, 0xFEE900, lifetime);  
			            DrawQueue.enqueueRect((byte) 1, 0, 109, 320,  5, true, 20, 0, lifetime);  							
					}
					if (param == 7){
			            DrawQueue.enqueueShape((byte) 3, 0, 95, 320, 95, 0, 0xF8F800, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 96, 320, 96, 0, 0xF8C100, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 97, 320, 97, 0, 0xF8A900, lifetime);
			            DrawQueue.enqueueRect((byte) 1, 0, 98, 320,  27, true, 20, 0, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 126, 320, 126, 0, 0xF8A900, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 127, 320, 127, 0, 0xF8C100, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 128, 320, 128, 0, 0xF8F800, lifetime);
					} else if (param > 7){
						DrawQueue.enqueueShape((byte) 3, 0, 85, 320, 85, 0, 0xF8F800, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 86, 320, 86, 0, 0xF8C100, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 87, 320, 87, 0, 0xF8A900, lifetime);
			            DrawQueue.enqueueRect((byte) 1, 0, 137, 320,  48, true, 20, 0, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 136, 320, 136, 0, 0xF8A900, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 137, 320, 137, 0, 0xF8C100, lifetime);
			            DrawQueue.enqueueShape((byte) 3, 0, 138, 320, 138, 0, 0xF8F800, lifetime);
					}
					if (param > 8){
						// Shown only after frame 8 of the 20-frame intro animation.
						String level = "闯关模式已开启";
						DrawQueue.enqueueText((byte) 4, level ,160, 99, 17, 16777215,  lifetime + 1);
					}
					e[3]++;
				}else{
			    	queue.removeElementAt(0);
					startOptions(0);
				}
	        }
			break;
	        case 5: {
					    // Type 5 counts e[3] down from its initial value, for example 30 from
					    // showBanner. It is removed on the call where the value read is 0, which
					    // is 31 calls in all.
					    Achievements.notificationTimer = e[3];
					    Achievements.currentAchievement = e[1];
					    Achievements.drawNotification(128 - 51, 2500);
						e[3]--;
						if (Achievements.notificationTimer == 0) {
						    queue.removeElementAt(0);
						    // After the final achievement notice, the game is reset and a load to
						    // state 29 begins.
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
	
	final void setPhase(int p){
		phase = (byte)p;
		phaseTick = 0;
		shown = 1;
	}
	
	final void stopPhase(){
		shown = 0;
	}
	
	private static void drawGoalFrame(byte i) {
		byte[][] r = { {0, 0, 62, 32}, {62, 0, 62, 32}, {0, 32, 62, 32}, {62, 32, 62, 32}};
		short[][] stamps = {{ 119, 0, 11, 10},
				{62, 0, 68, 10},
				{0, 0, 130, 10}};
			
		DrawQueue.enqueueRegion(131, 100, 137, stamps[2][0], stamps[2][1], stamps[2][2], stamps[2][3], 20, (byte)0, 1000);
		DrawQueue.enqueueRegion(63, 136, 100, r[i][0], r[i][1], r[i][2], r[i][3], 20, (byte)0, 1000 - 1);
	}
	
	final void stepPhase(){
		if(shown == 0){
			return;
		}
		
		final int MISS = 3;	
		
		final int DURATION = 8;
		final int FINISH = 10;
		
		if(phase < 3){
			if(phaseTick < DURATION){
				drawGoalFrame(phase);
			}else if(phaseTick < FINISH){
				drawGoalFrame(phase);
			}else{
				shown = 0;
			}
			phaseTick++;
		}else if(phase == MISS){
			if (phaseTick < DURATION){
				drawGoalFrame(phase);
			}else if(phaseTick < FINISH){
				drawGoalFrame(phase);
			}else{
				shown = 0;
				// When choice is -1 (after clearChoice), or any value outside 0..4, no message is
				// queued.
				switch(choice){
					case 0: AirHockeyGame.queueMessage("白球入袋，对方发任意球", 1); break;
					case 1: AirHockeyGame.queueMessage("黑球入袋,对方发任意球", 1); break;
					case 2: AirHockeyGame.queueMessage("先碰到对方的球了,犯规", 1); break;
					case 3: AirHockeyGame.queueMessage("进错球了,犯规", 1); break;
					case 4: AirHockeyGame.queueMessage("白球没碰到任何球，停杆", 1); break;
				}

			}
			phaseTick++;
		}	
	}
	
	final void startEffect(byte pocket){
		running = 1;
		index = 0;
		kind = pocket;
	}
		
	final void drawEffect(int layer){
		if(running == 0){
			return;
		}
		
		short[] p2 = new short[] {-8, 4, 29, 59, 89, 119, 149, 179, 209, 239, 273, 293, 293 - 10, 293, (short)-1000, 293, (short) -1000};
	      
		byte i = index;
		// A -1000 entry skips drawing for that frame, which makes the label blink near the end.
		// The effect lasts 17 calls, one per p2 entry.
		if(p2[i] != -1000){
			DrawQueue.enqueueRegion(170, 31 - AirHockeyGame.scrollX, p2[i], 0, 0, 39, 18, 20, (byte)0, 600);
	        DrawQueue.enqueueRegion(168, 72 - AirHockeyGame.scrollX, 2 + p2[i], 0, 2, 15, 15, 20, (byte)0, 600);
			
			short[][] digitRects = {{16, 13}, {30, 9}, {40, 13}, {54, 12}, {67, 14}, {82, 12}, {95, 13}, {109, 13}, {123, 12}, {136, 13}};
			byte[] rows = {0, 19};
			// kind picks the digit rectangle, so it must be 0..9.
			DrawQueue.enqueueRegion(168, 90 - AirHockeyGame.scrollX, p2[i] + 1, digitRects[kind][0], rows[0], digitRects[kind][1], 18, 20, (byte)0, 600);
		}

		index++;
		if(index >= p2.length){
			running = 0;
			index = 0;
		}
	}

	final void clearChoice(){
		choice = -1;
	}
	
	final void setChoice(byte value){
		choice = value;
	}
	
	static void drawPlayer(byte type, int x, int y, int layer) {	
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
	
	public static void startLoad(short target) {
		loadTick = 0;
		loadTarget = target;	
		Player2.board.setScreen((byte)35);
	}
	
	static void drawLoading() {
		// The loading text shows for the first 9 calls. After that, the target state is entered on
		// every call until setState moves away from this screen.
		if (loadTick <= 4 * 2){
		    	DrawQueue.enqueueText((byte) 4, "请稍等。。。加载中。。。。。", 10 + 20, Player2.scrollY + Player2.screenHeight - 20 * 2 , 20, 0xffffff, 10000);
		    	DrawQueue.enqueueImage(118, 0, 0, 20, (byte)0, 9999); 	
		}else{
	        	DrawQueue.enqueueImage(118, 0, 0, 20, (byte)0, 9999);
				DrawQueue.enqueueMask(0, Player2.scrollY, 240 + 80, Player2.screenHeight, Integer.MIN_VALUE, 9999);

			if(loadTarget == 33){
				Player2.board.startNextStageLevel();
				Player2.board.setScreen((byte)33);
			}else if(loadTarget == 34){
				  // Target 34 chains into a second load towards 36, so the loading screen runs
				  // twice.
				  PoolGame.startLoad((short)36);
			}else if(loadTarget == 29){
			    Player2.board.setScreen((byte)29);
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
		
	final void startOptions(int value) {
		    // init options panel
		    on = 1;
		    fxTick = 0;
		    this.level = value;
	}

	final void stopOptions(){
		on = 0;
	}
	
    final void drawOptions(int layer) {
		if(on == 0){
			return;
		}

		// Centres the two stacked panels, 40 + 53 = 93 px tall, vertically. The listing's literal
		// 59 + 34 also sums to 93.
		int y0 = (Player2.screenHeight - (59 + 34)) / 2;			
		
	      Player2.board.drawPanel(0, 45 + 15, y0 , 200, 40, 2010, true);
	      Player2.board.drawPanel(1, 45 + 15, y0 + 40, 200, 53, 2010, true);
	      Player2.drawItemSlot(level, 1, 45 + 47, y0 + 4 + 4, 2012);
	      DrawQueue.enqueueText((byte) 4, "开启", 80  + 45, y0 + (40 - Player2.fontHeight) / 2, 20, 0xffffff, 2011);
	      DrawQueue.enqueueText((byte) 4, Player2.itemLabel(level), 80 + 45 + 37, y0 + (40 - Player2.fontHeight) / 2, 20, 0xffffff, 2011);
		DrawQueue.enqueueText((byte) 4, "效果：", 45 + 47, y0 + 40 + 4 + (45 - (Player2 .fontHeight << 1)) / 3, 20, 0xffffff, 2011);
		if (fxTick < 50 * 2){
			fxTick++;
		}
		
    }
    
	public static void startShake(byte originVal, byte intensity){
		shakeOn = 1;
		shakeTick = 0;
		shakeMax = originVal;
		shakeAmp = 1;
	}
	
	public static void updateShake() {
		if(shakeOn == 0){
			return;
		}
		byte interval = 2;
		// Moves the screen one amplitude step left and right on alternate ticks. The shake stops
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
			Player2.shakeY = 0;
			Player2.scrollY = 0;
		}
	}
	
    static void resetFlash() {
	    flashOn = 1;
	    flashTick = 0;
    }
    
    static byte getFlashOn() {
	    return flashOn;
    }
    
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
	    // The flash lasts 4 frames, then turns itself off.
	    if(flashTick >= interval){
		    flashOn = 0;
		    flashTick = 0;
	    }
    }	
}
