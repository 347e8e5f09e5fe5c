/*
 * Sets a produceState value to the store credit kept for an exchange order, looked up by order id
 * in the local credit ledger.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.ProduceStateScope

import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository

internal suspend fun ProduceStateScope<KeptStoreCredit?>.produceKeptCredit(
    creditLedgerLocal: CreditLedgerLocalRepository,
    receiptOrder: OrderDomain,
) {
    value = creditLedgerLocal.keptCreditForExchangeOrder(receiptOrder.orderId)
}
