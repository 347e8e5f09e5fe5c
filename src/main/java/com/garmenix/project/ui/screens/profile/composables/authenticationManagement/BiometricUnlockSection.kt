/*
 * Shows a settings row for biometric unlock: a title, a description, at most one hint line and a
 * switch whose toggles go to one of five callbacks. The composable keeps no state of its own. The
 * switch only mirrors `enabled`, so it changes only when the caller passes a new value after a
 * callback. The hint and the switch handler check conditions in the same order: plan access first,
 * then whether the device has biometrics, then whether it can enroll them.
 */
package com.garmenix.project.ui.screens.profile.composables.authenticationManagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BiometricUnlockSection(
    enabled: Boolean,
    hasGrowthAccess: Boolean,
    deviceHasBiometrics: Boolean,
    deviceCanEnrollBiometrics: Boolean,
    onUpgradeClick: () -> Unit,
    onEnableWithBiometrics: () -> Unit,
    onEnableWithEnrollment: () -> Unit,
    onEnableUnsupported: () -> Unit,
    onDisabled: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the text column all the width the switch leaves free, so long text
        // wraps instead of pushing the switch off the row.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f)
        ) {
            Text(
                "Enable biometric unlock",
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                "Use fingerprint or face ID instead of PIN",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Missing plan access takes priority over any device condition, which matches the
            // first branch of the switch handler.
            if (!hasGrowthAccess) {
                Spacer(Modifier.height(2.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The null description makes accessibility services read only the adjacent
                    // "Growth plan required" text.
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        "Growth plan required",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            } else if (!deviceHasBiometrics && deviceCanEnrollBiometrics) {
                Spacer(Modifier.height(2.dp))
                // This hint appears only in the case the switch sends to onEnableWithEnrollment;
                // when the device neither has nor can enroll biometrics, no hint appears.
                Text(
                    text = "Tap the toggle to enroll biometrics in device settings",
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
        Switch(
            checked = enabled,
            onCheckedChange = { isOn ->
                // Without the plan every toggle leads to the upgrade flow
                if (!hasGrowthAccess) {
                    // This runs for both on and off toggles, so a user without the plan can never
                    // trigger the enable or disable callbacks.
                    onUpgradeClick()
                } else if (isOn) {
                    // Example: with plan access, no biometrics and enrollment possible, turning
                    // the switch on calls onEnableWithEnrollment; with neither available it calls
                    // onEnableUnsupported.
                    when {
                        deviceHasBiometrics -> onEnableWithBiometrics()
                        deviceCanEnrollBiometrics -> onEnableWithEnrollment()
                        else -> onEnableUnsupported()
                    }
                } else {
                    // Turning the switch off with plan access skips every device check.
                    onDisabled()
                }
            }
        )
    }
}
