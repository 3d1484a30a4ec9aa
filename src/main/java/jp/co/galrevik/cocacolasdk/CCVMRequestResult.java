/*
 * Parses and builds the frame of a request result: a big-endian 16-bit size, one sequence byte,
 * then the body. The constructor checks the size field against the array length before reading out
 * the sequence and the body. getData writes the same layout, with a command byte in the sequence
 * slot. Both sides take the BCD swap setting from the shared CCVMEndian instance before using the
 * stream.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * 各リクエストコマンドが送信された結果を受け取るための構造体。
 *
 * +--------------+------------+--------------+
 * | DataSize(2B) | Seq.No(1B) | Data(可変長) |
 * +--------------+------------+--------------+
 */
class CCVMRequestResult {
  /** DataSizeを抜いたところからの、Seq.Noまでの値のオフセット。 */
  private final static int RESPONSE_HEADER_SEQUENCE_OFFSET = 2;
  /** ヘッダーのバイト数。 */
  private final static int RESPONSE_HEADER_SIZE = 3;

  /** シーケンス番号。 */
  private byte mSequence;

  /** Body 部分のデータ。 */
  private byte[] mBodyData;

  /**
   * コンストラクタ。
   *
   * @param data このコマンドが表す byte 配列。
   * @throws CCException このコマンドの構造に合わないデータが渡された場合。
   */
  public CCVMRequestResult(final byte[] data) throws CCException {
    //メインデータチェック
    if (data == null) {
      throw new CCException(CCErrorHelper.makeInvalidParamError(new byte[0]));
    }

    try (final CCByteArrayInputStream is = new CCByteArrayInputStream(data)) {
      is.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

      //サイズチェック
      final int bodySize = is.readUInt16(ByteOrder.BIG_ENDIAN);
      // The size field counts the sequence byte and the body but not its own two bytes. A 6-byte
      // array must therefore start with 4, since 4 + 2 = 6, which leaves 1 sequence byte and 3
      // body bytes.
      if (bodySize + RESPONSE_HEADER_SEQUENCE_OFFSET != data.length) {
        throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
      }

      //Sequence番号を取得
      mSequence = is.readByte();

      //データ部分を Body データとして読み込み (Seq.No の1バイト分を除く)
      mBodyData = is.readBytesToData(bodySize - 1);
      // Rejects the frame when the stream returns fewer bytes than the size field promised.
      if (bodySize - 1 != mBodyData.length) {
        throw new CCException(CCErrorHelper.makeInvalidParamError(mBodyData));
      }

    } catch (final IOException e) {
      // Stream failures surface as an invalid-parameter CCException, so callers only need to
      // handle CCException.
      throw new CCException(CCErrorHelper.makeInvalidParamError());
    }
  }

  // 以下、通信用 static メソッド

  /**
   * コマンドデータのbyte配列を生成して返す。
   *
   * @param command コマンド。
   * @param parameters パラメータ。
   * @return 生成したバイト配列。
   * @throws CCException 生成に失敗した場合にスロー。
   */
  @SuppressWarnings("SameParameterValue")
  @Nullable
  public static byte[] getData(final byte command, @Nullable final byte[] parameters) throws CCException {
    try (final CCByteArrayOutputStream os = new CCByteArrayOutputStream()) {
      os.setBCDSwap(CCVMEndian.sharedEndian().isSwapEndian());

      // A null parameter array is treated as empty, which gives a 3-byte result whose size field
      // is 1.
      final byte[] p = parameters == null ? new byte[0] : parameters;
      os.writeUInt16(p.length + 1, ByteOrder.BIG_ENDIAN);
      os.writeByte(command);
      if (p.length > 0) {
        os.writeData(p);
      }

      return os.toByteArray();

    } catch (final IOException e) {
      throw new CCException(CCErrorHelper.makeInvalidParamError());
    }
  }

  // 以下、プロパティメソッド

  /**
   * @return Body 部分のデータ。
   */
  public byte[] getBodyData() { return mBodyData; }

  /**
   * @return シーケンス番号。
   */
  public byte getSequence() {
    return mSequence;
  }
}
