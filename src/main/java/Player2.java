import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The game's one canvas: every repaint of GameMIDlet's thread is one frame of the current screen,
 * drawn through DrawQueue and flushed in layer order at the end of paint. Its members are static,
 * so the game reaches them both as Player2.x and through the canvas object board.
 */
public class Player2 extends Canvas
{
    /**
     * Set by the constructor; the static members and the screen logic assume a single canvas.
     */
    static Player2 board;
    static AirHockeyGame game;
    static SmsPayPage payDialog;

    static int screenHeight;
    static int scrollY;
    static int shakeY;
    static Font font;
    static int fontHeight;

    /** The table of 8-ball, stage and tutorial matches: 33, which loading enters for the next stage level; challenges use 27. */
    static final byte TABLE = 33;
    static byte screen;
    /** Where the pay page returns to, and the screen it asks for once it is done. */
    static byte returnScreen;
    static byte nextScreen;

    /** The match the start begins: "match level", "stage level", "challenge level type" or "tutorial". */
    static String[] startSetting;
    /** The game mode: 0 career and stage, 1 single match, 2 no rewards, 3 tutorial. */
    static byte mode;
    /** The career level (8 is the tournament; the computer plays at skill level + 1) and the tournament round. */
    static byte level;
    static byte tournamentRound;
    static int stageLevel;
    static byte customFlag;
    static byte customStage;
    /** Item counts of the stage mode. */
    static byte[] itemCounts = new byte[9];
    static byte[] visits = new byte[9];
    /** Star tier of each achievement's banner. */
    static byte[] achievementTiers = new byte[56];
    static int achievementScore;
    /** Stage mode: the points so far and the level's target. */
    static int score;
    static int targetScore;

    /** Characters of the wrapped text box shown so far; textComplete is 1 once all of it shows. */
    static int shownChars;
    static int textComplete;
    private static StringBuffer text = new StringBuffer();
    private static boolean[] marked = new boolean[0];
    static int textLength;

    static short[][] sparkleA = {{24, 160}, {28, 158}, {24, 156}, {20, 158}};
    static short[][] sparkleB = {{120, 154}, {124, 152}, {120, 150}, {116, 152}};
    static short[][] sparkleC = {{200, 162}, {204, 160}, {200, 158}, {196, 160}};

    static byte inputEnabled;
    static int turnState;
    static int bonusCoins;
    static int selectedItem;
    static byte refreshFlag;
    static boolean resumeFlag;
    static int pending;
    static int count;

    private static final String[] ITEM_NAMES = {"\u957f\u7784\u51c6\u7ebf", "\u7a33\u5b9a\u529b\u91cf", "\u5956\u5206\u888b",
        "\u53cc\u500d\u5956\u5206", "\u5f3a\u529b\u7403\u6746", "\u5e78\u8fd0\u661f", "\u5bf9\u624b\u5931\u8bef",
        "\u52a0\u6746", "\u4efb\u610f\u7403"};

    public Player2()
    {
        board = this;
        // Full screen mode comes first so that getHeight below reports the whole display.
        setFullScreenMode(true);
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        // The static tables and cell links are prepared before the AirHockeyGame object is built.
        PoolGame.loadTables();
        AirHockeyGame.initCellLinks();
        game = new AirHockeyGame();
        payDialog = new SmsPayPage();
        // Progress loads before the sound starts, so the saved nVolume is in place when the first
        // track plays.
        load(1);
        String setting = GameMIDlet.instance.getAppProperty("Start-Match");
        // Without a Start-Match property the start is an 8-ball match at level 0; the words are
        // split at single spaces.
        startSetting = split(setting == null ? "match 0" : setting, " ");
        // A second word that is not a number throws NumberFormatException out of the constructor.
        stageLevel = startSetting.length > 1 ? Integer.parseInt(startSetting[1]) : 0;
        SoundPlayer.playTrack(1, -1);
        PoolGame.startLoad((short) 36);
    }

    protected void sizeChanged(int w, int h)
    {
        screenHeight = h;
    }

    public void paint(Graphics g)
    {
        // The clip is reset every frame because drawing in the previous frame may have narrowed
        // it.
        g.setClip(0, 0, 320, screenHeight);
        // Game logic advances only here, so each repaint is exactly one update and one paint of
        // the table.
        if (screen == TABLE || screen == 27)
        {
            AirHockeyGame.update();
            AirHockeyGame.paint(g);
        }
        else if (screen == 35)
        {
            PoolGame.drawLoading();
        }
        else if (screen == 99)
        {
            payDialog.paint(g, 0, 0);
            // setScreen(99) sets nextScreen to 99; the page leaves once it has stored another
            // screen there.
            if (nextScreen != 99)
            {
                setScreen(nextScreen);
            }
        }
        // Shake and flash are queued after the screen's own drawing on every screen, before the
        // flush.
        PoolGame.updateShake();
        PoolGame.drawFlash(g);
        // The flush empties the queue, so every frame starts from an empty queue.
        flush(g);
    }

    /**
     * Renders the queued slots, lowest layer first; slots of one layer keep their queue order.
     */
    private static void flush(Graphics g)
    {
        int[] queue = DrawQueue.queue;
        short[] layer = DrawQueue.layer;
        int n = DrawQueue.queueSize;
        // Insertion sort: only strictly higher layers shift, so equal layers keep their order. For
        // slots a (layer 2), b (1) and c (2) the result is b, a, c. With 0 or 1 slots nothing
        // moves.
        for (int i = 1; i < n; i++)
        {
            int slot = queue[i];
            int j = i - 1;
            while (j >= 0 && layer[queue[j]] > layer[slot])
            {
                queue[j + 1] = queue[j];
                j--;
            }
            queue[j + 1] = slot;
        }
        for (int i = 0; i < n; i++)
        {
            DrawQueue.render(g, queue[i]);
        }
        // Rendered slots are dropped here; the next frame queues afresh.
        DrawQueue.queueSize = 0;
    }

    /**
     * Shows screen n. The screens with code are the tables, loading (35) and the pay page (99);
     * the two pause-menu entries (15, 16) keep the match, and any other screen leads back to the
     * start.
     */
    static void setScreen(int n)
    {
        // These return before anything changes, so screen and returnScreen stay as they were.
        if (n == 15 || n == 16)
        {
            return;
        }
        // Only the first entry records where to return; asking for 99 while already on it keeps
        // the earlier returnScreen.
        if (n == 99 && screen != 99)
        {
            returnScreen = screen;
            nextScreen = 99;
        }
        if (n == TABLE || n == 27 || n == 35 || n == 99)
        {
            screen = (byte) n;
        }
        else
        {
            // screen itself is not changed here; the load decides what follows.
            PoolGame.startLoad((short) 36);
        }
    }

    /**
     * The match that the start setting picks, entered from loading: an 8-ball match against the
     * computer at a level, the stage mode at its level, a challenge, or the tutorial.
     */
    static void startConfiguredMatch()
    {
        // A missing second word means level 0, and a missing third word means challenge type 0.
        int startLevel = startSetting.length > 1 ? Integer.parseInt(startSetting[1]) : 0;
        if (startSetting[0].equals("challenge"))
        {
            mode = 0;
            AirHockeyGame.careerMode = 0;
            LevelData.initLevel(startLevel, startSetting.length > 2 ? Integer.parseInt(startSetting[2]) : 0);
            return;
        }
        if (startSetting[0].equals("stage"))
        {
            mode = 0;
            AirHockeyGame.careerMode = 0;
            // The stage mode starts with 10 shots only here; each cleared level adds 2 in
            // startNextStageLevel.
            AirHockeyGame.shotsLeft = 10;
            startStage();
        }
        else
        {
            // Any first word other than challenge, stage or tutorial, "match" included, plays an
            // 8-ball match in mode 0.
            mode = (byte) (startSetting[0].equals("tutorial") ? 3 : 0);
            AirHockeyGame.careerMode = (byte) (mode == 3 ? 0 : 1);
            AirHockeyGame.tutorialActive = (byte) (mode == 3 ? 1 : 0);
            AirHockeyGame.resetOpponentMissCount();
            level = (byte) startLevel;
            // The computer plays one level above the career level: level 3 gives skill 4.
            AirHockeyGame.setAiSkill(level + 1);
            AirHockeyGame.setupEightBallMatch();
            // The intro index is 1 for the tutorial, tournamentRound + 2 in the tournament (round
            // 0 gives 2), and level + 1 otherwise.
            AirHockeyGame.startVersusIntro(mode == 3 ? 1 : level == 8 ? tournamentRound + 2 : level + 1);
            screen = TABLE;
        }
    }

    /** A stage level is cleared: the next one follows, with two more shots (the mission text). */
    static void startNextStageLevel()
    {
        AirHockeyGame.shotsLeft += 2;
        // stageLevel stops at maxLevel - 1, so the last level repeats, and the 2 shots are still
        // added each time.
        if (stageLevel < AirHockeyGame.maxLevel - 1)
        {
            stageLevel++;
        }
        startStage();
    }

    /** Racks stage level stageLevel, its target score shown by the summary panel first. */
    private static void startStage()
    {
        // The level is racked and targetScore set before the summary starts, so the summary can
        // show the target.
        game.startGame(stageLevel);
        // Level 0 needs 1000 points, level 4 needs 3000.
        targetScore = 1000 + 500 * stageLevel;
        AirHockeyGame.startStageSummary();
        screen = TABLE;
    }

    /** Point 0 is bought out: the stage mode goes on from its first level. */
    static void resetStageLevel()
    {
        stageLevel = 0;
    }

    /** Leaves a match for the start: no effect of the match is left running. */
    static void stopGame()
    {
        PoolGame.clearEvents();
    }

    static void resetSession()
    {
        tournamentRound = 0;
        customFlag = 0;
    }

    /** Plays tournament round n: opponents 2 to 4 follow the final's first. */
    static void startTournamentRound(int n)
    {
        level = 8;
        // Skill 9 follows the same rule, level + 1, as startConfiguredMatch.
        AirHockeyGame.setAiSkill(9);
        AirHockeyGame.setupEightBallMatch();
        AirHockeyGame.startVersusIntro(n + 2);
        screen = TABLE;
    }

    /** After a tournament win: once the last round is won, back to the start. */
    static void checkTournamentOver()
    {
        // Once three rounds are won, the count restarts at 0 for the next tournament.
        if (tournamentRound >= 3)
        {
            tournamentRound = 0;
            setScreen(-1);
        }
    }

    static void onFadeDone()
    {
        inputEnabled = 1;
    }

    static void setTurn(int t)
    {
        turnState = t;
    }

    /** Writes the player's progress as record id of the record store "save". */
    static void save(int id)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The fields are written in exactly the order load reads them, so a new field has to
            // go into both methods at the same place. Arrays are written whole, with no length.
            out.writeInt(AirHockeyGame.coinCount);
            out.write(itemCounts);
            out.write(AirHockeyGame.unlockedItems);
            out.writeByte(AirHockeyGame.unlockedLevels);
            out.writeBoolean(AirHockeyGame.completed);
            out.writeByte(AirHockeyGame.challengesCleared);
            out.write(Achievements.unlockedFlags);
            out.writeInt(achievementScore);
            out.write(visits);
            out.writeInt(SoundPlayer.nVolume);
            out.writeByte(AirHockeyGame.missionShown);
            out.writeByte(AirHockeyGame.goldenBallTipShown);
            out.writeByte(AirHockeyGame.starPocketTipShown);
            out.write(SmsPayPage.smsCounts);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("save", true);
            // Record ids start at 1 and are not reused, so the first save(1) on a new store adds
            // record 1 and later saves overwrite it.
            if (rs.getNextRecordID() > id)
            {
                rs.setRecord(id, data, 0, data.length);
            }
            else
            {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // A failed save is only printed; the game goes on and the progress is kept in memory
            // only.
            e.printStackTrace();
        }
    }

    /** Reads back what save(id) wrote; with no record yet the progress stays new. */
    private static void load(int id)
    {
        try
        {
            // Opening with create true gives a first run an empty store and no record, so nothing
            // is read.
            RecordStore rs = RecordStore.openRecordStore("save", true);
            if (rs.getNextRecordID() > id)
            {
                DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(id)));
                AirHockeyGame.coinCount = in.readInt();
                // readFully reads as many bytes as the array holds, so every array must be sized
                // as it was when the record was written (itemCounts and visits 9). A shorter
                // record throws part way, and the fields read before that are kept.
                in.readFully(itemCounts);
                in.readFully(AirHockeyGame.unlockedItems);
                AirHockeyGame.unlockedLevels = in.readByte();
                AirHockeyGame.completed = in.readBoolean();
                AirHockeyGame.challengesCleared = in.readByte();
                in.readFully(Achievements.unlockedFlags);
                achievementScore = in.readInt();
                in.readFully(visits);
                SoundPlayer.nVolume = in.readInt();
                AirHockeyGame.missionShown = in.readByte();
                AirHockeyGame.goldenBallTipShown = in.readByte();
                AirHockeyGame.starPocketTipShown = in.readByte();
                in.readFully(SmsPayPage.smsCounts);
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    static void addAchievementScore(int n)
    {
        achievementScore += n;
    }

    /** Grants item k; it is kept with the progress. */
    static void grantItem(int k)
    {
        itemCounts[k]++;
        save(1);
    }

    static void showMessage(String s)
    {
        AirHockeyGame.queueMessage(s, 1);
    }

    /** The coin prize of a career level; the tournament rounds (8 to 11) pay the most. */
    static short prizeFor(byte n)
    {
        // Level 0 pays 200, level 8 pays 1000 and level 11 pays 1300; all fit in a short.
        return (short) (200 + n * 100);
    }

    static int digitCount(short n)
    {
        // The short is widened to int before Math.abs, so -32768 gives 5 digits; a minus sign is
        // never counted.
        return Integer.toString(Math.abs(n)).length();
    }

    static String itemLabel(int item)
    {
        return ITEM_NAMES[item];
    }

    static String itemInfo(int item)
    {
        return "\u62e5\u6709\uff1a" + itemCounts[item];
    }

    /** A framed box, kind 1 highlighted; fill false draws the frame only. */
    static void drawPanel(int kind, int x, int y, int w, int h, int layer, boolean fill)
    {
        if (fill)
        {
            // Anchor 20 is Graphics.TOP | LEFT (16 + 4).
            DrawQueue.enqueueRect((byte) 1, x, y, w, h, true, 20, 0x10243c, layer);
        }
        // The outline is drawn 1 pixel smaller because drawRect covers width + 1 pixels, so it
        // stays inside the w by h box.
        DrawQueue.enqueueRect((byte) 1, x, y, w - 1, h - 1, false, 20, kind == 1 ? 0xffd000 : 0xa0a0a0, layer);
    }

    /** Item icon, in colour for variant 1 and grey for 0. */
    static void drawItemSlot(int item, int variant, int x, int y, int layer)
    {
        // The icons sit side by side, 24 pixels wide, in one strip: item 3 starts at x 72.
        DrawQueue.enqueueRegion(variant == 1 ? 100 : 101, x, y, item * 24, 0, 24, 24, 20, (byte) 0, layer);
    }

    static void drawCoinIcon(int x, int y, int layer)
    {
        DrawQueue.enqueueImage(215, x, y, 20, (byte) 0, layer);
    }

    /** The coins and their icon, centred in a band w wide. */
    static void drawCoinCount(int value, int x, int y, int w, int layer)
    {
        String s = String.valueOf(value);
        // For w 100 and a text 30 wide, the text starts at x + 35 and the icon 18 pixels further
        // left, at x + 17.
        int left = x + (w - font.stringWidth(s)) / 2;
        drawCoinIcon(left - 18, y, layer);
        DrawQueue.enqueueText((byte) 4, s, left, y, 20, 0xffffff, layer);
    }

    static void drawTotalMarker(int x, int y, int layer)
    {
        DrawQueue.enqueueImage(180, x, y, 20, (byte) 0, layer);
    }

    static void drawRowMarker(int x, int y, int layer)
    {
        DrawQueue.enqueueImage(160, x, y, 20, (byte) 0, layer);
    }

    /** The name plate of player idx (0 the player, then the opponents) in the VS intro. */
    static void drawLabel(int idx, int x, int y, int layer)
    {
        // Each row holds width, height and source y in image 68, indexed by idx from 0 to 9.
        short[][] plates = {{38, 15, 18}, {41, 16, 33}, {38, 16, 49}, {39, 17, 66}, {40, 16, 83},
                {58, 16, 99}, {57, 16, 115}, {59, 17, 131}, {59, 16, 148}, {56, 16, 165}};
        DrawQueue.enqueueRegion(68, x, y, 0, plates[idx][2], plates[idx][0], plates[idx][1], 20, (byte) 0, layer);
    }

    static void drawPrompt(String message, int x, int y, int w, int h, int layer)
    {
        drawTwoLinePrompt(message, "", x, y, w, h, layer);
    }

    /** A confirm box: the text centred, OK and back on the soft keys below it. */
    static void drawTwoLinePrompt(String firstLine, String secondLine, int x, int y, int w, int h, int layer)
    {
        drawPanel(0, x, y, w, h, layer, true);
        // Text goes one layer above the panel so that flush draws it over the fill. 17 is TOP |
        // HCENTER, 36 BOTTOM | LEFT and 40 BOTTOM | RIGHT.
        DrawQueue.enqueueText((byte) 4, firstLine, x + w / 2, y + 8, 17, 0xffffff, layer + 1);
        DrawQueue.enqueueText((byte) 4, secondLine, x + w / 2, y + 10 + fontHeight, 17, 0xffffff, layer + 1);
        DrawQueue.enqueueText((byte) 4, "\u786e\u5b9a", x + 4, y + h - 4, 36, 0xfff7a9, layer + 1);
        DrawQueue.enqueueText((byte) 4, "\u8fd4\u56de", x + w - 4, y + h - 4, 40, 0xfff7a9, layer + 1);
    }

    /**
     * Keeps s without its colour marks: #B starts highlighted text, #A goes back to normal.
     */
    static void setText(String s)
    {
        text.setLength(0);
        // The kept text is never longer than s, so s.length() flags are always enough.
        marked = new boolean[s.length()];
        boolean on = false;
        for (int i = 0; i < s.length(); i++)
        {
            // Only #A and #B are removed; any other '#', including a trailing one, stays as text.
            // "a#Bbc#Ad" keeps "abcd" with b and c highlighted.
            if (s.charAt(i) == '#' && i + 1 < s.length() && (s.charAt(i + 1) == 'B' || s.charAt(i + 1) == 'A'))
            {
                // The pre-increment skips the mark letter as well.
                on = s.charAt(++i) == 'B';
                continue;
            }
            marked[text.length()] = on;
            text.append(s.charAt(i));
        }
        textLength = text.length();
    }

    /** Queues the characters [from, to) of the text, each run in its colour. */
    static void drawTextRange(int x, int y, int from, int to, int layer)
    {
        // An empty or reversed range draws nothing, and a range past the text stops at its end.
        to = Math.min(to, textLength);
        while (from < to)
        {
            int end = from + 1;
            // A run ends where the colour flag changes; the next run starts where this one's width
            // ends.
            while (end < to && marked[end] == marked[from])
            {
                end++;
            }
            String run = text.toString().substring(from, end);
            DrawQueue.enqueueText((byte) 4, run, x, y, 20, marked[from] ? 0xffd000 : 0xffffff, layer);
            x += font.stringWidth(run);
            from = end;
        }
    }

    /**
     * Types s out into lines of width w from x, one more character each frame (shownChars);
     * textComplete becomes 1 once all of it shows.
     */
    static void drawWrappedText(int x, int y, int w, String s, int layer)
    {
        // The text box is rebuilt every frame; shownChars is never reset here, so the caller has
        // to reset it for a new text.
        setText(s);
        int shown = Math.min(shownChars, textLength);
        int lineStart = 0;
        int width = 0;
        // The extra pass at i == textLength flushes the last line.
        for (int i = 0; i <= textLength; i++)
        {
            int cw = i < textLength ? font.charWidth(text.charAt(i)) : 0;
            // The line width is w minus twice x: for x 10 and w 240 a line holds 220 pixels. A
            // character wider than that on its own first yields an empty line.
            if (i == textLength || width + cw > w - 2 * x)
            {
                // Lines past the shown count draw nothing but still move y, so the box keeps its
                // height while typing.
                drawTextRange(x, y, lineStart, Math.min(i, shown), layer);
                y += fontHeight + 2;
                lineStart = i;
                width = 0;
            }
            width += cw;
        }
        // This is checked before the increment, so textComplete turns 1 in the frame that shows
        // the last character.
        textComplete = shown == textLength ? 1 : 0;
        shownChars++;
    }

    /** s in lines of at most n characters, also broken at '\n'; at least one line. */
    static String[] wrapText(String s, int maxChars)
    {
        Vector lines = new Vector();
        String[] parts = split(s, "\n");
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i];
            // The do-while gives an empty part one empty line. maxChars must be at least 1, or a
            // non-empty part never shrinks. "abcde" with 2 gives "ab", "cd", "e".
            do
            {
                lines.addElement(part.substring(0, Math.min(maxChars, part.length())));
                part = part.substring(Math.min(maxChars, part.length()));
            }
            while (part.length() > 0);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** s split at each sep; a trailing empty part is dropped, and an empty s gives one part. */
    static String[] split(String s, String sep)
    {
        Vector parts = new Vector();
        int from = 0;
        int at;
        // sep must not be empty, because indexOf would keep finding it at from. A leading or
        // doubled sep gives empty parts: "a  b" at " " gives "a", "", "b".
        while ((at = s.indexOf(sep, from)) >= 0)
        {
            parts.addElement(s.substring(from, at));
            from = at + sep.length();
        }
        if (from < s.length() || parts.size() == 0)
        {
            parts.addElement(s.substring(from));
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** A UTF-8 resource as text, without a byte order mark or carriage returns. */
    static String readText(String path)
    {
        try
        {
            // A missing resource fails on read; the exception is caught and the text is "".
            InputStream in = board.getClass().getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
            {
                bytes.write(b);
            }
            in.close();
            StringBuffer s = new StringBuffer(new String(bytes.toByteArray(), "UTF-8"));
            // Walking backwards means a deletion never shifts a character that has not been
            // checked yet.
            for (int i = s.length() - 1; i >= 0; i--)
            {
                if (s.charAt(i) == '\r' || s.charAt(i) == '\ufeff')
                {
                    s.deleteCharAt(i);
                }
            }
            return s.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Keypad digits become the letter codes the game reads for them (1 is 'r', 2 't', 4 'f' ...).
     */
    protected void keyPressed(int key)
    {
        if (key >= KEY_NUM0 && key <= KEY_NUM9)
        {
            key = "mrtyfghvbn".charAt(key - KEY_NUM0);
        }
        // Keys on loading and on any other screen are ignored.
        if (screen == TABLE || screen == 27)
        {
            AirHockeyGame.handleKey(key);
        }
        else if (screen == 99)
        {
            payDialog.handleKey(key);
        }
    }

    protected void keyReleased(int key)
    {
        // Releases go to the table on every screen, unlike presses.
        AirHockeyGame.handleKeyRelease();
    }

    public void hideNotify()
    {
        SoundPlayer.pause();
    }

    protected void showNotify()
    {
        // Pausing happens on every hide, but resuming only when the volume is not 0.
        if (SoundPlayer.nVolume != 0)
        {
            SoundPlayer.resume();
        }
    }
}
