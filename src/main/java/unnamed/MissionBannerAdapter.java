/*
 * RecyclerView adapter for mission banners: each bind loads the banner image into its own target
 * and sets the banner's link to open on tap. A row is shown at wrap-content height only once its
 * image arrives. An empty URL or a failed load collapses the row to zero size and reports the
 * position to the listener. Callbacks from an earlier bind of a recycled holder are dropped. A tap
 * records secure data and an analytics event, then opens the link in an external browser or
 * through the in-app router.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.UrlRouter;
import jp.co.galrevik.vmapp.ui.walk.model.MissionBannerVO;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MissionBannerAdapter extends RecyclerView.Adapter<MissionBannerAdapter.BannerViewHolder> {
    /**
     * Starts empty, so the count is 0 until setBanners is called. setBanners replaces this
     * reference rather than copying the list, and a null list would make getItemCount throw.
     */
    public List<MissionBannerVO.MissionBanner> banners = new ArrayList();
    public final Context context;
    /**
     * Passed with context to ImageLoader for each request, while context itself inflates rows,
     * tracks analytics and starts activities.
     */
    public final Context imageContext;
    public final LayoutInflater inflater;
    public OnBannerActionListener listener;

    public interface OnBannerActionListener {
        void onImageLoadFailed(int position);

        void onItemClick(int position);
    }

    public MissionBannerAdapter(Context context, Context imageContext) {
        this.context = context;
        this.imageContext = imageContext;
        this.inflater = LayoutInflater.from(context);
    }

    public void setBanners(List<MissionBannerVO.MissionBanner> banners) {
        this.banners = banners;
        // Rebinds every row, which also starts new image loads for the visible banners.
        notifyDataSetChanged();
    }

    public void setListener(OnBannerActionListener listener) {
        this.listener = listener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.banners.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(this.inflater.inflate(R.layout.item_mission_banner, parent, false));
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout itemLayout;
        public RoundedImageView bannerImage;
        // The image target of the latest bind; results for any other target are ignored.
        private Object currentTarget;

        public BannerViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.item_layout);
            this.bannerImage = itemView.findViewById(R.id.bannerView);
        }

        public void setLoading(boolean isLoading) {
            // true shows the row at full width with a 5dp top margin; false hides it with zero
            // size and zero margins, so it takes no space in the list.
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
            if (isLoading) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(0, (int) DpUtil.dpToPx(5.0f), 0, 0);
                this.itemView.setVisibility(View.VISIBLE);
            } else {
                this.itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
                layoutParams.setMargins(0, 0, 0, 0);
            }
            this.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        List<MissionBannerVO.MissionBanner> missionBanners = this.banners;
        if (missionBanners != null && missionBanners.size() != 0) {
            MissionBannerVO.MissionBanner homeBanner = this.banners.get(position);
            // Load callbacks arrive later and use the holder and position captured here, and are
            // ignored once the holder has been bound again.
            CustomTarget<Drawable> imageTarget = new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // On success the row is expanded, the image is set, and the listener's
                    // onItemClick receives the bound position.
                    if (holder.currentTarget != this) {
                        return;
                    }
                    holder.setLoading(true);
                    holder.bannerImage.setImageDrawable(resource);
                    if (MissionBannerAdapter.this.listener != null) {
                        MissionBannerAdapter.this.listener.onItemClick(position);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (holder.currentTarget != this) {
                        return;
                    }
                    holder.setLoading(false);
                    holder.itemLayout.setVisibility(View.GONE);
                    if (MissionBannerAdapter.this.listener != null) {
                        MissionBannerAdapter.this.listener.onImageLoadFailed(position);
                    }
                }
            };
            // Set before the load starts, so a callback that arrives quickly still matches this
            // target.
            holder.currentTarget = imageTarget;
            // An empty or null URL counts as an immediate failure, with the same collapse and
            // listener call as onLoadFailed but without any load.
            if (TextUtils.isEmpty(homeBanner.getImageUrl())) {
                holder.setLoading(false);
                holder.itemLayout.setVisibility(View.GONE);
                if (this.listener != null) {
                    this.listener.onImageLoadFailed(position);
                }
            } else {
                ImageLoader.load(imageTarget, new RequestOptions(), homeBanner.getImageUrl(), this.context, this.imageContext);
            }
            // The click handler holds this bind's banner, so a recycled holder opens the banner it
            // was last bound to.
            holder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MissionBannerAdapter.this.openBanner(homeBanner, v);
                }
            });
        }
    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public final void openBanner(MissionBannerVO.MissionBanner homeBanner, View v) {
        VmApp vmApp = VmApp.getInstance();
        // The tap is stored under the pickup key with the transition and image URLs before the
        // event is tracked and the activity started.
        vmApp.updateSecureData("twoweeks-challenge-pickup-tap", homeBanner.getTransitionUrl(), homeBanner.getImageUrl());
        Map<AnalyticsParam, String> map = new HashMap<>();
        map.put(AnalyticsParam.TWO_WEEKS_CHALLENGE_IMAGE_URL, homeBanner.getImageUrl());
        map.put(AnalyticsParam.TWO_WEEKS_CHALLENGE_TRANSITION_URL, homeBanner.getTransitionUrl());
        AnalyticsTracker.trackEvent(this.context, AnalyticsEvent.TWO_WEEKS_CHALLENGE_TAP_PICUP, map);
        // External banners open the URL with ACTION_VIEW and no extra flags. Others go through
        // UrlRouter with the campaign-key URL type, and NEW_TASK is set only on that routed
        // intent.
        Intent intent = homeBanner.isExternalBrowser()
                ? new Intent(Intent.ACTION_VIEW)
                  .setData(Uri.parse(homeBanner.getTransitionUrl()))
                : UrlRouter.buildIntent
                    (VmApp.getAppContext(), homeBanner.getTransitionUrl(), UrlRouter.UrlType.NORMAL_MUST_CAMPAIGN_KEY)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
