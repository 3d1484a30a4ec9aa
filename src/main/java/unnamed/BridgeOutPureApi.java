/*
 * Configures a bridge API whose config max count is set to 3, and sends each list of strings
 * through a new PurchaseLogClient. The outcome reaches the caller's AsyncCallback through a
 * PurchaseLogCallback wrapper, which calls onSuccess or onFailure.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BridgeOutPureApi extends BaseBridgeApi {
    public static final Companion DEFAULT;
    
    static {
        DEFAULT = new Companion(null);
    }
    
    public BridgeOutPureApi() {
    }
    
    @Override
    public ApiConfig configure(final ApiConfig apiConfig) {
        // Mutates the passed config and returns that same object, not a copy.
        apiConfig.setMaxCount(3);
        return apiConfig;
    }
    
    @Override
    public String getApiName() {
        return "out_puree_api";
    }
    
    @Override
    public void sendRequest(final List<String> list, final AsyncCallback asyncCallback) {
        final PurchaseLogCallback purchaseLogCallback = new PurchaseLogCallback(asyncCallback);
        // Each request builds a fresh client instead of reusing one.
        new PurchaseLogClient().sendLogs(list, purchaseLogCallback);
    }
    
    public static final class Companion
    {
        // The marker argument is never used; it only selects this overload
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
