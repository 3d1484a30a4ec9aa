/*
 * Dialog model for a receipt image that can't be shown. Its title and close-button text come from
 * app string resources, the message is left empty, and sendScreenName reports a fixed screen name
 * against the current activity.
 */
package unnamed;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import kotlin.jvm.internal.Intrinsics;

public final class ReceiptImageErrorDialog extends BaseDataModel {

    public ReceiptImageErrorDialog() {
        super(createModelData());
    }

    /**
     * Static so that it can run inside the super call before the instance exists; it needs the app
     * instance to be available to read the strings.
     */
    private static ModelData createModelData() {
        String title = VmApp.getInstance().getString(R.string.receiptDetailFailedText);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        String positiveText = VmApp.getInstance().getString(R.string.close);
        Intrinsics.checkNotNullExpressionValue(positiveText, "getString(...)");
        return new ModelData(title, "", 0, positiveText);
    }

    @Override
    public void sendScreenName() {
        VmApp.getInstance().attachDataStore(getActivity(), "レシート応募 - レシート画像表示不可案内");
    }
}
