// Stand-in for the native part of the receipt library (jp.co.torvora PreCheckManager's native methods, whose
// libraries can't be had here): a Robolectric shadow of those methods only (robolectric.properties names it).
// It looks at the picture as the engine's first pass would: where the paper is (bright pixels) and how many
// printed rows it holds; it reads no characters, so a receipt with rows comes back as read without its date,
// telephone and total (status 10), and a picture without paper or rows as not a receipt (status 1). The
// store look-up goes to the backend stand-in (receipt/store/), and the data it encrypts uses a key made here.
package stubs.receipt;

import java.net.URL;
import java.security.SecureRandom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.torvora.receipt.data.ReceiptInfo;
import jp.co.torvora.receipt.data.ReceiptOcrInfo;
import jp.co.torvora.receipt.prechecker.PreCheckManager;

@Implements(PreCheckManager.class)
public class ReceiptEngineStandIn {
    /** Luma above which a pixel is paper, and below which it is print. */
    static final int PAPER = 160;
    static final int PRINT = 96;
    /** Share of the picture that must be paper for it to be a receipt. */
    static final double PAPER_SHARE = 0.2;

    private static final String KEY = secret();
    private static final String IV = secret();

    private static String secret() {
        StringBuilder text = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            text.append(Character.forDigit(random.nextInt(16), 16));
        }
        return text.toString();
    }

    private static int luma(int argb) {
        return (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
    }

    /** Finds the paper and its printed rows; each row becomes one (unread) OCR line. */
    @Implementation
    protected static int JniReceiptAnalyzeTel(int[] buffer, int width, int height, ReceiptOcrInfo ocr, ReceiptInfo info,
            int reduction, int threads, byte[] tel) {
        int paper = 0;
        int rows = 0;
        boolean inRow = false;
        for (int y = 0; y < height; y++) {
            int print = 0;
            for (int x = 0; x < width; x++) {
                int l = luma(buffer[y * width + x]);
                if (l > PAPER) {
                    paper++;
                } else if (l < PRINT) {
                    print++;
                }
            }
            boolean row = print > 0 && print < width / 2;
            if (row && !inRow) {
                rows++;
            }
            inRow = row;
        }
        boolean receipt = paper >= PAPER_SHARE * width * height;
        ocr.setLines(new String[receipt ? rows : 0]);
        return 0;
    }

    /** 1: nothing to read; 10: rows found, but no date, telephone or total read from them. */
    @Implementation
    protected static int JniAnalyzeReceiptByStoreIDFromOcrInfo(ReceiptOcrInfo ocr, int lines, int storeId, int extra,
            ReceiptInfo info, byte[] error) {
        return lines == 0 ? 1 : 10;
    }

    private static URL api() {
        try {
            return new URL(VmApp.getInstance().getLegacyApiBaseUrl());
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static String getHost(int empty) {
        return api().getAuthority();
    }

    @Implementation
    protected static String getRequest(int empty) {
        return api() + "receipt/store/";
    }

    @Implementation
    protected static String getUserId(int empty) {
        return "receipt-precheck";
    }

    @Implementation
    protected static String getAppId() {
        return VmApp.getAppContext().getPackageName();
    }

    @Implementation
    protected static String getSalt() {
        return KEY;
    }

    @Implementation
    protected static String getAuth() {
        return "receipt-precheck:" + IV;
    }

    @Implementation
    protected static String getIv() {
        return IV;
    }

    @Implementation
    protected static String getKey() {
        return KEY;
    }
}
