/*
 * Immutable image label holding a text, a mid string and a confidence, built directly or from any
 * of three library label types. Every creation path ends in the three-argument constructor, which
 * passes the text through a library helper and clamps the confidence to [0, 1]. Equality and
 * hashing both use all three fields, with confidence compared through Float.compare.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_ml.zzkv;
import com.google.android.gms.internal.firebase_ml.zzmt;
import com.google.android.gms.internal.firebase_ml.zzry;
import com.google.android.gms.vision.label.ImageLabel;
import com.google.firebase.ml.vision.automl.internal.zzl;

public class ImageLabelResult {
    public final String mid;
    public final String text;
    public final float confidence;

    /**
     * Passes the vision label's three accessors straight into the text, confidence and mid
     * positions of the main constructor, in that order.
     */
    public ImageLabelResult(@NonNull ImageLabel parcel) {
        this(parcel.b(), parcel.a(), parcel.c());
    }

    /**
     * Main constructor that every other path reaches. Because the clamp uses Float.compare, -0.5
     * becomes 0, 1.7 becomes 1 and 0.4 stays. NaN compares above 1 and so becomes 1.0, and -0.0
     * compares below 0.0 and so becomes 0.0.
     */
    @VisibleForTesting
    public ImageLabelResult(String text, float confidence, String mid) {
        this.text = zzmt.zzbb(text);
        this.mid = mid;
        // clamped to [0, 1]
        this.confidence = Float.compare(confidence, 0.0F) >= 0 ? (Float.compare(confidence, 1.0F) > 0 ? 1.0F : confidence) : 0.0F;
    }

    /**
     * Returns null for a null label instead of throwing. Otherwise the confidence goes through a
     * library conversion before the constructor clamps it.
     */
    public static ImageLabelResult fromMlKit(zzkv label) {
        if (label == null) {
            return null;
        } else {
            float confidence = zzry.zza(label.zzix());
            String text = label.getDescription();
            String mid = label.getMid();
            return new ImageLabelResult(text, confidence, mid);
        }
    }

    /**
     * Unlike fromMlKit, a null parcel fails at once with the precondition's message. The parcel's
     * fields are passed in the order b, c, a to fill text, confidence and mid.
     */
    public static ImageLabelResult fromParcel(@NonNull zzl parcel) {
        Preconditions.checkNotNull(parcel, "Returned image label parcel can not be null");
        return new ImageLabelResult(parcel.b, parcel.c, parcel.a);
    }

    public float getConfidence() {
        return confidence;
    }

    public String getMid() {
        return mid;
    }

    @NonNull
    public String getText() {
        return text;
    }

    /**
     * Labels are equal when mid and text match (null-tolerant through Objects.equal) and the
     * confidences match under Float.compare. The constructor already turns NaN and -0.0 into 1 and
     * 0, so those float edge cases never reach this comparison.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof ImageLabelResult)) {
            return false;
        } else {
            ImageLabelResult other = (ImageLabelResult) object;
            return Objects.equal(mid, other.getMid())
                    && Objects.equal(text, other.getText())
                    && Float.compare(confidence, other.getConfidence()) == 0;
        }
    }

    /**
     * Hashes the same three fields that equals compares, which keeps equal labels consistent;
     * confidence is boxed for the varargs call.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(mid, text, confidence);
    }
}
