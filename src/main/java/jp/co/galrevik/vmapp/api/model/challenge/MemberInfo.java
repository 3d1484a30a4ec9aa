/*
 * Serializable holder for one team member's id, color, nickname, icon URL, purchase count and
 * role. TeamChallengeInfoVO sums these purchase numbers across its member list. The only logic
 * here is the nickname fallback in getNickName.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class MemberInfo implements Serializable {
    private String encryptedMemberId;
    /**
     * TeamChallengeInfoVO.getProgress uses this as a bucket key from 0 to 8; any other value is
     * counted under key 0 there.
     */
    private int memberColor;
    private String nickName;
    private String iconImageUrl;
    private int purchaseNumber;
    private int role;

    public String getEncryptedMemberId() {
        return encryptedMemberId;
    }

    @Nullable
    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public int getMemberColor() {
        return memberColor;
    }

    public String getNickName() {
        // Both null and empty nicknames yield the fixed fallback text, so this getter never
        // returns null. A name made only of spaces is not empty and is returned as is.
        if(TextUtils.isEmpty(nickName)){
            return "No Name";
        }
        return nickName;
    }

    public int getPurchaseNumber() {
        return purchaseNumber;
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
    public void setPurchaseNumber(int purchaseNumber){
        this.purchaseNumber = purchaseNumber;
    }

    public void setRole(int role){
        this.role = role;
    }

}
