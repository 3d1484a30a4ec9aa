/*
 * Serializable grouping for one ranking: an int ranking type plus its list of RankMemberInfo
 * entries, passed through setters and getters unchanged.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import java.io.Serializable;
import java.util.List;

public class RankInfo implements Serializable {
    private int rankingType;
    private List<RankMemberInfo> memberList;

    /**
     * Returns the stored list reference, so changes the caller makes to it show up here. It is
     * null until setMemberList is called.
     */
    public List<RankMemberInfo> getMemberList(){
        return memberList;
    }

    public int getRankingType() {
        return rankingType;
    }

    public void setMemberList(List<RankMemberInfo> memberInfoList){
        this.memberList = memberInfoList;
    }
    public void setRankingType(int rankingType){
        this.rankingType = rankingType;
    }

}
