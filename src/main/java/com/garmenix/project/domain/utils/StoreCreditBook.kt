package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration

// ============================================================
// The seller's store-credit book: totals owed, credit given and
// spent, unused credit, and the individual holders.
// ============================================================

data class StoreCreditBook(
    val totalOwed: Double,
    val holdersOwed: Int,
    val givenSince: Double,
    val spentSince: Double,
    val unusedCount: Int,
    val unusedAmount: Double,
    val holders: List<StoreCreditHolder>,
) {
    companion object {
        /**
         * All totals zero and no holders; one shared value for a book with nothing recorded.
         */
        val empty = StoreCreditBook(0.0, 0, 0.0, 0.0, 0, 0.0, emptyList())
    }
}

private val UNUSED_AFTER: Duration = 90.toDuration(DurationUnit.DAYS)

/**
 * Refunds are stored as negative amounts. The voucher code is attached only when the holder has no
 * phone, so the entry groups under the code key.
 */
fun StoreCreditHolder.paybackEntry(
    id: String,
    businessId: String,
    amount: Double,
    paidBy: String,
    paidAt: Instant,
) = CreditLedgerEntryDomain(
    id = id,
    businessId = businessId,
    kind = CreditLedgerKind.REFUND,
    amount = -amount,
    createdBy = paidBy,
    createdAt = paidAt,
    voucherCode = if (phone == null) codes.firstOrNull() else null,
    customerPhone = phone,
    customerName = name,
)

fun storeCreditBook(ledger: List<CreditLedgerEntryDomain>, periodStart: Instant, now: Instant): StoreCreditBook {
    // Entries with neither a phone nor a voucher code are dropped from holders and from every
    // total.
    val credit = ledger.filter { !it.customerPhone.isNullOrBlank() || !it.voucherCode.isNullOrBlank() }
    if (credit.isEmpty()) return StoreCreditBook.empty

    // Lets code-only entries join the holder of the phone once seen with that code. If a code
    // appears with several phones, the last in ledger order wins.
    val phoneByCode = credit
        .filter { !it.voucherCode.isNullOrBlank() && !it.customerPhone.isNullOrBlank() }
        .associate { it.voucherCode!!.uppercase() to (it.customerPhone.normalizePhone() ?: it.customerPhone!!) }

    // Holders are keyed by normalized phone, else by the phone linked to their voucher code, else by the code.
    val holders = credit
        .groupBy { entry ->
            val phone = entry.customerPhone
            if (!phone.isNullOrBlank()) phone.normalizePhone() ?: phone
            else phoneByCode[entry.voucherCode!!.uppercase()] ?: entry.voucherCode.uppercase()
        }
        .map { (key, entries) ->
            val sorted = entries.sortedByDescending { it.createdAt }
            // Sorted newest first, so phone and name come from the latest non-blank values.
            // groupBy never yields an empty group, so first() has an element.
            StoreCreditHolder(
                key = key,
                phone = sorted.firstNotNullOfOrNull { it.customerPhone?.takeIf(String::isNotBlank) },
                name = sorted.firstNotNullOfOrNull { it.customerName?.takeIf(String::isNotBlank) },
                codes = sorted.mapNotNull { it.voucherCode?.uppercase() }.distinct(),
                balance = entries.sumOf { it.amount },
                lastActivityAt = sorted.first().createdAt,
                entries = sorted,
            )
        }
        .sortedWith(compareByDescending<StoreCreditHolder> { it.owesCredit }.thenByDescending { it.lastActivityAt })

    val owing = holders.filter { it.owesCredit }
    // Inclusive: exactly 90 days since last activity counts as unused.
    val unused = owing.filter { now - it.lastActivityAt >= UNUSED_AFTER }
    // Period totals count every entry since periodStart, whatever its holder's balance. REFUND
    // entries count in neither total.
    val recent = credit.filter { it.createdAt >= periodStart }

    return StoreCreditBook(
        totalOwed = owing.sumOf { it.balance },
        holdersOwed = owing.size,
        givenSince = recent.filter { it.kind == CreditLedgerKind.ISSUE }.sumOf { it.amount },
        spentSince = -recent.filter { it.kind == CreditLedgerKind.SPEND }.sumOf { it.amount },
        unusedCount = unused.size,
        unusedAmount = unused.sumOf { it.balance },
        holders = holders,
    )
}

private const val MONEY_TOLERANCE = 0.009
