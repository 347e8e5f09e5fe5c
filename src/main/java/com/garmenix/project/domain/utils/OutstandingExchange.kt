package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.models.ReturnOutcome
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentDomain

/**
 * An outstanding exchange is a pair: a return with outcome = EXCHANGE ([OrderReturnDomain]) and
 * the new exchange order that carries the replacement items. It is rebuilt from the return, the
 * credit ledger and the exchange order's payments.
 *
 * Pure computation, no DI.
 */
object OutstandingExchange {

    /**
     * @param exchangeOrderId the id of the new order carrying replacement items (the
     *   `exchangeOrderId` the return cites).
     * @param exchangeOrderStatus that order's status, or null if it is not known.
     * @param returns the returns to look for the exchange in.
     * @param ledger credit ledger entries.
     * @param payments the exchange order's payments.
     * @param requireOpenOrder when true, nothing is owed unless the exchange order is known and
     *   not yet completed.
     * @return the owed exchange, or null when none.
     */
    fun rebuild(
        exchangeOrderId: String,
        exchangeOrderStatus: OrderStatus?,
        returns: List<OrderReturnDomain>,
        ledger: List<CreditLedgerEntryDomain>,
        payments: List<PaymentDomain>,
        requireOpenOrder: Boolean = true,
    ): PendingExchangeDomain? {
        // Only an exchange order that is known and still open can have an exchange owed.
        if (requireOpenOrder && (exchangeOrderStatus == null ||
                    exchangeOrderStatus == OrderStatus.COMPLETED)
        ) {
            // With requireOpenOrder false, the status is ignored entirely, so a completed or
            // unknown exchange order can still yield an owed exchange.
            return null
        }

        // The latest exchange return tied to this exchange order that left credit behind.
        val exchange = returns.lastOrNull {
            // "Latest" means last in list order, so the order of the given returns decides which
            // one wins when several match. A return with zero credit leaves nothing owed.
            it.outcome == ReturnOutcome.EXCHANGE &&
                    it.exchangeOrderId == exchangeOrderId &&
                    it.exchangeCredit > 0.0
        } ?: return null

        // Settled once a non-issue ledger entry exists for this return (or for the exchange order
        // when the entry has no return), or once the credit payment was recorded.
        val isSettled =
            ledger.any {
                // Any entry kind other than ISSUE settles the return. An entry without a returnId
                // settles it only through a matching order id.
                it.kind != CreditLedgerKind.ISSUE &&
                        (it.returnId == exchange.id ||
                                (it.returnId == null && it.orderId == exchangeOrderId))
            } ||
                    payments.any { it.paymentId == ExchangeSettlementCalculator.creditPaymentId(exchange.id) }
        // A recorded credit payment settles the exchange even when no ledger entry exists.
        if (isSettled) return null

        // The ledger issue for this return supplies the customer's contact details.
        val issue = ledger.firstOrNull {
            // When no issue entry exists, the customer phone and name stay null.
            it.kind == CreditLedgerKind.ISSUE && it.returnId == exchange.id
        }

        // totalAmount is the whole exchange credit, which the filter above keeps above zero.
        return PendingExchangeDomain(
            orderId = exchangeOrderId,
            businessId = exchange.businessId,
            sourceOrderId = exchange.orderId,
            returnDraft = exchange,
            credit = exchange.exchangeCredit,
            createdAt = exchange.returnedAt,
            customerPhone = issue?.customerPhone,
            customerName = issue?.customerName,
            returnRecorded = true,
        )
    }
}
