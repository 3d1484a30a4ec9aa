/*
 * Represents a result as one raw Object: an ordinary value means success, a Failed instance means
 * failure, and Closed, a subclass of Failed, also carries a cause. The static helpers take that
 * raw object directly, and Factory produces it without allocating a wrapper. box and unbox move
 * between the raw form and a ChannelResult instance, whose equals, hashCode and toString forward
 * to the same helpers.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps either a plain value, a {@link Failed} marker or a {@link Closed} result carrying its cause.
 */
public final class ChannelResult<T> {
    public static final Factory FACTORY = new Factory(null);
    /**
     * Shared failure marker; Factory.failed returns this same instance, so plain failures match by
     * identity.
     */
    public static final Failed FAILED = new Failed();
    public final Object value;

    public ChannelResult(Object value) {
        this.value = value;
    }

    public static final Failed getFailed() {
        return FAILED;
    }

    public static final ChannelResult box(Object value) {
        return new ChannelResult<>(value);
    }

    /**
     * Identity: the raw form of a result is the object itself, with no wrapping.
     */
    public static <T> Object create(Object value) {
        return value;
    }

    public static boolean equalsImpl(Object value, Object other) {
        if (!(other instanceof ChannelResult)) {
            return false;
        }
        // Compares this raw value with the other wrapper's unboxed value, so box(5) equals box(5),
        // but a bare 5 is never equal because it is not a ChannelResult.
        if (!Intrinsics.areEqual(value, ((ChannelResult) other).unbox())) {
            return false;
        }
        return true;
    }

    public static final Throwable exceptionOrNull(Object value) {
        // Only Closed carries a cause; a plain Failed or a successful value gives null.
        Closed closed = value instanceof Closed ? (Closed) value : null;
        return closed != null ? closed.cause : null;
    }

    public static final Object getOrNull(Object value) {
        // Closed extends Failed, so a closed result also yields null here, and isSuccess below is
        // false for both.
        return value instanceof Failed ? null : value;
    }

    public static int hashCodeImpl(Object value) {
        return value == null ? 0 : value.hashCode();
    }

    public static final boolean isClosed(Object value) {
        return value instanceof Closed;
    }

    public static final boolean isSuccess(Object value) {
        return !(value instanceof Failed);
    }

    public static String toStringImpl(Object value) {
        return value instanceof Closed ? ((Closed) value).toString() : "Value(" + value + ")";
    }

    @Override
    public boolean equals(Object other) {
        return equalsImpl(value, other);
    }

    @Override
    public int hashCode() {
        return hashCodeImpl(value);
    }

    public final Object unbox() {
        return value;
    }

    @Override
    public String toString() {
        return toStringImpl(value);
    }

    public static final class Closed extends Failed {
        public final Throwable cause;

        public Closed(Throwable cause) {
            this.cause = cause;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Closed && Intrinsics.areEqual(cause, ((Closed) other).cause);
        }

        @Override
        public int hashCode() {
            Throwable throwable = cause;
            return throwable != null ? throwable.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Closed(" + cause + ")";
        }
    }

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public Factory() {}

        public final <E> Object closed(Throwable cause) {
            return ChannelResult.create(new Closed(cause));
        }

        public final <E> Object failed() {
            return ChannelResult.create(ChannelResult.getFailed());
        }

        public final <E> Object success(E value) {
            return ChannelResult.create(value);
        }
    }

    public static class Failed {
        @Override
        public String toString() {
            return "Failed";
        }
    }
}
