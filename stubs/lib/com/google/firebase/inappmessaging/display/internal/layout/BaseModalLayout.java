// Stand-in for firebase-inappmessaging-display, which no registry serves: the frame that lays out a modal or
// card in-app message's views.
package com.google.firebase.inappmessaging.display.internal.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseModalLayout extends FrameLayout {
    public BaseModalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
