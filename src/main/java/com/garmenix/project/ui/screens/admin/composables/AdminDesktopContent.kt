/*
 * Renders the nudge composer panel for the admin desktop layout. It reads how many business ids
 * are selected in the nudge state. With none selected, it shows a centered prompt. Otherwise it
 * shows a scrolling column with a pluralized title, followed by ComposerSection, which receives
 * the same state and action callback.
 */
package com.garmenix.project.ui.screens.admin.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.admin.AdminNudgeAction
import com.garmenix.project.ui.screens.admin.AdminNudgeUiState

@Composable
internal fun GrowthComposerPanel(
    nudgeState: AdminNudgeUiState,
    onNudgeAction: (AdminNudgeAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the size of the selection is used here; the ids themselves reach ComposerSection
    // through nudgeState.
    val recipients = nudgeState.selectedBusinessIds.size
    Box(
        modifier = modifier
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.TopStart
    ) {
        if (recipients == 0) {
            Text(
                text = "Select businesses to compose a nudge",
                modifier = Modifier.align(Alignment.Center).padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // verticalScroll is applied before padding, so the 16dp inset scrolls along with the
            // content.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = androidx.compose.ui.Alignment.Start
            ) {
                GrowthComposerTitle(recipients)
                ComposerSection(nudgeState, onNudgeAction)
            }
        }
    }
}

@Composable
internal fun GrowthComposerTitle(recipients: Int) {
    // Only exactly one gets the singular: 1 gives "Nudge 1 business", while 3 gives "Nudge 3
    // businesses"; the panel never calls this with 0.
    Text(
        text = "Nudge ${recipients} ${if (recipients == 1) "business" else "businesses"}",
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium
    )
}
