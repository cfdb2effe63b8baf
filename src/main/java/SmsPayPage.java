/*
 * Shows an SMS purchase confirmation page for in-game items and sends the billing text messages.
 * The constructor loads every pay point from a resource and builds each item's message body,
 * address, message count and confirmation text according to the pay mode. selectItem sets the
 * shared static selected index that paint, handleKey and sendSms all read, so it must run before
 * the page is shown. Once the confirm key opens the dialog, paint drives a tick counter: it starts
 * a worker thread that calls sendSms, shows the result, then at tick 40 counts down the remaining
 * messages and grants the item.
 */
import pay.sms.core.PayInfo;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPayPage implements Runnable {
    /**
     * Created in the constructor and used by loadConfig in mode 1 to query a message body and
     * address for each item.
     */
    PayInfo payInfo;
    private static String imsi;
    private static String channelId = "83";
    private static String productCode = "154";
    private static String modelName = "Z600";
    private static String deviceCode;
    private static String deviceKey;
    private static String platformCode;
    private static String versionCode;
    private static String channelTag;
    private static String serviceType;
    private static String orderSeq;
    /**
     * Holds the second identity value from fetchIdentity; in mode 0 it replaces every item's
     * configured address.
     */
    private static String smsAddress;
    /**
     * Read from PayInfo.getMode(). Mode 0 builds message bodies locally, while mode 1 asks payInfo
     * for a body and address and charges the full price in one message.
     */
    private int mode;
    /**
     * Shared by the paint thread and the worker thread. Paint clears it before starting the
     * worker, and run sets it back once the send finishes, which releases tick 6.
     */
    private static boolean idle = true;
    private Thread worker = null;
    private static byte[] itemTypes;
    /**
     * Messages still to send for each item; paint decrements it after each successful send.
     */
    static byte[] smsCounts;
    private static String[] itemNames;
    private static String[] confirmTexts;
    private static byte[] prices;
    private static byte[] unitPrices;
    private static String[] smsBodies;
    private static String[] smsAddresses;
    private static byte[] resetOnBuy;
    private static boolean confirmLast;
    private static boolean showFee;
    /**
     * Dialog progress counter, advanced once per paint. Tick 5 starts the send, 6 waits for it, 20
     * switches to the result label, and 40 applies the outcome.
     */
    private int waitTicks;
    private static int selected;
    private boolean dialogOpen;
    private int pageCount;
    private int pageIndex;
    /**
     * Result of the last sendSms call, read by paint from tick 20 onward to pick the label and
     * decide between granting the item and leaving the page.
     */
    private static boolean sendOk = true;
    private int linesPerPage = 11;
    private int charsPerLine = 11;

    public SmsPayPage() {
        payInfo = new PayInfo(GameMIDlet.instance);
        mode = PayInfo.getMode();
        // loadConfig branches on mode, so mode has to be read first.
        loadConfig();
    }

    // The first two lines hold flags, every further line is one '#'-separated pay point.
    private void loadConfig() {
        String text = Player2.readText("/payPoint.txt");
        String[] lines = Player2.split(text, "\n");
        confirmLast = Player2.split(lines[0], "=")[1].equals("true");
        showFee = Player2.split(lines[1], "=")[1].equals("true");
        // The count excludes the two flag lines, so a file with five lines yields three pay
        // points.
        int count = lines.length - 2;
        smsCounts = new byte[count];
        unitPrices = new byte[count];
        smsBodies = new String[count];
        smsAddresses = new String[count];
        itemTypes = new byte[count];
        prices = new byte[count];
        resetOnBuy = new byte[count];
        itemNames = new String[count];
        confirmTexts = new String[count];
        for (int i = 0; i < count; i++) {
            String[] fields = Player2.split(lines[i + 2], "#");
            unitPrices[i] = Byte.parseByte(fields[0]);
            smsBodies[i] = fields[1];
            smsAddresses[i] = fields[2];
            itemTypes[i] = Byte.parseByte(fields[3]);
            prices[i] = Byte.parseByte(fields[4]);
            resetOnBuy[i] = Byte.parseByte(fields[5]);
            itemNames[i] = fields[6];
            // Messages needed equal price divided by unit price, for example 6 / 2 gives 3. In
            // mode 0, item 0 always divides by 2, and this same divisor rule is repeated wherever
            // the count is recomputed.
            smsCounts[i] = (byte) (prices[i] / (i == 0 && mode == 0 ? 2 : unitPrices[i]));

            switch (mode) {
                case 0:
                    switch (itemTypes[i]) {
                        case 0:
                        case 20:
                            // serviceType is static and reset nowhere, so an item type not listed
                            // here keeps the value left by the previous item.
                            serviceType = "03";
                            break;
                        case 2:
                            serviceType = "02";
                            break;
                        case 5:
                        case 10:
                        case 80:
                            serviceType = "01";
                            break;
                        case 6:
                            serviceType = "06";
                            break;
                    }
                    String[] identity = PayInfo.fetchIdentity(2);
                    imsi = identity[0];
                    smsAddress = identity[1];
                    deviceCode = PayInfo.readDeviceCode();
                    deviceKey = PayInfo.readDeviceKey();
                    platformCode = PayInfo.readPlatformCode();
                    versionCode = PayInfo.readVersionCode();
                    channelTag = PayInfo.readChannelTag();
                    // Pads the order sequence to two digits, so item 3 gives "03" and item 12
                    // gives "12".
                    if (i < 10) {
                        orderSeq = "0".concat(Integer.toString(i));
                    } else {
                        orderSeq = Integer.toString(i);
                    }
                    smsAddresses[i] = smsAddress;
                    // Builds the mode 0 body as space-separated fields: identity, the fixed
                    // channel/product/model codes, the device values, the service type and order
                    // sequence, and finally the model name again.
                    StringBuffer sb = new StringBuffer();
                    sb.append(imsi);
                    sb.append(" ");
                    sb.append(channelId);
                    sb.append(" ");
                    sb.append(productCode);
                    sb.append(" ");
                    sb.append(modelName);
                    sb.append(" ");
                    sb.append(deviceCode);
                    sb.append(" ");
                    sb.append(deviceKey);
                    sb.append(" ");
                    sb.append(platformCode);
                    sb.append(" ");
                    sb.append(versionCode);
                    sb.append(" ");
                    sb.append(channelTag);
                    sb.append(" ");
                    sb.append(serviceType);
                    sb.append(" ");
                    sb.append(orderSeq);
                    sb.append(" ");
                    sb.append(modelName);
                    smsBodies[i] = sb.toString();
                    break;

                case 1:
                    // In mode 1 the whole price goes in a single message, so the unit price
                    // becomes the price and the count becomes 1.
                    unitPrices[i] = prices[i];
                    smsCounts[i] = 1;
                    int channelType;
                    switch (itemTypes[i]) {
                        case 0:
                        case 20:
                        case 2:
                        default:
                            channelType = 4;
                            break;
                        case 5:
                        case 10:
                        case 80:
                            channelType = 1;
                            break;
                        case 6:
                            channelType = 2;
                            break;
                    }
                    String[] paymentInfo = payInfo.queryPayment(channelType, Integer.parseInt(channelId));
                    // A null answer leaves an empty address, which makes sendSms report failure
                    // without opening a connection.
                    if (paymentInfo == null) {
                        smsBodies[i] = "";
                        smsAddresses[i] = "";
                    } else {
                        smsBodies[i] = paymentInfo[0];
                        smsAddresses[i] = paymentInfo[1];
                    }
                    break;
            }
            // Confirmation text quotes the total price, the message count and the per-message
            // price. The per-message price uses the same item-0 divisor rule as the count.
            String confirm = "共需".concat(String.valueOf(String.valueOf(prices[i]))).concat("元，需发送").concat(String.valueOf(String.valueOf(smsCounts[i]))).concat("条短信，").concat(String.valueOf(String.valueOf(i == 0 && mode == 0 ? 2 : unitPrices[i]))).concat("元/条（不含通信费）,是否发送？");
            if (showFee) {
                confirmTexts[i] = fields[7].concat(String.valueOf(String.valueOf(confirm)));
            } else {
                confirmTexts[i] = fields[7].concat(String.valueOf(String.valueOf(confirm)));
            }
        }
    }

    /**
     * Passing -1 only clears the page state, keeping the current item and screen. paint uses this
     * to stay on the page for the next message of a multi-message purchase.
     */
    public final void selectItem(int index) {
        if (index != -1) {
            Player2.board.setScreen((byte) 99);
            selected = index;
        }
        resetState();
    }

    /**
     * Closes the dialog and returns to the first page with the tick counter at 0.
     */
    private void resetState() {
        dialogOpen = false;
        pageCount = 0;
        pageIndex = 0;
        waitTicks = 0;
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        DrawQueue.fillBackground(g, 0);
        DrawQueue.enqueueImage(118, 0, 0, 20, (byte) 0, 0);
        DrawQueue.enqueueMask(0, Player2.scrollY, 320, Player2.screenHeight, Integer.MIN_VALUE, 1);
        String displayText = confirmTexts[selected];
        // Recomputes the full message count. When fewer messages remain than needed, the text
        // switches to a progress message: for example, need 3 with 2 left reads as 1 sent,
        // continue with message 2.
        int needCount = prices[selected] / (selected == 0 && mode == 0 ? 2 : unitPrices[selected]);
        if (smsCounts[selected] != needCount) {
            displayText = "您选择了[".concat(String.valueOf(String.valueOf(itemNames[selected]))).concat("]功能，需要花费").concat(String.valueOf(String.valueOf(prices[selected]))).concat("元，发送").concat(String.valueOf(String.valueOf(needCount))).concat("条短信, ").concat(String.valueOf(String.valueOf(selected == 0 && mode == 0 ? 2 : unitPrices[selected]))).concat("元/条（不含通信费）。您已经发送了").concat(String.valueOf(String.valueOf(needCount - smsCounts[selected]))).concat("条短信，是否继续发送第").concat(String.valueOf(String.valueOf(needCount - smsCounts[selected] + 1))).concat("条？");
        }
        String[] lines = Player2.wrapText(displayText, charsPerLine);
        // Ceiling division of lines into pages: 23 wrapped lines at 11 per page gives (22 / 11) +
        // 1 = 3 pages.
        pageCount = (lines.length - 1) / linesPerPage + 1;
        if (pageIndex >= pageCount || pageIndex < 0) {
            // Wraps an out-of-range page index back into range, for example -1 with 3 pages
            // becomes 2.
            pageIndex = (pageIndex + pageCount) % pageCount;
        }
        int startLine = pageIndex * linesPerPage;
        for (int i = 0; i < linesPerPage && startLine + i < lines.length; i++) {
            DrawQueue.enqueueLabel((byte) 4, lines[startLine + i], offsetX + 1 + 160, offsetY + 1 + 10 + i * 19, 17, 16777215, 7010);
        }
        // The left and right arrows appear only when an earlier or later page exists, and their
        // colour alternates every third frame.
        if (pageIndex != 0) {
            DrawQueue.enqueueText((byte) 4, "<<", offsetX + 160 - 1, offsetY + Player2.screenHeight - 1, 40, GameMIDlet.frameCount % 3 == 0 ? 16777215 : 16711680, 7010);
        }
        if (pageIndex != pageCount - 1) {
            DrawQueue.enqueueText((byte) 4, ">>", offsetX + 160 + 1, offsetY + Player2.screenHeight - 1, 36, GameMIDlet.frameCount % 3 == 0 ? 16777215 : 16711680, 7010);
        }
        if (dialogOpen) {
            // Three panels, each offset by one pixel, are stacked to draw the dialog box.
            Player2.board.drawPanel(1, offsetX + 160 - 60, offsetY + Player2.screenHeight / 2 - 10 - 5, 133, 41, 8150, true);
            Player2.board.drawPanel(1, offsetX + 160 - 60 + 1, offsetY + Player2.screenHeight / 2 - 10 + 1 - 5, 133, 41, 8150, true);
            Player2.board.drawPanel(1, offsetX + 160 - 60 + 2, offsetY + Player2.screenHeight / 2 - 10 + 2 - 5, 133, 41, 8150, true);
            if (waitTicks == 5) {
                // the message goes out on a worker thread; tick 6 is held until it is done
                idle = false;
                worker = new Thread(this);
                worker.start();
                try {
                    GameMIDlet.instance.repaintThread.wait();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                waitTicks++;
            } else if (waitTicks != 6 || idle) {
                waitTicks++;
            }
            if (waitTicks < 20) {
                DrawQueue.enqueueLabelOutline((byte) 4, "请稍候", offsetX + 160, offsetY + (Player2.screenHeight >> 1), 17, 0, 65280, 9999);
            } else {
                DrawQueue.enqueueLabelOutline((byte) 4, sendOk ? "发送成功" : "发送失败", offsetX + 160, offsetY + (Player2.screenHeight >> 1), 17, 0, 16711680, 9999);
            }
            if (waitTicks >= 40) {
                if (sendOk) {
                    // Each success uses up one message. The item is granted only when the count
                    // reaches zero.
                    smsCounts[selected]--;
                    if (smsCounts[selected] <= 0) {
                        // Applies the purchase by item type, adding coins or shots, changing
                        // screens, or resetting and saving the board state.
                        switch (itemTypes[selected]) {
                            case 0:
                                Player2.bonusCoins += 20;
                                Player2.nextScreen = Player2.returnScreen;
                                break;
                            case 5:
                                AirHockeyGame.board.setScreen((byte) 32);
                                AirHockeyGame.board.grantItem(Player2.selectedItem);
                                break;
                            case 6:
                                AirHockeyGame.coinCount += 10000;
                                Player2.showMessage("购买成功,附赠2000金钱,请尽快存档！");
                                Player2.nextScreen = Player2.returnScreen;
                                break;
                            case 10:
                                Player2.board.setScreen((byte) 25);
                                Player2.board.level = 1;
                                Player2.refreshFlag = 1;
                                Player2.resumeFlag = true;
                                Player2.save(1);
                                Player2.board.pending = 0;
                                Player2.board.count = 0;
                                Player2.save(1);
                                break;
                            case 20:
                                AirHockeyGame.shotsLeft += 10;
                                Player2.nextScreen = Player2.returnScreen;
                                break;
                            case 80:
                                Player2.board.setScreen(Player2.returnScreen);
                                break;
                        }
                        if (SoundPlayer.nVolume != 0) {
                            SoundPlayer.resume();
                        }
                        // When the reset flag is set, restores the full message count so the item
                        // can be bought again.
                        if (resetOnBuy[selected] != 0) {
                            smsCounts[selected] = (byte) (prices[selected] / (selected == 0 && mode == 0 ? 2 : unitPrices[selected]));
                        }
                        Player2.save(1);
                    } else {
                        // More messages remain, so the dialog closes and the page stays up showing
                        // the progress text for the next send.
                        selectItem(-1);
                        waitTicks = 0;
                    }
                    Player2.save(1);
                } else {
                    // A failed send leaves the page through the same per-type screen change as the
                    // back key.
                    navigateAfter();
                }
                resetState();
            }
        }
        // When confirmLast is set, the confirm label appears only on the last page, matching the
        // check in handleKey.
        if (!confirmLast || pageIndex == pageCount - 1) {
            DrawQueue.enqueueText((byte) 4, "确定", offsetX + 2, offsetY + Player2.screenHeight - 2, 36, 16775337, 7500);
        }
        DrawQueue.enqueueText((byte) 4, "返回", 320 + offsetX - 2, offsetY + Player2.screenHeight - 2, 40, 16775337, 7500);
    }

    public final void handleKey(int keyCode) {
        // Keys are ignored while the dialog is open, so paging or leaving cannot interrupt a send
        // in progress.
        if (dialogOpen) {
            return;
        }
        switch (keyCode) {
            // Leaves the page with the per-type screen change in navigateAfter.
            case -7:
                navigateAfter();
                return;
            // Opens the dialog that starts the send sequence in paint.
            case -6:
                if (!confirmLast || pageIndex == pageCount - 1) {
                    dialogOpen = true;
                    return;
                }
                return;
            // Both this key pair and the next one page forward, stopping at the last page without
            // wrapping.
            case -5:
            case 103:
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                    return;
                }
                return;
            case -4:
            case 104:
                if (pageIndex < pageCount - 1) {
                    pageIndex++;
                    return;
                }
                return;
            // Pages back, stopping at the first page.
            case -3:
            case 102:
                if (pageIndex > 0) {
                    pageIndex--;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void run() {
        // Loops only while idle is false and sets it true after one send, so each start sends
        // exactly one message.
        while (!idle) {
            sendSms();
            try {
                // Wakes the paint side that is waiting on the repaint thread once the send is
                // done.
                GameMIDlet.instance.repaintThread.notifyAll();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            idle = true;
        }
    }

    private static boolean sendSms() {
        // A blank address fails at once, covering a mode 1 query that returned nothing.
        if (smsAddresses[selected].trim().equals("")) {
            sendOk = false;
            return false;
        }
        sendOk = true;
        try {
            String address = "sms://".concat(String.valueOf(String.valueOf(smsAddresses[selected])));
            String body = smsBodies[selected];
            MessageConnection conn = (MessageConnection) Connector.open(address);
            try {
                TextMessage msg = (TextMessage) conn.newMessage("text");
                msg.setAddress(address);
                msg.setPayloadText(body);
                conn.send(msg);
            } finally {
                // The connection is closed even when building or sending the message throws.
                conn.close();
            }
        } catch (Exception e) {
            // Any exception, including a failed cast or a send error, is reported as a failed
            // send.
            sendOk = false;
            e.printStackTrace();
            System.out.println("message null");
        }
        return sendOk;
    }

    private static void navigateAfter() {
        // Picks the screen to return to for each item type. Types not listed here change no
        // screen.
        switch (itemTypes[selected]) {
            case 0:
                Player2.board.setScreen(Player2.returnScreen);
                break;
            case 5:
                Player2.board.setScreen((byte) 0);
                break;
            case 6:
                Player2.board.setScreen(Player2.returnScreen);
                break;
            case 10:
                Player2.board.setScreen((byte) 0);
                break;
            case 20:
                Player2.board.setScreen((byte) 0);
                break;
            case 80:
                Player2.board.setScreen((byte) 0);
                break;
        }
    }
}
