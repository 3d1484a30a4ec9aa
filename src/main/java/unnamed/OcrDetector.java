/*
 * Reads two rows of five labels from camera frames with a TensorFlow Lite object detector.
 * downloadModel must run first: it fetches the "ocr_model" Firebase custom model, or falls back to
 * the bundled v8.model.tflite asset, and stores the detector statically. Each detectText call
 * keeps only frames with exactly five boxes per row and appends each position's label to the
 * shared LabelCache. Once enough frames are cached, it reports the most frequent label and its
 * count per position through DetectionListener, then clears the cache.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.modeldownloader.CustomModel;
import com.google.firebase.ml.modeldownloader.CustomModelDownloadConditions;
import com.google.firebase.ml.modeldownloader.DownloadType;
import com.google.firebase.ml.modeldownloader.FirebaseModelDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import jp.co.galrevik.vmapp.common.VmApp;

import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.task.vision.detector.Detection;
import org.tensorflow.lite.task.vision.detector.ObjectDetector;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.GroupingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class OcrDetector {
    /**
     * Shared by all instances and written by the download callbacks. detectText requires it to be
     * non-null.
     */
    public static ObjectDetector detector;
    public static final Companion Companion = new Companion(null);

    public static final ObjectDetector getStoredDetector() {
        return detector;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final ObjectDetector getDetector() {
            return OcrDetector.getStoredDetector();
        }
    }

    public interface DownloadListener {
        void onDownloadComplete();
    }

    public interface DetectionListener {
        void onDetected(ArrayList<Map<String, Object>> result);
    }

    public final void downloadModel(DownloadListener onDownloadListener) {
        // Uses default download conditions. The detector returns at most 10 detections and filters
        // them by a 0.49 score threshold.
        CustomModelDownloadConditions conditions = new CustomModelDownloadConditions.Builder().build();

        ObjectDetector.ObjectDetectorOptions objectDetectorOptions = ObjectDetector.ObjectDetectorOptions.builder()
                .setMaxResults(10)
                .setScoreThreshold(0.49F)
                .build();

        // LOCAL_MODEL_UPDATE_IN_BACKGROUND serves a locally stored model when one exists and
        // fetches updates in the background.
        Task task = FirebaseModelDownloader.getInstance()
                .getModel("ocr_model", DownloadType.LOCAL_MODEL_UPDATE_IN_BACKGROUND, conditions);
        Function1<CustomModel, Unit> onSuccess =
                model -> onDownloadSuccess(objectDetectorOptions, onDownloadListener, model);
        // Both success and failure build the detector with the same options and then call
        // onDownloadComplete, so the listener fires after a failure too.
        task.addOnSuccessListener(result -> invokeSuccess(onSuccess, result))
                .addOnFailureListener(e -> onDownloadFailure(objectDetectorOptions, onDownloadListener, e));
    }

    public static final Unit onDownloadSuccess(ObjectDetector.ObjectDetectorOptions objectDetectorOptions,
            DownloadListener onDownloadListener, CustomModel model) {
        try {
            Logger.info("downloadModel Success");
            // A successful task without a model file falls back to the bundled asset, as the
            // failure path does.
            if (model != null && model.getFile() != null) {
                File file = model.getFile();
                Intrinsics.checkNotNull(file);
                detector = ObjectDetector.createFromFileAndOptions(file, objectDetectorOptions);
            } else {
                detector = ObjectDetector.createFromFileAndOptions(VmApp.getAppContext(), "v8.model.tflite",
                        objectDetectorOptions);
            }

            onDownloadListener.onDownloadComplete();
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Checked exceptions from detector creation are rethrown undeclared, and the listener
            // is not called.
            throw sneakyThrow(thrown);
        }
    }

    public static final void invokeSuccess(Function1 onSuccess, Object result) {
        onSuccess.invoke(result);
    }

    public static final void onDownloadFailure(ObjectDetector.ObjectDetectorOptions objectDetectorOptions,
            DownloadListener onDownloadListener, Exception it) {
        try {
            Logger.info("downloadModel Failure:" + it.getMessage());
            detector = ObjectDetector.createFromFileAndOptions(
                    VmApp.getAppContext(),
                    "v8.model.tflite",
                    objectDetectorOptions
            );

            onDownloadListener.onDownloadComplete();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Sorts by row first, then from left to right within a row
    public static final int compareByRowThenLeft(TextBlock o1, TextBlock o2) {
        // Example: (row 1, left 200) precedes (row 2, left 10), and within row 1 left 30 precedes
        // left 200.
        return Intrinsics.compare(o1.getRow(), o2.getRow()) == 0
                ? Float.compare(o1.getBox().left, o2.getBox().left)
                : Intrinsics.compare(o1.getRow(), o2.getRow());
    }

    /**
     * Bridges a Kotlin Function2 returning a boxed Number to an int comparison result.
     */
    public static final int invokeComparator(Function2 comparator, Object o1, Object o2) {
        return ((Number) comparator.invoke(o1, o2)).intValue();
    }

    /**
     * Appends one character per position to LabelCache, top-row characters going to positions 0
     * onward. The list of lists grows by one whenever a position is new.
     */
    public final void cacheLabels(String topLabel, String bottomLabel) {
        for (int index = 0; index < topLabel.length(); index++) {
            char topCharacter = topLabel.charAt(index);
            LabelCache.Companion cache = LabelCache.Companion;
            if (cache.getResult().size() < index + 1) {
                cache.getResult().add(new ArrayList<>());
            }
            cache.getResult().get(index).add(String.valueOf(topCharacter));
        }

        // The bottom row is stored from position 5 onwards
        for (int index = 0; index < bottomLabel.length(); index++) {
            char bottomCharacter = bottomLabel.charAt(index);
            LabelCache.Companion cache = LabelCache.Companion;
            // Relies on the top row having filled positions 0 to 4. The size is then 5, so each
            // bottom character grows the list and lands at index plus 5; for example, index 0 goes
            // to position 5.
            if (cache.getResult().size() < index + 6) {
                cache.getResult().add(new ArrayList<>());
            }
            cache.getResult().get(index + 5).add(String.valueOf(bottomCharacter));
        }
    }

    /**
     * Turns each cached position into a map holding its 1-based index, winning label and score,
     * where score is the winner's count divided by fps as a percentage.
     */
    public final ArrayList<Map<String, Object>> buildResults(int fps) {
        ArrayList<Map<String, Object>> resultList = new ArrayList<>();

        int index = 0;
        for (List<String> labels : LabelCache.Companion.getResult()) {
            index++;
            // Pick the most frequent label at this position
            Iterator<Map.Entry<String, Integer>> entries =
                    GroupingKt.eachCount(new CharacterSource(labels)).entrySet().iterator();
            if (!entries.hasNext()) {
                throw new NoSuchElementException();
            }
            Map.Entry<String, Integer> maxEntry = entries.next();
            int maxCount = maxEntry.getValue();
            while (entries.hasNext()) {
                Map.Entry<String, Integer> entry = entries.next();
                int count = entry.getValue();
                // The strict comparison keeps the first entry met when counts tie.
                if (maxCount < count) {
                    maxEntry = entry;
                    maxCount = count;
                }
            }
            int findCount = maxEntry.getValue();
            // single takes the key's only character; each key came from String.valueOf of one char
            // in cacheLabels.
            String findLabel = String.valueOf(StringsKt.single(maxEntry.getKey()));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("index", index);
            result.put("label", findLabel);
            // Example: a label counted 5 times with fps 6 gives (int)(5 / 6 * 100) = 83.
            result.put("score", (int) ((float) findCount / fps * 100));
            resultList.add(result);
        }

        return resultList;
    }

    public final void detectText(Bitmap inputBitmap, DetectionListener onDetectedListener) {
        long startTime = System.currentTimeMillis();

        // Throws a NullPointerException if downloadModel has not yet stored a detector.
        ObjectDetector mDetector = detector;
        Intrinsics.checkNotNull(mDetector);
        // detect Text
        List<Detection> results = mDetector.detect(TensorImage.fromBitmap(inputBitmap));

        // Frames with fewer than 10 detections are skipped. The five-and-five row check below then
        // admits exactly ten.
        if (!results.isEmpty() && results.size() >= 10) {
            ArrayList<TextBlock> blockLabels = new ArrayList<>();
            for (Detection result : results) {
                // The top category's score becomes a whole percentage; for example, 0.873 gives
                // 87.
                int score = (int) (result.getCategories().get(0).getScore() * 100);
                String label = result.getCategories().get(0).getLabel();
                RectF box = result.getBoundingBox();
                blockLabels.add(new TextBlock(label, box, score, 0));
            }

            if (blockLabels.size() > 1) {
                // Sorting by top edge puts the highest box first, and that box becomes the row
                // reference.
                CollectionsKt.sortWith(blockLabels, new TopComparator<>());
            }

            // 1行の高さ（範囲）
            float rowRange = blockLabels.get(0).getBox().top;
            // A box is in row 1 when its top lies less than one box height below the first box's
            // top. With top 100 and bottom 140, a top of 130 gives row 1 and a top of 150 gives
            // row 2.
            float rowHeight =
                    blockLabels.get(0).getBox().bottom - blockLabels.get(0).getBox().top;

            int count1 = 0;
            int count2 = 0;
            // label1とlabel2に分ける
            for (int index = 0; index < blockLabels.size(); index++) {
                float difference = blockLabels.get(index).getBox().top - rowRange;
                if (difference < rowHeight) {
                    blockLabels.get(index).setRow(1);
                    count1++;
                } else {
                    blockLabels.get(index).setRow(2);
                    count2++;
                }
            }

            // スコアの高い上位10件の文字
            if (count1 == 5 && count2 == 5) {
                // Reorders the boxes into reading order, row 1 left to right and then row 2, so
                // the concatenated labels match the positions cacheLabels uses.
                Function2<TextBlock, TextBlock, Integer> groupLabelComparator =
                        (o1, o2) -> compareByRowThenLeft(o1, o2);
                CollectionsKt.sortWith(blockLabels, (o1, o2) -> invokeComparator(groupLabelComparator, o1, o2));
                StringBuilder topLabel = new StringBuilder();
                StringBuilder bottomLabel = new StringBuilder();
                for (TextBlock block : blockLabels) {
                    Logger.info("onDetectedSuccess:" + block);
                    switch (block.getRow()) {
                        case 1:
                            topLabel.append(block.getLabel());
                            break;
                        case 2:
                            bottomLabel.append(block.getLabel());
                            break;
                    }
                }

                // Each accepted frame adds one label to every position's list.
                cacheLabels(topLabel.toString(), bottomLabel.toString());

                long endTime = System.currentTimeMillis();
                // Elapsed time is floored at 1 ms to avoid division by zero. For example, 150 ms
                // gives 1000 / 150 = 6, which is then clamped to the range 5 to 10.
                long elapsed = Math.max(endTime - startTime, 1L);
                int fps = (int) (1000 / elapsed);

                // 最大値は10に固定
                if (fps > 10) {
                    fps = 10;
                } else {
                    if (fps < 5) {
                        fps = 5;
                    }
                }

                LabelCache.Companion cache = LabelCache.Companion;
                // Returns without reporting while the cache holds fewer frames than fps.
                if (CollectionsKt.toList(cache.getResult().get(0)).size() < fps) {
                    // The first position's list length counts the accepted frames. With fps 6,
                    // reporting waits for six frames.
                    return;
                }

                Logger.info("cacheCount:" + fps);

                // 結果通知
                ArrayList<Map<String, Object>> detectResults = buildResults(fps);
                // The cache is reset before the listener runs, so the next report starts from an
                // empty window.
                cache.setResult(new ArrayList<>());
                onDetectedListener.onDetected(detectResults);
            }
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without declaring it. The return type only
     * lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
