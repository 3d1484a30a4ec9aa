/*
 * View binding for the activity_vending_machine layout. It holds a typed reference to each
 * required view in that layout, plus an AnimationBinding for the included layout. inflate builds
 * the view tree from the layout resource and hands its root to bind. bind looks up every child by
 * ID in a fixed order and either constructs the binding or throws, naming the first missing ID.
 * The constructor only stores references, so bind is the way to get a binding from an existing
 * root view, and getRoot returns that LinearLayout root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public final class VendingMachineBinding implements ViewBinding {
   /**
    * Every field is final and set only by the constructor. When the binding is built through bind,
    * each field holds a view already checked for null, so callers may use the fields directly.
    */
   @NonNull
   public final TouchScaleLayout buttonCommonHome;
   @NonNull
   public final TouchScaleLayout buttonHome;
   @NonNull
   public final TouchScaleLayout buttonSearch;
   @NonNull
   public final TouchScaleLayout buttonTurnOn;
   @NonNull
   public final ImageView buttonVmInfo;
   @NonNull
   public final ImageView buttonVmSearch;
   @NonNull
   public final LinearLayout content;
   @NonNull
   public final RelativeLayout headerBackButton;
   /**
    * Holds the binding of the included layout rather than a view; bind creates it from the
    * include's root, and that layout's children are reached through it.
    */
   @NonNull
   public final AnimationBinding includeLayout;
   /**
    * Looked up under R.id.layout_button, the one ID here written with an underscore, so search the
    * layout for that name rather than layoutButton.
    */
   @NonNull
   public final ConstraintLayout layoutButton;
   @NonNull
   public final ConstraintLayout layoutCommon;
   /**
    * The hint, image, message and title views below share the layoutCommon prefix, but bind looks
    * each one up from rootView, not from layoutCommon.
    */
   @NonNull
   public final TextView layoutCommonHint;
   @NonNull
   public final ImageView layoutCommonImage;
   @NonNull
   public final TextView layoutCommonMessage;
   @NonNull
   public final TextView layoutCommonTitle;
   @NonNull
   public final ConstraintLayout layoutNotFound;
   @NonNull
   public final LinearLayout layoutNotFoundLink;
   @NonNull
   public final TextView layoutNotFoundLinkText;
   @NonNull
   public final ConstraintLayout layoutPreciseOff;
   /**
    * Typed as LottieAnimationView, so callers can start, stop or change the animation in the
    * precise-off panel without casting.
    */
   @NonNull
   public final LottieAnimationView layoutPreciseOffAnimationView;
   @NonNull
   public final ConstraintLayout layoutSearching;
   /**
    * Same type and use as the precise-off animation view, but for the searching panel.
    */
   @NonNull
   public final LottieAnimationView layoutSearchingAnimationView;
   /**
    * The layout root itself, which bind obtains by casting the view it was given; getRoot returns
    * this same object.
    */
   @NonNull
   public final LinearLayout rootView;

   /**
    * Stores references without checking them. The parameter order is rootView first, then the
    * views in bind's lookup order, and it must match the call at the end of bind, so adding a view
    * means editing both.
    */
   public VendingMachineBinding(
         @NonNull LinearLayout rootView,
         @NonNull TouchScaleLayout buttonCommonHome,
         @NonNull TouchScaleLayout buttonHome,
         @NonNull TouchScaleLayout buttonSearch,
         @NonNull TouchScaleLayout buttonTurnOn,
         @NonNull ImageView buttonVmInfo,
         @NonNull ImageView buttonVmSearch,
         @NonNull LinearLayout content,
         @NonNull RelativeLayout headerBackButton,
         @NonNull AnimationBinding includeLayout,
         @NonNull ConstraintLayout layoutButton,
         @NonNull ConstraintLayout layoutCommon,
         @NonNull TextView layoutCommonHint,
         @NonNull ImageView layoutCommonImage,
         @NonNull TextView layoutCommonMessage,
         @NonNull TextView layoutCommonTitle,
         @NonNull ConstraintLayout layoutNotFound,
         @NonNull LinearLayout layoutNotFoundLink,
         @NonNull TextView layoutNotFoundLinkText,
         @NonNull ConstraintLayout layoutPreciseOff,
         @NonNull LottieAnimationView layoutPreciseOffAnimationView,
         @NonNull ConstraintLayout layoutSearching,
         @NonNull LottieAnimationView layoutSearchingAnimationView
   ) {
      this.rootView = rootView;
      this.buttonCommonHome = buttonCommonHome;
      this.buttonHome = buttonHome;
      this.buttonSearch = buttonSearch;
      this.buttonTurnOn = buttonTurnOn;
      this.buttonVmInfo = buttonVmInfo;
      this.buttonVmSearch = buttonVmSearch;
      this.content = content;
      this.headerBackButton = headerBackButton;
      this.includeLayout = includeLayout;
      this.layoutButton = layoutButton;
      this.layoutCommon = layoutCommon;
      this.layoutCommonHint = layoutCommonHint;
      this.layoutCommonImage = layoutCommonImage;
      this.layoutCommonMessage = layoutCommonMessage;
      this.layoutCommonTitle = layoutCommonTitle;
      this.layoutNotFound = layoutNotFound;
      this.layoutNotFoundLink = layoutNotFoundLink;
      this.layoutNotFoundLinkText = layoutNotFoundLinkText;
      this.layoutPreciseOff = layoutPreciseOff;
      this.layoutPreciseOffAnimationView = layoutPreciseOffAnimationView;
      this.layoutSearching = layoutSearching;
      this.layoutSearchingAnimationView = layoutSearchingAnimationView;
   }

   /**
    * Resolves the required children one at a time in a fixed order and stops at the first one
    * missing, so no partly bound object is ever returned.
    */
   @NonNull
   public static VendingMachineBinding bind(@NonNull View rootView) {
      // id always holds the ID of the lookup about to run. When a lookup yields null and control
      // falls out of the nest, the throw at the end reports that exact ID and no later one.
      int id = R.id.buttonCommonHome;
      // findChildViewById searches rootView's descendants and returns null if no view has the ID.
      // The result is cast to the declared type on assignment, so a view of another class throws
      // ClassCastException instead of yielding null.
      TouchScaleLayout buttonCommonHome = ViewBindings.findChildViewById(rootView, R.id.buttonCommonHome);
      // Each non-null result nests one level deeper, and a null skips every remaining lookup.
      // Example: if buttonCommonHome exists but buttonHome does not, id is R.id.buttonHome when
      // control reaches the code after the nest.
      if (buttonCommonHome != null) {
         id = R.id.buttonHome;
         TouchScaleLayout buttonHome = ViewBindings.findChildViewById(rootView, R.id.buttonHome);
         if (buttonHome != null) {
            id = R.id.buttonSearch;
            TouchScaleLayout buttonSearch = ViewBindings.findChildViewById(rootView, R.id.buttonSearch);
            if (buttonSearch != null) {
               id = R.id.buttonTurnOn;
               TouchScaleLayout buttonTurnOn = ViewBindings.findChildViewById(rootView, R.id.buttonTurnOn);
               if (buttonTurnOn != null) {
                  id = R.id.buttonVmInfo;
                  ImageView buttonVmInfo = ViewBindings.findChildViewById(rootView, R.id.buttonVmInfo);
                  if (buttonVmInfo != null) {
                     id = R.id.buttonVmSearch;
                     ImageView buttonVmSearch = ViewBindings.findChildViewById(rootView, R.id.buttonVmSearch);
                     if (buttonVmSearch != null) {
                        id = R.id.content;
                        LinearLayout content = ViewBindings.findChildViewById(rootView, R.id.content);
                        if (content != null) {
                           id = R.id.headerBackButton;
                           RelativeLayout headerBackButton = ViewBindings.findChildViewById(rootView, R.id.headerBackButton);
                           if (headerBackButton != null) {
                              id = R.id.includeLayout;
                              // Taken as a plain View because the include's root is handed to
                              // AnimationBinding.bind, which resolves its own children.
                              View includeLayout = ViewBindings.findChildViewById(rootView, R.id.includeLayout);
                              if (includeLayout != null) {
                                 // AnimationBinding.bind runs as soon as the include's root is
                                 // found, before layout_button and the remaining IDs are looked
                                 // up, and its result replaces the raw view in the binding.
                                 AnimationBinding binding_includeLayout = AnimationBinding.bind(includeLayout);
                                 id = R.id.layout_button;
                                 ConstraintLayout layoutButton = ViewBindings.findChildViewById(rootView, R.id.layout_button);
                                 if (layoutButton != null) {
                                    id = R.id.layoutCommon;
                                    ConstraintLayout layoutCommon = ViewBindings.findChildViewById(rootView, R.id.layoutCommon);
                                    if (layoutCommon != null) {
                                       id = R.id.layoutCommonHint;
                                       TextView layoutCommonHint = ViewBindings.findChildViewById(rootView, R.id.layoutCommonHint);
                                       if (layoutCommonHint != null) {
                                          id = R.id.layoutCommonImage;
                                          ImageView layoutCommonImage = ViewBindings.findChildViewById(rootView, R.id.layoutCommonImage);
                                          if (layoutCommonImage != null) {
                                             id = R.id.layoutCommonMessage;
                                             TextView layoutCommonMessage = ViewBindings.findChildViewById(rootView, R.id.layoutCommonMessage);
                                             if (layoutCommonMessage != null) {
                                                id = R.id.layoutCommonTitle;
                                                TextView layoutCommonTitle = ViewBindings.findChildViewById(rootView, R.id.layoutCommonTitle);
                                                if (layoutCommonTitle != null) {
                                                   id = R.id.layoutNotFound;
                                                   ConstraintLayout layoutNotFound = ViewBindings.findChildViewById(rootView, R.id.layoutNotFound);
                                                   if (layoutNotFound != null) {
                                                      id = R.id.layoutNotFoundLink;
                                                      LinearLayout layoutNotFoundLink = ViewBindings.findChildViewById(rootView, R.id.layoutNotFoundLink);
                                                      if (layoutNotFoundLink != null) {
                                                         id = R.id.layoutNotFoundLinkText;
                                                         TextView layoutNotFoundLinkText = ViewBindings.findChildViewById(rootView, R.id.layoutNotFoundLinkText);
                                                         if (layoutNotFoundLinkText != null) {
                                                            id = R.id.layoutPreciseOff;
                                                            ConstraintLayout layoutPreciseOff = ViewBindings.findChildViewById(rootView, R.id.layoutPreciseOff);
                                                            if (layoutPreciseOff != null) {
                                                               id = R.id.layoutPreciseOffAnimationView;
                                                               LottieAnimationView layoutPreciseOffAnimationView = ViewBindings.findChildViewById(rootView, R.id.layoutPreciseOffAnimationView);
                                                               if (layoutPreciseOffAnimationView != null) {
                                                                  id = R.id.layoutSearching;
                                                                  ConstraintLayout layoutSearching = ViewBindings.findChildViewById(rootView, R.id.layoutSearching);
                                                                  if (layoutSearching != null) {
                                                                     id = R.id.layoutSearchingAnimationView;
                                                                     LottieAnimationView layoutSearchingAnimationView = ViewBindings.findChildViewById(rootView, R.id.layoutSearchingAnimationView);
                                                                     // This is the last lookup; passing it means every
                                                                     // field of the new binding will be non-null.
                                                                     if (layoutSearchingAnimationView != null) {

                                                                        // Reached only when all 22 lookups succeed. rootView
                                                                        // is cast to LinearLayout here, after the lookups,
                                                                        // so bind must be given a LinearLayout root even
                                                                        // though its parameter is a plain View, or a
                                                                        // ClassCastException follows.
                                                                        return new VendingMachineBinding(
                                                                              (LinearLayout)rootView,
                                                                              buttonCommonHome,
                                                                              buttonHome,
                                                                              buttonSearch,
                                                                              buttonTurnOn,
                                                                              buttonVmInfo,
                                                                              buttonVmSearch,
                                                                              content,
                                                                              headerBackButton,
                                                                              binding_includeLayout,
                                                                              layoutButton,
                                                                              layoutCommon,
                                                                              layoutCommonHint,
                                                                              layoutCommonImage,
                                                                              layoutCommonMessage,
                                                                              layoutCommonTitle,
                                                                              layoutNotFound,
                                                                              layoutNotFoundLink,
                                                                              layoutNotFoundLinkText,
                                                                              layoutPreciseOff,
                                                                              layoutPreciseOffAnimationView,
                                                                              layoutSearching,
                                                                              layoutSearchingAnimationView
                                                                        );
                                                                     }
                                                                  }
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached only through a failed lookup. getResourceName turns the numeric id left by that
      // lookup into its full package:type/name form for the message.
      String missingId = rootView.getResources().getResourceName(id);
      // An unchecked exception, so bind and both inflate methods declare nothing; the message
      // names the missing view's resource.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   @NonNull
   public static VendingMachineBinding inflate(@NonNull LayoutInflater inflater) {
      // Inflates with no parent and no attachment, so the root gets no layout parameters from a
      // container and the caller places it later.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static VendingMachineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is always false, so inflate returns the layout's own root rather than parent.
      // A non-null parent still supplies the layout parameters for that root.
      View root = inflater.inflate(R.layout.activity_vending_machine, parent, false);
      // Attaching is done by hand and only when asked, so parent must be non-null whenever
      // attachToParent is true.
      if (attachToParent) {
         parent.addView(root);
      }

      // The fresh tree is checked and wrapped by bind, which throws if any required ID is missing.
      return bind(root);
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      // Satisfies ViewBinding with the root stored by the constructor.
      return this.rootView;
   }
}
