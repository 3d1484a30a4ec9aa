/*
 * Version made of major, minor and patch parts, each limited to 0 through 255, packed into one int
 * code that drives ordering, equality and hashing. The constructor computes the code, so
 * out-of-range parts throw IllegalArgumentException at creation. toString prints the three parts
 * joined by dots.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Version implements Comparable<Version> {
    public final int major;
    public final int minor;
    public final int patch;
    public final int code;
    public static final Version.Companion Companion = new Version.Companion((DefaultConstructorMarker) null);
    public static final Version ZERO = ConfigFactory.createConfig();

    @Override
    public int compareTo(Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Subtraction can't overflow because codes never exceed 0xFFFFFF; for example, 1.2.3 minus
        // 1.2.0 gives 3.
        return this.code - other.code;
    }

    public final int encode(int major, int minor, int patch) {
        // Checked first so that no part spills into its neighbour's byte; minor 256 would
        // otherwise encode like the next major.
        if (major >= 0 && major < 256 && minor >= 0 && minor < 256 && patch >= 0 && patch < 256) {
            // Each part takes one byte: 1.2.3 encodes to 65536 + 512 + 3 = 66051.
            return (major << 16) + (minor << 8) + patch;
        } else {
            String message = "Version components are out of range: " + major + '.' + minor + '.' + patch;
            throw new IllegalArgumentException(message.toString());
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (this == other) {
            return true;
        } else {
            Version otherVersion;
            if (other instanceof Version) {
                otherVersion = (Version) other;
            } else {
                otherVersion = null;
            }

            if (otherVersion == null) {
                return false;
            } else {
                // Compares only the code; since encoding is one-to-one within range, this matches
                // comparing all three parts.
                if (this.code != otherVersion.code) {
                    result = false;
                }

                return result;
            }
        }
    }

    @Override
    public int hashCode() {
        // The code itself serves as the hash, consistent with equals.
        return this.code;
    }

    @Override
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // encode reads only its arguments and no fields, so calling it from the constructor is
        // unaffected by construction order.
        this.code = this.encode(major, minor, patch);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
