/*
 * Runs single shots on tables laid out with MatchTest's helpers and watches the balls frame by
 * frame: a cue ball striking another ball, a rebound from a cushion, and a ball dropping into a
 * pocket. Positions are checked in the fixed point of 1024 units per pixel that the balls use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Shots through the running game's own physics: balls hit, cushions and pockets. */
public class PhysicsTest
{
    @Test
    public void cueBallStruckAtABallMovesItAndTheBallsStop() throws Exception
    {
        // The cue ball at (68, 137) is straight below ball 5 at (68, 110). -1 is pressed before
        // the two fire presses. Ball 5 must end above y 100, within one pixel of x 68, and every
        // ball must stop.
        MatchTest.setUp(68, 137, 5, 68, 110);
        MatchTest.key(-1);
        MatchTest.key(-5);
        MatchTest.key(-5);
        MatchTest.settle();
        Ball[] b = MatchTest.balls();
        assertTrue(b[5].y < 100 * 1024);
        assertEquals(68 * 1024, b[5].x, 1024);
        for (int i = 0; i < 16; i++)
        {
            assertEquals(0, b[i].speed);
        }
    }

    @Test
    public void ballDrivenIntoACushionComesBackInsideTheTable() throws Exception
    {
        MatchTest.setUp(68, 137);
        MatchTest.shoot(20, 0);
        Ball cue = MatchTest.balls()[0];
        long most = 0;
        // While the state is 4 or 0, the cue ball must stay between x 16 and 121 on row 137. It
        // must pass x 110 and finish more than 10 pixels back from its furthest point.
        for (int i = 0; i < 200 && (MatchTest.state() == 4 || MatchTest.state() == 0); i++)
        {
            Host.paint(1);
            most = Math.max(most, cue.x);
            assertTrue(cue.x > 16 * 1024 && cue.x < 121 * 1024 && cue.y == 137 * 1024);
        }
        assertTrue(most > 110 * 1024);
        assertTrue(cue.x < most - 10 * 1024);
    }

    @Test
    public void ballRolledAtAPocketDropsIn() throws Exception
    {
        MatchTest.setUp(55, 55, 3, 35, 35);
        MatchTest.shoot(-20, -20);
        Ball b = MatchTest.balls()[3];
        String seen = "";
        for (int i = 0; i < 200 && (MatchTest.state() == 4 || MatchTest.state() == 0); i++)
        {
            Host.paint(1);
            // A status is added only when it differs from the last one recorded, so "012" means in
            // play, then 1, then 2, in that order.
            if (!seen.endsWith("" + b.status))
            {
                seen += b.status;
            }
        }
        assertTrue(seen.startsWith("012"));
        assertEquals(0, b.pocket);
    }
}
