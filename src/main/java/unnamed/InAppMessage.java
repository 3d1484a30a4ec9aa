/*
 * Abstract holder for an in-app message's content, message type and optional string extras, all
 * set by the constructor.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.firebase.inappmessaging.model.MessageType;

import java.util.Map;

public abstract class InAppMessage {

  public InAppContent content;

  public MessageType messageType;

  /**
   * The constructor does not set this, so getCampaignMetadata returns null until the field is
   * assigned directly.
   */
  @Deprecated
  public CampaignMetadata campaignMetadata;

  @Nullable
  public Map<String, String> extras;

  public InAppMessage(
      InAppContent content,
      MessageType messageType,
      Map<String, String> extras) {

    this.content = content;
    this.messageType = messageType;
    this.extras = extras;
  }

  @Nullable
  public InAppContent getContent() {
    return content;
  }

  @Deprecated
  @Nullable
  public CampaignMetadata getCampaignMetadata() {
    return campaignMetadata;
  }

  @Nullable
  public MessageType getMessageType() {
    return messageType;
  }
}
