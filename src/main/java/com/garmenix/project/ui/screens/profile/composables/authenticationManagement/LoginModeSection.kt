/*
 * Shows every LoginMode as a tappable card with a radio button, a label and a description, and
 * highlights the card that matches selectedMode. The composable keeps no state of its own: the
 * caller owns the current mode, and both the card and its radio button report taps through
 * onModeChanged. The label and description text come from two when mappings at the end.
 */
package com.garmenix.project.ui.screens.profile.composables.authenticationManagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.authentication.LoginMode

/**
 * A tap changes nothing on screen until the caller passes the new mode back in as selectedMode.
 */
@Composable
fun LoginModeSection(
    selectedMode: LoginMode,
    onModeChanged: (LoginMode) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Builds one card per enum entry, in declaration order, so adding a LoginMode value adds a
        // card automatically.
        LoginMode.entries.forEach { mode ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = selectedMode == mode,
                        onClick = { onModeChanged(mode) }
                    ),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (selectedMode == mode)
                        MaterialTheme.colorScheme.primaryContainer
                    else
                        MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both the radio button and the card report the same mode, so a tap on either
                    // one acts alike. Tapping the mode that is already selected still calls
                    // onModeChanged.
                    RadioButton(
                        selected = selectedMode == mode,
                        onClick = { onModeChanged(mode) }
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = loginModeLabel(mode),
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.Medium
                        )
                        Text(
                            text = loginModeDescription(mode),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}

/**
 * This when has no else branch, so adding a LoginMode value stops compilation until a label is
 * given for it.
 */
fun loginModeLabel(mode: LoginMode): String = when (mode) {
    LoginMode.SINGLE -> "Single User"
    LoginMode.MULTI -> "Multi User"
}

/**
 * Like the label mapping, a new LoginMode needs its own description before the code compiles.
 */
fun loginModeDescription(mode: LoginMode): String = when (mode) {
    LoginMode.SINGLE -> "Only one staff account can be active at a time on this device"
    LoginMode.MULTI -> "All staff can log in and switch between their accounts"
}
