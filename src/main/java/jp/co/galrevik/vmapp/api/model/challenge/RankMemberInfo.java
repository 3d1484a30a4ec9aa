/*
 * Serializable holder for one row of a ranking: position, member id, color, nickname, icon URL,
 * record value and role. Unlike MemberInfo, it applies no nickname fallback, so getNickName can
 * return null or an empty string.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import java.io.Serializable;

public class RankMemberInfo implements Serializable {
    /**
     * Position within the ranking as given; nothing here checks it against list order or for
     * duplicates.
     */
    private int order;
    private String encryptedMemberId;
    private int memberColor;
    private String nickName;
    private String iconImageUrl;
    /**
     * The ranked value, kept as given with no range check.
     */
    private int record;
    private int role;

    public String getEncryptedMemberId(){
        return encryptedMemberId;
    }

    public String getIconImageUrl(){
        return  iconImageUrl;
    }

    public int getMemberColor() {
        return memberColor;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOrder() {
        return order;
    }

    public int getRecord() {
        return record;
    }

    public int getRole() {
        return role;
    }

    public void setEncryptedMemberId(String encryptedMemberId){
        this.encryptedMemberId = encryptedMemberId;
    }

    public void setIconImageUrl(String iconImageUrl){
        this.iconImageUrl = iconImageUrl;
    }
    public void setMemberColor(int memberColor){
        this.memberColor = memberColor;
    }
    public void setNickName(String nickName){
        this.nickName = nickName;
    }
    public void setOrder(int order){
        this.order = order;
    }
    public void setRecord(int record){
        this.record = record;
    }
    public void setRole(int role){
        this.role = role;
    }
}
