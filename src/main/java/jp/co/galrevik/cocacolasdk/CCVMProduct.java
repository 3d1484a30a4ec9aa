/*
 * Holds one product's code, temperature, sale state, base price and optional per-money prices.
 * Product records are parsed from two byte layouts: a single record read from a stream by a
 * constructor, and a counted list of relay-server records read by getProductListFromRelayServer.
 * Codes and prices are BCD-encoded, and read failures become an invalid-parameter CCException.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品情報クラス
 */
public class CCVMProduct {
    /**
     * This size minus 17 gives the 22 bytes that each relay-server product takes.
     */
    private static final int CCVM_PRODUCT_DATA_SIZE = 39;

    /**
     * The number of per-money prices read for each relay-server product.
     */
    private static final int CCVM_MONEY_DATA_SIZE = 8;

    public static final int STATE_SALABLE = 0x00;

    /** 売り切れ */
    public static final int STATE_SOLDOUT = 0x01;

    /** 準備中 */
    public static final int STATE_PREPARE = 0x02;

    /** ボトラー商品コード */
    private long mBottlerProductCode;

    /** 温度（0:つめたい 1:あたたかい） */
    private int mTemperature;

    /** 売切れ状態 */
    private int mState;

    /** 基本価格 */
    private int mPrice;

    /** 紙幣毎の基本価格 */
    private List<Integer> mMoneyList;

    public CCVMProduct() {
    }

    /**
     * mMoneyList stays null when the product is built by this constructor.
     */
    public CCVMProduct(CCByteArrayInputStream stream) throws CCException {
        try {
            mBottlerProductCode = stream.readBCDToInt32(6);

            byte type = stream.readByte();
            // Bit 7 of the flag byte sets temperature to 1.
            mTemperature = (((type & 0x80) > 0) ? 1 : 0);
            // Bit 6 adds 2 and bit 5 adds 1: 0x40 gives STATE_PREPARE, 0x20 gives STATE_SOLDOUT,
            // and both bits together give 3.
            mState = ((type & 0x40) >> 5) + ((type & 0x20) >> 5);
            mPrice = stream.readBCDToInt32(4);
        } catch (IOException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }
    }

    public CCVMProduct(final long bottlerProductCode, final int temperature, final int state, final int price, List<Integer> moneyList) {
        mBottlerProductCode = bottlerProductCode;
        mTemperature = temperature;
        mState = state;
        mPrice = price;
        mMoneyList = moneyList;
    }

    public long getBottlerProductCode() {
        return mBottlerProductCode;
    }

    public List<Integer> getMoneyList() {
        return mMoneyList;
    }

    public int getPrice() {
        return mPrice;
    }

    /**
     * Uses no instance state; the instance only serves to call it.
     */
    public List<CCVMProduct> getProductListFromRelayServer(byte[] data) throws CCException {
        if (null == data) {
            CCError err = CCErrorHelper.makeInvalidParamError(data);
            throw new CCException(err);
        } else {
            // Rejects anything shorter than a count byte plus one record before reading the count.
            if (data.length < 1 + (CCVM_PRODUCT_DATA_SIZE - 17)) {
                CCError err = CCErrorHelper.makeInvalidDataSizeError();
                throw new CCException(err);
            }

            try (CCByteArrayInputStream stream = new CCByteArrayInputStream(data)) {
                byte productCount = stream.readByte();
                // The count is a signed byte, so values above 127 read as negative and fail here
                // along with 0; accepted counts are 1 to 64.
                if (productCount <= 0 || 64 < productCount) {
                    CCError err = CCErrorHelper.makeInvalidParamError(data);
                    throw new CCException(err);
                }

                /* 商品データ数チェック */
                if (data.length != 1 + (CCVM_PRODUCT_DATA_SIZE - 17) * productCount) {
                    CCError err = CCErrorHelper.makeInvalidDataSizeError();
                    throw new CCException(err);
                }

                // The length has been matched exactly by now: 2 products require 1 + 22*2 = 45
                // bytes.
                List<CCVMProduct> vmProducts = new ArrayList<>(productCount);

                for (int i = 0; i < productCount; i++) {
                    long productCode = stream.readBCDToUInt32(6);

                    byte flag = stream.readByte();
                    // The relay layout differs from the stream constructor: temperature comes from
                    // bits 4-5 and state from bits 0-1.
                    int temperature = (flag & 0x30) >> 4;
                    int state = flag & 0x03;

                    short price = stream.readBCDToInt16(4);

                    List<Integer> moneyList = new ArrayList<>(CCVM_MONEY_DATA_SIZE);
                    for (int j = 0; j < CCVM_MONEY_DATA_SIZE; j++) {
                        short money = stream.readBCDToInt16(4);
                        moneyList.add((int)money);
                    }
                    vmProducts.add(new CCVMProduct(productCode, temperature, state, price, moneyList));
                }

                return vmProducts;
            } catch (IOException e) {
                throw new CCException(CCErrorHelper.makeInvalidParamError());
            }
        }
    }

    public int getState() {
        return mState;
    }

    public int getTemperature() {
        return mTemperature;
    }
}
