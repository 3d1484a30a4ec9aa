/*
 * Supplies the rows of an adapter-backed list of news items held in newsList. getView asks
 * getItemViewType for one of three layouts based on each item's imageSize, inflates that layout
 * through inflateItem into a NewsItemHolder, and then fills in the title, the date and the image.
 * On the campaign page it also sets the label icons. The image comes from the bitmap held on the
 * item, the shared news image cache, or an ImageLoadTask. A tap on a row's TouchScaleLayout goes
 * through notifyItemClicked to the OnNewsClickListener, which is the context when the context
 * implements that interface.
 */
package jp.co.galrevik.vmapp.ui.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

import unnamed.AppUtils;
import kotlin.Pair;
import unnamed.ImageLoadTask;
import unnamed.ClickListener;

/**
 * ニュースリスト用アダプタクラス.
 */
public final class NewsListAdapter extends BaseAdapter {
    /** コンテキスト. */
    public final Context context;

    /** ニュースリスト. */
    public List<V3NewsVO> newsList;

    /** リスナ. */
    public OnNewsClickListener listener;

    /** 小サイズ(ss)ニュース用ViewType定数. */
    public final int typeSmallSquare;

    /** 通常サイズ(s)ニュース用ViewType定数. */
    public final int typeRegular;

    /** 大サイズ(l)ニュース用ViewType定数. */
    public int largeViewType;

    /** ViewType数. */
    public final int viewTypeCount;

    /** ラベル表示フラグの値. */
    public final int labelFlagValue;

    /** ページタイプ. */
    public String pageType;

    /** キャンペーンタイプ. */
    public final String campaignPageType = "campaign";

    /** リストコーナ. */
    public final int cornerRadiusDp = 2;

    /** デンシティ. */
    public float density = VmApp.getAppContext().getResources().getDisplayMetrics().density;

    /**
     * 項目クリック時制御Interface.
     */
    public interface OnNewsClickListener {

        /**
         * 項目クリック時呼び出し.
         * @param position 選択されたインデックス
         * @param selectedItem 選択されたオブジェクト
         */
        void onNewsClicked(int position, V3NewsVO selectedItem);
    }

    /**
     * ニュース項目のビューを保持するクラス.
     */
    public static final class NewsItemHolder {
        /** RoundedImageView newsImage. */
        public RoundedImageView newsImage;
        /** @return RoundedImageView newsImage.*/
        public RoundedImageView getNewsImage() {
            return newsImage;
        }
        /** @param newsImage Set in {@link #newsImage}.*/
        public void setNewsImage(final RoundedImageView newsImage) {
            this.newsImage = newsImage;
        }
        /** TouchScaleLayout newsLayout. */
        public TouchScaleLayout newsLayout;
        /** @return TouchScaleLayout newsLayout.*/
        public TouchScaleLayout getNewsLayout() {
            return newsLayout;
        }
        /** @param newsLayout Set in {@link #newsLayout}.*/
        public void setNewsLayout(final TouchScaleLayout newsLayout) {
            this.newsLayout = newsLayout;
        }
        /** TextView published. */
        public TextView published;
        /** @return TextView published.*/
        public TextView getPublished() {
            return published;
        }
        /** @param published Set in {@link #published}.*/
        public void setPublished(final TextView published) {
            this.published = published;
        }
        /** TextView title. */
        public TextView title;
        /** @return TextView title.*/
        public TextView getTitle() {
            return title;
        }
        /** @param title Set in {@link #title}.*/
        public void setTitle(final TextView title) {
            this.title = title;
        }

        /** ImageView stampLabel. */
        public ImageView stampLabel;
        /** @return ImageView stampLabel.*/
        public ImageView getStampLabel() {
            return stampLabel;
        }
        /** @param stampLabel Set in {@link #stampLabel}.*/
        public void setStampLabel(final ImageView stampLabel) {
            this.stampLabel = stampLabel;
        }
        /** ImageView ticketLabel. */
        public ImageView ticketLabel;
        /** @return ImageView ticketLabel.*/
        public ImageView getTicketLabel() {
            return ticketLabel;
        }
        /** @param ticketLabel Set in {@link #ticketLabel}.*/
        public void setTicketLabel(final ImageView ticketLabel) {
            this.ticketLabel = ticketLabel;
        }
        /** ImageView prizeLabel. */
        public ImageView prizeLabel;
        /** @return ImageView prizeLabel.*/
        public ImageView getPrizeLabel() {
            return prizeLabel;
        }
        /** @param prizeLabel Set in {@link #prizeLabel}.*/
        public void setPrizeLabel(final ImageView prizeLabel) {
            this.prizeLabel = prizeLabel;
        }
        /** ImageView otherLabel. */
        public ImageView otherLabel;
        /** @return ImageView otherLabel.*/
        public ImageView getOtherLabel() {
            return otherLabel;
        }
        /** @param otherLabel Set in {@link #otherLabel}.*/
        public void setOtherLabel(final ImageView otherLabel) {
            this.otherLabel = otherLabel;
        }
    }

    /**
     * コンストラクタ.
     * @param newsVOList {@link List newsList}
     */
    public NewsListAdapter(final List<V3NewsVO> newsVOList, final Context context, String pageType) {
        super();
        this.newsList = newsVOList;
        this.context = context;
        this.pageType = pageType;
        // The listener is set only when the context implements OnNewsClickListener. Otherwise it
        // stays null, and notifyItemClicked then drops taps.
        if (context instanceof OnNewsClickListener) {
            listener = (OnNewsClickListener) context;
        }
        // largeViewType gets no value here, so at construction it holds Java's default of 0.
        // Together with 1 and 2 below, that gives the view types 0, 1 and 2, which fit in
        // viewTypeCount of 3.
        typeRegular = 1;
        typeSmallSquare = 2;
        viewTypeCount = 3;
        labelFlagValue = 1;
    }

    @Override
    public V3NewsVO getItem(final int position) {
        // Throws IndexOutOfBoundsException for a position outside newsList, the same as the other
        // position-based methods here.
        return newsList.get(position);
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public long getItemId(final int position) {
        // The row index doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        int type;
        // imageSize 1 maps to the large type and 4 to the small square type. Null or any other
        // value, for example 2, falls through to typeRegular, which is 1.
        if (newsList.get(position).imageSize != null && newsList.get(position).imageSize == 1) {
            type = largeViewType;
        } else if (newsList.get(position).imageSize != null && newsList.get(position).imageSize == 4) {
            type = typeSmallSquare;
        } else {
            type = typeRegular;

        }
        return type;
    }

    /**
     * リストビュー項目制御.
     * @param v 親ビュー
     * @param layoutId レイアウトID
     * @return 項目ビューとNewsItemHolder
     */
    public Pair<View, NewsItemHolder> inflateItem(final ViewGroup v, final int layoutId) {
        // The row is inflated with the parent's context and is not attached (false), so the
        // ListView attaches it itself.
        final View view = LayoutInflater.from(v != null ? v.getContext() : null).inflate(layoutId, v, false);
        NewsItemHolder holder = new NewsItemHolder();
        // findViewById returns null for an id that the chosen layout lacks. The holder then keeps
        // null for that view, which is why every later use checks for null.
        holder.setNewsImage(view != null ? (RoundedImageView) view.findViewById(R.id.newsImage) : null);
        holder.setTitle(view != null ? (TextView) view.findViewById(androidx.media.R.id.title) : null);
        holder.setPublished(view != null ? (TextView) view.findViewById(R.id.published) : null);
        holder.setNewsLayout(view != null ? (TouchScaleLayout) view.findViewById(R.id.newsLayout) : null);

        holder.setStampLabel(view != null ? (ImageView) view.findViewById(R.id.isStampLabel) : null);
        holder.setTicketLabel(view != null ? (ImageView) view.findViewById(R.id.isTicketLabel) : null);
        holder.setPrizeLabel(view != null ? (ImageView) view.findViewById(R.id.isPrizeLabel) : null);
        holder.setOtherLabel(view != null ? (ImageView) view.findViewById(R.id.isOtherLabel) : null);

        return new Pair<View, NewsItemHolder>(view, holder);
    }

    /**
     * ラベル表示制御.
     * @param news ニュース情報
     * @param holder NewsItemHolder
     */
    public void updateLabels(final V3NewsVO news, NewsItemHolder holder) {

        // ラベル表示処理
        if (null != holder && null != holder.getStampLabel()) {
            // All four labels are hidden first, so a row only shows the labels whose flags equal
            // labelFlagValue for this item.
            holder.getStampLabel().setVisibility(View.GONE);
        }
        if (null != holder && null != holder.getTicketLabel()) {
            holder.getTicketLabel().setVisibility(View.GONE);
        }
        if (null != holder && null != holder.getPrizeLabel()) {
            holder.getPrizeLabel().setVisibility(View.GONE);
        }
        if (null != holder && null != holder.getOtherLabel()) {
            holder.getOtherLabel().setVisibility(View.GONE);
        }
        // A flag counts only when it is non-null and equal to labelFlagValue (1). Null or any
        // other number leaves the label hidden.
        if (news.isStampLabel != null && news.isStampLabel.intValue() == labelFlagValue && null != holder) {
            if (null != holder.getStampLabel()) {
                holder.getStampLabel().setVisibility(View.VISIBLE);
            }
        }
        if (news.isTicketLabel != null && news.isTicketLabel.intValue() == labelFlagValue && null != holder) {
            if (null != holder.getTicketLabel()) {
                holder.getTicketLabel().setVisibility(View.VISIBLE);
            }
        }
        if (news.isPrizeLabel != null && news.isPrizeLabel.intValue() == labelFlagValue && null != holder) {
            if (null != holder.getPrizeLabel()) {
                holder.getPrizeLabel().setVisibility(View.VISIBLE);
            }
        }
        // The other label may show only when stamp, ticket and prize are not all 1. For example,
        // stamp=1, ticket=1, prize=0 and other=1 shows stamp, ticket and other. If all four are 1,
        // only the first three show.
        if (!(news.isStampLabel != null && news.isStampLabel.intValue() == labelFlagValue
                && news.isTicketLabel != null && news.isTicketLabel.intValue() == labelFlagValue
                && news.isPrizeLabel != null && news.isPrizeLabel.intValue() == labelFlagValue)) {
            if (news.isOtherLabel != null && news.isOtherLabel.intValue() == labelFlagValue && null != holder) {
                if (null != holder.getOtherLabel()) {
                    holder.getOtherLabel().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 画像読み込み制御.
     * @param news ニュース情報
     * @param image RoundedImageView
     */
    public void loadImage(final V3NewsVO news, final ImageView image) {
        String imageUrl = news.imageUrl;
        // A non-empty URL uses the bitmap held on the item if there is one, otherwise the bitmap
        // cache or a load task. A null or empty URL uses the bitmap held on the item, and a null
        // bitmap there clears the image.
        if (imageUrl != null && !"".equals(imageUrl)) {
            if (null == news.imageBitmap) {
                Bitmap bitmap = VmApp.getInstance().getImageCache(ImageCache.CacheCategory.NEWS, news.imageUrl);

                if (bitmap != null) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageBitmap(bitmap);
                } else {
                    // INVISIBLE rather than GONE keeps the image's space in the row while there is
                    // no bitmap to show.
                    image.setVisibility(View.INVISIBLE);
                    // 画像読み込み
                    new ImageLoadTask(ImageCache.CacheCategory.NEWS, image).execute(news.imageUrl);
                }
            } else {
                image.setVisibility(View.VISIBLE);
                image.setImageBitmap(news.imageBitmap);
            }
        } else {
            // 画像セット
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(news.imageBitmap);
        }
    }

    /**
     * 項目クリック時制御.
     * @param position      選択されたインデックス
     */
    public void notifyItemClicked(final int position) {
        final V3NewsVO selectedItem = newsList.get(position);

        // A null listener means the tap is ignored; the item is still looked up, so the position
        // must be valid.
        if (null != listener) {
            listener.onNewsClicked(position, selectedItem);
        }
    }

    @Override
    public View getView(final int position, final View recycled, final ViewGroup parent) {
        final V3NewsVO news = newsList.get(position);
        final Pair<View, NewsItemHolder> ret;
        NewsItemHolder holder = null;
        View view = null;

        // A new view is inflated for the chosen layout on each call; the recycled view is not used
        // here. The large, small square and regular types map to the l, ss and s layouts.
        int viewType = getItemViewType(position);
        if (viewType == largeViewType) {
            ret = inflateItem(parent, R.layout.news_list_l_size);
            view = ret.getFirst();
            holder = ret.getSecond();
        } else if (viewType == typeSmallSquare) {
            ret = inflateItem(parent, R.layout.news_list_ss_size);
            view = ret.getFirst();
            holder = ret.getSecond();
        } else {
            ret = inflateItem(parent, R.layout.news_list_s_size);
            view = ret.getFirst();
            holder = ret.getSecond();
        }

        // ニュースタイトルセット
        if (null != holder && null != holder.getTitle()) {
            holder.getTitle().setText(news.title);
        }

        // ニュース配信日付セット
        String dateStr = "";
        // The published text is set only when the layout has that view. startDatetime is passed to
        // AppUtils.reformatDate with a pattern that includes time of day and one that does not.
        if (null != holder && null != holder.getPublished()) {
            dateStr = AppUtils.reformatDate(news.startDatetime, "yyyy/MM/dd HH:mm", "yyyy/MM/dd");
            holder.getPublished().setText(dateStr);
        }

        // ニュース画像セット
        if (null != holder && null != holder.getNewsImage()) {
            // The image is loaded before the corner radius is set below; both steps are skipped
            // when the layout has no newsImage view.
            loadImage(news, holder.getNewsImage());
        }
        if (null != holder && null != holder.getNewsImage()) {
            // The corner radius is given in dp and converted to pixels by the screen density. For
            // example, 2 dp at density 3.0 gives 6.0 px on each of the four corners.
            holder.getNewsImage().setCornerRadius(cornerRadiusDp * density, cornerRadiusDp * density, cornerRadiusDp * density, cornerRadiusDp * density);
        }

        // ラベル表示処理
        if (campaignPageType.equals(pageType)) {
            updateLabels(news, holder);
        }

        // タッチ監視設定
        if (null != holder && null != holder.getNewsLayout()) {
            // The click handler captures this call's position, so a tap reports the index of the
            // row as it was bound.
            holder.getNewsLayout().setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(final View v) {
                    notifyItemClicked(position);
                }
            });
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // This must cover every value getItemViewType can return, which are 0, 1 and 2 when
        // largeViewType is left at 0.
        return viewTypeCount;
    }

    /**
     * @return newsList
     */
    public List<V3NewsVO> getNewsList() {
        return newsList;
    }
}
