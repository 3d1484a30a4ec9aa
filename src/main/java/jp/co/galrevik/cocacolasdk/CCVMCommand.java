/*
 * Builds and parses command frames: a 7-byte header (2-byte big-endian size of everything after
 * it, 1-byte sequence, 2-byte command ID, 2-byte body length) followed by a body that a
 * CCVMCommandParser encodes from, or decodes into, a parameter map. The sending constructor gets
 * its frame from the static getData, and the receiving constructor checks both length fields and
 * the command ID before passing the body to the parser. Every stream takes its BCD swap setting
 * from the shared CCVMEndian flag, so both sides must agree on that flag. Subclasses keep a
 * completion handler and may override nextCommand to chain a follow-up command from a response.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * 自販機側からアプリ側へのコマンド処理クラスの親クラス
 */
class CCVMCommand {
    /**
     * コマンド処理終了時のコールバック引数
     * @param commandId コマンドID
     * @param sequence シーケンス番号
     * @param params コマンド内のパラメータ
     * @param error エラー情報
     */
    public interface CompletionHandler {
        void onComplete(int commandId, int sequence, @Nullable Map<String, Object> params, @Nullable CCError error);
    }
    /** コマンドID */
    private int mCommandId;
    /** シーケンス番号 */
    private int mSequence;
    /** コマンド処理終了時に呼び出されるコールバック */
    protected CompletionHandler mCompletion;
    /** コマンド内のパラメータ */
    private Map<String, Object> mParameters;
    /** コマンドの生データ */
    private byte[] mData;
    /** コマンド処理クラス */
    private CCVMCommandParser mParser;

    /** コマンドのヘッダ部のサイズ */
    private static final int COMMAND_HEADER_SIZE = 7;
    /** コマンドのヘッダ部でコマンドデータのサイズ */
    private static final int COMMAND_HEADER_COMMAND_DATA_SIZE = 4;
    /** コマンドのヘッダ部でシーケンス番号を保存している位置 */
    private static final int COMMAND_HEADER_SEQUENCE_OFFSET = 2;
    /** コマンドのヘッダ部でコマンドIDを保存している位置 */
    private static final int COMMAND_HEADER_COMMAND_OFFSET = 3;

    /**
     * コンストラクタ (継承用)
     */
    public CCVMCommand() {}

    /**
     * アプリからのコマンドで使用する送受信用コンストラクタ
     * @param commandId コマンドID
     * @param sequence シーケンス番号
     * @param params コマンド内のパラメータ
     * @param parser コマンド処理クラス
     * @throws CCException コマンドのデータ作成に失敗した場合
     */
    public CCVMCommand(int commandId, int sequence, @Nullable Map<String, Object> params,
                          CCVMCommandParser parser) throws CCException {
        mCommandId = commandId;
        mSequence = sequence;
        mParameters = params;
        mParser = parser;

        // The frame is built once and kept for getData(). A null result means the parser produced
        // no body, and that becomes an unknown error rather than an object without data.
        mData = getData(commandId, sequence, params, parser);
        if (mData == null) {
            throw new CCException(CCErrorHelper.makeUnknownError());
        }
    }

    /**
     * 自販機からのデータを処理し、コマンド受信時に使用するコンストラクタで使用
     * @param data コマンドデータ
     * @param parser コマンド処理クラス
     * @throws CCException コマンドのデータ解析に失敗した場合
     */
    public CCVMCommand(byte[] data, CCVMCommandParser parser) throws CCException {
        //データがない場合エラー
        if (data == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(data));
        }
        // Any IOException from the reads below is caught at the end and reported as an
        // invalid-parameter error.
        try (CCByteArrayInputStream iStream = new CCByteArrayInputStream(data)) {
            // BCDのエンディアンを設定
            iStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            // データサイズ
            int dataSize = (int) iStream.readInt16(ByteOrder.BIG_ENDIAN);

            // ヘッダ部のサイズ分を除いた場合のデータが存在していない場合はエラー
            if (dataSize != data.length - Short.SIZE / Byte.SIZE) {
                // The size field does not count its own 2 bytes, so a 10-byte frame must declare
                // 8.
                throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
            }

            // シーケンス番号を取得
            mSequence = iStream.readByte();
            // コマンドIDを取得
            mCommandId = iStream.readUInt16(ByteOrder.BIG_ENDIAN);

            // コマンドデータサイズ
            int commandSize = iStream.readUInt16(ByteOrder.BIG_ENDIAN);
            // The body length must equal data.length minus the 7-byte header, so the 10-byte frame
            // must carry 3.
            if (commandSize != data.length - COMMAND_HEADER_SIZE) {
                throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
            }

            // 未知のコマンドの場合エラー
            if (!parser.isSupportedCommand(mCommandId)) {
                // The ID is checked only after both size checks, so a frame that is malformed and
                // also has an unknown ID reports the size error.
                throw new CCException(CCErrorHelper.makeUnknownCommandError(mCommandId));
            }

            // コマンド部のサイズはデータのサイズから5を引いたサイズとする
            int length = dataSize - (Short.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE + Byte.SIZE / Byte.SIZE);
            // length is dataSize minus 5 (the sequence, ID and body-length fields), which the
            // checks above make equal to commandSize: 8 - 5 = 3 in the example.
            byte[] commandData = iStream.readBytesToData(length);
            if (commandData == null) {
                throw new CCException(CCErrorHelper.makeUnknownError());
            }

            // パラメータへの変換処理
            mParameters = parser.parseCommand(mCommandId, commandData);
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * コマンド送信用に生データを作成
     * @param commandId コマンドID
     * @param sequence シーケンス番号
     * @param params コマンド内のパラメータ
     * @param parser コマンド処理クラス
     * @return 生データ
     * @throws CCException コマンドのデータ作成に失敗した場合
     */
    public static byte[] getData(int commandId, int sequence, @Nullable Map<String, Object> params, CCVMCommandParser parser)
            throws CCException {
        // 未知のコマンドの場合エラー
        if (!parser.isSupportedCommand(commandId)) {
            // This check runs before buildCommand, so the parser is never asked to encode an ID it
            // does not support.
            throw new CCException(CCErrorHelper.makeUnknownCommandError(commandId));
        }

        // コマンド部のデータを作成
        byte[] cmdData = parser.buildCommand(commandId, params);
        if (cmdData == null) {
            // Returns null instead of throwing; the sending constructor turns this into an unknown
            // error, and any other caller must check for null itself.
            return null;
        }

        // The size field is the body length plus 5 (the 7-byte header minus the 2-byte size
        // field), so a 3-byte body gives size 8 and a 10-byte frame. The (byte) cast keeps only
        // the low 8 bits of the sequence.
        try (CCByteArrayOutputStream oStream = new CCByteArrayOutputStream()) {
            // BCDのエンディアンを設定
            oStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

            // 全体のデータサイズ
            oStream.writeUInt16(cmdData.length + COMMAND_HEADER_SIZE - Short.SIZE / Byte.SIZE, ByteOrder.BIG_ENDIAN);
            // シーケンス番号
            oStream.writeByte((byte) sequence);
            // コマンドID
            oStream.writeUInt16(commandId, ByteOrder.BIG_ENDIAN);
            // コマンドデータのサイズ
            oStream.writeUInt16(cmdData.length, ByteOrder.BIG_ENDIAN);
            // An empty body yields a bare 7-byte frame with size 5 and body length 0.
            if (cmdData.length > 0) {
                // コマンド作成
                oStream.writeData(cmdData);
            }

            return oStream.toByteArray();
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    /**
     * コマンド送信用に生データを作成
     * @param commandId コマンドID
     * @param sequence シーケンス番号
     * @param state 状態
     * @return 生データ
     * @throws CCException コマンドのデータ作成に失敗した場合
     */
    public static byte[] getData(int commandId, int sequence, int state) throws CCException {
        // The body is a fixed single state byte: the size field is 7 + 1 - 2 = 6, the body length
        // is 1, and the frame is 8 bytes. Sequence and state keep only their low 8 bits.
        try (CCByteArrayOutputStream oStream = new CCByteArrayOutputStream()) {
            // BCDのエンディアンを設定
            oStream.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());
            // 全体のデータサイズ
            oStream.writeUInt16(COMMAND_HEADER_SIZE + Byte.SIZE / Byte.SIZE - Short.SIZE / Byte.SIZE,
                                ByteOrder.BIG_ENDIAN);
            // シーケンス番号
            oStream.writeByte((byte) sequence);
            // コマンドID
            oStream.writeUInt16(commandId, ByteOrder.BIG_ENDIAN);
            // コマンドデータのサイズ
            oStream.writeUInt16(Byte.SIZE / Byte.SIZE, ByteOrder.BIG_ENDIAN);
            // 状態
            oStream.writeByte((byte) state);

            return oStream.toByteArray();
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
     * コマンド処理終了時のコールバックを取得
     * @return コマンド処理終了時のコールバック
     */
    public CompletionHandler getCompletion() {
        return mCompletion;
    }

    /**
     * 生データを取得
     * @return 生データ
     */
    public byte[] getData() {
        // Set only by the sending constructor; it stays null for received commands and for the
        // no-argument constructor.
        return mData;
    }

    /**
     * コマンド内のパラメータを取得
     * @return コマンド内のパラメータ
     */
    public Map<String, Object> getParameters() {
        // For received commands this is whatever parser.parseCommand returned; for sent ones it is
        // the map passed in.
        return mParameters;
    }

    /**
     * コマンド処理クラスを取得
     * @return コマンド処理クラス
     */
    public CCVMCommandParser getParser() {
        // Null for received commands, because the receiving constructor does not store the parser.
        return mParser;
    }

    /**
     * コマンドのシーケンス番号を取得
     * @return シーケンス番号
     */
    public int getSequence() {
        return mSequence;
    }

    /**
     * 次に送信するコマンドを返す
     * @param success 結果
     * @param response 自販機からの応答
     * @return 次のコマンド
     * @throws CCException 次のコマンドの生成に失敗した場合
     */
    public CCVMCommand nextCommand(int success, CCVMResponse response) throws CCException {
        // サブクラスでオーバーライドされる
        return null;
    }

    /**
     * コマンド処理終了時のコールバックを設定
     * @param completion コマンド処理終了時のコールバック
     */
    public void setCompletion(CompletionHandler completion) {
        // Replaces any earlier handler; subclasses can also assign mCompletion directly because
        // the field is protected.
        mCompletion = completion;
    }
}
