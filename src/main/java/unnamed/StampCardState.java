/*
 * Holds one stamp card's stamps and the cell list built from them. setStamps replaces both,
 * copying each stamp's type, ID, number, image URL, name and detail into a new cell.
 * fillBlankStamps then pads the cells with blank ones up to 15.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.ui.home.model.StampCardsInfo;

/**
 * ホームに出す 1 枚のスタンプカード: 押されたスタンプと、15 マスまでの空きマス。
 */
public class StampCardState {
    public static final int CARD_SIZE = 15;

    private List<StampCardsInfo.StampCardsBean.StampsBean> stamps = new ArrayList<>();
    private final List<StampListDetailParam> items = new ArrayList<>();

    public void setStamps(List<StampCardsInfo.StampCardsBean.StampsBean> stamps) {
        // A null list becomes empty, so getStampCount returns 0 instead of failing; a non-null
        // list is kept by reference.
        this.stamps = stamps != null ? stamps : new ArrayList<>();
        // Cells are rebuilt from scratch, so blanks added earlier are removed and fillBlankStamps
        // must be called again.
        items.clear();
        for (StampCardsInfo.StampCardsBean.StampsBean stamp : this.stamps) {
            StampListDetailParam item = new StampListDetailParam();
            item.type = stamp.getType();
            item.stampId = stamp.getId();
            item.stampNo = stamp.getStampNo();
            item.imageUrl = stamp.getImageUrl();
            item.description = stamp.getName();
            item.detail = stamp.getDetail();
            items.add(item);
        }
    }

    public List<StampCardsInfo.StampCardsBean.StampsBean> getStamps() {
        return stamps;
    }

    /** 押されたスタンプの数 */
    public int getStampCount() {
        return stamps.size();
    }

    /** カードのマス（押されたスタンプ、fillBlankStamps のあとは空きマスも）。 */
    public List<StampListDetailParam> getItems() {
        return items;
    }

    /** 空きマスを足して 15 マスにする。 */
    public void fillBlankStamps() {
        // Adds only the shortfall: 4 stamps get 11 blanks, while 15 or more get none and the list
        // is not trimmed.
        while (items.size() < CARD_SIZE) {
            StampListDetailParam blank = new StampListDetailParam();
            blank.type = StampListDetailParam.TYPE_BLANK;
            items.add(blank);
        }
    }
}
