import java.util.Vector;

/**
 * Positions use fixed point with 1024 units per pixel, so each scaledN field equals N pixels; for
 * example, scaled16 = 16 * 1024 = 16384.
 */
public final class GameLogic {
    private static int scale = 1024;
    private static int scaled16 = 16 * scale;
    private static int scaled172 = 172 * scale;
    private static int scaled137 = 137 * scale;
    private static int scaled230 = 230 * scale;
    public static int score = 9;
    int spacing = 56;
    private static boolean summaryDone;
    byte phase = 0;
    public static int bindState = 0;
    static byte stepFlag;
    public static byte displayMode;
    private static byte ballGrabbed = 0;
    private static Vector messages = new Vector();
    public static byte menuState = 0;
    private static Ball[] balls;
    private static short ballCount = 0;
    private static byte done = 0;
    private static int bonusFlag = 0;
    /**
     * Indexed by keypad digit: a slot becomes 1 once that key has been pressed during the current
     * tutorial step. The tutorial steps clear it before moving on.
     */
    private static byte[] buffer = new byte[10]; // 交互状态
    private static long cooldownC = 0;
    private static long cooldownD = 0;
    private static byte ballRadius = 0;
    private static boolean ballInPlay = false;
    private static int speed = 0;
    public static PoolGame player;
    public static Player2 board;
    private static byte keyB = 0;
    private static byte hold = 0;
    private static byte hasQueue = 0;

    private static int helpShown = 0;
    private static short animTick = 0;

    public static short mapY = 0;

    public static byte[][] ballGroups;
    public static byte[][] frameMask;
    private static short frameOffset;
    private static byte active4 = 0;

    private static Vector actionQueue = new Vector();
    private static byte clickFlag = 0; // 先手/后手选择

    // 结算面板：逐帧显示各项奖励，30帧后结束
    private static void     drawStageSummary(int mode) {
        if (active4 == 0) return;
        short seedLeft = 0;
        short seedRight = 0;
        short seedPot = 0;
        int outerCount = 10;
        // A last group with exactly one ball is left out of the count, and a larger last group is
        // counted. If the last group is empty, outerCount stays at 10, which assumes at least 10
        // groups exist.
        int last = ballGroups.length - 1;
        if (ballGroups[last].length == 1) outerCount = (byte) last;
        else if (ballGroups[last].length > 1) outerCount = last + 1;
        for (int j = 0; j < outerCount; j++) {
            byte gLen = (byte) ballGroups[j].length;
            // Each group longer than 2 is worth 200 * (length - 1); for example, a group of 4 adds
            // 600.
            if (gLen > 2)
                for (int k = 0; k < gLen - 1; k++) seedLeft += 200;
        }
        for (int j = 0; j < frameMask.length; j++) {
            byte gLen = (byte) frameMask[j].length;
            if (gLen > 2)
                for (int k = 0; k < gLen - 1; k++) seedRight += 200;
        }
        // Each of PoolGame.score pots is worth 200 while items[3] >= 1, and 100 otherwise.
        for (int j = 0; j < PoolGame.score; j++) {
            if (Player2.items[3] >= 1) seedPot += 200;
            else seedPot += 100;
        }
        // The three seeds are summed in a short, so totals above 32767 wrap around.
        short total = (short) (seedLeft + seedRight + seedPot);
        int boxX = (Player2.screenHeight - 103) / 2;
        board.drawPanel(0, 94, boxX, 132, 103, 500, true);
        int phase = frameOffset - 2;
        if (phase == 8) DrawQueue.enqueueImage(55, 103, boxX + 46, 20, (byte) 0, 501);
        else if (phase > 8) {
            DrawQueue.enqueueImage(55, 103, boxX + 54, 20, (byte) 0, 501);
            board.drawTotalMarker(160, boxX + 54, 501);
        }
        if (phase == 0) DrawQueue.enqueueImage(146, 103, boxX - 9, 20, (byte) 0, 501);
        if (phase > 0) {
            DrawQueue.enqueueImage(146, 103, boxX + 11, 20, (byte) 0, 501);
            board.drawRowMarker(160, boxX + 11, 501);
        }
        if (phase == 6) PoolGame.drawDigits(4, board.balance, 220, boxX + 27, 0, 502);
        else if (phase > 6) PoolGame.drawDigits(4, board.balance, 127, boxX + 27, 0, 502);
        if (phase == 9) PoolGame.drawDigits(4, Player2.score + total, 220, boxX + 68, 0, 502);
        else if (phase > 9) PoolGame.drawDigits(4, Player2.score + total, 127, boxX + 68, 0, 502);
        frameOffset++;
        if (frameOffset > 30) {
            frameOffset = 0;
            summaryDone = true;
            active4 = 0;
            // Pending items[8] is moved into mapY and set to zero, so it applies only once. The
            // next shot then becomes a free ball placed at a free spot.
            if (Player2.items[8] >= 1) {
                mapY += Player2.items[8];
                Player2.items[8] = 0;
                state = 2;
                ballInPlay = false;
                queueMessage("请发任意球", 1);
                findFreeSpot();
                ballGrabbed = 0;
            }
            // The menuState check keeps the mission explanation (event 0) from being queued more
            // than once.
            if (Player2.mode == 0 && menuState != 1) {
                board.selection = 0;
                Player2.session.step = 0;
                menuState = 1;
                queueEvent((short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
            }
        }
    }
    private static void resetSelection2() {
        hasQueue = 1;
        keyB = 0;
        hold = -1;
    }
    /**
     * hold gets the ball after keyB if that ball is unpocketed. Otherwise it gets the first
     * unpocketed ball from index 1, or -1 if every ball is pocketed. When keyB is at either end,
     * or outside the range, hold is 1.
     */
    private static void selectNextFreeBall() {
        if (hasQueue == 0) return;
        if (keyB <= 0 || keyB >= ballCount - 1) hold = 1;
        else {
            if (balls[keyB + 1].pocketed == 0) {
                hold = (byte) (keyB + 1);
                return;
            }
            hold = -1;
            for (short idx = 1; idx < ballCount; idx++) {
                if (balls[idx].pocketed == 0) {
                    hold = (byte) idx;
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
        long position = evt[5];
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
                short taskLayer = (short) position;
                int[] bgColors1 = new int[]{0xF2240D, 0xF76809, 0xF7AF09, 0xF7F709};
                DrawQueue.enqueueBox((byte) 1, 3, 232, 313, 78,
                        true, 0, 20, taskLayer);
                board.drawWrappedText(4, (short) Player2.screenHeight / 2 + 10 + 34, 320,
                        missionStr, (short) (taskLayer + 1));
                board.drawPanel(0, 0, Player2.screenHeight / 2 + 34, 320, 83, taskLayer, true);
                break;
            case 1://教学 按４，６键选择球杆方向
                String helpStr1 = "哼，听好！首先你要摆放好球，这很重要。按４，６键就可以顺时针或逆时针选择。";
                helpShown = 1;
                drawPagedText(helpStr1);
                if (done == 1) {
                    int anim = (animTick % 4) / 2 == 0 ? 0 : 20;
                    if (buffer[4] == 0) DrawQueue.enqueueRegion(0, 85, 145 + 20, anim, 0, 20, 18, 20, (byte) 0, 100);
                    if (buffer[6] == 0) DrawQueue.enqueueRegion(0, 117, 145 + 20, anim, 60, 19, 18, 20, (byte) 0, 100);
                    if (buffer[4] == 1 && buffer[6] == 1) {
                        // The whole queue is cleared before the next step is queued, so the next
                        // step becomes the head event. The chain runs 1 → 2 → 3 → 4.
                        actionQueue.removeAllElements();
                        clearBuffer();
                        queueEvent((short) 2, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        done = 0;
                        bonusFlag = 0;
                    }
                }
                break;
            case 2: // 教学 按２，８键重置球杆位置
                String skipNote = "按２，８键可以快速重置球杆位置。";
                helpShown = 1;
                drawPagedText(skipNote);
                settleRight();
                if (done == 1) {
                    int bounce = (animTick % 4) / 2 == 0 ? 0 : 20;
                    if (buffer[2] == 0) DrawQueue.enqueueRegion(0, 101, 138, bounce, 39, 18, 20, 20, (byte) 0, 100);
                    if (buffer[8] == 0) DrawQueue.enqueueRegion(0, 101, 170, bounce, 18, 19, 22, 20, (byte) 0, 100);
                    if (buffer[2] == 1 && buffer[8] == 1) {
                        actionQueue.removeAllElements();
                        cooldownC = 0;
                        // 1414 / 1000 approximates √2, so a speed of 100 gives cooldownD = -141.
                        cooldownD = -speed * 1414 / 1000;
                        clearBuffer();
                        queueEvent((short) 3, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        done = 0;
                        bonusFlag = 0;
                    }
                }
                break;
            case 3://教学 按５蓄力击球
                String powerNote = "按５号键启动蓄力槽，当你觉得满意时按５号键就可以将球击出去了。";
                helpShown = 1;
                drawPagedText(powerNote);
                if (done == 1) {
                    if (buffer[5] == 1) {
                        actionQueue.removeAllElements();
                        clearBuffer();
                        queueEvent((short) 4, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        done = 0;
                        bonusFlag = 0;
                        settleLeft();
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
                String l0Str = "按０号键会出现选择母球击打位置的界面。若是没摆好位置，可是会让人笑掉大牙的！";
                helpShown = 1;
                drawPagedText(l0Str);
                settleRight();
                if (done == 1) {
                    if (buffer[0] == 0) {
                        if ((animTick % 4) / 2 == 0)
                            DrawQueue.enqueueRegion(0, 101, 149, 0, 100, 19, 18, 4 * 9, (byte) 0, 100);
                        else
                            DrawQueue.enqueueRegion(0, 101, 149, 20, 101, 19, 17, 4 * 9, (byte) 0, 100);
                    }
                    if (buffer[0] == 1) {
                        actionQueue.removeAllElements();
                        clearBuffer();
                        queueEvent((short) 6, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1000);
                        done = 0;
                        bonusFlag = 0;
                    }
                }
                break;
            case 6://教学 选择击打母球的位置
                String reviveStr = "按２，４，６，８键选择击打母球的位置，确定好以后按０键确认。";
                helpShown = 1;
                drawPagedText(reviveStr);
                settleRight();
                if (done == 1) {
                    int bounce = (animTick % 4) / 2 == 0 ? 0 : 20;
                    if (buffer[4] == 0) DrawQueue.enqueueRegion(0, 85, 145, bounce, 0, 20, 18, 20, (byte) 0, 100);
                    if (buffer[6] == 0) DrawQueue.enqueueRegion(0, 117, 145, bounce, 60, 19, 18, 20, (byte) 0, 100);
                    if (buffer[2] == 0) DrawQueue.enqueueRegion(0, 101, 129, bounce, 39, 18, 20, 20, (byte) 0, 100);
                    if (buffer[8] == 0) DrawQueue.enqueueRegion(0, 101, 161, bounce, 18, 19, 22, 20, (byte) 0, 100);
                    // When all four direction keys have been pressed but 0 has not, the hint
                    // switches to the confirm key.
                    if (buffer[4] == 1 && buffer[6] == 1 && buffer[2] == 1 && buffer[8] == 1 && buffer[0] == 0) {
                        bounce = 0;
                        if ((animTick % 4) / 2 != 0) bounce = 19;
                        DrawQueue.enqueueRegion(0, 101, 129, bounce, 99, 19, 19, 20, (byte) 0, 100);
                    }
                    // This clears the queue without queueing anything, which ends the 5 → 6 chain.
                    if (buffer[0] == 1) {
                        actionQueue.removeAllElements();
                    }
                }
                break;
            case 7:
                board.drawTwoLinePrompt("使用任意球", "（可在发球区任意位置开球）", 80, (Player2.screenHeight - 72) / 2, 0xA0, 72, (int) position);
                break;
            case 8:
                board.drawPrompt("返回主菜单", 0x69, (Player2.screenHeight - 72) / 2, 0x6D, 72, (int) position);
                break;
            case 9:
                board.drawPrompt("再次挑战？", 0x69, (Player2.screenHeight - 72) / 2, 0x6D, 72, (int) position);
                break;
            case 10:
                short highlight = (short) clickFlag;
                short boxLayer = (short) position;
                int[] boxColors = new int[2];
                short boxY = (short) ((Player2.screenHeight - 65) / 2);
                {
                    board.drawPanel(0, 103, boxY, 114, 65, boxLayer, true);
                    // The selected option is drawn in red and the other in white. A clickFlag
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
                        pointerPos = (short) (3 + (59 - (Player2.fontHeight << 1)) / 3 + (Player2.fontHeight + 2 - ballRadius) / 2);
                    } else if (highlight == 1) {
                        pointerPos = (short) (3 + ((59 - (Player2.fontHeight << 1)) << 1) / 3 + Player2.fontHeight + (Player2.fontHeight + 2 - ballRadius) / 2);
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
        int cnt = 0;
        int seen = -1;
        int bestIdx = -1;
        // dirLen is the divisor below, so dx and dy must not both be zero.
        int dirLen = (int) DrawQueue.isqrt(dx * dx + dy * dy);
        // The search starts at index 1, so ball 0 is never a hit.
        for (int i = 1; i < ballCount; i++) {
            if (balls[i].pocketed != 0) continue;
            long ox = balls[i].x - px;
            long oy = balls[i].y - py;
            // The cross product divided by |d| gives the perpendicular distance from the ball
            // centre to the ray, in scaled units.
            long tangent = Math.abs((-ox * dy + oy * dx) / dirLen);
            // A ball counts only if the ray passes within ballRadius of its centre and the ball
            // lies ahead, where the dot product is positive. Balls behind the start point are
            // ignored.
            if (tangent <= ballRadius * scale && ox * dx + oy * dy > 0) {
                int dist = (int) (DrawQueue.isqrt(ox * ox + oy * oy - tangent * tangent)
                        - DrawQueue.isqrt((long) ballRadius * scale * 2 - tangent * tangent));
                // The nearest hit wins. When distances are equal, the lower index is kept.
                if (seen == -1) {
                    seen = dist;
                    bestIdx = i;
                } else if (dist < seen) {
                    seen = dist;
                    bestIdx = i;
                }
                cnt = 1;
            }
        }
        if (cnt == 0) return new long[]{fallbackTangent, fallbackTarget, 0L};
        if (cnt == 1) return new long[]{seen, bestIdx, 1L};
        return new long[]{fallbackTangent, fallbackTarget, 0L};
    }

    private static int state = 0;

}
