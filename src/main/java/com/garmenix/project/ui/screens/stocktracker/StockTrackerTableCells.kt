package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.common.OraTableCell
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeStatus
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.screens.stocktracker.utils.changeColor
import com.garmenix.project.ui.screens.stocktracker.utils.changeText
import com.garmenix.project.ui.screens.stocktracker.utils.dayText
import com.garmenix.project.ui.screens.stocktracker.utils.isStruck
import com.garmenix.project.ui.screens.stocktracker.utils.localAt
import com.garmenix.project.ui.screens.stocktracker.utils.StockTrackerColumns
import com.garmenix.project.ui.screens.stocktracker.utils.stockText
import com.garmenix.project.ui.screens.stocktracker.utils.timeText
import com.garmenix.project.ui.screens.stocktracker.utils.whatText
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlinx.datetime.TimeZone

/** Paints the seven data cells of one stock-change row — receiver-scoped so
 * each cell can take its column's weight. */
@Composable
fun RowScope.StockTrackerTableCells(
    change: StockChange,
    state: StockTrackerUiState,
    callbacks: StockTrackerCallbacks,
) {
    val colors = oraSemanticColors()
    // Columns are read by position, so StockTrackerColumns must list at least seven entries in the
    // same order as the cells below; a shorter list throws when the row is drawn.
    val w = StockTrackerColumns.map { it.weight }
    // The zone is read on every recomposition, so rows follow a change of device zone. A null
    // result leaves the day text without a date and drops the time subtitle.
    val local = change.localAt(TimeZone.currentSystemDefault())

    // Time — day text, with the time of day as subtitle.
    OraTableCell(
        text = dayText(local?.date, state.resolvedPeriod.today),
        weight = w[0],
        supporting = local?.let { it.timeText() },
    )

    // Product — Medium weight.
    OraTableCell(
        text = change.productName,
        weight = w[1],
        fontWeight = FontWeight.Medium,
    )

    // Change — monospace, coloured by the change; struck rows get a line-through.
    Text(
        text = change.changeText(),
        modifier = Modifier.weight(w[2]),
        color = change.changeColor(colors),
        fontSize = 14.sp,
        fontFamily = oraMonoFontFamily(),
        fontWeight = FontWeight.SemiBold,
        textDecoration = if (change.isStruck()) TextDecoration.LineThrough else null,
        textAlign = TextAlign.End,
    )

    // Stock — monospace, muted; end padding keeps it off the next column.
    Text(
        text = change.stockText(),
        modifier = Modifier
            .weight(w[3])
            .padding(end = StockTrackerColumns[3].endPadding),
        color = colors.muted,
        fontSize = 13.sp,
        fontFamily = oraMonoFontFamily(),
        textAlign = TextAlign.End,
    )

    // Type / What — icon + label, with the status pill under it when there is a status.
    Column(
        modifier = Modifier.weight(w[4]),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StockTrackerTypeIcon(change.kind, 24.dp)
            // One line with an ellipsis keeps a long label inside the weighted column instead of
            // wrapping under the 24 dp icon.
            Text(
                text = change.whatText(),
                color = colors.text,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The pill is added only when the change has a status, so rows without one keep just the
        // icon line.
        change.status?.let { StockTrackerStatusPill(it) }
    }

    // By — author name; the subtitle says who approved or rejected the change.
    val auditLine: String? = change.decidedById?.let { decidedBy ->
        val verb = if (change.status == StockChangeStatus.REJECTED) "rejected" else "approved"
        "$verb by ${state.nameFor(decidedBy)}"
    }
    // With no decidedById there is no subtitle. Any status other than REJECTED, including a null
    // status, reads "approved by".
    OraTableCell(
        text = state.nameFor(change.byUserId),
        weight = w[5],
        supporting = auditLine,
    )

    // Actions — the row menu.
    Box(modifier = Modifier.weight(w[6]), contentAlignment = Alignment.CenterEnd) {
        // isOwner comes from the screen state, so every row's menu gets the same value.
        StockTrackerRowMenu(
            change = change,
            isOwner = state.isOwner,
            callbacks = callbacks,
        )
    }
}
