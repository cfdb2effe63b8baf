/*
 * Drives whole pool matches in the running game through key presses and painted frames. It reads
 * and writes AirHockeyGame's private statics by name to lay out tables and check results. toDialog
 * starts a match and paints up to the first-shot dialog. setUp answers that dialog and calls
 * table, which clears every object ball except the chosen ones. shoot sets the aim offset and
 * fires, and settle paints until the state leaves the moving and judging values. The game keeps
 * its state between tests, so toDialog first resets the computer's skill, the star pockets and the
 * notice timer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The 8-ball match against the computer, as the start begins it, played through keys and frames. */
public class MatchTest
{
    /** A private static field of AirHockeyGame, where nothing else shows it. */
    static Object get(String name)
    {
        return Host.get(AirHockeyGame.class, name);
    }

    static void set(String name, Object value)
    {
        // Callers box each value to the field's own type (long, byte or short) rather than passing
        // a plain int.
        Host.set(AirHockeyGame.class, name, value);
    }

    static Ball[] balls()
    {
        return (Ball[]) get("balls");
    }

    static int state()
    {
        // The unboxing cast needs the field to hold an Integer; any other type throws
        // ClassCastException here, and the other readers work the same way.
        return (Integer) get("state");
    }

    static boolean playerTurn()
    {
        return (Boolean) get("playerTurn");
    }

    static Vector messages()
    {
        return (Vector) get("messages");
    }

    /** Paints until no achievement notice holds the keys back and the table is not scrolling. */
    static void ready() throws Exception
    {
        // The first pass always paints one frame. After that, painting goes on while an
        // achievement notice counts down or scrollDir is nonzero, capped at 40 frames so a value
        // that never clears cannot hang the test.
        for (int i = 0; i < 40 && (i == 0 || Achievements.notificationTimer > 0 || (Byte) get("scrollDir") != 0); i++)
        {
            Host.paint(1);
        }
    }

    static void key(int k) throws Exception
    {
        // Waiting first keeps the key from arriving while a notice or a scroll is holding input
        // back.
        ready();
        Host.key(k);
    }

    /** Holds a key down for n frames. */
    static void hold(int k, int n) throws Exception
    {
        ready();
        // Press and release go through the board's own handlers, so the key stays down across the
        // n frames painted between them.
        Host.run(() -> Player2.board.keyPressed(k));
        Host.paint(n);
        Host.run(() -> Player2.board.keyReleased(k));
    }

    /** Paints, closing each message once shown, until none is left. */
    static void dismiss() throws Exception
    {
        // Capped at 400 frames. Each frame checks textDone and pageDone, and the fire key is sent
        // when either is 1.
        for (int i = 0; i < 400 && messages().size() > 0; i++)
        {
            Host.paint(1);
            if ((Byte) get("textDone") == 1 || AirHockeyGame.pageDone == 1)
            {
                key(-5);
            }
        }
    }

    /**
     * Starts the default match and paints through the VS intro up to the first-shot dialog. What an
     * earlier test left (the computer's level, star pockets) is cleared first, and
     * the star-pocket hint counts as seen.
     */
    static void toDialog() throws Exception
    {
        // Skill 1, star pockets off and the hint marked as shown keep a level, a pocket or a hint
        // message left by an earlier test from changing shots or adding messages.
        Host.run(() -> {
            Achievements.notificationTimer = 0;
            AirHockeyGame.setAiSkill(1);
            AirHockeyGame.poolGame.disableBonusPockets();
            AirHockeyGame.starPocketTipShown = 1;
        });
        Host.startMatch("match 0");
        // The dialog appears in actionQueue once the intro ends. If it never comes within 100
        // frames, the queue is still empty and the caller's checks fail.
        for (int i = 0; i < 100 && ((Vector) get("actionQueue")).size() == 0; i++)
        {
            Host.paint(1);
        }
    }

    static void put(Ball b, int x, int y)
    {
        // Positions are fixed point at 1024 per pixel, so x = 40 is stored as 40960.
        b.x = x * 1024L;
        b.y = y * 1024L;
        // Status 0 is the in-play value the tests check balls against. Zero speed and direction
        // leave the ball at rest.
        b.status = 0;
        b.speed = 0;
        b.dirX = 0;
        b.dirY = 0;
        b.dirLength = 1;
    }

    /** A fresh match at the player's first shot, with the table as table() leaves it. */
    static void setUp(int cueX, int cueY, int... others) throws Exception
    {
        toDialog();
        // Fire on the dialog gives the first shot to the player; the first test checks playerTurn
        // right after this press.
        key(-5);
        table(cueX, cueY, others);
    }

    /** Leaves only the cue ball, the black at (100, 40) and the given balls (index, x, y) on the table. */
    static void table(int cueX, int cueY, int... others) throws Exception
    {
        Host.run(() -> {
            Ball[] b = balls();
            // Balls 1 to 15 get status 3 and a y of 230 pixels, off the table, before the wanted
            // balls are placed. Index 16 is not touched by this loop and only moves if it is
            // listed in others.
            for (int i = 1; i < 16; i++)
            {
                b[i].status = 3;
                b[i].y = 230 * 1024;
            }
            put(b[0], cueX, cueY);
            put(b[8], 100, 40);
            // others is read in triples: table(60, 94, 3, 30, 94) puts ball 3 at (30, 94). A
            // length that is not a multiple of three throws ArrayIndexOutOfBoundsException.
            for (int k = 0; k < others.length; k += 3)
            {
                put(b[others[k]], others[k + 1], others[k + 2]);
            }
        });
        // Two frames are painted so the new layout is in place before the next key.
        Host.paint(2);
    }

    /** Aims at the offset (dx, dy) pixels from the cue ball and shoots at the lowest power. */
    static void shoot(int dx, int dy) throws Exception
    {
        set("aimOffsetX", dx * 1024L);
        set("aimOffsetY", dy * 1024L);
        // The first press starts the power phase (state 3 in the first test). The second releases
        // the shot after only the frames that ready paints, so the power has barely risen.
        key(-5);
        key(-5);
    }

    /** Paints until the shot is judged and the next turn begins. */
    static void settle() throws Exception
    {
        // Runs while the state is 0, 3, 4 or 14, which a shot passes through, capped at 600
        // frames.
        for (int i = 0; i < 600 && (state() == 0 || state() == 3 || state() == 4 || state() == 14); i++)
        {
            Host.paint(1);
        }
    }

    /**
     * Plays a full exchange: aim, spin and power are set by keys, then a loop answers every prompt
     * until the computer has shot and the turn has come back to the player.
     */
    @Test
    public void playerAndComputerTakeTurnsThroughKeysAndFrames() throws Exception
    {
        toDialog();
        assertEquals(0, (byte) (Byte) get("introPlaying"));
        Vector dialogs = (Vector) get("actionQueue");
        // Dialog entries are long arrays, and the first word of the first entry must be 10.
        assertEquals(10L, ((long[]) dialogs.elementAt(0))[0]);
        key(-5);
        assertEquals(0, dialogs.size());
        assertEquals(1, state());
        assertTrue(playerTurn());
        long aim = (Long) get("aimTargetX");
        // Holding -4 for three frames must move the aim target to a larger x.
        hold(-4, 3);
        assertTrue((Long) get("aimTargetX") > aim);
        // 109 shows the spin selector, -2 held for four frames moves the spin point, and 109 again
        // hides it. Eight frames later the offset must be positive and the selector hidden.
        key(109);
        hold(-2, 4);
        key(109);
        Host.paint(8);
        assertTrue((Short) get("spinOffsetY") > 0);
        assertEquals(0, (byte) (Byte) get("spinSelectorShown"));
        // Fire enters state 3, where shotPower grows each frame, and the next fire releases the
        // shot.
        key(-5);
        int power = (Integer) get("shotPower");
        Host.paint(4);
        assertEquals(3, state());
        assertTrue((Integer) get("shotPower") > power);
        key(-5);
        // Paints up to state 0, when the cue ball must be moving and carrying spin.
        for (int i = 0; i < 40 && state() != 0; i++)
        {
            Host.paint(1);
        }
        Ball[] b = balls();
        assertTrue(b[0].speed > 0 && b[0].spinPower > 0);
        boolean computerShot = false;
        // For up to 3000 frames the loop closes messages, shoots straight up in the player's state
        // 1, and in state 2 moves the cue ball with -3 and confirms it. computerShot stays true
        // once any frame shows state 0 on the computer's turn, and the loop ends when the player
        // is back in state 1 or 2 after that.
        for (int i = 0; i < 3000 && !(computerShot && playerTurn() && (state() == 1 || state() == 2)); i++)
        {
            if (messages().size() > 0)
            {
                dismiss();
            }
            else if (playerTurn() && state() == 1)
            {
                shoot(0, -20);
            }
            else if (playerTurn() && state() == 2)
            {
                hold(-3, 1);
                key(-5);
            }
            else
            {
                computerShot |= !playerTurn() && state() == 0;
                Host.paint(1);
            }
        }
        assertTrue(computerShot && playerTurn());
        int moved = 0;
        // More than three object balls away from their start position shows that the rack was
        // spread.
        for (int i = 1; i < 16; i++)
        {
            moved += b[i].x != b[i].startX || b[i].y != b[i].startY ? 1 : 0;
        }
        assertTrue(moved > 3);
    }

    @Test
    public void pocketedCueBallPassesTheTurnAndGivesBallInHand() throws Exception
    {
        // Cue ball at (40, 94) shot to the left with ball 1 far off at (100, 150). It must end
        // back at status 0, with the computer to play in state 7.
        setUp(40, 94, 1, 100, 150);
        shoot(-20, 0);
        settle();
        Ball[] b = balls();
        assertEquals(7, state());
        assertTrue(!playerTurn());
        assertEquals(0, b[0].status);
        // Closes messages until the computer's shot starts.
        for (int i = 0; i < 300 && state() != 0; i++)
        {
            dismiss();
            Host.paint(1);
        }
        // Overrides the computer's shot: the cue ball restarts from (40, 94) rolling left at speed
        // 4096. Judged, this gives the player state 2 and the text checked below.
        Host.run(() -> {
            put(b[0], 40, 94);
            b[0].dirX = -1;
            b[0].speed = 4 * 1024;
        });
        settle();
        assertEquals(2, state());
        assertTrue(playerTurn());
        assertEquals("\u8bf7\u53d1\u4efb\u610f\u7403", messages().elementAt(0));
        dismiss();
        long x = b[0].x;
        // -3 held moves the cue ball left, and fire places it and returns to aiming in state 1.
        hold(-3, 3);
        assertTrue(b[0].x < x);
        key(-5);
        assertEquals(1, state());
        x = b[0].x;
        shoot(0, -20);
        for (int i = 0; i < 40 && state() != 0; i++)
        {
            Host.paint(1);
        }
        // In the first frame of state 0, the shot must start from the placed x.
        assertTrue(b[0].speed > 0 && b[0].x == x);
    }

    @Test
    public void potsAssignTheGroupsTauntAThirdInARowAndShowTheBannerAfterSeveralHits() throws Exception
    {
        // Ball 3 sits left of the cue ball at (30, 94) and is potted. With potStreak preset to 2,
        // this is a third pot in a row, so the first taunt is queued. It also sets the player's
        // group to 0 and the computer's to 1.
        setUp(60, 94, 3, 30, 94, 12, 100, 150);
        set("potStreak", (byte) 2);
        shoot(-20, 0);
        settle();
        assertEquals(0, (byte) (Byte) get("playerGroup"));
        assertEquals(1, (byte) (Byte) get("aiGroup"));
        assertTrue(playerTurn());
        assertEquals(1, state());
        assertTrue(messages().contains(TextStrings.taunts[0]));
        dismiss();
        // The second press goes straight through Host.key, skipping ready, so exactly nine frames
        // of power build before the shot down and left toward ball 4.
        table(60, 70, 4, 30, 94, 12, 100, 150);
        set("aimOffsetX", -21 * 1024L);
        set("aimOffsetY", 24 * 1024L);
        key(-5);
        Host.paint(9);
        Host.key(-5);
        settle();
        Ball[] b = balls();
        Field phase = PoolGame.class.getDeclaredField("wordBanner");
        phase.setAccessible(true);
        // Ball 4 off the table and more than two cue-ball hits must show the banner, with
        // PoolGame's private wordBanner byte at 1.
        assertTrue(b[4].status != 0 && b[0].hitCount > 2);
        assertEquals(1, AirHockeyGame.poolGame.wordBannerShown);
        assertEquals(1, phase.getByte(AirHockeyGame.poolGame));
    }

    @Test
    public void blackPottedBeforeTheGroupIsRespottedAndPassesTheTurn() throws Exception
    {
        // The black at (30, 94) is potted while ball 1 of the player's group is still at (100,
        // 150). The black must return to status 0 at its start y, with the computer to play.
        setUp(60, 94, 8, 30, 94, 1, 100, 150);
        set("playerGroup", (byte) 0);
        set("aiGroup", (byte) 1);
        shoot(-20, 0);
        settle();
        Ball b = balls()[8];
        assertEquals(7, state());
        assertTrue(!playerTurn());
        assertEquals(0, b.status);
        assertEquals(b.startY, b.y);
    }

    @Test
    public void blackPottedAfterTheGroupWinsAndTheResultPaysAndSaves() throws Exception
    {
        // With only the black left besides the cue ball, potting it must end the match in state 8
        // with matchResult 1.
        setUp(60, 94, 8, 30, 94);
        set("playerGroup", (byte) 0);
        set("aiGroup", (byte) 1);
        shoot(-20, 0);
        settle();
        assertEquals(8, state());
        assertEquals(1, AirHockeyGame.matchResult);
        // Waits up to 40 frames for the closing message, checks its text, closes it and paints up
        // to state 13.
        for (int i = 0; i < 40 && messages().size() == 0; i++)
        {
            Host.paint(1);
        }
        assertEquals("\u8fd9\u53ea\u662f\u6b63\u5e38\u53d1\u6325\u7f62\u4e86\u3002", messages().elementAt(0));
        dismiss();
        for (int i = 0; i < 300 && state() != 13; i++)
        {
            Host.paint(1);
        }
        assertEquals(13, state());
        int coins = AirHockeyGame.coinCount;
        // Coins are credited by the time resultShown turns nonzero, and the gain must equal
        // prizeFor(0).
        for (int i = 0; i < 300 && (Byte) get("resultShown") == 0; i++)
        {
            Host.paint(1);
        }
        assertEquals(coins + Player2.prizeFor((byte) 0), AirHockeyGame.coinCount);
        key(-5);
        // The first record of the save store must start with the coin count as an int.
        RecordStore rs = RecordStore.openRecordStore("save", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        assertEquals(AirHockeyGame.coinCount, in.readInt());
        // After the last fire press, the game must have left the table screen.
        assertNotEquals(Player2.TABLE, Player2.screen);
    }

    @Test
    public void pottingTheGoldenBallPaysItsReward() throws Exception
    {
        // ballCount 17 brings index 16 into play at (30, 94), where the shot pots it. After
        // judging and closing messages, 60 frames must be enough for the 100-coin reward to land.
        setUp(60, 94, 16, 30, 94, 1, 100, 150);
        set("ballCount", (short) 17);
        int coins = AirHockeyGame.coinCount;
        shoot(-20, 0);
        settle();
        dismiss();
        Host.paint(60);
        assertEquals(coins + 100, AirHockeyGame.coinCount);
    }

    /** A fresh match with the table as table() leaves it, the computer on the stripes and to shoot first. */
    static void computerTurn(int cueX, int cueY, int... others) throws Exception
    {
        toDialog();
        table(cueX, cueY, others);
        set("playerGroup", (byte) 0);
        set("aiGroup", (byte) 1);
        // Down and then fire, where setUp presses only fire, chooses the other answer on the
        // first-shot dialog.
        key(-2);
        key(-5);
    }

    @Test
    public void computerPlaysTheCutShotItsSimulationFinds() throws Exception
    {
        // Ball 11 at (40, 60) faces the cue ball at (80, 110), and ball 2 is far off at (100,
        // 150). Skill is put back to 1 before any assert, so a failure cannot leave level 8 for
        // later tests.
        computerTurn(80, 110, 11, 40, 60, 2, 100, 150);
        AirHockeyGame.setAiSkill(8);
        assertEquals(7, state());
        // Paints up to the computer's shot, then until it is judged. Ball 11 gone and state 7
        // again mean the computer potted it and kept the turn.
        for (int i = 0; i < 300 && state() != 0; i++)
        {
            Host.paint(1);
        }
        settle();
        Ball b = balls()[11];
        AirHockeyGame.setAiSkill(1);
        assertTrue(b.status != 0);
        assertEquals(7, state());
    }

    @Test
    public void computerDropsACutShotWithABallOnTheCuePath() throws Exception
    {
        // Ball 12 at (35, 84) lies close to the line from the cue ball at (25, 100) to ball 11 at
        // (40, 60).
        computerTurn(25, 100, 11, 40, 60, 12, 35, 84);
        // The candidate list is read once aiStep leaves 0.
        for (int i = 0; i < 100 && (Integer) get("aiStep") == 0; i++)
        {
            Host.paint(1);
        }
        Vector shots = (Vector) get("candidateShots");
        assertTrue(shots.size() > 0);
        for (int i = 0; i < shots.size(); i++)
        {
            long[] shot = (long[]) shots.elementAt(i);
            // Candidates are long arrays, and no entry may have 0 in slot 4 together with 11 in
            // slot 5.
            assertTrue(shot[4] != 0 || shot[5] != 11);
        }
    }
}
