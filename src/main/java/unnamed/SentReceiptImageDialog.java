/*
 * Shows one sent receipt image, with the store name as the title and a close button. newInstance
 * puts the receipt record and the bitmap into the fragment arguments. onCreateContent registers a
 * screen label with the app, and onCreateView reads both arguments back to fill the layout.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.support.receiptApply.ReceiptHistoryInfoVO;

/**
 * 応募したレシートの送信済み画像を表示するダイアログ。閉じるボタンで閉じます。
 */
public class SentReceiptImageDialog extends BaseDialogFragment3 {

    private static final String ARG_RECEIPT = "receipt";
    private static final String ARG_IMAGE = "image";

    public static SentReceiptImageDialog newInstance(ReceiptHistoryInfoVO.Receipt receipt, Bitmap image) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_RECEIPT, receipt);
        // The bitmap is stored as a Parcelable in the arguments, so it is kept with the fragment
        // alongside the receipt.
        args.putParcelable(ARG_IMAGE, image);
        SentReceiptImageDialog dialog = new SentReceiptImageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreateContent() {
        // Passes the host activity and a fixed screen label to the app's attachDataStore.
        VmApp.getInstance().attachDataStore(getActivity(), "レシート応募 - 送信済みレシート画像");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sent_receipt_image, container, false);
        // Expects the dialog to come from newInstance so that arguments exist; a null receipt
        // shows an empty title instead of failing.
        ReceiptHistoryInfoVO.Receipt receipt = (ReceiptHistoryInfoVO.Receipt) getArguments().getSerializable(ARG_RECEIPT);
        ((TextView) view.findViewById(R.id.title)).setText(receipt == null ? "" : receipt.getStoreName());
        ((ImageView) view.findViewById(R.id.image)).setImageBitmap((Bitmap) getArguments().getParcelable(ARG_IMAGE));
        // Closing only dismisses the dialog; no listener is told.
        view.findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        return view;
    }
}
