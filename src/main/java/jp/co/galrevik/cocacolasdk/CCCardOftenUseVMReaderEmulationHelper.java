/*
 * Reads the card's often-used vending machine records (CCOftenUseVM) through a reader-emulation
 * session and passes the results to listener callbacks. The list-based read asks for data numbers
 * 1 and 2 of each requested block. It turns every returned block into a CCOftenUseVM keyed by
 * block number, and the single-block read wraps it and picks out one entry. The full read fetches
 * all blocks in one access, takes the block count from block 1 and checks it against the returned
 * blocks. It then builds a list from the other blocks in ascending order. Results and errors reach
 * the caller only through the listener, if one is given.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CCCardOftenUseVMReaderEmulationHelper {

    /**
     * Block 1, data number 1 holds the block count; the full read requires that entry to be
     * exactly OftenUseVMCountDataLength bytes long and skips block 1 when building its list.
     */
    private final static int OftenUseVMCountBlockNo = 1;
    private final static int OftenUseVMCountDataNo = 1;
    private final static int OftenUseVMCountDataLength = 1;
    private final static int OftenUseVMBlockFirstIndex = 2;
    /**
     * Each block is requested at this data number and the next one, so two entries per block are
     * expected back.
     */
    private final static int OftenUseVMDataFirstIndex = 1;
    private final static int OftenUseVMDataMax = 3;

    public CCCardOftenUseVMReaderEmulationHelper() {
    }

    // 指定ブロックのよく使う自販機情報を取得
    public static void readCokeOnPassWordWithSession(CCCard card, CCReaderEmulationSession session, final long blockNo, final OnGetOftenUseVMListener listener) {
        // Wraps the one block in a one-element list and delegates to the list-based read, so both
        // share the same request layout and response checks.
        List<Integer> blockNoList = new ArrayList<>();
        blockNoList.add((int)blockNo);

        readCokeOnPassWordWithSession(card, session, blockNoList, new OnGetDictOftenUseVMListener() {
            @Override
            public void onGetDictOftenUseVM(@Nullable Map<Integer, CCOftenUseVM> dictVM, @Nullable CCError error) {
                // エラーの場合
                if (error != null) {
                    // On failure the map is not looked at, even though it may already hold blocks
                    // that parsed.
                    if (listener != null) {
                        listener.onGetOftenUseVM(null, error);
                    }
                    return;
                }

                // The list-based read always supplies a non-null map, so a requested block absent
                // from it becomes an invalid-response error with a null result.
                CCOftenUseVM result = dictVM.get((int)blockNo);
                if (result == null) {
                    error = CCErrorHelper.makeInvalidResponseError("");
                }

                if (listener != null) {
                    listener.onGetOftenUseVM(result, error);
                }
            }
        });
    }

    /**
     * Requests two data entries per listed block and reports a map from block number to
     * CCOftenUseVM. The listener always receives a non-null map; when blocks fail, the error of
     * the last failing block comes alongside the blocks that did parse.
     */
    public static void readCokeOnPassWordWithSession(CCCard card, CCReaderEmulationSession session, List<Integer> blockNoList, final OnGetDictOftenUseVMListener listener) {


        // 対象のブロック指定リスト作成
        List<CCCardBlockRequestData> requestDataList = new ArrayList<>(blockNoList.size()*2);
        // For blockNoList [3, 5] the request list becomes (3,1), (3,2), (5,1), (5,2).
        for (Integer blockNo : blockNoList) {
            requestDataList.add(CCCardBlockRequestData.requestDataWithBlockNo(blockNo, OftenUseVMDataFirstIndex));
            requestDataList.add(CCCardBlockRequestData.requestDataWithBlockNo(blockNo, OftenUseVMDataFirstIndex+1));
        }

        // Passes the same 1 and 6 that the full read in getOftenUseVendingMachinesWithSession
        // uses.
        card.cardAccessWithSession(
                session,
                1,
                6,
                requestDataList,
                new CCCard.OnReaderEmulationListener() {
                    @Override
                    public void onReaderEmulation(@Nullable Map<Integer, Map<Integer, byte[]>> dictionary, @Nullable CCError error) {

                        Map<Integer, CCOftenUseVM> dictReturn = new HashMap<>();
                        // 読み取りが正常終了の場合
                        if (error == null) {

                            if (dictionary != null && dictionary.size() > 0) {

                                // This shadows the parameter: the loop walks the block numbers
                                // actually returned, not the ones requested.
                                List<Integer> blockNoList = new ArrayList<>(dictionary.keySet());

                                for (Integer blockNo : blockNoList) {

                                    Map<Integer, byte[]> dataDict = dictionary.get(blockNo);
                                    List<Integer> dataNoList = new ArrayList<>(dataDict.keySet());
                                    // A block must come back with exactly two data entries,
                                    // matching the two requested per block; any other count sets
                                    // an invalid-response error, but the loop goes on with the
                                    // next block.
                                    if (dataNoList.size() == 2) {
                                        CCOftenUseVM oftenUseVM;
                                        try {
                                            oftenUseVM = new CCOftenUseVM(dataDict, blockNo);
                                            dictReturn.put(blockNo, oftenUseVM);
                                        } catch (CCException e) {
                                            // Later failures overwrite this error, so only the
                                            // last failing block's error is reported.
                                            error = e.getError();
                                        }
                                    } else {
                                        error = CCErrorHelper.makeInvalidResponseError("");  // 取得したデータから入れ物を作成できない不正なデータのため
                                    }
                                }
                            } else {
                                // A successful access that returns no blocks is treated as invalid
                                // data.
                                error = CCErrorHelper.makeInvalidResponseError("");  // 取得したデータから入れ物を作成できない不正なデータのため
                            }
                        }
                        if (listener != null) {
                            listener.onGetDictOftenUseVM(dictReturn, error);
                        }
                    }
                }
        );
    }

    // よく使う自販機情報を全ブロック取得
    public static void getOftenUseVendingMachinesWithSession(CCCard card, CCReaderEmulationSession session, final OnGetOftenUseVMsListener listener) {
        // Unlike the list-based read, no block list is sent; the whole response is parsed from the
        // returned dictionary.
        card.cardAccessWithSession(
                session,
                1,
                6,
                0L,
                0L,
                new CCCard.OnReaderEmulationListener() {
                    @Override
                    public void onReaderEmulation(@Nullable Map<Integer, Map<Integer, byte[]>> dictionary, @Nullable CCError error) {

                        // ブロック数を取得
                        int totalBlockCount = 0;
                        if (error == null) {
                            if (dictionary!= null) {
                                Map<Integer, byte[]> dataDict = null;

                                dataDict = dictionary.get(OftenUseVMCountBlockNo);

                                // If block 1 is missing, the count stays 0 with no error, and the
                                // listener then receives a null list and a null error.
                                if (dataDict != null) {
                                    byte[] bytes = dataDict.get(OftenUseVMCountDataNo);
                                    // The count entry must be exactly one byte; any other length
                                    // or a missing entry is an invalid response.
                                    if (bytes != null && bytes.length == OftenUseVMCountDataLength) {
                                        totalBlockCount = blockCountFromData(bytes);
                                    } else {
                                        error = CCErrorHelper.makeInvalidResponseError("");  // 取得したデータから入れ物を作成できない不正なデータのため
                                    }
                                }
                            } else {
                                error = CCErrorHelper.makeInvalidResponseError("");  // 取得したデータから入れ物を作成できない不正なデータのため
                            }
                        }
                        // ブロック数が正常だったら各ブロックのデータを取得
                        List<CCOftenUseVM> listVM = null;
                        if (error == null && totalBlockCount > 0) {

                            // The count is compared with all returned block numbers including
                            // block 1. A count of 4 needs four blocks, such as 1 to 4, and the
                            // list ends with three entries for blocks 2, 3 and 4.
                            List<Integer> blockNoList = new ArrayList<>(dictionary.keySet());
                            // 取得した配列のブロック数が合うかチェック
                            if (totalBlockCount == blockNoList.size()) {
                                listVM = new ArrayList<>();

                                // Sorting makes list position follow block number instead of the
                                // map's key order.
                                Collections.sort(blockNoList); // 数の並び順

                                // ブロック数だけ繰り返し
                                CCOftenUseVM oftenUseVM;
                                for (Integer blockNo : blockNoList) {
                                    // ブロック数取得のブロックは飛ばす
                                    if (blockNo.equals(OftenUseVMCountBlockNo)) {
                                        continue;
                                    }

                                    oftenUseVM = null;
                                    try {
                                        Map<Integer, byte[]> dataDict = dictionary.get(blockNo);
                                        if (dataDict != null) {
                                            oftenUseVM = new CCOftenUseVM(dataDict, blockNo);
                                        }
                                    } catch (CCException e) {
                                        // A parse failure does not stop the loop; that block's
                                        // slot becomes null and the last failing block's error is
                                        // reported with the list.
                                        error = e.getError();
                                    }
                                    // A null is also added when a block maps to no data, so list
                                    // positions stay aligned with the sorted block numbers.
                                    listVM.add(oftenUseVM);
                                }
                            } else {
                                error = CCErrorHelper.makeInvalidResponseError("");  // ブロック数が取得したデータと異なる不正なデータのため
                            }
                        }

                        if (listener != null) {
                            listener.onGetOftenUseVMs(listVM, error);
                        }
                    }
                }
        );
    }

    /**
     * Returns 0 for empty data or when the stream throws IOException, otherwise the value from
     * readBigEndianBCDToUInt8 called with OftenUseVMBlockFirstIndex; the one caller passes arrays
     * already checked to be one byte long.
     */
    private static int blockCountFromData(byte[] data) {
        if (data.length == 0) {
            return 0;
        }

        int blockCount = 0;
        try (CCByteArrayInputStream inputStream = new CCByteArrayInputStream(data)) {
             blockCount = inputStream.readBigEndianBCDToUInt8(OftenUseVMBlockFirstIndex);
        }catch (IOException e){
        }

        return blockCount;
    }

    /**
     * Receives the sorted list from the full read; the list may hold null entries and may come
     * with a non-null error.
     */
    public interface OnGetOftenUseVMsListener {
        public void onGetOftenUseVMs(@Nullable List<CCOftenUseVM> listVM, @Nullable CCError error);
    }

    /**
     * Receives one block's record from the single-block read, where exactly one of the record and
     * the error is non-null.
     */
    public interface OnGetOftenUseVMListener {
        public void onGetOftenUseVM(@Nullable CCOftenUseVM vm, @Nullable CCError error);
    }

    /**
     * Receives the block-number map from the list-based read, which is non-null even when an error
     * comes with it.
     */
    public interface OnGetDictOftenUseVMListener {
        public void onGetDictOftenUseVM(@Nullable Map<Integer, CCOftenUseVM> dictVM, @Nullable CCError error);
    }
}
