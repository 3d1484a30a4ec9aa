package androidx.databinding;

/**
 * The component handed to binding classes, as the data-binding compiler generates it for an app. The app
 * declares no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
