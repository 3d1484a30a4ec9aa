package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.pay.Card

// Orders cards by card type, lowest first
internal class CardTypeComparator : Comparator<Card?> {
    /**
     * compareValues ranks null lowest, so null cards or card types sort first.
     */
    override fun compare(o1: Card?, o2: Card?) = compareValues(o1?.cardInfo?.cardType, o2?.cardInfo?.cardType)
}
