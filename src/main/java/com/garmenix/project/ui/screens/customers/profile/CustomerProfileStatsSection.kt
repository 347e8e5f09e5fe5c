/*
 * Shows a customer's purchase statistics as a two-by-two grid of tiles. The public composable
 * turns the summary's stats and rank, plus a current instant passed in by the caller, into display
 * strings. It then passes each label, value and optional note to the private tile composable,
 * which draws a bordered card with rounded corners. Both composables read their colors from
 * oraSemanticColors.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.ui.screens.customers.utils.daysAgoText
import com.garmenix.project.ui.screens.customers.utils.shortDate
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlin.time.Instant

@Composable
fun CustomerProfileStatsSection(
    summary: CustomerSummaryDomain,
    customerCount: Int,
    now: Instant,
) {
    val semantic = oraSemanticColors()
    val stats = summary.stats
    val summaryRank = summary.rank
    val spent = toKsh(stats.totalSpent)
    // With zero visits the tile shows a dash and no division happens; otherwise totalSpent /
    // visits goes to toKsh, so 3000 over 4 visits gives toKsh(750).
    val avg = if (stats.visits > 0) toKsh(stats.totalSpent / stats.visits) else "—"
    // A null rank counts as no purchases. Rank 3 with customerCount 40 reads "#3 of 40 customers",
    // and the count is not checked against the rank.
    val rankText = if (summaryRank != null) {
        "#$summaryRank of $customerCount customers"
    } else {
        "No purchases yet"
    }
    // Only the first character of daysAgoText's result is uppercased; a null lastVisitAt shows
    // "Not yet".
    val lastVisit = stats.lastVisitAt?.let { lastAt ->
        daysAgoText(lastAt, now).replaceFirstChar { it.uppercase() }
    } ?: "Not yet"

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each tile gets Modifier.weight(1f), which only exists inside RowScope, so the two tiles
        // in a row split its width evenly.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The note color uses the same null test on rank as rankText, so the text and its
            // color always agree.
            CustomerProfileStatTile(
                label = "Total spent",
                value = spent,
                note = rankText,
                noteColor = if (summaryRank != null) semantic.positive else semantic.muted,
                modifier = Modifier.weight(1f),
            )
            // With no firstVisitAt the note is null, so this tile has no third line.
            CustomerProfileStatTile(
                label = "Visits",
                value = stats.visits.toString(),
                note = stats.firstVisitAt?.let { "since ${shortDate(it)}" },
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            CustomerProfileStatTile(
                label = "Average order",
                value = avg,
                modifier = Modifier.weight(1f),
            )
            CustomerProfileStatTile(
                label = "Last visit",
                value = lastVisit,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * The modifier has no default because callers must pass the weight from their row.
 */
@Composable
private fun CustomerProfileStatTile(
    label: String,
    value: String,
    modifier: Modifier,
    note: String? = null,
    noteColor: Color? = null,
) {
    val semantic = oraSemanticColors()
    val shape = RoundedCornerShape(14.dp)
    Surface(
        modifier = modifier,
        shape = shape,
        color = semantic.card,
        border = BorderStroke(1.dp, semantic.cardBorder),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = label,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                color = semantic.muted,
            )
            Text(
                text = value,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = semantic.text,
            )
            // The note line appears only when a note is given, and a missing noteColor falls back
            // to muted.
            note?.let {
                Text(
                    text = it,
                    fontSize = 11.sp,
                    color = noteColor ?: semantic.muted,
                )
            }
        }
    }
}
