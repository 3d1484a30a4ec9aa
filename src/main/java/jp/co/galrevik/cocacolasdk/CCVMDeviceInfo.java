/*
 * Decodes and encodes the 0xF00 device-information command. Its 30-byte body is a 10-byte
 * manufacturer, a 10-byte model, a big-endian 32-bit serial number, and three 4-digit BCD fields:
 * hardware version, display software version and BT software version. A 7-byte header precedes the
 * body when isHeader is true. The hardware field also carries the open state as an added 1000, and
 * hardware version 100 switches the two software fields to big-endian BCD, so the constructor and
 * getData must apply both rules the same way.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * 機器情報取得コマンド
 * 自販機は0xF00のコマンドでアプリに機器情報を通知
 */
public class CCVMDeviceInfo {

    /** コマンドID */
    public static final int CCVM_DEVICEINFO_COMMAND_ID = 0xF00;
    /** コマンドデータのサイズ */
    public static final int CCVM_DEVICEINFO_DATA_SIZE = 30;
    /** 製造元の長さ */
    public static final int CCVM_MANUFACTURERNAME_LENGTH = 10;
    /** 機種名の長さ */
    public static final int CCVM_MODELNAME_LENGTH = 10;
    /** ヘッダ部 */
    private CCVMCommandHeader mHeader;
    /** 製造元 */
    private byte[] mManufacturerName;
    /** 機種名 */
    private byte[] mModelName;
    /** 製造番号 */
    private long mSerialNumber;
    /** 電源状態 */
    private boolean mOpenState;
    /** ハードウェアバージョン */
    private int mHardwareVersion;
    /** ソフトウェアバージョン(キャラクタLED表示部用) */
    private int mSoftwareVersionDisp;
    /** ソフトウェアバージョン(ＢＴ用) */
    private int mSoftwareVersionBT;

    /**
     * イニシャライザ
     * @param data コマンドデータ(ヘッダを含むかはisHeaderで制御する)
     * @param isHeader ヘッダを含むデータかを返す (YES: 含む)
     * @throws CCException ヘッダの作成に失敗した場合
     */
    public CCVMDeviceInfo(byte[] data, boolean isHeader) throws CCException {
        // データがない場合エラー
        if (data == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(data == null ? new byte[]{} : data));
        }
        // 37 bytes with a header and 30 without. This is only a minimum; surplus bytes are
        // rejected by the available() check at the end.
        int dataLength = CCVMDeviceInfo.CCVM_DEVICEINFO_DATA_SIZE +
                         (isHeader ? CCVMCommandHeader.CCVM_COMMAND_HEADER_DATA_SIZE : 0);
        // サイズが想定より小さい場合
        if (data.length < dataLength) {
            throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
        }

        // With a header, CCVMCommandHeader also compares data.length against the size field, which
        // already rejects surplus bytes.
        try (CCByteArrayInputStream iStream = new CCByteArrayInputStream(data)) {
            // BCDのエンディアンを設定
            iStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            // ヘッダ部の確認
            if (isHeader) {
                // ヘッダ部とコマンドが異なる場合は例外
                mHeader = new CCVMCommandHeader(iStream, CCVM_DEVICEINFO_COMMAND_ID, data.length);
            }

            // 自販機の機器情報を取得
            // 製造元を取得
            mManufacturerName = iStream.readBytesToData(CCVM_MANUFACTURERNAME_LENGTH);
            // 機種名を取得
            mModelName = iStream.readBytesToData(CCVM_MODELNAME_LENGTH);

            // SNを取得（uint32_t）
            mSerialNumber = iStream.readUInt32(ByteOrder.BIG_ENDIAN);

            // Stays false unless the hardware field falls in the 1000 range.
            mOpenState = false;

            //bcdデータを取得
            //ハードウェアバージョンを取得
            // 電源状態のチェック((ハードバージョン) / 1000 == 1 の場合、電源は開いており、それ以外は閉じている)
            int tmp = iStream.readBCDToUInt16(4);
            // Only values from 1000 to 1999 mark the open state: 1100 gives open with version 100,
            // 100 gives closed with 100, and 2100 stays 2100 with open false.
            if ((tmp / 1000) == 1) {
                mOpenState = true;
                tmp %= 1000;
            }
            mHardwareVersion = tmp;
            //ソフトウェアバージョンを取得
            if (mHardwareVersion == 100) { // ハードウェアバージョン100の場合はビッグエンディアンで取得
                // The test uses the version after the 1000 was removed, so both 100 and 1100 read
                // the software fields as big-endian BCD.
                mSoftwareVersionDisp = iStream.readBigEndianBCDToUInt16(4);
                mSoftwareVersionBT = iStream.readBigEndianBCDToUInt16(4);
            } else {
                // Every other version uses the shared swap flag set on the stream.
                mSoftwareVersionDisp = iStream.readBCDToUInt16(4);
                mSoftwareVersionBT = iStream.readBCDToUInt16(4);
            }

            // 残りのデータがある場合はエラーとなるようにする
            if (iStream.available() > 0) {
                // Any byte left after the body is an error; without a header this is the only
                // check on the upper length.
                throw new CCException(CCErrorHelper.makeInvalidParamError(data));
            }
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * 機器情報のデータを作成
     * @param manufacturerName 製造元
     * @param modelName 機種名
     * @param serialNumber 製造番号
     * @param openState 電源状態
     * @param hardwareVersion ハードウェアバージョン
     * @param softwareVersionDisp ソフトウェアバージョン(キャラクタLED表示部用)
     * @param softwareVersionBT ソフトウェアバージョン(ＢＴ用)
     * @return ヘッダを含むコマンドデータ
     * @throws CCException ヘッダの作成に失敗した場合
     */
    public static byte[] getData (byte[] manufacturerName, byte[] modelName, long serialNumber, boolean openState,
                                  int hardwareVersion, int softwareVersionDisp, int softwareVersionBT) throws CCException {
        // 製造元
        if (manufacturerName == null || manufacturerName.length != CCVM_MANUFACTURERNAME_LENGTH) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(manufacturerName == null ? new byte[]{} :
                                    manufacturerName));
        }
        // 機種名
        if (modelName == null || modelName.length != CCVM_MODELNAME_LENGTH) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(modelName == null ? new byte[]{}: modelName));
        }

        // Both names are written byte for byte with no padding, which is why their lengths must be
        // exactly 10.
        try (CCByteArrayOutputStream oStream = new CCByteArrayOutputStream()) {
            // BCDのエンディアンを設定
            oStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
            oStream.writeData(manufacturerName);
            oStream.writeData(modelName);
            // uint32_t
            oStream.writeUInt32(serialNumber, ByteOrder.BIG_ENDIAN);

            // 電源状態はハードウェアバージョンの1000番台で表す
            oStream.writeBCD(openState ? hardwareVersion + 1000 : hardwareVersion, 4);

            // The open state was added to the hardware field above (open with 100 is written as
            // 1100), but this test uses the plain argument, matching the constructor's test after
            // it strips the 1000.
            if (hardwareVersion == 100) { // ハードウェアバージョン100の場合はビッグエンディアンで設定
                oStream.writeBigEndianBCD(softwareVersionDisp, 4);
                oStream.writeBigEndianBCD(softwareVersionBT, 4);
            } else {
                oStream.writeBCD(softwareVersionDisp, 4);
                oStream.writeBCD(softwareVersionBT, 4);
            }
            // The result is 37 bytes: a 7-byte header with sequence 0 and the 30-byte body.
            return CCVMCommandHeader.getData(oStream.toByteArray(), CCVM_DEVICEINFO_COMMAND_ID);
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * ハードウェアバージョンを取得
     * @return ハードウェアバージョン
     */
    public int getHardwareVersion() {
        // The version with the open-state 1000 already removed.
        return mHardwareVersion;
    }

    /** ヘッダ */
    public CCVMCommandHeader getHeader() {
        return mHeader;
    }

    /**
     * ヘッダを設定
     * @param header ヘッダ
     */
    public void setHeader(CCVMCommandHeader header) {
        this.mHeader = header;
    }

    /**
     * 製造元を取得
     * @return 製造元
     */
    public byte[] getManufactureName() {
        return mManufacturerName;
    }

    /**
     * 機種名を取得
     * @return 機種名
     */
    public byte[] getModelName() {
        return mModelName;
    }

    /**
     * 製造番号を取得
     * @return 製造番号
     */
    public long getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * BT用ソフトウェアバージョンを取得
     * @return BT用ソフトウェアバージョン
     */
    public int getSoftwareVersionBT() {
        return mSoftwareVersionBT;
    }

    /**
     * (キャラクタLED表示部)用ソフトウェアバージョンを取得
     * @return (キャラクタLED表示部)用ソフトウェアバージョン
     */
    public int getSoftwareVersionDisp() {
        return mSoftwareVersionDisp;
    }

    /**
     * 自販機の電源状況を取得
     * @return 電源状況
     */
    public boolean isOpenState() {
        // True only when the received hardware field was between 1000 and 1999.
        return mOpenState;
    }
}
