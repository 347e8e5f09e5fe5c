/*
 * Lays out a sheet's full-width action row: a dismiss button always, plus a primary button only
 * when a label is given.
 */
package com.garmenix.project.ui.screens.composables.common.sheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun SheetTextActions(
    colors: OraSemanticColors,
    dismissLabel: String,
    onDismiss: () -> Unit,
    primaryLabel: String? = null,
    onPrimary: () -> Unit = {},
) {
    // With two buttons, SpaceBetween pushes them to opposite edges; a lone dismiss button is
    // centred instead.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (primaryLabel != null) Arrangement.SpaceBetween else Arrangement.Center,
    ) {
        // A null primaryLabel drops the button entirely, so the default no-op onPrimary is never
        // reachable then.
        if (primaryLabel != null) {
            TextButton(onClick = onPrimary, modifier = Modifier.height(44.dp)) {
                Text(
                    text = primaryLabel,
                    color = colors.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // Dismiss is placed last, so it sits at the right edge beside a primary action and uses
        // the muted colour rather than the accent.
        TextButton(onClick = onDismiss, modifier = Modifier.height(44.dp)) {
            Text(
                text = dismissLabel,
                color = colors.muted,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
