package jp.co.galrevik.vmapp.api.model.user;

import unnamed.j61;
import unnamed.k61;

/**
 * No explicit codes are given, so ordinal() follows declaration order and reordering the constants
 * changes it.
 */
public enum MultipaymentStatus {
    MultipaymentOn,
    MultipaymentOff,
    NotMultipayment;

    public static j61<MultipaymentStatus> getEntries() {
        return ENTRIES;
    }

    private static final j61 ENTRIES = k61.a(values());
}
