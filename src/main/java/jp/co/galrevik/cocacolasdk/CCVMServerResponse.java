/*
 * Decodes and encodes the order response command (ID 0x84), whose body layout depends on the
 * system ID. After the common header come the BCD system and service IDs and a result byte. For
 * system ID 2, a detailed result byte follows and, in the 14-byte form, a 6-digit BCD charge
 * amount. For other systems, one byte follows that packs a re-purchase flag in bit 7 and a
 * response code in bits 6 to 0. The two getData overloads write these two layouts, and the value
 * constructor fills only the fields used by other systems, with no header.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;

/*
 * 注文応答(0x84)
 */
public class CCVMServerResponse {
    /** ID */
    private static final int CCVM_INFO_SERVERRESPONSE_ID = 0x84;

    /** サイズ */
    private static final int CCVM_SERVERRESPONSE_DATA_SIZE = 4;
    /** サイズ: PIO対応 */
    private static final int CCVM_SERVERRESPONSE_DATA_SIZE_PIO = 7;

    /** コマンドヘッダ */
    private CCVMCommandHeader mHeader;
    /** システムID(2:PIO) */
    private int mSystemId;
    /** サービスID */
    private int mServiceId;
    /** 決済結果 */
    private int mServerResponseCode;
    /** 受付応答結果(PIO以外) bit6-0 */
    private int mResponseCode;
    /** 再購入可能か(PIO以外)  受付応答結果のbit7 */
    private boolean mDelay;
    /** 決済結果詳細(PIOのみ) */
    private int mPIOServerResponseCode;
    /** チャージ金額(PIOのみ) */
    private int mChargeAmount;

    /**
     * コンストラクタ。
     *
     * @param data このコマンドが表す byte 配列。
     * @throws CCException このコマンドの構造に合わないデータが渡された場合。
     */
    public CCVMServerResponse(final byte[] data) throws CCException
    {
        // メインデータチェック
        if(data == null) {
            final CCError error = CCErrorHelper.makeInvalidParamError(data);
            throw new CCException(error);
        }

        // サイズチェック(ヘッダー込み)
        if(data.length != 11 && data.length != 14) {
            // 11 bytes is the form without a charge amount and 14 the form with the 6-digit BCD
            // charge; no other size is accepted.
            final CCError error = CCErrorHelper.makeInvalidDataSizeError();
            throw new CCException(error);
        }

        try (final CCByteArrayInputStream is = new CCByteArrayInputStream(data)) {
            is.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            // 共通ヘッダファイルの読み込み
            mHeader = new CCVMCommandHeader(is, CCVM_INFO_SERVERRESPONSE_ID, data.length);

            // データ読み込み
            mSystemId = is.readBCDToUInt8(2);
            mServiceId = is.readBCDToUInt8(2);
            mServerResponseCode = is.readByte();

            // The system ID read from the data chooses the layout, not the frame length. With
            // system ID 2 and an 11-byte frame, the charge amount stays 0.
            if (mSystemId == 2) {
                // PIO
                mPIOServerResponseCode = is.readByte();
                if (data.length == 14) {
                    // チャージ金額
                    mChargeAmount = (int) is.readBCDToUInt32(6);
                }
            } else {
                // bit7: 再購入可能か, bit6-0: 受付応答結果
                short code = is.readByte();
                // Splits the packed byte: 0x85 gives response code 5 with the re-purchase flag
                // set. The masks give the same bits whether or not the byte arrives sign-extended.
                mResponseCode = code & (short) 0x7F;
                mDelay = ((code & (short) 0x80) != 0);
            }
        } catch(final IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * コマンドデータのbyte配列を生成して返す(CCVM用)。
     *
     * @param systemId システムID
     * @param serviceId サービスID
     * @param serverResponseCode 決済結果
     * @param responseCode 受付応答結果
     * @param delay 中止在再購入可能か
     * @return 生成に成功すればバイト配列。失敗すればnull。
     */
    public static byte[] getData(final int systemId, final int serviceId, final int serverResponseCode,
                                 final int responseCode, final boolean delay) throws CCException {
        try (final CCByteArrayOutputStream os = new CCByteArrayOutputStream()) {
            os.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            os.writeBCD(systemId, 2);
            os.writeBCD(serviceId, 2);
            os.writeByte((byte) serverResponseCode);
            // Packs the byte the constructor splits, so responseCode 5 with delay true is written
            // as 0x85. responseCode must fit in 7 bits, or it spills into the flag.
            os.writeByte((byte) (responseCode | (delay?0x80:0x00)));

            final byte[] bodyData = os.toByteArray();

            return CCVMCommandHeader.getData(bodyData, CCVM_INFO_SERVERRESPONSE_ID);
        } catch(final IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * コマンドデータのbyte配列を生成して返す(CCPIO用)。
     *
     * @param systemId             システムID
     * @param serviceId            サービスID
     * @param serverResponseCode   決済結果
     * @param PIOServerResponseCode 決済結果(詳細)
     * @param chargeCash           チャージ金額
     * @return 生成に成功すればバイト配列。失敗すればnull。
     */
    public static byte[] getData(final int systemId, final int serviceId, final int serverResponseCode,
                                 final int PIOServerResponseCode, final long chargeCash) throws CCException
    {
        // Overload resolution picks this form when the last argument is numeric and the CCVM form
        // when it is a boolean.
        try (final CCByteArrayOutputStream os = new CCByteArrayOutputStream()) {
            os.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            os.writeBCD(systemId, 2);
            os.writeBCD(serviceId, 2);
            os.writeByte((byte) serverResponseCode);
            os.writeByte((byte) PIOServerResponseCode);
            // Writing the charge as 6 BCD digits makes this the longer frame that the constructor
            // reads for system ID 2.
            os.writeBCD(chargeCash, 6);

            final byte[] bodyData = os.toByteArray();

            return CCVMCommandHeader.getData(bodyData, CCVM_INFO_SERVERRESPONSE_ID);
        } catch(final IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * コンストラクタ。
     *
     * @param systemId システムID
     * @param serviceId サービスID
     * @param serverResponseCode 決済結果
     * @param responseCode 受付応答結果
     * @param delay 中止在再購入可能か
     */
    public CCVMServerResponse(final int systemId, final int serviceId, final int serverResponseCode, final int responseCode, final boolean delay) {
        // Builds an instance from values alone: no header is set, and the fields used only for
        // system ID 2 stay 0.
        mSystemId = systemId;
        mServiceId = serviceId;
        mServerResponseCode = serverResponseCode;
        mResponseCode = responseCode;
        mDelay = delay;
    }

    // 以下、プロパティメソッド
    /**
     * @return 決済結果(詳細)
     */
    public int getPIOServerResponseCode() {
        // Set only when parsing data with system ID 2; otherwise it stays 0.
        return mPIOServerResponseCode;
    }

    /**
     * @return チャージ
     */
    public int getChargeAmount() { return mChargeAmount; }

    /**
     * @return 受付応答結果
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * @return 決済結果
     */
    public int getServerResponseCode() {
        return mServerResponseCode;
    }

    /**
     * @return 再購入可能か
     */
    public boolean isDelay() {
        // This is bit 7 of the packed byte for systems other than 2. When the data is parsed with
        // system ID 2, it stays false.
        return mDelay;
    }

    /**
     * @return サービスID
     */
    public int getServiceId() {
        return mServiceId;
    }

    /**
     * @return システムID
     */
    public int getSystemId() {
        return mSystemId;
    }
}
