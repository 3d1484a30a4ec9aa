/*
 * Groups the totals and stamp lists for one my-page pattern: completed cards, stamps earned, brand
 * stamps and special stamps. The class holds plain fields and declares upper-bound constants, but
 * no setter checks a value against them. A caller that must stay within MAX_CARD_COUNT,
 * MAX_STAMP_COUNT or MAX_STAMP_NUMBER has to clamp before setting. Both lists are stored by
 * reference and stay null until they are set.
 */
package jp.co.galrevik.vmapp.ui.mypage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * マイページ各パターンの集約情報
 */
public class MyPageGroupStampBean implements Serializable {
    /**
     * スタンプ番号の上限
     */
    public static final int MAX_STAMP_NUMBER = 21;
    /**
     * 達成カード数
     */
    private int totalCompleteCard;
    /**
     * 達成枚数
     */
    private int totalStamp;
    /**
     * ブランドスタンプ一覧
     */
    private List<MyPageStampBean> brandStamps;
    /**
     * スペシャルスタンプ一覧
     */
    private List<GroupStampsBean> specialStamps;

    public List<MyPageStampBean> getBrandStamps() {
        return brandStamps;
    }

    public List<GroupStampsBean> getSpecialStamps() {
        return specialStamps;
    }

    public int getTotalCompleteCard() {
        return totalCompleteCard;
    }

    public int getTotalStamp() {
        return totalStamp;
    }

    /**
     * No copy is made, so later changes to the caller's list show up here.
     */
    public void setBrandStamps(List<MyPageStampBean> brandStamps) {
        this.brandStamps = brandStamps;
    }

    public void setSpecialStamps(List<GroupStampsBean> specialStamps) {
        this.specialStamps = specialStamps;
    }

    public void setTotalCompleteCard(int totalCompleteCard) {
        this.totalCompleteCard = totalCompleteCard;
    }

    public void setTotalStamp(int totalStamp) {
        this.totalStamp = totalStamp;
    }

    /** 達成カード数の上限 */
    public static final int MAX_CARD_COUNT=99999;
    /** 達成数の上限 */
    public static final int MAX_STAMP_COUNT=99999;
}
