/*
 * Shows an error dialog with up to two titles and three text lines. onCreate reads the text from
 * the arguments Bundle, and onCreateView places it in the layout. Part of the first text line can
 * become a clickable underlined span. Tapping it or the OK button dismisses the dialog and reports
 * a result code to resultListener at most once.
 */
package unnamed;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

public class UnderlinedErrorDialog extends BaseDialogFragment3 {
    public String title1;
    public String title2;
    public String text1;
    public String text2;
    public String text3;
    public String underlineTarget;

    /**
     * The Bundle starts empty. Callers must put title1, text1, underLineTarget1 and the other keys
     * into getArguments() before onCreate runs, or every field stays null.
     */
    public static UnderlinedErrorDialog newInstance() {
        UnderlinedErrorDialog dialog = new UnderlinedErrorDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreateContent() {
        Bundle args = getArguments();
        if (args != null) {
            // screenName may be absent, in which case null is passed on.
            String screenName = args.getString("screenName");
            VmApp.getInstance().attachDataStore(getActivity(), screenName);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title1 = args.getString("title1");
            title2 = args.getString("title2");
            text1 = args.getString("text1");
            text2 = args.getString("text2");
            text3 = args.getString("text3");
            // The key is spelled underLineTarget1, unlike the field name.
            underlineTarget = args.getString("underLineTarget1");
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final int layout = R.layout.dialog_vm_error_common_layout;
        final View dialogView = inflater.inflate(layout, container, false);

        // Relies on onCreate having filled the fields first.
        ViewUtils.setTextOrHide(dialogView.findViewById(R.id.vmErrorTitle1), title1);
        ViewUtils.setTextOrHide(dialogView.findViewById(R.id.vmErrorTitle2), title2);
        final TextView vmErrorText1 = dialogView.findViewById(R.id.vmErrorText1);
        final TextView vmErrorText2 = dialogView.findViewById(R.id.vmErrorText2);
        final TextView vmErrorText3 = dialogView.findViewById(R.id.vmErrorText3);
        ViewUtils.setTextOrHide(vmErrorText1, text1);
        ViewUtils.setTextOrHide(vmErrorText2, text2);
        ViewUtils.setTextOrHide(vmErrorText3, text3);
        // Any non-null text3 forces the third line visible after setTextOrHide has run.
        if (text3 != null) {
            vmErrorText3.setVisibility(View.VISIBLE);
        }

        setUnderlinedText(vmErrorText1, underlineTarget);

        dialogView.findViewById(R.id.okButton)
                .setOnClickListener(this::onOkClicked);
        return dialogView;
    }

    /**
     * Spans only the first occurrence of target. For example, text "Tap here now" with target
     * "here" gets the span over indices 4 to 8. An empty text, an empty target, or a target not in
     * the text leaves the view untouched and logs a message.
     */
    public void setUnderlinedText(TextView textView, String target) {
        String text = (String) textView.getText();
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(target) && text.contains(target)) {
            SpannableStringBuilder spannableStringBuilder;
            spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(textView.getText());

            AppUtils.setUnderlinedClickSpan(spannableStringBuilder, v -> {
                onUnderlineClicked(target, v);
            }, text.indexOf(target), text.indexOf(target) + target.length());
            textView.setText(spannableStringBuilder);
            // LinkMovementMethod is needed for the click span to receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            Logger.log("リンク対象テキストなし");
        }
    }

    public final void onUnderlineClicked(String target, View v) {
        // Dismisses before notifying. Clearing resultListener afterwards stops a second tap from
        // reporting again.
        dismiss();
        if (resultListener != null) {
            // 2: the first underline target was tapped, 3: any other target
            if (target.equals(underlineTarget)) {
                resultListener.onResult(this, 2);
            } else {
                resultListener.onResult(this, 3);
            }
            resultListener = null;
        }
    }

    private void onOkClicked(View v) {
        dismiss();
        if (resultListener != null) {
            // 1: the OK button was tapped
            resultListener.onResult(this, 1);
            resultListener = null;
        }
    }

}
