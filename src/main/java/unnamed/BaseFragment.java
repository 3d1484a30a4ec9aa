package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A fragment whose views come from its {@link FragmentDelegate}: a content stub that subclasses fill and a
 * default view shown while they don't.
 */
public abstract class BaseFragment extends Fragment {
    private final FragmentDelegate delegate;
    private FragmentBaseBinding binding;

    public BaseFragment() {
        this(new FragmentDelegate());
    }

    public BaseFragment(FragmentDelegate delegate) {
        this.delegate = delegate;
    }

    /** Null until onCreateView has run. */
    public final FragmentBaseBinding getBinding() {
        return binding;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = delegate.inflate(inflater, container);
        return binding.root;
    }
}
