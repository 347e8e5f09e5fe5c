/*
 * Draws the accounts dashboard's cards from ready-made UI models such as KpiUi, TrendUi,
 * InsightsUi and DayCardUi, plus callbacks; none of these composables keeps state of its own. Most
 * wrap their content in the private AccountsCard, which supplies the rounded, bordered surface and
 * becomes tappable only when given a click handler. The private Bars turns a list of numbers into
 * a row of bars scaled to the largest absolute value. NetHeroCard uses it for a small sparkline,
 * and TrendCard uses it for a selectable chart. Text colours come from oraSemanticColors, with
 * PillTone mapped through toneColor, and every money figure passes through formatCurrency.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.utils.StoreCreditBook
import com.garmenix.project.ui.screens.accounts.DayCardUi
import com.garmenix.project.ui.screens.accounts.DeltaPill
import com.garmenix.project.ui.screens.accounts.InsightTab
import com.garmenix.project.ui.screens.accounts.InsightsUi
import com.garmenix.project.ui.screens.accounts.KpiUi
import com.garmenix.project.ui.screens.accounts.PillTone
import com.garmenix.project.ui.screens.accounts.TrendUi
import com.garmenix.project.ui.screens.composables.common.SegmentedTabStrip
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlinx.datetime.LocalDate

/**
 * A null onClick leaves the surface without a clickable modifier, so it has no ripple and no tap
 * target; KpiTile relies on this to make only some KPIs tappable. The clickable modifier is
 * chained after fillMaxWidth, so the whole card width responds to a tap.
 */
@Composable
private fun AccountsCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val c = oraSemanticColors()
    Surface(
        modifier = modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(16.dp),
        color = c.card,
        border = BorderStroke(1.dp, c.cardBorder),
    ) {
        Box(Modifier.padding(16.dp)) { content() }
    }
}

/**
 * Picks the text colour for a tone, used by KpiTile values and InsightsCard rows. Because this
 * when is an expression over the enum it must be exhaustive, so adding a PillTone entry fails to
 * compile until it is mapped here.
 */
private fun OraSemanticColors.toneColor(tone: PillTone) = when (tone) {
    PillTone.POSITIVE -> positive
    PillTone.NEGATIVE -> negative
    PillTone.WARNING -> warningText
    PillTone.NEUTRAL -> text
}

/** Shown in the money slot until money tracking is set up. */
@Composable
fun MoneySetupCard(onSetupMoney: () -> Unit) {
    val c = oraSemanticColors()
    // The whole card is the tap target for starting money setup; the accent-coloured "Set up" text
    // is not a separate button.
    AccountsCard(onClick = onSetupMoney) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Track your money in hand", color = c.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text("Count your cash once to see Cash and M-Pesa here.", color = c.muted, fontSize = 13.sp)
            Text("Set up", color = c.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** How much store credit customers still hold, and how many hold it. */
@Composable
fun StoreCreditOwedRow(book: StoreCreditBook, onClick: () -> Unit) {
    val c = oraSemanticColors()
    AccountsCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Store credit owed", color = c.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    "${book.holdersOwed} ${if (book.holdersOwed == 1) "customer" else "customers"}",
                    color = c.muted,
                    fontSize = 12.sp,
                )
            }
            Text(formatCurrency(book.totalOwed), color = c.text, fontFamily = oraMonoFontFamily(), fontSize = 15.sp)
        }
    }
}

/** A tinted banner with a message and one action. */
@Composable
fun InfoBanner(title: String, action: String, onClick: () -> Unit) {
    val c = oraSemanticColors()
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = c.accentContainer) {
        Row(Modifier.padding(start = 14.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(title, color = c.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
            TextButton(onClick = onClick) { Text(action) }
        }
    }
}

/** The one-line summary above the net figure. */
@Composable
fun HeadlineText(text: String) {
    Text(text, color = oraSemanticColors().text, fontSize = 17.sp, lineHeight = 23.sp, fontWeight = FontWeight.SemiBold)
}

/** The period's net figure with its margin, change pill and a small bar sparkline. */
@Composable
fun NetHeroCard(
    label: String,
    net: Double,
    subtitle: String,
    margin: Int?,
    marginLabel: String,
    deltaPill: DeltaPill,
    spark: List<Double>,
) {
    val c = oraSemanticColors()
    AccountsCard {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(label, color = c.muted, fontSize = 13.sp)
            Text(
                formatCurrency(net),
                color = if (net < 0) c.negative else c.text,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = oraMonoFontFamily(),
            )
            Text(subtitle, color = c.muted, fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Pill(deltaPill)
                // A null margin hides the figure entirely; for example, 18 with the label "margin"
                // reads "18% margin".
                margin?.let { Text("$it% $marginLabel", color = c.muted, fontSize = 12.sp) }
            }
            // The sparkline is skipped for an empty list, so no blank 36dp strip is left under the
            // pill row.
            if (spark.isNotEmpty()) Bars(spark, Modifier.fillMaxWidth().height(36.dp), c)
        }
    }
}

@Composable
private fun Bars(values: List<Double>, modifier: Modifier, c: OraSemanticColors, highlight: Int? = null, onBar: ((Int) -> Unit)? = null) {
    // The scale is the largest absolute value. It falls back to 1.0 when the list is empty or all
    // zeros, which keeps the division below from dividing by zero. For [50, -200, 100] the scale
    // is 200, so -200 fills the full height, 100 fills half and 50 fills a quarter.
    val max = values.maxOfOrNull { kotlin.math.abs(it) }?.takeIf { it > 0 } ?: 1.0
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Bottom) {
        values.forEachIndexed { i, v ->
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight((kotlin.math.abs(v) / max).toFloat().coerceIn(0.04f, 1f))
                    .background(
                        when {
                            // The highlight colour wins over the sign colouring, so a selected
                            // loss bar shows accent rather than red. A null highlight matches no
                            // index.
                            i == highlight -> c.accent
                            v < 0 -> c.negative
                            else -> c.positive
                        },
                        RoundedCornerShape(2.dp),
                    )
                    .then(if (onBar != null) Modifier.clickable { onBar(i) } else Modifier),
            )
        }
    }
}

/** One KPI: title, value and caption; a tap opens expenses when the KPI allows it. */
@Composable
fun KpiTile(kpi: KpiUi, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = oraSemanticColors()
    // Only KPIs flagged to open expenses get a click handler, so the others are inert even though
    // onKpiClick is shared.
    AccountsCard(modifier = modifier, onClick = if (kpi.opensExpenses) onClick else null) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(kpi.title, color = c.muted, fontSize = 12.sp)
            Text(kpi.value, color = c.toneColor(kpi.tone), fontSize = 17.sp, fontWeight = FontWeight.SemiBold, fontFamily = oraMonoFontFamily())
            Text(kpi.subtitle, color = c.muted, fontSize = 11.sp, maxLines = 2)
        }
    }
}

/** The KPIs two to a row. */
@Composable
fun KpiGrid(kpis: List<KpiUi>, onKpiClick: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Splits the KPIs into pairs; for example, five KPIs give rows of 2, 2 and 1.
        kpis.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { KpiTile(it, onKpiClick, Modifier.weight(1f)) }
                // An odd final row gets an empty weighted box, so the lone tile keeps half the
                // width instead of stretching across the row.
                if (row.size == 1) Box(Modifier.weight(1f))
            }
        }
    }
}

/** The cash found over or short at the counts in the period. */
@Composable
fun OverShortRow(data: Double, onClick: () -> Unit) {
    val c = oraSemanticColors()
    AccountsCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only a positive amount takes the "over" label; zero and negative amounts take the
            // "short" label, and only a negative amount is coloured red.
            Text(if (data > 0) "Cash over at counts" else "Cash short at counts", color = c.text, fontSize = 13.sp, modifier = Modifier.weight(1f))
            Text(formatCurrency(data), color = if (data < 0) c.negative else c.positive, fontFamily = oraMonoFontFamily(), fontSize = 14.sp)
        }
    }
}

/** Deposits, withdrawals and bank transfers of the period on one line. */
@Composable
fun MoneyMovedLine(data: String) {
    Text("Money moved: $data", color = oraSemanticColors().muted, fontSize = 12.sp)
}

/** The net per day (or month) as bars; a tap selects that day. */
@Composable
fun TrendCard(label: String, trend: TrendUi?, selectedDate: LocalDate?, onSelect: (LocalDate) -> Unit) {
    val c = oraSemanticColors()
    AccountsCard {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(label, color = c.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // A null trend replaces the chart and its stats with an explanatory line.
            if (trend == null) {
                Text("The trend shows for periods longer than a day.", color = c.muted, fontSize = 12.sp)
            } else {
                // A selected date that matches no bar gives index -1, which becomes null here, so
                // no bar is highlighted.
                val selected = trend.bars.indexOfFirst { it.date == selectedDate }.takeIf { it >= 0 }
                // The tapped bar index is turned back into that bar's date before it is passed to
                // onSelect.
                Bars(trend.bars.map { it.net }, Modifier.fillMaxWidth().height(96.dp), c, selected) { onSelect(trend.bars[it].date) }
                Row {
                    Text(trend.startLabel, color = c.muted, fontSize = 11.sp, modifier = Modifier.weight(1f))
                    Text(trend.endLabel, color = c.muted, fontSize = 11.sp)
                }
                Text("${trend.upDays} up · ${trend.lossDays} at a loss", color = c.muted, fontSize = 12.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Missing stats are dropped, and the remaining columns share the row width
                    // equally.
                    listOfNotNull(trend.best, trend.average, trend.weakest).forEach { stat ->
                        Column(Modifier.weight(1f)) {
                            Text(stat.label, color = c.muted, fontSize = 11.sp)
                            Text(formatCurrency(stat.value), color = c.text, fontSize = 13.sp, fontFamily = oraMonoFontFamily())
                            Text(stat.caption, color = c.muted, fontSize = 11.sp, maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}

/** A section title with a small subtitle beside it. */
@Composable
fun SectionTitle(title: String, subtitle: String) {
    val c = oraSemanticColors()
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = c.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text(subtitle, color = c.muted, fontSize = 12.sp)
    }
}

/** One day of the breakdown: its net, what happened and the margin note. */
@Composable
fun DayCard(day: DayCardUi, selected: Boolean, onClick: () -> Unit) {
    val c = oraSemanticColors()
    // The surface's own onClick makes the whole card tappable. Selection swaps both the fill and
    // the border to accent colours.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (selected) c.accentContainer else c.card,
        border = BorderStroke(1.dp, if (selected) c.accent else c.cardBorder),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(day.title, color = c.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(day.meta, color = c.muted, fontSize = 12.sp)
                Text(day.note, color = c.muted, fontSize = 12.sp)
            }
            Text(formatCurrency(day.net), color = if (day.net < 0) c.negative else c.text, fontFamily = oraMonoFontFamily(), fontSize = 15.sp)
        }
    }
}

/** Leaks, drivers, flows and tiers in tabs, each row with its bar. */
@Composable
fun InsightsCard(
    data: InsightsUi,
    activeTab: InsightTab,
    hasSales: Boolean,
    onTabChange: (InsightTab) -> Unit,
    onViewAll: (InsightTab?) -> Unit,
) {
    val c = oraSemanticColors()
    AccountsCard {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Insights", color = c.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            SegmentedTabStrip(
                options = InsightTab.entries,
                selected = activeTab,
                label = { it.label },
                onSelect = onTabChange,
                modifier = Modifier.fillMaxWidth(),
            )
            // A subtitle appears only when the map holds one for the active tab.
            data.subtitles[activeTab]?.let { Text(it, color = c.muted, fontSize = 12.sp) }
            // A tab with no entry in the map is treated as an empty list.
            val rows = data.rows[activeTab].orEmpty()
            // Without sales, the empty text is shown even when rows exist for the tab.
            if (!hasSales || rows.isEmpty()) {
                Text(data.emptyText, color = c.muted, fontSize = 13.sp)
            } else {
                // At most five rows are listed; the rest are reached through "View all".
                rows.take(5).forEach { row ->
                    Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                        Row {
                            Text(row.name, color = c.text, fontSize = 13.sp, modifier = Modifier.weight(1f), maxLines = 1)
                            Text(row.value, color = c.toneColor(row.tone), fontSize = 13.sp, fontFamily = oraMonoFontFamily())
                        }
                        Box(Modifier.fillMaxWidth().height(4.dp).background(c.segmentTrack, RoundedCornerShape(2.dp))) {
                            Box(
                                Modifier
                                    .fillMaxWidth(row.barFraction.coerceIn(0f, 1f))
                                    .fillMaxHeight()
                                    .background(
                                        when {
                                            // The warning flag takes precedence over the teal flag
                                            // when both are set.
                                            row.barIsWarning -> c.warningText
                                            row.barIsTeal -> c.mpesa
                                            else -> c.accent
                                        },
                                        RoundedCornerShape(2.dp),
                                    ),
                            )
                        }
                        Text(row.caption, color = c.muted, fontSize = 11.sp)
                    }
                }
                // The tier note appears only on the tiers tab, and only when the data has one.
                if (activeTab == InsightTab.TIERS) data.tierNote?.let { Text(it, color = c.muted, fontSize = 12.sp) }
                // "View all" appears only when rows are listed, and it always passes the current
                // tab.
                TextButton(onClick = { onViewAll(activeTab) }) { Text("View all") }
            }
        }
    }
}
