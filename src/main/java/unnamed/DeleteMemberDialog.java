/*
 * Shows a confirmation before a member is removed from a team. The caller fills in the nickname,
 * avatar mark and icon URL through the setters, and onCreateView puts them into the layout. Either
 * button dismisses the dialog and then reports its result to the resultListener inherited from
 * BaseDialogFragment3.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;
import com.bumptech.glide.request.RequestOptions;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * チームからメンバーを外す前の確認。OK は結果 1、閉じるは結果 2 を通知する。
 * Call the setters before the view is created; onCreateView reads the fields once.
 */
public class DeleteMemberDialog extends BaseDialogFragment3 {
    public int iconRes;
    public String nickName;
    public String iconUrl;

    public static DeleteMemberDialog newInstance() {
        return new DeleteMemberDialog();
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public void onCreateContent() {
        // Tags the activity with this screen's name through VmApp when the content is created.
        VmApp.getInstance().attachDataStore(getActivity(), "チームチャレンジ - メンバー削除確認画面");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The name and mark are set straight from the fields, so a null nickname shows as empty
        // text.
        View view = inflater.inflate(R.layout.dialog_vm_challenge_delete_team_member, container, false);
        ((TextView) view.findViewById(R.id.memberNameId)).setText(nickName);
        ((ImageView) view.findViewById(R.id.avatarMarkId)).setImageResource(iconRes);
        ImageView avatar = view.findViewById(R.id.avatarId);
        // Without an icon URL the bundled silhouette is shown.
        if (TextUtils.isEmpty(iconUrl)) {
            avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.coke_on_silhouette));
        } else {
            // Otherwise the icon is loaded through ImageLoader with default request options, using
            // the activity and its application context.
            ImageLoader.load(avatar, new RequestOptions(), iconUrl, getActivity(), getActivity().getApplicationContext());
        }
        view.findViewById(R.id.okButton).setOnClickListener(v -> onButtonClick(1));
        view.findViewById(R.id.closeButtonId).setOnClickListener(v -> onButtonClick(2));
        return view;
    }

    private void onButtonClick(int result) {
        // The dialog is dismissed before the listener runs; when no listener is set, the result is
        // simply dropped.
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(this, result);
        }
    }
}
