package unnamed;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.wallet.BalanceInquiryInfo;

/**
 * What the connected screen shows about the wallet after the balance inquiry made on connect:
 * the balance, an HTTP error or a maintenance.
 */
public abstract class VendingState {
    private VendingState() {
    }

    public static final class BalanceState extends VendingState {
        public final BalanceInquiryInfo balanceInfo;

        public BalanceState(BalanceInquiryInfo balanceInfo) {
            this.balanceInfo = balanceInfo;
        }

        public BalanceInquiryInfo getBalanceInfo() {
            return balanceInfo;
        }
    }

    public static final class ErrorState extends VendingState {
        public final int httpStatus;

        public ErrorState(int httpStatus) {
            this.httpStatus = httpStatus;
        }

    }

    public static final class MaintenanceState extends VendingState {
        public final MaintenanceType maintenanceType;

        public MaintenanceState(MaintenanceType maintenanceType) {
            this.maintenanceType = maintenanceType;
        }

    }
}
