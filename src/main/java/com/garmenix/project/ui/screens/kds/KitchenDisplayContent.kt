/*
 * Renders a kitchen display screen that turns a list of orders into ticket cards, filters them by
 * a chosen station and lays them out in a grid. KitchenDisplayContent keeps three pieces of
 * saveable state: the station key, the requested column count and a clock reading. A coroutine
 * refreshes the clock reading every 30 seconds, so tickets are rebuilt with a newer time. Derived
 * values flow in order: orders and time become tickets, tickets and station become visible
 * tickets, and tickets also give per-station counts. HeaderBar and ControlPanel sit above either
 * an empty-state message or the grid of KitchenTicketCard items.
 */
package com.garmenix.project.ui.screens.kds

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.kds.models.KitchenStation
import com.garmenix.project.ui.screens.kds.models.buildKitchenTickets
import com.garmenix.project.ui.screens.kds.models.matchesStation
import kotlinx.coroutines.delay

@Composable
fun KitchenDisplayContent(
    modifier: Modifier = Modifier,
    businessName: String? = null,
    orders: List<OrderDomain> = emptyList(),
    onLogout: () -> Unit = {}
) {
    val colors = MaterialTheme.colorScheme
    // Holds only the station's key, not the station itself; it is resolved back to a
    // KitchenStation further down.
    var selectedStationKey by rememberSaveable { mutableStateOf(KitchenStation.All.key) }
    // This is the user's requested column count, defaulting to 3, and not necessarily the count
    // drawn, which is capped by screen width further down.
    var selectedColumns by rememberSaveable { mutableStateOf(3) }
    // Saved so a recreated screen starts from the last reading until the loop below replaces it.
    var nowMillis by rememberSaveable { mutableLongStateOf(OraClock.now().toEpochMilliseconds()) }

    // Keyed on Unit, so the loop starts once when this composable enters composition and is
    // cancelled when it leaves; it never ends on its own.
    LaunchedEffect(Unit) {
        while (true) {
            nowMillis = OraClock.now().toEpochMilliseconds()
            // Time seen by the tickets advances in 30-second steps, so any time-based value on a
            // card can lag by up to that much.
            delay(30_000L)
        }
    }

    // Rebuilt only when the order list or the clock reading changes; otherwise the same list is
    // reused across recompositions.
    val tickets = remember(orders, nowMillis) { buildKitchenTickets(orders, nowMillis) }
    val selectedStation =
        remember(selectedStationKey) {
            // An unknown or stale key falls back to All instead of failing, so every ticket stays
            // visible.
            KitchenStation.entries.firstOrNull { it.key == selectedStationKey }
                ?: KitchenStation.All
        }
    val visibleTickets = remember(tickets, selectedStation) {
        tickets.filter { ticket -> ticket.matchesStation(selectedStation) }
    }

    BoxWithConstraints(
        modifier =
            modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colors.background,
                            colors.surface,
                            colors.background
                        )
                    )
                )
    ) {
        // Upper bound set by width: a 1000 dp screen allows 3 columns, and a 500 dp screen allows
        // 1.
        val widthLimitedColumns =
            when {
                maxWidth < 600.dp -> 1
                maxWidth < 900.dp -> 2
                maxWidth < 1280.dp -> 3
                else -> 4
            }
        // Clamp the saved choice to 1..4, then to the width bound. For example, a choice of 4 on
        // an 800 dp screen gives min(4, 2) = 2. The choice itself is kept, so widening the screen
        // brings back 4.
        val columns = selectedColumns.coerceIn(1, 4).coerceAtMost(widthLimitedColumns)
        // The 700 dp compact threshold is separate from the column breakpoints, so a 650 dp screen
        // gets 2 columns but compact padding.
        val compactLayout = maxWidth < 700.dp
        // Counts come from all tickets, not the filtered ones, so each station's count stays the
        // same whichever station is selected. All takes the full size, and every other station
        // counts tickets whose station matches exactly.
        val stationCounts = remember(tickets) {
            KitchenStation.entries.associateWith { station ->
                if (station == KitchenStation.All) {
                    tickets.size
                } else {
                    tickets.count { it.station == station }
                }
            }
        }

        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(if (compactLayout) 12.dp else 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            HeaderBar(
                businessName = businessName,
                ticketCount = visibleTickets.size,
                onLogout = onLogout
            )

            // Passes both the requested and the applied column count. Choosing a count only
            // updates selectedColumns, and the clamp above recomputes what is drawn.
            ControlPanel(
                selectedStation = selectedStation,
                onStationSelected = { selectedStationKey = it.key },
                stationCounts = stationCounts,
                selectedColumns = selectedColumns,
                columnsUsed = columns,
                onColumnsSelected = { selectedColumns = it },
                isCompact = compactLayout
            )

            // The empty state appears whenever the selected station has nothing, even if other
            // stations still have tickets.
            if (visibleTickets.isEmpty()) {
                EmptyKitchenState(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    compact = compactLayout
                )
            } else {
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(28.dp),
                    color = colors.surface.copy(alpha = 0.98f),
                    border = BorderStroke(1.dp, colors.outlineVariant)
                ) {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columns),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Cards are keyed by orderId so they keep their identity as tickets
                        // change, which means orderId must be unique within the visible list.
                        items(visibleTickets, key = { it.orderId }) { ticket ->
                            KitchenTicketCard(ticket = ticket)
                        }
                    }
                }
            }
        }
    }
}

/** Title row: the business, the number of open tickets, and sign-out. */
@Composable
private fun HeaderBar(businessName: String?, ticketCount: Int, onLogout: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = businessName?.takeIf { it.isNotBlank() } ?: "Kitchen",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = if (ticketCount == 1) "1 open ticket" else "$ticketCount open tickets",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        TextButton(onClick = onLogout) { Text("Sign out") }
    }
}

/** Shown when the selected station has no tickets. */
@Composable
private fun EmptyKitchenState(modifier: Modifier = Modifier, compact: Boolean) {
    Column(
        modifier = modifier.padding(if (compact) 16.dp else 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "No tickets right now",
            style = if (compact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = "New orders show up here as soon as they are placed.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}
