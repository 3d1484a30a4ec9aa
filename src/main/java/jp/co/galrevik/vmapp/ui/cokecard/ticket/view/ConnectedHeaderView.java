/*
 * Inflates a header layout and shows either a banner image chosen by tab mode or a plain text
 * title, keeping the root's accessibility description in step with whichever is shown.
 * setHeaderImage and setHeaderTitle each hide the other's views, so the later of the two calls
 * decides what appears. Taps on the arrow image go to a single optional listener set through
 * setConnectedHeaderListener; with none set, taps do nothing. In cash mode the image depends on
 * whether the shared VendingMachineController reports that all money brands are unsupported.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltador.cokeon.R;

import unnamed.TabModeUtil;
import unnamed.VendingMachineController;

public class ConnectedHeaderView extends RelativeLayout {
    public interface OnHeaderClickListener {
        void onClick();
    }

    /**
     * Holds the accessibility description; each header setter replaces it rather than adding to
     * it.
     */
    public final ConstraintLayout rootLayout;
    public final ImageView headerImage;
    public final ImageView cashOnlyImage;
    public final TextView headerText;
    public final ImageView arrowImage;

    /**
     * Stays null until setConnectedHeaderListener is called, and onArrowClick checks for null
     * before using it.
     */
    public OnHeaderClickListener listener = null;

    public ConnectedHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this view as the root attaches the inflated views to it, so the lookups below
        // search that tree.
        View view = inflater.inflate(R.layout.layout_connected_header, this);
        rootLayout = view.findViewById(R.id.root);
        headerImage = view.findViewById(R.id.image_header);
        cashOnlyImage = view.findViewById(R.id.image_header_cash_only);
        headerText = view.findViewById(R.id.text_header);
        arrowImage = view.findViewById(R.id.image_arrow);
        arrowImage.setOnClickListener(this::onArrowClick);
    }

    /**
     * Bound as the arrow's click handler in the constructor. It reads the listener field at click
     * time, so a listener set later still receives clicks.
     */
    public final void onArrowClick(View v) {
        if (this.listener != null) {
            this.listener.onClick();
        }
    }

    public void setArrowVisibility(int visibility) {
        arrowImage.setVisibility(visibility);
    }

    public void setConnectedHeaderListener(OnHeaderClickListener listener) {
        this.listener = listener;
    }

    /**
     * Starts by showing the main image and hiding the cash-only one, and only the
     * all-brands-unsupported cash case swaps them. A mode matching none of the four branches keeps
     * the previous drawable and description but still hides the title text.
     */
    public void setHeaderImage(ConnectedTabItemView.TabMode mode) {
        headerImage.setVisibility(VISIBLE);
        cashOnlyImage.setVisibility(GONE);
        if (mode == ConnectedTabItemView.TabMode.CASH) {
            // When this is true, the cash-only image replaces the main one and the description
            // says cash only.
            if (VendingMachineController.getInstance().allMoneyBrandsUnsupported()) {
                cashOnlyImage.setImageDrawable(
                        getContext().getDrawable(R.mipmap.header_cash_only));
                headerImage.setVisibility(GONE);
                cashOnlyImage.setVisibility(VISIBLE);
                rootLayout.setContentDescription(
                        getContext().getString(R.string.cashOnlyHeaderDescription) + getContext().getString(R.string.descriptionHeadline));
            } else {
                headerImage.setImageDrawable(
                        getContext().getDrawable(R.mipmap.header_cash));
                rootLayout.setContentDescription(getContext().getString(R.string.cashHeaderDescription) + getContext().getString(R.string.descriptionHeadline));
            }
        } else if (mode == ConnectedTabItemView.TabMode.PASS) {
            headerImage.setImageDrawable(
                    getContext().getDrawable(R.mipmap.header_pass));
            rootLayout.setContentDescription(getContext().getString(R.string.passHeaderDescription) + getContext().getString(R.string.strDrinkTitleDescription) + getContext().getString(R.string.descriptionHeadline));
        } else if (mode == ConnectedTabItemView.TabMode.PAY) {
            headerImage.setImageDrawable(
                    getContext().getDrawable(R.mipmap.header_pay));
            String description = getContext().getString(R.string.payHeaderDescription) + getContext().getString(R.string.strDrinkTitleDescription);
            // The push-button text is added to the description only in fast pay mode, before the
            // headline suffix.
            if (TabModeUtil.isFastMode(ConnectedTabItemView.TabMode.PAY)) {
                description +=  getContext().getString(R.string.strPurchasePushButton);
            }
            rootLayout.setContentDescription(description + getContext().getString(R.string.descriptionHeadline));

        } else if (mode == ConnectedTabItemView.TabMode.TICKET) {
            headerImage.setImageDrawable(
                    getContext().getDrawable(R.mipmap.header_ticket));
            rootLayout.setContentDescription(getContext().getString(R.string.ticketHeaderDescription) + getContext().getString(R.string.strDrinkTitleDescription) + getContext().getString(R.string.descriptionHeadline));
        }
        // Hides any title left by setHeaderTitle, so the image and the text are never shown
        // together.
        headerText.setVisibility(GONE);
    }

    /**
     * Shows the text in place of both images. The description becomes the title followed by the
     * headline string.
     */
    public void setHeaderTitle(String title) {
        if (headerText == null) {
            return;
        }
        headerText.setText(title);
        headerText.setVisibility(VISIBLE);
        rootLayout.setContentDescription(title + getContext().getString(R.string.descriptionHeadline));
        headerImage.setVisibility(GONE);
        cashOnlyImage.setVisibility(GONE);
    }
}
