/*
 * Shows a stateless picker that turns each LoginMethod enum entry into a full-width card with a
 * radio button, a label and a description. The caller owns the selection: it passes selectedMethod
 * in and receives taps through onMethodChanged, so the highlight moves only when the caller
 * recomposes with a new value. The two helper functions below supply the card text. Their
 * exhaustive when expressions make a new LoginMethod constant fail to compile until it is given a
 * label and a description.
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
import com.garmenix.project.domain.models.authentication.LoginMethod

@Composable
fun LoginMethodSection(
    selectedMethod: LoginMethod,
    onMethodChanged: (LoginMethod) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Cards follow the enum's declaration order because entries returns constants in that
        // order, so the three constants handled below give three cards.
        LoginMethod.entries.forEach { method ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = selectedMethod == method,
                        onClick = { onMethodChanged(method) }
                    ),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (selectedMethod == method)
                        MaterialTheme.colorScheme.primaryContainer
                    else
                        MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                // The selected card differs from the others only by its primaryContainer
                // background and its checked radio button.
                Row(
                    modifier = Modifier
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This button and the card's selectable modifier both call onMethodChanged
                    // with the same method, so a tap on either gives the same result. A tap on the
                    // already selected card still fires the callback.
                    RadioButton(
                        selected = selectedMethod == method,
                        onClick = { onMethodChanged(method) }
                    )

                    Spacer(Modifier.width(12.dp))

                    Column {
                        Text(
                            text = loginMethodLabel(method),
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.Medium
                        )
                        Text(
                            text = loginMethodDescription(method),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}

// ── Helpers ───────────────────────────────────────────────────────────────────

fun loginMethodLabel(method: LoginMethod): String = when (method) {
    // These labels are the bold first line of each card.
    LoginMethod.PIN      -> "PIN Only"
    LoginMethod.PASSWORD -> "Password Only"
    LoginMethod.BOTH     -> "PIN & Password"
}

fun loginMethodDescription(method: LoginMethod): String = when (method) {
    // The 4–6 digit range is only display text; nothing in this file checks PIN length.
    LoginMethod.PIN      -> "Staff enter a 4–6 digit PIN — fast and simple"
    LoginMethod.PASSWORD -> "Staff enter a full password — stronger security"
    LoginMethod.BOTH     -> "Staff choose PIN or password — maximum flexibility"
}
