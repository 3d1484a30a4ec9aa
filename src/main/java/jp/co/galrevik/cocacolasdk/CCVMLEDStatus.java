/*
 * Parses and builds the LED-info command with id 0x81. After the 7-byte header, the payload has
 * six seven-segment bytes, one byte each for red, green and blue, and one byte that packs two
 * 2-bit lighting fields. It ends with a 16-bit big-endian blink interval. The constructor reads
 * that layout into fields, getData writes the same layout, and both rely on CCVMCommandHeader for
 * the header.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class CCVMLEDStatus {
    public static final int CCVMLEDLightningOff = 0;
    public static final int CCVMLEDLightningOn = 1;
    public static final int CCVMLEDLightningBlink = 2;

    public static final int CCVM_LEDINFO_COMMAND_ID = 0x81;
    public static final int CCVM_LEDINFO_7SEG_NUM = 6;

    /**
     * Six segment bytes, three colour bytes, one lighting byte and two interval bytes make 12
     * bytes.
     */
    private static final int CCVM_LED_INFO_DATA_SIZE = CCVM_LEDINFO_7SEG_NUM + 3 + 3;

    private List<CCVMSevenSegment> mDisplays;
    private int mLedRed;
    private int mLedGreen;
    private int mLedBlue;
    private int mLightning7seg;
    private int mLightningLED;
    private int mBlinkInterval;
    private CCVMCommandHeader mHeader;

    public CCVMLEDStatus(byte[] data) throws CCException{
        if (null == data) {
            CCError error = CCErrorHelper.makeInvalidParamError();
            throw new CCException(error);
        }

        // command header is 7 bytes
        if (data.length < CCVM_LED_INFO_DATA_SIZE + 7) {
            CCError error = CCErrorHelper.makeInvalidDataSizeError();
            throw new CCException(error);
        }

        CCError error = null;
        try (CCByteArrayInputStream input = new CCByteArrayInputStream(data)) {
            // The header is parsed against the LED-info id, which also moves the stream past the 7
            // header bytes.
            mHeader = new CCVMCommandHeader(input, CCVM_LEDINFO_COMMAND_ID, data.length);

            List<CCVMSevenSegment> displays = new ArrayList<>();
            for (int i = 0; i < CCVM_LEDINFO_7SEG_NUM; i++) {
                byte segData = input.readByte();
                CCVMSevenSegment display = CCVMSevenSegment.segment(segData);
                displays.add(display);
            }
            mDisplays = displays;

            // Masking with 0xFF turns the signed byte into 0–255; without it, 200 would read as
            // -56.
            mLedRed = input.readByte() & 0xFF;
            mLedGreen = input.readByte() & 0xFF;
            mLedBlue = input.readByte() & 0xFF;

            int lightningState = input.readByte();
            // Bits 7–6 hold the seven-segment state and bits 5–4 hold the LED state. The mask also
            // removes sign extension: 0x90 read as -112 still gives 2 and 1.
            mLightning7seg = (lightningState & 0xC0) >> 6;
            mLightningLED = (lightningState & 0x30) >> 4;

            mBlinkInterval = input.readUInt16(ByteOrder.BIG_ENDIAN);
            return;
        } catch (IOException e) {
            error = CCErrorHelper.makeInvalidParamError();
        }
        throw new CCException(error);
    }

    /**
     * The list must hold exactly six displays, one byte each. The colours are cut to their low 8
     * bits by the casts.
     */
    public static byte[] getData(
        List<CCVMSevenSegment> displays, int ledRed, int ledGreen, int ledBlue,
        int lightning7seg, int lightningLED, int blinkInterval) throws CCException {

        if (null == displays || CCVM_LEDINFO_7SEG_NUM != displays.size()) {
            CCError error = CCErrorHelper.makeInvalidParamError(displays);
            throw new CCException(error);
        }

        CCError error;
        try (CCByteArrayOutputStream out = new CCByteArrayOutputStream()) {
            for (CCVMSevenSegment display : displays) {
                out.writeByte((byte) display.getRawData());
            }

            out.writeByte((byte) ledRed);
            out.writeByte((byte) ledGreen);
            out.writeByte((byte) ledBlue);

            // The lighting values must be 0–3 to stay inside their 2-bit fields. For example, a
            // seven-segment state of 2 and an LED state of 1 give 0x80 | 0x10 = 0x90, which the
            // constructor decodes back to 2 and 1.
            int lightningFlag = (lightning7seg << 6) | (lightningLED << 4);
            out.writeByte((byte) lightningFlag);

            // Uses the same big-endian order as the read in the constructor.
            out.writeUInt16(blinkInterval, ByteOrder.BIG_ENDIAN);

            byte[] result = CCVMCommandHeader.getData(out.toByteArray(), CCVM_LEDINFO_COMMAND_ID);
            return result;
        } catch (IOException e) {
            error = CCErrorHelper.makeInvalidParamError();
        }
        throw new CCException(error);
    }

    public int getBlinkInterval() {
        return mBlinkInterval;
    }

    public List<CCVMSevenSegment> getDisplays() {
        return mDisplays;
    }

    public int getLedBlue() {
        return mLedBlue;
    }

    public int getLedGreen() {
        return mLedGreen;
    }

    public int getLedRed() {
        return mLedRed;
    }

    public int getLightning7seg() {
        return mLightning7seg;
    }

    public int getLightningLED() {
        return mLightningLED;
    }
}
