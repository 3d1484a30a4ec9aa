/*
 * Renders a card-style in-app message into an inflated view tree: inflate looks up each child view
 * and, only when the message type is CARD, binds title and body text, image visibility, primary
 * and secondary buttons, image size limits, the dismiss listener and the background color. The
 * getters then hand the dialog view, the card root, the image view and the dismiss listener to the
 * base renderer's caller. The returned layout listener unregisters itself from the image view on
 * its first global layout pass.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.firebase.inappmessaging.display.internal.layout.BaseModalLayout;
import com.google.firebase.inappmessaging.display.internal.layout.FiamCardView;
import com.google.firebase.inappmessaging.model.MessageType;

import java.util.Map;

/**
 * Responsible for rendering the card type format of the {@link InAppMessage}.
 *
 *
 */
public class CardRenderer extends BaseRenderer {
  public ScrollView bodyScroll;
  public Button primaryButton;
  public Button secondaryButton;
  public ImageView imageView;
  public TextView bodyText;
  public TextView titleText;
  public CardModel cardModel;
  public BaseModalLayout modalLayout;
  public FiamCardView cardView;
  public View.OnClickListener clickListener;

  /** Default Constructor */
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public CardRenderer(
      DataSource dataSource, LayoutInflater inflater, InAppMessage currentlyDisplayedInApp) {
    super(dataSource, inflater, currentlyDisplayedInApp);
  }

  @Override
  @NonNull
  public DataSource getDataSource() {
    return dataSource;
  }

  /**
   * Created once per renderer and returned by every inflate call; as an inner class it reaches
   * imageView through the outer instance.
   */
  public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new RemoveLayoutListener();

  @Override
  @NonNull
  public ViewTreeObserver.OnGlobalLayoutListener inflate(
      Map<CacheKey2, View.OnClickListener> listenerMap, View.OnClickListener dismissListener) {
    // Inflated with no parent, so the caller decides where the root is attached.
    final View root = inflater.inflate(ResourceIds.card, null);
    bodyScroll = (ScrollView) root.findViewById(ViewIds.body_scroll);
    primaryButton = (Button) root.findViewById(ViewIds.primary_button);
    secondaryButton = (Button) root.findViewById(ViewIds.secondary_button);
    imageView = (ImageView) root.findViewById(ViewIds.image_view);
    bodyText = (TextView) root.findViewById(ViewIds.message_body);
    titleText = (TextView) root.findViewById(ViewIds.message_title);
    cardView = (FiamCardView) root.findViewById(ViewIds.card_root);
    modalLayout = (BaseModalLayout) root.findViewById(ViewIds.card_content_root);

    // For any other message type the views are found but left unbound, and cardModel is not set.
    if (message.getMessageType().equals(MessageType.CARD)) {
      cardModel = (CardModel) message;

      bindTexts(cardModel);
      bindImageVisibility(cardModel);
      // bindActions reads the cardModel field assigned above rather than a parameter, so it must
      // run after the cast.
      bindActions(listenerMap);
      applyMaxSize(dataSource);

      setDismissListener(dismissListener);
      applyBackgroundColor(modalLayout, cardModel.getBackgroundHexColor());
    }
    return layoutListener;
  }

  public final void setDismissListener(View.OnClickListener actionListener) {
    // Kept so getDismissListener returns the same listener the card view uses.
    clickListener = actionListener;

    cardView.setDismissListener(actionListener);
  }

  public final void bindTexts(CardModel cardModel) {
    titleText.setText(cardModel.getTitle().getText());
    // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, which
    // aborts the rest of the binding.
    titleText.setTextColor(Color.parseColor(cardModel.getTitle().getHexColor()));

    // The body area is hidden when either the body or its text is null; an empty but non-null
    // string still shows it.
    if (cardModel.getBody() == null || cardModel.getBody().getText() == null) {
      bodyScroll.setVisibility(View.GONE);
      bodyText.setVisibility(View.GONE);
    } else {
      bodyScroll.setVisibility(View.VISIBLE);
      bodyText.setVisibility(View.VISIBLE);

      bodyText.setText(cardModel.getBody().getText());
      bodyText.setTextColor(Color.parseColor(cardModel.getBody().getHexColor()));
    }
  }

  public final void bindActions(Map<CacheKey2, View.OnClickListener> listenerMap) {
    CacheKey2 primaryAction = cardModel.getPrimaryAction();
    CacheKey2 secondaryAction = cardModel.getSecondaryAction();

    // The primary action is treated as required; the map lookup yields null when the map has no
    // listener for that action.
    BaseRenderer.setupButton(primaryButton, primaryAction.getButton());
    setButtonListener(primaryButton, listenerMap.get(primaryAction));
    primaryButton.setVisibility(View.VISIBLE);

    // The secondary button shows only when both the action and its button exist; otherwise GONE
    // removes it from layout.
    if (secondaryAction != null && secondaryAction.getButton() != null) {
      BaseRenderer.setupButton(secondaryButton, secondaryAction.getButton());
      setButtonListener(secondaryButton, listenerMap.get(secondaryAction));
      secondaryButton.setVisibility(View.VISIBLE);
    } else {
      secondaryButton.setVisibility(View.GONE);
    }
  }

  public final void bindImageVisibility(CardModel cardModel) {
    // The view stays visible if either image is set; the image itself is not loaded here.
    if (cardModel.getImage() == null && cardModel.getAlternateImage() == null) {
      imageView.setVisibility(View.GONE);
    } else {
      imageView.setVisibility(View.VISIBLE);
    }
  }

  private void applyMaxSize(DataSource dataSource) {
    imageView.setMaxHeight(dataSource.getMaxImageHeight());
    imageView.setMaxWidth(dataSource.getMaxImageWidth());
  }

  @Override
  @NonNull
  public View getDialogView() {
    return modalLayout;
  }

  @Override
  @NonNull
  public ViewGroup getRootView() {
    return cardView;
  }

  @Override
  @NonNull
  public ImageView getImageView() {
    return imageView;
  }

  @Override
  @NonNull
  public View.OnClickListener getDismissListener() {
    return clickListener;
  }

  public class RemoveLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    @Override
    public void onGlobalLayout() {
      // Unregisters on the first layout pass so later passes do not call it again.
      imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
  }
}
