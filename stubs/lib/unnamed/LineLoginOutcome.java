// Stand-in for the older LINE SDK (no registry serves it): how a sign-in ended.
package unnamed;

public final class LineLoginOutcome {
    public enum Status { SUCCESS, CANCELED, FAILED }

    private final Status status;
    private final Throwable cause;

    public LineLoginOutcome(Status status, Throwable cause) {
        this.status = status;
        this.cause = cause;
    }

    public Status getStatus() {
        return status;
    }

    public Throwable getCause() {
        return cause;
    }
}
