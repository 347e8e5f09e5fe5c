/*
 * Draws a stateless picker with one card per PasswordComplexity constant, showing a radio button
 * and a text line of label and description. The caller owns the selection: the card and its radio
 * button both report a tap through onComplexityChanged, and the highlight only moves once the
 * caller passes the new value back as selectedComplexity. The two helper functions supply the
 * display text for each constant.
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
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.authentication.PasswordComplexity

/**
 * A list of card-based radio options for setting password complexity level.
 *
 * Each card displays:
 * - The user-friendly label (e.g., “Medium”)
 * - A short description (e.g., “8+ chars with numbers”)
 * - A radio button that reflects the currently selected complexity
 *
 * The component is designed for use in authentication/security settings.
 *
 * @param selectedComplexity The currently active [PasswordComplexity] level.
 * @param onComplexityChanged Callback triggered when the user selects an option.
 */
@Composable
fun PasswordComplexitySection(
    selectedComplexity: PasswordComplexity,
    onComplexityChanged: (PasswordComplexity) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Cards follow the enum's declaration order, and any new constant gets a card
        // automatically. Choosing the card that is already selected still calls the callback, so
        // the caller may receive the current value again.
        PasswordComplexity.entries.forEach { complexity ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = selectedComplexity == complexity,
                        onClick = { onComplexityChanged(complexity) },
                    ),
                colors = CardDefaults.cardColors(
                    containerColor = if (selectedComplexity == complexity) {
                        // The selected card gets the primary container colour, so the active level
                        // stands out even apart from its radio button.
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant
                    }
                ),
                shape = RoundedCornerShape(12.dp)
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The radio button repeats the card's onClick, so a tap on either one reports
                    // the same constant.
                    RadioButton(
                        selected = selectedComplexity == complexity,
                        onClick = { onComplexityChanged(complexity) }
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // For MEDIUM this reads "Medium - 8+ chars with numbers".
                    Text(
                        text = passwordComplexityLabel(complexity) + " - " + passwordComplexityDescription(complexity),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

/**
 * The when has no else branch, so adding a PasswordComplexity constant stops compilation until
 * this function and passwordComplexityDescription both handle it.
 */
fun passwordComplexityLabel(complexity: PasswordComplexity): String =
    when(complexity) {
        PasswordComplexity.LOW -> "Low"
        PasswordComplexity.MEDIUM -> "Medium"
        PasswordComplexity.HIGH -> "High"
    }

/**
 * These strings are display text only; nothing here checks a password against them.
 */
fun passwordComplexityDescription(complexity: PasswordComplexity): String =
    when(complexity) {
        PasswordComplexity.LOW -> "Minimum 6 characters"
        PasswordComplexity.MEDIUM -> "8+ chars with numbers"
        PasswordComplexity.HIGH -> "10+ chars with special characters"
    }
