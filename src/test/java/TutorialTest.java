import static org.junit.Assert.assertEquals;

import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class TutorialTest
{
    static Object get(String name)
    {
        return Host.get(AirHockeyGame.class, name);
    }

    /** The tutorial step on show, or -1. */
    static int step() throws Exception
    {
        Vector q = (Vector) get("actionQueue");
        return q.isEmpty() ? -1 : (int) ((long[]) q.elementAt(0))[0];
    }

    static boolean popup() throws Exception
    {
        return ((Vector) get("messages")).size() > 0;
    }

    /** Reads the text on show to its end, turning its pages with 5 and closing any popup first. */
    static void read() throws Exception
    {
        // At most 300 frames; 103 is pressed only once a page is done or a popup stands over
        // finished text.
        for (int i = 0; i < 300 && (popup() || (Byte) get("textDone") == 0); i++)
        {
            if ((Integer) get("pageDone") == 1 || popup() && (Byte) get("textDone") == 1)
            {
                Host.key(103);
            }
            Host.paint(1);
        }
    }

    static void press(int... keys) throws Exception
    {
        for (int k : keys)
        {
            Host.key(k);
        }
        // One frame after the keys lets the game act on them before the step is read.
        Host.paint(1);
    }

    @After
    public void leave() throws Exception
    {
        // Leaves the match as ChallengeTest does, so the next test does not start inside this
        // tutorial.
        new ChallengeTest().leave();
    }

    @Test
    public void theTutorialsStepsMoveOnWhenTheirKeysArePressed() throws Exception
    {
        // The computer's play draws on the game's random numbers: seeded, it plays the same way.
        Host.set(DrawQueue.class, "random", new Random(1));
        // A tutorial played before leaves the count of the computer's misses at 3.
        Host.set(AirHockeyGame.class, "aiMissCount", (byte) 3);
        ChallengeTest.start("tutorial");
        for (int i = 0; i < 40 && step() != 1; i++)
        {
            Host.paint(1);
        }
        assertEquals(1, step());
        press(102, 104);
        assertEquals("keys before the text has shown", 1, step());
        read();
        // Each step waits for its own key: 102 leaves step 1 as it is, 104 moves it on.
        press(102);
        assertEquals(1, step());
        press(104);
        assertEquals(2, step());
        read();
        press(116);
        assertEquals(2, step());
        press(98);
        assertEquals(3, step());
        read();
        press(103);
        assertEquals(4, step());
        press(103, 103);
        assertEquals("the power hint goes with the shot", -1, step());

        // Step 5 comes once the computer has missed three times.
        for (int i = 0; i < 5000 && step() != 5; i++)
        {
            Host.paint(1);
            if (popup())
            {
                read();
            }
            else if ((Integer) get("state") == 2)
            {
                press(-1, -5);
            }
            else if ((Integer) get("state") == 1 && (Boolean) get("playerTurn") && (Byte) get("scrollDir") == 0)
            {
                press(-5, -5);
            }
        }
        assertEquals(5, step());
        read();
        press(109);
        assertEquals(6, step());
        read();
        press(109, 116, 98, 102);
        assertEquals("0 before all four directions", 6, step());
        press(104, 109);
        assertEquals(-1, step());
    }
}
