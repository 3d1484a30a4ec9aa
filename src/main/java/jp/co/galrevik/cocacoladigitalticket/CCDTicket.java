/*
 * Holds the fields of one digital ticket. The main constructor fills them from a card block's map
 * of entry number to bytes. Entry 1 (at least 18 bytes) gives format, publisher, serial, price,
 * expire and create values, the enabled flag and empty. Entry 2 (at least 17 bytes) gives
 * promotion, area code, product code class, carry-out, product code and temperature. Entry 3 (at
 * least one byte) gives remain, and other entries are skipped. A short entry or a read failure
 * throws CCException with an invalid-parameter error, and the two other constructors set only a
 * few fields, leaving the rest at 0 or false.
 */
package jp.co.galrevik.cocacoladigitalticket;

import java.io.IOException;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import jp.co.galrevik.cocacolasdk.CCByteArrayInputStream;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;

public class CCDTicket {
    private static final int DTicketDataNo1DataLength = 18;
    private static final int DTicketDataNo2DataLength = 17;
    private static final int DTicketDataNo3DataLength = 1;
    /**
     * Day-count origin for pastDayFromDate, set once in the static initializer.
     */
    private static Date sCCDTicketBaseDate;
    private long mAreaCode;
    private long mBlockNo;
    private int mCarryOut;
    private long mCcjcProductCode;
    private int mCreateDate;
    private boolean mEnabled;
    private int mEmpty;
    private int mExpireDate;
    private int mFormat;
    private int mPrice;
    private int mProductCodeClass;
    private int mPromotion;
    private long mPromotionNo;
    private int mPublisher;
    private int mRemain;
    private int mTemperatue;
    private long mTicketSerial;

    static {
        if (sCCDTicketBaseDate == null) {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Parsing in GMT makes the origin midnight UTC whatever the device time zone is.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                sCCDTicketBaseDate = format.parse("2011-01-01 00:00:00");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets only product code and temperature; all parsed ticket fields stay 0 or false.
     */
    public CCDTicket(long ccjcProductCode, int temperature) {
        this.mCcjcProductCode = ccjcProductCode;
        this.mTemperatue = temperature;
    }

    /**
     * The map values must be a Long and a Short. A missing key fails with NullPointerException on
     * unboxing, and another type fails with ClassCastException.
     */
    public CCDTicket(Map<String, Object> map) {
        this.mTicketSerial = ((Long) map.get("ticketSerial")).longValue();
        this.mBlockNo = (long) ((Short) map.get("blockNo")).shortValue();
    }

    /**
     * Fields from an entry absent in the map stay at their defaults. Each key fills its own
     * fields, so entry order does not matter.
     */
    public CCDTicket(Map<Integer, byte[]> map, long blockNo) throws CCException {
        this.mBlockNo = blockNo;
        for (Map.Entry<Integer, byte[]> entry : map.entrySet()) {
            Integer key = entry.getKey();
            byte[] value = entry.getValue();
            int blockKey = key.intValue();
            if (blockKey != 1) {
                if (blockKey != 2) {
                    if (blockKey == 3) {
                        // Entry 3 needs only one byte; remain is its first byte.
                        if (value.length >= 1) {
                            try {
                                CCByteArrayInputStream stream = new CCByteArrayInputStream(value);
                                // Same pattern as try-with-resources: the stream is closed on
                                // success and on failure, a close failure is attached as
                                // suppressed, and the first error is rethrown. The outer catch
                                // turns IOException into CCException.
                                try {
                                    this.mRemain = (int) stream.readByte();
                                    stream.close();
                                } catch (Throwable error) {
                                    if (stream != null) {
                                        try {
                                            stream.close();
                                        } catch (Throwable closeError) {
                                            error.addSuppressed(closeError);
                                        }
                                    }
                                    throw error;
                                }
                            } catch (IOException e) {
                                throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                            }
                        } else {
                            throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                        }
                    } else {
                        // Keys other than 1, 2 and 3 are ignored, not rejected.
                        continue;
                    }
                } else if (value.length >= 17) {
                    try {
                        CCByteArrayInputStream stream = new CCByteArrayInputStream(value);
                        try {
                            this.mPromotion = (int) stream.readByte();
                            this.mPromotionNo = stream.readBytesToLong(3, ByteOrder.BIG_ENDIAN);
                            this.mAreaCode = stream.readBigEndianBCDToUInt32(6);
                            this.mProductCodeClass = (int) stream.readByte();
                            this.mCarryOut = (int) stream.readByte();
                            this.mCcjcProductCode = stream.readBigEndianBCDToUInt64(14);
                            this.mTemperatue = (int) stream.readByte();
                            stream.close();
                        } catch (Throwable error) {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                            }
                            throw error;
                        }
                    } catch (IOException e) {
                        throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                    }
                } else {
                    throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                }
            } else if (value.length >= 18) {
                try {
                    CCByteArrayInputStream stream = new CCByteArrayInputStream(value);
                    try {
                        this.mFormat = (int) stream.readBigEndianBCDToUInt8(2);
                        this.mPublisher = stream.readUInt16(ByteOrder.BIG_ENDIAN);
                        this.mTicketSerial = stream.readBigEndianBCDToUInt64(14);
                        this.mPrice = stream.readUInt16(ByteOrder.BIG_ENDIAN);
                        this.mExpireDate = stream.readUInt16(ByteOrder.BIG_ENDIAN);
                        this.mCreateDate = stream.readUInt16(ByteOrder.BIG_ENDIAN);
                        boolean enabled = true;
                        // Only a decoded value of exactly 1 means enabled; every other value, 0
                        // included, disables the ticket.
                        if (stream.readBigEndianBCDToUInt8(2) != 1) {
                            enabled = false;
                        }
                        this.mEnabled = enabled;
                        this.mEmpty = (int) stream.readByte();
                        stream.close();
                    } catch (Throwable error) {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }
                        throw error;
                    }
                } catch (IOException e) {
                    throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
                }
            } else {
                throw new CCException(new CCError(CCError.CCErrorInvalidParameter, (String) null, (Map) null));
            }
        }
    }

    /**
     * Whole days since the origin: elapsed milliseconds divided by 86400000, truncated toward
     * zero. For example, 2011-01-03 12:00 GMT gives 2, and a time half a day before the origin
     * gives 0.
     */
    private static int pastDayFromDate(Date date) {
        return (int) ((date.getTime() - sCCDTicketBaseDate.getTime()) / 86400000L);
    }

    public long getAreaCode() {
        return this.mAreaCode;
    }

    public long getBlockNo() {
        return this.mBlockNo;
    }

    public int getCarryOut() {
        return this.mCarryOut;
    }

    public long getCcjcProductCode() {
        return this.mCcjcProductCode;
    }

    /**
     * Raw 16-bit value as read from entry 1; nothing here converts it to a Date.
     */
    public int getCreateDate() {
        return this.mCreateDate;
    }

    public int getEmpty() {
        return this.mEmpty;
    }

    public int getExpireDate() {
        return this.mExpireDate;
    }

    public int getFormat() {
        return this.mFormat;
    }

    public int getPrice() {
        return this.mPrice;
    }

    public int getProductCodeClass() {
        return this.mProductCodeClass;
    }

    public int getPromotion() {
        return this.mPromotion;
    }

    public long getPromotionNo() {
        return this.mPromotionNo;
    }

    public int getPublisher() {
        return this.mPublisher;
    }

    public int getRemain() {
        return this.mRemain;
    }

    public int getTemperatue() {
        return this.mTemperatue;
    }

    public long getTicketSerial() {
        return this.mTicketSerial;
    }

    public boolean isEnabled() {
        return this.mEnabled;
    }
}
