package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.PaymentStatus
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.time.Instant

/**
 * Pure rules for settling an exchange: what the credit, and any leftover, are
 * worth, and the ledger entries that move the balance. Every id is a
 * deterministic function of the return id, so a retried completion derives
 * identical rows.
 */
object ExchangeSettlementCalculator {

    /** The credit the replacement order actually redeems — the order total is
     *  the ceiling. */
    fun creditUsed(credit: Double, orderTotal: Double): Double =
        OrderReturnCalculator.roundMoney(min(credit, orderTotal.coerceAtLeast(0.0)))

    /** The credit that exceeded the replacement total. */
    fun leftover(credit: Double, orderTotal: Double): Double =
        OrderReturnCalculator.roundMoney((credit - creditUsed(credit, orderTotal)).coerceAtLeast(0.0))

    /** Id of the synthetic credit-redemption payment crediting the replacement
     *  order — deterministic from the return, so a retried completion derives
     *  the same row. */
    fun creditPaymentId(returnId: String): String = deterministicUuid("credit-payment", returnId)

    /** Id of one credit-ledger row for this return, stable across retries. */
    fun ledgerEntryId(kind: CreditLedgerKind, returnId: String): String =
        deterministicUuid("credit-ledger", kind.name, returnId)

    /**
     * The short code printed on the voucher: "C-" followed by the first six
     * letters or digits of the return id, upper-cased.
     */
    fun voucherCode(returnId: String): String =
        "C-" + returnId.filter { it.isLetterOrDigit() }.take(6).uppercase()

    /**
     * Settles a pending exchange whose replacement order totals [orderTotal]
     * against [pending]`.credit`.
     *
     * A leftover is either handed back (recorded as a refund) or, when the
     * customer chose store credit, kept as a voucher naming its holder.
     */
    fun settle(
        pending: PendingExchangeDomain,
        orderTotal: Double,
        completedAt: Instant
    ): ExchangeSettlement {
        val draft = pending.returnDraft

        // Credit is capped at the order total, and a negative total counts as zero. With credit
        // 120 and total 80, used is 80 and left is 40. With total -5, used is 0 and all 120 is
        // left over.
        val used = creditUsed(pending.credit, orderTotal)
        val left = leftover(pending.credit, orderTotal)

        // Any choice other than STORE_CREDIT hands the leftover back. When left is positive,
        // exactly one of the two flags is true; when left is zero, both are false.
        val cashLeftover = left > 0.0 && pending.leftoverChoice != LeftoverMode.STORE_CREDIT
        val storeCreditLeftover = left > 0.0 && !cashLeftover

        // Only a leftover held as store credit leaves a voucher, and it names
        // its holder.
        val voucherCode = if (storeCreditLeftover) voucherCode(draft.id) else null
        val holderPhone = if (storeCreditLeftover) normalizePhone(pending.customerPhone) else null
        val holderName =
            if (storeCreditLeftover) pending.customerName?.trim()?.takeIf { it.isNotEmpty() } else null

        // ISSUE always books the full credit, and SPEND and REFUND are negative. The ledger
        // therefore sums to the voucher balance still held: 120 - 80 = 40 for a store-credit
        // leftover, or 120 - 80 - 40 = 0 when the leftover is refunded.
        val ledger = buildList {
            add(
                CreditLedgerEntryDomain(
                    id = ledgerEntryId(CreditLedgerKind.ISSUE, draft.id),
                    businessId = pending.businessId,
                    kind = CreditLedgerKind.ISSUE,
                    amount = pending.credit,
                    createdBy = draft.returnedBy,
                    createdAt = completedAt,
                    returnId = draft.id,
                    orderId = pending.sourceOrderId,
                    voucherCode = voucherCode,
                    customerPhone = holderPhone,
                    customerName = holderName
                )
            )
            // A zero or negative order total uses no credit, so no zero-amount SPEND row is
            // written.
            if (used > 0.0) {
                add(
                    CreditLedgerEntryDomain(
                        id = ledgerEntryId(CreditLedgerKind.SPEND, draft.id),
                        businessId = pending.businessId,
                        kind = CreditLedgerKind.SPEND,
                        amount = -used,
                        createdBy = draft.returnedBy,
                        createdAt = completedAt,
                        returnId = draft.id,
                        orderId = pending.orderId,
                        voucherCode = voucherCode,
                        customerPhone = holderPhone,
                        customerName = holderName
                    )
                )
            }
            // A leftover handed back to the customer is recorded as a refund.
            if (cashLeftover) add(
                CreditLedgerEntryDomain(
                    id = ledgerEntryId(CreditLedgerKind.REFUND, draft.id),
                    businessId = pending.businessId,
                    kind = CreditLedgerKind.REFUND,
                    amount = -left,
                    createdBy = draft.returnedBy,
                    createdAt = completedAt,
                    returnId = draft.id
                )
            )
        }

        // Only a cash leftover is a refund. A store-credit leftover stays on the ledger as voucher
        // balance.
        val refundAmount = if (cashLeftover) left else 0.0
        val refundMethod = pending.refundMethod

        // A store-credit leftover names its voucher and holder on the return's note.
        val note = if (storeCreditLeftover) {
            // Null parts are dropped rather than printed, giving for example "Store credit
            // C-AB12CD · name · phone" with a blank note.
            listOfNotNull(
                draft.note?.takeIf { it.isNotBlank() },
                "Store credit $voucherCode",
                holderName,
                holderPhone
            ).joinToString(" · ")
        } else {
            draft.note
        }

        // creditAmount is the whole credit issued, not just the part this order used.
        val orderReturn = draft.copy(
            refundAmount = refundAmount,
            refundMethod = refundMethod,
            note = note,
            returnedAt = completedAt,
            exchangeOrderId = pending.orderId,
            exchangeCredit = pending.credit,
            ledger = ledger
        )

        return ExchangeSettlement(
            creditUsed = used,
            leftover = left,
            orderReturn = orderReturn,
            creditPayment = creditPayment(pending, used, orderTotal, completedAt)
        )
    }

    /**
     * The synthetic `STORE_CREDIT` payment that puts the redeemed credit on the
     * replacement order's books, or null when no credit was used.
     */
    fun creditPayment(
        pending: PendingExchangeDomain,
        used: Double,
        orderTotal: Double,
        paidAt: Instant
    ): PaymentDomain? {
        if (used <= 0.0) return null
        // Amount and total are rounded to whole units independently. With total 100.4 and used
        // 79.5, the payment records 100 and 80, with 20 due.
        val paid = used.roundToInt()
        val total = orderTotal.roundToInt()
        // amountDue is floored at zero in case rounding makes paid exceed total.
        return PaymentDomain(
            paymentId = creditPaymentId(pending.returnDraft.id),
            orderId = pending.orderId,
            businessId = pending.businessId,
            totalAmount = total,
            paidAmount = paid,
            remainingAmount = (total - paid).coerceAtLeast(0),
            method = PaymentMethod.STORE_CREDIT,
            status = PaymentStatus.COMPLETED,
            updatedAt = paidAt,
            createdAt = paidAt
        )
    }

}
