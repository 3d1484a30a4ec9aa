/*
 * A vertical wheel picker for walk goal items. setItems pads the list with empty rows, adds one
 * inflated row per entry to a vertical container, and sizes the view to show 1 + 2 × offset rows.
 * Scrolling recolours the row in the centre band. When a touch ends, a checker polls the scroll
 * position every scrollCheckDelay milliseconds until it stops, then snaps to the nearest row and
 * tells the listener the row's position in the caller's list. Row height comes from onLayout when
 * usesCustomLayout is true, and otherwise from measuring the first created row.
 */
package jp.co.galrevik.vmapp.ui.walk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;

import unnamed.Logger2;
import unnamed.WalkGoalItem;

public class WalkSetGoalPicker extends ScrollView {
    public static class OnWheelViewListener {
        // アイテムが選択されたときに実行される
        public void onItemSelected(int position, WalkGoalItem item) {
            throw null;
        }
    }

    // 画面横幅
    int viewWidth;
    /**
     * Is cast to Activity in setBackground when the width is not yet known, so the picker must be
     * built with an Activity context.
     */
    Context context;
    LayoutInflater inflater = null;

    /**
     * Holds the caller's items plus the empty padding rows, so its indices are shifted by offset
     * from the caller's positions.
     */
    List<WalkGoalItem> items = new ArrayList<WalkGoalItem>();
    // 実際のアイテム総数
    int itemCount = 0;
    private int visibleItemCount;


    // 見切れるitem数
    int offset = 1;
    /**
     * Stays 0 until measured, and while it is 0 the colouring, clamping and custom-layout
     * selection code does nothing.
     */
    private int itemHeight;
    // 選択中のインデックス
    int selectedIndex = 1;

    LinearLayout itemContainer;

    // 現在のスクロール位置(スクロール量)
    int lastScrollY;
    // スクロール停止を確認する間隔
    private int scrollCheckDelay = 50;
    /**
     * Re-posts itself through onScrollStopped until two readings taken 50 ms apart are equal.
     */
    private Runnable scrollChecker;

    // リストに表示される線の色を設定する
    Paint dividerPaint;
    /**
     * Is computed once, on first draw, and then kept.
     */
    private int[] dividerLines;

    OnWheelViewListener onWheelViewListener;

    public WalkSetGoalPicker(Context context) {
        this(context, null);
    }

    public WalkSetGoalPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalkSetGoalPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        Logger2.log("parent: " + this.getParent());
        this.setVerticalScrollBarEnabled(false);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        this.addView(itemContainer);
        scrollChecker = () -> onScrollStopped();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // カスタムレイアウトを使用しない場合は、高さの計算を実行しない
        if (!usesCustomLayout()) return;

        // Runs only once: after a height is stored, later layouts skip this block. It also needs
        // at least offset + 1 children, because the first real row is the child at index offset.
        if (0 == itemHeight && 1 <= itemContainer.getChildCount() - offset) {
            // 無視される選択項目を除く最初の項目の高さを測定
            if (0 < (itemHeight = itemContainer.getChildAt(offset).getHeight())) {
                visibleItemCount = 1 + offset * 2; // 見える項目数
                int h = itemHeight * visibleItemCount;
                ViewGroup.LayoutParams vlp = this.getLayoutParams();
                vlp.height = h; // スクロールビューの高さ
                this.setLayoutParams(vlp);
                itemContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, h)); // アイテムのコンテナ
                // Posted so the selection made so far (the first row unless one was chosen) scrolls
                // against the new height after the resized layout is applied.
                post(() -> setSelection(selectedIndex - offset));
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 必要な項目の高さをまだ決定していない場合、何もしない
        if (0 == itemHeight) return;
        // アイテムがない場合、何もしない
        if (null == items || items.isEmpty()) return;
        // アイテム数を超える領域にスクロールしないようにする
        int maxY = (itemCount - 1) * itemHeight;
        if (t > maxY) {
            this.scrollTo(0, maxY);
            return;
        }
        updateItemColors(t);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger2.log("w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
        // 横幅を保持
        viewWidth = w;
        setBackground(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ユーザーがタッチを終了した場合 (つまりスクロールが終了した場合)、
        // 最終的な位置を合わせる
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                scheduleScrollCheck();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * With offset 1 and items a, b, c, the list becomes empty, a, b, c, empty, empty. The extra
     * trailing row comes from the offset + 1 loop. itemCount keeps the real count of 3.
     */
    public void setItems(List<WalkGoalItem> list) {
        items.clear();
        items.addAll(list);
        itemCount = items.size();
        // 前後は空の項目で埋める
        WalkGoalItem nullItem = new WalkGoalItem();
        for (int i = 0; i < offset; i++) {
            items.add(0, nullItem);
        }
        for (int i = 0; i < offset + 1; i++) {
            items.add(nullItem);
        }
        addItemViews();
        // Posted so the colours are applied after the new rows have been laid out.
        post(this::updateColorsOnScroll);
    }

    public void scheduleScrollCheck() {
        lastScrollY = getScrollY();
        // Records the position that onScrollStopped compares against to detect that scrolling has
        // ended.
        this.postDelayed(scrollChecker, scrollCheckDelay);
    }

    public void fling(int velocityY) {
        // Passes on a third of the velocity, so a fling travels a shorter distance before the snap
        // logic takes over.
        super.fling(velocityY / 3);
    }

    private void addItemViews() {
        visibleItemCount = 1 + offset * 2; // 見える項目数
        itemContainer.removeAllViews();
        for (WalkGoalItem item : items) {
            itemContainer.addView(createItemView(item));
        }
    }

    private View createItemView(WalkGoalItem item) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only so the layout parameters get resolved. The row is not
        // attached, because addItemViews adds it to the container.
        View itemView = inflater.inflate(R.layout.list_item_walk_goal, (ViewGroup) this.getParent(), false);
        // 目標歩数
        OswaldTextView targetSteps = itemView.findViewById(R.id.targetSteps);
        targetSteps.setText(item.getDayText());
        targetSteps.setTypeface(Typeface.DEFAULT_BOLD);

        // 目標週間歩数
        OswaldTextView targetWeeklySteps = itemView.findViewById(R.id.targetWeeklySteps);
        targetWeeklySteps.setText(item.getWeekText());
        targetWeeklySteps.setTypeface(Typeface.DEFAULT_BOLD);
        // dpToPx rounds, so at density 2.0 the 15 dp padding becomes 30 px.
        int padding = this.dpToPx(15);
        itemView.setPadding(padding, padding, padding, padding);
        // カスタムレイアウトの場合は onLayout で高さを計算する
        if (usesCustomLayout()) return itemView;

        if (itemHeight == 0) {
            itemHeight = measureItemHeight(itemView);
            Logger2.log("itemHeight: " + itemHeight);
            // アイテムのコンテナの高さを設定
            itemContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * visibleItemCount));
            // スクロールビューの高さを調整
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width, itemHeight * visibleItemCount));
        }
        return itemView;
    }

    public List<WalkGoalItem> getItems() {
        return items;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    private void updateColorsOnScroll() {
        updateItemColors(getScrollY());
    }

    private void updateItemColors(int under) {
        if (0 == itemHeight) return;
        int selectedIndex;
        if (usesCustomLayout()) {
            selectedIndex = indexForScroll(under);
        } else {
            // With a row height of 100, offset 1 and a scroll of 260, r is 60 and q is 2. Since 60
            // is more than half a row, index 4 is highlighted.
            int r = under % itemHeight;
            int q = under / itemHeight;
            if (0 == r) {
                selectedIndex = q + offset;
            } else if (r > itemHeight / 2) {
                selectedIndex = q + offset + 1;
            } else {
                selectedIndex = q + offset;
            }
        }
        int childSize = itemContainer.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View itemView = itemContainer.getChildAt(i);
            TextView targetSteps = itemView.findViewById(R.id.targetSteps);
            TextView targetWeeklySteps = itemView.findViewById(R.id.targetWeeklySteps);
            // Stops at the first child that has no targetSteps view, which leaves any later rows
            // uncoloured.
            if (null == targetSteps) return;
            if (selectedIndex == i) {
                targetSteps.setTextColor(context.getColor(R.color.targetStepsBlack));
                targetWeeklySteps.setTextColor(context.getColor(R.color.targetStepsBlack));
            } else {
                targetSteps.setTextColor(context.getColor(R.color.targetStepsGray));
                targetWeeklySteps.setTextColor(context.getColor(R.color.targetStepsGray));
            }
        }
    }

    private void onScrollStopped() {
        int y = getScrollY();
        // A zero delta means the position did not change during the last 50 ms, which is taken as
        // the scroll having stopped.
        int delta = lastScrollY - y;
        if (0 == delta) {
            if (usesCustomLayout()) {
                selectedIndex = indexForScroll(y);
                int newY = (selectedIndex - offset) * itemHeight;
                post(() -> snapToIndex(newY));
            } else {
                // lastScrollY equals the current position here, because delta is 0. With a row
                // height of 100, a remainder of 60 snaps up to the next row, while 40 snaps back
                // to q.
                int reminder = lastScrollY % itemHeight;
                int q = lastScrollY / itemHeight;
                if (0 == reminder) {
                    selectedIndex = q + offset;
                    notifyWheelListener();
                } else if (reminder > itemHeight / 2) {
                    post(() -> snapUpTo(reminder, q));
                } else {
                    post(() -> snapDownTo(reminder, q));
                }
            }
            return;
        }
        // スクロールが停止していないのでもう一度コールバックを実行
        lastScrollY = getScrollY();
        // Still moving, so the current position becomes the new baseline and the check runs again
        // after the delay.
        this.postDelayed(scrollChecker, scrollCheckDelay);
    }

    private void snapToIndex(int newY) {
        this.smoothScrollTo(0, newY);
        notifyWheelListener();
    }

    /**
     * Rounds to the nearest row and shifts by offset into padded-list terms. With a row height of
     * 100, offset 1 and a scroll of 150, the remainder 50 is not above half a row, so the result
     * is 1 + 1 = 2.
     */
    private int indexForScroll(int scrollY) {
        if (0 == itemHeight) return 0;
        int q = scrollY / itemHeight;
        int r = scrollY % itemHeight;
        if (r > itemHeight / 2) {
            return q + offset + 1;
        }
        return q + offset;
    }

    private void snapUpTo(int reminder, int q) {
        // Scrolls to the start of the next row. With lastScrollY 260 and a remainder of 60, the
        // target is 300.
        this.smoothScrollTo(0, lastScrollY - reminder + itemHeight);
        selectedIndex = q + offset + 1;
        notifyWheelListener();
    }

    private void snapDownTo(int reminder, int q) {
        this.smoothScrollTo(0, lastScrollY - reminder);
        selectedIndex = q + offset;
        notifyWheelListener();
    }

    @Override
    public void setBackground(Drawable d) {
        // The argument is discarded, and the divider drawable is always installed. onSizeChanged
        // calls this again so the lines span the real width.
        if (0 == viewWidth) {
            // ビューの横幅が未取得の場合は画面の横幅を使う
            Point size = new Point();
            Activity activity = (Activity) context;
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            viewWidth = size.x;
            Logger2.log("viewWidth: " + viewWidth);
        }

        // リスト項目の線のペイントを初期化
        if (null == dividerPaint) {
            dividerPaint = new Paint();
            dividerPaint.setColor(context.getColor(R.color.targetLineColor));
            dividerPaint.setStrokeWidth(this.dpToPx(1));
        }

        // リスト項目の線を引く
        d = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawLine(0, getDividerLines()[0], viewWidth, getDividerLines()[0], dividerPaint);
                canvas.drawLine(0, getDividerLines()[1], viewWidth, getDividerLines()[1], dividerPaint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        };
        super.setBackground(d);
    }

    private int[] getDividerLines() {
        if (null == dividerLines) {
            dividerLines = new int[2];
            int padding = 0;
            if (this.usesCustomLayout()) {
                padding = this.dpToPx(6);
            }
            // With a row height of 100 and offset 1, the lines sit at 100 and 200, framing the
            // centre row. In the custom layout both move up by 6 dp.
            dividerLines[0] = (itemHeight) * offset - padding;
            dividerLines[1] = (itemHeight) * (offset + 1) - padding;
        }
        return dividerLines;
    }

    private int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return onWheelViewListener;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    private void notifyWheelListener() {
        if (null == onWheelViewListener) return;
        int itemPosition = selectedIndex - offset;
        // Drops indices that land on padding rows, and the listener gets the unshifted position.
        // items.get uses the padded index, which points to the same entry.
        if (itemPosition < 0 || itemPosition >= itemCount) return;
        WalkGoalItem item = items.get(selectedIndex);
        onWheelViewListener.onItemSelected(itemPosition, item);
    }

    /**
     * 任意の値を選択位置に設定する
     *
     * @param position アイテムの登録順
     */
    public void setSelection(int position) {
        // In the custom layout, if no height is known yet, this retries every 10 ms until onLayout
        // has measured a row.
        selectedIndex = offset + position;
        if (usesCustomLayout()) {
            if (0 < itemHeight) {
                final int yValue = position * itemHeight;
                post(() -> smoothScrollToY(yValue));
            } else {
                // itemHeightが取得できていない場合
                postDelayed(() -> selectIndexLater(position), 10);
            }
        } else {
            post(() -> scrollToIndex(position));
        }
    }

    private void selectIndexLater(int position) {
        setSelection(position);
    }

    private void smoothScrollToY(int y) {
        this.smoothScrollTo(0, y);
    }

    private void scrollToIndex(int position) {
        this.smoothScrollTo(0, itemHeight * position);
    }

    private int measureItemHeight(View itemView) {
        // The width is unconstrained and the height has a very large upper bound, so the row
        // reports its natural height.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST));
        return itemView.getMeasuredHeight();
    }

    private boolean usesCustomLayout() {
        // True only on SDK level 33 or higher and when the app's language_code resource is not
        // "en".
        return 33 <= Build.VERSION.SDK_INT
                && !TextUtils.equals("en", VmApp.getAppContext().getString(R.string.language_code));
    }
}
