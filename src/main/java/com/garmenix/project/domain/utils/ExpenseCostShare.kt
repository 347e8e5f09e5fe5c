package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import kotlinx.datetime.LocalDate

/**
 * One calendar day's apportioned slice of an expense's [amount].
 */
data class ExpenseCostShare(
    val date: LocalDate,
    val amount: Double,
    val expense: ExpenseDomain
)
