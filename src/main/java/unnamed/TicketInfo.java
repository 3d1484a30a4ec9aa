package unnamed;

import androidx.annotation.Nullable;

/**
 * A ticket the user holds, as the backend describes it (wapi/getUserTicket): drink, trial
 * (sampling) and pack tickets. The serial ties it to the digital ticket on the card.
 */
public class TicketInfo {
    public static final TicketInfo EMPTY = new TicketInfo(null, null, null, null, null, null, null, null, null);

    @Nullable
    public final String ticketImage;
    @Nullable
    public final String expirationDatetime;
    @Nullable
    public final Integer type;
    @Nullable
    public final Integer category;
    @Nullable
    public final Integer presentFlg;
    @Nullable
    public final Long ticketsId;
    @Nullable
    public final Long trialTicketId;
    @Nullable
    public final String serial;
    @Nullable
    public final String name;
    /** The colour of the expiry date on the ticket ("#RRGGBB"), when the backend gives one. */
    @Nullable
    public final String expirationDateColorCode;

    public TicketInfo(@Nullable String ticketImage, @Nullable String expirationDatetime, @Nullable Integer type,
            @Nullable Integer category, @Nullable Integer presentFlg, @Nullable Long ticketsId,
            @Nullable Long trialTicketId, @Nullable String serial, @Nullable String name) {
        this(ticketImage, expirationDatetime, type, category, presentFlg, ticketsId, trialTicketId, serial, name, null);
    }

    public TicketInfo(@Nullable String ticketImage, @Nullable String expirationDatetime, @Nullable Integer type,
            @Nullable Integer category, @Nullable Integer presentFlg, @Nullable Long ticketsId,
            @Nullable Long trialTicketId, @Nullable String serial, @Nullable String name,
            @Nullable String expirationDateColorCode) {
        this.ticketImage = ticketImage;
        this.expirationDatetime = expirationDatetime;
        this.type = type;
        this.category = category;
        this.presentFlg = presentFlg;
        this.ticketsId = ticketsId;
        this.trialTicketId = trialTicketId;
        this.serial = serial;
        this.name = name;
        this.expirationDateColorCode = expirationDateColorCode;
    }

    @Override
    public String toString() {
        return "TicketInfo(ticketImage=" + ticketImage + ", expirationDatetime=" + expirationDatetime + ", type=" + type
                + ", category=" + category + ", presentFlg=" + presentFlg + ", ticketsId=" + ticketsId
                + ", trialTicketId=" + trialTicketId + ", serial=" + serial + ", name=" + name
                + ", expirationDateColorCode=" + expirationDateColorCode + ")";
    }
}
