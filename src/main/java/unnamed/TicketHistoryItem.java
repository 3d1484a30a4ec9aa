/*
 * Plain holder for one history row, with the use time and the description as strings, filled
 * through setters and read by the history list adapter.
 */
package unnamed;

/**
 * チケット利用履歴の 1 行（利用日時と交換した商品）。
 */
public class TicketHistoryItem {
    private String useDatetime;
    private String description;

    public String getUseDatetime() {
        return useDatetime;
    }

    public void setUseDatetime(String useDatetime) {
        this.useDatetime = useDatetime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
