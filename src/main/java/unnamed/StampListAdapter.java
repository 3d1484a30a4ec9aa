/*
 * BaseAdapter that shows one row per stamp entry. getView binds either the earned count or the
 * brand name, then loads a stamp thumbnail on a background task. A shared click listener opens a
 * StampDetailFragment for the tapped row. The row count comes from the count argument, not from
 * items, so rows at positions past the end of the list are inflated but get no data. Each row's
 * TouchScaleLayout carries its position as a tag, which the click listener reads back to index
 * items, and clicks are throttled for one second through clickLocked.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;
import jp.co.galrevik.vmapp.ui.mypage.bean.MyPageStampBean;

/**
 * Stampのリスト表示用
 */
public class StampListAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    public final List<MyPageStampBean> items;
    public final int itemLayout;
    public final Context context;
    /**
     * Reported by getCount regardless of items.size(); a larger value yields rows without data,
     * and a smaller one leaves trailing items unshown.
     */
    public final int count;

    /**
     * アダプター初期化する。
     * 
     * @param context コンテキスト
     * @param itemLayout アイテムレイアウト
     * @param items データ
     */
    public StampListAdapter(Context context, int itemLayout, List<MyPageStampBean> items, int count) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayout = itemLayout;
        // The list is copied, so later changes to the caller's list do not reach the adapter; a
        // null items argument throws NullPointerException here.
        this.items = new ArrayList<MyPageStampBean>(items);
        this.count = count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; otherwise the position is used directly as an index
        // into items.
        if (items.isEmpty()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when there is no view to reuse. The ViewHolder stored as its tag
        // lets a recycled row skip the findViewById calls.
        if (view == null) {
            // リストアイテムViewの生成
            view = inflater.inflate(itemLayout, parent, false);
            holder = new ViewHolder();
            holder.touchLayout = (TouchScaleLayout) view.findViewById(R.id.drinkLayout);
            holder.image = (ImageView) view.findViewById(R.id.imageStamp);
            holder.brandName = (TextView) view.findViewById(R.id.textBrandName);
            holder.stampCount = (OswaldTextView) view.findViewById(R.id.textStampCount);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Tag and listener are set before any early return, so every row, including one with no
        // item, carries a position the click listener can read.
        holder.touchLayout.setTag(position);
        holder.touchLayout.setOnClickListener(this.clickListener);

        // undefinedの場合
        if (items == null || items.isEmpty()) {
            return view;
        }

        // 正常処理
        if (position < items.size()) {
            MyPageStampBean mStampBean = items.get(position);

            // A positive total selects the earned branch: the count is shown, the stamp image
            // array is used and the row is enabled. A total of zero or less selects the
            // empty-image array and disables the row, so clickListener does not fire for it.
            if (mStampBean.getTotal() > 0) {
                // スタンプを獲得済みの商品
                bindStamped(holder, mStampBean);
                // Ids 1 to 21 are used directly as the array index, and any other id falls back to
                // index 19. Example: id 7 reads index 7, while id 0 or 22 reads index 19.
                if (mStampBean.getId() > 0L && mStampBean.getId() <= 21L) {
                    // 取得商品のスタンプ画像を設定
                    loadThumbnail(holder.image, (int) mStampBean.getId(), R.array.thumbnailStampImageArray);
                } else {
                    loadThumbnail(holder.image, 19, R.array.thumbnailStampImageArray);
                }
                holder.touchLayout.setEnabled(true);
            } else {
                // スタンプを獲得していない商品
                bindUnstamped(holder, mStampBean, position);
                if (mStampBean.getId() > 0L && mStampBean.getId() <= 21L) {
                    // 取得商品のスタンプ画像を設定
                    loadThumbnail(holder.image, (int) mStampBean.getId(), R.array.thumbnailStampEmptyImageArray);
                } else {
                    loadThumbnail(holder.image, 19, R.array.thumbnailStampEmptyImageArray);
                }
                holder.touchLayout.setEnabled(false);
            }
        }

        return view;
    }

    /**
     * スタンプをGetしていない場合の処理
     * 
     * @param holder アイテムホルダー
     * @param mStampBean スタンプが格納されたデータ
     * @param position インデックス
     */
    public final void bindUnstamped(ViewHolder holder, MyPageStampBean mStampBean, int position) {
        // From getView the bean is the item at position; the drinkNameArray fallback, indexed by
        // position, is used only when a null bean is passed.
        String dataStrings;
        // 獲得情報の回数非表示
        holder.stampCount.setVisibility(View.INVISIBLE);
        // ブランド名を表示する
        holder.brandName.setVisibility(View.VISIBLE);

        // ブランド名を設定
        if (mStampBean != null) {
            dataStrings = mStampBean.getName();
        } else {
            dataStrings = ArrayUtil.getString(context, R.array.drinkNameArray, position);
        }
        holder.brandName.setText(dataStrings);
    }

    /**
     * @param position Get商品のパルス
     * @param image 画像View
     * @param arrays 画像の配列
     */
    public final void loadThumbnail(final ImageView image, int position, final int arrays) {
        // The resource id is resolved on the calling thread; only the decoding and copying run in
        // the background.
        final int resourceId = ArrayUtil.getResourceId(context, arrays, position);

        // Each call starts a new AsyncTask, and its result is applied to the given ImageView in
        // onPostExecute on the main thread.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... params) {
                Bitmap bitmapBase = BitmapFactory.decodeResource(inflater.getContext().getResources(), resourceId);
                int bitmapWidth = bitmapBase.getWidth();
                int bitmapHeight = bitmapBase.getHeight();

                Rect drawRect = new Rect();
                Rect baseRect = new Rect();
                baseRect.set(0, 0, bitmapWidth, bitmapHeight);
                drawRect.set(0, 0, bitmapWidth, bitmapHeight);

                // The decoded bitmap is drawn at full size into a new ARGB_8888 bitmap of the same
                // dimensions. The returned bitmap is therefore separate from bitmapBase, which is
                // handed to AppUtils.recycleBitmap right after drawing.
                Bitmap bitmapTemp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvasTemp = new Canvas(bitmapTemp);
                canvasTemp.save();
                canvasTemp.drawBitmap(bitmapBase, baseRect, drawRect, null);
                AppUtils.recycleBitmap(bitmapBase);
                canvasTemp.restore();

                return bitmapTemp;
            }

            @Override
            public void onPostExecute(Bitmap result) {
                image.setImageDrawable(new BitmapDrawable(inflater.getContext().getResources(), result));
            }
        }.execute();
    }

    /**
     * スタンプをGetしている場合の処理
     * 
     * @param holder アイテムホルダー
     * @param mStampBean スタンプが格納されたデータ
     */
    public final void bindStamped(ViewHolder holder, MyPageStampBean mStampBean) {
        // 獲得情報の回数表示
        holder.stampCount.setVisibility(View.VISIBLE);
        // ブランド名の表示を非表示
        holder.brandName.setVisibility(View.INVISIBLE);
        // 回数を設定
        holder.stampCount.setText(String.valueOf(mStampBean.getTotal()));
    }

    /**
     * 展開画像表示ボタンのクリックイベントのリスナー
     */
    public boolean clickLocked = false;
    /**
     * The first click sets clickLocked, and a Runnable posted 1000 ms later clears it. Any click
     * arriving while it is set returns at once, so taps within that second open at most one detail
     * dialog.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickLocked) {
                return;
            } else {
                clickLocked = true;
            }
            // A Handler made with no arguments binds to the looper of the thread running onClick,
            // the main thread for view clicks, so the reset runs there too.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 1000L);

            String tag = v.getTag().toString();
            if (tag == null) {
                return;
            }
            // The tag holds the position set in getView; it indexes items, so positions at or past
            // items.size() are ignored.
            int position = Integer.parseInt(tag);
            if (position >= items.size()) {
                return;
            }
            MyPageStampBean mStampBean = items.get(position);
            // ドリンクデータ詳細表示

            showStampDetail(mStampBean);
        }
    };

    /**
     * スタンプ詳細画面を表示する
     * 
     * @param mStampBean stampの詳細情報
     */
    public void showStampDetail(MyPageStampBean mStampBean) {
        // A total of exactly zero shows nothing; getView already disables rows whose total is not
        // positive.
        if (mStampBean.getTotal() == 0) {
            return;
        }

        // Each label joins a string resource, a full-width colon and the value. The resources come
        // from VmApp's app context rather than the adapter's context.
        String countStr = VmApp.getAppContext().getString(R.string.strTotal) + "：" + mStampBean.getTotal();
        String dateStr = VmApp.getAppContext().getString(R.string.strLastDate) + "：" + mStampBean.getLastGetDate();

        // The args go into the bundle under StampDetailArgs.ARGS_KEY, and a second entry,
        // "StampDetailFromMyPage" set to true, is added before setArguments.
        StampDetailArgs args = new StampDetailArgs(0, dateStr, mStampBean.getId(), mStampBean.getName(), countStr, null);
        Bundle bundle = new Bundle();
        bundle.putSerializable(StampDetailArgs.ARGS_KEY, args);

        // context must be a MyPageActivity, or this cast throws ClassCastException; its support
        // fragment manager shows the dialog under the tag "StampDetailFragment".
        MyPageActivity activity = ((MyPageActivity) context);
        StampDetailFragment dialogFragment = new StampDetailFragment();
        bundle.putSerializable("StampDetailFromMyPage", true);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getSupportFragmentManager(), "StampDetailFragment");
    }

    // リストアイテムViewのレイアウトでホルダーとなるView(インナークラス)
    public static class ViewHolder {
        /**
         * image receives the thumbnail from loadThumbnail, while the bind methods toggle
         * stampCount and brandName between visible and invisible so that only one of them shows.
         */
        public ImageView image;
        public TouchScaleLayout touchLayout;
        public TextView brandName;
        public OswaldTextView stampCount;
    }

}
