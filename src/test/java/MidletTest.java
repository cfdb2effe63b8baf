/*
 * Covers the MIDlet's outward calls: platformRequest addresses, the exit path and the music
 * volume. A listener set in the static block puts each emulator message text into one queue;
 * requested clears the queue before a call and polls it after. The exit check runs main in a child
 * JVM, because ending the MIDlet in this JVM would leave the shared game unusable for other tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class MidletTest
{
    /**
     * The emulator's prefix for a platformRequest report; each expected text is this prefix
     * followed by the URL.
     */
    static final String ASKED = "MIDlet requests that the device handle the following URL: ";
    static final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

    static
    {
        // Registered once when the class loads, so messages from every test reach the same queue.
        Message.addListener((level, title, text, e) -> messages.add(text));
    }

    /** The headless device reports each platformRequest from a thread of its own. */
    static String requested(Runnable call) throws Exception
    {
        messages.clear();
        Host.run(call);
        // Waits up to five seconds for the report. poll returns null if none came, which then
        // fails the comparison.
        return messages.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void openHomePageAndOpenUrlAtHandTheAddressesToPlatformRequest() throws Exception
    {
        assertEquals(ASKED + "http://localhost/", requested(() -> Host.midlet.openHomePage()));
        assertEquals(ASKED + "http://localhost/tj1", requested(() -> Host.midlet.openUrlAt(0)));
    }

    /**
     * Once ended, the MIDlet is gone from the emulator, and the shared game could not be driven
     * any more: the MIDlet ends in a JVM of its own.
     */
    @Test
    public void exitAppEndsTheMidlet() throws Exception
    {
        File log = File.createTempFile("exit", ".log");
        log.deleteOnExit();
        // The child uses the same java binary and class path, with MidletTest as its main class,
        // and writes all output to the temp log.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), "MidletTest").redirectErrorStream(true).redirectOutput(log).start();
        // A child still running after 20 seconds is destroyed. done is then false, and the
        // assertion message carries the log.
        boolean done = p.waitFor(20, TimeUnit.SECONDS);
        p.destroy();
        String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(out, done && out.contains("ended: true true true"));
    }

    /** Run by exitAppEndsTheMidlet in a JVM of its own: starts the game, ends it and tells what is left. */
    public static void main(String[] args) throws Exception
    {
        GameMIDlet midlet = Host.midlet;
        Host.run(() -> GameMIDlet.exitApp());
        // Three checks go on one line for the parent to match: the static instance cleared, the
        // emulator context gone, and another MIDlet current.
        System.out.println("ended: " + (GameMIDlet.instance == null) + " " + (MIDletBridge.getMIDletContext(midlet) == null)
            + " " + (MIDletBridge.getCurrentMIDlet() != midlet));
        // An explicit exit ends the JVM even if game threads are still running.
        System.exit(0);
    }

    @Test
    public void setVolumeSetsTheLevelAndZeroStopsTheMusicAlsoWhenATrackStarts() throws Exception
    {
        Host.run(() -> SoundPlayer.playTrack(1, -1));
        Field f = SoundPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        // Track 1 is started with -1, and the private player field is read so its state can be
        // checked.
        Player music = (Player) f.get(null);
        int volume = SoundPlayer.nVolume;
        try
        {
            // 150 is clamped to 100 and -5 to 0. Level 0 drops the player to PREFETCHED, and a
            // nonzero level starts it again.
            SoundPlayer.setVolume(150);
            assertEquals(100, SoundPlayer.nVolume);
            assertEquals(Player.STARTED, music.getState());
            SoundPlayer.setVolume(-5);
            assertEquals(0, SoundPlayer.nVolume);
            assertEquals(Player.PREFETCHED, music.getState());
            SoundPlayer.setVolume(40);
            assertEquals(40, SoundPlayer.nVolume);
            assertEquals(Player.STARTED, music.getState());
            SoundPlayer.setVolume(0);
            assertEquals(Player.PREFETCHED, music.getState());
            Host.run(() -> SoundPlayer.playTrack(1, -1));
            // With the volume at 0, a newly started track stays PREFETCHED.
            assertEquals(Player.PREFETCHED, ((Player) f.get(null)).getState());
        }
        finally
        {
            // Puts back the volume from before, so later tests play at the same level.
            SoundPlayer.setVolume(volume);
        }
    }
}
