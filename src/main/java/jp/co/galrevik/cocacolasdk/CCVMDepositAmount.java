/*
 * Decodes and encodes the deposit-amount command 0x85, whose 2-byte body holds the amount as four
 * BCD digits after the 7-byte header. The constructor checks the exact frame length, lets
 * CCVMCommandHeader check size, ID and body length, and then reads the digits. getData writes the
 * digits and prepends a header.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * 入金額コマンド
 */
public class CCVMDepositAmount {
    /** コマンドID */
    private static final int CCVM_DEPOSIT_AMOUNT_COMMAND_ID = 0x85;
    /** コマンドのデータサイズ */
    private static final int CCVM_DEPOSIT_AMOUNT_DATA_SIZE = 2;

    /**
     * Header parsed by the constructor; building it is what rejects frames for other commands.
     */
    private CCVMCommandHeader mHeader;
    /** 金額 */
    private int mAmount;

    /**
     * コンストラクタ
     * @param data コマンドデータ
     * @throws CCException ヘッダの作成に失敗した場合
     */
    public CCVMDepositAmount(byte[] data) throws CCException {
        // データがない場合エラー
        if (data == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(data));
        }
        // サイズが想定と異なる場合
        if (data.length != CCVMDepositAmount.CCVM_DEPOSIT_AMOUNT_DATA_SIZE +
                CCVMCommandHeader.CCVM_COMMAND_HEADER_DATA_SIZE) {
            // Only frames of exactly 7 + 2 = 9 bytes pass.
            throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
        }

        try (CCByteArrayInputStream iStream = new CCByteArrayInputStream(data)) {
            // BCDのエンディアンを設定
            iStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            // ヘッダ部とコマンドが異なる場合は例外を発生
            mHeader = new CCVMCommandHeader(iStream, CCVM_DEPOSIT_AMOUNT_COMMAND_ID, data.length);
            // 金額を取得
            mAmount = iStream.readBCDToInt32(CCVM_DEPOSIT_AMOUNT_DATA_SIZE * (Short.SIZE / Byte.SIZE));
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * コマンドを送信するデータに変換
     * @param amount 金額
     * @return コマンドデータ
     * @throws CCException データの作成に失敗した場合
     */
    @Nullable
    public static byte[] getData(int amount) throws CCException {
        // 9999 is the largest value four BCD digits can hold, and the digit count 2 × 2 = 4
        // matches the 2-byte body.
        if (amount > 9999) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(amount));
        }

        try (CCByteArrayOutputStream oStream = new CCByteArrayOutputStream()) {
            // BCDのエンディアンを設定
            oStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
            oStream.writeBCD(amount, CCVM_DEPOSIT_AMOUNT_DATA_SIZE * (Short.SIZE / Byte.SIZE));
            // The result is a 9-byte frame with sequence 0.
            return CCVMCommandHeader.getData(oStream.toByteArray(), CCVM_DEPOSIT_AMOUNT_COMMAND_ID);
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * 金額を取得
     * @return 金額
     */
    public int getAmount() {
        return mAmount;
    }
}
