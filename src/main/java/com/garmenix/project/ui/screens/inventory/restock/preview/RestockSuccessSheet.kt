/*
 * Bottom sheet of follow-up actions after a restock request is saved, showing the request's
 * reference and item summary. The sheet keeps no state. The caller decides when it is shown, runs
 * the share, print and done actions, and passes isBusy back while one of them is in progress.
 */
package com.garmenix.project.ui.screens.inventory.restock.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.itemsSummary
import com.garmenix.project.domain.models.reference

/**
 * Sheet shown after the request is saved: share it, print or save it as a PDF, or finish. The
 * buttons are disabled while an action is running; dismissing the sheet counts as Done.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RestockSuccessSheet(
    request: RestockRequestDomain,
    isBusy: Boolean,
    onShare: () -> Unit,
    onPrintOrSave: () -> Unit,
    onDone: () -> Unit,
) {
    // ModalBottomSheet stays on screen for as long as it is composed, and onDismissRequest only
    // reports a swipe or an outside tap. onDone must therefore remove the sheet from composition.
    // isBusy does not gate this path, so a dismissal calls onDone even while an action is running.
    ModalBottomSheet(onDismissRequest = onDone) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The check icon has a null contentDescription, so accessibility services skip it and
            // read the title below instead.
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Text("Restock request ${request.reference()} saved", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(request.itemsSummary(), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // All three buttons share the same !isBusy check, so none of them can start while
            // another action is in progress.
            Button(onClick = onShare, enabled = !isBusy, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.Share, contentDescription = null)
                Text("Share", modifier = Modifier.padding(start = 8.dp))
            }
            OutlinedButton(onClick = onPrintOrSave, enabled = !isBusy, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.Print, contentDescription = null)
                Text("Print / Save PDF", modifier = Modifier.padding(start = 8.dp))
            }
            // Done calls the same onDone as dismissal; it differs only in being disabled while
            // busy.
            TextButton(onClick = onDone, enabled = !isBusy, modifier = Modifier.fillMaxWidth()) { Text("Done") }
        }
    }
}
