/*
 * A stamp group whose getters return the stored fields, groupList included, rather than copies;
 * serializing it with Java serialization also requires the list implementation to be serializable.
 */
package jp.co.galrevik.vmapp.ui.mypage.bean;

import java.io.Serializable;
import java.util.List;

/**
 * スペシャルスタンプのグループ（スタンプコレクションAPIの specialStamps の要素）
 */
public class GroupStampsBean implements Serializable {
    /** グループ種別（1: ドリンクタブに表示、3: オリンピックタブに表示） */
    private int groupType;
    /** グループ名 */
    private String groupName;
    /** グループのスタンプ一覧 */
    private List<MyPageStampBean> groupList;

    public int getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<MyPageStampBean> getGroupList() {
        return groupList;
    }
}
