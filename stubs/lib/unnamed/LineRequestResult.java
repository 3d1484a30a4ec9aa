// Stand-in for the older LINE SDK (no registry serves it): how an API request ended, with its data.
package unnamed;

public final class LineRequestResult {
    public enum Status { SUCCESS, FAILED }

    private final Status status;
    private final Object data;
    private final Throwable cause;

    public LineRequestResult(Status status, Object data, Throwable cause) {
        this.status = status;
        this.data = data;
        this.cause = cause;
    }

    public Status getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    public Throwable getCause() {
        return cause;
    }
}
