/*
 * Builds CCError instances for digital-ticket failures. Each factory pairs a caller-supplied
 * description with a fixed CCError code and passes no extra info map. The class also holds three
 * description strings for disconnect and product-selection failures.
 */
package jp.co.galrevik.cocacoladigitalticket;

import jp.co.galrevik.cocacolasdk.CCError;

class CCErrorCocacolaDigitalTicketHelper {
    public static final String CCDTicketErrorDescriptionCommandResponseDisconnectRequest = "It was disconnect by the disconnecting request";
    public static final String CCDTicketErrorDescriptionFailedSelectProductNotMatch = "Bottlers code failed to selection of product for that did not match";
    public static final String CCDTicketErrorDescriptionFailedSelectProduct = "It failed in the selection of product";

    public CCErrorCocacolaDigitalTicketHelper() {
    }

    public static CCError makeInvalidRequetError(String description) {
        return new CCError(CCError.CCErrorInvalidRequest, description, null);
    }

    public static CCError makeInvalidResponseError(String description) {
        return new CCError(CCError.CCErrorInvalidResponse, description, null);
    }
}
