/*
 * Checks that achievements unlock on the events the game reports. A newly set flag shows its
 * banner once. While the banner's timer runs it holds back keys and further unlocks. The flag is
 * also written with the saved progress. Tests drive the game through ChallengeTest's helpers and
 * Host's frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class AchievementTest
{
    @After
    public void leave() throws Exception
    {
        // Leaving through ChallengeTest resets the match, so the next test starts from the start
        // setting "match 0".
        new ChallengeTest().leave();
    }

    /** Clears challenge 4, the fifth, by potting its targets; the next one is then on the table. */
    static void clearFifthChallenge() throws Exception
    {
        ChallengeTest.challenge(4, 0);
        ChallengeTest.potTargets();
        ChallengeTest.judge();
        // Key -5 confirms the won challenge, which loads the next one, so the level reading 5
        // proves the clear counted.
        Host.key(-5);
        assertEquals(5, LevelData.challengeLevel);
    }

    @Test
    public void anAchievementOfAMatchShowsItsBannerOnceAndIsSaved() throws Exception
    {
        // The flag is zeroed first so that the clear below unlocks it afresh and a banner shows.
        Achievements.unlockedFlags[49] = 0;
        clearFifthChallenge();
        assertEquals(1, Achievements.unlockedFlags[49]);
        assertTrue(ChallengeTest.shows("\u53f0\u7403\u8fbe\u4eba"));
        assertEquals(29, Achievements.notificationTimer);
        Host.key(-5);
        // While the banner runs, key -5 leaves the state at 1; once 29 frames run its timer down,
        // the same key moves the state to 3.
        assertEquals("keys wait for the banner", 1, ChallengeTest.state());
        Host.paint(29);
        assertEquals(0, Achievements.notificationTimer);
        assertFalse(ChallengeTest.shows("\u53f0\u7403\u8fbe\u4eba"));
        Host.key(-5);
        assertEquals(3, ChallengeTest.state());

        clearFifthChallenge();
        assertEquals("no second banner", 0, Achievements.notificationTimer);
        // Zeroing the in-memory flag and then invoking the private load(1) reads record 1 back, so
        // a 1 can only come from what was saved.
        Achievements.unlockedFlags[49] = 0;
        Method load = Player2.class.getDeclaredMethod("load", int.class);
        load.setAccessible(true);
        load.invoke(null, 1);
        assertEquals("saved with the progress", 1, Achievements.unlockedFlags[49]);
    }

    @Test
    public void thresholdsCountTheirEventsAndRetryWhatABannerHeldBack() throws Exception
    {
        ChallengeTest.challenge(0, 0);
        Achievements.unlockedFlags[25] = 0;
        Achievements.unlockedFlags[50] = 0;
        Achievements.bonusPocketCount = 0;
        Achievements.onBonusPocket();
        assertEquals("the first bonus pocket", 1, Achievements.unlockedFlags[25]);
        Achievements.onBonusPocket();
        Achievements.onBonusPocket();
        // By the third pocket flag 50 is still 0, held back by flag 25's banner. Once 30 frames
        // clear that banner, the next pocket unlocks it.
        assertEquals("held back by the banner", 0, Achievements.unlockedFlags[50]);
        Host.paint(30);
        Achievements.onBonusPocket();
        assertEquals(1, Achievements.unlockedFlags[50]);
        Host.paint(30);

        Arrays.fill(Player2.visits, (byte) 0);
        Achievements.unlockedFlags[27] = 0;
        for (int map = 0; map < 7; map++)
        {
            Achievements.checkMapProgress((byte) map);
            // Each check is followed by 30 frames, so no banner holds back the next unlock.
            Host.paint(30);
        }
        // Map 0 adds no visit, so these checks fall one short until map 7 is checked.
        assertEquals("map 0 does not count", 0, Achievements.unlockedFlags[27]);
        Achievements.checkMapProgress((byte) 7);
        assertEquals(1, Achievements.unlockedFlags[27]);
        Host.paint(30);
    }
}
