/*
 * Pairs a user id with a hardware number as a value object; equality and the hash code compare the
 * array's contents, not its identity.
 */
package jp.co.galrevik.cocacolasdk;

import java.util.Arrays;

class CCVMLink {
    private long mUserId;
    private byte[] mHwNumber;

    /**
     * The array is kept as given, so changing it after the link is stored in a hash-based
     * collection changes its hash code.
     */
    public CCVMLink(long userId, byte[] hwNumber) {
        super();
        mUserId = userId;
        mHwNumber = hwNumber;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CCVMLink link = (CCVMLink) o;

        if (mUserId != link.mUserId) return false;
        return Arrays.equals(mHwNumber, link.mHwNumber);
    }

    public byte[] getHwNumber() {
        return mHwNumber;
    }

    public long getUserId() {
        return mUserId;
    }

    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, so it matches the
        // fields compared in equals.
        int result = (int) (mUserId ^ (mUserId >>> 32));
        result = 31 * result + Arrays.hashCode(mHwNumber);
        return result;
    }
}
