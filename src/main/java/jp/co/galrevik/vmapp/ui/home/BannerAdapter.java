/*
 * Supplies a RecyclerView with home banner rows. Each BannerItemsData entry shows either one
 * full-width image or a left and a right half image, loaded with Glide. Image clicks go to an
 * optional listener along with the image index and the entry. Unless there is a single banner or
 * touch exploration is on, the item count is doubled and positions wrap back onto the data with a
 * modulo, so every banner appears twice in a row. The list starts empty and is swapped in through
 * setBannerItems.
 */
package jp.co.galrevik.vmapp.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.home.model.BannerItemsData;
import jp.co.galrevik.vmapp.ui.home.model.HomeBannerLayoutType;

import unnamed.AccessibilityHelper;
import unnamed.EmptyLists;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LayoutHomeBannerItemBinding;

public final class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {
    /**
     * The backing list is never null: the constructor starts it empty, and setBannerItems rejects
     * null.
     */
    public List<BannerItemsData> bannerItems;
    /**
     * Stays null until setClickListener is called, and clicks are ignored while it is null.
     */
    public OnBannerClickListener clickListener;

    public final int getBannerCount()
    {
        return bannerItems.size();
    }

    public final void setClickListener(OnBannerClickListener clickListener) {
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Example: with 3 banners and touch exploration off this gives 6 positions, and with it
        // on, 3. With a single banner the count is always 1. An empty list gives 0, so
        // onBindViewHolder is never reached with a zero divisor.
        return bannerItems.size() == 1
                ? bannerItems.size()
                : AccessibilityHelper.isTouchExplorationEnabled(VmApp.getAppContext())
                ? bannerItems.size()
                : bannerItems.size() * 2;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutHomeBannerItemBinding binding = LayoutHomeBannerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        return new BannerViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Holders are recycled, so all three images are hidden first and only the ones that fit
        // the current layout are shown again.
        holder.getBinding().imageLeft.setVisibility(View.GONE);
        holder.getBinding().imageRight.setVisibility(View.GONE);
        holder.getBinding().imageAll.setVisibility(View.GONE);
        // Wraps doubled positions back onto the data. Example: with 3 banners, position 4 maps to
        // index 1.
        int dataIndex = position % bannerItems.size();
        Context context = holder.getBinding().getRoot().getContext();
        BannerItemsData banner = bannerItems.get(dataIndex);
        int layout = banner.getLayout();
        // The layout code is compared with the enum ordinals. FULL uses detail 0, while HALF uses
        // details 0 and 1, so a HALF entry needs at least two entries in getHomeBanners.
        if (layout == HomeBannerLayoutType.FULL.ordinal()) {
            holder.getBinding().imageAll.setVisibility(View.VISIBLE);
            Intrinsics.checkNotNull(context);
            ShapeableImageView imageAll = holder.getBinding().imageAll;
            Intrinsics.checkNotNullExpressionValue(imageAll, "imageAll");
            loadBannerImage(context, imageAll, 0, banner);
        } else if (layout == HomeBannerLayoutType.HALF.ordinal()) {
            holder.getBinding().imageLeft.setVisibility(View.VISIBLE);
            holder.getBinding().imageRight.setVisibility(View.VISIBLE);
            Intrinsics.checkNotNull(context);
            ShapeableImageView imageLeft = holder.getBinding().imageLeft;
            Intrinsics.checkNotNullExpressionValue(imageLeft, "imageLeft");
            loadBannerImage(context, imageLeft, 0, banner);
            ShapeableImageView imageRight = holder.getBinding().imageRight;
            Intrinsics.checkNotNullExpressionValue(imageRight, "imageRight");
            loadBannerImage(context, imageRight, 1, banner);
        } else {
            // Any other layout value leaves all three images hidden, and this ordinal call has no
            // effect.
            HomeBannerLayoutType.UNKNOWN.ordinal();
        }
    }

    public final void setBannerItems(List<BannerItemsData> bannerItems) {
        Intrinsics.checkNotNullParameter(bannerItems, "<set-?>");
        this.bannerItems = bannerItems;
    }

    public BannerAdapter() {
        this.bannerItems = EmptyLists.emptyList();
    }

    /**
     * The index selects the detail from getHomeBanners and is also what the click listener later
     * receives: 0 for the full or left image, 1 for the right one.
     */
    public final void loadBannerImage(final Context context, final ImageView imageView, final int index, final BannerItemsData bannerItemsData) {
        BannerItemsData.BannerDetail bannerDetail = bannerItemsData.getHomeBanners().get(index);
        imageView.setVisibility(View.VISIBLE);
        Glide.with(context).load(bannerDetail.getImageUrl()).into(imageView);
        // The lambda captures index and bannerItemsData, so a recycled view rebound to another
        // banner gets a fresh listener carrying the new values.
        imageView.setOnClickListener(view -> dispatchBannerClick(this, index, bannerItemsData, view));
        // The banner's comment text becomes the accessibility label for the image.
        imageView.setContentDescription(bannerDetail.getComment());
    }

    /**
     * Reads the listener at click time rather than at bind time, so a listener set after binding
     * still receives clicks.
     */
    public static final void dispatchBannerClick(BannerAdapter adapter, int index, BannerItemsData bannerItemsData, View view) {
        OnBannerClickListener onBannerClickListener = adapter.clickListener;
        if (onBannerClickListener != null) {
            onBannerClickListener.onBannerClick(index, bannerItemsData);
        }
    }

    public static final class BannerViewHolder extends RecyclerView.ViewHolder
    {
        public final LayoutHomeBannerItemBinding binding;

        public BannerViewHolder(LayoutHomeBannerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final LayoutHomeBannerItemBinding getBinding() {
            return this.binding;
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick(int index, BannerItemsData bannerItemsData);
    }
}
