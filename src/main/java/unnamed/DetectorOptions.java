/*
 * Holds an options object together with a value derived from it once at construction, and exposes
 * shared default instances of several detector, recognizer and hint option types, each built from
 * its Builder with no settings changed.
 */
package unnamed;

import com.google.android.gms.internal.firebase_ml.zzqn;
import com.google.android.gms.internal.firebase_ml.zzrc;

public class DetectorOptions {

    public final zzrc util;
    public final zzqn mlOptions;

    public static final ImageDetectorOptions defaultImageDetectorOptions = new ImageDetectorOptions.Builder().build();
    public static final TextRecognizerOptions defaultTextRecognizerOptions = new TextRecognizerOptions.Builder().build();
    public static final CloudDetectorOptions defaultCloudDetectorOptions = new CloudDetectorOptions.Builder().build();
    public static final LanguageHintOptions defaultLanguageHintOptions = new LanguageHintOptions
            .Builder().build();
    public static final LanguageHints defaultLanguageHints = new LanguageHints
            .Builder().build();
    public static final ImageLabelerOptions defaultImageLabelerOptions = new ImageLabelerOptions.Builder().build();
    public static final DocumentRecognizerOptions defaultDocumentRecognizerOptions = new DocumentRecognizerOptions.Builder().build();
    public static final ObjectDetectorOptions defaultObjectDetectorOptions = new ObjectDetectorOptions.Builder().build();

    /**
     * Both fields are set once from the same argument, so they stay paired; later changes inside
     * mlOptions do not cause util to be recomputed.
     */
    public DetectorOptions(zzqn mlOptions) {
        this.mlOptions = mlOptions;
        this.util = zzrc.zzb(mlOptions);
    }

}
