/*
 * Abstract holder that exposes a non-null list of enrolled Firebase multi-factor entries.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.firebase.auth.MultiFactorInfo;

import java.util.List;

public abstract class EnrollmentInfo {
    @NonNull
    public abstract List<MultiFactorInfo> getEnrolledFactors();
}
