/*
 * Decodes binary fields from an in-memory byte array: fixed-width integers and floats in a
 * caller-chosen byte order, and packed BCD with two decimal digits per byte. Fixed-width reads go
 * through one shared 8-byte scratch buffer decoded with ByteBuffer, so one instance must not be
 * read from two threads at once. BCD readers take a digit count and round it up to whole bytes.
 * They put the least significant byte first unless setBCDSwap(true) routes them to the big-endian
 * variants. readDate chains big-endian BCD reads into a Calendar, and a short read consumes the
 * bytes that remained before throwing.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CCByteArrayInputStream extends ByteArrayInputStream {

    /**
     * The two decimal digits of one BCD byte: highBit is the upper nibble (tens), lowBit the lower
     * (units).
     */
    public static class BCDBitData {
        byte lowBit;
        byte highBit;
        public BCDBitData(byte hBit, byte lBit) {
            lowBit = lBit;
            highBit = hBit;
        }
        public byte getHighBit() {
            return highBit;
        }
        public byte getLowBit() {
            return lowBit;
        }
        public void setHighBit(byte highBit) {
            this.highBit = highBit;
        }
        public void setLowBit(byte lowBit) {
            this.lowBit = lowBit;
        }
    }

    /**
     * Sized for the widest fixed-width read, 8 bytes; each read overwrites it.
     */
    private final byte[] mTmpBuffer = new byte[8];

    /**
     * False selects least-significant-byte-first BCD; readDate and readBCDToLowAndHighBit ignore
     * this setting.
     */
    private boolean mBCDSwap = false;


    public boolean bcdSwap() {
        return mBCDSwap;
    }

    public void setBCDSwap(boolean bcdSwap) {
        mBCDSwap = bcdSwap;
    }

    public CCByteArrayInputStream(byte[] buffer) {
        super(buffer);
    }

    public CCByteArrayInputStream(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    /**
     * ByteArrayInputStream.close does nothing; overriding without the checked exception lets
     * callers close without a try block.
     */
    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
        }
    }

    public final boolean readBoolean() throws IOException {
        int value = read();
        if (value < 0) {
            throw new EOFException();
        } else if (value != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final byte readByte() throws IOException {
        int value = read();
        if (value < 0) {
            throw new EOFException();
        } else {
            return  (byte)value;
        }
    }

    public final short readUInt8() throws IOException {
        return (short)(readByte() & 0XFF);
    }

    /**
     * A zero length returns an empty array without touching the stream; fewer remaining bytes than
     * length throws EOFException after consuming them.
     */
    public byte[] readBytesToData(int length) throws IOException {
        byte[] value = new byte[length];
        if (length == 0) {
            return value;
        }
        int res = read(value, 0, length);
        if (res != length) {
            throw new EOFException();
        }
        return value;
    }

    /**
     * Assembles 1 to 8 unsigned bytes into a long. Example: bytes 01 02 with size 2 give 0x0201 =
     * 513 little-endian and 0x0102 = 258 big-endian; size 8 yields a negative result when the top
     * bit is set.
     */
    public final long readBytesToLong(int size, ByteOrder byteOrder) throws IOException {
        if (size <= 0 || 8 < size) {
            throw new IllegalArgumentException();
        }

        final byte[] tmpBuffer = mTmpBuffer;
        if (read(tmpBuffer, 0, size) != size) {
            throw new EOFException();
        }

        long res = 0;

        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            for (int i = 0; i < size; i++) {
                res += (long) ((tmpBuffer[i] & 0xff)) << (i * 8);
            }
        } else {
            for (int i = 0; i < size; i++) {
                // Big-endian: the last byte read is the least significant.
                res += (long) (tmpBuffer[size - 1 - i] & 0xff) << (i * 8);
            }
        }

        return res;
    }

    public final short readInt16(ByteOrder byteOrder) throws IOException {

        final byte[] tmpBuffer = mTmpBuffer;

        if (read(tmpBuffer, 0, 2) != 2) {
            throw new EOFException();
        }
        // The wrap starts at index 0, so only the bytes just read are decoded and stale bytes
        // after them are ignored.
        ByteBuffer byteBuf = ByteBuffer.wrap(tmpBuffer);
        byteBuf.order(byteOrder);

        return byteBuf.getShort();
    }

    public final int readInt32(ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;

        if (read(tmpBuffer, 0, 4) != 4) {
            throw new EOFException();
        }
        ByteBuffer byteBuf = ByteBuffer.wrap(tmpBuffer);
        byteBuf.order(byteOrder);


        return byteBuf.getInt();
    }

    public final long readInt64(ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;

        if (read(tmpBuffer, 0, 8) != 8) {
            throw new EOFException();
        }
        ByteBuffer byteBuf = ByteBuffer.wrap(tmpBuffer);
        byteBuf.order(byteOrder);


        return byteBuf.getLong();
    }

    public final int readUInt16(ByteOrder byteOrder) throws IOException{
        // Masks off sign extension: bytes FF FF give -1 from readInt16 and 65535 here.
        return (int)readInt16(byteOrder) & 0XFFFF;
    }

    public final long readUInt32(ByteOrder byteOrder) throws IOException{
        return (long)readInt32(byteOrder) & 0XFFFFFFFFL;
    }

    public final char readChar(ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;

        if (read(tmpBuffer, 0, 2) != 2) {
            throw new EOFException();
        }
        ByteBuffer byteBuf = ByteBuffer.wrap(tmpBuffer);
        byteBuf.order(byteOrder);


        return byteBuf.getChar();
    }

    public final float readFloat(ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;

        if (read(tmpBuffer, 0, 4) != 4) {
            throw new EOFException();
        }
        ByteBuffer byteBuf = ByteBuffer.wrap(tmpBuffer);
        byteBuf.order(byteOrder);


        return byteBuf.getFloat();
    }

    public final double readDouble(ByteOrder byteOrder) throws IOException {
        final byte[] tmpBuffer = mTmpBuffer;

        if (read(tmpBuffer, 0, 8) != 8) {
            throw new EOFException();
        }
        ByteBuffer byteBuf = ByteBuffer.wrap(tmpBuffer);
        byteBuf.order(byteOrder);


        return byteBuf.getDouble();
    }

    /**
     * count is a digit count from 1 to 19, read as (count + 1) / 2 bytes with the first byte
     * lowest. Example: bytes 34 12 with count 4 give 34 + 12 * 100 = 1234. An odd count still
     * reads the full last byte, so its upper nibble can add one more digit.
     */
    public long readBCDToUInt64(int count) throws IOException {
        if (bcdSwap()) {
            return readBigEndianBCDToUInt64(count);
        }

        if (count <= 0 || 19 < count) {
            throw new IOException();
        }

        count = (count + 1) / 2; //BCDBitの数

        // 10 bytes holds the maximum (19 + 1) / 2.
        byte[] bcd = new byte[10];
        long res = 0;

        if (read(bcd, 0, count) != count) {
            throw new IOException();
        }

        long mul = 1;

        for (int i = 0; i < count; i++) {
            byte low = (byte)(bcd[i] & 0x0F);
            byte high = (byte)((bcd[i] & 0xF0) >> 4);

            // A nibble above 9 is not a decimal digit, so the whole read fails.
            if (low < 0 || 9 < low || high < 0 || 9 < high) {
                throw new IOException();
            }

            // Rejects when high * 10 * mul would exceed Long.MAX_VALUE; with 10 bytes the
            // twentieth digit can trip this.
            if (high != 0 && mul > Long.MAX_VALUE / 10 / high) {
                throw new IOException();
            }

            long add = low * mul + high * 10 * mul;

            // Stops the running sum from wrapping past Long.MAX_VALUE.
            if (add > 0 && res > Long.MAX_VALUE - add) {
                throw new IOException();
            }

            res += add;

            mul *= 100;
        }

        return res;

    }

    /**
     * A count above 19 returns 0 without reading; other counts get readBCDToUInt64's checks.
     */
    public long readBCDToInt64(int count) throws IOException {
        if (19 < count) {
            return 0;
        }
        return readBCDToUInt64(count);
    }

    public long readBCDToUInt32(int count) throws IOException {
        if (bcdSwap()) {
            return readBigEndianBCDToUInt32(count);
        }

        if (count <= 0 || 10 < count) {
            throw new IOException();
        }
        long bcd = readBCDToUInt64(count);
        // Ten digits reach 9999999999, so values above 4294967295 are rejected.
        if (bcd > 0XFFFFFFFFL) {
            throw new IOException();
        }
        return bcd;
    }

    /**
     * Casts without a range check, so a 10-digit value above 2147483647 comes back negative.
     */
    public int readBCDToInt32(int count) throws IOException {
        if (10 < count) {
            return 0;
        }
        return (int)readBCDToUInt64(count);
    }

    public int readBCDToUInt16(int count) throws IOException {
        if (bcdSwap()) {
            return readBigEndianBCDToUInt16(count);
        }
        if (count <= 0 || 5 < count) {
            throw new IOException();
        }
        long bcd = readBCDToUInt64(count);
        if (bcd > 0XFFFF) {
            throw new IOException();
        }
        return (int)bcd;
    }

    public short readBCDToInt16(int count) throws IOException {
        if (5 < count) {
            return 0;
        }

        // Same truncation: 5 digits above 32767, such as 40000, wrap negative as a short.
        return (short)readBCDToUInt64(count);
    }

    /**
     * Always reads one byte as two digits, so the result is 0 to 99 and the mask never changes it.
     */
    public short readBCDToUInt8() throws IOException {
        return (short)(readBCDToUInt64(2) & 0XFF);
    }

    public short readBCDToUInt8(int count) throws IOException {
        if (bcdSwap()) {
            return readBigEndianBCDToUInt8(count);
        }
        if (count <= 0 || 2 < count) {
            throw new IOException();
        }
        long bcd = readBCDToUInt64(count);
        if (bcd > 0XFF) {
            throw new IOException();
        }
        return (short)bcd;
    }

    /**
     * No count limit of its own; readBCDToUInt64 validates it and the byte cast keeps the low 8
     * bits, so 200 becomes -56.
     */
    public byte readBCDToInt8(int count) throws IOException {
        return (byte)readBCDToUInt64(count);
    }

    /**
     * Splits one byte into its two digits whatever bcdSwap says, rejecting any nibble above 9.
     */
    public BCDBitData readBCDToLowAndHighBit() throws IOException {

        byte bcd = readByte();

        byte low = (byte)(bcd & 0x0F);
        byte high = (byte)((bcd & 0xF0) >> 4);

        if (high < 0 || 9 < high || low < 0 || 9 < low) {
            throw new IOException();
        }

        return new BCDBitData(high, low);

    }

    //Big-endian用
    public long readBigEndianBCDToUInt64(int count) throws IOException {
        // Same limits as readBCDToUInt64, but the first byte holds the most significant digits.
        // Example: bytes 12 34 with count 4, walked from the last byte, give 34 + 12 * 100 = 1234.
        if (count <= 0 || 19 < count) {
            throw new IOException();
        }

        count = (count + 1) / 2; //BCDBitの数

        byte[] bcd = new byte[10];
        long res = 0;

        if (read(bcd, 0, count) != count) {
            throw new IOException();
        }

        long mul = 1;

        for (int i = count - 1; i >= 0; i--) {
            byte low = (byte)(bcd[i] & 0x0F);
            byte high = (byte)((bcd[i] & 0xF0) >> 4);

            if (high < 0 || 9 < high || low < 0 || 9 < low) {
                throw new IOException();
            }

            if (high != 0 && mul > Long.MAX_VALUE / 10 / high) {
                throw new IOException();
            }

            long add = high * 10 * mul + low * mul;

            if (add > 0 && res > Long.MAX_VALUE - add) {
                throw new IOException();
            }

            res += add;

            mul *= 100;
        }

        return res;
    }

    public short readBigEndianBCDToUInt8(int count) throws IOException {
        if (count <= 0 || 2 < count) {
            throw new IOException();
        }
        long bcd = readBigEndianBCDToUInt64(count);
        if (bcd > 0XFF) {
            throw new IOException();
        }
        return (short)bcd;
    }

    public long readBigEndianBCDToUInt32(int count) throws IOException {
        if (count <= 0 || 10 < count) {
            throw new IOException();
        }
        long bcd = readBigEndianBCDToUInt64(count);
        if (bcd > 0XFFFFFFFFL) {
            throw new IOException();
        }
        return bcd;
    }

    public int readBigEndianBCDToUInt16(int count) throws IOException {
        if (count <= 0 || 5 < count) {
            throw new IOException();
        }
        long bcd = readBigEndianBCDToUInt64(count);
        if (bcd > 0XFFFF) {
            throw new IOException();
        }
        return (int)bcd;
    }

    /**
     * Reads seven bytes in fixed order, always big-endian whatever bcdSwap says: a 4-digit year in
     * two bytes, then one byte each for month, day, hour, minute and second.
     */
    public Date readDate() throws IOException {
        int year = readBigEndianBCDToUInt16(4);
        short month = readBigEndianBCDToUInt8(2);
        short day = readBigEndianBCDToUInt8(2);
        short hour = readBigEndianBCDToUInt8(2);
        short minute = readBigEndianBCDToUInt8(2);
        short second = readBigEndianBCDToUInt8(2);

        Calendar calendar = Calendar.getInstance();
        // "JST" resolves to Japan Standard Time (UTC+9), so the fields are read as that local
        // time.
        calendar.setTimeZone(TimeZone.getTimeZone("JST"));

        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so BCD month 1 maps to 0; the default lenient Calendar
        // rolls out-of-range fields, such as month 13, into the next year.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // getInstance starts from the current time, so clearing milliseconds keeps equal inputs
        // giving equal dates.
        calendar.set(Calendar.MILLISECOND, 0);

        Date date = calendar.getTime();
        return  date;
    }
}
