/*
 * Lays out a section title at the start and an optional action slot at the end of a full-width
 * row, and adds a ready-made "View all" text button that can fill that slot.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Title of a dashboard section, with an optional action (such as "View all") at its end. */
@Composable
fun DashboardSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    actionContent: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // With no action only the title is drawn, and SpaceBetween leaves it at the start.
        if (actionContent != null) {
            // The slot gets its own row, so several actions sit together and vertically centred
            // instead of being spread apart by the outer SpaceBetween.
            Row(verticalAlignment = Alignment.CenterVertically, content = actionContent)
        }
    }
}

/** The "View all" link of a dashboard section. */
@Composable
fun DashboardViewAllLink(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text("View all") }
}
