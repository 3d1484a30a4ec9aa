/*
 * Immutable holder of a drink ticket's display fields, each set once in the constructor. All of
 * them are strings, the count included. It is Serializable so that it can travel as an Intent
 * extra.
 */
package unnamed;

import java.io.Serializable;

/**
 * サンプリングで獲得したドリンクチケットの表示内容。ドリンクチケット獲得案内画面に Intent で渡されます。
 */
public class SamplingDrinkTicketVO implements Serializable {

    /** チケットシリアル（Coke Card 画面で開くチケット） */
    public final String ticketSerial;

    /** チケット画像名 */
    public final String imageName;

    /** 有効期限 */
    public final String expirationDate;

    /** 有効期限の文字色（#RRGGBB） */
    public final String textColor;

    /** イベント名（画面ログ用） */
    public final String eventName;

    /** チケット数 */
    public final String ticketCount;

    /**
     * Stores the arguments as given, with no checks; because all six are strings, a swapped
     * argument order still compiles.
     */
    public SamplingDrinkTicketVO(String ticketSerial, String imageName, String expirationDate, String textColor,
                                 String eventName, String ticketCount) {
        this.ticketSerial = ticketSerial;
        this.imageName = imageName;
        this.expirationDate = expirationDate;
        this.textColor = textColor;
        this.eventName = eventName;
        this.ticketCount = ticketCount;
    }
}
