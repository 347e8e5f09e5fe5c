package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.KeptStoreCredit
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

/**
 * The store credit an exchange kept, read from that exchange's own ledger lines: the latest ISSUE
 * carrying a voucher code names it, and every line under that code (the ISSUE, plus the SPEND of
 * what the order used when the voucher sat on the return) adds up to the amount kept. Null when no
 * voucher was issued or nothing is left on it.
 */
fun keptStoreCredit(exchangeLedger: List<CreditLedgerEntryDomain>): KeptStoreCredit? {
    val issue = keptIssue(exchangeLedger) ?: return null
    val code = issue.voucherCode!!.uppercase()
    val holder = storeCreditBook(
        exchangeLedger.filter { it.voucherCode?.uppercase() == code },
        issue.createdAt,
        issue.createdAt,
    ).holders.firstOrNull() ?: return null
    if (holder.balance <= MONEY_TOLERANCE) return null
    return KeptStoreCredit(
        amount = holder.balance,
        code = code,
        phone = holder.phone,
        name = holder.name,
    )
}

/**
 * Brings a kept credit up to date with its holder's whole [businessLedger]: the balance the holder
 * has now, and every use of the holder's credit (spent, paid back or expired) made since the credit
 * was kept on other receipts than this exchange's. A holder no longer found leaves it unchanged.
 */
fun KeptStoreCredit.withLaterActivity(
    exchangeLedger: List<CreditLedgerEntryDomain>,
    businessLedger: List<CreditLedgerEntryDomain>,
    now: Instant,
): KeptStoreCredit {
    val holder = storeCreditBook(businessLedger, now, now).holders.firstOrNull { code in it.codes }
        ?: return this
    val keptAt = keptIssue(exchangeLedger)?.createdAt ?: return this
    val exchangeIds = exchangeLedger.mapTo(HashSet()) { it.id }
    return copy(
        holderBalance = holder.balance,
        laterUses = holder.entries
            .filter { it.kind != CreditLedgerKind.ISSUE && it.id !in exchangeIds && it.createdAt >= keptAt }
            .sortedBy { it.createdAt },
    )
}

/** The latest voucher-carrying ISSUE among an exchange's ledger lines. */
private fun keptIssue(exchangeLedger: List<CreditLedgerEntryDomain>): CreditLedgerEntryDomain? =
    exchangeLedger
        .filter { it.kind == CreditLedgerKind.ISSUE && !it.voucherCode.isNullOrBlank() }
        .maxByOrNull { it.createdAt }
