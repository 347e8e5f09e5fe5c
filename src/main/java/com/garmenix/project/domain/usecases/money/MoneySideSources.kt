/*
 * Bundles orders, returns and credit ledger entries with an optional history window into one value
 * visible only inside this module.
 */
package com.garmenix.project.domain.usecases.money

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.HistoryWindowDomain
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.supabase.OrderDomain

/**
 * Only window may be null; the three lists are non-null but can be empty.
 */
internal data class MoneySideSources(
    val orders: List<OrderDomain>,
    val returns: List<OrderReturnDomain>,
    val ledger: List<CreditLedgerEntryDomain>,
    val window: HistoryWindowDomain?,
)
