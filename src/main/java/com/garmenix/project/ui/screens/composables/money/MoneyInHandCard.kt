/*
 * Draws money in hand from a prepared MoneyInHandUi, as a full card and as a one-line bar, both
 * coloured through oraSemanticColors. Every amount is formatted with formatCurrency behind a KSh
 * prefix. The count status text is shown as given and tinted by its tone. Neither composable holds
 * state: each tap goes straight to a caller callback, so the card and the bar differ only in what
 * they show and which actions they offer.
 */
package com.garmenix.project.ui.screens.composables.money

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraSemanticColors

/** A small upper-case caption used above money figures. */
@Composable
fun MoneyLabel(text: String, colors: OraSemanticColors, fontSize: Int = 12) {
    // Kotlin's uppercase() does not depend on the device locale, so captions read the same in
    // every language setting.
    Text(text = text.uppercase(), color = colors.caption, fontSize = fontSize.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * As an expression over CountTone, this when must cover every tone, so adding a tone forces a
 * colour choice here.
 */
@Composable
private fun CountStatusUi.color(colors: OraSemanticColors) = when (tone) {
    CountTone.NONE -> colors.muted
    CountTone.MATCHED -> colors.positive
    CountTone.SHORT -> colors.negative
    CountTone.OVER -> colors.warningText
}

/**
 * Money in hand: the total, the cash and M-Pesa parts with a split bar, the count status, and
 * the links to count cash and to the movements of each.
 */
@Composable
fun MoneyInHandCard(
    data: MoneyInHandUi,
    onCountCash: () -> Unit,
    onMovements: () -> Unit,
    onCashMovements: () -> Unit,
    onMpesaMovements: () -> Unit,
) {
    val colors = oraSemanticColors()
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            MoneyLabel("Money in hand", colors)
            Text(
                text = "KSh ${formatCurrency(data.total)}",
                color = colors.text,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )
            // The rounded track colour sits behind both segments and shows through where neither
            // segment covers it.
            Row(
                modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(colors.ringTrack),
            ) {
                // Row weights must be positive, so each segment is added only when its share is
                // above zero. With cashShare 0.25, cash gets weight 0.25 and M-Pesa 0.75. At 0
                // only M-Pesa is drawn, and at 1 only cash.
                if (data.cashShare > 0f) {
                    Box(Modifier.weight(data.cashShare).fillMaxHeight().background(colors.cash))
                }
                if (data.cashShare < 1f) {
                    Box(Modifier.weight(1f - data.cashShare).fillMaxHeight().background(colors.mpesa))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Each half-width link opens the movements of its own channel. M-Pesa shows
                // mpesaNet, not a gross figure.
                TextButton(onClick = onCashMovements, modifier = Modifier.weight(1f)) {
                    Text("Cash KSh ${formatCurrency(data.cash)}", color = colors.cash)
                }
                TextButton(onClick = onMpesaMovements, modifier = Modifier.weight(1f)) {
                    Text("M-Pesa KSh ${formatCurrency(data.mpesaNet)}", color = colors.mpesa)
                }
            }
            // The colour comes from the tone, not from the text, so the wording and the colour can
            // be changed separately.
            Text(text = data.countStatus.text, color = data.countStatus.color(colors), fontSize = 13.sp)
            // Counting cash and the combined movements list are separate from the per-channel
            // links above.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onCountCash) { Text("Count cash") }
                TextButton(onClick = onMovements) { Text("Movements") }
            }
        }
    }
}

/** The one-line form of the money-in-hand card for narrow headers. */
@Composable
fun MoneyInHandCompactBar(
    data: MoneyInHandUi,
    onMovements: () -> Unit,
    onCountCash: () -> Unit,
) {
    // A compact form of the same data, with no split bar and no per-channel figures.
    val colors = oraSemanticColors()
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Total and status share one line capped at one row, and tapping them opens the combined
        // movements.
        TextButton(onClick = onMovements, modifier = Modifier.weight(1f)) {
            Text(
                text = "In hand KSh ${formatCurrency(data.total)} · ${data.countStatus.text}",
                color = colors.text,
                fontSize = 13.sp,
                maxLines = 1,
            )
        }
        // Counting stays one tap away even in the compact bar.
        TextButton(onClick = onCountCash) { Text("Count") }
    }
}
