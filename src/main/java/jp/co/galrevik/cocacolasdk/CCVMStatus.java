/*
 * Converts the vending machine status command (ID 0x86) between its byte form and six boolean
 * flags. The constructor reads an 8-byte message: CCVMCommandHeader reads the header and checks it
 * against the command ID and total length, then one data byte is split into bits b0 to b5. getData
 * does the reverse, packing the flags into one byte and passing it to CCVMCommandHeader.getData,
 * which adds the header. Both directions take BCD swapping from the shared CCVMEndian setting.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;

public class CCVMStatus {
    private static final int CCVM_STATUS_COMMAND_ID = 0x86;
    private static final int CCVM_STATUS_DATA_SIZE = 1;

    /** 接続状態 */
    private boolean mBTConnectStatus;
    /** 購入・選択状態 */
    private boolean mPaymentOrSelectStatus;
    /** レバー操作状態 */
    private boolean mLeverStatus;
    /** FeliCa リーダ/ライタデバイスの接続状態 */
    private boolean mFelicaStatus;
    /** 戸開閉状態 */
    private boolean mDoorStatus;
    /** 外部キーボード接続状態 */
    private boolean mKeyboardStatus;

    private CCVMCommandHeader mHeader;

    /**
     * A null array is rejected with an invalid-parameter error, and any length other than 8 with
     * an invalid-data-size error, before anything is read. An IOException while reading is also
     * reported as an invalid-parameter error. Example: a data byte of 0x2B (binary 101011) sets
     * keyboard, FeliCa, payment/select and connection to true, and leaves door and lever false.
     */
    public CCVMStatus(byte[] data) throws CCException {
        if (data == null) {
            CCError error = CCErrorHelper.makeInvalidParamError(data);
            throw new CCException(error);
        }
        if (data.length != 8) {
            CCError error = CCErrorHelper.makeInvalidDataSizeError();
            throw new CCException(error);
        }

        try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
            inputStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
            // --------------
            // ヘッダ部
            // --------------
            mHeader = new CCVMCommandHeader(inputStream, CCVM_STATUS_COMMAND_ID, data.length);

            // --------------
            // データ部
            // --------------
            int binary = inputStream.readByte();

            // b5 外部キーボード接続状態
            mKeyboardStatus = (binary & 0x20) != 0;
            // b4 戸開閉状態
            mDoorStatus = (binary & 0x10) != 0;
            // b3 FeliCa リーダ/ライタデバイスの接続状態
            mFelicaStatus = (binary & 0x08) != 0;
            // b2 レバー操作状態
            mLeverStatus = (binary & 0x04) != 0;
            // b1 購入・選択状態
            mPaymentOrSelectStatus = (binary & 0x02) != 0;
            // b0 接続状態
            mBTConnectStatus = (binary & 0x01) != 0;
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * Shifts each flag to its bit position. So keyboard=true, door=false, FeliCa=true,
     * lever=false, payment/select=true and connection=true give 32+8+2+1 = 43 (0x2B), the same
     * byte the constructor decodes back. Bits 6 and 7 are always zero.
     */
    @Nullable
    public static byte[] getData(boolean btConnectStatus, boolean paymentOrSelectStatus, boolean leverStatus, boolean felicaStatus, boolean doorStatus, boolean keyboardStatus) throws CCException {
        try (CCByteArrayOutputStream outputStream = new CCByteArrayOutputStream()) {
            outputStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            // --------------
            // ステータスデータ
            // --------------
            int statusData = ((keyboardStatus ? 1 : 0) << 5) + ((doorStatus ? 1 : 0) << 4) + ((felicaStatus ? 1 : 0) << 3) + ((leverStatus ? 1 : 0) << 2) + ((paymentOrSelectStatus ? 1 : 0) << 1) + (btConnectStatus ? 1 : 0);

            outputStream.writeByte((byte) statusData);

            // --------------
            // コマンドを生成して返す
            // --------------
            return CCVMCommandHeader.getData(outputStream.toByteArray(), CCVM_STATUS_COMMAND_ID);
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    public boolean getBTConnectStatus() {
        return mBTConnectStatus;
    }

    public boolean getDoorStatus() {
        return mDoorStatus;
    }

    public boolean getFelicaStatus() {
        return mFelicaStatus;
    }

    public boolean getKeyboardStatus() {
        return mKeyboardStatus;
    }

    public boolean getLeverStatus() {
        return mLeverStatus;
    }

    public boolean getPaymentOrSelectStatus() {
        return mPaymentOrSelectStatus;
    }
}
