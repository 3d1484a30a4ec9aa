// Stand-in for Play Services' barcode detector, not part of the app: the detector the app builds
// (unnamed.BarcodeReaders.getClient) reports not operational on this host, as its native part can't be had; this one
// decodes the frame's pixels with ZXing (com.google.zxing:core) and reports each code found in the formats the
// detector was built for, as Play Services' Barcode (format, rawValue, displayValue, valueFormat, corners).
// Robolectric puts it in place for the start command (stubs/start/robolectric.properties).
package stubs.camera;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

@Implements(value = BarcodeDetector.class, isInAndroidSdk = false)
public class ShadowBarcodeDetector {
    /** Play Services' format bits (Barcode.CODE_128 = 1 ... Barcode.AZTEC = 4096) and ZXing's formats. */
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    @RealObject
    private BarcodeDetector detector;

    @Implementation
    protected boolean isOperational() {
        return true;
    }

    @Implementation
    protected void release() {
    }

    @Implementation
    protected SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) {
            return found;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int formats = formats();
        List<BarcodeFormat> possible = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if (formats == 0 || (formats & (1 << i)) != 0) {
                possible.add(FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
            Barcode code = new Barcode();
            code.format = 1 << indexOf(result.getBarcodeFormat());
            code.rawValue = result.getText();
            code.displayValue = result.getText();
            code.rawBytes = result.getRawBytes();
            code.valueFormat = result.getText().matches("(?i)https?://.*") ? Barcode.URL
                    : code.format >= Barcode.EAN_13 && code.format != Barcode.QR_CODE && code.format <= Barcode.UPC_E
                    ? Barcode.PRODUCT : Barcode.TEXT;
            ResultPoint[] points = result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints();
            code.cornerPoints = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                code.cornerPoints[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            found.append(0, code);
        } catch (ReaderException e) {
            // no code in the frame
        }
        return found;
    }

    private static int indexOf(BarcodeFormat format) {
        for (int i = 0; i < FORMATS.length; i++) {
            if (FORMATS[i] == format) {
                return i;
            }
        }
        return 0;
    }

    /** The formats given to BarcodeDetector.Builder.setBarcodeFormats (its options, in the library's 19.0.0 names). */
    private int formats() {
        try {
            Object handle = field(BarcodeDetector.class, "zzbk").get(detector);
            Object options = field(handle.getClass(), "zzbl").get(handle);
            return options.getClass().getField("zzbm").getInt(options);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
