/*
 * Renders the card for a returned amount kept as store credit, plus a short ledger of what
 * happened to that credit afterwards. StoreCreditKeptRow reads everything from a KeptStoreCredit:
 * isUsedUp switches the whole card to a dimmed style, and changedSince decides whether the ledger
 * appears. Each entry in laterUses is handed to the private StoreCreditLaterUseItem, which turns
 * its kind, time and amount into one dated line. Both composables are stateless and only format
 * what they are given.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ConfirmationNumber
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.utils.toOrderCode
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

import kotlin.math.abs

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

// A row for a credit kept as store credit. When the holder's credit changed since
// (spent or paid back in cash), a sub-row lists their later uses and the balance left.
@Composable
fun StoreCreditKeptRow(credit: KeptStoreCredit, colors: OraSemanticColors) {
    // Read once and reused for the surface colour, icon tint, code colour, strikethrough and the
    // closing balance sentence, so every part of the card agrees on the spent state.
    val usedUp = credit.isUsedUp
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = if (usedUp) colors.tile else colors.positiveContainer,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The credit row, the same in every state — only its styling dims when spent.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Outlined.ConfirmationNumber,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = if (usedUp) colors.muted else colors.positive,
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = "Kept as store credit · ${toKsh(credit.amount)}",
                        color = colors.text,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    // listOfNotNull drops a missing name or phone, so a holder with only a name
                    // shows just that name; with neither, the string is empty and the line is
                    // skipped.
                    val who = listOfNotNull(credit.name, credit.phone).joinToString(" · ")
                    if (who.isNotBlank()) {
                        Text(text = who, color = colors.muted, fontSize = 12.sp)
                    }
                }
                // The code uses the monospace font and is struck through once the credit is used
                // up.
                Text(
                    text = credit.code,
                    color = if (usedUp) colors.muted else colors.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = oraMonoFontFamily(),
                    textDecoration = if (usedUp) TextDecoration.LineThrough else null,
                )
            }
            // Later-use sub-timeline, only once the holder's credit changed since.
            if (credit.changedSince) {
                HorizontalDivider(color = colors.divider)
                // One line per ledger entry, in the order laterUses already has.
                credit.laterUses.forEach { entry -> StoreCreditLaterUseItem(entry, colors) }
                // Falls back to a generic subject so the sentence still reads when no name is
                // stored.
                val who = credit.name ?: "The customer"
                // The remaining holderBalance is shown only while the credit is not used up.
                Text(
                    text = if (usedUp) {
                        "$who has no store credit left."
                    } else {
                        "$who has ${toKsh(credit.holderBalance)} left in store credit."
                    },
                    color = if (usedUp) colors.muted else colors.positive,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
private fun StoreCreditLaterUseItem(entry: CreditLedgerEntryDomain, colors: OraSemanticColors) {
    // Converted with the device's current time zone, so an entry made near midnight can show a
    // different day on devices in other zones.
    val local = entry.createdAt.toLocalDateTime(TimeZone.currentSystemDefault())
    // Title-cases the month name and keeps three letters, so day 5 in MARCH becomes "5 Mar".
    val date = "${local.day} ${local.month.name.lowercase().replaceFirstChar { it.uppercase() }.take(3)}"
    // REFUND and EXPIRE get fixed labels; any other kind counts as spending, naming the order
    // through toOrderCode when orderId is present and falling back to "Used" when it is null.
    val label = when (entry.kind) {
        CreditLedgerKind.REFUND -> "Paid back in cash"
        CreditLedgerKind.EXPIRE -> "Expired"
        else -> entry.orderId?.let { "Used on order #${it.toOrderCode()}" } ?: "Used"
    }
    // weight(1f) on the label pushes the amount to the right edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = "$label · $date",
            modifier = Modifier.weight(1f),
            color = colors.text,
            fontSize = 12.sp,
        )
        Text(
            text = "−${toKsh(abs(entry.amount))}",
            color = colors.text,
            fontSize = 12.sp,
            fontFamily = oraMonoFontFamily(),
        )
    }
}
