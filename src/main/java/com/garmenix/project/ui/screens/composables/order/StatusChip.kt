/*
 * Draws a compact pill for an order status: chipColor picks a fixed color and chipLabel a text for
 * each status, and StatusChip lays out a dot and the label over a faint tint of that color. These
 * colors are constants, not theme colors.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.OrderStatus

// ── Status colors ─────────────────────────────────────────────────────────────

private val statusCompleted = Color(0xFF16A34A)   // green
private val statusActive    = Color(0xFF2563EB)   // blue
private val statusDraft     = Color(0xFFD97706)   // amber

/**
 * There is no else branch, so this when must name every OrderStatus; a new constant fails to
 * compile here and in chipLabel.
 */
private fun chipColor(status: OrderStatus) = when (status) {
    OrderStatus.COMPLETED -> statusCompleted
    OrderStatus.ACTIVE    -> statusActive
    OrderStatus.DRAFT     -> statusDraft
}

/**
 * COMPLETED reads "Done", not its enum name.
 */
private fun chipLabel(status: OrderStatus) = when (status) {
    OrderStatus.COMPLETED -> "Done"
    OrderStatus.ACTIVE    -> "Active"
    OrderStatus.DRAFT     -> "Draft"
}

@Composable
fun StatusChip(status: OrderStatus) {
    // One color feeds the 12% alpha background, the dot and the text.
    val color = chipColor(status)
    // Clip comes before background so the tint fills only the rounded shape; padding last keeps
    // the content inside it.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(color)
        )
        Text(
            text = chipLabel(status),
            color = color,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold
        )
    }
}
