package unnamed;

/**
 * スタンプカードの 1 マス。type 1・3 は画像 URL のスタンプ、2 は stampNo の絵のスタンプ、
 * 100 はまだ押されていないマス（StampListAdapter2 が見る）。
 */
public class StampListDetailParam {
    public static final int TYPE_BLANK = 100;

    public int type;
    public Long stampId;
    public Long stampNo;
    public String imageUrl;
    public String description;
    public String detail;
}
