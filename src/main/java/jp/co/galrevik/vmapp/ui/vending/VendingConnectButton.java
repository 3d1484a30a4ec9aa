/*
 * Compound connect button: the constructor inflates its layout into this view and forwards clicks
 * on the connect area to a registered listener. The public enabled flag gates those clicks.
 * setEnabled keeps that flag, both child views' enabled state, the label and the accessibility
 * description in step.
 */
package jp.co.galrevik.vmapp.ui.vending;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

public class VendingConnectButton extends RelativeLayout {

    public interface ConnectClickListener {
        void onConnectClick();
    }

    public View connectLayout;
    public TextView connectText;
    public ConnectClickListener onConnectClickListener;
    /**
     * Starts false, so clicks are ignored until setEnabled(true) is called.
     */
    public boolean enabled;

    public VendingConnectButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_vending_connect_button, this);
        connectLayout = mainLayout.findViewById(R.id.layout_connect);
        connectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while disabled or before a listener is registered; this flag
                // decides, not only the view's own enabled state.
                if (enabled && onConnectClickListener != null) {
                    onConnectClickListener.onConnectClick();
                }
            }
        });
        connectText = mainLayout.findViewById(R.id.btn_connect);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        connectLayout.setEnabled(enabled);
        connectText.setEnabled(enabled);
        // Enabled shows the normal label; disabled swaps to a second label and appends an invalid
        // marker to the description read by accessibility services.
        if (enabled) {
            connectText.setContentDescription(getResources().getString(R.string.strVendingConnectBtnText)
                    + getResources().getString(R.string.descriptionButton));
            connectText.setText(R.string.strVendingConnectBtnText);
        } else {
            connectText.setContentDescription(getResources().getString(R.string.descriptionConnectButton)
                    + getResources().getString(R.string.descriptionButton)
                    + getResources().getString(R.string.descriptioninvalid));
            connectText.setText(R.string.strVendingConnectBtnText2);
        }
    }

    public void setOnConnectClickListener(ConnectClickListener listener) {
        this.onConnectClickListener = listener;
    }

}
