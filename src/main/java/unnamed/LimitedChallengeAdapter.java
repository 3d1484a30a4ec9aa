/*
 * Shows limited-time challenge banners in a RecyclerView, one row per LimitedChallengeInfo. Each
 * bind starts an asynchronous banner load through ImageLoader into a target that the holder
 * remembers. When the load ends, the row is shown or collapsed, cleared challenges get the clear
 * mark and lose clickability, and the optional BannerListener hears the row position. Tapping an
 * uncleared banner routes its transition URL into a new Activity, and setChallenges replaces the
 * list and rebinds every row.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.challenge.LimitedChallengeInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.UrlRouter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 期間限定のチャレンジ（遊び方）を表示するための画面のRecyclerView
 */
public class LimitedChallengeAdapter extends RecyclerView.Adapter<LimitedChallengeAdapter.ChallengeViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setChallenges is first called.
     */
    public List<LimitedChallengeInfo> challenges = new ArrayList<>();
    public final Context context;
    /**
     * Passed along with context to ImageLoader.load on every bind.
     */
    public final Context appContext;
    public final LayoutInflater inflater;
    public BannerListener listener;

    public LimitedChallengeAdapter(Context context, Context appContext) {
        this.context = context;
        this.appContext = appContext;
        this.inflater = LayoutInflater.from(context);
    }

    public final void openChallenge(@NonNull LimitedChallengeInfo challenge, @NonNull View view){
        // The Intent comes from the challenge's transition URL with the NORMAL_MUST_CAMPAIGN_KEY
        // type, and the encrypted challenge id is added as an extra for the target screen.
        Intent intent = UrlRouter.buildIntent(VmApp.getAppContext(), challenge.getTransitionUrl(), UrlRouter.UrlType.NORMAL_MUST_CAMPAIGN_KEY);
        // NEW_TASK lets startActivity succeed even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("encryptedChallengeId", challenge.getEncryptedChallengeId());
        context.startActivity(intent);
    }

    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(ChallengeViewHolder holder, final int position){
        if (challenges == null || challenges.size() == 0) {
            return;
        }
        final LimitedChallengeInfo challenge = challenges.get(position);

        // Each bind creates a fresh target that captures this position and challenge.
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onLoadFailed(@androidx.annotation.Nullable Drawable errorDrawable) {
                // A recycled holder may be rebound before an earlier load finishes, so only the
                // target stored last in boundTarget may change the row and stale results are
                // dropped.
                if (holder.boundTarget != this) {
                    return;
                }
                // Collapsing the row makes a missing banner leave no gap in the list.
                holder.setBannerVisible(false);
                if(LimitedChallengeAdapter.this.listener != null){
                    LimitedChallengeAdapter.this.listener.onImageFailed(position);
                }
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @androidx.annotation.Nullable Transition<? super Drawable> transition) {
                if (holder.boundTarget != this) {
                    return;
                }
                holder.setBannerVisible(true);
                holder.image.setImageDrawable(resource);

                // Clear state is applied again once the image arrives, matching the setup done
                // right after the load is started.
                if(challenge.isClear()) {
                    holder.clearImage.setVisibility(View.VISIBLE);
                    // クリア済みのものをクリックさせないようにする
                    holder.image.setClickable(false);
                    holder.image.setEnabled(false);
                } else {
                    holder.clearImage.setVisibility(View.GONE);
                    holder.image.setClickable(true);
                    holder.image.setEnabled(true);
                }

                if(LimitedChallengeAdapter.this.listener != null){
                    LimitedChallengeAdapter.this.listener.onImageLoaded(position);
                }
            }

            @Override
            public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {
            }
        };

        // Stored before the load starts, so a result delivered during the load call itself already
        // passes the boundTarget check.
        holder.boundTarget = target;

        // A null or empty URL is handled like a failed load: no request is made, the row collapses
        // and the listener gets onImageFailed.
        if(TextUtils.isEmpty(challenge.getChallengeBannerImageUrl())){
            holder.setBannerVisible(false);
            if(this.listener != null){
                this.listener.onImageFailed(position);
            }
        } else {
            ImageLoader.load(target, new RequestOptions(), challenge.getChallengeBannerImageUrl(), context, appContext);
        }

        // Set right away so click state is correct before the image arrives or when it never does.
        if(challenge.isClear()) {
            // クリア済みのものをクリックさせないようにする
            holder.image.setClickable(false);
            holder.image.setEnabled(false);
        } else {
            holder.image.setClickable(true);
            holder.image.setEnabled(true);
        }
        // タップ
        holder.image.setOnClickListener((view) -> openChallenge(challenge, view));
    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // yields RecyclerView.LayoutParams, which setBannerVisible casts to.
        return new ChallengeViewHolder(this.inflater.inflate(R.layout.item_limited_challenge, parent, false));
    }

    /**
     * チャレンジ情報をセットする。
     * @param challenges 表示したいイベント（遊び方）情報
     */
    public void setChallenges(List<LimitedChallengeInfo> challenges) {
        // The caller's list reference is kept, so later changes to it show only after another
        // notify call.
        this.challenges = challenges;
        // With no diff computed, every row is rebound and each bind restarts its image load.
        notifyDataSetChanged();
    }

    public void setListener(BannerListener listener){

        this.listener = listener;
    }

    @Override
    public int getItemCount(){

        return this.challenges.size();
    }

    public class ChallengeViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView image;
        public ImageView clearImage;
        /**
         * Latest target handed to the loader for this holder; the callbacks compare themselves
         * against it.
         */
        CustomTarget<Drawable> boundTarget;

        public ChallengeViewHolder(View itemView) {

            super(itemView);

            this.image = itemView.findViewById(R.id.mission_image);
            this.clearImage = itemView.findViewById(R.id.mission_clear_image);
        }

        public void setBannerVisible(boolean visible){
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            if(visible){
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Visible rows get a 10dp top margin, converted to pixels, as spacing from the row
                // above.
                params.setMargins(0, (int)DpUtil.dpToPx(10f), 0, 0);
                this.itemView.setVisibility(View.VISIBLE);
            } else {
                this.itemView.setVisibility(View.GONE);
                // Zeroing size and margins as well as hiding the view makes the hidden row take no
                // space.
                params.width = 0;
                params.height = 0;
                params.setMargins(0, 0, 0, 0);
            }
            // Reassigning the params asks for a new layout so the size and margin changes take
            // effect.
            this.itemView.setLayoutParams(params);
        }
    }

    /**
     * Both callbacks receive the adapter position captured when the row was bound.
     */
    public interface BannerListener{

        public void onImageLoaded(int index);

        public void onImageFailed(int index);
    }

}
