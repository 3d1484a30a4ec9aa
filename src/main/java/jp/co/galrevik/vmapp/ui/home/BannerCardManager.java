/*
 * Holds an ordered list of home cards and builds views for at most the first five inside a
 * container supplied by the fragment. addItem keeps PAY cards at the front, and refresh rebuilds
 * the container through createItemView. createItemView needs setInflater to have been called, and
 * refresh needs setContainer. Taps on a card and on its close button are passed back to
 * HomeFragment. Closing a card also removes it from the list and hides its view.
 */
package jp.co.galrevik.vmapp.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.ui.home.HomeCard.CardType2;

public class BannerCardManager {
    private final HomeFragment homeFragment;
    private ViewGroup container;
    private LayoutInflater inflater;
    private List<HomeCard> items = new ArrayList<>();

    public BannerCardManager(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * Synchronized together with removePayItems and the removal in onCloseClick, so these list
     * edits don't interleave. A PAY card replaces any earlier PAY cards and goes to index 0; every
     * other type is appended.
     */
    public synchronized void addItem(HomeCard item) {
        switch (item.getType()) {
            case PAY:
                removePayItems();
                items.add(0, item);
                break;
            case NORMAL:
            case LIGHT:
            case WALLET:
            case HISTORY:
            case BINGO:
            case GUIDE:
            default:
                items.add(item);
        }
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Swaps in a new list instead of clearing the old one. Views already in the container stay
     * until the next refresh.
     */
    public void clearItems() {
        items = new ArrayList<>();
    }

    @Nullable
    public View createItemView(int position) {
        if (inflater == null)
            return null;
        if (position >= items.size())
            return null;
        View itemView;
        HomeCard item = items.get(position);
        if (item == null) return null;
        // LIGHT, HISTORY and BINGO share one layout and GUIDE has its own. PAY, NORMAL and WALLET
        // fall through to the banner layout.
        if (item.getType() == CardType2.LIGHT || item.getType() == CardType2.HISTORY || item.getType() == CardType2.BINGO)
            itemView = inflater.inflate(R.layout.item_light, null);
        else if (item.getType() == CardType2.GUIDE)
            itemView = inflater.inflate(R.layout.item_guide, null);
        else {
            itemView = inflater.inflate(R.layout.item_banner, null);
            View topLine = itemView.findViewById(R.id.top_line);
            // Only the banner layout has this divider. It is hidden for position 0, so the top
            // card has no line above it.
            if (position == 0)
                topLine.setVisibility(View.GONE);
            else
                topLine.setVisibility(View.VISIBLE);
        }
        // Each layout must provide message_view, layout and close_btn, or the calls below fail on
        // a null view.
        itemView.setTag(item.getExtra());
        TextView msgSubTextView = itemView.findViewById(R.id.message_view);
        msgSubTextView.setText(item.getText());
        itemView.findViewById(R.id.layout).setContentDescription(item.getText());
        ImageButton btnClose = itemView.findViewById(R.id.close_btn);
        View finalItemView = itemView;
        itemView.setOnClickListener(view -> onItemClick(item, finalItemView));
        btnClose.setOnClickListener(view -> onCloseClick(item, finalItemView, btnClose));
        return itemView;
    }

    private void onItemClick(HomeCard item, View itemView) {
        homeFragment.handleImportantNoticeTap(item);
    }

    private void onCloseClick(HomeCard item, View itemView, View btnClose) {
        homeFragment.markNoticeRead(item);

        synchronized (BannerCardManager.this) {
            items.remove(item);
        }
        itemView.setVisibility(View.GONE);

        // The closed view is only hidden. The container is rebuilt only when five or more cards
        // remain, for example seven cards down to six, so the next card can take the freed slot.
        if (items.size() >= 5)
            refresh();
    }

    public void refresh() {
        if (container == null)
            return;
        container.removeAllViews();

        // createItemView returns null past the end of the list, so a list shorter than five simply
        // yields fewer views.
        final int MAX_ITEM_COUNT = 5;
        for (int i = 0; i < MAX_ITEM_COUNT; i++) {
            View item = createItemView(i);
            if (item != null)
                container.addView(item);
        }
        container.bringToFront();
        container.setFocusable(true);
    }

    public synchronized void removePayItems() {
        // Walks from the end so that removals don't shift the indices still to be visited.
        for (int i = items.size() - 1; i >= 0; --i) {
            final HomeCard item = items.get(i);
            if (item.getType() == CardType2.PAY)
                items.remove(item);
        }
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Clears only the container; the list and inflater are kept. Until setContainer is called
     * again, refresh does nothing.
     */
    public void release() {
        container = null;
    }
}
