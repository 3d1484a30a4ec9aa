package androidx.databinding;

/**
 * The app's binding component, as the data-binding compiler declares it for a module without
 * binding adapters: an empty interface that the binding classes pass along.
 */
public interface DataBindingComponent {
}
