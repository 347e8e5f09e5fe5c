package com.garmenix.project.ui.screens.composables.accounts.dashboard

import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.ui.screens.accounts.InsightTab
import kotlinx.datetime.LocalDate

/**
 * Bundles all screen-level UI callbacks so callers pass one object
 * instead of 14 individual parameters.
 *
 * Period changes are reported through a single [onPeriodChange] handler that receives
 * the full [PeriodSelection].
 */
data class AccountsDashboardCallbacks(
    val onBack: () -> Unit,
    val onCountCash: () -> Unit,
    val onMovements: () -> Unit,
    val onCashMovements: () -> Unit,
    val onMpesaMovements: () -> Unit,
    val onSetupMoney: () -> Unit,
    val onPeriodChange: (PeriodSelection) -> Unit,
    val onLockedPeriod: (lockedDate: LocalDate) -> Unit,
    val onViewPrevious: () -> Unit,
    val onOpenExpenses: () -> Unit,
    val onExpenseNudgeDismiss: () -> Unit,
    val onViewAllBreakdown: () -> Unit,
    val onViewAllInsights: (InsightTab?) -> Unit,
    val onStoreCredit: () -> Unit = {},
)
