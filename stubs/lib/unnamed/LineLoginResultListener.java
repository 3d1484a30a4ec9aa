// Stand-in for the older LINE SDK (no registry serves it): told when a sign-in ends.
package unnamed;

public interface LineLoginResultListener {
    void onComplete(LineLoginOutcome result);
}
