/*
 * Makes a BarcodeReader around a new detector built on the application context with the given
 * formats.
 */
package unnamed;

import com.google.android.gms.vision.barcode.BarcodeDetector;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * {@link BarcodeReader} を作ります。
 */
public final class BarcodeReaders {

    private BarcodeReaders() {
    }

    public static BarcodeReader getClient(BarcodeReaderOptions options) {
        // Each call creates a separate detector, released by that reader's close.
        BarcodeDetector detector = new BarcodeDetector.Builder(VmApp.getAppContext())
                .setBarcodeFormats(options.formats)
                .build();
        return new BarcodeReader(detector);
    }
}
