/*
 * Captures the stack in a new Exception for StackTraces.findCaller, keyed by a marker class's
 * simple name.
 */
package unnamed;

public final class CallerLocator {
    public StackTraceElement getCallerLocation() {
        return StackTraces.findCaller(
                new Exception(), WalkFragmentMarker.class.getSimpleName());
    }
}
