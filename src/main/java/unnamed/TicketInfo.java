package unnamed;

import androidx.annotation.Nullable;

import java.util.Map;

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
    /** 回数券（type 16）: exchanges left and the number it started with. */
    public int exchangeableCount;
    public int exchangeableLimit;
    /** 0: no ribbon and message image; otherwise the ribbon with the message image (default icon without one). */
    public int ribbonType;
    @Nullable
    public String messageImageUrl;
    /** How the ticket is shown: 0 usual, 1 new (just received). */
    public int state;
    /** Colour of the expiration date (#RRGGBB), null for the usual one. */
    @Nullable
    public String expirationDateColorCode;

    public TicketInfo(@Nullable String ticketImage, @Nullable String expirationDatetime, @Nullable Integer type,
            @Nullable Integer category, @Nullable Integer presentFlg, @Nullable Long ticketsId,
            @Nullable Long trialTicketId, @Nullable String serial, @Nullable String name) {
        this.ticketImage = ticketImage;
        this.expirationDatetime = expirationDatetime;
        this.type = type;
        this.category = category;
        this.presentFlg = presentFlg;
        this.ticketsId = ticketsId;
        this.trialTicketId = trialTicketId;
        this.serial = serial;
        this.name = name;
    }

    /** Reads the display details of a ticket entry of the backend's list (wapi/getUserTicket). */
    public TicketInfo withDetails(Map<String, String> entry) {
        exchangeableCount = toInt(entry.get("exchangeableCount"));
        exchangeableLimit = toInt(entry.get("exchangeableLimit"));
        ribbonType = toInt(entry.get("ribbonType"));
        messageImageUrl = entry.get("messageImageUrl");
        state = toInt(entry.get("state"));
        expirationDateColorCode = entry.get("expirationDateColorCode");
        return this;
    }

    private static int toInt(@Nullable String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "TicketInfo(ticketImage=" + ticketImage + ", expirationDatetime=" + expirationDatetime + ", type=" + type
                + ", category=" + category + ", presentFlg=" + presentFlg + ", ticketsId=" + ticketsId
                + ", trialTicketId=" + trialTicketId + ", serial=" + serial + ", name=" + name
                + ", expirationDateColorCode=" + expirationDateColorCode + ")";
    }
}
