/*
 * Pairs a block number with a purchase date, either given directly or parsed from read data keyed
 * by item number. Only key 1 is used: its bytes must be at least PurchaseDateNo1DataLength long
 * and are decoded with readDate. On a short value or a read failure the constructor returns at
 * once, which leaves the date null and skips the remaining keys.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * ブロック購入日クラス
 */
class CCPurchaseDate {
    public static final int PurchaseDateNo1DataLength = 7;

    private long mBlockNo;
    private Date mPurchaseDate;

    /**
     * 初期化
     * @param etbfReadData Etbfリードデータ
     * @param temprateNo テンプレートNo
     * @throws CCException
     */
    public CCPurchaseDate(Map<Integer, byte[]> etbfReadData, long temprateNo) throws CCException {
        // Set before parsing, so the block number is kept even when parsing returns early.
        mBlockNo = temprateNo;

        Set<Integer> dd1Keys = etbfReadData.keySet();
        Iterator<Integer> keysIt = dd1Keys.iterator();
        while (keysIt.hasNext()) {
            int key = keysIt.next();
            byte[] value = etbfReadData.get(key);

            switch (key) {
                case 1:
                    if (value.length < PurchaseDateNo1DataLength) {
                        return;
                    }

                    try (CCByteArrayInputStream bais = new CCByteArrayInputStream(value)) {
                        mPurchaseDate = bais.readDate();
                    }
                    catch (IOException ex) {
                        // 読み取りに失敗したら以降のキーは処理しない
                        return;
                    }
                    break;
            }
        }
    }

    public CCPurchaseDate(long blockNo, Date purchaseDate) {
        mBlockNo = blockNo;
        mPurchaseDate = purchaseDate;
    }

    public long getBlockNo() {
        return mBlockNo;
    }

    public Date getPurchaseDate() {
        return mPurchaseDate;
    }
}
