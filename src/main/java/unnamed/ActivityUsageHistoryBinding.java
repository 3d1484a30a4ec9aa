/*
 * Typed references to the views of activity_usage_history: filter buttons with their labels,
 * empty-state layouts, two navigation buttons and the history list, all under a LinearLayout root.
 * The only way to get an instance is inflate or bind, because the constructor is private. Unlike a
 * lookup that stops at the first miss, bind looks up all eleven children first and checks them
 * afterwards. A returned binding has no null fields, but a failure does not say which view was
 * missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.activity_usage_history.
 */
public final class ActivityUsageHistoryBinding implements ViewBinding {

    /**
     * The root is private and is reached through getRoot.
     */
    @NonNull
    private final android.widget.LinearLayout rootView;
    @NonNull
    public final android.widget.LinearLayout allButton;
    @NonNull
    public final android.widget.TextView allText;
    @NonNull
    public final android.widget.LinearLayout purchaseButton;
    @NonNull
    public final android.widget.TextView purchaseText;
    @NonNull
    public final android.widget.LinearLayout noticeButton;
    @NonNull
    public final android.widget.TextView noticeText;
    @NonNull
    public final android.widget.LinearLayout purchaseEmptyLayout;
    @NonNull
    public final android.widget.LinearLayout packTicketButton;
    @NonNull
    public final android.widget.LinearLayout passHistoryButton;
    @NonNull
    public final android.widget.LinearLayout emptyHistoryLayout;
    @NonNull
    public final android.widget.ListView historyList;

    /**
     * Private, so every instance passes through bind's null check; the constructor itself accepts
     * nulls despite the annotations.
     */
    private ActivityUsageHistoryBinding(@NonNull android.widget.LinearLayout rootView, @NonNull android.widget.LinearLayout allButton, @NonNull android.widget.TextView allText, @NonNull android.widget.LinearLayout purchaseButton, @NonNull android.widget.TextView purchaseText, @NonNull android.widget.LinearLayout noticeButton, @NonNull android.widget.TextView noticeText, @NonNull android.widget.LinearLayout purchaseEmptyLayout, @NonNull android.widget.LinearLayout packTicketButton, @NonNull android.widget.LinearLayout passHistoryButton, @NonNull android.widget.LinearLayout emptyHistoryLayout, @NonNull android.widget.ListView historyList) {
        this.rootView = rootView;
        this.allButton = allButton;
        this.allText = allText;
        this.purchaseButton = purchaseButton;
        this.purchaseText = purchaseText;
        this.noticeButton = noticeButton;
        this.noticeText = noticeText;
        this.purchaseEmptyLayout = purchaseEmptyLayout;
        this.packTicketButton = packTicketButton;
        this.passHistoryButton = passHistoryButton;
        this.emptyHistoryLayout = emptyHistoryLayout;
        this.historyList = historyList;
    }

    @NonNull
    public static ActivityUsageHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's XML layout parameters go unresolved and the view is returned
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUsageHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the layout root, not the parent, comes back for bind; when
        // attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.activity_usage_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws when the view lacks one of the layout's views.
     */
    @NonNull
    public static ActivityUsageHistoryBinding bind(@NonNull View view) {
        // Several layout ids differ from the field names: layout_all fills allButton,
        // layout_purchase fills purchaseButton and layout_notice fills noticeButton. The root cast
        // throws ClassCastException before any check if the root is not a LinearLayout.
        ActivityUsageHistoryBinding binding = new ActivityUsageHistoryBinding((android.widget.LinearLayout) view,
                ViewBindings.<android.widget.LinearLayout>findChildViewById(view, R.id.layout_all),
                ViewBindings.<android.widget.TextView>findChildViewById(view, R.id.allText),
                ViewBindings.<android.widget.LinearLayout>findChildViewById(view, R.id.layout_purchase),
                ViewBindings.<android.widget.TextView>findChildViewById(view, R.id.purchaseText),
                ViewBindings.<android.widget.LinearLayout>findChildViewById(view, R.id.layout_notice),
                ViewBindings.<android.widget.TextView>findChildViewById(view, R.id.noticeText),
                ViewBindings.<android.widget.LinearLayout>findChildViewById(view, R.id.purchaseEmptyLayout),
                ViewBindings.<android.widget.LinearLayout>findChildViewById(view, R.id.packTicketButton),
                ViewBindings.<android.widget.LinearLayout>findChildViewById(view, R.id.passHistoryButton),
                ViewBindings.<android.widget.LinearLayout>findChildViewById(view, R.id.emptyHistoryLayout),
                ViewBindings.<android.widget.ListView>findChildViewById(view, R.id.historyList));
        // The array holds every public view field except the root, in constructor order; the first
        // null ends the loop.
        for (Object child : new Object[]{binding.allButton, binding.allText, binding.purchaseButton, binding.purchaseText, binding.noticeButton, binding.noticeText, binding.purchaseEmptyLayout, binding.packTicketButton, binding.passHistoryButton, binding.emptyHistoryLayout, binding.historyList}) {
            if (child == null) {
                // The message names the layout resource, not the missing view, so finding which id
                // is absent means checking the eleven ids above.
                throw new NullPointerException("Missing required view in " + view.getResources().getResourceName(R.layout.activity_usage_history));
            }
        }
        return binding;
    }

    @Override
    @NonNull
    public android.widget.LinearLayout getRoot() {
        // Returns the LinearLayout passed to bind, with no further lookup.
        return rootView;
    }
}
