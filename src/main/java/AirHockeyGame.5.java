import java.util.Vector;

public final class AirHockeyGame {
    private static int unitSize = 1024;
    private static int blockSize = 16 * unitSize;
    public static int levelCount = 9;
    int rowHeight = 56;
    int columns = 9;
    public static int bestScore;
    private static boolean inputEnabled;
    private static int state;
    private static int gameType;
    static int specialTimer;
    public static int coins;
    public static byte[] unlocked = new byte[9];
    public static byte unlockedLevels;
    byte kind;
    public static byte challengesCleared;
    public static int totalScore;
    public static int playCount;
    public static boolean allLevelsUnlocked;
    public static byte option;
    byte[] slots = new byte[9];
    public static byte tutorialSeen;
    public static byte specialActive;
    public static byte[] activeItems = new byte[9];
    private static byte itemCharges;
    public static short[] levelTargets = {200, 220, 260, 280, 300, 320, 400};
    static byte[] levelValues = {23, 26, 28, 31, 34, 37, 40};
    public static short[] itemPrices = {200, 100, 100, 200, 250, 180, 500, 500, 180};
    private static byte menuPage;
    private static byte menuCursor;
    private static int shopCursor;
    private static byte shopDialog;
    private static int resultTimer;
    private static byte resultStep;
    private static byte ballMoved;
    public static byte careerMode;
    private static Vector popups = new Vector<>();
    private static Ball[] balls;
    private static short ballCount;
    private static boolean running;
    private static int endTimer;
    public static byte won;
    private static byte textShown;
    private static int textScroll;
    private static byte[] keysPressed = new byte[10];
    public static int pageCount;
    public static int pageIndex;
    public static int pageDone;
    private static long aimX;
    private static long aimY;
    private static long aimStepX;
    private static long aimStepY;
    private static long moveX;
    private static long moveY;
    private static byte viewToggle;
    private static byte spinMode;
    private static short spinX;
    private static short spinY;
    private static int power;
    private static boolean powerRising;
    private static int shotTimer;
    private static int shotFrame;
    private static int aimMoved;
    private static int maxPower;
    private static boolean cueVisible;
    private static int aimSpeed;
    public static Challenge challenge = new Challenge();
    public static Achievements achievements = new Achievements();
    public static PoolGame game;
    public static GameCanvas canvas;
    public static byte exitRequested;
    private static String message;
    private static byte tipIndex;
    private static byte tipShown;
    private static byte pauseCursor;
    public static short resultFrame;
    private static byte foulStep;
    private static byte foulTimer;
    private static Vector dialogs = new Vector<>();
    private static byte dialogChoice;

    // Key codes: -1..-4 up/down/left/right, -5 fire, -6/-7 soft keys;
    // 116/98/102/104 and 103 are the matching letter keys, 109 confirms.
    public static void handleKey(int key) {
        // a help page waits for confirmation before the next one is shown
        if (pageDone == 1) {
            if (key == -5 || key == 103) {
                pageDone = 0;
                if (pageIndex < pageCount) {
                    pageIndex++;
                }
            }
            return;
        }
        // While a popup is up, keys are ignored until its text has fully shown (textShown == 1).
        if (popups.size() > 0) {
            if (textShown != 1) {
                return;
            }
            // Outside state 2, the soft keys and fire close the popup, up restarts the text
            // scroll, and every key is used up here.
            if (state != 2) {
                switch (key) {
                    case -7:
                    case -6:
                    case -5:
                    case 103:
                        closePopup();
                        return;
                    case -1:
                        textShown = 0;
                        textScroll = 0;
                        break;
                    default:
                        break;
                }
                return;
            }
            // In state 2 any arrow or fire key closes the popup and then falls on to the dialog
            // and game handling, so the same key may also move the ball.
            switch (key) {
                case -7:
                case -6:
                case -5:
                case 103:
                    closePopup();
                    break;
                case -4:
                case -3:
                case -2:
                case -1:
                case 98:
                case 102:
                case 104:
                case 116:
                    closePopup();
                    break;
                default:
                    break;
            }
        }
        // an open dialog decides whether the key also reaches the game
        boolean passKey;
        if (dialogs.size() == 0) {
            passKey = true;
        } else {
            // Only the front dialog takes keys; later ones wait their turn, and the first element
            // of its long array picks the handler below.
            long[] dialog = (long[]) dialogs.elementAt(0);
            dialogKeys:
            switch ((int) dialog[0]) {
                case 0:
                    if (GameCanvas.tutorial.step == 0) {
                        if (key == -5 || key == 103) {
                            canvas.scroll += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (GameCanvas.tutorial.step == 1 && (key == -5 || key == 103)) {
                        dialogs.removeElementAt(0);
                        tutorialSeen = 1;
                        GameCanvas.save(1);
                        passKey = false;
                        break;
                    }
                    passKey = false;
                    break;
                case 1:
                    if (textShown == 0) {
                        if (key == 103 || key == -5) {
                            textScroll += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (textShown == 1) {
                        switch (key) {
                            case -4:
                            case 104:
                                keysPressed[6] = 1;
                                passKey = true;
                                break;
                            case -3:
                            case 102:
                                keysPressed[4] = 1;
                                passKey = true;
                                break;
                            default:
                                passKey = false;
                                break;
                        }
                        break;
                    }
                    passKey = false;
                    break;
                case 2:
                    if (textShown == 0) {
                        if (key == 103 || key == -5) {
                            textScroll += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (textShown == 1) {
                        switch (key) {
                            case -2:
                            case 98:
                                keysPressed[8] = 1;
                                passKey = true;
                                // Down leaves the whole dialog switch with passKey true, while up
                                // only sets its flag and then falls to passKey = false below, so
                                // up never reaches the game from this dialog.
                                break dialogKeys;
                            case -1:
                            case 116:
                                keysPressed[2] = 1;
                                break;
                            default:
                                break;
                        }
                        passKey = false;
                        break;
                    }
                    passKey = false;
                    break;
                case 3:
                    if (key != 103 && key != -5) {
                        passKey = false;
                        break;
                    }
                    if (textShown == 1) {
                        keysPressed[5] = 1;
                        passKey = false;
                        break;
                    }
                    textScroll += 10;
                    passKey = false;
                    break;
                case 4:
                    if (state == 3 && (key == 103 || key == -5)) {
                        dialogs.removeElementAt(0);
                    }
                    passKey = true;
                    break;
                case 5:
                    if (textShown == 0) {
                        if (key == 103 || key == -5) {
                            textScroll += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (textShown == 1) {
                        if (key == 109) {
                            keysPressed[0] = 1;
                            passKey = true;
                            break;
                        }
                        passKey = false;
                        break;
                    }
                    passKey = false;
                    break;
                case 6:
                    if (textShown == 0) {
                        if (key == 103 || key == -5) {
                            textScroll += 10;
                        }
                        passKey = false;
                        break;
                    }
                    if (textShown == 1) {
                        switch (key) {
                            case -4:
                            case 104:
                                keysPressed[6] = 1;
                                passKey = true;
                                break dialogKeys;
                            case -3:
                            case 102:
                                keysPressed[4] = 1;
                                passKey = true;
                                break dialogKeys;
                            case -2:
                            case 98:
                                keysPressed[8] = 1;
                                passKey = true;
                                break dialogKeys;
                            case -1:
                            case 116:
                                keysPressed[2] = 1;
                                passKey = true;
                                break dialogKeys;
                            case 103:
                            case 109:
                                // Confirm is accepted only after all four directions were pressed
                                // at least once in this dialog, since keysPressed slots 2, 8, 4
                                // and 6 are set by up, down, left and right just above.
                                if (keysPressed[2] == 1 && keysPressed[8] == 1 && keysPressed[4] == 1 && keysPressed[6] == 1) {
                                    keysPressed[0] = 1;
                                    passKey = true;
                                    break dialogKeys;
                                }
                                break;
                            default:
                                break;
                        }
                        passKey = false;
                        break;
                    }
                    passKey = false;
                    break;
                case 7:
                    switch (key) {
                        case -6:
                            state = 2;
                            cueVisible = false;
                            startPlacement();
                            ballMoved = 1;
                            // Accepting this dialog spends one item 8, and nothing here checks the
                            // count first.
                            GameCanvas.itemCounts[8]--;
                            // falls through
                        case -7:
                            dialogs.removeElementAt(0);
                            break;
                        default:
                            break;
                    }
                    passKey = false;
                    break;
                case 8:
                    switch (key) {
                        case -7:
                            dialogs.removeElementAt(0);
                            break;
                        case -6:
                            canvas.setScreen((byte) -1);
                            canvas.stopGame();
                            if (gameType != 1) {
                                leaveGame();
                                GameCanvas.resetSession();
                                if (specialActive == 1) {
                                    specialTimer = 0;
                                    specialActive = 0;
                                }
                            } else if (gameType == 1) {
                                quitPractice();
                            }
                            dialogs.removeElementAt(0);
                            break;
                        default:
                            break;
                    }
                    passKey = false;
                    break;
                case 9:
                    switch (key) {
                        case -7:
                            dialogs.removeElementAt(0);
                            Challenge.finish();
                            canvas.setScreen((byte) 28);
                            break;
                        case -6:
                        case -5:
                        case 103:
                            textShown = 0;
                            Challenge.load(Challenge.stage);
                            Challenge.active = 1;
                            Challenge.phase = 3;
                            GameCanvas.screen = 27;
                            if (Challenge.type == 1) {
                                challenge.timer = 0;
                            }
                            challenge.timer = 0;
                            dialogs.removeElementAt(0);
                            break;
                        default:
                            break;
                    }
                    passKey = false;
                    break;
                case 10:
                    switch (key) {
                        case -6:
                        case -5:
                        case 103:
                            if (dialogChoice == 0) {
                                dialogs.removeElementAt(0);
                                break;
                            }
                            if (dialogChoice == 1) {
                                dialogs.removeElementAt(0);
                                running = false;
                                state = 7;
                                endTimer = 0;
                            }
                            break;
                        case -2:
                        case 98:
                            dialogChoice = 1;
                            break;
                        case -1:
                        case 116:
                            dialogChoice = 0;
                            break;
                        default:
                            break;
                    }
                    passKey = false;
                    break;
                default:
                    passKey = false;
                    break;
            }
        }
        // A key held back by a dialog never reaches the game states below.
        if (!passKey) {
            return;
        }
        // During a demo, any key after the first ten demo frames ends it, and no key reaches the
        // game.
        if (game.demoMode == 1) {
            if (game.demoFrames > 10) {
                if (careerMode == 0 && GameCanvas.mode == 3) {
                    game.endDemo();
                    canvas.setScreen((byte) 24);
                    leaveGame();
                    return;
                }
                if (careerMode == 1 && canvas.level < 8) {
                    canvas.setScreen((byte) 25);
                    leaveGame();
                    game.endDemo();
                }
            }
            return;
        }
        // Key 121 is the view toggle, so it is left for state 1 to flip; any other key drops the
        // toggled view, and fire or soft keys are used up by doing so.
        if (viewToggle == 1 && key != 121) {
            viewToggle = 0;
            if (key == -5 || key == 103 || key == -6 || key == -7) {
                return;
            }
        }
        if (!inputEnabled) {
            return;
        }
        if (!running) {
            return;
        }
        // Keys are ignored while an achievement notification is counting down.
        if (Achievements.notificationTimer > 0) {
            return;
        }
        input:
        switch (state) {
            case 0:
                if (Challenge.active == 1 && Challenge.type == 0) {
                    return;
                }
                break;
            case 1:
                // Soft key -7 opens the menu and then still runs through the switch below, which
                // has no -7 case, so the final return follows.
                if (key == -7) {
                    if (spinMode == 1 || dialogs.size() > 0) {
                        return;
                    }
                    state = 5;
                    openMenu();
                    menuPage = 0;
                    menuCursor = 0;
                }
                switch (key) {
                    case -6:
                        if (spinMode == 1) {
                            return;
                        }
                        state = 6;
                        pauseCursor = 0;
                        break input;
                    case -5:
                    case 103:
                        if (viewToggle != 1) {
                            if (spinMode == 0) {
                                state = 3;
                                // Charging starts at a quarter of maxPower and rises from there.
                                power = maxPower / 4;
                                powerRising = true;
                                break input;
                            }
                            exitSpin();
                        }
                        break;
                    case -4:
                    case 104:
                        moveX = 1L;
                        aimMoved = 1;
                        break input;
                    case -3:
                    case 102:
                        moveX = -1L;
                        aimMoved = 1;
                        break input;
                    case -2:
                    case 98:
                        if (spinMode == 0) {
                            aimStepX = 0L;
                            // 1414 / 1000 is about the square root of two; with aimSpeed 10 the
                            // vertical aim step becomes 10 * 1414 / 1000 = 14 in integer math.
                            aimStepY = aimSpeed * 1414 / 1000;
                            break input;
                        }
                        moveY = 1L;
                        aimMoved = 1;
                        break input;
                    case -1:
                    case 116:
                        if (spinMode == 0) {
                            aimStepX = 0L;
                            // The minus applies to aimSpeed before the multiply, so with aimSpeed
                            // 10 this gives -14140 / 1000 = -14, the same size as moving down.
                            aimStepY = -aimSpeed * 1414 / 1000;
                            break input;
                        }
                        moveY = -1L;
                        aimMoved = 1;
                        break input;
                    case 109:
                        if (spinMode == 0) {
                            enterSpin();
                            break input;
                        }
                        exitSpin();
                        break input;
                    case 110:
                        if (gameType == 1) {
                            resetRack();
                            break input;
                        }
                        break;
                    case 114:
                        if (spinMode == 0 && gameType != 3) {
                            state = 5;
                            openMenu();
                            menuPage = 0;
                            menuCursor = 0;
                            menuPage = 1;
                            shopCursor = 0;
                            break input;
                        }
                        break;
                    case 118:
                        break input;
                    case 121:
                        if (viewToggle == 0) {
                            viewToggle = 1;
                            break input;
                        }
                        if (viewToggle == 1) {
                            viewToggle = 0;
                            break input;
                        }
                        break;
                    default:
                        break;
                }
                // Keys that only break the inner switch end here, so they skip the code after the
                // state switch.
                return;
            case 2:
                switch (key) {
                    case -5:
                    case 103:
                        // Confirming has no effect until the ball has been moved at least once
                        // since placement began.
                        if (ballMoved > 0) {
                            // the placed ball may not touch any other ball
                            boolean touching = false;
                            for (int index = 1; index < ballCount; index++) {
                                // Element 2 of the result is 1 when the two balls touch; balls[0]
                                // is the one being placed, so the loop starts at 1.
                                if (measureGap(balls[0].x, balls[0].y, balls[index].x, balls[index].y)[2] == 1L) {
                                    touching = true;
                                    break;
                                }
                            }
                            if (!touching) {
                                state = 1;
                                cueVisible = true;
                                moveX = 0L;
                                moveY = 0L;
                                if (activeItems[8] == 1) {
                                    activeItems[8] = 0;
                                }
                            }
                        }
                        break;
                    case -4:
                    case 104:
                        moveX = 1L;
                        ballMoved = 1;
                        aimMoved = 1;
                        break input;
                    case -3:
                    case 102:
                        moveX = -1L;
                        ballMoved = 1;
                        aimMoved = 1;
                        break input;
                    case -2:
                    case 98:
                        moveY = 1L;
                        ballMoved = 1;
                        aimMoved = 1;
                        break input;
                    case -1:
                    case 116:
                        moveY = -1L;
                        ballMoved = 1;
                        aimMoved = 1;
                        break input;
                    default:
                        break;
                }
                return;
            case 3:
                if (key == -5 || key == 103) {
                    if (tipShown != 0) {
                        tipIndex = -1;
                    }
                    // Releasing below maxPower shoots; at full power the shot becomes a foul
                    // sequence instead (state 15).
                    if (power < maxPower) {
                        byte[] hitFlags = new byte[17];
                        boolean blocked = false;
                        if (Challenge.active != 1) {
                            // The shot is simulated first; a positive result with the wrong kind
                            // of hit shows the banner and goes to state 14 rather than 4, yet
                            // startShot still runs either way.
                            prepareFlags(hitFlags, 1);
                            if (simulateShot(aimX, aimY, power, hitFlags) > 0) {
                                if (gameType != 1) {
                                    if (hitFlags[8] != 1) {
                                        if (spinY != 0 || spinX != 0) {
                                            game.showBanner(0, 186, 40, 50, 2000);
                                            state = 14;
                                            blocked = true;
                                        }
                                    } else {
                                        game.showBanner(0, 186, 40, 50, 2000);
                                        state = 14;
                                        blocked = true;
                                    }
                                } else if (gameType == 1 && (spinY != 0 || spinX != 0)) {
                                    game.showBanner(0, 186, 40, 50, 2000);
                                    state = 14;
                                    blocked = true;
                                }
                            }
                        }
                        if (!blocked) {
                            state = 4;
                        }
                        shotTimer = 0;
                        shotFrame = 0;
                        startShot();
                    } else {
                        state = 15;
                        foulStep = 1;
                        foulTimer = 0;
                    }
                    // Items 0, 1 and 4 are used up by any shot release, foul or not.
                    GameCanvas.itemCounts[0] = 0;
                    GameCanvas.itemCounts[1] = 0;
                    GameCanvas.itemCounts[4] = 0;
                }
                // Soft key -7 drops the charge and goes back to aiming without shooting.
                if (key == -7) {
                    state = 1;
                    power = 0;
                    return;
                }
                break;
            case 5:
                menu:
                switch (menuPage) {
                    case 0:
                        switch (key) {
                            case -7:
                                state = 1;
                                closeMenu();
                                achievements.onMenuClosed();
                                break;
                            case -6:
                            case -5:
                            case 103:
                                switch (menuCursor) {
                                    case 0:
                                        state = 1;
                                        closeMenu();
                                        achievements.onMenuClosed();
                                        break;
                                    case 1:
                                        canvas.openScreen((byte) 16);
                                        break;
                                    case 2:
                                        canvas.openScreen((byte) 15);
                                        break;
                                    case 3:
                                        pushDialog((short) 8, (short) 0, (short) 0, (short) 0, (short) 0, (short) 2000);
                                        break input;
                                    default:
                                        break input;
                                }
                                break;
                            case -2:
                            case 98:
                                // The cursor wraps over the four entries, 3 down to 0 and 0 up to
                                // 3.
                                menuCursor = (byte) (++menuCursor % 4);
                                break;
                            case -1:
                            case 116:
                                menuCursor = (byte) (menuCursor > 0 ? menuCursor - 1 : 3);
                                break;
                            default:
                                break input;
                        }
                        break;
                    case 1:
                        // item shop: eight slots in two rows of four
                        if (shopDialog == -1) {
                            // The shop shows items 0 to 6 and 8, so item 7 is never offered;
                            // shopCursor 7 maps to item 8.
                            byte item = new byte[]{0, 1, 2, 3, 4, 5, 6, 8}[shopCursor];
                            switch (key) {
                                case -7:
                                    menuPage = 0;
                                    state = 1;
                                    closeMenu();
                                    achievements.onMenuClosed();
                                    break;
                                case -6:
                                case -5:
                                case 103:
                                    // Outside gameType 1, an unlocked item that isn't active yet
                                    // opens the buy dialog, and a locked one shows a message
                                    // dialog instead.
                                    if (gameType != 1) {
                                        if (unlocked[item] == 1) {
                                            byte selected = new byte[]{0, 1, 2, 3, 4, 5, 6, 8}[shopCursor];
                                            if (activeItems[selected] == 0) {
                                                shopDialog = 0;
                                            }
                                            break;
                                        }
                                        message = "\u672a\u83b7\u5f97";
                                        shopDialog = 1;
                                        break;
                                    }
                                    // In gameType 1 only item 8 can be used here, taken from the
                                    // owned count rather than bought with coins.
                                    if (gameType == 1 && item == 8 && GameCanvas.itemCounts[item] >= 1) {
                                        GameCanvas.itemCounts[item]--;
                                        activeItems[item] = 1;
                                    }
                                    break input;
                                case -4:
                                case 104:
                                    shopCursor = ++shopCursor % 8;
                                    break;
                                case -3:
                                case 102:
                                    shopCursor = shopCursor > 0 ? shopCursor - 1 : 7;
                                    break;
                                case -2:
                                case 98:
                                    // Up and down both switch rows, so cursor 2 goes to 6 and 6
                                    // back to 2.
                                    shopCursor = shopCursor >= 4 ? shopCursor - 4 : shopCursor + 4;
                                    break;
                                case -1:
                                case 116:
                                    shopCursor = shopCursor >= 4 ? shopCursor - 4 : shopCursor + 4;
                                    break;
                                default:
                                    break input;
                            }
                            break;
                        }
                        if (shopDialog == 0) {
                            byte item = new byte[]{0, 1, 2, 3, 4, 5, 6, 8}[shopCursor];
                            switch (key) {
                                case -7:
                                    shopDialog = -1;
                                    break;
                                case -6:
                                case -5:
                                case 103:
                                    // A buy goes through only for an item not yet active with
                                    // enough coins; on success the dialog closes and an effect
                                    // starts at that slot.
                                    if (activeItems[item] == 0 && coins >= itemPrices[item]) {
                                        // Cursor 1 is item 1, which gets three charges when
                                        // bought.
                                        if (shopCursor == 1) {
                                            itemCharges = 3;
                                        }
                                        coins -= itemPrices[item];
                                        shopDialog = -1;
                                        achievements.onPurchase();
                                        // Effect position from the slot grid: columns are 37 apart
                                        // from x 47, rows 36 apart from y 81, plus 16 to centre.
                                        // Cursor 5 gives x 47 + 1 * 37 + 16 = 100 and y 81 + 36 +
                                        // 16 = 133.
                                        PoolGame.addEffect((short) 2, (short) (47 + shopCursor % 4 * 37 + 16),
                                                (short) (81 + shopCursor / 4 * 36 + 16), (short) 0, (short) (item + 1),
                                                (short) 1003);
                                        break menu;
                                    }
                                    // Too few coins shows notice 4 and keeps the dialog open.
                                    if (coins < itemPrices[item]) {
                                        GameCanvas.notice.show(4);
                                        break menu;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break input;
                        }
                        if (shopDialog == 1) {
                            switch (key) {
                                case -7:
                                case -6:
                                case -5:
                                case 103:
                                    shopDialog = -1;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                {
                    // Pause entries: 2 in gameType 3, 4 in gameType 1 (which adds the rack reset),
                    // else 3; the cursor wraps within this count.
                    int optionCount = 0;
                    if (gameType == 3) {
                        optionCount = 2;
                    } else if (gameType != 1) {
                        optionCount = 3;
                    } else if (gameType == 1) {
                        optionCount = 4;
                    }
                    switch (key) {
                        case -7:
                            state = 1;
                            pauseCursor = 0;
                            break;
                        case -6:
                        case -5:
                        case 103:
                            switch (pauseCursor) {
                                case 0:
                                    if (spinMode == 0) {
                                        enterSpin();
                                    } else {
                                        exitSpin();
                                    }
                                    state = 1;
                                    pauseCursor = 0;
                                    return;
                                case 1:
                                    // In gameType 3 the second entry toggles the view, since that
                                    // mode has no shop entry.
                                    if (gameType == 3) {
                                        if (viewToggle == 0) {
                                            viewToggle = 1;
                                        } else if (viewToggle == 1) {
                                            viewToggle = 0;
                                        }
                                        state = 1;
                                        pauseCursor = 0;
                                        break;
                                    }
                                    pauseCursor = 0;
                                    state = 5;
                                    openMenu();
                                    menuPage = 0;
                                    menuCursor = 0;
                                    menuPage = 1;
                                    shopCursor = 0;
                                    return;
                                case 2:
                                    if (viewToggle == 0) {
                                        viewToggle = 1;
                                    } else if (viewToggle == 1) {
                                        viewToggle = 0;
                                    }
                                    state = 1;
                                    pauseCursor = 0;
                                    return;
                                case 3:
                                    resetRack();
                                    state = 1;
                                    pauseCursor = 0;
                                    break;
                                default:
                                    break;
                            }
                            break input;
                        case -2:
                        case 98:
                            pauseCursor = (byte) (++pauseCursor % optionCount);
                            break input;
                        case -1:
                        case 116:
                            pauseCursor = (byte) (pauseCursor > 0 ? pauseCursor - 1 : optionCount - 1);
                            break input;
                        default:
                            break;
                    }
                    return;
                }
            case 8:
                switch (key) {
                    case -5:
                    case 103:
                        // A win unlocks achievement 0; in career mode further ones follow, each
                        // only if no notification is showing by then, so at most one career unlock
                        // can land per press.
                        if (won != 0) {
                            Achievements.unlock(0);
                            if (careerMode == 1 && Achievements.notificationTimer == 0 && canvas.level >= 1 && canvas.level < 8) {
                                // Career levels 1 to 7 map to achievements 29 to 35.
                                Achievements.unlock(canvas.level + 28);
                            }
                            if (careerMode == 1 && Achievements.notificationTimer == 0 && canvas.level == 0) {
                                Achievements.unlock(18);
                            }
                            if (careerMode == 1 && Achievements.notificationTimer == 0 && canvas.level == 7) {
                                Achievements.unlock(19);
                            }
                        }
                        // The result screen starts only once no notification is pending; otherwise
                        // the next press tries again.
                        if (Achievements.notificationTimer == 0) {
                            state = 13;
                            resultTimer = 0;
                            resultStep = 0;
                            resultFrame = 0;
                            if (SoundPlayer.volume != 0) {
                                if (won != 0) {
                                    SoundPlayer.playTrack(2, 1);
                                    break input;
                                }
                                SoundPlayer.playTrack(3, 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 10:
                switch (Challenge.phase) {
                    case 4:
                        switch (key) {
                            case -5:
                            case 103:
                                if (textShown == 1) {
                                    // Challenge types 0 and 2 restart the current stage right
                                    // away; type 1 asks first through dialog 9.
                                    if (Challenge.type == 0 || Challenge.type == 2) {
                                        textShown = 0;
                                        Challenge.load(Challenge.stage);
                                        Challenge.active = 1;
                                        Challenge.phase = 3;
                                        GameCanvas.screen = 27;
                                        if (Challenge.type == 1) {
                                            challenge.timer = 0;
                                        }
                                        challenge.timer = 0;
                                        return;
                                    }
                                    if (Challenge.type == 1) {
                                        pushDialog((short) 9, (short) 0, (short) 0, (short) 0, (short) 0, (short) 2000);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break input;
                    case 5:
                        switch (key) {
                            case -5:
                            case 103:
                                textShown = 1;
                                switch (Challenge.type) {
                                    case 0:
                                        textShown = 0;
                                        // Cleared stages count up to 20; achievements unlock at 5,
                                        // 10 and 20, and stage 20 loads nothing more.
                                        Challenge.stage++;
                                        challengesCleared++;
                                        GameCanvas.save(1);
                                        if (Challenge.stage == 5) {
                                            Achievements.unlock((int) Achievements.firstChallenges);
                                        } else if (Challenge.stage == 10) {
                                            Achievements.unlock((int) Achievements.moreChallenges);
                                        } else if (Challenge.stage == 20) {
                                            Achievements.unlock((int) Achievements.allChallenges);
                                        }
                                        if (Challenge.stage < 20) {
                                            Challenge.load(Challenge.stage);
                                            Challenge.active = 1;
                                            Challenge.phase = 3;
                                            GameCanvas.screen = 27;
                                        }
                                        break;
                                    case 1:
                                        Challenge.finish();
                                        canvas.setScreen((byte) 28);
                                        // Clearing a type 1 challenge unlocks the item tied to the
                                        // current level.
                                        unlocked[itemForLevel(canvas.level)] = 1;
                                        GameCanvas.save(1);
                                        Achievements.onChallengeComplete();
                                        break;
                                    case 2:
                                        Challenge.finish();
                                        canvas.setScreen((byte) 21);
                                        if (SoundPlayer.volume != 0) {
                                            SoundPlayer.playTrack(1, -1);
                                        }
                                        unlocked[itemForLevel(0)] = 1;
                                        unlockedLevels = 2;
                                        specialTimer = 0;
                                        specialActive = 0;
                                        GameCanvas.save(1);
                                        break;
                                    default:
                                        break;
                                }
                                challenge.timer = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case 13:
                if (Achievements.notificationTimer == 0) {
                    if (resultStep == 0) {
                        switch (key) {
                            case -7:
                                // Soft key -7 adds 20000 to the result timer so the result
                                // animation can be skipped.
                                resultTimer += 20000;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        case -6:
                        case -5:
                            game.pending = 0;
                            if (GameCanvas.mode == 3) {
                                game.queue(2010);
                            } else if (careerMode == 1 && canvas.level < 8) {
                                if (won == 0) {
                                    canvas.switchScreen((byte) 25);
                                    leaveGame();
                                } else if (won == 1) {
                                    // A win raises unlockedLevels only when won on the newest open
                                    // level; allLevelsUnlocked is set once it reaches levelCount.
                                    if (canvas.level == unlockedLevels - 1) {
                                        if (unlockedLevels < levelCount) {
                                            if (++unlockedLevels == levelCount) {
                                                allLevelsUnlocked = true;
                                            }
                                            unlocked[itemForLevel(canvas.level)] = 1;
                                        }
                                        GameCanvas.save(1);
                                        // After saving, the next game starts with the item tied to
                                        // the level just won.
                                        game.startLevel((int) itemForLevel(canvas.level));
                                    } else {
                                        canvas.setScreen((byte) 25);
                                        leaveGame();
                                    }
                                }
                            } else if (careerMode == 1 && canvas.level == 8) {
                                if (won == 0) {
                                    canvas.bonusRound = 0;
                                    canvas.switchScreen((byte) 25);
                                } else if (won == 1) {
                                    // Level 8 runs up to three bonus rounds; a loss resets
                                    // bonusRound to 0.
                                    if (canvas.bonusRound < 3) {
                                        canvas.bonusRound++;
                                        canvas.startBonus(canvas.bonusRound);
                                    }
                                    canvas.refresh();
                                }
                                leaveGame();
                            } else {
                                if (won == 1) {
                                    canvas.openScreen((byte) -1);
                                } else if (won == 0) {
                                    canvas.switchScreen((byte) -1);
                                }
                                leaveGame();
                            }
                            // Progress is saved on every path out of the result screen.
                            GameCanvas.save(1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 17:
                switch (key) {
                    case -6:
                    case -5:
                    case 103:
                        // Confirming here only sets exitRequested; the exit itself is left to
                        // whatever code reads that flag.
                        exitRequested = 1;
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }
}
