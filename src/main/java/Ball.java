/**
 * One ball on the table: fields only. Positions and speeds are fixed point (AirHockeyGame.scale
 * units per pixel); every field starts at Java's default.
 */
public final class Ball
{
    /**
     * Every field starts at 0 or false, so a new Ball reads as status 0 (on the table), sprite 0,
     * pocket 0 and visible 0 until its fields are set.
     */
    long x;
    long y;
    int startX;
    int startY;
    /** id: the index in AirHockeyGame.balls (0 cue, 8 the black, 16 the extra ball). */
    int kind;
    /** art and type: 0..15 the numbered balls, 16 the red cross, 17..19 the special balls. */
    int sprite;
    /** 0 on the table, 1 dropping into a pocket, 2 pocketed, 3 rolling to the rack. */
    byte status;
    long speed;
    long dirX;
    long dirY;
    long dirLength;
    long vx;
    long vy;
    int spinPower;
    long spinDirX;
    long spinDirY;
    long spinDirLength;
    long spinX;
    long spinY;
    int sideSpin;
    byte sideSpinSign;
    int travelled;
    /** the pocket it dropped into, 0..5. */
    int pocket;
    byte hitCount;
    byte missCount;
    boolean firstSide;
    byte order;
    byte delay;
    byte pocketStep;
    /** the rolling-sprite cell, 0..12. */
    byte dir;
    byte frameCol;
    byte frameRow;
    long lastX;
    long lastY;
    byte visible;
    byte onTable;
}
