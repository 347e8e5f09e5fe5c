package com.garmenix.project.domain.models

data class KeptStoreCredit(
    val amount: Double,
    val code: String,
    val phone: String? = null,
    val name: String? = null,
    /** Store credit remaining on the account now. */
    val holderBalance: Double = amount,
    /** Uses of the parent's credits on OTHER receipts since this one. */
    val laterUses: List<CreditLedgerEntryDomain> = emptyList(),
) {
    /**
     * Balances at or below 0.009 count as used up, so a Double rounding leftover like 0.004 does
     * not keep credit open.
     */
    val isUsedUp: Boolean get() = holderBalance <= 0.009
    /** True once any of the parent's credits have been used (on a later purchase, or
     *  refunded out as cash) — the receipt's figures are then no longer the live balance. */
    val changedSince: Boolean get() = laterUses.isNotEmpty()
}
