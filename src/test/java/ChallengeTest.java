/*
 * Plays the challenge mode end to end on the emulated device. Each test starts a challenge through
 * the start setting, pots or moves balls by hand, and lets judge() settle the table. It then
 * checks the phase, the loaded level, the screen and the rewards; phase 4 follows a lost challenge
 * and phase 5 a won one. Reflection reads AirHockeyGame's private state, action queue and balls,
 * and every game call runs on the device's event thread through Host. @After leaves the match so
 * tests share no match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class ChallengeTest
{
    static Object get(Class<?> c, String name)
    {
        return Host.get(c, name);
    }

    static void set(String name, Object value)
    {
        Host.set(AirHockeyGame.class, name, value);
    }

    static int state() throws Exception
    {
        // The private game state: it reads 1 while a challenge waits for its shot and 10 once the
        // challenge is decided.
        return (Integer) get(AirHockeyGame.class, "state");
    }

    static Ball[] balls() throws Exception
    {
        return (Ball[]) get(AirHockeyGame.class, "balls");
    }

    static int dialog() throws Exception
    {
        Vector q = (Vector) get(AirHockeyGame.class, "actionQueue");
        // Each queued action is a long[] whose first element is its dialog id; an empty queue
        // gives -1.
        return q.isEmpty() ? -1 : (int) ((long[]) q.elementAt(0))[0];
    }

    /** Plays one frame of the table and tells whether it queued a text that starts with s. */
    static boolean shows(String s) throws Exception
    {
        String[] text = (String[]) get(DrawQueue.class, "text");
        // A one-element array lets the lambda, which runs on the event thread, hand its result
        // back.
        boolean[] seen = new boolean[1];
        Host.run(() -> {
            AirHockeyGame.update();
            AirHockeyGame.paint(Image.createImage(320, 240).getGraphics());
            for (int i = 0; i < DrawQueue.queueSize; i++)
            {
                String t = text[DrawQueue.queue[i]];
                // A slot counts when s begins with its non-empty text, so a match holds whether
                // the whole of s or only a leading part of it is queued.
                seen[0] |= t != null && t.length() > 0 && s.startsWith(t);
            }
            // The slots are dropped rather than flushed, so they do not pile onto the next painted
            // frame.
            DrawQueue.queueSize = 0;
        });
        return seen[0];
    }

    /** Lets the balls come to rest as they lie now and paints until the challenge is decided. */
    static void judge() throws Exception
    {
        set("state", 0);
        // Setting state 0 makes the table judge the balls where they lie. Up to ten frames wait
        // for state 10, then twenty more let the result show.
        for (int i = 0; i < 10 && state() != 10; i++)
        {
            Host.paint(1);
        }
        Host.paint(20);
    }

    /** Pots every target ball of the layout, as a winning shot leaves them. */
    static void potTargets() throws Exception
    {
        for (Ball b : balls())
        {
            // Sprites 1 to 5 are the layouts' target balls; status 2 counts them as pocketed.
            if (b.sprite >= 1 && b.sprite <= 5)
            {
                b.status = 2;
            }
        }
    }

    /** Leaves the match as the pause menu's "back to the main menu" does: no challenge is left. */
    @After
    public void leave() throws Exception
    {
        Host.run(() -> {
            Player2.stopGame();
            AirHockeyGame.resetGame();
            // The start setting goes back to an 8-ball match at level 0 for whatever next reaches
            // the start.
            Player2.startSetting = Player2.split("match 0", " ");
        });
    }

    /**
     * Starts a match as the start does, once the match before is left; a banner still queued runs
     * out.
     */
    static void start(String setting) throws Exception
    {
        new ChallengeTest().leave();
        Host.startMatch(setting);
        // At least one frame is painted. Frames then continue, up to 200, while an achievement
        // banner from the match before still counts down.
        for (int i = 0; i < 200 && (i == 0 || Achievements.notificationTimer > 0); i++)
        {
            Host.paint(1);
        }
    }

    static void challenge(int level, int type) throws Exception
    {
        // The setting reads "challenge level type", which startConfiguredMatch hands to
        // LevelData.initLevel.
        start("challenge " + level + " " + type);
    }

    @Test
    public void aChallengeIsWonByItsShotAndTheNextOneLoads() throws Exception
    {
        challenge(0, 0);
        byte cleared = AirHockeyGame.challengesCleared;
        Host.paint(2);
        // Codes 116 and 104 are the letters keypad 2 and 6 map to. 104 is held for 8 frames before
        // its release, then -5 is pressed twice with frames between.
        Host.key(116);
        Host.run(() -> Player2.board.keyPressed(104));
        Host.paint(8);
        Host.run(() -> Player2.board.keyReleased(104));
        Host.key(-5);
        Host.paint(4);
        Host.key(-5);
        // Up to 200 frames let the shot play out and the challenge be decided.
        for (int i = 0; i < 200 && state() != 10; i++)
        {
            Host.paint(1);
        }
        assertEquals(5, LevelData.phase);
        assertTrue(balls()[1].status != 0);
        Host.paint(20);
        assertTrue(shows("\u606d\u559c\u4f60\uff0c\u6311\u6218\u6210\u529f\uff01"));
        // Confirming the win loads challenge 1: phase 3, state 1, one more clear counted, and a
        // three-ball layout. Its cue ball is at x 21 pixels, 21 × 1024 in the fixed point.
        Host.key(-5);
        assertEquals(1, LevelData.challengeLevel);
        assertEquals(3, LevelData.phase);
        assertEquals(1, state());
        assertEquals(cleared + 1, AirHockeyGame.challengesCleared);
        assertEquals(3, balls().length);
        assertEquals(21 * 1024, balls()[0].x);
    }

    @Test
    public void everyTargetMustGoDownWhileTheCueAndTheCrossesStay() throws Exception
    {
        challenge(3, 0);
        judge();
        assertEquals("a target left on the table", 4, LevelData.phase);
        challenge(3, 0);
        potTargets();
        // Ball 4 is a cross of this layout. A one-pixel shift in x loses the challenge, while the
        // same shift in y in the last case still wins.
        balls()[4].x += 1024;
        judge();
        assertEquals("a cross moved", 4, LevelData.phase);
        challenge(3, 0);
        potTargets();
        balls()[0].status = 2;
        judge();
        assertEquals("the cue ball potted", 4, LevelData.phase);
        challenge(3, 0);
        potTargets();
        balls()[4].y += 1024;
        judge();
        assertEquals(5, LevelData.phase);
    }

    @Test
    public void aLostChallengeRetriesAtOnceOrAsksInType1() throws Exception
    {
        challenge(2, 0);
        // The targets stay unpotted, so the judged challenge is lost.
        balls()[1].x += 5 * 1024;
        judge();
        assertEquals(4, LevelData.phase);
        // In type 0, key -5 restarts the same challenge at once, with the balls back at their
        // start positions of 56 and 113 pixels.
        Host.key(-5);
        assertEquals(3, LevelData.phase);
        assertEquals(1, state());
        assertEquals(2, LevelData.challengeLevel);
        assertEquals(56 * 1024, balls()[0].x);
        assertEquals(113 * 1024, balls()[1].x);

        challenge(2, 1);
        judge();
        // In type 1, key -5 instead queues dialog 9 with its question.
        Host.key(-5);
        assertEquals(9, dialog());
        assertTrue(shows("\u518d\u6b21\u6311\u6218\uff1f"));
        // Key -6 accepts: the dialog closes and the same challenge replays on the challenge table,
        // screen 27.
        Host.key(-6);
        assertEquals(-1, dialog());
        assertEquals(3, LevelData.phase);
        assertEquals(1, state());
        assertEquals(27, Player2.screen);
        judge();
        Host.key(-5);
        // Key -7 declines: no challenge is left and the game goes to loading, screen 35.
        Host.key(-7);
        assertEquals(-1, dialog());
        assertEquals(-1, LevelData.challengeState);
        assertEquals(35, Player2.screen);
    }

    @Test
    public void winsOfTypes1And2LeaveTheTableWithTheirRewards() throws Exception
    {
        challenge(0, 1);
        // The win is played at career level 3, with the item and achievement flags zeroed so the
        // asserts see this win set them.
        Player2.level = 3;
        AirHockeyGame.unlockedItems[3] = 0;
        Achievements.unlockedFlags[18] = 0;
        potTargets();
        judge();
        Host.key(-5);
        assertEquals(1, AirHockeyGame.unlockedItems[3]);
        assertEquals(1, Achievements.unlockedFlags[18]);
        assertEquals(35, Player2.screen);

        challenge(0, 2);
        AirHockeyGame.unlockedItems[0] = 0;
        potTargets();
        judge();
        Host.key(-5);
        assertEquals(1, AirHockeyGame.unlockedItems[0]);
        // A type 2 win unlocks item 0 and sets unlockedLevels to 2; type 1 and type 2 wins both
        // leave for loading.
        assertEquals(2, AirHockeyGame.unlockedLevels);
        assertEquals(35, Player2.screen);
    }

    @Test
    public void clearing5And10And20ChallengesUnlocksTheirAchievements() throws Exception
    {
        // Each pair is a challenge index and the achievement its clear unlocks, that is the 5th,
        // 10th and 20th clears.
        int[][] thresholds = {{4, 49}, {9, 38}, {19, 36}};
        for (int[] t : thresholds)
        {
            challenge(t[0], 0);
            Achievements.unlockedFlags[t[1]] = 0;
            potTargets();
            judge();
            Host.key(-5);
            assertEquals(t[0] + 1, LevelData.challengeLevel);
            assertEquals(1, Achievements.unlockedFlags[t[1]]);
        }
        // After challenge 19 the phase stays won with nothing loaded. The 31 frames of its banner
        // then lead back to loading.
        assertEquals("nothing loads after the last challenge", 5, LevelData.phase);
        Host.paint(31);
        assertEquals("the last banner leads back to the start", 35, Player2.screen);
    }
}
