/*
 * Adds a bottom navigation view that removes the tooltip from each menu item view and swallows its
 * long clicks. It re-runs this every time a child view is added, so item views created after
 * construction are covered as well.
 */
package jp.co.galrevik.vmapp.ui.globalnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.view.MenuKt;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CustomBottomNavigationView extends BottomNavigationView {
    /**
     * When bit 2 of mask is set, attrs is replaced with null. The one-argument constructor uses
     * this to reach the two-argument one with no attributes.
     */
    public CustomBottomNavigationView(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    public CustomBottomNavigationView(Context context) {
        this(context, null, 2, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    // Removes the tooltips of the menu item views and swallows their long clicks
    public final void disableTooltips() {
        Menu menu = getMenu();
        Intrinsics.checkNotNullExpressionValue(menu, "getMenu(...)");
        Iterator<MenuItem> it = MenuKt.iterator(menu);
        while (it.hasNext()) {
            // The view is looked up by the menu item's id. Items that have no matching view yet
            // are skipped, and the next addView call picks them up.
            View view = findViewById(it.next().getItemId());
            if (view != null) {
                TooltipCompat.setTooltipText(view, null);
                view.setOnLongClickListener(v -> consumeLongClick(v));
            }
        }
    }

    /**
     * Returning true marks the long click as consumed, so the press gets no further long-click
     * handling.
     */
    public static final boolean consumeLongClick(View it) {
        return true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(params, "params");
        super.addView(child, index, params);
        // This runs after the superclass has attached the child, so the child's item views can
        // already be found by id.
        disableTooltips();
    }
}
