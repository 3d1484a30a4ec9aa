// Stand-in for the app's flip view on top of se.emilsjolander flipview (neither is served): the FlipView the
// music screen's layout names.
package se.emilsjolander.flipview;

import android.content.Context;
import android.util.AttributeSet;

public class VmFlipView extends FlipView {
    public VmFlipView(Context context) {
        super(context);
    }

    public VmFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
