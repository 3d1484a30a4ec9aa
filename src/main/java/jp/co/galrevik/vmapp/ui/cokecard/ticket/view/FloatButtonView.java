/*
 * Base for touch-scaling buttons that hide while connected. setVisibility forces GONE whenever
 * connected is true, whatever value the caller passes.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public abstract class FloatButtonView extends TouchScaleLayout {
    public boolean connected;
    public final int scaleViewId = R.id.scale_layout;

    public FloatButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getScaleViewId() {
        return this.scaleViewId;
    }

    /**
     * The inner layout found through getScaleViewId gets the same listener, so taps on it act like
     * taps on this view. If that layout is absent, only this view gets the listener.
     */
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        super.setOnClickListener(listener);
        TouchScaleLayout scaleLayout = (TouchScaleLayout)this.findViewById(this.getScaleViewId());
        if (scaleLayout != null) {
            scaleLayout.setOnClickListener(listener);
        }

    }

    private void setConnect(boolean connected) {
        this.connected = connected;
        this.setVisibility(connected ? GONE : VISIBLE);
    }

    public void setVisibility(int visibility) {
        if (this.connected) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }

    }
}
