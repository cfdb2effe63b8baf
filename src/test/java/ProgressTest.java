/*
 * Checks that saved progress survives a fresh start, and where screen switches lead. The first
 * test writes changed values with save(1), wipes them, builds a new Player2 and expects the values
 * read back. That constructor replaces the shared board, game, pay dialog and pool game, so
 * finally restores every static and saves the original progress again. The second test starts
 * matches, calls setScreen directly, and checks screen and returnScreen after frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ProgressTest
{
    @Test
    public void aSaveAndAFreshStartGiveBackTheSameProgress() throws Exception
    {
        Host.startMatch("match 0");
        Player2 canvas = Player2.board;
        AirHockeyGame game = Player2.game;
        SmsPayPage page = Player2.payDialog;
        PoolGame player = AirHockeyGame.poolGame;
        String[] start = Player2.startSetting;
        int coins = AirHockeyGame.coinCount;
        byte[] items = Player2.itemCounts.clone();
        byte[] cleared = AirHockeyGame.unlockedItems.clone();
        byte cursor = AirHockeyGame.unlockedLevels;
        boolean completed = AirHockeyGame.completed;
        byte challenges = AirHockeyGame.challengesCleared;
        byte[] achievements = Achievements.unlockedFlags.clone();
        try
        {
            AirHockeyGame.coinCount = 1234;
            Player2.itemCounts[7] = 3;
            AirHockeyGame.unlockedItems[2] = 1;
            AirHockeyGame.unlockedLevels = 4;
            AirHockeyGame.completed = true;
            AirHockeyGame.challengesCleared = 5;
            Achievements.unlockedFlags[18] = 1;
            Host.run(() -> Player2.save(1));
            AirHockeyGame.coinCount = 0;
            Arrays.fill(Player2.itemCounts, (byte) 0);
            Arrays.fill(AirHockeyGame.unlockedItems, (byte) 0);
            AirHockeyGame.unlockedLevels = 0;
            AirHockeyGame.completed = false;
            AirHockeyGame.challengesCleared = 0;
            Arrays.fill(Achievements.unlockedFlags, (byte) 0);
            // Building a new Player2 is what reads the save back; the board must be a new object
            // afterwards.
            Host.run(() -> new Player2());
            assertNotSame(canvas, Player2.board);
            assertEquals(1234, AirHockeyGame.coinCount);
            assertEquals(3, Player2.itemCounts[7]);
            assertEquals(1, AirHockeyGame.unlockedItems[2]);
            assertEquals(4, AirHockeyGame.unlockedLevels);
            assertTrue(AirHockeyGame.completed);
            assertEquals(5, AirHockeyGame.challengesCleared);
            assertEquals(1, Achievements.unlockedFlags[18]);
        }
        finally
        {
            // The constructor replaced these statics, and restoring them gives later tests the
            // same objects the match was started with.
            Player2.board = canvas;
            AirHockeyGame.board = canvas;
            Player2.game = game;
            Player2.payDialog = page;
            AirHockeyGame.poolGame = player;
            Player2.startSetting = start;
            AirHockeyGame.coinCount = coins;
            System.arraycopy(items, 0, Player2.itemCounts, 0, items.length);
            System.arraycopy(cleared, 0, AirHockeyGame.unlockedItems, 0, cleared.length);
            AirHockeyGame.unlockedLevels = cursor;
            AirHockeyGame.completed = completed;
            AirHockeyGame.challengesCleared = challenges;
            System.arraycopy(achievements, 0, Achievements.unlockedFlags, 0, achievements.length);
            // Saving again writes the restored values over the test values, so 1234 coins and the
            // rest do not reach later tests through the record store.
            Host.run(() -> Player2.save(1));
        }
    }

    @Test
    public void eachScreenSwitchShowsItsScreen() throws Exception
    {
        Host.startMatch("challenge 0 0");
        // A challenge start lands on screen 27, and a match start lands on TABLE.
        assertEquals(27, Player2.screen);
        Host.startMatch("match 0");
        assertEquals(Player2.TABLE, Player2.screen);
        // the pause menu's entries keep the match
        Host.run(() -> Player2.setScreen(15));
        // 15 and then 16, with a frame after them, must still end on TABLE.
        Host.run(() -> Player2.setScreen(16));
        Host.paint(1);
        assertEquals(Player2.TABLE, Player2.screen);
        Host.run(() -> Player2.setScreen(99));
        assertEquals(99, Player2.screen);
        // Switching to 99 records TABLE as returnScreen, and a painted frame keeps 99.
        assertEquals(Player2.TABLE, Player2.returnScreen);
        Host.paint(1);
        assertEquals(99, Player2.screen);
        // a screen with no code leads back to the start through loading
        Host.run(() -> Player2.setScreen(25));
        assertEquals(35, Player2.screen);
        // Twelve frames carry screen 35 on to TABLE.
        Host.paint(12);
        assertEquals(Player2.TABLE, Player2.screen);
    }
}
