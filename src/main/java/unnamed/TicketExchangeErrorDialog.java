/*
 * Shows a ticket exchange error dialog, set up by two boolean arguments from newInstance.
 * onCreateContent picks a label from those flags and passes it to attachDataStore. onCreateView
 * sets the title, wires the close button and makes part of the second message an underlined link
 * that opens a help page in WebViewActivity. Closing reports result 1 to the listener.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;

public class TicketExchangeErrorDialog extends BaseDialogFragment3 {

    @Override
    public void onCreateContent() {
        boolean isSamplingTicket = false;
        boolean isPackTicket = false;
        Bundle args = getArguments();
        if (args != null) {
            isSamplingTicket = args.getBoolean("isSamplingTicket");
            isPackTicket = args.getBoolean("isPackTicket");
        }
        // This placeholder is always replaced by one of the three branches below.
        String title = " ";
        // A pack ticket takes precedence over a sampling ticket, so both flags set gives the pack
        // label, and neither set gives the generic one.
        if(isPackTicket)
        {
            title ="Coke ON 回数券利用エラー";
        }
        else if(isSamplingTicket){
            title ="お試しチケット利用エラー";
        }
        else{
            title ="チケット利用エラー";
        }
        VmApp.getInstance().attachDataStore(getActivity(), title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vm_ticket_exchange_error, container, false);
        Bundle args = getArguments();

        // The title text is the same resource whatever the flags are, and it is only set when
        // arguments exist.
        if (args != null) {
            TextView ticketExchangeErrorTitle = view.findViewById(R.id.ticketExchangeErrorTitle);
            ticketExchangeErrorTitle.setText(getString(R.string.vmTicketExchangeErrorDialogTitle));
        }
        view.findViewById(R.id.closeButton).setOnClickListener(v -> onCloseClick(v));

        TextView textView= view.findViewById(R.id.vmTicketExchangeErrorDialogMessage2);
        // The layout's existing text is copied so that the span can be added without changing its
        // wording.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(textView.getText());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dismiss();
                String appId = VmApp.getInstance().getAppId();
                String version = AppUtils.getAppVersionName();
                Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
                // The app id and the version name become the query parameters of the help URL.
                String url = String.format("https://c.galrevik.co.jp/spn/app/help/drinkticket/?appid=%s&version=%s",appId, version);
                intent.putExtra("url", url);
                // The extra holds the resource id as an int, not the resolved string.
                intent.putExtra("title", R.string.strTitleWebViewHelp);
                // NEW_TASK goes with the intent being built from the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // The link's start and end come from integer resources, so they must lie within the text's
        // length, or setSpan throws.
        sb.setSpan(clickableSpan, VmApp.getAppContext().getResources().getInteger(R.integer.ticket_exchange_error_start),
                VmApp.getAppContext().getResources().getInteger(R.integer.ticket_exchange_error_end),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(sb);
        // LinkMovementMethod is what lets the clickable span receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    /**
     * Dismisses first, then reports code 1, where the pay error dialog reports 0.
     */
    private void onCloseClick(View view) {
        dismiss();
        if (this.resultListener != null) {
            this.resultListener.onResult(this, 1);
        }
    }

    public static TicketExchangeErrorDialog newInstance(boolean isSamplingTicket, boolean isPackTicket) {
        TicketExchangeErrorDialog dialog = new TicketExchangeErrorDialog();
        Bundle args = new Bundle();
        args.putBoolean("isSamplingTicket",isSamplingTicket);
        args.putBoolean("isPackTicket",isPackTicket);
        dialog.setArguments(args);
        return dialog;
    }
}
