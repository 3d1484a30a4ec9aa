/*
 * Holds a bottler product code and a temperature that are compared by value, with equals and
 * hashCode both covering the two fields.
 */
package jp.co.galrevik.cocacolasdk;

/**
 * Vending Machine からの選択コマンドのデータを表す構造体。
 */
class CCVMSelectProduct {
  /** 商品コード。 */
  private long mBottolerProductCode;
  /** 温度。 */
  private int mTemperature;

  /**
   * コンストラクタ。
   *
   * @param bottlerProductCode 商品コード。
   * @param temperature 温度。
   */
  public CCVMSelectProduct(final long bottlerProductCode, final int temperature) {
    mBottolerProductCode = bottlerProductCode;
    mTemperature = temperature;
  }

  /**
   * Returns true only for the same concrete class with a matching code and temperature, so a
   * subclass instance never compares equal to an instance of this class.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    final CCVMSelectProduct that = (CCVMSelectProduct) o;

    if (mBottolerProductCode != that.mBottolerProductCode)
      return false;
    return mTemperature == that.mTemperature;
  }

  // 以下、プロパティメソッド

  /**
   * @return 商品コード。
   */
  public long getBottolerProductCode() {
    return mBottolerProductCode;
  }

  /**
   * @return 温度。
   */
  public int getTemperature() {
    return mTemperature;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit code into 32 bits by XOR-ing its two halves, then mixes in the temperature
    // with the factor 31. Equal objects therefore get equal hashes.
    int result = (int) (mBottolerProductCode ^ (mBottolerProductCode >>> 32));
    result = 31 * result + mTemperature;
    return result;
  }
}
