package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.ui.screens.composables.money.MoneyInHandUi

/**
 * UI model for the Accounts tab: net profit → supporting KPIs (incl. profit
 * margin) → trend → per-day breakdown.
 */
data class AccountsDashboardUi(
    val dateLabel: String,
    val money: MoneyInHandUi?,
    /** Filter advisory text. */
    val headline: String,
    /** Whether any filter is active. */
    val filtered: Boolean,
    /** Display name of the active filter, for the hero's filtered label. */
    val filterName: String?,
    val netLabel: String,
    val net: Double,
    val netSubtitle: String,
    val netMargin: Int?,
    val netMarginLabel: String,
    val deltaPill: DeltaPill,
    val spark: List<Double>,
    val kpis: List<KpiUi>,
    val overShort: Double?,
    /** Money moved for the period. */
    val moneyMoved: String? = null,
    /** Non-null when cost-less revenue is in scope. */
    val missingCostText: String? = null,
    val showStartedBanner: Boolean,
    val startedBannerText: String,
    val previousName: String,
    val contextPhrase: String,
    val trend: TrendUi?,
    /** Header title for the daily/hourly breakdown section. */
    val breakdownTitle: String,
    /** Day count of the active period. */
    val dayCount: Int,
    val days: List<DayCardUi>,
    val insights: InsightsUi,
)
