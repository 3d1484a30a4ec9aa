/*
 * Holds a bit set of barcode formats built by Builder.
 */
package unnamed;

/**
 * 読み取るコードの種類（Barcode の format の値を足し合わせたもの）。
 */
public final class BarcodeReaderOptions {
    public final int formats;

    private BarcodeReaderOptions(int formats) {
        this.formats = formats;
    }

    public static final class Builder {
        private int formats;

        /** @param format 最初の種類、moreFormats はその他の種類（例: 256 は QR コード、32 は EAN-13） */
        public Builder setFormats(int format, int... moreFormats) {
            // Each call replaces earlier formats, and the values are ORed, so 256 and 32 give 288.
            // Without a call, formats stays 0.
            formats = format;
            for (int each : moreFormats) {
                formats |= each;
            }
            return this;
        }

        public BarcodeReaderOptions build() {
            return new BarcodeReaderOptions(formats);
        }
    }
}
