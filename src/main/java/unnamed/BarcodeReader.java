/*
 * Wraps a BarcodeDetector. process queues detect on one executor shared by every reader, so
 * detections run one at a time off the calling thread, and the result arrives in a Task.
 */
package unnamed;

import android.util.SparseArray;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Play Services vision の BarcodeDetector で画像からコードを読み取ります。結果は読み取った順の一覧です。
 * 検出器が使えない（Play Services の読み取り機能がない）端末では、常に空の一覧になります。
 */
public final class BarcodeReader {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final BarcodeDetector detector;

    BarcodeReader(BarcodeDetector detector) {
        this.detector = detector;
    }

    public Task<List<Barcode>> process(ScanImage image) {
        return Tasks.call(EXECUTOR, () -> detect(image));
    }

    private List<Barcode> detect(ScanImage image) {
        List<Barcode> result = new ArrayList<>();
        // A detector that is not operational gives an empty list, not an error.
        if (!detector.isOperational()) {
            return result;
        }
        // Frame rotation counts quarter turns, so 90 degrees gives 1 and 270 gives 3.
        Frame frame = new Frame.Builder().setBitmap(image.bitmap).setRotation(image.rotationDegrees / 90).build();
        SparseArray<Barcode> barcodes = detector.detect(frame);
        for (int i = 0; i < barcodes.size(); i++) {
            result.add(barcodes.valueAt(i));
        }
        return result;
    }

    /**
     * Releases the native detector held by this reader.
     */
    public void close() {
        detector.release();
    }
}
