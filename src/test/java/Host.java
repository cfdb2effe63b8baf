import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game once in MicroEmulator's headless device, with the MIDlet's classes on the
 * test's class loader. Once the MIDlet's own thread has painted, that thread is slowed down and
 * the tests paint the frames themselves, on the device's event thread.
 */
final class Host
{
    static final GameMIDlet midlet;
    private static final Graphics screen;

    static
    {
        try
        {
            // The emulator reads the MIDlet's properties from a JAD file; this one carries only
            // the line written here.
            File jad = File.createTempFile("game", ".jad");
            FileWriter w = new FileWriter(jad);
            w.write("Tj1Url: http://localhost/tj1\n");
            w.close();
            // The system class loader makes the game's static fields the same ones the tests read;
            // the 320 by 240 device matches the clip paint uses.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240",
                "--propertiesjad", jad.getPath(), "GameMIDlet"});
            midlet = GameMIDlet.instance;
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 seconds for three frames, so the constructor has run and
            // Player2.board is set.
            while (GameMIDlet.frameCount < 3 && System.currentTimeMillis() < end)
            {
                Thread.sleep(10);
            }
            Field pause = GameMIDlet.class.getDeclaredField("pauseInterval");
            pause.setAccessible(true);
            // After this the MIDlet's own loop hardly paints, and the frames come only from paint
            // below.
            pause.setShort(null, Short.MAX_VALUE);
            screen = Image.createImage(320, 240).getGraphics();
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A private static field of cls, where nothing else shows the state. */
    static Object get(Class<?> cls, String name)
    {
        try
        {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static void set(Class<?> cls, String name, Object value)
    {
        try
        {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static void run(Runnable step) throws InterruptedException
    {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Game code runs on the event thread, in turn with key events; the test thread waits for
        // it.
        Display.getDisplay(midlet).callSerially(() -> {
            try
            {
                step.run();
            }
            catch (Throwable t)
            {
                failure[0] = t;
            }
            done.countDown();
        });
        done.await();
        // Errors, assertion failures included, are rethrown as they are; anything else is wrapped.
        if (failure[0] instanceof Error)
        {
            throw (Error) failure[0];
        }
        if (failure[0] != null)
        {
            throw new RuntimeException(failure[0]);
        }
    }

    /** Paints n frames of the game. */
    static void paint(int n) throws InterruptedException
    {
        run(() -> {
            for (int i = 0; i < n; i++)
            {
                Player2.board.paint(screen);
            }
        });
    }

    static void key(int key) throws InterruptedException
    {
        run(() -> {
            Player2.board.keyPressed(key);
            Player2.board.keyReleased(key);
        });
    }

    /**
     * Leaves the match on the table as quitting does, with no intro, dialog or message of it left
     * running, then starts the match the start setting names, as the start does, and paints up to
     * its table.
     */
    static void startMatch(String setting) throws InterruptedException
    {
        // Intro, queued dialogs and messages are cleared before the reset, so nothing from the
        // last match runs into the next one.
        run(() -> {
            set(AirHockeyGame.class, "introPlaying", (byte) 0);
            ((java.util.Vector) get(AirHockeyGame.class, "actionQueue")).removeAllElements();
            ((java.util.Vector) get(AirHockeyGame.class, "messages")).removeAllElements();
            ((java.util.Vector) get(AirHockeyGame.class, "messageArgs")).removeAllElements();
            AirHockeyGame.resetGame();
            Player2.startSetting = Player2.split(setting, " ");
            Player2.setScreen(-1);
        });
        // setScreen(-1) goes through loading; up to 40 frames are painted until the new match
        // leaves screen 35.
        for (int i = 0; i < 40 && Player2.screen == 35; i++)
        {
            paint(1);
        }
    }
}
