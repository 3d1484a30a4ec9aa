/*
 * Decodes and encodes the product selection command (ID 0x82). The frame is a common command
 * header followed by a 6-digit BCD bottler product code and one temperature byte, whose bits 5 and
 * 4 hold the temperature. The constructor reads the header through CCVMCommandHeader, then reads
 * the fields and validates the temperature with CCVMParserUtil. The static builders write only the
 * body and let CCVMCommandHeader wrap it.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * 商品選択状態コマンド構造体。
 */
public class CCVMSelectionStatus
{
    /** サイズ。 */
    final private static int CCVM_SELECTION_INFO_DATA_SIZE = 4;
    /** コマンドID。 */
    final private static int CCVM_SELECTION_COMMAND_ID = 0x82;

    /** ヘッダー。 */
    private CCVMCommandHeader mHeader;
    /** 商品コード。 */
    private long mBottlerProductCode;
    /** 温度。 */
    private int mTemperature;

    /**
     * コンストラクタ。
     *
     * @param data このコマンドが表す byte 配列。
     * @exception CCException このコマンドの構造に合わないデータが渡された場合。
     */
    public CCVMSelectionStatus(final byte[] data) throws CCException
    {
        if (data == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(data));
        }

        // A selection frame is fixed at 11 bytes, header included; any other length is rejected
        // before anything is read.
        if (data.length != 11) {
            throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
        }

        try (CCByteArrayInputStream is = new CCByteArrayInputStream(data)) {
            is.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            // The header is read first and checked against this command's ID and the array length,
            // which leaves the stream at the product code.
            mHeader = new CCVMCommandHeader(is, CCVM_SELECTION_COMMAND_ID, data.length);
            int productCode = is.readBCDToInt32(6);
            int temperature = is.read();

            mBottlerProductCode = productCode;
            // Keeps bits 5 and 4 as a value from 0 to 3 and ignores the lower nibble. For example,
            // 0x20 gives 2 and 0x30 gives 3.
            mTemperature = ((temperature & 0x20) >> 4) + ((temperature & 0x10) >> 4);

            CCVMCommandParser.CCVMParserUtil.checkCCVMProductTemperature((byte)mTemperature);
        } catch(final IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    // 以下、プロパティメソッド

    /**
     * @return 商品コード。
     */
    public long getBottlerProductCode()
    {
        return mBottlerProductCode;
    }

    /**
     * @return 温度。
     */
    public int getTemperature()
    {
        return mTemperature;
    }

    // 以下、通信用 static メソッド

    /**
     * コマンドデータのbyte配列を生成して返す。
     *
     * @param bottorProductcode ボトラー商品コード。
     * @param temperature 温度。
     * @return 生成に成功すればバイト配列。失敗すればnull。
     */
    @Nullable
    public static byte[] getData(final long bottorProductcode, final int temperature) throws CCException
    {
        // BCD6桁を超える場合はエラー。
        if (bottorProductcode > 999999L)
        {
            // Six BCD digits hold at most 999999, so larger codes cannot be encoded.
            throw new CCException(CCErrorHelper.makeInvalidParamError(bottorProductcode));
        }

        byte[] p = null;
        try (CCByteArrayOutputStream os = new CCByteArrayOutputStream()) {
            os.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            os.writeBCD(bottorProductcode, 6);
            CCVMCommandParser.CCVMParserUtil.checkCCVMProductTemperature((byte)temperature);
            // Shifts the temperature into the upper nibble, which is the inverse of the
            // constructor's decoding: 2 becomes 0x20, which decodes back to 2.
            os.writeByte((byte)(temperature << 4));

            p = os.toByteArray();
        } catch(final IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }

        return CCVMCommandHeader.getData(p, CCVM_SELECTION_COMMAND_ID);
    }

    /**
     * コマンドデータのbyte配列を生成して返す。
     *
     * @return 生成に成功すればバイト配列。失敗すればnull。
     */
    @Nullable
    public static byte[] getDataDeselect() throws CCException {
        byte[] p = null;

        try (CCByteArrayOutputStream os = new CCByteArrayOutputStream()) {
            os.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            // Deselection is encoded as a selection with product code 0 and a temperature byte of
            // 0.
            os.writeBCD(0x00000000L, 6);
            os.writeByte((byte)(0x00 << 4));

            p = os.toByteArray();
        } catch(final IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }

        byte[] ret = null;
        // Unlike getData, this method does not throw when the header fails: it prints the stack
        // trace and returns null.
        try {
            ret = CCVMCommandHeader.getData(p, CCVM_SELECTION_COMMAND_ID);
        }catch (CCException e){
            e.printStackTrace();
        }
        return ret;
    }
}
