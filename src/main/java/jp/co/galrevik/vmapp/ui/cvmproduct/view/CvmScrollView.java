/*
 * A ScrollView subclass with no added behavior: its three constructors pass straight to
 * ScrollView, so it can be built in code or inflated from XML.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CvmScrollView extends ScrollView {

    public CvmScrollView(Context context) {
        super(context);
    }

    public CvmScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CvmScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
