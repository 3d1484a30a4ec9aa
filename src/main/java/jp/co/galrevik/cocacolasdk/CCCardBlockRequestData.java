/*
 * Carries one block request: a block number, a data number and an optional payload. The payload is
 * null when the two-argument factory is used, and the array is stored as passed, not copied.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

class CCCardBlockRequestData {
    private long mBlockNo;
    private long mDataNo;
    @Nullable
    private byte[] mData;

    public static CCCardBlockRequestData requestDataWithBlockNo(long blockNo, long dataNo) {
        return requestDataWithBlockNo(blockNo, dataNo, null);
    }

    public static CCCardBlockRequestData requestDataWithBlockNo(long blockNo, long dataNo, @Nullable byte[] data) {
        return new CCCardBlockRequestData(blockNo, dataNo, data);
    }

    public CCCardBlockRequestData(long blockNo, long dataNo, @Nullable byte[] data) {
        mBlockNo = blockNo;
        mDataNo = dataNo;
        mData = data;
    }

    public long getBlockNo() {
        return mBlockNo;
    }

    @Nullable
    public byte[] getData() {
        return mData;
    }

    public long getDataNo() {
        return mDataNo;
    }
}
