/*
 * Decodes and encodes the disconnect command 0x83. Its 26-byte body is a flag byte whose top bit
 * requests disconnection, a byte for card-specific information, a 16-byte card IDm and 8 bytes of
 * zero BCD padding. The constructor relies on CCVMCommandHeader for the frame-size and ID checks
 * and then reads only the first 18 body bytes. getData writes the full body and prepends a header.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;

class CCVMDisconnect {

    /** コマンドID */
    public static final int CCVM_DISCONNECT_COMMAND_ID = 0x83;
    /** コマンドデータサイズ */
    private static final int CCVM_DISCONNECT_DATA_SIZE = 26;
    /** Card IDm データサイズ */
    public static final int CCVM_CARDIDM_LENGTH = 16;
    /** ヘッダ */
    private CCVMCommandHeader mHeader;
    /** 切断 */
    private boolean mDisconnect;
    /** カード個別の情報を含む(未使用) */
    private boolean mCardSpecificInformation;
    /** Card IDm */
    private byte[] mCardIDm;

    /**
     * 通信切断コマンド
     * @param data コマンドデータ
     * @throws CCException コマンドの解析に失敗した場合
     */
    public CCVMDisconnect(byte[] data) throws CCException {
        if (data == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(data));
        }

        // No length check comes before the header; CCVMCommandHeader compares data.length with the
        // size field instead.
        try (CCByteArrayInputStream iStream = new CCByteArrayInputStream(data)) {
            // BCDのエンディアンを設定
            iStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
            // ヘッダ部とコマンドが異なる場合は例外
            mHeader = new CCVMCommandHeader(iStream, CCVM_DISCONNECT_COMMAND_ID, data.length);

            // The body must be exactly 26 bytes, so a valid frame is 33 bytes; the 8 trailing
            // padding bytes are never read.
            if (mHeader.getCommandSize() != CCVM_DISCONNECT_DATA_SIZE) {
                throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
            }

            // 状態フラグを取得
            mDisconnect = (iStream.readByte() & 0x80) != 0;
            // カード個別情報を取得（未使用）
            mCardSpecificInformation = (iStream.readByte() != 0);
            // Card IDmを取得
            mCardIDm = iStream.readBytesToData(CCVM_CARDIDM_LENGTH);
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * 通信切断のデータを作成
     * @param disconnect 切断を求めるかを返す (YES: 切断)
     * @param specific カード個別の情報を含むかを返す (YES: 含む)(未使用)
     * @param cardIDm Card IDm
     * @return ヘッダを含むコマンドデータ
     * @throws CCException データの作成に失敗した場合
     */
    public static byte[] getData(boolean disconnect, boolean specific, byte[] cardIDm) throws CCException {
        // The IDm must be exactly 16 bytes because it is written without padding.
        if (cardIDm == null || cardIDm.length != CCVM_CARDIDM_LENGTH) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(cardIDm));
        }

        try (CCByteArrayOutputStream oStream = new CCByteArrayOutputStream()) {
            // BCDのエンディアンを設定
            oStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
            // 状態フラグ
            oStream.writeByte(disconnect ? (byte)0x80 : 0);
            // カード個別情報（未使用）
            oStream.writeByte(specific ? (byte)0x1 : 0);
            // Card IDmを書き込み
            oStream.writeData(cardIDm);
            // 残りの領域は16桁分のBCDを確保し、値は0にする
            oStream.writeBCD((long)0, 16);
            // The body is 1 + 1 + 16 + 8 = 26 bytes (16 BCD digits fill 8 bytes), giving a 33-byte
            // frame with sequence 0.
            return CCVMCommandHeader.getData(oStream.toByteArray(), CCVM_DISCONNECT_COMMAND_ID);
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * Card IDmを取得
     * @return Card IDm
     */
    public byte[] getCardIDm() {
        return mCardIDm;
    }

    /**
     * カード個別の情報を含むかを返す
     * @return カード個別情報
     */
    public boolean isCardSpecificInformation() {
        // True for any non-zero byte, although getData writes only 1 or 0.
        return mCardSpecificInformation;
    }

    /**
     * 切断が求められているかを返す
     * @return 切断が求められているか
     */
    public boolean isDisconnect() {
        // Only bit 0x80 of the flag byte counts when reading; the other bits are ignored.
        return mDisconnect;
    }
}
