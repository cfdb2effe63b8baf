// Stand-in of the JSR-120 Wireless Messaging API (javax.wireless.messaging), which is not available:
// only the members the game calls (SmsPayPage.sendSms). The host (MicroEmulator) has no "sms"
// connection, so Connector.open("sms://...") throws there and every send fails.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
