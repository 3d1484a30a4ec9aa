/*
 * Shows the team leave confirmation and reports the pressed button to the result listener. The
 * screen name sent to the data store depends on the role, and the texts can be replaced before the
 * view is built.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * チーム退出の確認ダイアログ。既定の文言はリーダー向け（退出するとチームが解散する）。
 * OK は結果 1、閉じるは結果 2 を通知する。
 */
public class TitleContentDialog extends BaseDialogFragment3 {
    /**
     * 1 leader, 2 member: only the screen name differs.
     */
    public int userRole;
    public String title;
    public String content;

    public static TitleContentDialog newInstance(int userRole) {
        TitleContentDialog dialog = new TitleContentDialog();
        dialog.userRole = userRole;
        return dialog;
    }

    /**
     * Replaces the leader wording; call before the view is created.
     */
    public void setTitleContent(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public void onCreateContent() {
        // Role 2 is logged as the member screen; any other value, including 1, is logged as the
        // leader screen.
        VmApp.getInstance().attachDataStore(getActivity(), userRole == 2
                ? "チームチャレンジ - チーム退出確認(メンバー)" : "チームチャレンジ - チーム退出確認(リーダー)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vm_challenge_title_content, container, false);
        // Only title is checked; once it is set, content replaces the body too, and a null content
        // leaves the body empty.
        if (title != null) {
            ((TextView) view.findViewById(R.id.titleId)).setText(title);
            ((TextView) view.findViewById(R.id.contentId)).setText(content);
        }
        view.findViewById(R.id.okButton).setOnClickListener(v -> onButtonClick(1));
        view.findViewById(R.id.closeButtonId).setOnClickListener(v -> onButtonClick(2));
        return view;
    }

    private void onButtonClick(int result) {
        // The dialog is dismissed first; with no listener, the button only closes it.
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(this, result);
        }
    }
}
