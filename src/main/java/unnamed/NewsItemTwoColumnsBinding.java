/*
 * Holds typed references to every view of the two-column news item layout, with one news entry per
 * side. inflate builds the view tree and hands it to bind. bind looks up each child by id in a
 * fixed order and stops at the first one that is absent, throwing with that id's resource name.
 * The constructor only stores what bind found, so every field is non-null when created through
 * bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;
import com.makeramen.roundedimageview.RoundedImageView;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

/**
 * A view binding for {@code R.layout.item_news_2columns} layout.
 */
public final class NewsItemTwoColumnsBinding implements ViewBinding {
  /**
   * Top-level view of the layout. bind casts the root it receives to FrameLayout, so that root
   * must be one.
   */
  @NonNull
  public final FrameLayout root;

  /**
   * This and the next two fields are the left entry's image, date and text; the right entry's
   * three fields mirror them below.
   */
  @NonNull
  public final RoundedImageView leftNewsImage;

  @NonNull
  public final TextView leftNewsPublishedDate;

  @NonNull
  public final TextView leftNewsText;

  @NonNull
  public final LinearLayout newsLayoutDescriptionLeft;

  @NonNull
  public final LinearLayout newsLayoutDescriptionRight;

  @NonNull
  public final LinearLayout newsLayoutSide;

  @NonNull
  public final RoundedImageView rightNewsImage;

  @NonNull
  public final TextView rightNewsPublishedDate;

  @NonNull
  public final TextView rightNewsText;

  @NonNull
  public final TouchScaleLayout touchScaleLayoutLeftSide;

  @NonNull
  public final TouchScaleLayout touchScaleLayoutRightSide;

  /**
   * Performs no lookup or check, so callers other than bind must supply every view themselves.
   */
  public NewsItemTwoColumnsBinding(@NonNull FrameLayout root,
      @NonNull RoundedImageView leftNewsImage, @NonNull TextView leftNewsPublishedDate,
      @NonNull TextView leftNewsText, @NonNull LinearLayout newsLayoutDescriptionLeft,
      @NonNull LinearLayout newsLayoutDescriptionRight, @NonNull LinearLayout newsLayoutSide,
      @NonNull RoundedImageView rightNewsImage, @NonNull TextView rightNewsPublishedDate,
      @NonNull TextView rightNewsText, @NonNull TouchScaleLayout touchScaleLayoutLeftSide,
      @NonNull TouchScaleLayout touchScaleLayoutRightSide) {
    this.root = root;
    this.leftNewsImage = leftNewsImage;
    this.leftNewsPublishedDate = leftNewsPublishedDate;
    this.leftNewsText = leftNewsText;
    this.newsLayoutDescriptionLeft = newsLayoutDescriptionLeft;
    this.newsLayoutDescriptionRight = newsLayoutDescriptionRight;
    this.newsLayoutSide = newsLayoutSide;
    this.rightNewsImage = rightNewsImage;
    this.rightNewsPublishedDate = rightNewsPublishedDate;
    this.rightNewsText = rightNewsText;
    this.touchScaleLayoutLeftSide = touchScaleLayoutLeftSide;
    this.touchScaleLayoutRightSide = touchScaleLayoutRightSide;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static NewsItemTwoColumnsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards keeps the inflated
    // layout's own root as the value passed to bind. parent must be non-null when attachToParent
    // is true, or addView throws.
    View root = inflater.inflate(R.layout.item_news_2columns, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast on a view tree that lacks any expected id, so a wrong layout shows up at bind time
   * rather than as a null field later.
   */
  @NonNull
  public static NewsItemTwoColumnsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error below can name the missing view.
    int id;
    // Breaking out of this labelled block skips the constructor call and lands on the error path,
    // with id still naming the view that was not found.
    missingId: {
      id = R.id.leftNewsImage;
      RoundedImageView leftNewsImage = ViewBindings.findChildViewById(rootView, id);
      if (leftNewsImage == null) {
        break missingId;
      }

      id = R.id.leftNewsPublishedDate;
      TextView leftNewsPublishedDate = ViewBindings.findChildViewById(rootView, id);
      if (leftNewsPublishedDate == null) {
        break missingId;
      }

      id = R.id.leftNewsText;
      TextView leftNewsText = ViewBindings.findChildViewById(rootView, id);
      if (leftNewsText == null) {
        break missingId;
      }

      id = R.id.newsLayout_description_left;
      LinearLayout newsLayoutDescriptionLeft = ViewBindings.findChildViewById(rootView, id);
      if (newsLayoutDescriptionLeft == null) {
        break missingId;
      }

      id = R.id.newsLayout_description_right;
      LinearLayout newsLayoutDescriptionRight = ViewBindings.findChildViewById(rootView, id);
      if (newsLayoutDescriptionRight == null) {
        break missingId;
      }

      id = R.id.newsLayout_Side;
      LinearLayout newsLayoutSide = ViewBindings.findChildViewById(rootView, id);
      if (newsLayoutSide == null) {
        break missingId;
      }

      id = R.id.rightNewsImage;
      RoundedImageView rightNewsImage = ViewBindings.findChildViewById(rootView, id);
      if (rightNewsImage == null) {
        break missingId;
      }

      id = R.id.rightNewsPublishedDate;
      TextView rightNewsPublishedDate = ViewBindings.findChildViewById(rootView, id);
      if (rightNewsPublishedDate == null) {
        break missingId;
      }

      id = R.id.rightNewsTex;
      TextView rightNewsText = ViewBindings.findChildViewById(rootView, id);
      if (rightNewsText == null) {
        break missingId;
      }

      id = R.id.touchScaleLayoutLeftSide;
      TouchScaleLayout touchScaleLayoutLeftSide = ViewBindings.findChildViewById(rootView, id);
      if (touchScaleLayoutLeftSide == null) {
        break missingId;
      }

      id = R.id.touchScaleLayoutRightSide;
      TouchScaleLayout touchScaleLayoutRightSide = ViewBindings.findChildViewById(rootView, id);
      if (touchScaleLayoutRightSide == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new NewsItemTwoColumnsBinding((FrameLayout) rootView, leftNewsImage,
          leftNewsPublishedDate, leftNewsText, newsLayoutDescriptionLeft,
          newsLayoutDescriptionRight, newsLayoutSide, rightNewsImage, rightNewsPublishedDate,
          rightNewsText, touchScaleLayoutLeftSide, touchScaleLayoutRightSide);
    }
    // getResourceName turns the numeric id into its full resource name for the message; it throws
    // if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
