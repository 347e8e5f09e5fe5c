/*
 * Lays out the desktop movements screen as a top bar of actions above a padded row with up to
 * three columns: a fixed-width summary, a ledger card that takes the leftover width, and an
 * optional side panel. The public composable measures the space under the top bar and decides
 * whether the summary fits. It then hands all data and callbacks unchanged to the private row
 * builder. Passing a null panel slot both hides the panel and keeps the summary visible, and the
 * only local state is the summary column's scroll position.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.ui.screens.composables.common.DesktopActionButton
import com.garmenix.project.ui.screens.composables.common.DesktopCard
import com.garmenix.project.ui.screens.composables.common.DesktopSidePanel
import com.garmenix.project.ui.screens.composables.common.DesktopTopBar
import com.garmenix.project.ui.screens.composables.money.CountStatusUi
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * With the panel open at exactly this width, the row spends 64 dp on padding, 360 on the summary,
 * 420 on the panel and 40 on two gaps, leaving the ledger 1440 − 884 = 556 dp.
 */
private val MovementsAllColumnsMinWidth = 1440.dp

/**
 * Desktop movements: top bar, then a row of summary · ledger card · optional side panel.
 * While a panel is open, the summary column is dropped when the available width is below
 * [MovementsAllColumnsMinWidth] so the ledger and panel still have room.
 */
@Composable
fun MovementsDesktopContent(
    snapshot: MoneyInHandSnapshot,
    loaded: Boolean,
    entries: List<MovementListEntry>,
    filter: MovementsFilter,
    isOwner: Boolean,
    subtitle: String,
    countStatus: CountStatusUi,
    callbacks: MovementsCallbacks,
    onAddExpense: () -> Unit,
    panel: (@Composable ColumnScope.() -> Unit)?,
    onClosePanel: () -> Unit,
    onExport: (List<String>) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        DesktopTopBar(
            title = "Movements",
            subtitle = subtitle,
            onBack = callbacks.onBack,
        ) {
            // The sync action exists only when the callbacks supply a non-null onSyncNow, so
            // callers hide it by leaving that null.
            callbacks.onSyncNow?.let {
                DesktopActionButton("Sync now", onClick = it)
            }
            DesktopActionButton("Move money", onClick = callbacks.onMoveMoney)
            DesktopActionButton("Add expense", onClick = onAddExpense)
            // Count cash is the only action given primary styling.
            DesktopActionButton("Count cash", primary = true, onClick = callbacks.onCountCash)
        }
        // maxWidth here is the space offered below the top bar, so the column decision uses the
        // content area that the row will actually fill.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // For example, with a panel open at 1300 dp the summary is dropped and the ledger gets
            // 1300 − 64 − 420 − 20 = 796 dp; with no panel the summary always shows.
            val showSummary = panel == null || maxWidth >= MovementsAllColumnsMinWidth
            MovementsDesktopColumns(
                snapshot = snapshot,
                filter = filter,
                countStatus = countStatus,
                callbacks = callbacks,
                showSummary = showSummary,
                panel = panel,
                onClosePanel = onClosePanel,
                entries = entries,
                onExport = onExport,
            )
        }
    }
}

@Composable
private fun MovementsDesktopColumns(
    snapshot: MoneyInHandSnapshot,
    filter: MovementsFilter,
    countStatus: CountStatusUi,
    callbacks: MovementsCallbacks,
    showSummary: Boolean,
    panel: (@Composable ColumnScope.() -> Unit)?,
    onClosePanel: () -> Unit,
    entries: List<MovementListEntry>,
    onExport: (List<String>) -> Unit,
) {
    val colors = oraSemanticColors()
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // The summary column has a fixed 360 dp width and scrolls on its own, so a tall summary
        // never stretches the row.
        if (showSummary) {
            Column(
                modifier = Modifier
                    .width(360.dp)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                MovementsSummaryCard(
                    snapshot = snapshot,
                    filter = filter,
                    countStatus = countStatus,
                    callbacks = callbacks,
                )
                MovementsCaption()
            }
        }
        // weight(1f) makes the ledger absorb whatever width the fixed columns and gaps leave, so
        // it is the column that shrinks as the window narrows.
        DesktopCard(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            padding = 0.dp,
        ) {
            MovementsLedgerTable(
                entries = entries,
                filter = filter,
                callbacks = callbacks,
                onExport = onExport,
            )
            // The card is given zero padding, so this note sets its own inset to line up inside
            // the card.
            Text(
                "Entries that sync after a count update that count's result, so a late sale " +
                    "never shows as a shortage.",
                modifier = Modifier.padding(start = 18.dp, top = 10.dp, end = 18.dp, bottom = 16.dp),
                color = colors.muted,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
        }
        // The row never hides the panel itself; closing only calls onClosePanel, and the caller
        // must pass a null slot for the panel to disappear.
        if (panel != null) {
            DesktopSidePanel(
                onClose = onClosePanel,
                modifier = Modifier
                    .width(420.dp)
                    .fillMaxHeight(),
                isEdit = false,
            ) {
                // The caller's panel content runs in this Column's scope and sits 20 dp below the
                // panel's top edge.
                Column(modifier = Modifier.padding(top = 20.dp)) {
                    panel()
                }
            }
        }
    }
}
