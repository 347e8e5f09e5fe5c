/*
 * Lays out the Accounts dashboard as a top bar above a collapsing summary and a keyed lazy list,
 * with every value taken from the dashboard and scope models and every user action sent through
 * the callbacks object. Three pieces of local state tie the list together: the selected day is
 * shared by the trend chart and the day cards, the insight tab belongs to the insights card, and a
 * flag chooses how many day cards are shown. The period and filter row is built once and shown in
 * both the summary and the list.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.utils.StoreCreditBook
import com.garmenix.project.ui.screens.accounts.AccountsDashboardUi
import com.garmenix.project.ui.screens.composables.common.CollapsingSummaryLayout
import com.garmenix.project.ui.screens.composables.common.FiltersDropdown
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.composables.common.PeriodScopeBar
import com.garmenix.project.ui.screens.composables.common.SetupNudgeBanner
import com.garmenix.project.ui.screens.composables.money.MoneyInHandCard
import com.garmenix.project.ui.screens.composables.money.MoneyInHandCompactBar

/**
 * The dashboard body, pure over [AccountsDashboardUi]:
 * headline → net hero → KPI grid → over/short → money-moved → trend chart → per-day cards →
 * insights. Insight tab state is kept here and resets when the default tab from
 * [AccountsDashboardUi.insights] changes.
 */
@Composable
fun AccountsDashboardContent(
  ui: AccountsDashboardUi,
  scope: AccountsScopeUi,
  showExpenseNudge: Boolean,
  storeCredit: StoreCreditBook = StoreCreditBook.empty,
  callbacks: AccountsDashboardCallbacks,
  listState: LazyListState = rememberLazyListState(),
) {
  val days = ui.days

  // Keyed on the days list, so a new list resets the selection to the first day's date. The
  // selection is null when there are no days, and then no day card is highlighted.
  var selectedDay by remember(days) { mutableStateOf(ui.days.firstOrNull()?.date) }
  // Keyed on the default tab's ordinal, so a change in the enum constant creates a fresh state,
  // while a parent recomposition with the same default keeps the tab the user picked.
  var tab by remember(ui.insights.defaultTab.ordinal) { mutableStateOf(ui.insights.defaultTab) }
  // Not keyed, so this flag survives changes to the data and the scope.
  var showAllDays by remember { mutableStateOf(false) }

  // Whether the first KPI shows any sales; passed on to the insights card.
  val hasSales = ui.kpis.firstOrNull()?.value != "0.00"

  // Period bar with the filter menu, plus the active filter chips; used in the summary and as a list item.
  val scopeRow: @Composable () -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      // The trailing lambda places the filter dropdown inside the period bar.
      PeriodScopeBar(
        selection = scope.selection,
        onSelectionChange = callbacks.onPeriodChange,
        historyWindowDays = scope.historyWindowDays,
        onLockedPeriod = callbacks.onLockedPeriod,
        today = scope.today,
      ) {
        // The badge counts the active chips, and the close lambda is passed on so a menu item can
        // dismiss the menu.
        FiltersDropdown(activeCount = scope.chips.size) { close ->
          AccountsFilterMenuItems(scope.filterMenu, close)
        }
      }
      if (scope.chips.isNotEmpty()) ActiveFilterChips(scope.chips)
    }
  }

  Column(modifier = Modifier.fillMaxSize()) {
    MoneyTopBar(title = "Accounts", subtitle = ui.dateLabel, onBack = callbacks.onBack)

    // The summary shows the compact money bar only when money data exists, and always shows the
    // scope row. The weight makes the list fill the height left under the top bar.
    CollapsingSummaryLayout(
      0,
      listState = listState,
      summary = {
        ui.money?.let { money ->
          MoneyInHandCompactBar(
            data = money,
            onMovements = callbacks.onMovements,
            onCountCash = callbacks.onCountCash,
          )
        }
        scopeRow()
      },
      modifier = Modifier.weight(1f),
      contentPadding =
        PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp),
    ) {
      item(key = "money") {
        // A null money model swaps the full card for a setup prompt, so this item is always
        // present.
        ui.money?.let {
          MoneyInHandCard(
            data = it,
            onCountCash = callbacks.onCountCash,
            onMovements = callbacks.onMovements,
            onCashMovements = callbacks.onCashMovements,
            onMpesaMovements = callbacks.onMpesaMovements,
          )
        } ?: MoneySetupCard(onSetupMoney = callbacks.onSetupMoney)
      }
      // The store-credit owed line, shown only when someone holds store credit.
      if (storeCredit.holders.isNotEmpty()) {
        item(key = "store-credit") {
          StoreCreditOwedRow(book = storeCredit, onClick = callbacks.onStoreCredit)
        }
      }
      // A stable key per item keeps each row's identity and scroll position when optional rows
      // above it appear or disappear.
      item(key = "scope") { scopeRow() }

      if (showExpenseNudge) {
        item(key = "nudge") {
          SetupNudgeBanner(
            icon = Icons.Outlined.Receipt,
            title = "No expenses yet",
            subtitle = "Track your business expenses to see accurate profit numbers here.",
            onAction = callbacks.onOpenExpenses,
            onDismiss = callbacks.onExpenseNudgeDismiss,
          )
        }
      }
      if (ui.showStartedBanner) {
        item(key = "started") {
          InfoBanner(
            title = ui.startedBannerText,
            action = "View ${ui.previousName}",
            onClick = callbacks.onViewPrevious,
          )
        }
      }
      item(key = "headline") { HeadlineText(text = ui.headline) }
      if (ui.filtered) {
        item(key = "filtered") {
          WarningNote(
            text =
              "Showing contribution for ${ui.filterName}. Expenses aren't split by flow or " +
                "product, so they're left out here."
          )
        }
      }
      item(key = "net") {
        NetHeroCard(
          label = ui.netLabel,
          net = ui.net,
          subtitle = ui.netSubtitle,
          margin = ui.netMargin,
          marginLabel = ui.netMarginLabel,
          deltaPill = ui.deltaPill,
          spark = ui.spark,
        )
      }
      // The same expenses callback is handed to the grid for its KPI clicks.
      item(key = "kpis") { KpiGrid(kpis = ui.kpis, onKpiClick = callbacks.onOpenExpenses) }
      // Each of these optional rows is added only when its model is non-null.
      ui.missingCostText?.let { item(key = "missing-cost") { WarningNote(it) } }
      ui.overShort?.let { os ->
        item(key = "overshort") { OverShortRow(data = os, onClick = callbacks.onMovements) }
      }
      ui.moneyMoved?.let { mm -> item(key = "moved") { MoneyMovedLine(data = mm) } }
      // Picking a point on the chart writes the shared selection, so the day card with that date
      // is highlighted too.
      item(key = "trend") {
        TrendCard(
          label = "${ui.netLabel} trend",
          trend = ui.trend,
          selectedDate = selectedDay,
          onSelect = { selectedDay = it },
        )
      }

      // Per-day breakdown.
      item(key = "breakdown-title") {
        // The subtitle picks the singular for one day, so 1 gives "1 day" and 3 gives "3 days".
        SectionTitle(
          title = ui.breakdownTitle,
          subtitle = "${ui.dayCount} ${if (ui.dayCount == 1) "day" else "days"}",
        )
      }
      // With the flag off, only the first five days get cards. For example, 8 days show 5 cards.
      val visibleDays = if (showAllDays) ui.days else ui.days.take(5)
      item(key = "days") {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
          visibleDays.forEach { day ->
            DayCard(day = day, selected = day.date == selectedDay, onClick = { selectedDay = day.date })
          }
        }
      }
      // The full-breakdown button appears only when the days list has more than five entries,
      // which is when some days were cut above.
      if (ui.days.size > 5) {
        item(key = "breakdown-all") {
          DashedButton(
            text = "View full breakdown · ${ui.dayCount} days",
            onClick = callbacks.onViewAllBreakdown,
          )
        }
      }

      // The tab lives in this composable, so the card reports tab changes back instead of holding
      // its own state.
      item(key = "insights") {
        InsightsCard(
          data = ui.insights,
          activeTab = tab,
          hasSales = hasSales,
          onTabChange = { tab = it },
          onViewAll = callbacks.onViewAllInsights,
        )
      }
    }
  }
}
