/*
 * Renders the phone layout of the stock tracker as a top bar, an optional period strip, and a lazy
 * list of a summary card, a sticky header and change rows grouped by day. The top bar has two
 * modes, a title with actions or a search field, chosen by state.searching. User input goes out as
 * StockTrackerAction values through callbacks.onAction, while back, export and locked-period
 * events use their own callbacks. Rows come from state.visibleChanges() on each composition, and
 * day grouping uses the device's default time zone.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.common.ExportButton
import com.garmenix.project.ui.screens.composables.common.MoneySearchTopBar
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.composables.common.PeriodScopeBar
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerCallbacks
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerSort
import com.garmenix.project.ui.screens.stocktracker.utils.dayText
import com.garmenix.project.ui.screens.stocktracker.utils.localAt
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlinx.datetime.TimeZone

/**
 * periodInTopBar decides where the period selector sits: inside the title bar at a fixed 320dp
 * width, or in a full-width card strip under the bar.
 */
@Composable
internal fun StockTrackerPhoneContent(
  state: StockTrackerUiState,
  callbacks: StockTrackerCallbacks,
  periodInTopBar: Boolean,
) {
  val sem = oraSemanticColors()
  val onAction = callbacks.onAction
  val rows = state.visibleChanges()
  // The same zone converts both the current row and the previous row, so a day boundary is judged
  // consistently within one composition.
  val zone = TimeZone.currentSystemDefault()
  val today = state.resolvedPeriod.today

  // Both placements use this local composable, so the period selector has the same wiring wherever
  // it appears.
  @Composable
  fun PeriodControl(modifier: Modifier) {
    PeriodScopeBar(
      selection = state.period,
      onSelectionChange = { onAction(StockTrackerAction.SetPeriod(it)) },
      historyWindowDays = state.historyWindowDays,
      onLockedPeriod = callbacks.onLockedPeriod,
      modifier = modifier,
      today = today,
    )
  }

  Column(Modifier.fillMaxSize()) {
    // Search mode replaces the whole title bar. When periodInTopBar is true, the period selector,
    // search and export buttons are also hidden until search closes.
    if (state.searching) {
      MoneySearchTopBar(
        query = state.query,
        onQueryChange = { onAction(StockTrackerAction.SetQuery(it)) },
        placeholder = "Product, person or reason",
        onClose = { onAction(StockTrackerAction.SetSearching(false)) },
      )
    } else {
      MoneyTopBar(
        title = "Stock tracker",
        subtitle = null,
        onBack = callbacks.onBack,
      ) {
        if (periodInTopBar) {
          PeriodControl(Modifier.width(320.dp).padding(end = 8.dp))
        }
        IconButton(onClick = { onAction(StockTrackerAction.SetSearching(true)) }) {
          Icon(Icons.Default.Search, "Search", tint = sem.text)
        }
        ExportButton(onClick = callbacks.onExport, showLabel = false, height = 40.dp)
      }
    }

    if (!periodInTopBar) {
      Surface(modifier = Modifier.fillMaxWidth(), color = sem.card) {
        Column {
          PeriodControl(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp))
          HorizontalDivider(thickness = 1.dp, color = sem.cardBorder)
        }
      }
    }

    // weight(1f) gives the list all the height left below the bars, so it scrolls on its own while
    // the bars stay fixed.
    LazyColumn(
      Modifier.weight(1f).fillMaxWidth(),
      contentPadding = androidx.compose.foundation.layout.PaddingValues(
        start = 16.dp,
        top = 12.dp,
        end = 16.dp,
        bottom = 28.dp,
      ),
    ) {
      // The fixed string keys share one key space with change ids and the "day-" keys. Compose
      // rejects duplicate keys, so no change id may equal "summary", "gap", "list-header", "empty"
      // or "list-end".
      item(key = "summary") {
        StockTrackerSummaryCard(state, { onAction(StockTrackerAction.OpenTile(it)) })
      }
      item(key = "gap") { Spacer(Modifier.height(12.dp)) }
      stickyHeader(key = "list-header") { StockTrackerPhoneListHeader(state, onAction) }
      // With no rows, the summary card and sticky header still show, followed by this single
      // message item.
      if (rows.isEmpty()) {
        item(key = "empty") {
          Box(Modifier.fillMaxWidth().background(sem.card).padding(16.dp)) {
            Text(
              text = state.emptyText(state.tabTotal()),
              color = sem.muted,
              fontSize = 13.sp,
            )
          }
        }
      }
      rows.forEachIndexed { index, change ->
        val local = change.localAt(zone)
        val day = local?.date
        // If localAt yields null, day is null. Two neighbouring rows with null dates count as the
        // same day and get no header between them.
        val previousDay = rows.getOrNull(index - 1)?.localAt(zone)?.date
        // Day headers are only shown when the list is ordered by time.
        if (state.sort != StockTrackerSort.BIGGEST && (index == 0 || day != previousDay)) {
          // For rows dated Mon, Mon, Tue, headers appear before index 0 and index 2. Each header
          // is keyed by the first change of its day.
          item(key = "day-${change.id}") {
            Box(Modifier.fillMaxWidth().background(sem.card)) {
              StockTrackerDayLabel(dayText(day, today))
            }
          }
        }
        item(key = change.id) {
          Column(Modifier.fillMaxWidth().background(sem.card)) {
            StockTrackerPhoneRow(
              change = change,
              byName = state.nameFor(change.byUserId),
              onClick = { onAction(StockTrackerAction.Select(change.id)) },
            )
            // The last row gets no divider, so the rounded list-end cap follows it directly.
            if (index < rows.lastIndex) {
              HorizontalDivider(
                Modifier.padding(start = 60.dp, end = 16.dp),
                thickness = 0.5.dp,
                color = sem.divider,
              )
            }
          }
        }
      }
      // This cap rounds the bottom corners of the card background that the rows paint with
      // sem.card.
      item(key = "list-end") {
        Box(
          Modifier
            .fillMaxWidth()
            .height(16.dp)
            .background(
              sem.card,
              RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp),
            ),
        )
      }
    }
  }
}
