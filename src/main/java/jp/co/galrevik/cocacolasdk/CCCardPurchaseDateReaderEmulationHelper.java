/*
 * Reads the card's purchase-date blocks through a reader-emulation session and keeps the parsed
 * list in a static cache. A call returns the cache when it holds at least one entry. Otherwise it
 * does one card access, takes the block count from block 1 and checks it against the returned
 * blocks. It then builds a CCPurchaseDate list from the other blocks in ascending order. Each
 * completed access replaces the cache, and the result goes to the listener if one is given.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class CCCardPurchaseDateReaderEmulationHelper {

    private final static int PurchaseDateCountBlockNo = 1;
    private final static int PurchaseDateCountDataNo = 1;
    private final static int PurchaseDateCountDataLength = 1;
    private final static int PurchaseDateBlockFirstIndex = 2;
    private final static int PurchaseDateDataFirstIndex = 1;
    private final static int PurchaseDateDataMax = 1;

    /**
     * Static and not keyed by card or session, so every caller shares it; only the access callback
     * writes it.
     */
    static private List<CCPurchaseDate> sPurchaseDates;

    public CCCardPurchaseDateReaderEmulationHelper() {
    }

    /**
     * A null or empty cache falls through to a fresh card access; a cached list is returned with a
     * null error, null entries included.
     */
    public static void getPurchaseDatesWithSession(CCCard card, CCReaderEmulationSession session, final OnGetPurchaseDatesListener listener) {
        // 既にキャッシュに保存してあれば、そちらを利用する
        if (sPurchaseDates != null && sPurchaseDates.size() > 0) {
            if (listener != null) {
                listener.onGetPurchaseDates(sPurchaseDates, null);
            }
            return;
        }

        // Passes 1 and 7 where the vending machine read passes 1 and 6; the parsing below follows
        // that read step by step.
        card.cardAccessWithSession(
                session,
                1,
                7,
                0L,
                0L,
                new CCCard.OnReaderEmulationListener() {
                    @Override
                    public void onReaderEmulation(@Nullable Map<Integer, Map<Integer, byte[]>> dictionary, @Nullable CCError error) {

                        // ブロック数を取得
                        int totalBlockCount = 0;
                        if (error == null) {
                            if (dictionary != null) {
                                Map<Integer, byte[]> dataDict = dictionary.get(PurchaseDateCountBlockNo);

                                // A missing block 1 leaves the count at 0 without an error, so the
                                // listener gets a null list and a null error.
                                if (dataDict != null) {
                                    byte[] byteArray = dataDict.get(PurchaseDateCountDataNo);
                                    if (byteArray != null && byteArray.length == PurchaseDateCountDataLength) {
                                        totalBlockCount = blockCountFromData(byteArray);
                                    } else {
                                        error = CCErrorHelper.makeInvalidResponseError("");  // 取得したデータから入れ物を作成できない不正なデータのため
                                    }
                                }
                            } else {
                                error = CCErrorHelper.makeInvalidResponseError("");  // 取得したデータから入れ物を作成できない不正なデータのため
                            }
                        }

                        // ブロック数が正常だったら各ブロックのデータを取得
                        List<CCPurchaseDate> listPurchaseDate = null;
                        if (error == null && totalBlockCount > 0) {

                            // A count of 3 needs exactly three returned blocks counting block 1,
                            // giving two purchase dates from blocks 2 and 3.
                            List<Integer> blockNoList = new ArrayList<>(dictionary.keySet());
                            // 取得した配列のブロック数が合うかチェック
                            if (totalBlockCount == blockNoList.size()) {

                                listPurchaseDate = new ArrayList<>();

                                Collections.sort(blockNoList); // 数の並び順

                                // ブロック数だけ繰り返し
                                CCPurchaseDate purchaseDate;
                                for (Integer blockNo : blockNoList) {
                                    // ブロック数取得のブロックは飛ばす
                                    if (blockNo.equals(PurchaseDateCountBlockNo)) {
                                        continue;
                                    }

                                    purchaseDate = null;
                                    try {
                                        Map<Integer, byte[]> dataDict = dictionary.get(blockNo);
                                        if (dataDict != null) {
                                            purchaseDate = new CCPurchaseDate(dataDict, blockNo);
                                        }
                                    } catch (CCException e) {
                                        // Unlike the vending machine read, a parse failure does
                                        // not set the error; the block's slot stays null and the
                                        // read is still reported as successful.
                                        e.printStackTrace();
                                    }
                                    listPurchaseDate.add(purchaseDate);
                                }
                            } else {
                                error = CCErrorHelper.makeInvalidResponseError("");  // ブロック数が取得したデータと異なる不正なデータのため
                            }
                        }
                        // Runs on every outcome, so a failed or zero-count read stores null and
                        // the next call reads the card again, while a list with null slots is
                        // cached and reused.
                        sPurchaseDates = listPurchaseDate;
                        if (listener != null) {
                            listener.onGetPurchaseDates(listPurchaseDate, error);
                        }
                    }
                }
        );
    }

    /**
     * Returns 0 for empty data or on IOException, otherwise the value read by
     * readBigEndianBCDToUInt8 with PurchaseDateBlockFirstIndex; the one caller passes only
     * one-byte arrays.
     */
    private static int blockCountFromData(byte[] data) {
        if (data.length == 0) {
            return 0;
        }

        int blockCount = 0;
        try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
            blockCount = inputStream.readBigEndianBCDToUInt8(PurchaseDateBlockFirstIndex);
        }catch(IOException e){
        }

        return blockCount;
    }

    /**
     * Receives either the cached list or a freshly parsed one; the list is null when the read
     * failed or the count was 0.
     */
    public interface OnGetPurchaseDatesListener {
        public void onGetPurchaseDates(@Nullable List<CCPurchaseDate> purchaseDates, @Nullable CCError error);
    }

}
