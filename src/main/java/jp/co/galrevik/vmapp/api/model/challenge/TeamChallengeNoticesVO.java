/*
 * Wraps a list of notices and picks out bingo notices the app has not yet recorded. At
 * construction, it takes the app's list of already handled notice ids. getReach and getTwoBingos
 * each return the first notice whose identifier the splitter built from their prefix constant
 * matches and that is absent from that list. setShowChallengeBadge passes those identifiers to the
 * app's badge setters.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.StringSplitter;

public final class TeamChallengeNoticesVO extends ChallengeCommonVO {
    private final List<Notice> notices;
    private List<String> bingoNoticeIdAlreadyList;

    public static final String BINGO_REACH_PREFIX = "BINGO_REACH_";
    public static final String BINGO_2BINGOS_PREFIX = "BINGO_2BINGOS_";
    public static final Companion Companion = new Companion();

    public TeamChallengeNoticesVO(List<Notice> notices) {
        this.notices = notices;
        // Read from the app instance once, here; isNewNotice always checks against this stored
        // reference.
        this.bingoNoticeIdAlreadyList = VmApp.getInstance().getBingoNoticeIdList();
    }

    private boolean isNewNotice(String noticeId) {
        // An id counts as new only when it occurs nowhere in the list, which is the only case
        // where lastIndexOf returns -1.
        return bingoNoticeIdAlreadyList.lastIndexOf(noticeId) == -1;
    }

    public final List<Notice> getNotices() {
        return this.notices;
    }

    public final Notice getReach() {
        StringSplitter prefixSplitter = new StringSplitter(BINGO_REACH_PREFIX);
        // A null notice list yields null instead of throwing.
        if (notices != null) {
            for (Notice notice : notices) {
                if (prefixSplitter.matches(notice.getIdentifier()) && isNewNotice(notice.getIdentifier())) {
                    return notice;
                }
            }
        }
        // Null means no matching notice is new; a matching notice whose id is already recorded is
        // skipped.
        return null;
    }

    public final Notice getTwoBingos() {
        StringSplitter prefixSplitter = new StringSplitter(BINGO_2BINGOS_PREFIX);
        if (notices != null) {
            for (Notice notice : notices) {
                if (prefixSplitter.matches(notice.getIdentifier()) && isNewNotice(notice.getIdentifier())) {
                    return notice;
                }
            }
        }
        return null;
    }

    public final void setShowChallengeBadge() {
        // Each lookup runs twice, once for the null test and once for the value, and both runs
        // scan the same notices against the same id list.
        if (getReach() != null) {
            Notice reach = getReach();
            VmApp.getInstance().setTwoBingoReachBadge(reach.getIdentifier());
        }

        if (getTwoBingos() != null) {
            Notice twoBingos = getTwoBingos();
            VmApp.getInstance().updateTwoBingoBadge(twoBingos.getIdentifier());
        }
    }

    public static final class Companion {
        private Companion() {}
    }

}
