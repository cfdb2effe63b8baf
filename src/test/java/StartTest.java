import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsAndPaintsAFrameThroughTheQueue() throws Exception
    {
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240", "GameMIDlet"});
        assertNotNull(Player2.board);
        assertEquals(320, Player2.board.getWidth());
        assertEquals(240, Player2.screenHeight);
        DrawQueue.enqueueRect((byte) 0, 0, 0, 10, 10, true, 20, 0xff0000, 1);
        long end = System.currentTimeMillis() + 5000;
        while (DrawQueue.queueSize != 0 && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertEquals(0, DrawQueue.queueSize);
    }
}
