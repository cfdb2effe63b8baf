/*
 * Tests the SMS purchase page: its fee texts, its confirm path, its back key and its paging. frame
 * paints the board once into an offscreen image through a graphics subclass that records every
 * drawn string, so checks run against the text on screen. confirm presses -6 with System.out
 * captured, waits for the page's worker thread, then gathers frames while screen stays 99. Private
 * members of SmsPayPage are reached by reflection, and each test restores what it changes in
 * finally.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class PayPageTest
{
    /**
     * The fee text that ends a confirm text; the first test expects it right after pay point 0's
     * own opening words.
     */
    static final String FEE = "\u5171\u97002\u5143\uff0c\u9700\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09,\u662f\u5426\u53d1\u9001\uff1f";
    static final String FAILED = "\u53d1\u9001\u5931\u8d25";

    static Field field(String name) throws Exception
    {
        // getDeclaredField finds only fields declared on SmsPayPage itself; setAccessible lets the
        // tests read and write private ones.
        Field f = SmsPayPage.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Paints one frame and gives the texts it draws, joined in drawing order. */
    static String frame() throws InterruptedException
    {
        StringBuilder shown = new StringBuilder();
        // Image and clip are both 320 by 240.
        J2SEMutableImage image = new J2SEMutableImage(320, 240);
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 320, 240);
        J2SEDisplayGraphics g = new J2SEDisplayGraphics(awt, image)
        {
            public void drawString(String s, int x, int y, int anchor)
            {
                // The string is recorded before drawing, so strings clipped by the super call
                // still count.
                shown.append(s);
                super.drawString(s, x, y, anchor);
            }
        };
        Host.run(() -> Player2.board.paint(g));
        return shown.toString();
    }

    static void open(int point) throws InterruptedException
    {
        Host.startMatch("match 0");
        // selectItem opens the page for the given pay point index.
        Host.run(() -> Player2.payDialog.selectItem(point));
    }

    /** Confirms the purchase and paints until the page leaves: what the sender printed, and the texts shown. */
    static String[] confirm() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 buffer so the sender's printout can be read. finally
        // restores it even if the key or the join throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            // -6 confirms. Joining the worker for up to five seconds lets its printing finish
            // before the buffer is read.
            Host.key(-6);
            Host.paint(6);
            ((Thread) field("worker").get(Player2.payDialog)).join(5000);
        }
        finally
        {
            System.setOut(out);
        }
        StringBuilder shown = new StringBuilder();
        // Screen 99 is the pay page; up to 40 frames are gathered until it leaves.
        for (int i = 0; i < 40 && Player2.screen == 99; i++)
        {
            shown.append(frame());
        }
        return new String[] {printed.toString("UTF-8"), shown.toString()};
    }

    @Test
    public void payPointsLoadFromTheFileWithTheirMessageCounts() throws Exception
    {
        // Seven pay points, each needing one message.
        assertArrayEquals(new byte[] {1, 1, 1, 1, 1, 1, 1}, SmsPayPage.smsCounts);
        open(0);
        assertTrue(frame().contains("\u8d2d\u4e7010\u6746\uff0c" + FEE));
    }

    @Test
    public void confirmingAPurchaseFailsInTheHostAndGrantsNothing() throws Exception
    {
        Host.startMatch("match 0");
        byte unlocked = AirHockeyGame.unlockedItems[0];
        int coins = AirHockeyGame.coinCount;
        try
        {
            // Item 0 unlocked and 150 coins, below the item's price, send the purchase to the pay
            // page.
            AirHockeyGame.unlockedItems[0] = 1;
            AirHockeyGame.coinCount = 150;
            // past the intro, the shop's first item costs 200 coins: buying it offers pay point 4
            Host.paint(60);
            Host.key(-5);
            Host.paint(2);
            // 114 and two fire presses choose and buy the item, which must bring up screen 99.
            Host.key(114);
            Host.key(-5);
            Host.key(-5);
            assertEquals(99, Player2.screen);
            short shots = AirHockeyGame.shotsLeft;
            byte[] items = Player2.itemCounts.clone();
            int bonus = Player2.bonusCoins;
            String[] sent = confirm();
            // The sender prints "message null" and the page shows the failure text. Coins, shots,
            // item counts, bonus coins and point 4's message count must all stay as they were.
            assertTrue(sent[0].contains("message null"));
            assertTrue(sent[1].contains(FAILED));
            assertEquals(Player2.TABLE, Player2.screen);
            assertEquals(150, AirHockeyGame.coinCount);
            assertEquals(shots, AirHockeyGame.shotsLeft);
            assertArrayEquals(items, Player2.itemCounts);
            assertEquals(bonus, Player2.bonusCoins);
            assertEquals(1, SmsPayPage.smsCounts[4]);
        }
        finally
        {
            AirHockeyGame.unlockedItems[0] = unlocked;
            AirHockeyGame.coinCount = coins;
        }
    }

    @Test
    public void anEmptyAddressFailsWithoutOpeningAConnection() throws Exception
    {
        // in billing mode 1 the stand-in answers no payment, which leaves every address empty
        Field mode = field("mode");
        Method load = SmsPayPage.class.getDeclaredMethod("loadConfig");
        load.setAccessible(true);
        // Mode and smsCounts are saved because loadConfig rewrites the configuration; finally
        // restores mode, reloads and puts the counts back.
        int kept = mode.getInt(Player2.payDialog);
        byte[] counts = SmsPayPage.smsCounts;
        try
        {
            mode.setInt(Player2.payDialog, 1);
            load.invoke(Player2.payDialog);
            open(0);
            short shots = AirHockeyGame.shotsLeft;
            String[] sent = confirm();
            // No "message null" in the printout means nothing was sent, yet the failure text must
            // show and the screen must go to 35.
            assertFalse(sent[0].contains("message null"));
            assertTrue(sent[1].contains(FAILED));
            assertEquals(35, Player2.screen);
            assertEquals(shots, AirHockeyGame.shotsLeft);
            assertEquals(1, SmsPayPage.smsCounts[0]);
        }
        finally
        {
            mode.setInt(Player2.payDialog, kept);
            load.invoke(Player2.payDialog);
            SmsPayPage.smsCounts = counts;
        }
    }

    @Test
    public void backLeavesAsNavigateAfterSays() throws Exception
    {
        // -7 leaves point 4 for TABLE and point 0 for screen 35.
        open(4);
        Host.key(-7);
        assertEquals(Player2.TABLE, Player2.screen);
        open(0);
        Host.key(-7);
        assertEquals(35, Player2.screen);
        // a point type with no case keeps the page
        open(2);
        Host.key(-7);
        assertEquals(99, Player2.screen);
    }

    @Test
    public void aLongTextPagesWithItsKeys() throws Exception
    {
        open(4);
        String[] texts = (String[]) field("confirmTexts").get(null);
        String kept = texts[4];
        try
        {
            // 12 lines of 11 characters: two pages
            texts[4] = new String(new char[121]).replace('\0', '.') + "end";
            // Three key pairs, each a forward key and a back key: -4 and -3, 104 and 102, -5 and
            // -3.
            int[][] keys = {{-4, -3}, {104, 102}, {-5, -3}};
            for (int[] k : keys)
            {
                // The first page must end with the >> marker followed by the two soft-key labels.
                assertTrue(frame().endsWith(">>\u786e\u5b9a\u8fd4\u56de"));
                Host.key(k[0]);
                // The second press, past the last page, must leave the last page showing.
                Host.key(k[0]);
                String last = frame();
                assertTrue(last.contains("end<<") && !last.contains(">>"));
                // The back key returns to the first page, which the next pair's first check
                // expects.
                Host.key(k[1]);
            }
            // After the last back key the first page shows again, with no << marker.
            assertFalse(frame().contains("<<"));
        }
        finally
        {
            texts[4] = kept;
        }
    }
}
