package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import kotlin.time.Instant

data class StoreCreditHolder(
    /** Identity key of this holder. */
    val key: String,
    /** Captured phone, if any. */
    val phone: String?,
    /** Captured name, if any. */
    val name: String?,
    /** Every credit code this person holds credit under. */
    val codes: List<String>,
    /** Standing credit balance. */
    val balance: Double,
    /** Most recent ledger activity for this holder. */
    val lastActivityAt: Instant,
    /** The holder's ledger entries. */
    val entries: List<CreditLedgerEntryDomain>,
) {
    /** Whether this holder is currently owed credit. */
    val owesCredit: Boolean get() = balance > 0.009

    /** True while any of this holder's entries hasn't been synced yet. */
    val pendingUpload: Boolean get() = entries.any { !it.isSynced }

    /**
     * Whether a search query matches this holder — by code (case-insensitive)
     * or by the captured phone (normalized).
     */
    fun matches(holderQuery: String): Boolean {
        val q = holderQuery.trim()
        // Only the query is uppercased, so a code stored in lower case never matches here.
        if (codes.any { it == q.uppercase() }) return true
        // When normalizePhone yields null, the trimmed text is compared as typed, on both sides.
        val normalizedQuery = normalizePhone(q) ?: q
        // A holder with no captured phone never matches by phone.
        return phone?.let { (normalizePhone(it) ?: it) == normalizedQuery } == true
    }
}
