package unnamed;

/**
 * The type EmptyCallbackHost names beside BaseFragment; it asks nothing of its implementers.
 */
public interface hv0 {
}
