import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

/**
 * Starts the game once in MicroEmulator's headless device, with the MIDlet's classes on the
 * test's class loader, and runs test steps on its event thread, between two frames.
 */
final class Host
{
    static final GameMIDlet midlet;

    static
    {
        try
        {
            File jad = File.createTempFile("game", ".jad");
            FileWriter w = new FileWriter(jad);
            w.write("Tj1Url: http://localhost/tj1\n");
            w.close();
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "320", "240",
                "--propertiesjad", jad.getPath(), "GameMIDlet"});
            midlet = GameMIDlet.instance;
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    static void run(Runnable step) throws InterruptedException
    {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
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
        if (failure[0] instanceof Error)
        {
            throw (Error) failure[0];
        }
        if (failure[0] != null)
        {
            throw new RuntimeException(failure[0]);
        }
    }

    /** Waits for n more repaints of the game's thread to be painted. */
    static void frames(int n) throws InterruptedException
    {
        for (int i = 0; i < n; i++)
        {
            int f = GameMIDlet.frameCount;
            long end = System.currentTimeMillis() + 5000;
            while (GameMIDlet.frameCount == f)
            {
                if (System.currentTimeMillis() > end)
                {
                    throw new AssertionError("the game's repaint thread is not running");
                }
                Thread.sleep(5);
            }
            run(() -> { });
        }
    }

    static void key(int key) throws InterruptedException
    {
        run(() -> {
            Player2.board.keyPressed(key);
            Player2.board.keyReleased(key);
        });
    }
}
