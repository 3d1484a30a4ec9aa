/*
 * Confirmation dialog for handing team leadership to a member. The caller sets the name, avatar
 * mark and optional avatar URL, and the view shows them. The setters must run before onCreateView,
 * because the fields are read only there. Tapping OK reports result 1 to the listener and the
 * close button reports 2, each after the dialog is dismissed.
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

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import com.bumptech.glide.request.RequestOptions;

public class ChangeTeamLeaderDialog extends BaseDialogFragment3 {
    public int avatarMarkResId;
    @Nullable
    public String avatarUrl;
    public String memberName;

    public static ChangeTeamLeaderDialog newInstance() {
        return new ChangeTeamLeaderDialog();
    }

    @Override
    public void onCreateContent() {
        // Registers this screen with the app's data store under a fixed screen name when the
        // content is created.
        VmApp.getInstance().attachDataStore(getActivity(), "チームチャレンジ - リーダー交代確認画面");
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setAvatarMarkResId(int avatarMarkResId) {
        this.avatarMarkResId = avatarMarkResId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vm_challenge_change_team_leader, container);
        ((TextView) view.findViewById(R.id.memberNameId)).setText(this.memberName);
        ((ImageView) view.findViewById(R.id.avatarMarkId)).setImageResource(this.avatarMarkResId);
        ImageView avatar = (ImageView) view.findViewById(R.id.avatarId);
        RequestOptions requestOptions = new RequestOptions();
        // A null or empty URL falls back to the bundled silhouette bitmap. Otherwise the image is
        // loaded from the URL with default request options.
        if (TextUtils.isEmpty(this.avatarUrl)) {
            avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.coke_on_silhouette));
        } else {
            ImageLoader.load(avatar, requestOptions, this.avatarUrl, getActivity(), getActivity().getApplicationContext());
        }
        view.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChangeTeamLeaderDialog.this.onOkClick(view);
            }
        });
        view.findViewById(R.id.closeButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChangeTeamLeaderDialog.this.onCloseClick(view);
            }
        });
        return view;
    }

    private void onOkClick(View v) {
        dismiss();
        // The listener is optional; when none is set, the result is dropped after the dismiss.
        if (this.resultListener != null) {
            this.resultListener.onResult(this, 1);
        }
    }

    private void onCloseClick(View v) {
        dismiss();
        if (this.resultListener != null) {
            this.resultListener.onResult(this, 2);
        }
    }
}
