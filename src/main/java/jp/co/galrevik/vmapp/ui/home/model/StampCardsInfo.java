/*
 * Read-only response model made of a list of stamp cards, each with its id and its stamp entries,
 * plus three int counters and flags at the top level. The int fields read 0 unless they are set,
 * while the boxed Long fields in StampsBean read null. Each getter returns the stored field
 * itself; lists are not copied.
 */
package jp.co.galrevik.vmapp.ui.home.model;

import java.util.List;

/**
 * stampCard API の応答: 今のカード（と、直前に満了したカード）と、チケットの交換・発行状態。
 */
public class StampCardsInfo {
    private List<StampCardsBean> stampCards;
    private int isTicketExchanged;
    private int isIssued;
    private int invitationStampCount;

    public List<StampCardsBean> getStampCards() {
        return stampCards;
    }

    public int getIsTicketExchanged() {
        return isTicketExchanged;
    }

    public int getIsIssued() {
        return isIssued;
    }

    public int getInvitationStampCount() {
        return invitationStampCount;
    }

    /**
     * One card with its id and the stamps on it; getStamps returns the stored list, or null if it
     * was never set.
     */
    public static class StampCardsBean {
        private int id;
        private List<StampsBean> stamps;

        public int getId() {
            return id;
        }

        public List<StampsBean> getStamps() {
            return stamps;
        }

        /** 押されたスタンプ 1 つ。type 1・3 は imageUrl の絵、2 は stampNo の絵。 */
        public static class StampsBean {
            private Long id;
            private int type;
            /**
             * Boxed, so a stamp can have no number and read null, unlike the int type.
             */
            private Long stampNo;
            private String imageUrl;
            private String name;
            private String detail;
            /**
             * The acquisition date stays a raw string; no format is enforced here.
             */
            private String acquisitionDate;

            public Long getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public Long getStampNo() {
                return stampNo;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getName() {
                return name;
            }

            public String getDetail() {
                return detail;
            }

            public String getAcquisitionDate() {
                return acquisitionDate;
            }
        }
    }
}
