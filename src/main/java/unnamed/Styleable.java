/*
 * Collects the attribute arrays of the app's custom views under one class. Each constant is the
 * very array object of its R.styleable counterpart, so its indices match the resource declaration.
 */
package unnamed;

import com.zaltador.cokeon.R;

/**
 * アプリ独自の View が obtainStyledAttributes で読む属性の配列（res/values/infra_attrs.xml）。
 * 配列の中の位置は宣言の順番で、各 View はその位置で値を読む。
 */
public final class Styleable {
    public static final int[] VmHeaderLayout = R.styleable.VmHeaderLayout;
    public static final int[] CornerRoundView = R.styleable.CornerRoundView;
    public static final int[] CircularView = R.styleable.CircularView;
    public static final int[] VendingMachineButtonSet = R.styleable.VendingMachineButtonSet;
    public static final int[] UIComponentTag = R.styleable.UIComponentTag;
    public static final int[] BaseDivider = R.styleable.BaseDivider;

    private Styleable() {
    }
}
