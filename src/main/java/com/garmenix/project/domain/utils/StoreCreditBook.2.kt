package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration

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
    paidVia = paidBy,
    createdAt = paidAt,
    voucherCode = if (phone == null) codes.firstOrNull() else null,
    customerPhone = phone,
    customerName = name,
)

fun storeCreditBook(ledger: List<CreditLedgerEntryDomain>, periodStart: Instant, now: Instant): StoreCreditBook {
    // Entries with neither a phone nor a voucher code are dropped from holders and from every
    // total.
    val credit = ledger.filter { !it.customerPhone.isNullOrBlank() || !it.voucherCode.isNullOrBlank() }
    if (credit.isEmpty()) return StoreCreditBook.Empty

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
        liabilityTotal = owing.sumOf { it.balance },
        holdersOwing = owing.size,
        periodIssued = recent.filter { it.kind == CreditLedgerKind.ISSUE }.sumOf { it.amount },
        periodSpent = -recent.filter { it.kind == CreditLedgerKind.SPEND }.sumOf { it.amount },
        unusedCreditCount = unused.size,
        unusedCreditBalance = unused.sumOf { it.balance },
        holders = holders,
    )
}

private const val MONEY_TOLERANCE = 0.009
