/*
 * Binding for the activity_profile layout that exposes its views as typed final fields. These
 * cover a header, the back, avatar, save and logout frames, a submit button, name and email
 * inputs, and six profile rows for name, email, phone, birthday, gender and address, each with a
 * label and a value TextView. The constructor stores the views it is given and passes the binding
 * component, root view and local field count to ViewDataBinding. The inflate methods build it from
 * the layout through the data binding library and return a concrete subclass, since this class is
 * abstract.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

public abstract class ProfileActivityBinding extends ViewDataBinding {
  /**
   * Every view field is final and assigned once in the constructor, so the binding keeps the same
   * view objects for its whole life.
   */
  @NonNull
  public final FrameLayout frameBack;

  @NonNull
  public final FrameLayout frameAvatar;

  @NonNull
  public final FrameLayout frameSave;

  @NonNull
  public final TextView textTitle;

  /**
   * Name and email are the only items with an EditText; the other four rows expose only TextViews.
   */
  @NonNull
  public final EditText inputName;

  @NonNull
  public final EditText inputEmail;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final ImageView imageEdit;

  @NonNull
  public final ImageView imageCamera;

  @NonNull
  public final ImageView imageClose;

  @NonNull
  public final ImageView imageCheck;

  @NonNull
  public final ImageView imageArrow;

  @NonNull
  public final FrameLayout frameAddress;

  @NonNull
  public final FrameLayout frameBirthday;

  @NonNull
  public final ImageView imageGender;

  /**
   * The six row layouts pair by name with the textLabel and textValue fields below, one row per
   * profile item.
   */
  @NonNull
  public final RelativeLayout rowName;

  @NonNull
  public final RelativeLayout rowEmail;

  @NonNull
  public final RelativeLayout rowPhone;

  @NonNull
  public final RelativeLayout rowBirthday;

  @NonNull
  public final RelativeLayout rowGender;

  @NonNull
  public final RelativeLayout rowAddress;

  @NonNull
  public final FrameLayout frameLogout;

  @NonNull
  public final TouchScaleLayout buttonSubmit;

  @NonNull
  public final TextView textLabelName;

  @NonNull
  public final TextView textLabelEmail;

  @NonNull
  public final TextView textLabelPhone;

  @NonNull
  public final TextView textLabelBirthday;

  @NonNull
  public final TextView textLabelGender;

  @NonNull
  public final TextView textLabelAddress;

  @NonNull
  public final TextView textValueName;

  @NonNull
  public final TextView textValueEmail;

  @NonNull
  public final TextView textValuePhone;

  @NonNull
  public final TextView textValueBirthday;

  @NonNull
  public final TextView textValueGender;

  @NonNull
  public final TextView textValueAddress;

  /**
   * The TextViews from textHint to textCaption are not part of the label and value pairs.
   */
  @NonNull
  public final TextView textHint;

  @NonNull
  public final TextView textError;

  @NonNull
  public final TextView textNotice;

  @NonNull
  public final TextView textFooter;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textCaption;

  /**
   * headerLayout and buttonSubmit use the app's own VmHeaderLayout and TouchScaleLayout types
   * rather than framework views.
   */
  @NonNull
  public final VmHeaderLayout headerLayout;

  /**
   * Takes each view in the same order as the fields and only assigns it, with no null checks, so
   * callers must supply every view; the first three arguments go unchanged to ViewDataBinding.
   */
  public ProfileActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameBack, FrameLayout frameAvatar, FrameLayout frameSave, TextView textTitle,
      EditText inputName, EditText inputEmail, ImageView imageAvatar, ImageView imageEdit,
      ImageView imageCamera, ImageView imageClose, ImageView imageCheck, ImageView imageArrow,
      FrameLayout frameAddress, FrameLayout frameBirthday, ImageView imageGender,
      RelativeLayout rowName, RelativeLayout rowEmail, RelativeLayout rowPhone,
      RelativeLayout rowBirthday, RelativeLayout rowGender, RelativeLayout rowAddress,
      FrameLayout frameLogout, TouchScaleLayout buttonSubmit, TextView textLabelName,
      TextView textLabelEmail, TextView textLabelPhone, TextView textLabelBirthday,
      TextView textLabelGender, TextView textLabelAddress, TextView textValueName,
      TextView textValueEmail, TextView textValuePhone, TextView textValueBirthday,
      TextView textValueGender, TextView textValueAddress, TextView textHint, TextView textError,
      TextView textNotice, TextView textFooter, TextView textSubtitle, TextView textCaption,
      VmHeaderLayout headerLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameBack = frameBack;
    this.frameAvatar = frameAvatar;
    this.frameSave = frameSave;
    this.textTitle = textTitle;
    this.inputName = inputName;
    this.inputEmail = inputEmail;
    this.imageAvatar = imageAvatar;
    this.imageEdit = imageEdit;
    this.imageCamera = imageCamera;
    this.imageClose = imageClose;
    this.imageCheck = imageCheck;
    this.imageArrow = imageArrow;
    this.frameAddress = frameAddress;
    this.frameBirthday = frameBirthday;
    this.imageGender = imageGender;
    this.rowName = rowName;
    this.rowEmail = rowEmail;
    this.rowPhone = rowPhone;
    this.rowBirthday = rowBirthday;
    this.rowGender = rowGender;
    this.rowAddress = rowAddress;
    this.frameLogout = frameLogout;
    this.buttonSubmit = buttonSubmit;
    this.textLabelName = textLabelName;
    this.textLabelEmail = textLabelEmail;
    this.textLabelPhone = textLabelPhone;
    this.textLabelBirthday = textLabelBirthday;
    this.textLabelGender = textLabelGender;
    this.textLabelAddress = textLabelAddress;
    this.textValueName = textValueName;
    this.textValueEmail = textValueEmail;
    this.textValuePhone = textValuePhone;
    this.textValueBirthday = textValueBirthday;
    this.textValueGender = textValueGender;
    this.textValueAddress = textValueAddress;
    this.textHint = textHint;
    this.textError = textError;
    this.textNotice = textNotice;
    this.textFooter = textFooter;
    this.textSubtitle = textSubtitle;
    this.textCaption = textCaption;
    this.headerLayout = headerLayout;
  }

  /**
   * Uses the default binding component from DataBindingUtil and otherwise behaves like the
   * two-argument overload.
   */
  @NonNull
  public static ProfileActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ProfileActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The root is inflated with no parent and is not attached, so the caller must place
    // binding.getRoot() itself, for example with setContentView.
    return ViewDataBinding.<ProfileActivityBinding>inflateInternal(inflater, R.layout.activity_profile, null, false, component);
  }
}
