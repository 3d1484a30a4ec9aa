/*
 * Dialog for editing the nickname and colour theme of a favorite entry. onCreateView reads a
 * VmInfoBean from the fragment arguments, prefills the nickname and highlights the stored theme. A
 * TextWatcher then validates each edit and turns the commit button on or off through
 * setCommitEnabled. Commit passes the id, nickname, selected theme and a favorite-on flag to the
 * listener and dismisses the dialog. The close button and the background both route to onCancel.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.Arrays;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.general.VmFavoriteVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

/**
 * 自販機編集ダイアログ
 */
public class EditVmDialog extends BaseDialogFragment3 {

    /**
     * Read from the arguments under VmFavoriteVO.TAG in onCreateView, so the caller must put it
     * there before the dialog is shown.
     */
    public VmFavoriteVO.MyvmBean.VmInfoBean vmInfo;

    /**
     * onCommit calls this without a null check, so setListener must run before the user can tap
     * commit.
     */
    public OnVmEditListener listener; // 完了時に呼び出されるリスナー

    /**
     * Set by the first onCancel so that repeated taps on the close button or background call
     * dismiss only once; onCommit does not set it.
     */
    public boolean dismissing = false; // 閉じる処理中か

    // 自販機ニックネーム
    public EditText nicknameEdit;

    // 自販機テーマ
    public int selectedTheme = 1;
    public RelativeLayout redThemeLayout;
    public RelativeLayout orangeThemeLayout;
    public RelativeLayout yellowThemeLayout;
    public RelativeLayout greenThemeLayout;
    public RelativeLayout blueThemeLayout;
    public RelativeLayout purpleThemeLayout;

    // 完了ボタン
    public TouchScaleLayout commitButton;
    public TextView commitText;

    /**
     * One listener is shared by all six theme layouts; onThemeSelected tells them apart by view
     * ID.
     */
    public View.OnClickListener onThemeClick = this::onThemeSelected;

    /**
     * Used by both the close button and the background layout, so a tap outside the content also
     * cancels.
     */
    public View.OnClickListener onCloseClick = this::onCancel;

    public interface OnVmEditListener {
        /**
         * ニックネーム、お気に入りの自販機を編集完了した場合
         *
         * @param id ID
         * @param nickName ニックネーム
         * @param theme テーマ
         * @param isFav お気に入り
         */
        void onVmEdited(String id, String nickName, int theme, int isFav);
    }

    /**
     * インスタンス返却
     *
     * @return お気に入り自販機編集ダイアログ
     */
    public static EditVmDialog newInstance() {
        return new EditVmDialog();
    }

    @Override
    public void onCreateContent() {
        // Passes the activity and a fixed screen label to the app's data store when the content is
        // created.
        VmApp.getInstance().attachDataStore(getActivity(),
                "\u81ea\u8ca9\u6a5f - \u304a\u6c17\u306b\u5165\u308a\u81ea\u8ca9\u6a5f\u306e\u7de8\u96c6");
    }

    /**
     * ダイアログのビューを生成
     *
     * @param inflater ビュー生成
     * @param container 親ビュー
     * @param savedInstanceState 画面パラメータ
     * @return ビュー
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vm_edit, container, false);

        // 自販機情報
        vmInfo = (VmFavoriteVO.MyvmBean.VmInfoBean) getArguments().getSerializable(VmFavoriteVO.TAG);

        TextView errorMsg = view.findViewById(R.id.vmEditError);
        // NGワードの宣言
        List<String> ngWords = Arrays.asList(getResources().getStringArray(R.array.ngWordArray));
        // 自販機ニックネーム
        nicknameEdit = view.findViewById(R.id.vmEditNickname);
        // An empty stored name shows the default nickname string. The text is set before the
        // watcher is attached, so this initial value is not validated; commit is enabled at the
        // end of onCreateView instead.
        nicknameEdit.setText(TextUtils.isEmpty(vmInfo.getName()) ? getString(R.string.strVMDefaultNickname): vmInfo.getName());
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // テキスト文字列の変更
            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                // 入力された文字列が空の場合、又は文字列の長さが15より大きくて場合
                if (input.isEmpty() || input.length() > 15) {
                    // エラーメッセージを表示、完了ボタンを非活性化
                    errorMsg.setVisibility(View.VISIBLE);
                    errorMsg.setText(R.string.strVMEditError1);
                    setCommitEnabled(false);
                } else {
                    // 入力文字を判定する
                    if (!TextValidator.isValid(input)) {
                        // An input with characters rejected by TextValidator shows error 2 and
                        // returns, leaving commit disabled.
                        errorMsg.setVisibility(View.VISIBLE);
                        errorMsg.setText(R.string.strVMEditError2);

                        // 使用できない文字の場合、完了ボタンを非活性化
                        setCommitEnabled(false);
                        return;
                    }

                    // NGワードの場合
                    // NGワードを判定する
                    for (int i = 0; i < ngWords.size(); i++) {
                        if (input.equals(ngWords.get(i))) {
                            errorMsg.setVisibility(View.VISIBLE);
                            errorMsg.setText(R.string.strVMEditError2);

                            // NGワードの場合、完了ボタンを非活性化
                            setCommitEnabled(false);
                            break;
                        }

                        // そうでない場合、完了ボタンを活性化
                        errorMsg.setVisibility(View.GONE);
                        setCommitEnabled(true);
                    }
                }
            }
        });
        // Hides the soft keyboard whenever the nickname field loses focus.
        nicknameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // フォーカスが外れた時、キーボードを閉じる
            if (!hasFocus) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        redThemeLayout = view.findViewById(R.id.vmEditTheme1);
        orangeThemeLayout = view.findViewById(R.id.vmEditTheme2);
        yellowThemeLayout = view.findViewById(R.id.vmEditTheme3);
        greenThemeLayout = view.findViewById(R.id.vmEditTheme4);
        blueThemeLayout = view.findViewById(R.id.vmEditTheme5);
        purpleThemeLayout = view.findViewById(R.id.vmEditTheme6);

        // 選ばれたテーマ
        selectedTheme = vmInfo.getTheme();

        // THEMEを表示
        if (VmFavoriteVO.VmTheme.VM_THEME_RED.getTheme() == vmInfo.getTheme()) {
            redThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
        } else if (VmFavoriteVO.VmTheme.VM_THEME_ORANGE.getTheme() == vmInfo.getTheme()) {
            orangeThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
        } else if (VmFavoriteVO.VmTheme.VM_THEME_YELLOW.getTheme() == vmInfo.getTheme()) {
            yellowThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
        } else if (VmFavoriteVO.VmTheme.VM_THEME_GREEN.getTheme() == vmInfo.getTheme()) {
            greenThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
        } else if (VmFavoriteVO.VmTheme.VM_THEME_BLUE.getTheme() == vmInfo.getTheme()) {
            blueThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
        } else if (VmFavoriteVO.VmTheme.VM_THEME_PURPLE.getTheme() == vmInfo.getTheme()) {
            purpleThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
        } else {
            clearThemeBackgrounds();
            selectedTheme = VmFavoriteVO.VmTheme.VM_THEME_RED.getTheme();
            redThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
        }

        // THEME押下リスナ
        redThemeLayout.setOnClickListener(onThemeClick);
        orangeThemeLayout.setOnClickListener(onThemeClick);
        yellowThemeLayout.setOnClickListener(onThemeClick);
        greenThemeLayout.setOnClickListener(onThemeClick);
        blueThemeLayout.setOnClickListener(onThemeClick);
        purpleThemeLayout.setOnClickListener(onThemeClick);

        // ×ボタン
        View nicknameDelete = view.findViewById(R.id.vmEditNicknameDelete);
        // setText("") also fires the watcher with an empty string, which already sets error 1. The
        // lines that follow set the same state directly.
        nicknameDelete.setOnClickListener(v -> {
            // 今、入力された文字列をクリア
            nicknameEdit.setText("");

            // 文字列の長さが空の場合、完了ボタンを非活性化
            errorMsg.setVisibility(View.VISIBLE);
            errorMsg.setText(R.string.strVMEditError1);
            setCommitEnabled(false);
        });

        // 完了ボタン
        commitButton = view.findViewById(R.id.vmEditCommit);
        commitText = view.findViewById(R.id.vmEditCommitText);
        // Commit starts enabled because the prefilled nickname never passed through the watcher.
        setCommitEnabled(true);

        // 閉じるボタン
        view.findViewById(R.id.close_btn).setOnClickListener(onCloseClick);
        // 背景
        view.findViewById(R.id.background_layout).setOnClickListener(onCloseClick);

        return view;
    }

    /**
     * THEMEの背景をクリア
     */
    public final void clearThemeBackgrounds() {
        // Only one theme is highlighted at a time; this must run before a new highlight is
        // applied.
        redThemeLayout.setBackground(null);
        orangeThemeLayout.setBackground(null);
        yellowThemeLayout.setBackground(null);
        greenThemeLayout.setBackground(null);
        blueThemeLayout.setBackground(null);
        purpleThemeLayout.setBackground(null);
    }

    /**
     * THEMEが選択されました。
     *
     * @param view 押されたTHEME
     */
    public final void onThemeSelected(View view) {
        // 全部のTHEME背景を消す
        clearThemeBackgrounds();

        // A click from a view with any other ID leaves every highlight cleared and selectedTheme
        // unchanged.
        switch (view.getId()) {
            case R.id.vmEditTheme1:
                selectedTheme = VmFavoriteVO.VmTheme.VM_THEME_RED.getTheme();
                redThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
                break;
            case R.id.vmEditTheme2:
                selectedTheme = VmFavoriteVO.VmTheme.VM_THEME_ORANGE.getTheme();
                orangeThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
                break;
            case R.id.vmEditTheme3:
                selectedTheme = VmFavoriteVO.VmTheme.VM_THEME_YELLOW.getTheme();
                yellowThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
                break;
            case R.id.vmEditTheme4:
                selectedTheme = VmFavoriteVO.VmTheme.VM_THEME_GREEN.getTheme();
                greenThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
                break;
            case R.id.vmEditTheme5:
                selectedTheme = VmFavoriteVO.VmTheme.VM_THEME_BLUE.getTheme();
                blueThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
                break;
            case R.id.vmEditTheme6:
                selectedTheme = VmFavoriteVO.VmTheme.VM_THEME_PURPLE.getTheme();
                purpleThemeLayout.setBackground(getActivity().getDrawable(R.drawable.background_vm_edit_theme));
                break;
        }
    }

    /**
     * 編集画面を閉じる
     *
     * @param view x押される又は、外枠押される
     */
    public final void onCancel(View view) {
        if (dismissing) return;
        dismissing = true;
        dismiss();
    }

    /**
     * 完了ボタンを活性化又は非活性化する
     *
     * @param enabled ボタン状態 true:活性化 false:非活性化
     */
    public final void setCommitEnabled(boolean enabled) {
        // Disabling removes the click listener as well as dimming the label, so taps on a disabled
        // button do nothing. Enabling installs a fresh listener each time.
        if (enabled) {
            commitText.setEnabled(true);
            commitButton.setOnClickListener(view -> onCommit(view));
        } else {
            commitText.setEnabled(false);
            commitButton.setOnClickListener(null);
        }
    }

    /**
     * 編集ボタンが押された
     *
     * @param view 編集ボタンが押された
     */
    public final void onCommit(View view) {
        // Always sends the favorite-on flag, together with the raw field text, which the watcher
        // has validated only if it was edited.
        listener.onVmEdited(vmInfo.getId(), nicknameEdit.getText().toString(),
                selectedTheme, VmFavoriteVO.IsFavorite.IS_FAVORITE_ON.getIsFav());
        dismiss();
    }

    // 編集されたイベントを登録
    public void setListener(OnVmEditListener listener) {
        this.listener = listener;
    }
}
