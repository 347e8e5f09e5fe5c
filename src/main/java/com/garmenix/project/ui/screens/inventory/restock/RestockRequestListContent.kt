/*
 * Renders the restock request list from a ready-made UI state. It shows a spinner while loading, a
 * centered message when there is nothing to list, and otherwise a lazy list of cards. Each card
 * hands its request back through onOpen or onDelete. The composable keeps no state of its own and
 * changes nothing itself.
 */
package com.garmenix.project.ui.screens.inventory.restock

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.RestockRequestDomain

/** The business's restock requests, newest first; a tap opens one, the bin deletes it. */
@Composable
fun RestockRequestListContent(
    state: RestockRequestListUiState,
    onOpen: (RestockRequestDomain) -> Unit,
    onDelete: (RestockRequestDomain) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Branch order matters: isLoading wins even when requests are already present, so a reload
    // hides the current list behind the spinner.
    when {
        state.isLoading -> Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        // An error shows only here, in place of the empty message; when requests exist,
        // state.error is not displayed by this composable.
        state.requests.isEmpty() -> Box(modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            Text(state.error ?: "No restock requests yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        else -> LazyColumn(
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Sorting runs on the list as passed in, so callers need not pre-sort it. Ids serve as
            // item keys and must be unique within the list, as LazyColumn requires.
            items(state.requests.sortedByDescending { it.requestDate }, key = { it.id }) { request ->
                Card(modifier = Modifier.fillMaxWidth().clickable { onOpen(request) }) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The weighted column takes all the width the delete button leaves, which
                        // pins the button to the row's end.
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(request.supplierName ?: "No supplier", fontWeight = FontWeight.SemiBold)
                            // Example: three items and no need-by date read "3 items"; when a date
                            // is set, " · Need by " and the date's string form are appended.
                            Text(
                                text = "${request.items.size} items" + (request.needByDate?.let { " · Need by $it" } ?: ""),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            RestockStatusChip(request.status)
                        }
                        // Delete is its own button inside the clickable card and calls onDelete
                        // directly, with no confirmation step here.
                        IconButton(onClick = { onDelete(request) }) {
                            Icon(Icons.Filled.Delete, contentDescription = "Delete request")
                        }
                    }
                }
            }
        }
    }
}
