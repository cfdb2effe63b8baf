/**
 * Keeps per-level spawn data and round state in static fields shared with the game classes.
 * loadSpawnTable rebuilds a jagged table of 20 rows, each sized from ballCounts, and fills it with
 * fixed triples. It then resets challengeState to 0 and passes the level to
 * AirHockeyGame.loadLevel. initLevel runs that load first and only afterwards writes the challenge
 * fields and switches the board screen. startRound loads a level without touching the table or the
 * challenge fields, and resetState clears the challenge type and state along with PoolGame's
 * events.
 */
public final class LevelData
{
	static void startRound( int levelIndex )
	{
		// This goes straight to loadLevel, so spawnTable, challengeLevel and challengeState keep
		// whatever values the last loadSpawnTable or resetState left.
		AirHockeyGame.loadLevel( levelIndex );
	}

	/**
	 * type becomes the challenge type; challengeState 1 and phase 3 are set after the table load, which
	 * itself sets challengeState to 0 and loads the level, so these values override it.
	 */
	static void initLevel( int level, int type )
	{
		loadSpawnTable( level );
		challengeState = 1;
		phase = 3;
		challengeType = type;
		// The screen switch comes after all four fields are written, so any code that setScreen
		// runs sees the new challenge values rather than the 0 state left by the table load.
		Player2.board.setScreen( ( byte )27 );
	}

	/**
	 * challengeState -1 marks that no round is active.
	 */
	static void resetState()
	{
		// Only the challenge fields and PoolGame's events are cleared here; spawnTable,
		// challengeLevel and phase keep their last values.
		challengeType = 0;
		challengeState = -1;
		PoolGame.clearEvents();
	}

	/**
	 * Each entry gives the number of triples allocated for the spawnTable row of the same index;
	 * for example, row 6 gets 10 and row 0 gets 2. The array must hold at least 20 entries, the
	 * row count loadSpawnTable loops over.
	 */
	static byte[] ballCounts;
	static{
		ballCounts = new byte[]{2, 3, 3, 8, 3, 7, 10, 3, 5, 3, 7, 9, 3, 5, 5, 3, 3, 5, 3, 4};		
	}

	/**
	 * In this class it is -1 after resetState, 0 after loadSpawnTable and 1 after initLevel.
	 */
	static int challengeState;

	/**
	 * Indexed as [row][entry][field], with each entry holding three shorts. In every row, entry 0
	 * has field 0 equal to 0, entry 1 has field 0 equal to 1, and each later entry has 1 or 2.
	 */
	static short[][][] spawnTable;

	static int challengeType;

	byte flag;

	/**
	 * Only initLevel writes this here, setting it to 3; loadSpawnTable and resetState leave it
	 * alone.
	 */
	static int phase;

	/**
	 * Because of the byte cast, level 200 is stored as -56.
	 */
	static byte challengeLevel;

	/**
	 * Rebuilds the whole table on every call, so any edits from a previous level are discarded.
	 * challengeLevel keeps the level number truncated to a byte.
	 */
	static void loadSpawnTable( int level )
	{
		challengeLevel = ( byte )level;
		// The level argument never selects which data is written: every call builds the same 20
		// rows, and the level only reaches challengeLevel and loadLevel.
		spawnTable = new short[20][][];
		for( int i = 0; i < 20; i++ )
		{
			// Row lengths come from ballCounts, so adding a triple to a row below needs the
			// matching ballCounts entry raised first, or the write throws
			// ArrayIndexOutOfBoundsException.
			spawnTable[i] = new short[ballCounts[i]][];
			for( int j = 0; j < ballCounts[i]; j++ )
			{
				// Each triple starts as zeros, and any field not assigned below stays 0.
				spawnTable[i][j] = new short[3];
			}
		}
		// Fixed data for row 0 follows; its two entries match ballCounts[0] = 2.
		spawnTable[0][0][0] = 0;
		spawnTable[0][0][1] = 69;
		spawnTable[0][0][2] = 131;
		spawnTable[0][1][0] = 1;
		spawnTable[0][1][1] = 102;
		spawnTable[0][1][2] = 31;
		spawnTable[1][0][0] = 0;
		spawnTable[1][0][1] = 21;
		spawnTable[1][0][2] = 64;
		spawnTable[1][1][0] = 1;
		spawnTable[1][1][1] = 22;
		spawnTable[1][1][2] = 90;
		spawnTable[1][2][0] = 2;
		spawnTable[1][2][1] = 22;
		spawnTable[1][2][2] = 77;
		spawnTable[2][0][0] = 0;
		spawnTable[2][0][1] = 56;
		spawnTable[2][0][2] = 127;
		spawnTable[2][1][0] = 1;
		spawnTable[2][1][1] = 113;
		spawnTable[2][1][2] = 92;
		spawnTable[2][2][0] = 1;
		spawnTable[2][2][1] = 116;
		spawnTable[2][2][2] = 31;
		// Row 3 holds eight entries, the third longest row after rows 6 and 11. Its entries 2
		// through 7 share field 1 = 88 and step field 2 from 67 up to 105.
		spawnTable[3][0][0] = 0;
		spawnTable[3][0][1] = 65;
		spawnTable[3][0][2] = 92;
		spawnTable[3][1][0] = 1;
		spawnTable[3][1][1] = 115;
		spawnTable[3][1][2] = 95;
		spawnTable[3][2][0] = 2;
		spawnTable[3][2][1] = 88;
		spawnTable[3][2][2] = 67;
		spawnTable[3][3][0] = 2;
		spawnTable[3][3][1] = 88;
		spawnTable[3][3][2] = 74;
		spawnTable[3][4][0] = 2;
		spawnTable[3][4][1] = 88;
		spawnTable[3][4][2] = 82;
		spawnTable[3][5][0] = 2;
		spawnTable[3][5][1] = 88;
		spawnTable[3][5][2] = 90;
		spawnTable[3][6][0] = 2;
		spawnTable[3][6][1] = 88;
		spawnTable[3][6][2] = 97;
		spawnTable[3][7][0] = 2;
		spawnTable[3][7][1] = 88;
		spawnTable[3][7][2] = 105;
		spawnTable[4][0][0] = 0;
		spawnTable[4][0][1] = 68;
		spawnTable[4][0][2] = 142;
		spawnTable[4][1][0] = 1;
		spawnTable[4][1][1] = 79;
		spawnTable[4][1][2] = 106;
		spawnTable[4][2][0] = 1;
		spawnTable[4][2][1] = 58;
		spawnTable[4][2][2] = 80;
		spawnTable[5][0][0] = 0;
		spawnTable[5][0][1] = 89;
		spawnTable[5][0][2] = 69;
		spawnTable[5][1][0] = 1;
		spawnTable[5][1][1] = 67;
		spawnTable[5][1][2] = 37;
		spawnTable[5][2][0] = 2;
		spawnTable[5][2][1] = 21;
		spawnTable[5][2][2] = 21;
		spawnTable[5][3][0] = 2;
		spawnTable[5][3][1] = 116;
		spawnTable[5][3][2] = 21;
		spawnTable[5][4][0] = 2;
		spawnTable[5][4][1] = 116;
		spawnTable[5][4][2] = 95;
		spawnTable[5][5][0] = 2;
		spawnTable[5][5][1] = 21;
		spawnTable[5][5][2] = 168;
		spawnTable[5][6][0] = 2;
		spawnTable[5][6][1] = 116;
		spawnTable[5][6][2] = 168;
		// Row 6 fills all ten slots that ballCounts[6] allocates. In entries 2 through 9, both
		// field 1 and field 2 increase from one entry to the next.
		spawnTable[6][0][0] = 0;
		spawnTable[6][0][1] = 35;
		spawnTable[6][0][2] = 130;
		spawnTable[6][1][0] = 1;
		spawnTable[6][1][1] = 22;
		spawnTable[6][1][2] = 21;
		spawnTable[6][2][0] = 2;
		spawnTable[6][2][1] = 22;
		spawnTable[6][2][2] = 82;
		spawnTable[6][3][0] = 2;
		spawnTable[6][3][1] = 33;
		spawnTable[6][3][2] = 86;
		spawnTable[6][4][0] = 2;
		spawnTable[6][4][1] = 43;
		spawnTable[6][4][2] = 91;
		spawnTable[6][5][0] = 2;
		spawnTable[6][5][1] = 53;
		spawnTable[6][5][2] = 97;
		spawnTable[6][6][0] = 2;
		spawnTable[6][6][1] = 60;
		spawnTable[6][6][2] = 105;
		spawnTable[6][7][0] = 2;
		spawnTable[6][7][1] = 67;
		spawnTable[6][7][2] = 114;
		spawnTable[6][8][0] = 2;
		spawnTable[6][8][1] = 71;
		spawnTable[6][8][2] = 123;
		spawnTable[6][9][0] = 2;
		spawnTable[6][9][1] = 75;
		spawnTable[6][9][2] = 132;
		spawnTable[7][0][0] = 0;
		spawnTable[7][0][1] = 22;
		spawnTable[7][0][2] = 137;
		spawnTable[7][1][0] = 1;
		spawnTable[7][1][1] = 22;
		spawnTable[7][1][2] = 114;
		spawnTable[7][2][0] = 1;
		spawnTable[7][2][1] = 30;
		spawnTable[7][2][2] = 118;
		spawnTable[8][0][0] = 0;
		spawnTable[8][0][1] = 63;
		spawnTable[8][0][2] = 39;
		spawnTable[8][1][0] = 1;
		spawnTable[8][1][1] = 24;
		spawnTable[8][1][2] = 33;
		spawnTable[8][2][0] = 2;
		spawnTable[8][2][1] = 36;
		spawnTable[8][2][2] = 37;
		spawnTable[8][3][0] = 2;
		spawnTable[8][3][1] = 45;
		spawnTable[8][3][2] = 31;
		spawnTable[8][4][0] = 2;
		spawnTable[8][4][1] = 51;
		spawnTable[8][4][2] = 24;
		spawnTable[9][0][0] = 0;
		spawnTable[9][0][1] = 84;
		spawnTable[9][0][2] = 107;
		spawnTable[9][1][0] = 1;
		spawnTable[9][1][1] = 21;
		spawnTable[9][1][2] = 94;
		spawnTable[9][2][0] = 1;
		spawnTable[9][2][1] = 116;
		spawnTable[9][2][2] = 94;
		spawnTable[10][0][0] = 0;
		spawnTable[10][0][1] = 71;
		spawnTable[10][0][2] = 74;
		spawnTable[10][1][0] = 1;
		spawnTable[10][1][1] = 115;
		spawnTable[10][1][2] = 25;
		spawnTable[10][2][0] = 2;
		spawnTable[10][2][1] = 79;
		spawnTable[10][2][2] = 52;
		spawnTable[10][3][0] = 2;
		spawnTable[10][3][1] = 91;
		spawnTable[10][3][2] = 47;
		spawnTable[10][4][0] = 2;
		spawnTable[10][4][1] = 102;
		spawnTable[10][4][2] = 43;
		spawnTable[10][5][0] = 2;
		spawnTable[10][5][1] = 112;
		spawnTable[10][5][2] = 40;
		spawnTable[10][6][0] = 2;
		spawnTable[10][6][1] = 70;
		spawnTable[10][6][2] = 50;
		spawnTable[11][0][0] = 0;
		spawnTable[11][0][1] = 49;
		spawnTable[11][0][2] = 122;
		spawnTable[11][1][0] = 1;
		spawnTable[11][1][1] = 98;
		spawnTable[11][1][2] = 95;
		spawnTable[11][2][0] = 2;
		spawnTable[11][2][1] = 60;
		spawnTable[11][2][2] = 88;
		spawnTable[11][3][0] = 2;
		spawnTable[11][3][1] = 66;
		spawnTable[11][3][2] = 80;
		spawnTable[11][4][0] = 2;
		spawnTable[11][4][1] = 73;
		spawnTable[11][4][2] = 74;
		spawnTable[11][5][0] = 2;
		spawnTable[11][5][1] = 84;
		spawnTable[11][5][2] = 70;
		spawnTable[11][6][0] = 2;
		spawnTable[11][6][1] = 97;
		spawnTable[11][6][2] = 70;
		spawnTable[11][7][0] = 2;
		spawnTable[11][7][1] = 106;
		spawnTable[11][7][2] = 122;
		spawnTable[11][8][0] = 2;
		spawnTable[11][8][1] = 113;
		spawnTable[11][8][2] = 116;
		spawnTable[12][0][0] = 0;
		spawnTable[12][0][1] = 43;
		spawnTable[12][0][2] = 119;
		spawnTable[12][1][0] = 1;
		spawnTable[12][1][1] = 25;
		spawnTable[12][1][2] = 91;
		spawnTable[12][2][0] = 2;
		spawnTable[12][2][1] = 38;
		spawnTable[12][2][2] = 97;
		spawnTable[13][0][0] = 0;
		spawnTable[13][0][1] = 70;
		spawnTable[13][0][2] = 136;
		spawnTable[13][1][0] = 1;
		spawnTable[13][1][1] = 21;
		spawnTable[13][1][2] = 21;
		spawnTable[13][2][0] = 2;
		spawnTable[13][2][1] = 37;
		spawnTable[13][2][2] = 82;
		spawnTable[13][3][0] = 2;
		spawnTable[13][3][1] = 70;
		spawnTable[13][3][2] = 101;
		spawnTable[13][4][0] = 2;
		spawnTable[13][4][1] = 46;
		spawnTable[13][4][2] = 126;
		spawnTable[14][0][0] = 0;
		spawnTable[14][0][1] = 32;
		spawnTable[14][0][2] = 155;
		spawnTable[14][1][0] = 1;
		spawnTable[14][1][1] = 114;
		spawnTable[14][1][2] = 99;
		spawnTable[14][2][0] = 2;
		spawnTable[14][2][1] = 32;
		spawnTable[14][2][2] = 105;
		spawnTable[14][3][0] = 2;
		spawnTable[14][3][1] = 48;
		spawnTable[14][3][2] = 105;
		spawnTable[14][4][0] = 2;
		spawnTable[14][4][1] = 70;
		spawnTable[14][4][2] = 105;
		spawnTable[15][0][0] = 0;
		spawnTable[15][0][1] = 50;
		spawnTable[15][0][2] = 56;
		spawnTable[15][1][0] = 1;
		spawnTable[15][1][1] = 84;
		spawnTable[15][1][2] = 93;
		spawnTable[15][2][0] = 1;
		spawnTable[15][2][1] = 48;
		spawnTable[15][2][2] = 93;
		spawnTable[16][0][0] = 0;
		spawnTable[16][0][1] = 65;
		spawnTable[16][0][2] = 66;
		spawnTable[16][1][0] = 1;
		spawnTable[16][1][1] = 60;
		spawnTable[16][1][2] = 59;
		spawnTable[16][2][0] = 1;
		spawnTable[16][2][1] = 113;
		spawnTable[16][2][2] = 22;
		spawnTable[17][0][0] = 0;
		spawnTable[17][0][1] = 77;
		spawnTable[17][0][2] = 47;
		spawnTable[17][1][0] = 1;
		spawnTable[17][1][1] = 72;
		spawnTable[17][1][2] = 99;
		spawnTable[17][2][0] = 2;
		spawnTable[17][2][1] = 35;
		spawnTable[17][2][2] = 76;
		spawnTable[17][3][0] = 2;
		spawnTable[17][3][1] = 57;
		spawnTable[17][3][2] = 82;
		spawnTable[17][4][0] = 2;
		spawnTable[17][4][1] = 63;
		spawnTable[17][4][2] = 107;
		spawnTable[18][0][0] = 0;
		spawnTable[18][0][1] = 69;
		spawnTable[18][0][2] = 54;
		spawnTable[18][1][0] = 1;
		spawnTable[18][1][1] = 105;
		spawnTable[18][1][2] = 94;
		spawnTable[18][2][0] = 1;
		spawnTable[18][2][1] = 103;
		spawnTable[18][2][2] = 154;
		// Row 19 repeats row 18's three triples exactly and adds a fourth entry of (2, 65, 162).
		spawnTable[19][0][0] = 0;
		spawnTable[19][0][1] = 69;
		spawnTable[19][0][2] = 54;
		spawnTable[19][1][0] = 1;
		spawnTable[19][1][1] = 105;
		spawnTable[19][1][2] = 94;
		spawnTable[19][2][0] = 1;
		spawnTable[19][2][1] = 103;
		spawnTable[19][2][2] = 154;
		spawnTable[19][3][0] = 2;
		spawnTable[19][3][1] = 65;
		spawnTable[19][3][2] = 162;
		// Loading the level happens last so it sees the completed table with challengeState reset to 0.
		challengeState = 0;
		AirHockeyGame.loadLevel( level );
	}
}
