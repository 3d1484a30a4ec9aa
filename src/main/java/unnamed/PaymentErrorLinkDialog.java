/*
 * Shows a payment error dialog with a title, a message, an underlined link text and a product
 * image, all carried in the arguments that newInstance fills. onCreateView copies the arguments
 * into the inherited fields. Only when the message equals the temporary-status error string does
 * the link become clickable and the screen name get reported. Tapping the link dismisses the
 * dialog, opens a fixed web page and reports result 0 to the listener.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * リンク付きエラーダイアログ
 */
public class PaymentErrorLinkDialog extends PayPurchaseErrorDialog {

    //リンク文字列
    public String link;

    /**
     * Asks the vending controller to check readiness when it reports a connection. The argument
     * keys must match the getString calls in onCreateView.
     */
    public static PaymentErrorLinkDialog newInstance(String title, String message, String link, String payType, String productImageUrl) {

        VendingMachineController vend = VendingMachineController.getInstance();
        if (VendingMachineController.getInstance().isConnected2()) {
            vend.checkReadiness();
        }
        PaymentErrorLinkDialog dialog = new PaymentErrorLinkDialog();
        Bundle args = new Bundle();
        args.putString("dialogTitle", title);
        args.putString("dialogMessage", message);
        args.putString("dialogLink", link);
        args.putString("payType", payType);
        args.putString("imageUrl", productImageUrl);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The message is compared with a localized resource string, so the report fires only for that
     * one error. dialogMessage must already be set here.
     */
    @Override
    public void onCreateContent() {
        // 画面名を通知する
        if (dialogMessage.equals(VmApp.getAppContext().getString(R.string.payTempStatusErrorDialogMessage))) {
            VmApp.getInstance().attachDataStore(getActivity(), "Vending PAY - 電子決済サービス決済失敗エラー");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pay_purchase_error_with_link, container);
        TextView title = v.findViewById(androidx.media.R.id.title);
        TextView message = v.findViewById(R.id.message);
        TextView link = v.findViewById(R.id.link);
        ImageView canNotExchangeProductsImage = v.findViewById(R.id.canNotExchangeProductsImage);

        // Without arguments, the views keep their layout text and the inherited fields keep their
        // earlier values.
        if (getArguments() != null){
            dialogTitle = getArguments().getString("dialogTitle");
            title.setText(dialogTitle);
            title.setContentDescription(dialogTitle + getResources().getString(R.string.descriptionHeadline));

            dialogMessage = getArguments().getString("dialogMessage");
            message.setText(dialogMessage);

            this.link = getArguments().getString("dialogLink");
            link.setText(this.link);

            // テキストに下線をつける
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            payType = getArguments().getString("payType");
            imageUrl = getArguments().getString("imageUrl");

            loadImage(canNotExchangeProductsImage, imageUrl);
        }

        // For any other message, the link is shown but gets no click listener and no spoken link
        // description.
        if (dialogMessage.equals(VmApp.getAppContext().getString(R.string.payTempStatusErrorDialogMessage))) {
            link.setContentDescription(this.link + VmApp.getAppContext().getString(R.string.descriptionLink));
            link.setOnClickListener((clicked -> onLinkClick(clicked)));
        }

        View closeButton = v.findViewById(R.id.closeButton);
        setupCloseButton(closeButton, this);

        return v;
    }

    /**
     * リンクをクリックした時
     */
    private void onLinkClick(View v) {
        // Opens a fixed page, not the displayed link text, and reports code 0 after dismissing.
        dismiss();
        // URL遷移のインテントを作成する
        Uri linkUri = Uri.parse("https://news.example/spn/app/news/pay_fes/paypay.html?inAppBrowser=1");
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, linkUri);

        // インテントを実行する
        ContextCompat.startActivity(getContext(), linkIntent, null);
        if (resultListener != null) {
            // リスナ通知
            resultListener.onResult(this, 0);
        }
    }
}
