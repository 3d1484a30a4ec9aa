/*
 * Builds the 95-module bar pattern of an EAN-13 barcode from a 12- or 13-digit string. A 12-digit
 * input gets its check digit computed and appended, while a 13-digit input must already pass the
 * checksum. The first digit is never drawn itself. It picks a parity mask that chooses, for each
 * of the next six digits, between the L and G halves of the pattern table. The guard patterns
 * frame the two halves of six digits each.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;

public final class Ean13Writer extends UpcEanWriter {

    @Override
    public boolean[] encode(String contents) {
        int length = contents.length();
        switch (length) {
            case 12:
                int firstDigit;
                try {
                    // Any FormatException is rethrown as IllegalArgumentException, so encode
                    // rejects bad content with that one exception type.
                    firstDigit = UpcEanReader.getStandardChecksum(contents);
                } catch (FormatException ice) {
                    throw new IllegalArgumentException(ice);
                }
                // The int is appended as decimal text, making the string 13 characters long before
                // the checks below.
                contents += firstDigit;
                break;
            case 13:
                try {
                    if (!UpcEanReader.checkStandardChecksum(contents)) {
                        throw new IllegalArgumentException("Contents do not pass checksum");
                    }
                    break;
                } catch (FormatException ignored) {
                    throw new IllegalArgumentException("Illegal contents");
                }
            default:
                throw new IllegalArgumentException("Requested contents should be 12 or 13 digits long, but got " + length);
        }

        // Runs after the length and checksum steps, so every character read below is a decimal
        // digit.
        BarcodeWriterUtil.checkNumeric(contents);

        int firstDigit = Character.digit(contents.charAt(0), 10);
        int parities = Ean13Reader.FIRST_DIGIT_ENCODINGS[firstDigit];
        // 95 modules = start guard 3 + six digits × 7 + middle guard 5 + six digits × 7 + end
        // guard 3.
        boolean[] result = new boolean[95];
        int pos = 0;

        pos += BarcodeWriterUtil.appendPattern(result, pos, UpcEanReader.START_END_PATTERN, true);

        for (int i = 1; i <= 6; i++) {
            int digit = Character.digit(contents.charAt(i), 10);
            // i = 1 tests bit 5 of the mask and i = 6 tests bit 0. A set bit adds 10 so that the
            // index falls in the G half of L_AND_G_PATTERNS.
            if ((parities >> (6 - i) & 1) == 1) {
                digit += 10;
            }
            pos += BarcodeWriterUtil.appendPattern(result, pos, UpcEanReader.L_AND_G_PATTERNS[digit], false);
        }

        pos += BarcodeWriterUtil.appendPattern(result, pos, UpcEanReader.MIDDLE_PATTERN, false);

        for (int i = 7; i <= 12; i++) {
            int digit = Character.digit(contents.charAt(i), 10);
            pos += BarcodeWriterUtil.appendPattern(result, pos, UpcEanReader.L_PATTERNS[digit], true);
        }

        // The returned width is not added here, because pos is no longer read.
        BarcodeWriterUtil.appendPattern(result, pos, UpcEanReader.START_END_PATTERN, true);

        return result;
    }

    @Override
    public Collection<BarcodeFormat> getSupportedFormats() {
        return Collections.singleton(BarcodeFormat.EAN_13);
    }
}
