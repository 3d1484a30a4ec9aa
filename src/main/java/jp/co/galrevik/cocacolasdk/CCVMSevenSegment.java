/*
 * Holds the lit segments of one seven-segment digit as a single integer bitmask: bit 0 is segment
 * A, bit 6 is G and bit 7 is the decimal point. Each getter tests one mask against that integer
 * and each setter sets or clears one bit. The digit constants can therefore be passed to
 * segment(int) and then edited segment by segment. toString renders the mask as a small grid of
 * filled and empty squares.
 */
package jp.co.galrevik.cocacolasdk;

/**
 * 7セグメント。表示する際に使う。<br>
 * A〜G と小数点の組み合わせをBitMask値を使って表現する。
 * 下記では0と表示するために0x3fのようなデータがセットされる。
 *
 */
public class CCVMSevenSegment {
    /**
     * BitField: A
     */
    public static final int BitMaskA = 0x01;

    /**
     * BitField: B
     */
    public static final int BitMaskB = 0x02;

    /**
     * BitField: C
     */
    public static final int BitMaskC = 0x04;

    /**
     * BitField: D
     */
    public static final int BitMaskD = 0x08;

    /**
     * BitField: E
     */
    public static final int BitMaskE = 0x10;

    /**
     * BitField: F
     */
    public static final int BitMaskF = 0x20;

    /**
     * BitField: G
     */
    public static final int BitMaskG = 0x40;

    /**
     * BitField: DP（小数点）
     */
    public static final int BitMaskDP = 0x80;

    /*
        a
       -----
      f|   |b
       --g--
      e|   |c
       -----
        d          h
     */
    /**
     * value of Number 0 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_0 = BitMaskA | BitMaskB | BitMaskC | BitMaskD | BitMaskE | BitMaskF;

    /**
     * value of Number 1 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_1 = BitMaskB | BitMaskC;

    /**
     * value of Number 2 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_2 = BitMaskA | BitMaskB | BitMaskG | BitMaskE | BitMaskD;

    /**
     * value of Number 3 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_3 = BitMaskA | BitMaskB | BitMaskG | BitMaskC | BitMaskD;

    /**
     * value of Number 4 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_4 = BitMaskF | BitMaskG | BitMaskB | BitMaskC;

    /**
     * value of Number 5 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_5 = BitMaskA | BitMaskF | BitMaskG | BitMaskC | BitMaskD;

    /**
     * value of Number 6 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_6 = BitMaskA | BitMaskF | BitMaskG | BitMaskE | BitMaskD | BitMaskC;

    /**
     * value of Number 7 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_7 = BitMaskA | BitMaskB | BitMaskC | BitMaskF;

    /**
     * value of Number 8 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_8 = BitMaskA | BitMaskB | BitMaskC | BitMaskD | BitMaskE | BitMaskF | BitMaskG;

    /**
     * value of Number 9 in Vending Machine
     */
    public static final int CCVM_7SEG_NUMBER_9 = BitMaskA | BitMaskB | BitMaskC | BitMaskD | BitMaskF | BitMaskG;

    private boolean mSegA;
    private boolean mSegB;
    private boolean mSegC;
    private boolean mSegD;
    private boolean mSegE;
    private boolean mSegF;
    private boolean mSegG;
    private boolean mSegH;
    /**
     * Holds the whole display state; each segment getter and setter works on its own bit in this
     * value.
     */
    private int mRawData;

    /**
     * インスタンスを生成する。
     *
     * @return 生成したインスタンス
     */
    public static CCVMSevenSegment segment() {
        // Starts with a raw value of 0, so every segment and the decimal point are off.
        return new CCVMSevenSegment(0);
    }

    /**
     * 生成時に7セグに設定したい表示を整数値で渡す。<br>
     * ビットマスクを使って各セグメントのbool値を取得できる。
     *
     * @param rawData 元データ
     * @return 生成したインスタンス
     */
    public static CCVMSevenSegment segment(int rawData) {
        // The digit constants can be passed directly: segment(CCVM_7SEG_NUMBER_1) stores 0x06, so
        // only getSegB and getSegC return true.
        return new CCVMSevenSegment(rawData);
    }

    /**
     * コンストラクタ。
     *
     * @param rawData uint8_t 型の値。
     */
    public CCVMSevenSegment(int rawData) {
        // The value is stored as given, with no range check. Bits above 0x80 are kept in mRawData;
        // the getters ignore them, but equals and hashCode count them.
        mRawData = rawData;
    }

    // 以下、プロパティメソッド

    /**
     * @return 元データ。
     */
    public int getRawData() {
        // Returns the full mask, including any bits above the decimal point.
        return mRawData;
    }

    public boolean getSegA() {
        // Each mask is a single bit below 0x100, so the AND yields either the mask or 0. The "> 0"
        // test is therefore a plain bit test, even when mRawData is negative.
        return (mRawData & BitMaskA) > 0;
    }

    public boolean getSegB() {
        return (mRawData & BitMaskB) > 0;
    }

    public boolean getSegC() {
        return (mRawData & BitMaskC) > 0;
    }

    public boolean getSegD() {
        return (mRawData & BitMaskD) > 0;
    }

    public boolean getSegE() {
        return (mRawData & BitMaskE) > 0;
    }

    public boolean getSegF() {
        return (mRawData & BitMaskF) > 0;
    }

    public boolean getSegG() {
        return (mRawData & BitMaskG) > 0;
    }

    /**
     * The decimal point is bit 7 (0x80), drawn as the h position in the diagram.
     */
    public boolean getSegDP() {
        return (mRawData & BitMaskDP) > 0;
    }

    // 以下、setter 系プロパティ。

    public void setRawData(int value) {
        // Replaces all segments at once, the decimal point included.
        mRawData = value;
    }

    public void setSegA(boolean value) {
        // OR turns on only this segment's bit, and AND with the complement clears only that bit.
        // For example, setSegG(true) on 0x3F (digit 0) gives 0x7F (digit 8), and setSegA(false)
        // then gives 0x7E.
        if (value) {
            mRawData |= BitMaskA;
        } else {
            mRawData &= ~BitMaskA;
        }
    }

    public void setSegB(boolean value) {
        if (value) {
            mRawData |= BitMaskB;
        } else {
            mRawData &= ~BitMaskB;
        }
    }

    public void setSegC(boolean value) {
        if (value) {
            mRawData |= BitMaskC;
        } else {
            mRawData &= ~BitMaskC;
        }
    }

    public void setSegD(boolean value) {
        if (value) {
            mRawData |= BitMaskD;
        } else {
            mRawData &= ~BitMaskD;
        }
    }

    public void setSegE(boolean value) {
        if (value) {
            mRawData |= BitMaskE;
        } else {
            mRawData &= ~BitMaskE;
        }
    }

    public void setSegF(boolean value) {
        if (value) {
            mRawData |= BitMaskF;
        } else {
            mRawData &= ~BitMaskF;
        }
    }

    public void setSegG(boolean value) {
        if (value) {
            mRawData |= BitMaskG;
        } else {
            mRawData &= ~BitMaskG;
        }
    }

    public void setSegDP(boolean value) {
        if (value) {
            mRawData |= BitMaskDP;
        } else {
            mRawData &= ~BitMaskDP;
        }
    }

    /**
     * Equality depends on mRawData together with the eight boolean fields, the same set hashCode
     * folds in, so the two methods stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CCVMSevenSegment that = (CCVMSevenSegment) o;
        if (mRawData != that.mRawData) return false;
        if (mSegA != that.mSegA) return false;
        if (mSegB != that.mSegB) return false;
        if (mSegC != that.mSegC) return false;
        if (mSegD != that.mSegD) return false;
        if (mSegE != that.mSegE) return false;
        if (mSegF != that.mSegF) return false;
        if (mSegG != that.mSegG) return false;
        return mSegH == that.mSegH;
    }

    @Override
    public int hashCode() {
        // Starts from the raw value and folds in each boolean with the factor 31, covering the
        // same fields that equals compares.
        int result = mRawData;
        result = 31 * result + (mSegA ? 1 : 0);
        result = 31 * result + (mSegB ? 1 : 0);
        result = 31 * result + (mSegC ? 1 : 0);
        result = 31 * result + (mSegD ? 1 : 0);
        result = 31 * result + (mSegE ? 1 : 0);
        result = 31 * result + (mSegF ? 1 : 0);
        result = 31 * result + (mSegG ? 1 : 0);
        result = 31 * result + (mSegH ? 1 : 0);
        return result;
    }

    /**
     * Lays the digit out as a grid 3 cells wide and 5 high, using ■ for on and □ for off, with
     * rows joined by newlines and the decimal point after a space at the end of the bottom row. A
     * corner cell is lit when either adjacent segment is lit, and the centre cells of rows 2 and 4
     * are always empty. For example, digit 1 (segments B and C) renders every row as "□□■", with
     * the last row as "□□■ □".
     */
    @Override
    public String toString() {
        //-----------------------------------------------
        String preview;
        // 表示用のview
        {
            /*
                a
               -----
              f|   |b
               --g--
              e|   |c
               -----
                d          h
             */

            String[] array = {
                    //--
                    (getSegA() | getSegF()) ? "■" : "□",
                    getSegA() ? "■" : "□",
                    (getSegA() | getSegB()) ? "■" : "□",
                    "\n",
                    //--
                    getSegF() ? "■" : "□",
                    "□",
                    getSegB() ? "■" : "□",
                    "\n",
                    //--
                    (getSegF() | getSegG() | getSegE()) ? "■" : "□",

                    getSegG() ? "■" : "□",

                    (getSegG() | getSegB() | getSegC()) ? "■" : "□",
                    "\n",
                    //--
                    getSegE() ? "■" : "□",
                    "□",
                    getSegC() ? "■" : "□",
                    "\n",
                    //--
                    (getSegD() | getSegE()) ? "■" : "□",

                    getSegD() ? "■" : "□",

                    (getSegD() | getSegC()) ? "■" : "□",

                    " ",

                    getSegDP() ? "■" : "□",
            };

            StringBuilder builder = new StringBuilder();
            for (String item : array) {
                builder.append(item);
            }

            preview = builder.toString();
        }

        //-----------------------------------------------
        return "<" + getClass().getName() + " > rawData " + mRawData + ", preview \n" + preview;
    }
}
