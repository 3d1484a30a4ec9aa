/*
 * A clickable text span that, when tapped, opens the in-app WebViewActivity on a fixed help page
 * with a title resource, then dismisses the owning error dialog. The activity is started from the
 * current base activity, with FLAG_ACTIVITY_NEW_TASK set on the intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import kotlin.jvm.internal.Intrinsics;

public final class HelpLinkSpan extends ClickableSpan {
    public final Context context;
    public final ErrorDialogFragment fragment;

    public HelpLinkSpan(Context context, ErrorDialogFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intent intent = new Intent(this.context, WebViewActivity.class);
        intent.putExtra("url", "https://app.example/spn/app/news/pay_fes/paypay.html?appBrowser=1");
        // The title is passed as its resource id, an int, not as resolved text.
        intent.putExtra("title", R.string.strTitleWebViewHelp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VmApp.getCurrentBaseActivity().startActivity(intent);
        fragment.dismiss();
    }
}
