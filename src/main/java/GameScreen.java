import javax.microedition.lcdui.Graphics;

// Shop and menu screens, the intro and gold-ball animations, the cue-ball indicator,
// coin handling, placement of the extra ball and the in-game action handler.
public final class GameScreen
{
    /**
     * Fixed-point factor: ball positions are stored multiplied by 1024, so dividing by scale gives
     * pixels and 15 * scale is 15 pixels.
     */
    private static int   scale = 1024;
    public static int    difficulty = 9;
    int                  panelHeight = 56;
    private static byte  animX;
    private static byte  animY;
    private static byte  colorC;
    private static int   frameCounter2;
    private static byte  colorD;
    private static int   state;
    private static int   mode = 0;
    public static int    coinCount = 0;
    byte                 phase = 0;
    public static byte[] ballFlags = new byte[9];
    public static short[] ballMasses = {200, 100, 100, 200, 250, 180,  500,  500, 180};
    private static byte  menuCursor;
    private static int   cursor = 0;
    private static byte  dialogMode;
    private static byte  animTypeA;
    private static byte  aimMode = 0;
    private static int   animTimer = 0;
    private static byte  cursorX;
    private static byte  cursorY;
    private static byte  cashPoints = 0;
    private static Ball[] balls;
    private static short ballCount = 0;
    private static short activeBall = 0;
    private static byte  extraBallMode;
    private static byte  ballsPocketed = 0;
    private static int   messageTicks;
    private static short messageProgress = 0;
    private static byte  done;
    private static int   bonusFlag = 0;
    public static int    pageCount = 0;
    public static int    pageIndex = 0;
    public static int    pageDone;
    private static byte  ballRadius;
    static short         scrollX;
    private static boolean active3 = false;
    public static PoolGame player;
    public static Player2 board;
    public static byte   ballPhase = 0;
    private static String message2;
    private static byte  colorIndex = 0;
    private static byte  blinkTick = 0;
    private static int[] palette = { 16777215, 16776960, 16711935, 8388608 };
    private static int helpShown = 0;
    private static int fontStyle = 3;
    private static int delayCounter2 = 0;
    private static byte cursorIndex;
    public static byte animFrame;
    public static short  fieldWidth;
    public static short  mapY;
    public static byte[][] ballGroups;
    public static byte[][] frameMask;
    public static byte   spareByte;
    
    // Types the message out character by character, seven characters per line and two lines per page.
    private static void drawPagedText(final String s) {
        new String();
        // One row per helpShown value, giving the panel's x and y offsets; helpShown must stay in
        // 0..8.
        final int[][] array = { { 3, 80 }, { 53, 95 }, { 53, 80 }, { 53, 80 }, { 53, 80 }, { 53, 80 }, { 53, 80 }, { 53, 90 }, { 53, 80 } };
        if (bonusFlag == 0) {
            // Fourteen characters fill a page, so a 20-character message gives 20 / 14 + 1 = 2
            // pages.
            GameScreen.pageCount = s.length() / 14 + 1;
            GameScreen.pageIndex = 1;
            GameScreen.pageDone = 0;
        }
        final int length = s.length();
        int n;
        // Centres up to seven glyphs in the 184-pixel panel, e.g. fontHeight 12 gives 14 pixels
        // each, and (184 - 98) / 2 = 43.
        if (7 > length) {
            n = (184 - (Player2.fontHeight + 2) * length) / 2;
        }
        else {
            n = (184 - (Player2.fontHeight + 2) * 7) / 2;
        }
        final int n2 = n + array[GameScreen.helpShown][0];
        final int min = Math.min(GameScreen.bonusFlag, length);
        int i;
        int n3;
        // i becomes the number of lines started and n3 the characters on the last one. An exact
        // multiple of seven counts as a full line, except at the start of an unfinished page,
        // where the new line is still empty.
        if (min % 7 > 0 || min < 2) {
            i = min / 7 + 1;
            n3 = min % 7;
        }
        else {
            i = min / 7;
            if (GameScreen.pageDone == 0 && GameScreen.pageIndex - 1 << 1 == i) {
                n3 = 0;
            }
            else {
                n3 = 7;
            }
        }
        final int n5 = array[GameScreen.helpShown][1] + 7;
        final int n6 = GameScreen.palette[0];
        // The first line drawn is the first line of the current page, and never more than two
        // lines back, so only two lines show at once.
        final int max = Math.max(i - 2, GameScreen.pageIndex - 1 << 1);
        int j;
        // Draws the full lines above the last one; the last line is drawn after the loop with only
        // n3 characters.
        for (j = max; j < i - 1; ++j) {
            DrawQueue.enqueueText((byte)4, s.substring(j * 7, (j + 1) * 7), n2 - 50, n5 + 5 + (j - max) * 20 - 50, 20, n6, 1000);
        }
        DrawQueue.enqueueText((byte)4, s.substring(j * 7, j * 7 + n3), n2 - 50, n5 + 5 + (j - max) * 20 - 50, 20, n6, 1000);
        // Once every character is shown the message is marked done and stops growing.
        if (length == min) {
            GameScreen.done = 1;
        }
        else if (GameScreen.bonusFlag < GameScreen.pageIndex * 14) {
            if (GameScreen.bonusFlag < 1000) {
                ++GameScreen.bonusFlag;
            }
        }
        else {
            GameScreen.pageDone = 1;
        }
        // The pointer image sits at a different x offset and uses a different transform for the
        // first layout than for the others.
        if (GameScreen.helpShown <= 0) {
            GameScreen.board.drawPanel(0, array[GameScreen.helpShown][0] - 50, array[GameScreen.helpShown][1] - 50, 184, 59, 999, true);
            DrawQueue.enqueueImage(185, array[GameScreen.helpShown][0] + 50 - 50, array[GameScreen.helpShown][1] + 55 - 50, 20, (byte)1, 1002);
        }
        else {
            GameScreen.board.drawPanel(0, array[GameScreen.helpShown][0] - 50, array[GameScreen.helpShown][1] - 50, 184, 59, 999, true);
            DrawQueue.enqueueImage(185, array[GameScreen.helpShown][0] + 111 - 50, array[GameScreen.helpShown][1] + 55 - 50, 20, (byte)0, 1002);
        }
    }
    
    /**
     * Maps the eight shop slots to item ids. Slot 7 maps to id 8, and an index outside 0..7
     * throws.
     */
    public static byte mapItemIndex(final int n) {
        return new byte[] { 0, 1, 2, 3, 4, 5, 6, 8 }[n];
    }
    
    private static void resetSelection() {
        GameScreen.dialogMode = -1;
        GameScreen.cursor = (GameScreen.menuCursor = 0);
    }
    
    private static void drawSubMenu() {
        final byte[] array = { 0, 2, 3, 4 };
        // Four 15-pixel entries spaced 21 pixels apart, centred on the screen height. The selected
        // entry takes its graphic from the column at x 77.
        final int n = (Player2.screenHeight - 85) / 2;
        GameScreen.board.drawPanel(0, 83, (Player2.screenHeight - 115) / 2, 153, 115, 1000, true);
        for (int i = 0; i < 4; ++i) {
            if (i == GameScreen.menuCursor) {
                DrawQueue.enqueueRegion(141, 121, n + 21 * i, 77, 15 * array[i], 77, 15, 20, (byte)0, 1001);
            }
            else {
                DrawQueue.enqueueRegion(141, 121, n + 21 * i, 0, 15 * array[i], 77, 15, 20, (byte)0, 1001);
            }
        }
    }
    
    /**
     * Draws the shop as a 4-by-2 grid. In mode 1 it marks owned items; in other modes it marks
     * items flagged in ballFlags.
     */
    private static void drawShopScreen() {
        final byte[] array = { 0, 1, 2, 3, 4, 5, 6, 8 };
        GameScreen.board.drawPanel(0, 0, 0, 320, Player2.screenHeight, 999, true);
        DrawQueue.enqueueRegion(104, 0, 6, 0, 0, 320, 155, 20, (byte)0, 991);
        DrawQueue.enqueueRegion(104, 155, 6, 0, 0, 320, 155, 20, (byte)0, 991);
        DrawQueue.enqueueRegion(27, 0, 104, 0, 0, 320, 150, 20, (byte)0, 993);
        DrawQueue.enqueueRect((byte)1, 89, 76, 160, 78, true, 0, 20, 893);
        DrawQueue.enqueueRegion(195, 88, 163, 25, 0, 25, 13, 20, (byte)0, 1000);
        DrawQueue.enqueueRegion(195, 226, 163, 25, 13, 25, 13, 20, (byte)0, 1000);
        for (int i = 0; i < 8; ++i) {
            if (i == GameScreen.cursor) {
                // The grid columns are 37 pixels apart and the rows 36 apart. For slot 5 (column
                // 1, row 1), x = 47 + 37 + 50 = 134 and y = 81 + 36 - 60 = 57.
                GameScreen.board.drawPanel(1, (short)(47 + i % 4 * 37) + 50, 81 + i / 4 * 36 - 60, 32, 32, 1000, true);
            }
            else {
                GameScreen.board.drawPanel(0, 47 + i % 4 * 37 + 50, 81 + i / 4 * 36 - 60, 32, 32, 1000, true);
            }
            if (GameScreen.mode != 1) {
                // A flag other than 1 draws the slot in its first variant with no overlay. Flag 1
                // adds image 102 over it.
                if (GameScreen.ballFlags[mapItemIndex((byte)i)] != 1) {
                    Player2.drawItemSlot(array[i], 1, (short)(47 + i % 4 * 37 + 4) + 50, (short)(81 + i / 4 * 36 + 4) - 60, 1001);
                    continue;
                }
                DrawQueue.enqueueImage(102, 47 + 37 * (i % 4) + 4 + 50, 81 + 36 * (i / 4) + 4 - 60, 20, (byte)0, 1002);
                Player2.drawItemSlot(array[i], 0, (short)(47 + i % 4 * 37 + 4) + 50, (short)(81 + i / 4 * 36 + 4) - 60, 1001);
            }
            else {
                if (GameScreen.mode != 1) {
                    continue;
                }
                if (Player2.owned[mapItemIndex((byte)i)] < 1) {
                    Player2.drawItemSlot(array[i], 0, (short)(47 + i % 4 * 37 + 4) + 50, (short)(81 + i / 4 * 36 + 4) - 60, 1001);
                    continue;
                }
                // Item 8 is never given the owned overlay, even when it is owned.
                if (mapItemIndex((byte)i) != 8) {
                    DrawQueue.enqueueImage(102, 47 + 37 * (i % 4) + 4 + 50, 81 + 36 * (i / 4) + 4 - 60, 20, (byte)0, 1002);
                }
                Player2.drawItemSlot(array[i], 1, (short)(47 + i % 4 * 37 + 4) + 50, (short)(81 + i / 4 * 36 + 4) - 60, 1001);
            }
        }
        // Label and price are looked up through the item id, but the mass shown below uses the
        // slot index into ballMasses.
        final byte n = array[GameScreen.cursor];
        DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(Player2.itemLabel((int)n)).toString(), 92, 108, 20, 16777215, 1000);
        if (GameScreen.mode == 1) {
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(Player2.itemInfo((int)n)).toString(), 92, 168 + (Player2.fontHeight + 4) + 6 - 60, 20, 16777215, 1000);
            DrawQueue.enqueueRect((byte)1, 87, 160, 166, 20, true, 20, 0, 4);
        }
        else if (GameScreen.mode != 1) {
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(GameScreen.board.price(n)).toString(), 92, 168 + (Player2.fontHeight + 4) - 60, 20, 16777215, 1000);
        }
        GameScreen.board.drawIcon(195, 108, 1000);
        final String append = new StringBuffer().append(GameScreen.ballMasses[GameScreen.cursor]).append("").toString();
        DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(append).toString(), 215, 110, 20, 16777215, 1000);
        // dialogMode 0 shows the confirm-purchase box with its cost, and 1 shows message2. Any
        // other value, such as the -1 from resetSelection, shows no dialog.
        if (GameScreen.dialogMode == 0) {
            final int n2 = (Player2.screenHeight - 72) / 2 - 60;
            final String n3 = new StringBuffer().append(GameScreen.ballMasses[GameScreen.cursor]).append("").toString();
            final int n4 = (109 - (10 + 5 + n3.length() / 2) * (Player2.fontHeight + 2)) / 2;
            GameScreen.board.drawPanel(0, 105, n2 - -60, 109, 72, 1003, true);
            GameScreen.board.drawIcon(n4 + 155 - 4 + 80 + 31, n2 + 26 - 3 + 88, 1006);
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(n3).toString(), n4 + 155 + 12 + 110, n2 + 26 - 1 + 85, 20, 16777215, 1006);
            DrawQueue.enqueueText((byte)4, "\u786e\u5b9a\u8d2d\u4e70", 130, 104, 20, 16777215, 1006);
            DrawQueue.enqueueRegion(195, 109, n2 + 72 - 17 - -60, 25, 26, 25, 13, 20, (byte)0, 1006);
            DrawQueue.enqueueRegion(195, 185, n2 + 72 - 17 - -60, 25, 13, 25, 13, 20, (byte)0, 1006);
        }
        else if (GameScreen.dialogMode == 1) {
            final int n5 = (Player2.screenHeight - 72) / 2;
            // message2 must be non-null in dialogMode 1, because length() is called on it here.
            GameScreen.message2.length();
            GameScreen.board.drawPanel(0, 105, n5, 109, 72, 1003, true);
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(GameScreen.message2).toString(), 145, 110, 20, 16777215, 1006);
        }
        GameScreen.board.drawCoinCount(GameScreen.coinCount, 80, 163, 180, 1000);
    }
    
    /**
     * While delayCounter2 is above zero, each call only counts down and draws nothing.
     */
    public static void drawScrollingText(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        if (GameScreen.delayCounter2 > 0) {
            --GameScreen.delayCounter2;
            return;
        }
        graphics.setClip(85, n2, 150, 30);
        graphics.setColor(16777215);
        // The text starts at the right edge of the 150-pixel clip and moves left two pixels per
        // call.
        graphics.drawString(s, 85 - GameScreen.fontStyle + 150, n2, 0);
        GameScreen.fontStyle += 2;
        // It restarts once the string has moved past the left edge, taking about eight pixels per
        // character.
        if (GameScreen.fontStyle >= 150 + (s.length() << 3)) {
            GameScreen.fontStyle = 2;
        }
    }
    
    /**
     * Mode 3 shows two tabs, mode 1 shows four, and other modes show three. The unselected graphic
     * is four rows (60 pixels) below the selected one.
     */
    private static void drawTabs() {
        final byte[] array = { 2, 0, 1, 3 };
        GameScreen.board.drawPanel(0, 83, (Player2.screenHeight - 115) / 2, 153, 115, 1000, true);
        final short n = (short)((Player2.screenHeight - 85) / 2);
        if (GameScreen.mode == 3) {
            final byte[] array2 = { 2, 1 };
            for (int i = 0; i < 2; ++i) {
                final byte b = array2[i];
                if (i == GameScreen.cursorIndex) {
                    DrawQueue.enqueueRegion(125, 98, n + 24 * i, 0, b * 15, 123, 15, 20, (byte)0, 1001);
                }
                else {
                    DrawQueue.enqueueRegion(125, 98, n + 24 * i, 0, 15 * (b + 4), 123, 15, 20, (byte)0, 1001);
                }
            }
        }
        else if (GameScreen.mode != 1) {
            for (int j = 0; j < 3; ++j) {
                final byte b2 = array[j];
                if (j == GameScreen.cursorIndex) {
                    DrawQueue.enqueueRegion(125, 98, n + 28 * j + 6, 0, b2 * 15, 123, 15, 20, (byte)0, 1001);
                }
                else {
                    DrawQueue.enqueueRegion(125, 98, n + 28 * j + 6, 0, 15 * (b2 + 4), 123, 15, 20, (byte)0, 1001);
                }
            }
        }
        else if (GameScreen.mode == 1) {
            for (int k = 0; k < 4; ++k) {
                final byte b3 = array[k];
                if (k == GameScreen.cursorIndex) {
                    DrawQueue.enqueueRegion(125, 98, n + 24 * k, 0, b3 * 15, 123, 15, 20, (byte)0, 1001);
                }
                else {
                    DrawQueue.enqueueRegion(125, 98, n + 24 * k, 0, 15 * (b3 + 4), 123, 15, 20, (byte)0, 1001);
                }
            }
        }
    }
    
    /**
     * Frames 0 to 7 play the card animation, frames 8 and 9 hold on frame 7, and after that
     * control passes to the state in colorC. State 11 also resets the animation values.
     */
    private static void stepIntroAnimation() {
        if (GameScreen.frameCounter2 < 8) {
            PoolGame.drawPlayerCard((byte)GameScreen.frameCounter2, GameScreen.animX, GameScreen.animY);
        }
        else if (GameScreen.frameCounter2 < 10) {
            PoolGame.drawPlayerCard((byte)7, GameScreen.animX, GameScreen.animY);
        }
        else {
            GameScreen.state = GameScreen.colorC;
            if (GameScreen.colorC == 11) {
                GameScreen.animX = (GameScreen.animY = (GameScreen.colorC = 0));
                GameScreen.frameCounter2 = 0;
            }
        }
        ++GameScreen.frameCounter2;
    }
    
    /**
     * Frames 0 to 15 grow and pulse the indicator, and frames 16 to 25 hold it with the caption.
     * Frames 26 to 33 play pocket frames 0 to 7, then the extra ball is placed and play returns to
     * state 0.
     */
    private static void playGoalAnimation() {
        final byte[] array = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
        final byte[] array2 = { 0, 1, 2, 3, 4, 5, 6, 6, 7, 7, 8, 8, 7, 7, 6, 6 };
        if (GameScreen.frameCounter2 < 16) {
            PoolGame.drawIndicator(213, 190, array2[GameScreen.frameCounter2], 1000);
        }
        else if (GameScreen.frameCounter2 < 26) {
            final String s = "\u91d1\u7403\u51fa\u73b0";
            PoolGame.drawIndicator(213, 190, array2[15], 1000);
            DrawQueue.enqueueText((byte)4, new StringBuffer().append("").append(s).toString(), 80 + (160 - (Player2.fontHeight + 2 << 2)) / 2 + 5, 220 + (39 - Player2.fontHeight) / 2 + 3 - 30, 20, 16777215, 1001);
        }
        else if (GameScreen.frameCounter2 < 34) {
            PoolGame.drawPocketFrame(GameScreen.balls[0].spotX / GameScreen.scale - GameScreen.ballRadius / 2 - 86L, GameScreen.balls[0].spotY / GameScreen.scale - GameScreen.ballRadius / 2 - 15L - 81L - 30L, array[GameScreen.frameCounter2 - 26], 1000);
        }
        else {
            placeCueBall();
            GameScreen.state = 0;
        }
        ++GameScreen.frameCounter2;
    }
    
    /**
     * The marker under ball 0 blinks through three sizes when no live ball touches it. When one
     * does, a different marker is drawn on top instead.
     */
    private static void drawBallIndicator() {
        final int[] array = { 15868941, 16214025, 16232201, 16250633 };
        final byte[] array2 = { 0, 1, 2, 3, 2, 1 };
        int n = 0;
        for (short n2 = 1; n2 < GameScreen.ballCount; ++n2) {
            // Only balls whose state is 0 count, and index 2 of the probe result is 1 when the two
            // positions overlap.
            if (GameScreen.balls[n2].state == 0 && collisionProbe(GameScreen.balls[0].x, GameScreen.balls[0].y, GameScreen.balls[n2].x, GameScreen.balls[n2].y)[2] == 1L) {
                n = 1;
                break;
            }
        }
        if (n == 0) {
            if (GameScreen.blinkTick < 2) {
                DrawQueue.enqueueRegion(71, (int)GameScreen.balls[0].x / GameScreen.scale + 13 - GameScreen.scrollX, (int)GameScreen.balls[0].y / GameScreen.scale + 12, 17, 3, 21, 24, 40, (byte)0, 500);
            }
            else if (GameScreen.blinkTick < 4) {
                DrawQueue.enqueueRegion(71, (int)GameScreen.balls[0].x / GameScreen.scale + 13 - GameScreen.scrollX, (int)GameScreen.balls[0].y / GameScreen.scale + 13, 38, 3, 19, 22, 40, (byte)0, 500);
            }
            else if (GameScreen.blinkTick < 8) {
                DrawQueue.enqueueRegion(71, (int)GameScreen.balls[0].x / GameScreen.scale + 13 - GameScreen.scrollX, (int)GameScreen.balls[0].y / GameScreen.scale + 13, 57, 3, 17, 19, 40, (byte)0, 500);
            }
        }
        // The border colour runs through the four colours and back (0,1,2,3,2,1) over six frames.
        DrawQueue.enqueueBox((byte)1, 18 - GameScreen.scrollX, 129, 101, 41, false, 20, array[array2[GameScreen.colorIndex]], 2);
        if (++GameScreen.colorIndex >= 6) {
            GameScreen.colorIndex = 0;
        }
        if (++GameScreen.blinkTick >= 8) {
            GameScreen.blinkTick = 0;
        }
        if (n == 1 && (GameScreen.blinkTick != 0 || GameScreen.blinkTick != 2)) {
            DrawQueue.enqueueRegion(71, (int)GameScreen.balls[0].x / GameScreen.scale + 9 - GameScreen.scrollX, (int)GameScreen.balls[0].y / GameScreen.scale + 10, 0, 9, 17, 17, 40, (byte)0, 501);
        }
    }
    
    /**
     * A negative n spends coins; only gains are added to the achievement counter.
     */
    public static void addCoins(final int n) {
        GameScreen.coinCount += n;
        if (n > 0) {
            Achievements.unusedCounter += n;
        }
    }
    
    // Puts the extra ball above ball 0's spot, moving it right until it overlaps no other ball.
    private static void placeCueBall() {
        // Uses slot 16 and raises ballCount to 17, so balls must hold at least 17 entries.
        GameScreen.aimMode = 1;
        GameScreen.ballCount = 17;
        GameScreen.balls[16].index = 16;
        GameScreen.balls[16].number = 17;
        GameScreen.balls[16].x = GameScreen.balls[0].spotX;
        // The spawn point is 15 pixels above ball 0's spot in fixed point.
        GameScreen.balls[16].y = GameScreen.balls[0].spotY - 15 * GameScreen.scale;
        GameScreen.balls[16].state = 0;
        GameScreen.balls[16].speed = 0L;
        GameScreen.balls[16].friction = 1L;
        GameScreen.balls[16].velocityX = 0L;
        GameScreen.balls[16].velocityY = 0L;
        int i = 0;
        while (true) {
            // Each try moves one ballRadius to the right of the spot. Only the first activeBall
            // balls are checked, and the loop keeps going until a free position is found.
            final long n = GameScreen.balls[0].spotX + i * GameScreen.ballRadius;
            final long n2 = GameScreen.balls[0].spotY - 15 * GameScreen.scale;
            boolean b = false;
            for (int j = 0; j < GameScreen.activeBall; ++j) {
                if (GameScreen.balls[j].state == 0 && collisionProbe(n, n2, GameScreen.balls[j].x, GameScreen.balls[j].y)[2] == 1L) {
                    b = true;
                    break;
                }
            }
            if (!b) {
                GameScreen.balls[16].x = n;
                GameScreen.balls[16].y = n2;
                return;
            }
            ++i;
        }
    }
    
    /**
     * A negative value sets aimMode to -1 and any other value sets it to 0. animTypeA is set to 1
     * either way.
     */
    static void setMode(final int animTimer) {
        GameScreen.animTimer = animTimer;
        if (animTimer >= 0) {
            GameScreen.aimMode = 0;
            GameScreen.animTypeA = 1;
        }
        else {
            GameScreen.aimMode = -1;
            GameScreen.animTypeA = 1;
        }
    }
    
    /**
     * Always restarts the message at 20 ticks and no progress. The argument is not used.
     */
    static void resetTimer(final int n) {
        GameScreen.messageTicks = 20;
        GameScreen.messageProgress = 0;
    }
    
    static void setScreen(final int extraBallMode) {
        GameScreen.extraBallMode = (byte)extraBallMode;
    }
    
    /**
     * Actions are ignored unless active3 is set.
     */
    private static void handleAction(final byte b) {
        if (!GameScreen.active3) {
            return;
        }
        switch (b) {
            case 0: {
                GameScreen.cursorX += GameScreen.colorD - 1;
                break;
            }
            case 1: {
                GameScreen.cursorY += GameScreen.ballsPocketed - 1;
                break;
            }
            case 4: {
                // Points are added only while the total is below 10, so one award can take it past
                // 10, for example 9 + 5 = 14.
                if (GameScreen.cashPoints < 10) {
                    GameScreen.cashPoints += 2;
                }
                GameScreen.player.startEffect((byte)2);
                GameScreen.player.setPhase(3);
                break;
            }
            case 3: {
                if (GameScreen.cashPoints < 10) {
                    GameScreen.cashPoints += 5;
                }
                GameScreen.player.startEffect((byte)5);
                GameScreen.player.setPhase(3);
                GameScreen.player.setChoice((byte)1);
                break;
            }
            case 2: {
                if (GameScreen.cashPoints < 10) {
                    ++GameScreen.cashPoints;
                }
                GameScreen.player.startEffect((byte)1);
                GameScreen.player.setPhase(3);
                break;
            }
        }
        // The achievement unlocks on any action once the total reaches 8.
        if (GameScreen.cashPoints >= 8) {
            Achievements.unlock((int)Achievements.achTwentyTwo);
        }
    }
    
}
