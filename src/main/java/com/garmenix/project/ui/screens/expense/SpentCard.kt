/*
 * Renders the expense dashboard's "Spent" figures in two sizes, a full card and a slim strip, both
 * drawn straight from one ExpensesDashboardUi with no state of their own. Every amount goes
 * through formatCurrency, and the optional delta goes to Pill, so both views format numbers the
 * same way. The full card's only interaction is the footer tap, which calls the caller's
 * onMovements callback. The compact strip has no callback at all. It reuses the same label text
 * and delta data, trimmed to fit one row.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.composables.accounts.dashboard.Pill
import com.garmenix.project.ui.screens.composables.common.OraStatTile
import com.garmenix.project.ui.screens.composables.money.MoneyLabel
import com.garmenix.project.ui.screens.expense.models.ExpensesDashboardUi
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * The "Spent" hero card:
 *  - header: "Spent · <period>" + a delta pill (top-right)
 *  - hero number: "KSh" + large number (bottom aligned)
 *  - a 1dp hairline
 *  - a 2×2 grid of stat tiles: Today · This month · Avg/day · Transactions
 *  - a tappable money-in-hand footer that opens the movements ledger
 *
 * Pure layout: renders straight from the one [ExpensesDashboardUi] the
 * dashboard builds.
 */
@Composable
fun SpentCard(
    ui: ExpensesDashboardUi,
    onMovements: () -> Unit,
    colors: OraSemanticColors = oraSemanticColors(),
) {
    // The mono family is looked up once here and shared by the hero number and the footer total,
    // so both stay in the same typeface.
    val mono = oraMonoFontFamily()
    // Material3 Surface clips its content to its shape, so the footer's tile colour below is cut
    // to the card's 24dp bottom corners instead of spilling past them.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        // The outer Column keeps the padded header block apart from the footer. The footer sits
        // outside that padding, so its background and hairline run edge to edge across the card.
        Column {
            // Header: period label + delta pill.
            Column(
                modifier = Modifier.padding(start = 18.dp, end = 18.dp, top = 18.dp, bottom = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.Top,
                ) {
                    // The weighted Box takes whatever width the pill leaves over, which pushes the
                    // pill to the right edge. With no pill, the label spans the whole row.
                    Box(modifier = Modifier.weight(1f)) {
                        MoneyLabel(text = "Spent · ${ui.periodLabel}", colors = colors)
                    }
                    // A null deltaPill draws nothing, and the header shows only the label.
                    ui.deltaPill?.let { Pill(it) }
                }

                // Hero: KSh · <total> (bottom aligned).
                Row(
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // With the row aligned to the bottom, the 6dp bottom padding lifts the small
                    // 13sp unit off the row's bottom edge so it sits nearer the 32sp number's text
                    // line.
                    Text(
                        text = "KSh",
                        fontFamily = mono,
                        fontSize = 13.sp,
                        color = colors.muted,
                        modifier = Modifier.padding(bottom = 6.dp),
                    )
                    // The negative letter spacing tightens the large digits. The 38sp line height
                    // gives the 32sp glyphs a fixed box, which keeps the row height steady
                    // whatever the value.
                    Text(
                        text = formatCurrency(ui.total),
                        fontFamily = mono,
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Medium,
                        color = colors.text,
                        letterSpacing = (-0.03).em,
                        lineHeight = 38.sp,
                    )
                }

                // 1dp hairline separating the readout from the stat tiles.
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(colors.divider))

                // 2×2 stat tiles.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both tiles in each row carry weight(1f), so each takes half the width.
                    // Because the second row uses the same weights, the two columns of the grid
                    // line up.
                    Row(
                        verticalAlignment = Alignment.Top,
                    ) {
                        OraStatTile(
                            label = "Today",
                            value = formatCurrency(ui.today),
                            modifier = Modifier.weight(1f),
                        )
                        OraStatTile(
                            label = "This month",
                            value = formatCurrency(ui.thisMonth),
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Row(
                        verticalAlignment = Alignment.Top,
                    ) {
                        OraStatTile(
                            label = "Avg / day",
                            value = formatCurrency(ui.averagePerDay),
                            modifier = Modifier.weight(1f),
                        )
                        // The transaction count is shown with toString, not formatCurrency,
                        // because it is a count and not an amount.
                        OraStatTile(
                            label = "Transactions",
                            value = ui.transactions.toString(),
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }

            // Footer — tappable: opens the movements ledger.
            Surface(
                onClick = onMovements,
                modifier = Modifier.fillMaxWidth(),
                color = colors.tile,
            ) {
                // The hairline is inside the clickable Surface, so it takes the footer's tint and
                // is part of the tap area.
                Column {
                    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(colors.divider))
                    Row(
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Copying ui.money into a local val lets the null check below smart-cast
                        // it for the whole branch, since a property read on another object may not
                        // smart-cast.
                        val money = ui.money
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            if (money != null) {
                                Text(
                                    text = "Money in hand after expenses",
                                    fontSize = 12.sp,
                                    color = colors.muted,
                                )
                                // Only a total below zero switches to the negative colour. For
                                // example, -500 is drawn in colors.negative, while 0 or any
                                // positive total uses colors.text.
                                Text(
                                    text = formatCurrency(money.total),
                                    fontFamily = mono,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium,
                                    color = if (money.total < 0) colors.negative else colors.text,
                                    lineHeight = 22.sp,
                                )
                                // This line shows the cash and mpesaNet fields as they are. The
                                // code does not check that they add up to the total above.
                                Text(
                                    text = "Cash ${formatCurrency(money.cash)} · M-Pesa ${formatCurrency(money.mpesaNet)}",
                                    fontSize = 12.sp,
                                    color = colors.muted,
                                    lineHeight = 16.sp,
                                )
                            } else {
                                // No drawer event yet — don't print a fake zero;
                                // name what going live does instead.
                                Text(
                                    text = "Money in hand",
                                    fontSize = 12.sp,
                                    color = colors.muted,
                                )
                                Text(
                                    text = "Starts with your first sale",
                                    fontSize = 14.sp,
                                    color = colors.text,
                                )
                            }
                        }
                        // The whole footer Surface handles the tap, so this accent text is only a
                        // visual cue and has no click handler of its own.
                        Text(
                            text = "Movements ›",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.accent,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Compact Spent readout — a single 60dp strip showing the period label,
 * the total and the delta pill, without the hero treatment or the
 * money-in-hand footer.
 */
@Composable
fun SpentCompactBar(
    ui: ExpensesDashboardUi,
    colors: OraSemanticColors = oraSemanticColors(),
) {
    // The fixed 60dp height, together with CenterVertically in the row, keeps the strip the same
    // size whether or not a delta pill is present.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp),
        shape = RoundedCornerShape(18.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
        shadowElevation = 2.dp,
    ) {
        // The pill is rebuilt with copy so that only its text changes and everything else in it is
        // kept. substringBefore returns the whole text when " vs " is missing, so "+12% vs last
        // week" becomes "+12%" and a pill without that part stays unchanged.
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // The same label the hero uses ("Spent · <period>").
                MoneyLabel("Spent · ${ui.periodLabel}", colors, 11)
                // Here the unit and the amount share a single Text at 18sp. The hero card instead
                // uses separate, differently sized Texts for the unit and the number.
                Text(
                    text = "KSh ${formatCurrency(ui.total)}",
                    fontFamily = oraMonoFontFamily(),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    color = colors.text,
                    lineHeight = 22.sp,
                )
            }
            // Delta without the trailing " vs …" part.
            ui.deltaPill?.let { Pill(it.copy(text = it.text.substringBefore(" vs "))) }
        }
    }
}
