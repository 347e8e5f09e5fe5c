/*
 * Renders an optional referral-code entry row for adding a business, with one feedback message
 * below it. The parent owns every piece of state: the code text, the latest check result and the
 * checking and connectivity flags all come in as parameters. Edits and check requests go back out
 * through the two callbacks. A single canCheck gate controls both the Apply button and the
 * keyboard's Done action. The result's type selects the message and its colour.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.ReferralCodeCheck

/**
 * Section for entering a referral code while adding a business.
 *
 * Text input with an Apply button; verification runs only when the user taps
 * it (or presses Done on the keyboard). The field capitalises as they type.
 *
 * - [check] drives the feedback text + colour.
 * - [isConnected] disables the button when offline.
 */
@Composable
fun AddBusinessReferralCodeComponent(
    code: String,
    check: ReferralCodeCheck?,
    isChecking: Boolean,
    isConnected: Boolean,
    onCodeChange: (String) -> Unit,
    onCheck: () -> Unit,
) {
    // Both the button and the keyboard Done action use this gate, so the keyboard cannot start a
    // check the button would refuse. With code "ABC", connected and not checking, it is true. With
    // code "   " it is false because the code is blank. While isChecking is true, it blocks a
    // second request until the first finishes.
    val canCheck = code.isNotBlank() && isConnected && !isChecking

    // The input row comes first and the feedback message sits 8dp below it.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Field: capitalise automatically, and treat the keyboard's action
            // button as Done.
            OutlinedTextField(
                value = code,
                onValueChange = onCodeChange,
                modifier = Modifier.weight(1f),
                label = { Text("Referral code") },
                placeholder = { Text("Optional") },
                isError = check == ReferralCodeCheck.NotFound,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = { if (canCheck) onCheck() },
                ),
                singleLine = true,
            )
            // onCheck is passed unwrapped because enabled = canCheck already stops clicks when the
            // gate is false.
            OutlinedButton(
                onClick = onCheck,
                enabled = canCheck,
            ) {
                // While a check runs, canCheck is false, so the button is disabled and shows the
                // progress label instead of Apply.
                Text(if (isChecking) "Checking…" else "Apply")
            }
        }

        // Exactly one message is shown for each possible value of check. Valid and Failed are
        // matched by type with is, while NotFound and Offline are matched by equality.
        when (check) {
            is ReferralCodeCheck.Valid -> Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The icon has no content description, so accessibility services read only the
                    // text next to it.
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                    Column {
                        // The referrer's name is appended only when referrerName is non-null. A
                        // name N gives "Code applied · referred by N", and null gives just "Code
                        // applied".
                        Text(
                            text = check.referrerName
                                ?.let { "Code applied · referred by $it" }
                                ?: "Code applied",
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = "You get 21 days free with full access to everything",
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            // This is the only result that also sets isError on the text field, so the field
            // outline and the message both turn to the error colour.
            ReferralCodeCheck.NotFound -> Text(
                text = "We couldn't find that code. Check it with the shop that shared it, or leave it blank.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
            // Offline and the Failed branch below it use the neutral onSurfaceVariant colour, not
            // the error colour, and they leave the field's isError off.
            ReferralCodeCheck.Offline -> Text(
                text = "Connect to the internet to check this code.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            is ReferralCodeCheck.Failed -> Text(
                text = "Couldn't check the code right now. It will still be applied when you add the business.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // null means no check result is available, so an invitation to enter a code is shown
            // instead of feedback.
            null -> Text(
                text = "Got a code from another shop? Enter it for a 21-day free trial.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
