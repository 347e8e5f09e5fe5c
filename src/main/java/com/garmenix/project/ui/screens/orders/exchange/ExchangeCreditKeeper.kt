/*
 * Handles a pending exchange when its order is about to be deleted. promptBeforeDelete runs first
 * and either returns data for a keep-credit prompt or cancels the exchange and returns null; that
 * prompt is then passed to keep, which reuses its orderId and startedBy. Both paths cancel through
 * the local repository, and only a successful keep requests a sync push.
 */
package com.garmenix.project.ui.screens.orders.exchange

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.PendingExchangeDomain
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.ExchangeSettlementCalculator
import com.garmenix.project.domain.utils.realCustomerName

class ExchangeCreditKeeper(
    private val exchangeLocal: ExchangeLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) {
    /**
     * Fetches the store credit that may be kept for [orderId].
     * Returns null when there is nothing to save; a pending exchange without recorded credit is cancelled.
     */
    suspend fun promptBeforeDelete(orderId: String, businessId: String): ExchangeCreditPromptUi? {
        val pending: PendingExchangeDomain = exchangeLocal.getPendingExchange(orderId) ?: return null
        // Credit is offered only for a recorded return with credit above zero; credit 0.0, or an
        // unrecorded return with credit 50.0, both cancel here.
        if (!pending.returnRecorded || pending.credit <= 0.0) {
            exchangeLocal.cancelExchange(
                orderId = orderId,
                customerName = null,
                customerPhone = null,
                cancelledBy = pending.returnDraft.returnedBy,
            )
            return null
        }
        // The code comes from the return draft id; a null phone, or a name that realCustomerName
        // rejects, becomes an empty string.
        return ExchangeCreditPromptUi(
            orderId = orderId,
            businessId = businessId,
            credit = pending.credit,
            code = ExchangeSettlementCalculator.voucherCode(pending.returnDraft.id),
            customerName = pending.customerName.realCustomerName().orEmpty(),
            customerPhone = pending.customerPhone.orEmpty(),
            startedBy = pending.returnDraft.returnedBy,
        )
    }

    /**
     * Cancels the pending exchange while keeping its credit for the customer,
     * and requests a sync push when that succeeds.
     */
    suspend fun keep(
        prompt: ExchangeCreditPromptUi,
        customerName: String?,
        customerPhone: String?,
        userId: String?,
    ): DataResult<Unit> {
        // Input is trimmed and blanks are dropped, so " Ann " becomes "Ann" and "  " becomes null;
        // a null or blank userId falls back to prompt.startedBy.
        val result = exchangeLocal.cancelExchange(
            orderId = prompt.orderId,
            customerName = customerName?.trim()?.takeIf { it.isNotBlank() },
            customerPhone = customerPhone?.trim()?.takeIf { it.isNotBlank() },
            cancelledBy = userId?.takeIf { it.isNotBlank() } ?: prompt.startedBy,
        )

        if (result is DataResult.Success) {
            backgroundSyncManager.requestPushNow("exchange-credit-kept")
        }
        return result
    }
}
