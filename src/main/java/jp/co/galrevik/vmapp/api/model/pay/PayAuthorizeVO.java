/*
 * Turns an authorization response into a required status plus an optional reason, card type and
 * card brand image URL. convert reads the response's flat string map and passes each numeric code
 * to its enum's int valueOf, which scans the constants for a match. An unknown code is not given a
 * default: it reaches the caller as IllegalArgumentException from convert. The four-argument
 * constructor sets the same fields directly, with no parsing.
 */
package jp.co.galrevik.vmapp.api.model.pay;

import androidx.annotation.Nullable;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

public class PayAuthorizeVO extends VmCommonVO {

    public AuthorizeStatus status;
    @Nullable public AuthorizeReason reason;
    @Nullable public CardType cardType;
    @Nullable public String cardBrandImageUrl;

    @Override
    public void convert(ApiResponse response) throws JSONException, IllegalArgumentException {
        Map<String, String> map = response.getMap();
        // status is read unconditionally. The three keys below are read only when present, so an
        // absent key leaves its field at its prior value, which is null on a new instance.
        status = AuthorizeStatus.valueOf(JsonParser.parseInt("status", map));

        if (map.containsKey("reason")) {
            reason = AuthorizeReason.valueOf(JsonParser.parseInt("reason", map));
        }
        if (map.containsKey("cardType")) {
            cardType = CardType.valueOf(JsonParser.parseInt("cardType", map));
        }
        if (map.containsKey("cardBrandImageUrl")) {
            cardBrandImageUrl = JsonParser.parseString("cardBrandImageUrl", map);
        }
    }

    /**
     * Each constant carries the int code that valueOf matches against, 0 for AUTHORIZE_OK and 1
     * for AUTHORIZE_NG.
     */
    public enum AuthorizeStatus {
        AUTHORIZE_OK(0),
        AUTHORIZE_NG(1),;

        private final int authorizeValue;

        /**
         * Convert from AuthorizeStatus value to AuthorizeStatus.
         * @param authorizeStatusValue
         * @return AuthorizeStatus
         * @throws IllegalArgumentException Thrown if any argument is illegal.
         */
        public static AuthorizeStatus valueOf(int authorizeStatusValue)
                throws IllegalArgumentException {
            // Linear scan over the constants. For example, 1 returns AUTHORIZE_NG, while 2 matches
            // nothing and falls through to the throw.
            for (AuthorizeStatus status : AuthorizeStatus.values()) {
                if (status.getAuthorizeStatusValue() == authorizeStatusValue) {
                    return status;
                }
            }
            throw new IllegalArgumentException("Unexpected AuthorizeStatus value:" + authorizeStatusValue);
        }

        AuthorizeStatus(int statusValue) {
            this.authorizeValue = statusValue;
        }

        public int getAuthorizeStatusValue() {
            return this.authorizeValue;
        }
    }

    /**
     * Codes run 0 to 7 with no gaps. For example, valueOf(3) walks the constants and returns
     * AUTHORIZE_NG_NO_CREDIT_FACILITY, while 8 throws IllegalArgumentException.
     */
    public enum AuthorizeReason {
        AUTHORIZE_OK(0),
        AUTHORIZE_NG_NOTREGISTRATION(1),
        AUTHORIZE_NG_UNAUTHENTICATED(2),
        AUTHORIZE_NG_NO_CREDIT_FACILITY(3),
        AUTHORIZE_NG_AUTHORIZING(4),
        AUTHORIZE_NG_REGKEYERROR(5),
        AUTHORIZE_NG_UNKNOWN(6),
        AUTHORIZE_MAINTENANCE(7),;

        private final int authorizeReasonValue;

        /**
         * Convert from AuthorizeReason value to AuthorizeReason.
         * @param authorizeReasonValue
         * @return AuthorizeReason
         * @throws IllegalArgumentException Thrown if any argument is illegal.
         */
        public static AuthorizeReason valueOf(int authorizeReasonValue)
                throws IllegalArgumentException {
            for (AuthorizeReason reason : AuthorizeReason.values()) {
                if (reason.getAuthorizeReasonValue() == authorizeReasonValue) {
                    return reason;
                }
            }
            throw new IllegalArgumentException("Unexpected AuthorizeReason value:" + authorizeReasonValue);
        }

        AuthorizeReason(int reasonValue) {
            this.authorizeReasonValue = reasonValue;
        }

        public int getAuthorizeReasonValue() {
            return this.authorizeReasonValue;
        }
    }

    /**
     * Codes run 0 to 12. valueOf(12) returns AEONPAY, while valueOf(13) throws
     * IllegalArgumentException, which convert passes on to its caller.
     */
    public enum CardType {
        UNKNOWN(0),
        CREDIT(1),
        DEBIT(2),
        PREPAID(3),
        LINEPAY(4),
        PAYPAY(5),
        RAKUTENPAY(6),
        AUPAY(7),
        DBARAI(8),
        MERPAY(9),
        APPLEPAY(10),
        WALLETPAY(11),
        AEONPAY(12),;

        private final int cardTypeValue;

        /**
         * Convert from CardType value to CardType.
         * @param cardTypeValue
         * @return CardType
         * @throws IllegalArgumentException Thrown if any argument is illegal.
         */
        public static CardType valueOf(int cardTypeValue)
                throws IllegalArgumentException {
            for (CardType type : CardType.values()) {
                if (type.getCardTypeValue() == cardTypeValue) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unexpected CardType value:" + cardTypeValue);
        }

        CardType(int cardTypeValue) {
            this.cardTypeValue = cardTypeValue;
        }

        public int getCardTypeValue() {
            return cardTypeValue;
        }
    }

    public PayAuthorizeVO() {

    }

    /**
     * Sets all four fields exactly as given. Nothing checks that reason or cardType are consistent
     * with status.
     */
    public PayAuthorizeVO(AuthorizeStatus status, @Nullable AuthorizeReason reason, @Nullable CardType cardType, @Nullable String cardBrandImageUrl) {
      this.status = status;
      this.reason = reason;
      this.cardType = cardType;
      this.cardBrandImageUrl = cardBrandImageUrl;
    }
}
