package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 2 ボタンの確認ダイアログ。押されたボタンの結果コード（生成時に決まる）を閉じたあとリスナーに渡す。
 * <ul>
 *   <li>{@link #create(String)}: 自販機との接続を終了するか（0: 終了する、1: キャンセル）</li>
 *   <li>{@link #create()}: 年齢制限で会員登録・ログインできない（1: 詳しく見る、2: 閉じる）</li>
 * </ul>
 */
public class DialogFactory extends BaseDialogFragment3 {

    public static final int RESULT_DISCONNECT = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_DETAIL = 1;
    public static final int RESULT_CLOSE = 2;

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_LEFT_TEXT = "leftText";
    private static final String ARG_LEFT_RESULT = "leftResult";
    private static final String ARG_RIGHT_TEXT = "rightText";
    private static final String ARG_RIGHT_RESULT = "rightResult";

    /**
     * 接続終了の確認。
     *
     * @param message 本文。null なら既定の文言
     */
    public static DialogFactory create(@Nullable String message) {
        VmApp app = VmApp.getInstance();
        return newDialog(app.getString(R.string.corebDisconnectTitle),
                message != null ? message : app.getString(R.string.corebDisconnectMessage),
                R.string.corebDisconnect, RESULT_DISCONNECT, R.string.corebCancel, RESULT_CANCEL);
    }

    /**
     * 年齢制限（キッズポリシー）のエラー。
     */
    public static DialogFactory create() {
        VmApp app = VmApp.getInstance();
        return newDialog(app.getString(R.string.corebKidsPolicyTitle), app.getString(R.string.corebKidsPolicyMessage),
                R.string.corebKidsPolicyDetail, RESULT_DETAIL, R.string.infraClose, RESULT_CLOSE);
    }

    private static DialogFactory newDialog(String title, String message, @StringRes int leftText, int leftResult,
            @StringRes int rightText, int rightResult) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_LEFT_TEXT, leftText);
        args.putInt(ARG_LEFT_RESULT, leftResult);
        args.putInt(ARG_RIGHT_TEXT, rightText);
        args.putInt(ARG_RIGHT_RESULT, rightResult);
        DialogFactory dialog = new DialogFactory();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreateContent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.infra_dialog_buttons, container, false);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.message)).setText(args.getString(ARG_MESSAGE));
        Button left = view.findViewById(R.id.left_button);
        left.setText(args.getInt(ARG_LEFT_TEXT));
        left.setOnClickListener(v -> onButtonClick(args.getInt(ARG_LEFT_RESULT)));
        Button right = view.findViewById(R.id.right_button);
        right.setText(args.getInt(ARG_RIGHT_TEXT));
        right.setOnClickListener(v -> onButtonClick(args.getInt(ARG_RIGHT_RESULT)));
        return view;
    }

    private void onButtonClick(int result) {
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(this, result);
        }
    }
}
