package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain

/** What settling a started exchange against an order produced. */
data class StartedExchangeSettlement(
    val creditUsed: Double,
    val leftover: Double,
    val ledger: List<CreditLedgerEntryDomain>,
    /** The credit portion of the sale, if any. */
    val creditPayment: PaymentDomain?,
)
