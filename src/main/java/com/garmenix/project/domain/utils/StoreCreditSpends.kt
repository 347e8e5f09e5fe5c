package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import kotlin.time.Instant

/**
 * Compared against the uppercased reference, so "c-..." also counts as a code.
 */
private const val CODE_PREFIX = "C-"

/**
 * The SPEND ledger entries implied by an order's store-credit payments — one
 * deterministic entry per payment, keyed by the payment id.
 */
fun storeCreditSpendEntries(order: OrderDomain, spentAt: Instant): List<CreditLedgerEntryDomain> =
    order.payment.filterNotNull()
        .filter {
            // Only store-credit payments with a non-blank reference and a positive amount produce
            // entries. Zero or negative payments are skipped.
            it.method == PaymentMethod.STORE_CREDIT &&
                !it.transactionDetails.referenceNumber.isNullOrBlank() &&
                it.paidAmount > 0
        }
        .map { payment ->
            val holder = payment.transactionDetails.referenceNumber.orEmpty()
            // A reference starting with the code prefix is a credit code; anything else is a phone.
            val isCode = holder.uppercase().startsWith(CODE_PREFIX)
            // The id comes from the payment id, so rebuilding for the same order gives the same
            // ids. A spend of 12.5 is stored as -12.5.
            CreditLedgerEntryDomain(
                id = deterministicUuid("store-credit-spend", payment.paymentId),
                businessId = order.businessId,
                kind = CreditLedgerKind.SPEND,
                amount = -payment.paidAmount.toDouble(),
                createdBy = order.userId,
                createdAt = spentAt,
                voucherCode = if (isCode) holder.uppercase() else null,
                customerPhone = if (isCode) null else holder,
                orderId = order.orderId,
                customerName = payment.transactionDetails.notes,
            )
        }
