package com.garmenix.project.domain.models.supabase

/** A customer together with its stats, rank and status. */
data class CustomerSummaryDomain(
    val customer: CustomerDomain,
    val stats: CustomerStatsDomain,
    val rank: Int?,
    val status: CustomerStatus,
)
