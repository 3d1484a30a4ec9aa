package jp.co.galrevik.cocacolasdk;

/**
 * CCVM共通データクラス
 */
public class CCVMEndian {
    /** CCVMEndian インスタンス */
    private static CCVMEndian sInstance;

    /** Endian スワップフラグ */
    private boolean mSwapEndian = false;

    /**
     * 本クラスのインスタンスを返す。
     * インスタンスが存在しない場合は新しく作成して返す。
     * @return CCVMEndian共通インスタンス
     */
    public static CCVMEndian sharedEndian() {
        // The shared instance is created on first use. Every stream reads the flag when it is
        // built, so set it before encoding or parsing.
        if (sInstance == null) {
            sInstance = new CCVMEndian();
        }
        return sInstance;
    }

    /**
     * エンディアンのスワップフラグを返す
     * @return スワップフラグ
     */
    public boolean isSwapEndian() {
        return mSwapEndian;
    }

    /**
     * スワップフラグをセットする
     * @param swapEndian スワップフラグ
     */
    public void setSwapEndian(boolean swapEndian) {
        mSwapEndian = swapEndian;
    }
}
