/*
 * Collects 2D drawing commands into a fixed pool of 2000 slots and replays them one slot at a time
 * onto a MIDP Graphics. Each slot is spread across parallel arrays that all share one index. Every
 * enqueue method fills the fields its command type needs at writeIndex and then calls advance,
 * which appends that slot to queue and moves writeIndex on. render(g, slot) switches on the slot's
 * type code and issues the matching Graphics call, shifting most y values by Player2.scrollY.
 * Images are named by position in imageNames, loaded lazily from /images/<name>.png into
 * imageCache, and can be dropped again with releaseImagesExcept. The class also holds small random
 * and integer math helpers.
 */
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawQueue
{
    /**
     * One generator shared by randomUpTo and randomBetween, so calls to either advance the same
     * sequence.
     */
    private static Random random = new Random();
    
    /**
     * The position of a name in this array is the image id that getImage and the image enqueue
     * methods take; a name maps to the resource path /images/<name>.png.
     */
    private static String imageNames[] = {
        "anjian", "b00", "b01", "b02", "b03", "b04", "b05", "b06", "b07", "b08",
        "b09", "b10", "b11", "b12", "b13", "b14", "b15", "b16", "b17", "b18",
        "b19", "b20", "b21", "b22", "ballnumber", "baseframe0", "baseframe1", "baseframebg", "baseframelight", "bg1",
        "bg1a", "bigball", "bigbaseframe", "bigduihuakuang", "bighenghua", "bighome", "billiardtable", "blackbg", "bloom1", "cg1",
        "cg1word", "chengjiudacheng", "chengjiukuang", "chengjiukuang1", "chengjiukuang3", "chengjiunum", "chengjiustar", "chuangguanframe", "chuangguannumber", "chuangguanword",
        "chuangguanzbframe", "chuqiukuang", "chuqiutexiao", "cp", "dajie", "dangqianfenshu", "dkuang1", "dkuang2", "dkuang3", "dkuang4",
        "duishouziliaohengxian", "fireworddui", "fireworddui1", "fourword", "fukuang", "ganshubignum", "ganshuframe", "ganshusmallnum", "girlname", "goumaixiayiguan",
        "guanzi", "guishou", "haohuatable1", "haohuatable2", "haohuatable3", "head0", "head1", "head2", "head3", "head4",
        "head5", "head6", "head7", "head8", "hengxian", "home1", "home2", "homeword", "hongx", "huangjinbaiyin",
        "huisexiaotouxiang", "huoshengbg", "huoshenghuangguan", "huoshengnum", "huoshengsanword", "huoshengstar", "huoshengtitle", "huoshengword", "huoshengwordtexiao", "isopensound",
        "itemicon", "itemicongrey", "itemok", "itemuseefc", "jbsbg", "jbsbg1", "jbskuang", "jiangjinbg", "jiangjincaiqiu", "jiangjinnumber",
        "jiantou", "jiaoxueduihuakuang", "jiasaiball", "jiasaiframe", "jiayi", "jinqiushuzi", "jsbigarray", "jssmallarray", "kaijibg", "kaijiopenkuang",
        "kaijiopenword", "kaijistr", "kaijititle", "kaijiword", "kaijixiaodeng", "leftmidmenu", "leftword", "liangannumber", "lianhao", "lianhuan",
        "lianhuanbignum", "lianhuanhengxian", "lianhuannum", "liliang", "loadgan", "loadtiao", "loadword", "lock", "loseshine", "losestar",
        "losetiao", "midmenuword", "more_0", "more_1", "more_2", "more_arrow", "mubiaofenshuword", "muqiuhuanying", "music1", "music2",
        "music3", "music4", "nandustar", "newduihuakuang", "oneicon", "opensoundframe", "party", "passeffectstar", "passeffectword", "redcross",
        "redpoint", "rolestatebg", "rudaitexiao", "shadow", "shadow1", "shangchengword", "shibai", "shifou", "shiwunumber", "shiwutexiao",
        "shiwuword", "shopqiugan", "shoptiao", "shoptop", "sk", "smallball", "sound", "soundframe", "soundframedi", "soundicon",
        "star", "starshine", "starshinea", "tablebgleft", "tablelongframe", "talkframejiao", "tinytouxiang", "tongji", "vsnameframe", "wineffectword",
        "winshine", "winstar", "wintiao", "word", "word2", "wordqueding", "worldmap", "worldmapbigbei", "worldmapframe", "worldmaphuan",
        "worldmapkuai", "worldmapname", "worldmapxiaobei", "xialatiao", "xialatiaoweiba", "xiaoanniu", "xiaotouxiang", "xiayiguan", "xintexie", "xuanzhongkuang1a",
        "xuanzhongkuang1b", "xuanzhongkuang1c", "xuanzhongkuang1d", "xulicao", "yihuode", "yingbi", "zhakai", "zhakai1", "zzzz", "jbskuang1", "jinqiu"
    };
    /**
     * Parallel to imageNames; a null entry means the image has not been loaded yet, failed to
     * load, or was released.
     */
    private static Image imageCache[] = new Image[imageNames.length];
    private static int crcTable[];
    private static int writeIndex;
    /**
     * Slot indices in the order they were enqueued, and how many are listed; advance only ever
     * increments queueSize.
     */
    public static int queue[];
    public static short queueSize;
    /**
     * The arrays below are per-slot fields indexed by the same slot number, each sized 2000 in the
     * static initializer.
     */
    private static short sourceX[];
    private static short sourceY[];
    private static short regionWidth[];
    private static short regionHeight[];
    private static short destX[];
    private static short destY[];
    /**
     * Width and height for rectangles and arcs; the second point for lines and the second vertex
     * for triangles.
     */
    private static short cx[];
    private static short cy[];
    /**
     * Start and sweep angles for arcs, corner arc sizes for round rectangles, and the third vertex
     * for triangles.
     */
    private static short arcStart[];
    private static short arcAngle[];
    /**
     * Package-visible and written by every enqueue method, but not read anywhere in this class.
     */
    static short layer[];
    /**
     * May be negative; readers map it with -1 - idx, so -1 selects image 0 and -3 selects image 2.
     */
    private static short imageIndex[];
    private static int anchor[];
    private static byte transform[];
    private static boolean fillFlags[];
    private static int color[];
    private static String text[];
    /**
     * Command type per slot: 0 round rect, 1 rect, 2 arc, 3 line, 4 text, 5 image region, 6
     * triangle, 7 translucent mask.
     */
    private static byte type[];

    /**
     * Loads on first use and keeps the result. A failed load leaves the entry null, so the next
     * call tries again. An id outside imageNames throws ArrayIndexOutOfBoundsException.
     */
    public static Image getImage(int i)
    {
        Image image;
        if((image = imageCache[i]) == null)
        {
            imageCache[i] = loadImage(imageNames[i]);
            image = imageCache[i];
        }
        return image;
    }

    /**
     * Builds the path from the name, so "b05" becomes "/images/b05.png". On any exception it
     * prints the stack trace and returns null.
     */
    private static Image loadImage(String s)
    {
        try
        {
            return Image.createImage((new StringBuffer()).append("/images/").append(s).append(".png").toString());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Paints black (0) over a 320-pixel-wide area as tall as Player2.screenHeight, starting at the
     * origin.
     */
    public static void fillBackground(Graphics g, int color)
    {
        g.setColor(0);
        g.fillRect(0, 0, 320, Player2.screenHeight);
    }

    /**
     * Nulls every cache entry whose index is not listed, and getImage reloads such entries on
     * demand. An empty array releases everything, and listed values outside the cache range match
     * nothing.
     */
    public static void releaseImagesExcept(int exceptIndices[])
    {
        for(int i = 0; i < imageCache.length; i++)
        {
            boolean release = true;
            for(int j = 0; j < exceptIndices.length; j++)
            {
                if(exceptIndices[j] != i)
                {
                    continue;
                }
                release = false;
                break;
            }

            if(release)
            {
                imageCache[i] = null;
            }
        }

    }

    /**
     * Queues a type 4 text command. A color of 0 selects render's two-tone drawing instead of a
     * single color.
     */
    public static void enqueueText(byte unused, String s, int x, int y, int anchor, int color, int layer)
    {
        text[writeIndex] = s;
        type[writeIndex] = 4;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        DrawQueue.anchor[writeIndex] = anchor;
        DrawQueue.color[writeIndex] = color;
        DrawQueue.layer[writeIndex] = (short)layer;
        advance();
    }

    // Always queues a filled full ellipse; the angle, fill and anchor arguments are ignored.
    public static void enqueueArc(byte unused, int x, int y, int width, int height, int startAngle, int arcAngle, boolean fill, int anchor, int color, int layer)
    {
        type[writeIndex] = 2;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        // Width and height are the ellipse's bounding box; anchor 20 makes render treat y as its
        // top edge.
        cx[writeIndex] = (short)width;
        cy[writeIndex] = (short)height;
        DrawQueue.arcStart[writeIndex] = 0;
        DrawQueue.arcAngle[writeIndex] = 360;
        fillFlags[writeIndex] = true;
        DrawQueue.anchor[writeIndex] = 20;
        DrawQueue.color[writeIndex] = color;
        DrawQueue.layer[writeIndex] = (short)layer;
        advance();
    }

    /**
     * The caller's code becomes the slot type, so it chooses the render branch. With type 3, width
     * and height are the line's end point, not a size.
     */
    public static void enqueueShape(byte shapeType, int x, int y, int width, int height, int anchor, int color, int layer)
    {
        DrawQueue.type[DrawQueue.writeIndex] = shapeType;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        cx[writeIndex] = (short)width;
        cy[writeIndex] = (short)height;
        DrawQueue.anchor[writeIndex] = anchor;
        DrawQueue.color[writeIndex] = color;
        DrawQueue.layer[writeIndex] = (short)layer;
        advance();
    }

    /**
     * With anchor 20, y is the top edge. Any other anchor makes render subtract the height, so y
     * acts as the bottom edge: y 100, height 30 and anchor 36 draw from y 70.
     */
    public static void enqueueRect(byte unused, int x, int y, int width, int height, boolean fill, int anchor, int color, int layer)
    {
        DrawQueue.type[DrawQueue.writeIndex] = 1;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        cx[writeIndex] = (short)width;
        cy[writeIndex] = (short)height;
        DrawQueue.anchor[writeIndex] = anchor;
        DrawQueue.color[writeIndex] = color;
        fillFlags[writeIndex] = fill;
        DrawQueue.layer[writeIndex] = (short)layer;
        advance();
    }

    /**
     * Looks up the image at enqueue time to record its full size as the source region, so this
     * loads it if needed. If loading failed, getImage returns null and getWidth throws
     * NullPointerException.
     */
    public static void enqueueImage(int image, int x, int y, int anchor, byte transform, int layer)
    {
        int w = getImage(image < 0 ? -1 - image : image).getWidth();
        int h = getImage(image < 0 ? -1 - image : image).getHeight();
        // The stored index keeps its sign; render maps it the same way before getImage.
        DrawQueue.imageIndex[DrawQueue.writeIndex] = (short)image;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        sourceX[writeIndex] = 0;
        sourceY[writeIndex] = 0;
        regionWidth[writeIndex] = (short)getImage(image < 0 ? -1 - image : image).getWidth();
        regionHeight[writeIndex] = (short)getImage(image < 0 ? -1 - image : image).getHeight();
        DrawQueue.anchor[writeIndex] = anchor;
        DrawQueue.transform[writeIndex] = transform;
        DrawQueue.layer[writeIndex] = (short)layer;
        DrawQueue.type[DrawQueue.writeIndex] = 5;
        DrawQueue.color[writeIndex] = 0xffffffff;
        advance();
    }

    /**
     * Same as enqueueImage except that the caller's color is stored instead of 0xffffffff.
     */
    public static void enqueueImageAt(int image, int x, int y, int anchor, byte transform, int color, int layer)
    {
        int w = getImage(image < 0 ? -1 - image : image).getWidth();
        int h = getImage(image < 0 ? -1 - image : image).getHeight();
        DrawQueue.imageIndex[DrawQueue.writeIndex] = (short)image;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        sourceX[writeIndex] = 0;
        sourceY[writeIndex] = 0;
        regionWidth[writeIndex] = (short)getImage(image < 0 ? -1 - image : image).getWidth();
        regionHeight[writeIndex] = (short)getImage(image < 0 ? -1 - image : image).getHeight();
        DrawQueue.anchor[writeIndex] = anchor;
        DrawQueue.transform[writeIndex] = transform;
        DrawQueue.layer[writeIndex] = (short)layer;
        DrawQueue.type[DrawQueue.writeIndex] = 5;
        DrawQueue.color[writeIndex] = color;
        advance();
    }

    /**
     * Does not touch the image now, so nothing is loaded until render. The source rectangle is
     * clipped against the real image size there.
     */
    public static void enqueueRegion(int image, int x, int y, int sx, int sy, int width, int height, int anchor, byte transform, int layer)
    {
        DrawQueue.imageIndex[DrawQueue.writeIndex] = (short)image;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        sourceX[writeIndex] = (short)sx;
        sourceY[writeIndex] = (short)sy;
        regionWidth[writeIndex] = (short)width;
        regionHeight[writeIndex] = (short)height;
        DrawQueue.anchor[writeIndex] = anchor;
        DrawQueue.transform[writeIndex] = transform;
        DrawQueue.layer[writeIndex] = (short)layer;
        color[writeIndex] = 0xffffffff;
        DrawQueue.type[DrawQueue.writeIndex] = 5;
        advance();
    }

    /**
     * Commits the slot just filled by listing it in queue. The next enqueue then writes the
     * following slot.
     */
    private static void advance()
    {
        queue[queueSize++] = writeIndex;
        // writeIndex wraps at the array length (2000) but queueSize is never reset here, so more
        // than 2000 enqueues before the caller clears queueSize overflows queue; slots reused
        // after the wrap overwrite entries still listed in queue.
        if(++writeIndex == queue.length)
        {
            writeIndex = 0;
        }
    }

    /**
     * Draws a single slot; the caller chooses which. For most types the y coordinates are shifted
     * up by Player2.scrollY.
     */
    public static void render(Graphics g, int slot)
    {
        short x = destX[slot];
        short y = destY[slot];
        switch(type[slot])
        {
        case 5: // '\005'
            short idx = imageIndex[slot];
            short sx = sourceX[slot];
            short sy = sourceY[slot];
            int w0 = regionWidth[slot];
            int h0 = regionHeight[slot];
            int imgAnchor = anchor[slot];
            byte tf = transform[slot];
            Graphics g2D = g;
            // Undoes the sign encoding of the stored image index before the cache lookup.
            Image image = getImage(idx < 0 ? -1 - idx : idx);
            // translate the queued transform code into the drawRegion transform value
            int trans = 0;
            switch(tf)
            {
            // Maps onto MIDP Sprite transform values: 1 gives TRANS_MIRROR (2), 2 gives
            // TRANS_MIRROR_ROT180 (1), and 3 gives TRANS_ROT180 (3). Any other code draws
            // untransformed.
            case 1:
                trans = 2;
                break;
            case 2:
                trans = 1;
                break;
            case 3:
                trans = 3;
                break;
            default:
                break;
            }
            // Skips regions with a non-positive size or a negative source origin. Otherwise it
            // trims the region to the image: sx 10 with w0 50 on a 40-wide image gives w0 30.
            if (w0 > 0 && h0 > 0 && sx >= 0 && sy >= 0)
            {
                if (sx + w0 > image.getWidth())
                {
                    w0 = image.getWidth() - sx;
                }
                if (sy + h0 > image.getHeight())
                {
                    h0 = image.getHeight() - sy;
                }
                try
                {
                    // Exceptions thrown by drawRegion, for example on an invalid region or anchor,
                    // are printed with the index and anchor and then swallowed, so one bad slot
                    // does not stop the caller.
                    g2D.drawRegion(image, sx, sy, w0, h0, trans, x, y - Player2.scrollY, imgAnchor);
                }
                catch (Exception e)
                {
                    System.out.println(new StringBuffer().append("index-               -").append(idx).append("             ").append(imgAnchor).toString());
                    return;
                }
            }
            break;
        case 6: // '\006'
            g.setColor(color[slot]);
            // The three vertices come from dest, cx/cy and arcStart/arcAngle, and each y is
            // shifted by scrollY.
            g.fillTriangle(destX[slot], destY[slot] - Player2.scrollY, cx[slot], cy[slot] - Player2.scrollY, arcStart[slot], arcAngle[slot] - Player2.scrollY);
            break;
        case 7: // '\007'
            // A single row of regionWidth pixels with alpha 0x80 and black color. With scan length
            // 0, drawRGB reuses that row for every line, so a 320 by screenHeight half-transparent
            // black area is blended over at x, y. The row must hold at least 320 entries, which
            // enqueueMask ensures by storing width 320.
            int maskPixel = 0x80000000;
            int maskRow[] = new int[regionWidth[slot]];
            for(int k1 = 0; k1 < maskRow.length; k1++)
            {
                maskRow[k1] = maskPixel;
            }

            g.drawRGB(maskRow, 0, 0, x, y, 320, Player2.screenHeight, true);
            break;
        case 0: // '\0'
            // Same anchor rule as rectangles: anchor 20 keeps y as the top, and any other anchor
            // moves the top up by the height.
            int roundRectY = destY[slot];
            if(anchor[slot] != 20)
            {
                roundRectY = destY[slot] - cy[slot];
            }
            g.setColor(color[slot]);
            if(fillFlags[slot])
            {
                g.fillRoundRect(destX[slot], roundRectY - Player2.scrollY, cx[slot], cy[slot], arcStart[slot], arcAngle[slot]);
            } else
            {
                g.drawRoundRect(destX[slot], roundRectY - Player2.scrollY, cx[slot], cy[slot], arcStart[slot], arcAngle[slot]);
            }
            break;
        case 1: // '\001'
            int rectY = destY[slot];
            if(anchor[slot] != 20)
            {
                rectY = destY[slot] - cy[slot];
            }
            g.setColor(color[slot]);
            if(fillFlags[slot])
            {
                g.fillRect(destX[slot], rectY - Player2.scrollY, cx[slot], cy[slot]);
            } else
            {
                g.drawRect(destX[slot], rectY - Player2.scrollY, cx[slot], cy[slot]);
            }
            break;
        case 2: // '\002'
            int arcY = destY[slot];
            if(anchor[slot] != 20)
            {
                arcY = destY[slot] - cy[slot];
            }
            g.setColor(color[slot]);
            if(fillFlags[slot])
            {
                g.fillArc(destX[slot], arcY - Player2.scrollY, cx[slot], cy[slot], arcStart[slot], arcAngle[slot]);
            } else
            {
                g.drawArc(destX[slot], arcY - Player2.scrollY, cx[slot], cy[slot], arcStart[slot], arcAngle[slot]);
            }
            break;
        case 3: // '\003'
            g.setColor(color[slot]);
            // The start point is shifted by scrollY, and the end point is passed as stored in cx,
            // cy.
            g.drawLine(destX[slot], destY[slot] - Player2.scrollY, cx[slot], cy[slot]);
            break;
        case 4: // '\004'
            // Appending to an empty buffer turns a null string into the text "null" rather than
            // throwing.
            String str = (new StringBuffer()).append("").append(text[slot]).toString();
            short textX = destX[slot];
            short textY = destY[slot];
            int textAnchor = anchor[slot];
            int textColor = color[slot];
            Graphics g2D2 = g;
            String str2 = str;
            g2D2.setFont(Player2.font);
            // A non-zero color draws once. Color 0 draws the text twice with two clip strips: rows
            // 0 to 19 in the lighter color at the unscrolled y, then rows 8 to 27 in the darker
            // color at the scrolled y. When scrollY is 0, rows 0 to 7 keep the lighter color and
            // later rows are overpainted.
            if (textColor != 0)
            {
                g2D2.setColor(textColor);
                g2D2.drawString(str2, textX, textY - Player2.scrollY, textAnchor);
            }
            else
            {
                g2D2.setClip(0, 0, 320, 20);
                g2D2.setColor(0xffffb415);
                g2D2.drawString(str2, textX, textY, textAnchor);
                g2D2.setClip(0, 8, 320, 20);
                g2D2.setColor(0xffd98000);
                g2D2.drawString(str2, textX, textY - Player2.scrollY, textAnchor);
                // Resets the clip to the full screen, not to whatever clip was active before.
                g2D2.setClip(0, 0, 320, Player2.screenHeight);
            }
            // Drops the string reference once drawn; rendering the same slot again would print
            // "null".
            text[slot] = null;
            break;
        }
    }

    /**
     * Returns a value from 0 to n inclusive; n 5 takes the absolute random value modulo 6.
     */
    public static int randomUpTo(int n)
    {
        return Math.abs(random.nextInt()) % (n + 1);
    }

    /**
     * Order of the bounds does not matter: a 7 and b 3 are swapped and give a value from 3 to 7
     * inclusive.
     */
    public static int randomBetween(int a, int b)
    {
        if(a == b)
        {
            return a;
        }
        if(a > b)
        {
            int t = a;
            a = b;
            b = t;
        }
        return Math.abs(random.nextInt()) % ((b - a) + 1) + a;
    }

    /**
     * Fills a slot exactly as enqueueText does.
     */
    public static void enqueueLabel(byte t, String s, int x, int y, int anchor, int color, int layer)
    {
        text[writeIndex] = s;
        type[writeIndex] = 4;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        DrawQueue.anchor[writeIndex] = anchor;
        DrawQueue.color[writeIndex] = color;
        DrawQueue.layer[writeIndex] = (short)layer;
        advance();
    }

    /**
     * Uses five slots: four black copies shifted one pixel right, left, down and up, then the text
     * in the given color at the center. Every copy uses anchor 17 and layer 9999 whatever was
     * passed, so each call raises queueSize by 5.
     */
    public static void enqueueLabelOutline(byte t, String s, int x, int y, int ignoredAnchor, int ignoredOutline, int color, int ignoredLayer)
    {
        text[writeIndex] = s;
        type[writeIndex] = 4;
        destX[writeIndex] = (short)(x + 1);
        destY[writeIndex] = (short)y;
        anchor[writeIndex] = 17;
        DrawQueue.color[writeIndex] = 0xff000000;
        DrawQueue.layer[writeIndex] = 9999;
        advance();
        text[writeIndex] = s;
        type[writeIndex] = 4;
        destX[writeIndex] = (short)(x - 1);
        destY[writeIndex] = (short)y;
        anchor[writeIndex] = 17;
        DrawQueue.color[writeIndex] = 0xff000000;
        DrawQueue.layer[writeIndex] = 9999;
        advance();
        text[writeIndex] = s;
        type[writeIndex] = 4;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)(y + 1);
        anchor[writeIndex] = 17;
        DrawQueue.color[writeIndex] = 0xff000000;
        DrawQueue.layer[writeIndex] = 9999;
        advance();
        text[writeIndex] = s;
        type[writeIndex] = 4;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)(y - 1);
        anchor[writeIndex] = 17;
        DrawQueue.color[writeIndex] = 0xff000000;
        DrawQueue.layer[writeIndex] = 9999;
        advance();
        text[writeIndex] = s;
        type[writeIndex] = 4;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        anchor[writeIndex] = 17;
        DrawQueue.color[writeIndex] = color;
        DrawQueue.layer[writeIndex] = 9999;
        advance();
    }

    /**
     * Fills a slot exactly as enqueueRect does.
     */
    public static void enqueueBox(byte t, int x, int y, int width, int height, boolean fill, int anchor, int color, int layer)
    {
        DrawQueue.type[DrawQueue.writeIndex] = 1;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        cx[writeIndex] = (short)width;
        cy[writeIndex] = (short)height;
        DrawQueue.anchor[writeIndex] = anchor;
        DrawQueue.color[writeIndex] = color;
        fillFlags[writeIndex] = fill;
        DrawQueue.layer[writeIndex] = (short)layer;
        advance();
    }

    /**
     * Reads a signed byte as 0 to 255: -1 becomes 255, and 127 stays 127.
     */
    public static int toUnsigned(byte b)
    {
        int v = b;
        if(b < 0)
        {
            v += 256;
        }
        return v;
    }

    /**
     * Newton iteration for the floor square root; (n / x + x) >> 1 is the next estimate. The loop
     * stops once the estimate no longer drops. For n 10, x goes 10, 5, 3, and then 3 is returned.
     * Zero and negative input return 0.
     */
    public static long isqrt(long n)
    {
        if(n > 0L)
        {
            long x = n;
            do
            {
                long y = x;
                if(n / x + x >> 1 >= x)
                {
                    return y;
                }
                x = n / x + x >> 1;
            } while(true);
        } else
        {
            return 0L;
        }
    }

    /**
     * Queues a type 7 mask with its width fixed at 320 and anchor 20. The text field is cleared so
     * the slot does not keep a string from earlier use.
     */
    public static void enqueueMask(int x, int y, int width, int height, int image, int layer)
    {
        int w = 320;
        int h = height;
        int a = 20;
        int l = layer;
        int im = image;
        DrawQueue.type[DrawQueue.writeIndex] = 7;
        sourceX[writeIndex] = 0;
        sourceY[writeIndex] = 0;
        regionWidth[writeIndex] = (short)w;
        regionHeight[writeIndex] = (short)h;
        destX[writeIndex] = (short)x;
        destY[writeIndex] = (short)y;
        DrawQueue.layer[writeIndex] = (short)l;
        imageIndex[writeIndex] = (short)im;
        anchor[writeIndex] = a;
        DrawQueue.transform[writeIndex] = 0;
        text[writeIndex] = null;
        advance();
    }

    /**
     * Fills crcTable and allocates the slot pool before any enqueue or render can run.
     */
    static 
    {
        int[][] colorRamps = {
            {4063294, 3735639, 5512561, 6750361, 7866568, 11555048, 13142248, 13351401},
            {2136, 5511, 9383, 13004, 2708735, 4622079, 9224959, 11987711},
            {6771468, 10324224, 11968768, 13153280, 14603008, 15594806, 15530585, 15990187},
            {4525325, 7081229, 10358029, 13050399, 15535373, 16717072, 16743785, 16766910},
            {15872, 1988352, 3830045, 3250432, 5818376, 8972368, 11069576, 14150073},
            {3750201, 6645093, 9145227, 10855845, 12237498, 13158600, 15592941, 16646143}
        };
        // CRC-32 lookup table
        crcTable = new int[256];
        // For each byte value, shifts right eight times and XORs in the constant whenever the bit
        // shifted out was 1.
        for(int n = 0; n < 256; n++)
        {
            int c = n;
            for(int bit = 8; --bit >= 0; )
            {
                if((c & 1) != 0)
                {
                    c >>>= 1;
                    c ^= 0xedb88320;
                } else
                {
                    c >>>= 1;
                }
            }

            crcTable[n] = c;
        }

        writeIndex = 0;
        // All per-slot arrays and queue must share this length, because advance wraps writeIndex
        // at queue.length.
        queue = new int[2000];
        queueSize = 0;
        sourceX = new short[2000];
        sourceY = new short[2000];
        regionWidth = new short[2000];
        regionHeight = new short[2000];
        destX = new short[2000];
        destY = new short[2000];
        cx = new short[2000];
        cy = new short[2000];
        arcStart = new short[2000];
        arcAngle = new short[2000];
        layer = new short[2000];
        imageIndex = new short[2000];
        anchor = new int[2000];
        transform = new byte[2000];
        fillFlags = new boolean[2000];
        color = new int[2000];
        text = new String[2000];
        type = new byte[2000];
        // sine of 0..90 degrees, scaled by 65536
        int[] sineTable = {
        0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252,
        11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336,
        22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772,
        32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243,
        42125, 42995, 43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460,
        50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175,
        56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183,
        61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331,
        64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526,
        65536
        };
        new Hashtable();
    }
}
