// Stand-in for the older LINE SDK (no registry serves it): told when an API request ends.
package unnamed;

public interface LineRequestListener<T> {
    void onComplete(LineRequestResult result);
}
