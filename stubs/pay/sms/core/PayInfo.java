package pay.sms.core;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK, which is not available. It only lets SmsPayPage run: it has
 * only the members SmsPayPage calls, knows no billing service, and never makes a purchase succeed.
 *
 * getMode() answers a mode that is neither 0 (identity lookup) nor 1 (payment query), so
 * SmsPayPage keeps the SMS addresses and bodies read from /payPoint.txt and calls none of the
 * lookups below. The lookups still answer nothing real if called: empty strings (which
 * SmsPayPage.loadConfig can append and sendSms treats as a failed send) or null (which loadConfig
 * turns into an empty address).
 */
public class PayInfo {
    public PayInfo(MIDlet midlet) {
    }

    /** No billing mode: SmsPayPage's loadConfig has no case for it. */
    public static int getMode() {
        return -1;
    }

    /** No identity is known: every one of the requested values is empty. */
    public static String[] fetchIdentity(int count) {
        String[] values = new String[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = "";
        }
        return values;
    }

    public static String readDeviceCode() {
        return "";
    }

    public static String readDeviceKey() {
        return "";
    }

    public static String readPlatformCode() {
        return "";
    }

    public static String readVersionCode() {
        return "";
    }

    public static String readChannelTag() {
        return "";
    }

    /** No payment service: there is no address or body to send. */
    public String[] queryPayment(int channelType, int channelId) {
        return null;
    }
}
