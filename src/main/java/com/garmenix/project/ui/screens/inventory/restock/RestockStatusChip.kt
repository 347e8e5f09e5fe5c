/*
 * Maps each restock status to a fixed label and a theme container color, and draws them as a
 * rounded pill.
 */
package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.RestockRequestStatus

/** Small pill naming a restock request's status. */
@Composable
fun RestockStatusChip(status: RestockRequestStatus, modifier: Modifier = Modifier) {
    // The when has no else branch, so a new status value fails to compile here until it gets its
    // own label and color.
    val (label, container) = when (status) {
        RestockRequestStatus.SENT -> "Sent" to MaterialTheme.colorScheme.secondaryContainer
        RestockRequestStatus.PARTIALLY_RECEIVED -> "Partly received" to MaterialTheme.colorScheme.tertiaryContainer
        RestockRequestStatus.RECEIVED -> "Received" to MaterialTheme.colorScheme.primaryContainer
    }
    // RoundedCornerShape(50) is a percentage, which gives fully round ends at any chip height.
    Surface(modifier = modifier, shape = RoundedCornerShape(50), color = container) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }
}
