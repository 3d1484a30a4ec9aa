/*
 * Shows a payment or pass error dialog whose title, message, pay type and image URL travel in the
 * fragment arguments built by newInstance. Creating an instance may ask the shared
 * VendingMachineController to check readiness, unless the static skipCheck flag set by
 * newInstanceWithFlag suppresses it once. onCreateView copies the arguments into the public
 * fields, and onCreateContent reads dialogMessage from them, so it depends on that field already
 * being set. Closing dismisses the dialog, re-checks readiness and reports result 0 to the
 * listener.
 */
package unnamed;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PayPurchaseErrorDialog extends BaseDialogFragment3 {
    /**
     * A one-shot switch shared by every instance: newInstanceWithFlag sets it, and the next
     * newInstance reads it and clears it.
     */
    public static boolean skipCheck = false;

    public String dialogTitle;
    public String dialogMessage;
    public String imageUrl;
    public String payType;

    public static PayPurchaseErrorDialog newInstance(String dialogTitle, String dialogMessage, String paytype, String imageUrl) {
        VendingMachineController vmCtrl = VendingMachineController.getInstance();

        // The readiness check runs only when the flag is off and the controller reports a
        // connection.
        if (!skipCheck) {
            if(VendingMachineController.getInstance().isConnected2() == true)
            {
                vmCtrl.checkReadiness();
            }
        }
        // Clearing the flag here limits it to one creation, so newInstanceWithFlag(..., true)
        // skips the check but a later plain newInstance checks again.
        skipCheck = false;

        PayPurchaseErrorDialog dialog = new PayPurchaseErrorDialog();

        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        args.putString("dialogMessage", dialogMessage);
        args.putString("payType", paytype);
        args.putString("imageUrl", imageUrl);


        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Passing true skips the readiness check for this creation only, while false behaves exactly
     * like newInstance.
     */
    public static PayPurchaseErrorDialog newInstanceWithFlag(String dialogTitle, String dialogMessage, String paytype, String imageUrl, boolean checkFlag) {
        skipCheck = checkFlag;
        return newInstance(dialogTitle, dialogMessage, paytype, imageUrl);
    }

    @Override
    public void onCreateContent() {
        // The message is matched exactly against six localized string resources, and each match
        // passes a fixed label with the activity to attachDataStore; a message that matches none
        // of them passes nothing.
        if (dialogMessage.equals(VmApp.getAppContext().getString(R.string.payTempPurchaseErrorDialogMessage))) {
            String title = "Coke ON PAY - 複数同時製品購入エラー";
            VmApp.getInstance().attachDataStore(getActivity(), title);
        }
        else if(dialogMessage.equals(VmApp.getAppContext().getString(R.string.payTempBalanceErrorDialogMessage)))
        {
            String title = "Coke ON PAY - 電子決済サービス残高不足エラー";
            VmApp.getInstance().attachDataStore(getActivity(), title);
        }
        else if(dialogMessage.equals(VmApp.getAppContext().getString(R.string.payProductTamperingErrorDialogMessage)))
        {
            String title = "Coke ON PAY - 購入不可製品エラー";
            VmApp.getInstance().attachDataStore(getActivity(), title);
        }
        else if(dialogMessage.equals(VmApp.getAppContext().getString(R.string.payTempLimitErrorDialogMessage)))
        {
            String title = "Coke ON PAY - 電子決済サービス利用限度額エラー";
            VmApp.getInstance().attachDataStore(getActivity(), title);
        }
        else if(dialogMessage.equals(VmApp.getAppContext().getString(R.string.passExchangeNoNumErrorDialogMessage)))
        {
            String title = "Coke ON PASS - 交換エラー200-100";
            VmApp.getInstance().attachDataStore(getActivity(), title);
        }
        else if(dialogMessage.equals(VmApp.getAppContext().getString(R.string.passExchangeNoPassErrorDialogMessage)))
        {
            String title = "Coke ON PASS - 交換エラー400-500";
            VmApp.getInstance().attachDataStore(getActivity(), title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pay_purchase_error, container);
        TextView title = view.findViewById(androidx.media.R.id.title);
        TextView message = view.findViewById(R.id.message);
        ImageView payMethodImage = view.findViewById(R.id.canNotExchangeProductsImage);

        // Without arguments the fields stay null and the views keep their layout defaults.
        if (getArguments() != null) {
            dialogTitle = getArguments().getString("dialogTitle");
            title.setText(dialogTitle);
            // The headline suffix is appended so that accessibility services announce the title as
            // a heading.
            title.setContentDescription(dialogTitle + getResources().getString(R.string.descriptionHeadline));

            dialogMessage = getArguments().getString("dialogMessage");
            message.setText(dialogMessage);

            payType = getArguments().getString("payType");

            imageUrl = getArguments().getString("imageUrl");
            loadImage(payMethodImage,imageUrl);

        }

        View closeButton = view.findViewById(R.id.closeButton);
        setupCloseButton(closeButton, this);

        return view;

    }

    /**
     * An empty or null URL shows the exclamation icon at once; otherwise ImageLoader delivers the
     * result to a custom target, which falls back to the same icon on failure.
     */
    public void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.mipmap.exclamation);
        } else {
            RequestOptions reqOpt = new RequestOptions();
                ImageLoader.load(new CustomTarget<Drawable>() {

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        imageView.setImageResource(R.mipmap.exclamation);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // This tests the imageUrl field rather than the url parameter, and the
                        // content description comes from the card type name for payType.
                        if(imageUrl != null){
                            imageView.setContentDescription(VmApp.getInstance().getCardTypeNameById(payType));
                        }
                        imageView.setImageDrawable(resource);
                    }

                    // Nothing is cleared here, so the last image stays in the view.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }, reqOpt, url, getContext(), VmApp.getAppContext());

        }
    }

    /**
     * Unlike newInstance, this re-runs the readiness check without testing the connection, and
     * then reports code 0 with the given fragment cast to the base dialog type.
     */
    public final void onCloseClick(Fragment dialog, View view) {
        dismiss();
        VendingMachineController vmCtrl = VendingMachineController.getInstance();
        vmCtrl.checkReadiness();
        if (this.resultListener != null) {
            this.resultListener.onResult((BaseDialogFragment3)dialog, 0);
        }
    }
    /**
     * The close button is announced as the close text followed by the button suffix, and a tap
     * routes to onCloseClick with the dialog given here.
     */
    public void setupCloseButton(View closeButton, Fragment dialog) {
        String closeDescription = VmApp.getAppContext().getString(R.string.close) +
                VmApp.getAppContext().getString(R.string.descriptionButton);
        closeButton.setContentDescription(closeDescription);

        closeButton.setOnClickListener(v -> onCloseClick(dialog, v));
    }
}
