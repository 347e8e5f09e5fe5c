/*
 * Draws a pill for a customer status, styled like the company pill but colored by status; a status
 * whose label is null produces no pill.
 */
package com.garmenix.project.ui.screens.customers.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.supabase.CustomerStatus
import com.garmenix.project.ui.screens.customers.utils.label
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomerStatusTagComponent(
    status: CustomerStatus,
) {
    // The early return emits nothing, so callers can pass any status without checking first
    // whether it has a label.
    val label = status.label() ?: return
    val colors = oraSemanticColors()
    // REGULAR gets positive colors, LAPSED gets warning colors, and every other status gets the
    // accent pair; each pair is background first, text color second.
    val (background, foreground) =
        when (status) {
            CustomerStatus.REGULAR -> colors.positiveContainer to colors.positive
            CustomerStatus.LAPSED -> colors.warningContainer to colors.warningText
            else -> colors.accentContainer to colors.accent
        }
    Text(
        text = label,
        modifier = Modifier
            .background(background, RoundedCornerShape(6.dp))
            .padding(horizontal = 7.dp, vertical = 2.dp),
        color = foreground,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
