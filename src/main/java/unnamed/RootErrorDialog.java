/*
 * Shows an error dialog with a title and two text lines from the arguments bundle, and reports an
 * OK tap to the result listener. On resume it can also write the stored check entries to secure
 * data under "jailbreak-check". newInstance supplies an empty bundle, so the texts and entries
 * stay null unless the caller adds "title1", "text1", "text2" and "rootData" before creation.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.galrevik.vmapp.common.VmApp;

public class RootErrorDialog extends BaseDialogFragment3 {
    public String title;
    public String text1;
    public String text2;
    public ArrayList<RootCheckEntry> rootData;
    public String rootCheckSource;

    private void onOkClicked(View view) {
        this.dismiss();
        // The listener gets result 1 and is then cleared, so repeated OK taps notify it at most
        // once.
        if (this.resultListener != null) {
            this.resultListener.onResult(this, 1);
            this.resultListener = null;
        }
    }

    public static RootErrorDialog newInstance() {
        RootErrorDialog rootErrorDialog = new RootErrorDialog();
        Bundle bundle = new Bundle();
        rootErrorDialog.setArguments(bundle);
        return rootErrorDialog;
    }

    @Override
    public void onCreateContent() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Only the "screenName" argument is read here, and only when arguments exist.
            VmApp.getInstance().attachDataStore(this.getActivity(), bundle.getString("screenName"));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if ((bundle = this.getArguments()) != null) {
            this.title = bundle.getString("title1");
            this.text1 = bundle.getString("text1");
            this.text2 = bundle.getString("text2");
            this.rootData = (ArrayList)bundle.getSerializable("rootData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_root_error_layout, viewGroup, false);
        ViewUtils.setTextOrHide((TextView)view.findViewById(R.id.vmErrorTitle1), this.title);
        TextView text1View = (TextView)view.findViewById(R.id.vmErrorText1);
        TextView text2View = (TextView)view.findViewById(R.id.vmErrorText2);
        ViewUtils.setTextOrHide(text1View, this.text1);
        ViewUtils.setTextOrHide(text2View, this.text2);
        // INVISIBLE rather than GONE keeps the second line's space in the layout even when its
        // text is empty.
        if (TextUtils.isEmpty((CharSequence)text2View.getText().toString())) {
            text2View.setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.okButton).setOnClickListener(clicked -> {
            this.onOkClicked(clicked);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entries are written only when rootCheckSource is non-empty and there is at least one
        // entry. onResume runs on every return to the foreground, so the same entries are written
        // again each time.
        if (!TextUtils.isEmpty((CharSequence)this.rootCheckSource) && this.rootData != null && !this.rootData.isEmpty()) {
            Iterator<RootCheckEntry> iterator = this.rootData.iterator();

            while(iterator.hasNext()) {
                RootCheckEntry rootSuspiciousFile = iterator.next();
                // toString is called only on non-null values; a null value is written as a null
                // string.
                if (rootSuspiciousFile.getValue() != null) {
                    VmApp.getInstance().updateSecureData("jailbreak-check", rootSuspiciousFile.getKey(), rootSuspiciousFile.getValue().toString());
                } else {
                    VmApp.getInstance().updateSecureData("jailbreak-check", rootSuspiciousFile.getKey(), (String)null);
                }
            }

        }
    }

}
