/*
 * Shows a dialog with the details of one Square. The constructor picks one of two layouts from the
 * screen ratio, then sets up the window, wires the close button and fills the views, in that order
 * because each later step uses dialogView. Product and member parts of the layout are shown or
 * hidden according to isProduct and the member icon resource. show() also records a screen name
 * chosen by isProduct.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.api.model.challenge.MemberInfo;
import jp.co.galrevik.vmapp.api.model.challenge.Square;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.GlideImageView;

/**
 * スクエア詳細ダイアログ
 */
public final class SquareDetailDialog extends AlertDialog {
    public final Square square;
    public Activity activity;
    public View dialogView;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param square  マス
     */
    public SquareDetailDialog(final Context context, final Square square) {
        super(context);

        this.square = square;

        // The cast throws ClassCastException for a context that is not an Activity; show() later
        // passes this activity to attachDataStore.
        activity = (Activity) context;

        // 画面の比率に応じてレイアウトを切り替える
        double screenRatio = DpUtil.d(context);

        final double referenceScreenRatio = 0.6081; // 基準の比率

        // Ratios above the 0.6081 reference use the small-size layout; equal or lower ratios use
        // the regular one.
        if (screenRatio > referenceScreenRatio) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bingo_square_detail_small_size, null);
        } else {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bingo_square_detail, null);
        }
        this.setupDialogWindow();
        this.setupCloseButton();
        this.bindViews();
    }

    /**
     * ダイアログの表示設定
     */
    public final void setupDialogWindow() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        setView(dialogView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // create() runs after setView so the dialog is built with dialogView, and before getWindow
        // so the window below can be given a transparent background.
        create();
        // 背景を透明にする
        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    /**
     * ダイアログの閉じるボタンを設定
     */
    public final void setupCloseButton() {
        // A layout without closeButton is tolerated; the dialog can still be cancelled with back
        // or an outside touch.
        View closeButton = this.dialogView.findViewById(R.id.closeButton);

        if (closeButton != null) {
            closeButton.setOnClickListener(click -> dismissOnClick(this, click));
        }

    }

    /**
     * Title, target and member name are set unconditionally, so the layout must contain all three
     * TextViews. Image, product name and marked layer are bound next.
     */
    public final void bindViews() {
        Square currentSquare = this.square;
        ((TextView) this.dialogView.findViewById(R.id.titleTextView)).setText(currentSquare.getTitle());
        ((TextView) this.dialogView.findViewById(R.id.targetTextView)).setText(currentSquare.getTarget());
        ((TextView) this.dialogView.findViewById(R.id.teamMemberName)).setText(currentSquare.getMemberName());
        bindSquareImage();
        bindProductName();
        bindMarkedLayer();
    }

    /**
     * clearLayer is only ever made visible, never hidden, so an unmarked square keeps the layout's
     * default visibility; the avatar is bound only for marked squares.
     */
    public final void bindMarkedLayer() {
        Square currentSquare = this.square;
        if (currentSquare.getMarked()) {
            this.dialogView.findViewById(R.id.clearLayer).setVisibility(View.VISIBLE);
            bindAvatar();
        }
    }

    public final void bindProductName() {
        String productName = this.square.getProductName();
        ((TextView) this.dialogView.findViewById(R.id.productNameTextView)).setText(productName);
    }

    @Override
    public void show() {
        super.show();
        if (this.square.isProduct()) {
            VmApp.getInstance().attachDataStore(this.activity, "チームチャレンジ - ビンゴチャレンジ製品購入マス詳細");
        } else {
            VmApp.getInstance().attachDataStore(this.activity, "チームチャレンジ - ビンゴチャレンジメンバー購入マス詳細");
        }
    }

    /**
     * If the achiever's color resource is the exited-member icon, the avatar card is hidden.
     * Otherwise the icon URL is loaded with a silhouette placeholder, the URL being null when
     * there is no member info, and the nickname, if any, becomes the content description.
     */
    public final void bindAvatar() {
        int achieveMemberColorCircle = this.square.getAchieveMemberColorCircle();
        ImageView teamManageAvatarMarkId = this.dialogView.findViewById(R.id.teamManageAvatarMarkId);
        teamManageAvatarMarkId.setImageResource(achieveMemberColorCircle);
        if (achieveMemberColorCircle != R.mipmap.challenge_team_exited_member) {
            MemberInfo memberInfo = this.square.getAchieveMemberInfo();
            String iconUrl = null;
            if (memberInfo != null) {
                iconUrl = memberInfo.getIconImageUrl();
            }
            GlideImageView avatarView = this.dialogView.findViewById(R.id.avatarId);
            avatarView.loadImage(iconUrl, R.mipmap.coke_on_silhouette);

            Square currentSquare = this.square;
            MemberInfo achieveMemberInfo = currentSquare.getAchieveMemberInfo();
            avatarView.setContentDescription(achieveMemberInfo != null ? achieveMemberInfo.getNickName() : null);
            return;
        }
        View avatarCard = this.dialogView.findViewById(R.id.avatarCard);
        avatarCard.setVisibility(View.GONE);
    }

    /**
     * Product squares load the image into productImageView and hide the member area. Member
     * squares show the member color icon and load the image only when that icon is not the
     * exited-member icon, otherwise hiding the member area; the product image is hidden in both
     * member cases.
     */
    public final void bindSquareImage() {
        String imageUrl = this.square.getImageUrl();
        if (this.square.isProduct()) {
            ImageView productImageView = (ImageView) this.dialogView.findViewById(R.id.productImageView);
            ((GlideImageView) productImageView).loadImage(imageUrl, R.drawable.noimage);
            View memberSquareArea = this.dialogView.findViewById(R.id.memberSquareArea);
            memberSquareArea.setVisibility(View.GONE);
            return;
        }
        ImageView markView = (ImageView) this.dialogView.findViewById(R.id.memberSquareAvatarMarkId);

        Square currentSquare = this.square;
        markView.setImageResource(currentSquare.getSquareMemberColorIcon());
        Square currentSquare2 = this.square;
        if (currentSquare2.getSquareMemberColorIcon() != R.mipmap.challenge_team_exited_member) {
            GlideImageView it = (GlideImageView) this.dialogView.findViewById(R.id.memberSquareIcon);
            it.loadImage(imageUrl, R.mipmap.coke_on_silhouette);
        } else {
            View memberSquareArea2 = this.dialogView.findViewById(R.id.memberSquareArea);
            memberSquareArea2.setVisibility(View.GONE);
        }

        View productImage = this.dialogView.findViewById(R.id.productImageView);
        productImage.setVisibility(View.GONE);
    }


    /**
     * Static target of the close button's lambda; the view argument is ignored.
     */
    public static final void dismissOnClick(SquareDetailDialog squareDetailDialog, View view) {
        squareDetailDialog.dismiss();
    }
}
