// Stand-in of the JSR-120 Wireless Messaging API (javax.wireless.messaging), which is not available:
// only the members the game calls. Here just the base type that TextMessage extends.
package javax.wireless.messaging;

public interface Message {
}
