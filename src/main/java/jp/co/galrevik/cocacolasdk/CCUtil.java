/*
 * Static helpers for BCD-encoded ID and password byte layouts, hex string conversion, and writing
 * raw byte logs to external storage. CokeOnIDWithCOID and COIDWithCokeOnID are a pair: the first
 * writes a 14-digit BCD number followed by 17 zero bytes, and the second checks for 24 bytes and
 * reads the number back, skipping the padding. In the encoding helpers, stream IOExceptions are
 * swallowed and reported after the try block as invalid-parameter CCExceptions.
 */
package jp.co.galrevik.cocacolasdk;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class CCUtil
{
    public static byte[] CokeOnIDWithCOID(long cokeOnCode) throws CCException
    {
        try (CCByteArrayOutputStream outputStream = new CCByteArrayOutputStream()) {
            outputStream.writeBigEndianBCD(cokeOnCode, 14);

            // Padding that follows the BCD field; COIDWithCokeOnID expects these 17 bytes.
            final int CokeOnIDNeedDumyBytes = 17;
            for (int i = 0; i < CokeOnIDNeedDumyBytes; i++)
            {
                outputStream.writeByte((byte) 0);
            }

            byte[] data = outputStream.toByteArray();
            return data;
        } catch (IOException e) {
        }

        throw new CCException(CCErrorHelper.makeInvalidParamError());
    }

    public static long COIDWithCokeOnID(byte[] cokeOnByte) throws CCException
    {
        if (cokeOnByte == null)
        {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }

        // 24 is the padded length: the 14-digit field followed by the 17 padding bytes.
        if (cokeOnByte.length != 24)
        {
            throw new CCException(CCErrorHelper.makeInvalidParamError(cokeOnByte));
        }

        try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(cokeOnByte)) {

            long mCOID = inputStream.readBigEndianBCDToUInt64(14);

            // The padding is read and discarded, and its contents are not checked.
            inputStream.readBytesToData(17);

            return mCOID;
        } catch (IOException e) {
        }

        throw new CCException(CCErrorHelper.makeInvalidParamError());
    }

    /**
     * Writes a fixed-order BCD sequence of 48 digits in total: bluckID in 2 digits, the key and
     * password in 10 digits each, fixed values between them, and 4 zero digits at the end.
     */
    public static byte[] makeCokeOnPWWithBC(byte bluckID, long cardAuthKey, long cardAuthPW) throws CCException
    {
        try (CCByteArrayOutputStream outputStream = new CCByteArrayOutputStream()) {
            outputStream.writeBigEndianBCD((long) bluckID, 2);
            outputStream.writeBigEndianBCD(900L, 6);
            outputStream.writeBigEndianBCD(cardAuthKey, 10);
            outputStream.writeBigEndianBCD(2020509L, 8);
            outputStream.writeBigEndianBCD(cardAuthPW, 10);
            outputStream.writeBigEndianBCD(5070903L, 8);
            outputStream.writeBigEndianBCD(0L, 4);

            byte[] data = outputStream.toByteArray();
            return data;
        } catch (IOException e) {
        }

        throw new CCException(CCErrorHelper.makeInvalidParamError());
    }

    /**
     * Produces lowercase hex, two characters per byte, with a leading zero below 0x10. Example:
     * {0x0A, 0xFF} gives "0aff". A null array throws NullPointerException.
     */
    public static String bytesToString(byte[] bytes)
    {
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            final int L8Bit = bytes[i] & 0xFF;
            if (L8Bit < 0x10)
            {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(L8Bit));
        }
        return buffer.toString();
    }

    /**
     * Same formatting, but it returns "null" for null input and puts a space after every byte,
     * including the last: {0x0A, 0xFF} gives "0a ff ".
     */
    public static String bytesToString2(byte[] bytes)
    {
        if (bytes == null)
        {
            return "null";
        }
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++)
        {
            final int L8Bit = bytes[i] & 0xFF;
            if (L8Bit < 0x10)
            {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(L8Bit));
            buffer.append(" ");
        }
        return buffer.toString();
    }

    /**
     * Parses pairs of hex digits and ignores an odd trailing character, so "abc" gives the single
     * byte 0xAB. A non-hex pair throws NumberFormatException, and values above 0x7F wrap to
     * negative bytes, so "ff" becomes -1.
     */
    public static byte[] stringToBytes(String string)
    {
        final int bytesSize = string.length() / 2;
        byte[] bytes = new byte[bytesSize];
        for (int i = 0; i < bytesSize; i++)
        {
            String hex = string.substring(i * 2, (i + 1) * 2);
            bytes[i] = (byte)Integer.parseInt(hex, 16);
        }
        return bytes;
    }

    /**
     * Writes log to fileName in a fixed network_logs directory under external storage, creating
     * the directories and the file as needed. The stream is opened without append, so an existing
     * file is overwritten, and a null log leaves an empty file. Every exception is printed and
     * swallowed, so callers get no signal of failure.
     */
    public static void exportLog(String fileName, byte[] log)
    {
        try
        {
            String sdDir = "";
            File sdDirFile = Environment.getExternalStorageDirectory();
            String sdDirFilePath = sdDirFile.getPath();
            // Without an external storage path, nothing is written.
            if (sdDirFilePath == null)
            {
                return;
            }
            else
            {
                sdDir += sdDirFilePath;
            }

            sdDir += "/Android/data/com.example.sampleapp/files/network_logs";

            File dir = new File(sdDir);
            if (dir.exists() == false)
            {
                dir.mkdirs();
            }
            File file = new File(sdDir, fileName);
            if (!file.exists())          // ファイルが存在しない場合
            {
                file.createNewFile();     // ファイルを作成する
            }

            try (FileOutputStream fos = new FileOutputStream(file))
            {
                if (log != null)
                {
                    fos.write(log);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public CCUtil()
    {
    }
}
