/*
 * Checks the state Host leaves after startup: at least three frames painted, a 320-wide board, a
 * 240 screen height and music track 1. The music player, read reflectively from SoundPlayer, is
 * STARTED after resume and PREFETCHED after hideNotify. Starting "match 0" through setScreen(-1)
 * passes through screen 35 and reaches TABLE within twelve frames, with DrawQueue's queue empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsWithTheMusicThroughLoadingIntoAMatchPaintsThroughTheQueueAndPausesOnHide() throws Exception
    {
        assertTrue(Host.midlet != null && GameMIDlet.frameCount >= 3);
        assertEquals(320, Player2.board.getWidth());
        assertEquals(240, Player2.screenHeight);
        // trackId and player are private, so they are read reflectively after setAccessible(true).
        java.lang.reflect.Field track = SoundPlayer.class.getDeclaredField("trackId");
        track.setAccessible(true);
        assertEquals(1, track.getInt(null));
        java.lang.reflect.Field player = SoundPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        Player music = (Player) player.get(null);
        Host.run(() -> SoundPlayer.resume());
        assertEquals(Player.STARTED, music.getState());
        Host.run(() -> Player2.board.hideNotify());
        assertEquals(Player.PREFETCHED, music.getState());
        Host.run(() -> {
            Player2.startSetting = Player2.split("match 0", " ");
            Player2.setScreen(-1);
        });
        assertEquals(35, Player2.screen);
        Host.paint(12);
        assertEquals(Player2.TABLE, Player2.screen);
        Host.run(() -> assertEquals(0, DrawQueue.queueSize));
    }
}
