/*
 * Drives a pool match through Host and checks the in-match shop and the two soft-key menus. The
 * aim helper starts "match 0", gets past the first dialog, and fixes the coin count and item 8's
 * flags. Each test then presses keys and checks AirHockeyGame's state, coins and item flags,
 * Player2's screen and SmsPayPage's selection. The frame helper records every string one board
 * paint draws, so tests can check the shown price and menu text without reading pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The in-match shop (key 1) with its coin prices, and the two soft-key menus of the match. */
public class ShopTest
{
    private static Object field(String name)
    {
        // Reads the AirHockeyGame field of that name through Host.get, and callers cast the result
        // to the type they expect.
        return Host.get(AirHockeyGame.class, name);
    }

    private static int state() throws Exception
    {
        // Casting through Number accepts the field whether it is stored as byte, short or int.
        return ((Number) field("state")).intValue();
    }

    /** An 8-ball match, past the first-shot choice, aiming; item 8 (the free ball) is unlocked. */
    private static void aim(int coins) throws Exception
    {
        Host.startMatch("match 0");
        Vector dialogs = (Vector) field("actionQueue");
        // Paints at most 80 frames until a dialog is queued and input is enabled. If that never
        // happens, the loop still ends, and the later assertions fail instead.
        for (int i = 0; i < 80 && !(dialogs.size() > 0 && (Boolean) field("inputEnabled")); i++)
        {
            Host.paint(1);
        }
        Host.key(-5);
        Host.paint(2);
        // Item 8 is unlocked but not active, and the coin count is fixed, so every test checks the
        // price and activation from known values.
        Host.run(() -> {
            AirHockeyGame.unlockedItems[8] = 1;
            AirHockeyGame.activeItems[8] = 0;
            AirHockeyGame.coinCount = coins;
        });
    }

    /** The texts one frame shows. */
    private static List<String> frame() throws Exception
    {
        List<String> texts = new ArrayList<String>();
        // A 320x240 AWT image backs the MIDP Graphics, and the clip is set to cover the whole
        // image.
        java.awt.Graphics2D awt = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
        awt.setClip(0, 0, 320, 240);
        Graphics g = new org.microemu.device.j2se.J2SEDisplayGraphics(awt, null)
        {
            // Records each string instead of drawing it, so the list keeps every drawn text in
            // order, duplicates included.
            public void drawString(String s, int x, int y, int anchor)
            {
                texts.add(s);
            }
        };
        Host.run(() -> Player2.board.paint(g));
        return texts;
    }

    @Test
    public void buyingTheFreeBallTakesThePriceShownAndPlacesTheCueBall() throws Exception
    {
        // 1000 coins covers the price of 180, so after the two presses of -5 the count is 1000 -
        // 180 = 820.
        aim(1000);
        Host.key(114);
        Host.key(-3);
        assertEquals(5, state());
        assertTrue(frame().contains("180"));
        Host.key(-5);
        assertTrue(frame().contains("180"));
        Host.key(-5);
        assertEquals(1000 - 180, AirHockeyGame.coinCount);
        // Item 8's activation is checked only after eight painted frames, not right after the key.
        Host.paint(8);
        assertEquals(1, AirHockeyGame.activeItems[8]);
        Host.key(-7);
        assertEquals("free ball: the cue ball is placed", 2, state());
        assertEquals(0, AirHockeyGame.activeItems[8]);
    }

    @Test
    public void tooFewCoinsBuyNothingAndOpenPayPointFour() throws Exception
    {
        // 100 coins is less than 180, so nothing is bought. Screen 99 opens with selection 4, and
        // the coin count stays at 100.
        aim(100);
        Host.key(114);
        Host.key(-3);
        Host.key(-5);
        Host.key(-5);
        assertEquals(99, Player2.screen);
        Field selected = SmsPayPage.class.getDeclaredField("selected");
        selected.setAccessible(true);
        assertEquals(4, selected.getInt(null));
        assertEquals(100, AirHockeyGame.coinCount);
        // Key -7 followed by eight frames brings back the TABLE screen, still in state 5, with
        // item 8 not activated.
        Host.key(-7);
        Host.paint(8);
        assertEquals(Player2.TABLE, Player2.screen);
        assertEquals(5, state());
        assertEquals(0, AirHockeyGame.activeItems[8]);
    }

    @Test
    public void menusResumeAndQuitAsksThenLeavesForTheStart() throws Exception
    {
        // No coins are needed here, because only the soft keys and menus are exercised.
        aim(0);
        // Key -6 gives state 6. Key -7 then leads to state 1, a second -7 to state 5, and -5
        // returns to state 1.
        Host.key(-6);
        assertEquals(6, state());
        Host.key(-7);
        assertEquals(1, state());
        Host.key(-7);
        assertEquals(5, state());
        Host.key(-5);
        assertEquals("resume", 1, state());
        Host.key(-7);
        Host.key(-1);
        Host.key(-5);
        // This text appears after -7, -1, -5. Key -7 removes it and leaves the TABLE screen
        // showing.
        assertTrue(frame().contains("\u8fd4\u56de\u4e3b\u83dc\u5355"));
        Host.key(-7);
        assertFalse(frame().contains("\u8fd4\u56de\u4e3b\u83dc\u5355"));
        assertEquals(Player2.TABLE, Player2.screen);
        // Keys -5 then -6 switch to screen 35. After twelve frames the TABLE screen is back with
        // input disabled.
        Host.key(-5);
        Host.key(-6);
        assertEquals(35, Player2.screen);
        Host.paint(12);
        assertEquals(Player2.TABLE, Player2.screen);
        assertEquals("a new match begins with its intro", false, field("inputEnabled"));
    }
}
