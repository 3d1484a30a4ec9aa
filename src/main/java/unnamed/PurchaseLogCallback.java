/*
 * Relays the outcome of a purchase log request to an AsyncCallback. Errors call onFailure and
 * responses call onSuccess, each after the base ApiCallbacks handling and before a fixed log
 * message.
 */
package unnamed;

public final class PurchaseLogCallback extends ApiCallbacks {
    public final AsyncCallback callback;
    
    public PurchaseLogCallback(final AsyncCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onError(final int n, final HttpAsyncTask asyncRequestTask2) {
        super.onError(n, asyncRequestTask2);
        this.callback.onFailure();
        Logger2.log("\u8cfc\u8cb7\u30c8\u30ec\u30fc\u30b7\u30f3\u30b0Log\uff1a\u30ed\u30b0API\u30ea\u30af\u30a8\u30b9\u30c8\u5931\u6557");
    }
    
    @Override
    public void onResponse(final int n, final ApiResponse apiResponse) {
        super.onResponse(n, apiResponse);
        // Success is reported for any response, whatever its content.
        this.callback.onSuccess();
        Logger2.log("\u8cfc\u8cb7\u30c8\u30ec\u30fc\u30b7\u30f3\u30b0Log\uff1a\u30ed\u30b0API\u30ea\u30af\u30a8\u30b9\u30c8\u6210\u529f");
    }
}
