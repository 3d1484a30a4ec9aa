/*
 * View binding for the code-scan screen, built on R.layout.activity_code_scan. bind looks up
 * nineteen child views by id under a root RelativeLayout and passes them to the constructor, which
 * stores each in a public final field. Both inflate overloads end in bind, so every instance they
 * return has passed the full set of lookups. A lookup that returns null stops binding with a
 * NullPointerException that names the first missing id's resource. getRoot gives back the root
 * view passed in.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

public final class ScanCodeBinding implements ViewBinding {
    @NonNull
    public final ImageView barCode;
    @NonNull
    public final ImageView capCode;
    @NonNull
    public final ImageView enterManual;
    @NonNull
    public final FrameLayout globalNavigationFragmentContainer;
    /**
     * Typed as the app's TouchScaleLayout, so bind casts the view found under R.id.help to that
     * class.
     */
    @NonNull
    public final TouchScaleLayout help;
    @NonNull
    public final LinearLayout inputLayout;
    @NonNull
    public final TextView inputText;
    /**
     * A child RelativeLayout found by R.id.layout, distinct from root, which is the view handed to
     * bind itself.
     */
    @NonNull
    public final RelativeLayout layout;
    @NonNull
    public final ImageView loadingImage;
    /**
     * The view passed to bind, cast to RelativeLayout; it is never looked up by id, and getRoot
     * returns it.
     */
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final ImageView qrCode;
    @NonNull
    public final ImageView receiptApply;
    @NonNull
    public final ImageView scanCapGuide;
    @NonNull
    public final ImageView scanGuide;
    @NonNull
    public final TextView scanMessage;
    @NonNull
    public final TextView scanMessageBody;
    @NonNull
    public final LinearLayout scanOptionsHolder;
    /**
     * CameraX PreviewView found under R.id.scanner; the binding only keeps the reference.
     */
    @NonNull
    public final PreviewView scanner;
    /**
     * Kept as a plain View, so bind applies no cast and accepts any view class under
     * R.id.toastView.
     */
    @NonNull
    public final View toastView;
    /**
     * Found by the last lookup in bind; only after it succeeds is a binding constructed.
     */
    @NonNull
    public final VmHeaderLayout vmHeader;

    /**
     * Takes the root first, then the children in the same order bind looks them up. It only stores
     * references and does no null checks of its own.
     */
    public ScanCodeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView barCode, @NonNull ImageView capCode, @NonNull ImageView enterManual, @NonNull FrameLayout globalNavigationFragmentContainer, @NonNull TouchScaleLayout help, @NonNull LinearLayout inputLayout, @NonNull TextView inputText, @NonNull RelativeLayout layout, @NonNull ImageView loadingImage, @NonNull ImageView qrCode, @NonNull ImageView receiptApply, @NonNull ImageView scanCapGuide, @NonNull ImageView scanGuide, @NonNull TextView scanMessage, @NonNull TextView scanMessageBody, @NonNull LinearLayout scanOptionsHolder, @NonNull PreviewView scanner, @NonNull View toastView, @NonNull VmHeaderLayout vmHeader) {
        this.root = rootView;
        this.barCode = barCode;
        this.capCode = capCode;
        this.enterManual = enterManual;
        this.globalNavigationFragmentContainer = globalNavigationFragmentContainer;
        this.help = help;
        this.inputLayout = inputLayout;
        this.inputText = inputText;
        this.layout = layout;
        this.loadingImage = loadingImage;
        this.qrCode = qrCode;
        this.receiptApply = receiptApply;
        this.scanCapGuide = scanCapGuide;
        this.scanGuide = scanGuide;
        this.scanMessage = scanMessage;
        this.scanMessageBody = scanMessageBody;
        this.scanOptionsHolder = scanOptionsHolder;
        this.scanner = scanner;
        this.toastView = toastView;
        this.vmHeader = vmHeader;
    }

    /**
     * Returns the RelativeLayout given to the constructor, a narrower type than the View that
     * ViewBinding declares.
     */
    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.root;
    }

    /**
     * Inflates with no parent and no attachment, so the root is not added to any view group.
     */
    @NonNull
    public static ScanCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToParent false and, when requested, adds the root with addView
     * afterwards. This way bind always receives the inflated root rather than the parent. With
     * attachToParent true, parent must be non-null, or addView is called on null and throws
     * NullPointerException.
     */
    @NonNull
    public static ScanCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_code_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScanCodeBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when a lookup returns null it still holds that lookup's
        // id for the error message. Example: barCode and capCode are found but enter_manual is
        // missing; id is then R.id.enter_manual, and the message names that resource.
        int id = R.id.barCode;
        // findChildViewById searches rootView's children and their descendants. Each result is
        // cast to the field's declared type, so a view of another class under the same id raises
        // ClassCastException instead of the missing-view error.
        ImageView barCode = (ImageView) ViewBindings.findChildViewById(rootView, R.id.barCode);
        if (barCode != null) {
            id = R.id.capCode;
            // Each lookup runs only after the previous one succeeded, so the lookup order decides
            // which missing view gets reported when several are absent.
            ImageView capCode = (ImageView) ViewBindings.findChildViewById(rootView, R.id.capCode);
            if (capCode != null) {
                id = R.id.enter_manual;
                ImageView enterManual = (ImageView) ViewBindings.findChildViewById(rootView, R.id.enter_manual);
                if (enterManual != null) {
                    id = R.id.global_navigation_fragment_container;
                    FrameLayout globalNavigationFragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.global_navigation_fragment_container);
                    if (globalNavigationFragmentContainer != null) {
                        id = R.id.help;
                        TouchScaleLayout help = (TouchScaleLayout) ViewBindings.findChildViewById(rootView, R.id.help);
                        if (help != null) {
                            id = R.id.input_layout;
                            LinearLayout inputLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.input_layout);
                            if (inputLayout != null) {
                                id = R.id.input_text;
                                TextView inputText = (TextView) ViewBindings.findChildViewById(rootView, R.id.input_text);
                                if (inputText != null) {
                                    id = R.id.layout;
                                    RelativeLayout layout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.layout);
                                    if (layout != null) {
                                        id = R.id.loading_image;
                                        ImageView loadingImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.loading_image);
                                        if (loadingImage != null) {
                                            id = R.id.qrCode;
                                            ImageView qrCode = (ImageView) ViewBindings.findChildViewById(rootView, R.id.qrCode);
                                            if (qrCode != null) {
                                                id = R.id.receiptApply;
                                                ImageView receiptApply = (ImageView) ViewBindings.findChildViewById(rootView, R.id.receiptApply);
                                                if (receiptApply != null) {
                                                    id = R.id.scan_cap_guide;
                                                    ImageView scanCapGuide = (ImageView) ViewBindings.findChildViewById(rootView, R.id.scan_cap_guide);
                                                    if (scanCapGuide != null) {
                                                        id = R.id.scan_guide;
                                                        ImageView scanGuide = (ImageView) ViewBindings.findChildViewById(rootView, R.id.scan_guide);
                                                        if (scanGuide != null) {
                                                            id = R.id.scan_message;
                                                            TextView scanMessage = (TextView) ViewBindings.findChildViewById(rootView, R.id.scan_message);
                                                            if (scanMessage != null) {
                                                                id = R.id.scan_message_body;
                                                                TextView scanMessageBody = (TextView) ViewBindings.findChildViewById(rootView, R.id.scan_message_body);
                                                                if (scanMessageBody != null) {
                                                                    id = R.id.scanOptionsHolder;
                                                                    LinearLayout scanOptionsHolder = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.scanOptionsHolder);
                                                                    if (scanOptionsHolder != null) {
                                                                        id = R.id.scanner;
                                                                        PreviewView scanner = (PreviewView) ViewBindings.findChildViewById(rootView, R.id.scanner);
                                                                        if (scanner != null) {
                                                                            id = R.id.toastView;
                                                                            // The only lookup without a cast, matching the plain
                                                                            // View type of the toastView field.
                                                                            View toastView = ViewBindings.findChildViewById(rootView, R.id.toastView);
                                                                            if (toastView != null) {
                                                                                id = R.id.vmHeader;
                                                                                VmHeaderLayout vmHeader = (VmHeaderLayout) ViewBindings.findChildViewById(rootView, R.id.vmHeader);
                                                                                if (vmHeader != null) {
                                                                                    // Reached only when all nineteen lookups succeeded.
                                                                                    // rootView is cast to RelativeLayout here, after the
                                                                                    // children, so a root of another class fails only at
                                                                                    // this final step.
                                                                                    return new ScanCodeBinding((RelativeLayout) rootView, barCode, capCode, enterManual, globalNavigationFragmentContainer, help, inputLayout, inputText, layout, loadingImage, qrCode, receiptApply, scanCapGuide, scanGuide, scanMessage, scanMessageBody, scanOptionsHolder, scanner, toastView, vmHeader);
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
        // Reached when any lookup returned null. getResourceName turns the int id held at that
        // point into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
