/*
 * Binds related news items to a RecyclerView. onCreateViewHolder inflates item_related_news into a
 * RelatedNewsHolder, which finds the image, title, time and divider views once. onBindViewHolder
 * then fills them from the NewsBean at each position. A tap on a row goes through dispatchClick to
 * the OnRelatedClickListener, which must be set with setOnItemClickListener before any row is
 * tapped.
 */
package jp.co.galrevik.vmapp.ui.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

/**
 * 関連ニュース用アダプタクラス.
 */
public class RelatedNewsAdapter extends RecyclerView.Adapter<RelatedNewsAdapter.RelatedNewsHolder> {

    /** リスナ. */
    public OnRelatedClickListener listener;
    /** 関連ニュース項目のビューを保持するViewHolder.
     */
    public static class RelatedNewsHolder extends RecyclerView.ViewHolder {

        /** ImageView image. */
        public ImageView image;
        /** TextView title. */
        public TextView title;
        /** TextView time. */
        public TextView time;
        /** View divider. */
        public View divider;

        /**
         * コンストラクタ.
         * @param itemView 項目ビュー
         */
        public RelatedNewsHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(androidx.media.R.id.title);
            time = itemView.findViewById(androidx.media.R.id.time);
            divider = itemView.findViewById(R.id.line);
        }
    }

    /** コンテキスト. */
    public final Context context;
    /** レイアウトインフレータ. */
    public final LayoutInflater inflater;
    /** 関連ニュースリストデータ. */
    public final List<V3ArticleRelatedNewsVO.NewsBean> items;

    /**
     * 項目クリック時制御Interface.
     */
    public interface OnRelatedClickListener {
        /**
         * 項目クリック時呼び出し.
         * @param position 選択されたインデックス
         */
        void onItemClick(int position);
    }

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param items 関連ニュースリストデータ
     */
    public RelatedNewsAdapter(Context context, List<V3ArticleRelatedNewsVO.NewsBean> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * リスナの登録.
     * @param listener リスナ
     */
    public void setOnItemClickListener(OnRelatedClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final RelatedNewsHolder holder, final int position) {
        V3ArticleRelatedNewsVO.NewsBean news = items.get(position);
        // An item whose layout equals ImageSize.N shows no image at all. Otherwise the image shows
        // only when the URL is non-empty, and TextUtils.isEmpty treats null as empty.
        if (news.getLayout() == V3ArticleRelatedNewsVO.ImageSize.N.getSize()) {
            holder.image.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(news.getImageUrl())) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader.load(holder.image, new RequestOptions(), news.getImageUrl(), context, context.getApplicationContext());
            }
        }

        holder.title.setText(news.getTitle());
        try {
            // The date is parsed and formatted with the same pattern, so only the leading
            // year/month/day part is shown. parse(String) reads from the start and ignores
            // trailing text such as a time. On a ParseException the time view is not updated.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat curFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date strDate = curFormat.parse(news.getStartDatetime());
            String time = curFormat.format(strDate);
            holder.time.setText(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Every row except the last shows a divider. For example, with 3 items, rows 0 and 1 show
        // it and row 2 hides it.
        if (position < items.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // The click handler captures the position passed to this bind, not the holder's current
        // adapter position.
        holder.itemView.setOnClickListener(view -> dispatchClick(position, view));
    }

    @NonNull
    @Override
    public RelatedNewsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new RelatedNewsHolder(inflater.inflate(R.layout.item_related_news, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than throwing.
        return items != null ? items.size() : 0;
    }

    /**
     * クリック処理.
     * @param position 選択されたインデックス
     * @param view ビュー
     */
    private void dispatchClick(int position, View view) {
        // There is no null check here, so the listener has to be registered before the first tap.
        listener.onItemClick(position);
    }
}
