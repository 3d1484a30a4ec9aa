/*
 * Encodes UPC-A by prefixing a zero and delegating to the EAN-13 writer, and rejects any other
 * format. For example, "123456789012" is encoded as the EAN-13 "0123456789012".
 */
package unnamed;

import java.util.Map;

/**
 * Encodes a barcode string into a UPC-A barcode.
 */
public final class UpcAWriter implements BarcodeWriter {

  public final Ean13Writer ean13Writer = new Ean13Writer();

  @Override
  public BitGrid encode(String contents, BarcodeType format, int width, int height, Map<EncodeOption,?> hints) {
    if(format != BarcodeType.UPC_A) {
      throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
    }
    return ean13Writer.encode("0" + contents, BarcodeType.EAN_13, width, height, hints);
  }

}
