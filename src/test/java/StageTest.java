/*
 * Runs stage mode through Host and checks ball counts, the summary panel, the mission dialog, shot
 * accounting, clearing a level and re-racking one. startStage writes the level, the mission flag,
 * the item counts and the pay-point count before "stage 0" starts, then sets the shot count. shoot
 * aims and fires, can alter ball states once the balls move, then paints until the outcome
 * settles. pot builds the ball changes that stand in for balls dropping, and paintWhile paints
 * until a screen condition changes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** Stage mode: the rack, the shot count, the summary panel, the mission text, clearing and re-racking a level. */
public class StageTest
{
    private static Object field(String name)
    {
        return Host.get(AirHockeyGame.class, name);
    }

    private static int state() throws Exception
    {
        return ((Number) field("state")).intValue();
    }

    private static Ball[] balls() throws Exception
    {
        return (Ball[]) field("balls");
    }

    /** Starts stage mode at level n with the given shots and no items, as the start does. */
    private static void startStage(int n, int shots, int missionSeen) throws Exception
    {
        // These values are written before the match starts. smsCounts[0] = 1 keeps pay point 0
        // available. The last test sets it to 0 and then back to 1 at its end.
        Host.run(() -> {
            Player2.stageLevel = n;
            AirHockeyGame.missionShown = (byte) missionSeen;
            java.util.Arrays.fill(Player2.itemCounts, (byte) 0);
            SmsPayPage.smsCounts[0] = 1;
        });
        Host.startMatch("stage 0");
        // shotsLeft is set after startMatch, so it replaces whatever value the start assigned.
        Host.run(() -> AirHockeyGame.shotsLeft = (short) shots);
    }

    /** Shoots as aimed; when the balls roll, atRoll may pocket some; then paints until the shot is judged. */
    private static void shoot(Runnable atRoll) throws Exception
    {
        Host.key(-5);
        Host.paint(2);
        Host.key(-5);
        // Paints up to 50 frames until state 0 is reached.
        for (int i = 0; i < 50 && state() != 0; i++)
        {
            Host.paint(1);
        }
        if (atRoll != null)
        {
            Host.run(atRoll);
        }
        // Paints at most 400 frames. It stops once the screen leaves TABLE, the state reaches 17,
        // or the state is nonzero with no PoolGame events pending, and it keeps painting while the
        // state is 0.
        for (int i = 0; i < 400 && Player2.screen == Player2.TABLE && state() != 17
                && (state() == 0 || PoolGame.eventCount() > 0); i++)
        {
            Host.paint(1);
        }
    }

    /**
     * Paints at most 100 frames while the condition holds. A condition still true at the end is
     * not reported here, so callers assert afterwards.
     */
    private static void paintWhile(java.util.function.BooleanSupplier c) throws Exception
    {
        for (int i = 0; i < 100 && c.getAsBoolean(); i++)
        {
            Host.paint(1);
        }
    }

    /** Drops ball last into pocket 0 as the balls roll, the way a pot goes; the balls before it are already in. */
    private static Runnable pot(int first, int last)
    {
        // Balls first to last-1 get status 2, and ball last gets status 1 in pocket 0. For pot(1,
        // 1) the loop is empty and only ball 1 changes. For pot(1, 6) balls 1 to 5 get status 2
        // and ball 6 gets status 1. The checked exception is wrapped because Runnable.run cannot
        // throw one.
        return () -> {
            try
            {
                for (int i = first; i < last; i++)
                {
                    balls()[i].status = 2;
                }
                balls()[last].status = 1;
                balls()[last].pocket = 0;
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        };
    }

    @Test
    public void aStageShowsTheSummaryAndMissionThenTheLastMissedShotOffersShots() throws Exception
    {
        // Level 0 racks 7 balls with the summary active. Key -5 leaves the state at 1 until 32
        // frames clear the summary, after which the first queued entry starts with 0.
        startStage(0, 0, 0);
        assertEquals(1, ((Number) field("mode")).intValue());
        assertEquals(7, balls().length);
        assertEquals(1, ((Number) field("summaryActive")).intValue());
        Host.key(-5);
        assertEquals("keys wait for the summary", 1, state());
        Host.paint(32);
        assertEquals(0, ((Number) field("summaryActive")).intValue());
        Vector queue = (Vector) field("actionQueue");
        assertEquals(0L, ((long[]) queue.elementAt(0))[0]);
        // Turns pages with -5 and two frames, up to ten times, until textComplete is nonzero. One
        // more -5 empties the queue and sets missionShown to 1.
        for (int i = 0; i < 10 && Player2.textComplete == 0; i++)
        {
            Host.key(-5);
            Host.paint(2);
        }
        Host.key(-5);
        assertEquals(0, queue.size());
        assertEquals(1, AirHockeyGame.missionShown);
        // With 0 shots, a miss takes shotsLeft to -1 and opens screen 99 on selection 0. Key -7
        // leads to screen 35 and then back to TABLE, and since missionShown is 1 the queue stays
        // empty.
        shoot(null);
        assertEquals(-1, AirHockeyGame.shotsLeft);
        assertEquals(99, Player2.screen);
        Field selected = SmsPayPage.class.getDeclaredField("selected");
        selected.setAccessible(true);
        assertEquals(0, selected.getInt(null));
        Host.key(-7);
        assertEquals(35, Player2.screen);
        paintWhile(() -> Player2.screen != Player2.TABLE);
        Host.paint(32);
        assertEquals("the mission text shows once", 0, queue.size());
    }

    @Test
    public void aMissCostsAShotUnlessItemSixIsHeldAndAPotCostsNone() throws Exception
    {
        // Starts with three shots and missionShown at 1, so no mission text is queued. Potting
        // ball 1 keeps 3 shots. A miss while itemCounts[6] is 1 keeps 3 shots and uses the item
        // up, and the next miss leaves 2.
        startStage(0, 3, 1);
        Host.paint(32);
        shoot(pot(1, 1));
        assertEquals(1, state());
        assertTrue(balls()[1].status != 0);
        assertEquals(3, AirHockeyGame.shotsLeft);
        Host.run(() -> Player2.itemCounts[6] = 1);
        shoot(null);
        assertEquals(3, AirHockeyGame.shotsLeft);
        assertEquals(0, Player2.itemCounts[6]);
        shoot(null);
        assertEquals(2, AirHockeyGame.shotsLeft);
    }

    @Test
    public void pottingTheLastBallRacksTheNextLevelWithTwoMoreShots() throws Exception
    {
        // Potting balls 1 to 6 at level 1 reaches state 17. After -5 the screen leaves TABLE and
        // returns, now at level 2 with 10 balls, 3 + 2 = 5 shots and the summary active.
        startStage(1, 3, 1);
        Host.paint(32);
        shoot(pot(1, 6));
        assertEquals(17, state());
        Host.key(-5);
        paintWhile(() -> Player2.screen == Player2.TABLE);
        paintWhile(() -> Player2.screen != Player2.TABLE);
        assertEquals(2, Player2.stageLevel);
        assertEquals(10, balls().length);
        assertEquals(5, AirHockeyGame.shotsLeft);
        assertEquals(1, ((Number) field("summaryActive")).intValue());
    }

    @Test
    public void keyNineRacksTheLevelAgainAndOutOfShotsWithNoPayPointLeavesForTheStart() throws Exception
    {
        startStage(0, 0, 1);
        Host.paint(32);
        shoot(pot(1, 2));
        // Key 110 resets every ball's status to 0, returns to state 1 and leaves shotsLeft at 0.
        Host.key(110);
        for (Ball b : balls())
        {
            assertEquals(0, b.status);
        }
        assertEquals(1, state());
        assertEquals(0, AirHockeyGame.shotsLeft);
        // With pay point 0 at zero, the miss goes straight to screen 35 instead of screen 99.
        Host.run(() -> SmsPayPage.smsCounts[0] = 0);
        shoot(null);
        assertEquals(35, Player2.screen);
        Host.run(() -> SmsPayPage.smsCounts[0] = 1);
    }
}
