package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * How a BaseFragment makes its views: inflates R.layout.fragment_base (its content stub and default view).
 */
public class FragmentDelegate {
    public FragmentBaseBinding inflate(LayoutInflater inflater, ViewGroup container) {
        return FragmentBaseBinding.inflate(inflater, container, false);
    }
}
