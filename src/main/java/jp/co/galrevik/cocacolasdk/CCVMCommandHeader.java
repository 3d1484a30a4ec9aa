/*
 * Reads and checks, or writes, the 7-byte header in front of each command body: a 2-byte
 * big-endian size of everything after it, a 1-byte sequence, a 2-byte command ID and a 2-byte body
 * length. The constructor consumes exactly those seven bytes from the caller's stream and leaves
 * it at the body, so command classes read their own fields right after it. The static getData
 * prepends such a header, with sequence 0, to an already encoded body.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.nio.ByteOrder;

class CCVMCommandHeader {
    /** コマンドのヘッダ部のサイズ */
    public static final int CCVM_COMMAND_HEADER_DATA_SIZE = 7;
    /** コマンドのヘッダ部でコマンドデータのサイズ */
    public static final int CCVM_COMMAND_HEADER_COMMAND_DATA_SIZE = 4;
    /** コマンドのヘッダ部でシーケンス番号を保存している位置 */
    public static final int CCVM_COMMAND_HEADER_SEQUENCE_OFFSET = 2;
    /** コマンドのヘッダ部でコマンドIDを保存している位置 */
    public static final int CCVM_COMMAND_HEADER_COMMAND_OFFSET = 3;
    /** コマンドID */
    private int mCommandId;
    /** コマンドのデータサイズ */
    private int mCommandSize;
    /** シーケンス番号 */
    private byte mSequenceNo;

    /**
     * コンストラクタ
     * @param iStream 入力ストリーム
     * @param commandId 期待するコマンドID
     * @param dataSize データのサイズ
     * @throws CCException ヘッダの作成に失敗した場合
     */
    public CCVMCommandHeader(CCByteArrayInputStream iStream, int commandId, int dataSize) throws CCException {
        // All four fields are read before any check, so a short stream fails with an IOException
        // before size or ID are compared.
        try {
            // サイズ
            int size = iStream.readUInt16(ByteOrder.BIG_ENDIAN);
            // シーケンス番号
            byte seqNo = iStream.readByte();
            // コマンドID
            int id = iStream.readUInt16(ByteOrder.BIG_ENDIAN);
            // コマンドデータのサイズ
            int length = iStream.readUInt16(ByteOrder.BIG_ENDIAN);

            // データサイズが正常かチェック
            if (dataSize != size + Short.SIZE / Byte.SIZE) {
                // dataSize is the whole frame length supplied by the caller, and the size field
                // omits its own 2 bytes, so a 9-byte frame must carry size 7.
                throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
            }
            // 期待するコマンドと一致しない場合はエラーを返す
            if (id != commandId) {
                // The error carries the expected ID, not the one read from the stream.
                throw new CCException(CCErrorHelper.makeUnknownCommandError(commandId));
            }
            // コマンドデータのサイズが異なる場合はエラーを返す
            int dataLength = size - (Short.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE + Byte.SIZE / Byte.SIZE);
            // dataLength is size minus 5 (the sequence, ID and body-length fields), so size 7
            // requires a body length of 2.
            if (length != dataLength) {
                throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
            }

            // 全てのデータが揃っているのでヘッダを作成
            mCommandId = id;
            // The fields are assigned only after every check has passed.
            mCommandSize = length;
            mSequenceNo = seqNo;
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * コマンドIDを取得
     * @return コマンドID
     */
    public int getCommandId() {
        return mCommandId;
    }

    /**
     * コマンドのデータサイズを取得
     * @return コマンドのデータサイズ
     */
    public int getCommandSize() {
        return mCommandSize;
    }

    /**
     * コマンドのシーケンス番号を取得
     * @return コマンドのシーケンス番号
     */
    public byte getSequenceNo() {
        return mSequenceNo;
    }

    /**
     * ヘッダ部を含めたデータを返す
     * @param commandData コマンドデータ
     * @param commandId コマンドID
     * @return ヘッダを含めたデータ
     * @throws CCException データの作成に失敗した場合
     */
    public static byte[] getData(byte[] commandData, int commandId) throws CCException {
        // データがない場合
        if (commandData == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(new byte[]{}));
        }
        // The sequence is always written as 0, and the size is the body length plus 5, so a 2-byte
        // body gives size 7 and a 9-byte result.
        try (CCByteArrayOutputStream oStream = new CCByteArrayOutputStream()) {
            // BCDのエンディアンを設定
            oStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
            // サイズ
            oStream.writeUInt16(commandData.length + Byte.SIZE / Byte.SIZE +
                               Short.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE, ByteOrder.BIG_ENDIAN);
            // シーケンス番号
            oStream.writeByte((byte) 0);
            // コマンドID
            oStream.writeUInt16(commandId, ByteOrder.BIG_ENDIAN);
            // コマンドデータのサイズ
            oStream.writeUInt16(commandData.length, ByteOrder.BIG_ENDIAN);
            // コマンド
            oStream.writeData(commandData);

            return oStream.toByteArray();
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }
}
