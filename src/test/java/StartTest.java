import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsThroughLoadingIntoAMatchAndPaintsThroughTheQueue() throws Exception
    {
        Host.frames(1);
        assertEquals(320, Player2.board.getWidth());
        assertEquals(240, Player2.screenHeight);
        java.lang.reflect.Field track = SoundPlayer.class.getDeclaredField("trackId");
        track.setAccessible(true);
        assertEquals(1, track.getInt(null));
        long end = System.currentTimeMillis() + 10000;
        while (Player2.screen != Player2.TABLE && System.currentTimeMillis() < end)
        {
            Host.frames(1);
        }
        assertEquals(Player2.TABLE, Player2.screen);
        Host.run(() -> assertEquals(0, DrawQueue.queueSize));
    }
}
