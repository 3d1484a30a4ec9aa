/*
 * A three-state multi-payment flag with no codes attached. getEntries exposes the constants as a
 * Kotlin EnumEntries list built from values().
 */
package jp.co.galrevik.vmapp.api.model.user;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MultipaymentStatus {
    MultipaymentOn,
    MultipaymentOff,
    NotMultipayment;

    public static EnumEntries<MultipaymentStatus> getEntries() {
        return ENTRIES;
    }

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
