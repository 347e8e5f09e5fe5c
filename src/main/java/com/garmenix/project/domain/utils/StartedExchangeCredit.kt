package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.PendingExchangeDomain
import kotlin.time.Instant

/**
 * The ledger entries a started exchange produces along the way.
 *
 *  - The ISSUE entry behind the held credit from the returned items,
 *  - the SPEND of what the order used, and for any balance either a REFUND or
 *    the entries moving it off the return onto the order as store credit.
 *
 * Every id is deterministic, so re-running these builders reproduces the same
 * entries.
 */
object StartedExchangeCredit {

    /**
     * The started return draft, linked to the exchange order and carrying the
     * held credit and its ISSUE entry.
     */
    fun startedReturn(pending: PendingExchangeDomain, customerId: String?): OrderReturnDomain {
        val draft = pending.returnDraft
        val entries = buildList {
            // Zero or negative credit produces no ISSUE, so the draft carries an empty entry list.
            if (pending.credit > 0.0) {
                add(
                    CreditLedgerEntryDomain(
                        id = ExchangeSettlementCalculator.ledgerEntryId(
                            CreditLedgerKind.ISSUE, draft.id
                        ),
                        businessId = pending.businessId,
                        kind = CreditLedgerKind.ISSUE,
                        amount = pending.credit,
                        createdBy = draft.returnedBy,
                        createdAt = draft.returnedAt,
                        customerId = customerId,
                        returnId = draft.id,
                        orderId = pending.sourceOrderId,
                        customerName = pending.customerName?.clean(),
                    )
                )
            }
        }
        // leftoverValue starts as the whole held credit, before any of it is spent on the order.
        // The draft keeps its source order; the exchange order is linked as exchangeOrderId.
        return draft.copy(
            exchangeOrderId = pending.orderId,
            exchangeCredit = pending.credit,
            ledger = entries,
        )
    }

    /**
     * The financial consequences of settling [pending] against [orderTotal]:
     *  - a SPEND of the credit the order used, if any,
     *  - and for any leftover, either a REFUND (unless it is kept as store
     *    credit) or the entries keeping it as store credit bound to the order
     */
    fun settle(
        pending: PendingExchangeDomain,
        orderTotal: Double,
        settledBy: String,
        customerId: String?,
        settledAt: Instant,
    ): StartedExchangeSettlement {
        // Every id below derives from the return draft id, so settling the same pending exchange
        // again yields the same ids.
        val returnId = pending.returnDraft.id
        val used = ExchangeSettlementCalculator.creditUsed(pending.credit, orderTotal)
        val leftoverValue = ExchangeSettlementCalculator.leftover(pending.credit, orderTotal)
        // A positive leftover is refunded for every leftoverChoice except STORE_CREDIT.
        val refunding = leftoverValue > 0.0 &&
            pending.leftoverChoice != LeftoverMode.STORE_CREDIT

        val ledger = buildList {
            // Ledger amounts are signed. ISSUE is positive, while SPEND and REFUND are recorded as
            // negatives.
            if (used > 0.0) {
                add(
                    heldEntry(
                        pending = pending,
                        id = ExchangeSettlementCalculator.ledgerEntryId(
                            CreditLedgerKind.SPEND, returnId
                        ),
                        kind = CreditLedgerKind.SPEND,
                        amount = -used,
                        actorId = settledBy,
                        customerId = customerId,
                        at = settledAt,
                    )
                )
            }
            when {
                // The when branches make REFUND and the keep pair exclusive. With no leftover,
                // neither is added, and with nothing used as well, the ledger is empty.
                refunding -> add(
                    heldEntry(
                        pending = pending,
                        id = ExchangeSettlementCalculator.ledgerEntryId(
                            CreditLedgerKind.REFUND, returnId
                        ),
                        kind = CreditLedgerKind.REFUND,
                        amount = -leftoverValue,
                        actorId = settledBy,
                        customerId = customerId,
                        at = settledAt,
                    ).copy(refundMethod = pending.refundMethod)
                )

                leftoverValue > 0.0 -> addAll(
                    keepEntries(
                        pending = pending,
                        leftoverValue = leftoverValue,
                        customerName = pending.customerName,
                        customerPhone = pending.customerPhone,
                        actorId = settledBy,
                        customerId = customerId,
                        at = settledAt,
                    )
                )
            }
        }
        val payment = ExchangeSettlementCalculator.creditPayment(
            pending = pending,
            used = used,
            orderTotal = orderTotal,
            paidAt = settledAt,
        )
        return StartedExchangeSettlement(used, leftoverValue, ledger, payment)
    }

    /**
     * Keep [pending]'s whole credit as store credit under
     * [customerName]/[customerPhone]; empty when there is no credit.
     */
    fun keepAsStoreCredit(
        pending: PendingExchangeDomain,
        customerName: String?,
        customerPhone: String?,
        keptBy: String,
        customerId: String?,
        keptAt: Instant,
    ): List<CreditLedgerEntryDomain> {
        // Nothing is spent here, so the whole credit, not a leftover, is moved onto the order.
        return if (pending.credit > 0.0) keepEntries(
            pending = pending,
            leftoverValue = pending.credit,
            customerName = customerName,
            customerPhone = customerPhone,
            actorId = keptBy,
            customerId = customerId,
            at = keptAt,
        ) else emptyList()
    }

    /** The id of the SPEND that annuls the return charge ahead of a keep */
    fun movedEntryId(returnId: String) = deterministicUuid("credit-ledger", "MOVE", returnId)

    /** The id of the ISSUE that replaces it on the order. */
    fun keptEntryId(returnId: String) = deterministicUuid("credit-ledger", "KEEP", returnId)

    /**
     * The two entries that move a leftover off the return charge: a SPEND that
     * zeroes it for that return, and the kept ISSUE on the order.
     */
    private fun keepEntries(
        pending: PendingExchangeDomain,
        leftoverValue: Double,
        customerName: String?,
        customerPhone: String?,
        actorId: String,
        customerId: String?,
        at: Instant,
    ): List<CreditLedgerEntryDomain> {
        val returnId = pending.returnDraft.id
        // The SPEND zeroes the charge on the return and the ISSUE recreates the same amount on the
        // order with a voucher code, so the balance is moved, not changed. The SPEND takes the
        // MOVE id rather than the SPEND id from settle, because one settlement can hold both.
        return listOf(
            heldEntry(
                pending = pending,
                id = movedEntryId(returnId),
                kind = CreditLedgerKind.SPEND,
                amount = -leftoverValue,
                actorId = actorId,
                customerId = customerId,
                at = at,
            ),
            CreditLedgerEntryDomain(
                id = keptEntryId(returnId),
                businessId = pending.businessId,
                kind = CreditLedgerKind.ISSUE,
                amount = leftoverValue,
                createdBy = actorId,
                createdAt = at,
                customerId = customerId,
                voucherCode = ExchangeSettlementCalculator.voucherCode(returnId),
                orderId = pending.orderId,
                customerPhone = customerPhone.normalizePhone(),
                customerName = customerName?.clean(),
            ),
        )
    }

    /** A ledger entry tied to the exchange order. */
    private fun heldEntry(
        pending: PendingExchangeDomain,
        id: String,
        kind: CreditLedgerKind,
        amount: Double,
        actorId: String,
        customerId: String?,
        at: Instant,
    ) = CreditLedgerEntryDomain(
        id = id,
        businessId = pending.businessId,
        kind = kind,
        amount = amount,
        createdBy = actorId,
        createdAt = at,
        customerId = customerId,
        orderId = pending.orderId,
        customerName = pending.customerName?.clean(),
    )

    /**
     * Blank or whitespace-only names become null rather than an empty string.
     */
    private fun String.clean(): String? = trim().takeIf { it.isNotEmpty() }
}
