/*
 * Encodes and decodes the two capability flag bytes exchanged under command id 65. The static
 * getData overloads pack booleans into two bit-field bytes and frame them with CCVMCommandHeader.
 * The constructor parses the same two bytes either raw (relay-server data, or hasHeader false) or
 * after a header that CCVMCommandHeader reads from the stream. Both paths set the stream's BCD
 * swap from the shared CCVMEndian setting, and the accessors return the decoded flags.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;

public class CCVMCapability {
    static public final byte CCVM_CAPABILITY_COMMAND_ID = 65;
    /**
     * The payload length without a header; raw input of any other length is rejected.
     */
    static private final int CCVM_CAPABILITY_DATA_SIZE = 2;

    private CCVMCommandHeader mHeader;

    private boolean mCharge;
    private boolean mPay;
    private boolean mDigitalTicket;
    private boolean mLoyalty;
    private boolean mReceipt;
    private boolean mBeacon;
    private boolean mBluetooth;
    private boolean mAreaCode;
    private boolean mCode;
    private boolean mGps;

    /**
     * First byte: bit 5 pay, 4 digital ticket, 3 loyalty, 2 receipt, 1 beacon, 0 bluetooth. Second
     * byte: bit 2 area code, 1 code, 0 GPS. This overload leaves bit 6 clear, so decoding yields
     * isCharge false. For example, pay and bluetooth alone give 0x21 and 0x00.
     */
    static public byte[] getData(
            boolean isCode,
            boolean isGps,
            boolean isAreaCode,
            boolean isBluetooth,
            boolean isBeacon,
            boolean isReceipt,
            boolean isLoyalty,
            boolean isDigitalTicket,
            boolean isPay)
            throws CCException {
        try (CCByteArrayOutputStream outputStream = new CCByteArrayOutputStream()) {
            boolean isSwapEndian = CCVMEndian.sharedEndian().isSwapEndian();
            outputStream.setBCDSwap(isSwapEndian);

            byte data = 0x00;
            // Each flag adds a distinct bit, so += acts as OR, and the largest first byte (0x3F,
            // or 0x7F with charge) still fits in a signed byte.
            data += isPay ? 0x20 : 0;
            data += isDigitalTicket ? 0x10: 0;
            data += isLoyalty ? 0x08 : 0;
            data += isReceipt ? 0x04 : 0;
            data += isBeacon ? 0x02 : 0;
            data += isBluetooth ? 0x01 : 0;
            outputStream.writeByte(data);

            data = 0x00;
            data += isAreaCode ? 0x04 : 0;
            data += isCode ? 0x02 : 0;
            data += isGps ? 0x01 : 0;
            outputStream.writeByte(data);

            // The 2-byte payload and command id go to CCVMCommandHeader.getData, which produces
            // the returned framed bytes.
            return CCVMCommandHeader.getData(outputStream.toByteArray(), CCVM_CAPABILITY_COMMAND_ID);
        }
        catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * Matches the nine-flag overload, with charge added in bit 6 of the first byte; all flags set
     * give 0x7F and 0x07.
     */
    static public byte[] getData(
            boolean isCode,
            boolean isGps,
            boolean isAreaCode,
            boolean isBluetooth,
            boolean isBeacon,
            boolean isReceipt,
            boolean isLoyalty,
            boolean isDigitalTicket,
            boolean isPay,
            boolean isCharge)
        throws CCException {
        try (CCByteArrayOutputStream outputStream = new CCByteArrayOutputStream()) {
            boolean isSwapEndian = CCVMEndian.sharedEndian().isSwapEndian();
            outputStream.setBCDSwap(isSwapEndian);

            byte data = 0x00;
            data += isCharge ? 0x40 : 0;
            data += isPay ? 0x20 : 0;
            data += isDigitalTicket ? 0x10: 0;
            data += isLoyalty ? 0x08 : 0;
            data += isReceipt ? 0x04 : 0;
            data += isBeacon ? 0x02 : 0;
            data += isBluetooth ? 0x01 : 0;
            outputStream.writeByte(data);

            data = 0x00;
            data += isAreaCode ? 0x04 : 0;
            data += isCode ? 0x02 : 0;
            data += isGps ? 0x01 : 0;
            outputStream.writeByte(data);

            return CCVMCommandHeader.getData(outputStream.toByteArray(), CCVM_CAPABILITY_COMMAND_ID);
        }
        catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * isRelayServerData takes precedence: hasHeader is then ignored and the input must be exactly
     * 2 bytes.
     */
    public CCVMCapability(byte[] data, boolean isRelayServerData, boolean hasHeader) throws CCException {
        if (isRelayServerData) {
            initFromRelayServerData(data);
        }
        else {
            init(data, hasHeader);
        }
    }

    /**
     * Null or wrongly sized input fails before any parsing; with a header, only exactly 9 bytes
     * are accepted.
     */
    private void init(byte[] data, boolean hasHeader) throws CCException {
        if (data == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(data));
        }

        // with header: 7 header bytes + 2 capability bytes
        if (data.length != (hasHeader ? 9 : CCVM_CAPABILITY_DATA_SIZE)) {
            throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
        }

        try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
            boolean isSwapEndian = CCVMEndian.sharedEndian().isSwapEndian();
            inputStream.setBCDSwap(isSwapEndian);

            // The header is read first so that the stream then sits at the two flag bytes; without
            // it, mHeader stays null.
            if (hasHeader) {
                mHeader = new CCVMCommandHeader(inputStream, CCVM_CAPABILITY_COMMAND_ID, data.length);
            }

            byte stuff1 = inputStream.readByte();
            byte stuff2 = inputStream.readByte();

            // Only these bits are tested; bit 7 of the first byte and bits 7-3 of the second are
            // ignored.
            mCharge = (stuff1 & 0x40) != 0;
            mPay = (stuff1 & 0x20) != 0;
            mDigitalTicket = (stuff1 & 0x10) != 0;
            mLoyalty = (stuff1 & 0x08) != 0;
            mReceipt = (stuff1 & 0x04) != 0;
            mBeacon = (stuff1 & 0x02) != 0;
            mBluetooth = (stuff1 & 0x01) != 0;

            mAreaCode = (stuff2 & 0x04) != 0;
            mCode = (stuff2 & 0x02) != 0;
            mGps = (stuff2 & 0x01) != 0;
        }
        catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * Decodes the same bits as init does without a header, and mHeader stays null on this path.
     */
    private void initFromRelayServerData(byte[] data) throws CCException {
        if (data == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(data));
        }

        if (data.length != CCVM_CAPABILITY_DATA_SIZE) {
            throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
        }

        try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
            boolean isSwapEndian = CCVMEndian.sharedEndian().isSwapEndian();
            inputStream.setBCDSwap(isSwapEndian);

            byte stuff1 = inputStream.readByte();
            byte stuff2 = inputStream.readByte();

            mCharge = (stuff1 & 0x40) != 0;
            mPay = (stuff1 & 0x20) != 0;
            mDigitalTicket = (stuff1 & 0x10) != 0;
            mLoyalty = (stuff1 & 0x08) != 0;
            mReceipt = (stuff1 & 0x04) != 0;
            mBeacon = (stuff1 & 0x02) != 0;
            mBluetooth = (stuff1 & 0x01) != 0;

            mAreaCode = (stuff2 & 0x04) != 0;
            mCode = (stuff2 & 0x02) != 0;
            mGps = (stuff2 & 0x01) != 0;
        }
        catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    public boolean isAreaCode() {
        return mAreaCode;
    }

    public boolean isBeacon() {
        return mBeacon;
    }

    public boolean isBluetooth() {
        return mBluetooth;
    }

    public boolean isCharge() {
        return mCharge;
    }

    public boolean isCode() {
        return mCode;
    }

    public boolean isDigitalTicket() {
        return mDigitalTicket;
    }

    public boolean isGps() {
        return mGps;
    }

    public boolean isLoyalty() {
        return mLoyalty;
    }

    public boolean isPay() {
        return mPay;
    }

    public boolean isReceipt() {
        return mReceipt;
    }
}
