/*
 * Data for one home-screen card: a CardType2 and display text fixed at construction, plus a label,
 * item id, extra string, news item or wallet pair, depending on which constructor built it. The
 * static factories choose the constructor and type for each kind of card. BannerCardManager reads
 * the type to pick a layout, uses the text and extra to fill it, and uses the PAY type to keep
 * such cards first.
 */
package jp.co.galrevik.vmapp.ui.home;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.galrevik.vmapp.ui.news.V3NewsVO;

import unnamed.LabeledCodePair;
import unnamed.LightImportantNews;

public class HomeCard {

    public enum CardType2 {

        NORMAL,
        LIGHT,
        HISTORY,
        GUIDE,
        PAY,
        WALLET,
        BINGO;

        /**
         * Builds a new array on each call, so callers may change it without affecting later calls.
         */
        public static CardType2[] allTypes() {
            return new CardType2[] { NORMAL, LIGHT, HISTORY, GUIDE, PAY, WALLET, BINGO };
        }
    }

    /**
     * Each style carries a fixed int code, read through getValue: DEFAULT 1, LIGHT 2, GUIDE 3.
     */
    public enum CardStyle {
        DEFAULT(1),
        LIGHT(2),
        GUIDE(3);

        public int getValue() {
            return value;
        }

        private final int value;

        CardStyle(int value) {
            this.value = value;
        }

        @NonNull
        public static CardStyle[] allStyles() {
            return new CardStyle[] {DEFAULT, LIGHT, GUIDE};
        }
    }

    @Nullable
    private Long itemId;

    private String label;
    private final String text;
    private String extra;
    private final CardType2 type;

    @Nullable
    private V3NewsVO news;

    @Nullable
    private LabeledCodePair wallet;

    /**
     * Cards built here are always HISTORY. itemId, extra, news and wallet stay null.
     */
    public HomeCard(String label, String text) {
        this.type = CardType2.HISTORY;
        this.label = label;
        this.text = text;
    }

    /**
     * Leaves itemId and extra null. bingo passes its extra argument here as the text, so getExtra
     * returns null for BINGO cards.
     */
    public HomeCard(String label, String text, @NonNull CardType2 type) {
        this.type = type;
        this.label = label;
        this.text = text;
    }

    public HomeCard(@NonNull CardType2 type, String text, String extra) {
        this(type, null, text, extra);
    }

    /**
     * news must not be null. Its id becomes itemId and its title the text; extra stays null.
     */
    public HomeCard(@NonNull CardType2 type, V3NewsVO news) {
        this(type, news.id, news.title, null);

        this.news = news;
    }

    /**
     * The wallet's primary label becomes the text. extra is set to the empty string rather than
     * null.
     */
    public HomeCard(@NonNull CardType2 type, LabeledCodePair wallet) {
        this(type, null, wallet.getPrimaryLabel(), "");

        this.wallet = wallet;
    }

    /**
     * label is never set on this path, so getLabel returns null for cards built here.
     */
    public HomeCard(@NonNull CardType2 type, @Nullable Long itemId, String text, String extra) {
        this.type = type;
        this.itemId = itemId;
        this.text = text;
        this.extra = extra;
    }

    public static HomeCard bingo(String title, String extra) {
        return new HomeCard(title, extra, CardType2.BINGO);
    }

    public static HomeCard guide(LightImportantNews lightImportantNews) {
        return new HomeCard(CardType2.GUIDE, lightImportantNews.getId(), lightImportantNews.getTitle(), null);
    }

    /**
     * The date goes into the label and the title into the text.
     */
    public static HomeCard history(String date, String title) {
        return new HomeCard(date, title);
    }

    public static HomeCard light(LightImportantNews lightImportantNews) {
        return new HomeCard(CardType2.LIGHT, lightImportantNews.getId(), lightImportantNews.getTitle(), null);
    }

    public static HomeCard wallet(LabeledCodePair labeledCodePair) {
        return new HomeCard(CardType2.WALLET, labeledCodePair);
    }

    public static HomeCard normal(V3NewsVO news) {
        return new HomeCard(CardType2.NORMAL, news);
    }

    /**
     * label is stored as the card's text, not as its label. itemId is null.
     */
    public static HomeCard pay(String label, String extra) {
        return new HomeCard(CardType2.PAY, label, extra);
    }

    public String getLabel() {
        return label;
    }

    @Nullable
    public Long getItemId() {
        return itemId;
    }

    @Nullable
    public V3NewsVO getNews() {
        return news;
    }

    public String getText() {
        return text;
    }

    @NonNull
    public CardType2 getType() {
        return type;
    }

    @Nullable
    public LabeledCodePair getWallet() {
        return wallet;
    }

    @Nullable
    public String getExtra() {
        return extra;
    }
}
