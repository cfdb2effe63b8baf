import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one canvas: every repaint of GameMIDlet's thread is one frame of the current screen,
 * drawn through DrawQueue and flushed in layer order at the end of paint.
 */
public class Player2 extends Canvas
{
    static Player2 board;
    static int screenHeight;
    static int scrollY;
    static Font font;
    static int fontHeight;

    public Player2()
    {
        board = this;
        setFullScreenMode(true);
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
    }

    protected void sizeChanged(int w, int h)
    {
        screenHeight = h;
    }

    public void paint(Graphics g)
    {
        g.setClip(0, 0, 320, screenHeight);
        flush(g);
    }

    /**
     * Renders the queued slots, lowest layer first; slots of one layer keep their queue order.
     */
    private static void flush(Graphics g)
    {
        int[] queue = DrawQueue.queue;
        short[] layer = DrawQueue.layer;
        int n = DrawQueue.queueSize;
        for (int i = 1; i < n; i++)
        {
            int slot = queue[i];
            int j = i - 1;
            while (j >= 0 && layer[queue[j]] > layer[slot])
            {
                queue[j + 1] = queue[j];
                j--;
            }
            queue[j + 1] = slot;
        }
        for (int i = 0; i < n; i++)
        {
            DrawQueue.render(g, queue[i]);
        }
        DrawQueue.queueSize = 0;
    }

    protected void keyPressed(int key)
    {
    }

    protected void keyReleased(int key)
    {
    }

    public void hideNotify()
    {
        SoundPlayer.pause();
    }
}
