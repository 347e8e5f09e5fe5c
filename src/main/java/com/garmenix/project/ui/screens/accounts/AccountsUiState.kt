/*
 * Immutable snapshot of the accounts screen, replaced through copy by AccountsScreenModel. The
 * defaults describe an empty screen for today's period, with no filters, no history limit and
 * empty money and credit figures.
 */
package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.PeriodPreset
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.ProfitComparison
import com.garmenix.project.domain.models.ProfitMetrics
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.domain.utils.ResolvedPeriod
import com.garmenix.project.domain.utils.StoreCreditBook
import com.garmenix.project.ui.utils.UiState

/**
 * The default resolvedPeriod is computed from the TODAY preset each time an instance is built with
 * defaults, so its range depends on when that happens.
 */
data class AccountsUiState(
    val loading: Boolean = false,
    val error: String? = null,

    val period: PeriodSelection = PeriodPreset.TODAY.selection,
    val resolvedPeriod: ResolvedPeriod = PeriodResolver.resolve(PeriodPreset.TODAY.selection),

    val selectedFacetFlowId: String? = null,
    val selectedProductId: String? = null,

    val profitMetrics : ProfitMetrics = ProfitMetrics(),
    val comparison : ProfitComparison = ProfitComparison(),

    val isHistoryLimited: Boolean = false,
    val historyWindowDays: Int? = null,

    val moneyInHand: MoneyInHandSnapshot = MoneyInHandSnapshot.empty,
    val storeCredit: StoreCreditBook = StoreCreditBook.empty,
    val event: AccountsEvent? = null,
): UiState
