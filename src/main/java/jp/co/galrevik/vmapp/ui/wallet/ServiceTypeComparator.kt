package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.pay.Card

// Orders cards by service type, highest first
class ServiceTypeComparator : Comparator<Card?> {
    /**
     * Arguments are swapped for descending order, so null cards or service types sort last.
     */
    override fun compare(o1: Card?, o2: Card?) = compareValues(o2?.serviceType, o1?.serviceType)
}
