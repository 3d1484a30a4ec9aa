/*
 * Maps integer type codes to their byte widths and holds unsigned range limits used alongside
 * them.
 */
package jp.co.galrevik.cocacolasdk;

class CCTypeUtil
{
    public static final long UINT64_MAX = Long.MAX_VALUE;
    public static final long UINT32_MAX = 4294967295L;
    public static final int UINT16_MAX = 65535;
    public static final int UINT8_MAX = 255;

    /**
     * Type codes run from 1 to 8 in signed and unsigned pairs. They are codes, not sizes, so
     * sizeof(2) means UInt8 and returns 1.
     */
    public static final int SInt8 = 1;
    public static final int UInt8 = SInt8 + 1;
    public static final int SInt16 = UInt8 + 1;
    public static final int UInt16 = SInt16 + 1;
    public static final int SInt32 = UInt16 + 1;
    public static final int UInt32 = SInt32 + 1;
    public static final int SInt64 = UInt32 + 1;
    public static final int UInt64 = SInt64 + 1;

    public CCTypeUtil() {
    }

    /**
     * Returns 1, 2, 4 or 8 for a known code and 0 for anything else; for example, sizeof(4)
     * returns 2 for UInt16.
     */
    public static final int sizeof(int type) {
        switch(type) {
            case UInt8:
            case SInt8:
                return 1;
            case UInt16:
            case SInt16:
                return 2;
            case UInt32:
            case SInt32:
                return 4;
            case UInt64:
            case SInt64:
                return 8;
            default:
                return 0;
        }
    }
}
