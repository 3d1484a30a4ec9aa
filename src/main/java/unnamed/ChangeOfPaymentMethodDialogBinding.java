/*
 * Holds typed references to the views of the change_of_payment_method_dialog layout: a
 * ConstraintLayout root with image buttons, check and announce images, title and reason texts, and
 * two plain views. inflate builds the tree and hands it to bind. bind resolves all 22 child IDs in
 * a fixed order and calls the constructor only after every one is found, so bind never returns a
 * binding with a missing view. The root is stored twice, as rootView and as root, and both refer
 * to the same object.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.home.common.AutoFitTextView;

public final class ChangeOfPaymentMethodDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the view it was given.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView bottedLine;

  @NonNull
  public final ImageView btnClose;

  /**
   * The pay control is an AutoFitTextView, unlike the surrounding ImageView buttons, so bind needs
   * the view with ID btn_pay to be of that class.
   */
  @NonNull
  public final AutoFitTextView btnPay;

  @NonNull
  public final ImageView button;

  @NonNull
  public final ImageView buttonCash;

  @NonNull
  public final ImageView buttonCharge;

  @NonNull
  public final ImageView buttonPass;

  @NonNull
  public final ImageView buttonPay;

  @NonNull
  public final ImageView dialogBg;

  @NonNull
  public final ImageView iconCash;

  @NonNull
  public final ImageView imageCashCheck;

  @NonNull
  public final ImageView imagePassAnnounce;

  @NonNull
  public final ImageView imagePassCheck;

  @NonNull
  public final ImageView imagePayAnnounce;

  @NonNull
  public final ImageView imagePayCheck;

  @NonNull
  public final ImageView paymentImage;

  /**
   * Same object as rootView; bind gets it by casting instead of a lookup, so this field adds no
   * failure case.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView textInactiveReasonPopup;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final ImageView touchScaleClose;

  @NonNull
  public final ImageView touchScaleTicketSmall;

  /**
   * Declared as plain View, so the layout may use any view class for view2 and view3 without
   * breaking the binding.
   */
  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  /**
   * Only stores the references and checks nothing, so the non-null fields rely on callers such as
   * bind.
   */
  public ChangeOfPaymentMethodDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottedLine, @NonNull ImageView btnClose, @NonNull AutoFitTextView btnPay,
      @NonNull ImageView button, @NonNull ImageView buttonCash, @NonNull ImageView buttonCharge,
      @NonNull ImageView buttonPass, @NonNull ImageView buttonPay, @NonNull ImageView dialogBg,
      @NonNull ImageView iconCash, @NonNull ImageView imageCashCheck,
      @NonNull ImageView imagePassAnnounce, @NonNull ImageView imagePassCheck,
      @NonNull ImageView imagePayAnnounce, @NonNull ImageView imagePayCheck,
      @NonNull ImageView paymentImage, @NonNull ConstraintLayout root,
      @NonNull TextView textInactiveReasonPopup, @NonNull TextView textTitle,
      @NonNull ImageView touchScaleClose, @NonNull ImageView touchScaleTicketSmall,
      @NonNull View view2, @NonNull View view3) {
    this.rootView = rootView;
    this.bottedLine = bottedLine;
    this.btnClose = btnClose;
    this.btnPay = btnPay;
    this.button = button;
    this.buttonCash = buttonCash;
    this.buttonCharge = buttonCharge;
    this.buttonPass = buttonPass;
    this.buttonPay = buttonPay;
    this.dialogBg = dialogBg;
    this.iconCash = iconCash;
    this.imageCashCheck = imageCashCheck;
    this.imagePassAnnounce = imagePassAnnounce;
    this.imagePassCheck = imagePassCheck;
    this.imagePayAnnounce = imagePayAnnounce;
    this.imagePayCheck = imagePayCheck;
    this.paymentImage = paymentImage;
    this.root = root;
    this.textInactiveReasonPopup = textInactiveReasonPopup;
    this.textTitle = textTitle;
    this.touchScaleClose = touchScaleClose;
    this.touchScaleTicketSmall = touchScaleTicketSmall;
    this.view2 = view2;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The inflated root always goes through bind, so inflation throws NullPointerException if the
   * layout lacks any required ID.
   */
  @NonNull
  public static ChangeOfPaymentMethodDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the dialog root itself, while parent, if given,
    // still provides layout params.
    View root = inflater.inflate(R.layout.change_of_payment_method_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs rootView to be a ConstraintLayout, because it is cast twice below; lookups run in field
   * order and stop at the first miss.
   */
  @NonNull
  public static ChangeOfPaymentMethodDialogBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up; after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.botted_line;
      // findChildViewById is generic, so its result is cast to the declared type here; a view of
      // another class with this ID raises ClassCastException instead of the missing-ID error.
      ImageView bottedLine = ViewBindings.findChildViewById(rootView, id);
      if (bottedLine == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_pay;
      AutoFitTextView btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.button;
      ImageView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.button_cash;
      ImageView buttonCash = ViewBindings.findChildViewById(rootView, id);
      if (buttonCash == null) {
        break missingId;
      }

      id = R.id.button_charge;
      ImageView buttonCharge = ViewBindings.findChildViewById(rootView, id);
      if (buttonCharge == null) {
        break missingId;
      }

      id = R.id.button_pass;
      ImageView buttonPass = ViewBindings.findChildViewById(rootView, id);
      if (buttonPass == null) {
        break missingId;
      }

      id = R.id.button_pay;
      ImageView buttonPay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPay == null) {
        break missingId;
      }

      id = R.id.dialog_bg;
      ImageView dialogBg = ViewBindings.findChildViewById(rootView, id);
      if (dialogBg == null) {
        break missingId;
      }

      id = R.id.icon_cash;
      ImageView iconCash = ViewBindings.findChildViewById(rootView, id);
      if (iconCash == null) {
        break missingId;
      }

      id = R.id.image_cash_check;
      ImageView imageCashCheck = ViewBindings.findChildViewById(rootView, id);
      if (imageCashCheck == null) {
        break missingId;
      }

      id = R.id.image_pass_announce;
      ImageView imagePassAnnounce = ViewBindings.findChildViewById(rootView, id);
      if (imagePassAnnounce == null) {
        break missingId;
      }

      id = R.id.image_pass_check;
      ImageView imagePassCheck = ViewBindings.findChildViewById(rootView, id);
      if (imagePassCheck == null) {
        break missingId;
      }

      id = R.id.image_pay_announce;
      ImageView imagePayAnnounce = ViewBindings.findChildViewById(rootView, id);
      if (imagePayAnnounce == null) {
        break missingId;
      }

      id = R.id.image_pay_check;
      ImageView imagePayCheck = ViewBindings.findChildViewById(rootView, id);
      if (imagePayCheck == null) {
        break missingId;
      }

      id = R.id.paymentImage;
      ImageView paymentImage = ViewBindings.findChildViewById(rootView, id);
      if (paymentImage == null) {
        break missingId;
      }

      // No lookup is needed for root, because it is the view bind was called with.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.text_inactive_reason_popup;
      TextView textInactiveReasonPopup = ViewBindings.findChildViewById(rootView, id);
      if (textInactiveReasonPopup == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.touch_scale_close;
      ImageView touchScaleClose = ViewBindings.findChildViewById(rootView, id);
      if (touchScaleClose == null) {
        break missingId;
      }

      id = R.id.touch_scale_ticket_small;
      ImageView touchScaleTicketSmall = ViewBindings.findChildViewById(rootView, id);
      if (touchScaleTicketSmall == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // view3 is the last lookup; if only it is missing, the message names view3 even though every
      // earlier view was found.
      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; rootView is cast again for the rootView field,
      // and root passes the same reference.
      return new ChangeOfPaymentMethodDialogBinding((ConstraintLayout) rootView, bottedLine,
          btnClose, btnPay, button, buttonCash, buttonCharge, buttonPass, buttonPay, dialogBg,
          iconCash, imageCashCheck, imagePassAnnounce, imagePassCheck, imagePayAnnounce,
          imagePayCheck, paymentImage, root, textInactiveReasonPopup, textTitle, touchScaleClose,
          touchScaleTicketSmall, view2, view3);
    }
    // getResourceName turns the numeric ID into its resource name, for example the text_title
    // entry, so the message names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
