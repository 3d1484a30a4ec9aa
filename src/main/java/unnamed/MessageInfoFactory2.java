/*
 * Single shared MessageInfoFactory for protobuf lite message classes. isSupported accepts any
 * MessageLite subtype. messageInfoFor takes that type's default instance and asks it to build its
 * MessageInfo.
 */
package unnamed;

import com.google.protobuf.MessageLite;

public class MessageInfoFactory2 implements MessageInfoFactory {
  public static final MessageInfoFactory2 INSTANCE = new MessageInfoFactory2();

  public static MessageInfoFactory2 getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean isSupported(Class<?> messageType) {
    return MessageLite.class.isAssignableFrom(messageType);
  }

  @Override
  public MessageInfo messageInfoFor(Class<?> messageType) {
    // Unsupported types fail with IllegalArgumentException before any default-instance lookup.
    if (!MessageLite.class.isAssignableFrom(messageType)) {
      throw new IllegalArgumentException("Unsupported message type: " + messageType.getName());
    }

    try {
      return (MessageInfo) MessageLite.getDefaultInstance(messageType.asSubclass(MessageLite.class))
          .buildMessageInfo();
    } catch (Exception e) {
      // Any failure during lookup, building or the cast is rethrown unchecked, with the type name
      // attached.
      throw new RuntimeException("Unable to get message info for " + messageType.getName(), e);
    }
  }
}
