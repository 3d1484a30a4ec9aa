/*
 * Base fragment that inflates a subclass-supplied layout into the binding's content stub once its
 * view is created. It hides the default view and keeps the inflated view for subclasses.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import kotlin.jvm.internal.Intrinsics;

public abstract class FreeFormFragment extends BaseFragment {

    @LayoutRes
    public final int layoutRes;

    public final View getFreeFormView() {
        View view = this.freeFormView;
        if (view != null) {
            return view;
        }
        // Reached only when the view is read before onViewCreated stored it; the throw means the
        // null return never happens.
        Intrinsics.throwUninitializedPropertyAccessException("freeFormView");
        return null;
    }

    public final void setFreeFormView(View view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        this.freeFormView = view;
    }

    public View freeFormView;

    public FreeFormFragment(@LayoutRes int layoutRes) {
        super(new FragmentDelegate());
        this.layoutRes = layoutRes;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The stub needs its layout before inflate. The default view is hidden.
        getBinding().contentLayout.contentStub.setLayoutResource(this.layoutRes);
        getBinding().defaultView.setVisibility(View.GONE);
        // ViewStub.inflate swaps the stub for the inflated layout and returns its root, which is
        // kept as the free-form view.
        this.setFreeFormView(getBinding().contentLayout.contentStub.inflate());
    }
}
