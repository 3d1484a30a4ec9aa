/*
 * Encodes values into a growable byte array, mirroring CCByteArrayInputStream. Fixed-width numbers
 * are laid out in one shared 8-byte scratch buffer through ByteBuffer in the caller's byte order.
 * Packed BCD puts two decimal digits per byte, least significant byte first unless
 * setBCDSwap(true) selects the big-endian writer. Each write method returns the number of bytes
 * appended.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CCByteArrayOutputStream extends ByteArrayOutputStream {

    /**
     * Scratch space for the widest fixed-width value; every write shares it, so an instance must
     * not be written from two threads at once.
     */
    private final byte[] mTmpBuffer = new byte[8];

    private boolean mBCDSwap = false;

    public boolean bcdSwap() {
        return mBCDSwap;
    }

    public void setBCDSwap(boolean bcdSwap) {
        mBCDSwap = bcdSwap;
    }

    public CCByteArrayOutputStream() {
        super();
    }

    /**
     * ByteArrayOutputStream.close does nothing; dropping the checked exception spares callers a
     * try block.
     */
    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
        }
    }

    public final int writeBoolean(boolean value) throws IOException {

        final byte[] tmpBuffer = mTmpBuffer;

        tmpBuffer[0] = value ? (byte)1 : 0;
        write(tmpBuffer, 0, 1);

        return 1;
    }

    public final int writeByte(byte value) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;

        tmpBuffer[0] = value;
        write(tmpBuffer, 0, 1);

        return 1;
    }

    public final int writeUInt8(short value) throws IOException{
        return writeByte((byte)(value & 0xFF));
    }

    /**
     * count is a digit count from 1 to 19, written as (count + 1) / 2 bytes with the lowest digits
     * first. Example: 1234 with count 4 gives bytes 34 12.
     */
    public int writeBCD(long value, int count) throws IOException {
        if (bcdSwap()) {
            return writeBigEndianBCD(value, count);
        }

        if (count <= 0 || 19 < count) {
            throw new IOException();
        }

        count = (count + 1) / 2; //BCDBitの数

        byte[] bcd = new byte[10];

        for (int i = 0; i < count; i++) {
            byte low = (byte)(value % 10);
            byte high = (byte)((value / 10 % 10) << 4);
            bcd[i] = (byte)(low + high);
            value /= 100;
        }

        // Digits left over mean the value needs more bytes than given; the check runs before
        // write, so nothing is appended.
        if (value > 0) {
            throw new IOException();
        }

        write(bcd, 0, count);
        return count;
    }

    /**
     * Packs high into the upper nibble: high 4 and low 2 give 0x42.
     */
    public final int writeBCDLowAndHighBit(byte high, byte low) throws IOException {
        if (high > 9 || low > 9) {
            throw new IOException();
        }
        return writeByte((byte)((high << 4) + low));
    }

    //Big-endian用
    public int writeBigEndianBCD(long value, int count) throws IOException {
        // Unlike writeBCD, an out-of-range count returns 0 and appends nothing.
        if (count <= 0 || 19 < count) {
            return 0;
        }

        int size = (count + 1) / 2; //BCDBitの数

        byte[] bcd = new byte[10];

        // Fills from the last byte backwards so the most significant digits come first. Example:
        // 1234 with count 4 gives 12 34, and 123 with count 3 gives 01 23.
        for (int i = size - 1; i >= 0; i--) {
            long low = value % 10;
            long high = (value / 10 % 10) << 4;

            // an odd digit count leaves no room for a high digit in the first byte
            if ((count & 1) != 0 && i == 0 && high > 0) {
                throw new IOException();
            }

            bcd[i] = (byte)(low + high);
            value /= 100;
        }

        if (value > 0) {
            throw new IOException();
        }

        write(bcd, 0, size);
        return size;
    }

    public final int writeInt16(short v, ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;
        // putShort writes at index 0, so the first 2 bytes of the scratch buffer are what write
        // copies out.
        ByteBuffer bb = ByteBuffer.wrap(tmpBuffer);
        bb.order(byteOrder);
        bb.putShort(v);
        write(tmpBuffer, 0, 2);
        return 2;
    }

    public final int writeUInt16(int v, ByteOrder byteOrder) throws IOException {
        // Keeps only the low 16 bits, so 65535 and -1 both write FF FF.
        return writeInt16((short)(v & 0xFFFF), byteOrder);
    }

    public final int writeInt32(int v, ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;
        ByteBuffer bb = ByteBuffer.wrap(tmpBuffer);
        bb.order(byteOrder);
        bb.putInt(v);
        write(tmpBuffer, 0, 4);
        return 4;
    }

    public final int writeUInt32(long value, ByteOrder byteOrder) throws IOException {
        return writeInt32((int)(value & 0xFFFFFFFFL), byteOrder);
    }

    public final int writeInt64(long v, ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;

        ByteBuffer bb = ByteBuffer.wrap(tmpBuffer);
        bb.order(byteOrder);
        bb.putLong(v);
        write(tmpBuffer, 0, 8);
        return 8;
    }

    public final int writeChar(char c, ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;
        ByteBuffer bb = ByteBuffer.wrap(tmpBuffer);
        bb.order(byteOrder);
        bb.putChar(c);
        write(tmpBuffer, 0, 2);
        return 2;
    }

    public final int writeFloat(float value, ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;
        ByteBuffer bb = ByteBuffer.wrap(tmpBuffer);
        bb.order(byteOrder);
        bb.putFloat(value);
        write(tmpBuffer, 0, 4);
        return 4;
    }

    public final int writeDouble(double value, ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;
        ByteBuffer bb = ByteBuffer.wrap(tmpBuffer);
        bb.order(byteOrder);
        bb.putDouble(value);
        write(tmpBuffer, 0, 8);
        return 8;
    }

    public final int writeData(byte[] data) throws IOException {
        write(data);
        return data.length;
    }

    /**
     * Writes the value's low size bytes. Example: value 1 with size 2 gives 01 00 little-endian
     * and 00 01 big-endian. An out-of-range size writes nothing and returns 0.
     */
    public final int writeBytesFromUInt64(long value, int size, ByteOrder byteOrder) throws IOException {
        if (size <= 0 || 8 < size) {
            return 0;
        }

        final byte[] tmpBuffer = mTmpBuffer;

        ByteBuffer bb = ByteBuffer.wrap(tmpBuffer);
        bb.order(byteOrder);
        bb.putLong(value);
        // Big-endian putLong puts the low bytes at the end, so the write starts 8 - size in; bytes
        // above size are dropped, so 0x1FF with size 1 writes FF.
        write(tmpBuffer, byteOrder == ByteOrder.BIG_ENDIAN ? 8 - size : 0, size);
        return size;

    }
}
