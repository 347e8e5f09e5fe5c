/*
 * Renders the accounts dashboard as a wide desktop layout from a prepared AccountsDashboardUi, the
 * period and filter scope, and a set of callbacks. A top bar holds the period and filter controls.
 * Below it is a scrolling body with two rows: a fixed-width money column beside the headline, net
 * figure and KPIs, then a row that splits the trend chart, the day breakdown and the insights. The
 * only local state is the selected day, which the trend chart and the day cards share, and the
 * active insights tab. Every user action goes to a callback, and nothing here changes ui or scope.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.utils.StoreCreditBook
import com.garmenix.project.ui.screens.accounts.AccountsDashboardUi
import com.garmenix.project.ui.screens.composables.common.DesktopCard
import com.garmenix.project.ui.screens.composables.common.DesktopTopBar
import com.garmenix.project.ui.screens.composables.common.FiltersDropdown
import com.garmenix.project.ui.screens.composables.common.PeriodScopeBar
import com.garmenix.project.ui.screens.composables.common.SetupNudgeBanner
import com.garmenix.project.ui.screens.composables.money.MoneyInHandCard
import com.garmenix.project.ui.theme.oraSemanticColors

/* ─────────────────────────────  DESKTOP  ───────────────────────────── */

@Composable
fun AccountsDesktopContent(
    ui: AccountsDashboardUi,
    scope: AccountsScopeUi,
    showExpenseNudge: Boolean,
    callbacks: AccountsDashboardCallbacks,
    storeCredit: StoreCreditBook = StoreCreditBook.empty,
) {
    val colors = oraSemanticColors()
    val days = ui.days
    // Keyed on days, so a new day list resets the selection to its first date. An empty list gives
    // null, and then no day card is highlighted.
    var selectedDay by remember(days) { mutableStateOf(ui.days.firstOrNull()?.date) }
    // Keyed on the default tab, so a new default from the data replaces a tab the user picked
    // earlier.
    var tab by remember(ui.insights.defaultTab) { mutableStateOf(ui.insights.defaultTab) }
    // The first KPI decides whether there were any sales in the period.
    val hasSales = ui.kpis.firstOrNull()?.value != "0.00"
    Column(Modifier.fillMaxSize()) {
        // The top bar carries the period picker and the filter menu.
        DesktopTopBar(title = "Accounts", subtitle = ui.dateLabel, onBack = callbacks.onBack) {
            PeriodScopeBar(
                selection = scope.selection,
                onSelectionChange = callbacks.onPeriodChange,
                historyWindowDays = scope.historyWindowDays,
                onLockedPeriod = callbacks.onLockedPeriod,
                modifier = Modifier.width(260.dp),
                today = scope.today,
            )
            // The badge count and the chip row below both come from scope.chips, so they always
            // agree.
            FiltersDropdown(activeCount = scope.chips.size) {
                AccountsFilterMenuItems(scope.filterMenu, it)
            }
        }
        // The padding comes after verticalScroll, so the 32 dp margin scrolls with the content
        // instead of staying fixed.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed 400 dp column holds the money figures, which are current rather than
                // tied to the period, as the note at the end of the right column says.
                Column(
                    Modifier.width(400.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // When there is no money data yet, a setup card that calls onSetupMoney takes
                    // the place of the live card.
                    ui.money?.let { money ->
                        MoneyInHandCard(
                            data = money,
                            onCountCash = callbacks.onCountCash,
                            onMovements = callbacks.onMovements,
                            onCashMovements = callbacks.onCashMovements,
                            onMpesaMovements = callbacks.onMpesaMovements,
                        )
                    } ?: MoneySetupCard(callbacks.onSetupMoney)
                    // Only rendered once a credit-sale customer exists.
                    if (storeCredit.holders.isNotEmpty()) {
                        StoreCreditOwedRow(storeCredit, callbacks.onStoreCredit)
                    }
                }
                // Weight 1f fills the rest of the row, after the 400 dp column and the 20 dp gap.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (scope.chips.isNotEmpty()) {
                        ActiveFilterChips(scope.chips)
                    }
                    // Expenses are not split by flow or product, so a filtered view shows
                    // contribution only, and this note says so.
                    if (ui.filtered) {
                        WarningNote(
                            "Showing contribution for ${ui.filterName}. Expenses aren't split by " +
                                "flow or product, so they're left out here.",
                        )
                    }
                    if (showExpenseNudge) {
                        SetupNudgeBanner(
                            icon = Icons.Outlined.Receipt,
                            title = "No expenses yet",
                            subtitle = "Track your business expenses to see accurate profit numbers here.",
                            onAction = callbacks.onOpenExpenses,
                            onDismiss = callbacks.onExpenseNudgeDismiss,
                        )
                    }
                    if (ui.showStartedBanner) {
                        InfoBanner(ui.startedBannerText, "View ${ui.previousName}", callbacks.onViewPrevious)
                    }
                    HeadlineText(ui.headline)
                    // The delta pill and the sparkline come from ui unchanged, so this card
                    // formats nothing itself.
                    NetHeroCard(
                        label = ui.netLabel,
                        net = ui.net,
                        subtitle = ui.netSubtitle,
                        margin = ui.netMargin,
                        marginLabel = ui.netMarginLabel,
                        deltaPill = ui.deltaPill,
                        spark = ui.spark,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        // Each tile gets weight 1f, so the tiles share the row width equally.
                        // Every tile opens expenses, whichever KPI it shows.
                        ui.kpis.forEach { kpi ->
                            KpiTile(
                                modifier = Modifier.weight(1f),
                                kpi = kpi,
                                onClick = callbacks.onOpenExpenses,
                            )
                        }
                    }
                    // Each of these three rows appears only when its value is non-null.
                    ui.missingCostText?.let { WarningNote(it) }
                    ui.overShort?.let { OverShortRow(it, callbacks.onMovements) }
                    ui.moneyMoved?.let { MoneyMovedLine(it) }
                    Text(
                        text = "Money in hand is always \"now\" and ignores the period and filters.",
                        color = colors.muted,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The weights 1.5, 1.1 and 1.1 add up to 3.7. That gives the trend about 40.5% of
                // the width left after the two 20 dp gaps, and each other card about 29.7%.
                Column(Modifier.weight(1.5f)) {
                    // Picking a date here writes selectedDay, which also moves the highlight among
                    // the day cards.
                    TrendCard(
                        label = "${ui.netLabel} trend",
                        trend = ui.trend,
                        selectedDate = selectedDay,
                        onSelect = { selectedDay = it },
                    )
                }
                DesktopCard(Modifier.weight(1.1f)) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        SectionTitle(
                            ui.breakdownTitle,
                            "${ui.dayCount} ${if (ui.dayCount == 1) "day" else "days"}",
                        )
                        // Shows at most five days; the button opens the full breakdown.
                        ui.days.take(5).forEach { day ->
                            DayCard(day, day.date == selectedDay) { selectedDay = day.date }
                        }
                        // Checks the list size against 5, but the button label shows ui.dayCount.
                        if (ui.days.size > 5) {
                            DashedButton(
                                text = "View full breakdown · ${ui.dayCount} days",
                                onClick = callbacks.onViewAllBreakdown,
                            )
                        }
                    }
                }
                Column(Modifier.weight(1.1f).fillMaxWidth()) {
                    // If ui.kpis is empty, the first KPI value is null, which is not equal to
                    // "0.00", so hasSales is true.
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
}
