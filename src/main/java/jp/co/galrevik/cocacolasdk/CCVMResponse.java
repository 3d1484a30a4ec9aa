/*
 * Converts vending machine command frames to and from byte arrays. A frame is a big-endian size
 * field, a sequence byte, a 16-bit command ID, a 16-bit parameter length and the parameter area.
 * The constructor checks both length fields against the array. For commands 65, 66 and 3840 it
 * then hands the whole parameter area to the CCVMCommandParser; for other commands it first reads
 * a one-byte error code, normalises it for command 16 and checks the ID and code with the parser.
 * The map-based getData has the same parser encode the parameters and puts an error-code byte in
 * front of them; the byte-array getData writes the parameters with no error-code byte.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Vending Machine からのコマンドを表す構造体。
 *
 * <pre>
 * 例）
 * +----------- +---------+------------+----------+--------+------- +
 * |  DLE(1B)   | Len(2B) | SEQ.No.(1) | Cmd(2B)  | Len(2B)| Data(n)|
 * +----------- +---------+------------+----------+--------+------- +
 * |   全体データ長        |            |          | パラメータデータ長 |
 * +---------------------+ +----------+ +--------------- --------+
 * |                             | DLE無し               |       |
 * </pre>
 */
class CCVMResponse {
  /** コマンドID分のオフセット。 */
  private final static int RESPONSE_HEADER_COMMAND_OFFSET = 3;
  /** コマンド部のデータサイズ。 */
  private final static int RESPONSE_HEADER_COMMAND_DATA_SIZE = 4;
  /** DataSizeを抜いたところからの、Seq.Noまでの値のオフセット。 */
  private final static int RESPONSE_HEADER_SEQUENCE_OFFSET = 2;
  /** ヘッダーのバイト数。 */
  private final static int RESPONSE_HEADER_SIZE = 7; // サイズフィールド +(2) + Seqence(1) + コマンド (2) + データサイズフィールド(2)

  /** コマンドID。 */
  private int mCommandId;
  /** エラーコード。 */
  private int mErrorCode;
  /** シーケンス。 */
  private int mSequence;
  /** パラメータ。 */
  private Map<String, Object> mParameters;

  /**
   * コマンドデータのbyte配列を生成して返す。
   *
   * @param commandId コマンドID。
   * @param sequence シーケンス。
   * @param errorCode エラーコード。
   * @param parameters パラメータ。
   * @return 生成に成功すればバイト配列。失敗すればnull。
   * @throws CCException 未対応のコマンドの場合、または生成に失敗した場合にスロー。
   */
  @Nullable
  public static byte[] getData(final int commandId, final int sequence, final int errorCode, @Nullable final Map<String, Object> parameters, final CCVMCommandParser parser) throws CCException {
    // Unsupported IDs are rejected before the parser is asked to build anything.
    if (!parser.isSupportedCommand(commandId)) {
      throw new CCException(CCErrorHelper.makeUnknownCommandError(commandId));
    }

    final byte[] responseData;

    // エラー時はコマンド16以外ではパラメータを付けない
    if((errorCode != 0) && (commandId != 16)) {
      // With a nonzero error code only command 16 still carries encoded parameters; every other
      // command sends an empty parameter area behind the error byte.
      responseData = new byte[0];
    }
    else {
      responseData = parser.buildResponse(commandId, parameters);

      // A null from the parser is passed back as a null result, not as an exception.
      if (responseData == null) {
        return null;
      }
    }

    try (final CCByteArrayOutputStream os = new CCByteArrayOutputStream()) {
      os.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

      // The size field counts everything after itself. Sequence (1), command (2) and length (2)
      // make the 5, and to that come the data and the same CCTypeUtil.sizeof(2) term that the
      // constructor subtracts from the parameter length before reading the body.
      os.writeUInt16(5 + responseData.length + CCTypeUtil.sizeof(2), ByteOrder.BIG_ENDIAN);
      os.writeByte((byte) sequence);
      os.writeUInt16(commandId, ByteOrder.BIG_ENDIAN);
      os.writeUInt16(responseData.length + CCTypeUtil.sizeof(2), ByteOrder.BIG_ENDIAN);
      os.writeByte((byte) errorCode);
      if (responseData.length > 0) {
        os.writeData(responseData);
      }

      final byte[] cooked = os.toByteArray();

      return cooked;

    } catch (final IOException e) {
      throw new CCException(CCErrorHelper.makeInvalidParamError());
    }
  }

  /**
   * コマンドデータのbyte配列を生成して返す。
   *
   * @param commandId コマンドID。
   * @param sequence シーケンス。
   * @param errorCode エラーコード。
   * @param responseData パラメータ。
   * @return 生成したバイト配列。
   * @throws CCException 生成に失敗した場合にスロー。
   */
  @Nullable
  public static byte[] getData(final int commandId, final int sequence, final int errorCode, final byte[] responseData) throws CCException {
    try (final CCByteArrayOutputStream os = new CCByteArrayOutputStream()) {
      os.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

      // This is the same frame without the error-code byte, which is the layout the constructor's
      // GET branch expects. The size field is 5 + n and the length field is n.
      os.writeUInt16(5 + responseData.length, ByteOrder.BIG_ENDIAN);
      os.writeByte((byte) sequence);
      os.writeUInt16(commandId, ByteOrder.BIG_ENDIAN);
      os.writeUInt16(responseData.length, ByteOrder.BIG_ENDIAN);
      os.writeData(responseData);

      final byte[] cooked = os.toByteArray();

      return cooked;

    } catch (final IOException e) {
      throw new CCException(CCErrorHelper.makeInvalidParamError());
    }
  }

  /**
   * コンストラクタ。
   *
   * @param data このコマンドが表す byte 配列。
   * @param parser コマンドのパーサ。
   * @throws CCException このコマンドの構造に合わないデータが渡された場合。
   */
  public CCVMResponse(final byte[] data, final CCVMCommandParser parser) throws CCException {
    //メインデータチェック
    if (data == null) {
      throw new CCException(CCErrorHelper.makeInvalidParamError(data));
    }

    try(final CCByteArrayInputStream is = new CCByteArrayInputStream(data)) {
      is.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

      // This is the value the size field must hold: the whole array minus the field's own two
      // bytes.
      final int dataSize = (data.length - RESPONSE_HEADER_SEQUENCE_OFFSET);

      //サイズチェック
      if (is.readUInt16(ByteOrder.BIG_ENDIAN) != dataSize) {
        throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
      }

      //シーケンス番号
      mSequence = is.readByte();

      //コマンド
      mCommandId = is.readUInt16(ByteOrder.BIG_ENDIAN);

      //データサイズ
      final int paramDataSize = is.readUInt16(ByteOrder.BIG_ENDIAN);  //パラメータデータ長
      // The parameter length must cover every byte after the 7-byte header. For example, a 12-byte
      // frame needs a size field of 10 and a parameter length of 5.
      if (paramDataSize != (data.length - RESPONSE_HEADER_SIZE)) {
        throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
      }

      //---
      // GET系コマンド(65, 66, 3840)
      if (mCommandId == 65 ||
          mCommandId == 66 ||
          mCommandId == 3840
      ) {
        // GETコマンドのとき、エラーコードは読み込まない
        CCLog.d("GET系なので、エラーコードは読み込まない。");
        // GET-type frames carry no error code, so mErrorCode keeps its default of 0 and the whole
        // parameter area is parsed.
        final byte[] bodyData = is.readBytesToData(paramDataSize);

        if (bodyData == null) {
          throw new CCException(CCErrorHelper.makeUnknownError());
        }

        mParameters = parser.parseResponse(mCommandId, bodyData);

        if (mParameters == null) {
          throw new CCException(CCErrorHelper.makeUnknownError());
        }
      }
      //---
      else {
        //エラーコード
        mErrorCode = is.readByte() & 0xFF;

        // Command 16 maps its error codes: 1 becomes success (0), and any value from 0x10 up
        // becomes 1. A code of 0, or from 2 to 0x0F, passes through unchanged.
        if (mCommandId == 16) {
          if (mErrorCode == 1) {
            // 1 は正常(0)として扱う。
            mErrorCode = 0;
          } else if (mErrorCode >= 0x10) {
            mErrorCode = 1;
          }
        }

        //IDサポートチェック
        if (!parser.isSupportedCommand(mCommandId)) {
          // The support check and the error-code check run only on this branch; GET-type IDs reach
          // the parser without them.
          throw new CCException(CCErrorHelper.makeUnknownCommandError(mCommandId));
        }

        //エラーコードチェック
        if (!parser.isSupportedErrorCode(mCommandId, mErrorCode)) {
          throw new CCException(CCErrorHelper.makeInvalidParamError(mErrorCode));
        }

        //パラメータ
        final byte[] bodyData = is.readBytesToData(paramDataSize - CCTypeUtil.sizeof(2));

        if (bodyData == null) {
          throw new CCException(CCErrorHelper.makeUnknownError());
        }

        // Parameters are parsed only on success. On any error the body bytes are still read but
        // dropped, and getParameters returns an empty map.
        if (mErrorCode == 0) //エラーが無いなら
        {
          //パースする。
          mParameters = parser.parseResponse(mCommandId, bodyData);

          if (mParameters == null) {
            throw new CCException(CCErrorHelper.makeUnknownError());
          }
        } else //エラーがあるなら
        {
          //パラメータは空
          mParameters = new HashMap<>();
        }
      }
    } catch (final IOException e) {
      throw new CCException(CCErrorHelper.makeInvalidParamError());
    }
  }

  // 以下、プロパティメソッド

  /**
   * @return コマンドID。
   */
  public int getCommandId() { return mCommandId; }

  /**
   * @return エラーコード。
   */
  public int getErrorCode() {
    // This is the value after command 16 normalisation, so callers see 0 when the raw code was 1.
    return mErrorCode;
  }

  /**
   * @return パラメータ。
   */
  public Map<String, Object> getParameters() { return mParameters; }

  /**
   * @return シーケンス
   */
  public int getSequence() {
    return mSequence;
  }
}
