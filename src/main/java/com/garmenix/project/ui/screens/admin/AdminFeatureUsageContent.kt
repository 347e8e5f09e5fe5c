/*
 * Renders the feature usage screen from AdminFeatureUsageUiState and keeps no state of its own.
 * Every user choice goes back as an AdminFeatureUsageAction through onAction. Day-window chips sit
 * above a body that shows one of three things: a spinner, an error with retry, or a lazy list of
 * totals, tools and users. UsageLine lays out each tool or user row with its visit count on the
 * right. FeatureUsageEntryCard is the tappable card on the growth console that leads to this
 * screen.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.admin.composables.AdminCard
import com.garmenix.project.ui.screens.admin.composables.StatTile
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar

/** Day ranges offered for the usage window. */
private val USAGE_DAY_OPTIONS = listOf(7, DEFAULT_USAGE_DAYS, 90)

/** Per-tool usage over the chosen window: totals, tools by visits and the most active users. */
@Composable
fun AdminFeatureUsageContent(
    state: AdminFeatureUsageUiState,
    onAction: (AdminFeatureUsageAction) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        MoneyTopBar("Feature usage", "Last ${state.days} days", onBackClick)
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected by equality with state.days. If the state holds a window not in
            // the options, for example 14, no chip shows as selected.
            USAGE_DAY_OPTIONS.forEach { days ->
                FilterChip(
                    selected = state.days == days,
                    onClick = { onAction(AdminFeatureUsageAction.SelectDays(days)) },
                    label = { Text("${days}d") },
                )
            }
        }
        val usage = state.usage
        // The order of the branches matters. The spinner shows only while loading with no data
        // yet, so a reload keeps the previous usage on screen. A null usage when not loading shows
        // the error, or the generic text if error is null.
        when {
            state.isLoading && usage == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            usage == null -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(state.error ?: "Couldn't load feature usage", color = MaterialTheme.colorScheme.error)
                Button({ onAction(AdminFeatureUsageAction.Load) }) { Text("Retry") }
            }
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    AdminCard {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                            StatTile(usage.totalVisits.toString(), "Visits")
                            StatTile(usage.activeUsers.toString(), "Users")
                            StatTile(usage.activeBusinesses.toString(), "Businesses")
                        }
                    }
                }
                item {
                    AdminCard {
                        Text("Tools", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        // Sorted by visits on every composition. sortedByDescending is stable, so
                        // tools with equal visits keep the order they have in the state.
                        usage.features.sortedByDescending { it.visits }.forEach { feature ->
                            UsageLine(
                                feature.label,
                                "${feature.users} users · ${feature.businesses} businesses · " +
                                    "desktop ${feature.desktopVisits}, android ${feature.androidVisits}, ios ${feature.iosVisits}",
                                feature.visits,
                            )
                        }
                    }
                }
                item { Text("Users", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
                // The key joins userId and businessId, so one user who appears under two
                // businesses gets two separate items. LazyColumn needs keys that are unique within
                // the list.
                items(usage.users, key = { it.userId + it.businessId }) { user ->
                    AdminCard {
                        // The detail has up to three parts, and empty platform or favourite lists
                        // turn into null so they add no empty segment. For example, 4 active days,
                        // platforms android and ios, and no favourites give "4 active days ·
                        // android, ios". Only the first three favourites are shown.
                        UsageLine(
                            "${user.name} · ${user.businessName}",
                            listOfNotNull(
                                "${user.activeDays} active days",
                                user.platforms.joinToString().ifEmpty { null },
                                user.favourites.take(3).joinToString { it.label }.ifEmpty { null },
                            ).joinToString(" · "),
                            user.visits,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun UsageLine(title: String, detail: String, visits: Long) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weight lets the title column take all the remaining width, which pushes the visit
        // count to the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
            Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
        Text(visits.toString(), fontWeight = FontWeight.SemiBold)
    }
}

/** Card on the growth console that opens the feature usage screen. */
@Composable
fun FeatureUsageEntryCard(onOpen: () -> Unit) {
    // The clickable modifier wraps the whole card, so a tap anywhere on it calls onOpen.
    Column(Modifier.clickable(onClick = onOpen)) {
        AdminCard {
            Text("Feature usage", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                "Which tools people open, by day and by user",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
