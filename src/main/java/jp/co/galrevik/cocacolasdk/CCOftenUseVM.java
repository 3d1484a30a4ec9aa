/*
 * Holds one frequently used vending machine entry with a block number, an ID, a 24-byte value and
 * a purchase count. Callers either supply all four values directly or pass a map from sub-block
 * numbers 1 to 3 to raw bytes, and each of those numbers fills one field.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Map;

class CCOftenUseVM {

    private long mBlockNo;
    private long mCOID;
    private byte[] mCokeONPW;
    private long mPurchaseCount;

    public CCOftenUseVM(long blockNo, long COID, byte[] CokeONPW, long purchaseCount) {
        mBlockNo = blockNo;
        mCOID = COID;
        mCokeONPW = CokeONPW;
        mPurchaseCount = purchaseCount;
    }

    public CCOftenUseVM(Map<Integer, byte[]> dicData, long blockNo) throws CCException {
        mBlockNo = blockNo;
        // Keys are handled in whatever order the map iterates, and keys other than 1 to 3 are
        // ignored. A block shorter than its minimum length, or a read failure, returns from the
        // constructor at once, so keys not yet visited are skipped and their fields keep 0 or
        // null.
        Iterator<Integer> iter = dicData.keySet().iterator();
        Integer key;
        while (iter.hasNext()) {
            key = iter.next();
            byte[] data = dicData.get(key);
            switch (key) {
                case 1: //よく使う自販機ブロック1
                    if (data.length < OftenUseVMDataNo1DataLength) {
                        return;
                    }
                    try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
                        mCOID = inputStream.readBigEndianBCDToUInt64(14);
                    } catch (IOException e) {
                        return;
                    }
                    break;
                case 2: //よく使う自販機ブロック2
                    if (data.length < OftenUseVMDataNo2DataLength) {
                        return;
                    }
                    try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
                        mCokeONPW = inputStream.readBytesToData(24);
                    } catch (IOException e) {
                        return;
                    }
                    break;
                case 3: //よく使う自販機ブロック3
                    if (data.length < OftenUseVMDataNo3DataLength) {
                        return;
                    }
                    try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
                        // Reads the 3-byte block as a big-endian number, e.g. bytes 00 01 02 give
                        // 258.
                        mPurchaseCount = inputStream.readBytesToLong(OftenUseVMDataNo3DataLength, ByteOrder.BIG_ENDIAN);
                    } catch (IOException e) {
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Data長
     */
    public static final int OftenUseVMDataNo1DataLength = 7;//7バイト
    /**
     * Data長
     */
    public static final int OftenUseVMDataNo2DataLength = 24;//24バイト
    /**
     * Data長
     */
    public static final int OftenUseVMDataNo3DataLength = 3;//3バイト

    public long getBlockNo() {
        return mBlockNo;
    }

    public long getCOID() {
        return mCOID;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it also change this object.
     */
    public byte[] getCokeONPW() {
        return mCokeONPW;
    }

    public long getPurchaseCount() {
        return mPurchaseCount;
    }
}
