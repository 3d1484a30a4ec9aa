/*
 * Checked exception carrying the maintenance type the API reported, which may be null; the message
 * embeds the type through string concatenation, so a null type reads "maintenance: null".
 */
package unnamed;

import androidx.annotation.Nullable;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;

/**
 * API がメンテナンス中と答えたことを表す例外。
 */
public class MaintenanceException extends Exception {

    @Nullable
    private final MaintenanceType maintenanceType;

    public MaintenanceException(@Nullable MaintenanceType maintenanceType) {
        super("maintenance: " + maintenanceType);
        this.maintenanceType = maintenanceType;
    }

    @Nullable
    public MaintenanceType getMaintenanceType() {
        return maintenanceType;
    }
}
