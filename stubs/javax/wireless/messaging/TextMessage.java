// Stand-in of the JSR-120 Wireless Messaging API (javax.wireless.messaging), which is not available:
// only the members the game calls (SmsPayPage.sendSms).
package javax.wireless.messaging;

public interface TextMessage extends Message {
    /**
     * JSR-120 declares setAddress on Message; in this stub only TextMessage has it.
     */
    void setAddress(String addr);

    void setPayloadText(String data);
}
