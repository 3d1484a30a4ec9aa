/*
 * Frames vending machine messages as a 2-byte big-endian length, one sequence byte and a body. The
 * length counts the body plus the sequence byte. The static getData builds a frame for sending,
 * while the constructor parses a received frame. Parsing checks that the length field matches the
 * buffer and keeps the sequence and body.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * 自動販売機へのリクエスト
 */
class CCVMRequest {
    /**
     * The header is two length bytes plus one sequence byte, so the sequence sits at offset 2.
     */
    static private final int REQUEST_HEADER_SIZE = 3;
    static private final int REQUEST_HEADER_SEQUENCE_OFFSET = 2;

    private byte mSequence;
    private byte[] mBodyData;

    /**
     * 送信データ生成<br>
     * <table border>
     * <tr><th>データNo</th><th>サイズ</th><th>説明</th></tr>
     * <tr><td>#1</td><td>2Byte</td><td>Body部分のサイズ + 1</td></tr>
     * <tr><td>#2</td><td>1Byte</td><td>シーケンスNo</td></tr>
     * <tr><td>#3</td><td>XByte</td><td>Body部分のデータ</td></tr>
     * </table>
     * 
     * @param sequence シーケンスNo
     * @param bodyData Body部分
     * @return 送信データ
     * @throws CCException 
     */
    public static byte[] getData(final byte sequence, final byte[] bodyData) throws CCException {
        try (CCByteArrayOutputStream baoStream = new CCByteArrayOutputStream()) {
            // BCD swapping follows the shared endian setting, but the length below is always
            // written big-endian.
            baoStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            if (bodyData == null) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(new byte[0]));
            }
            final int bodySize = bodyData.length;

            // #1
            baoStream.writeUInt16(bodySize + 1, ByteOrder.BIG_ENDIAN);
            // #2
            baoStream.writeByte(sequence);
            // #3
            baoStream.writeData(bodyData);
            // end
            return baoStream.toByteArray();
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * イニシャライザ<br>
     * 受信データを解析して格納する。<br>
     * 
     * @param rawData 受信データ
     * @throws CCException 
     */
    public CCVMRequest(final byte[] rawData) throws CCException {
        if (rawData == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(rawData));
        }

        try (CCByteArrayInputStream baiStream = new CCByteArrayInputStream(rawData)) {
            baiStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            // #1
            final int dataSize = baiStream.readUInt16(ByteOrder.BIG_ENDIAN);
            // サイズ部(2Byte)を含めた長さが受信データ長と一致すること
            if (dataSize + 2 != rawData.length) {
                throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
            }
            final int bodySize = dataSize - 1;
            // #2
            mSequence = baiStream.readByte();
            // #3
            mBodyData = baiStream.readBytesToData(bodySize);

            // This catches a body that reads back shorter than the length field promised.
            if (bodySize != mBodyData.length) {
                throw new CCException(CCErrorHelper.makeInvalidParamError(mBodyData));
            }
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * Body部のデータ取得
     * 
     * @return Body部
     */
    public byte[] getBodyData() {
        return mBodyData;
    }

    /**
     * シーケンスNo取得
     * 
     * @return シーケンスNo
     */
    public byte getSequence() {
        return mSequence;
    }

}
