/*
 * Turns the screen's pending confirmation into a destructive confirm dialog, choosing the title,
 * message and button label for each case, and draws nothing when no confirmation is pending.
 * Confirm and dismiss go back as actions, so the screen model decides what happens next.
 */
package com.garmenix.project.ui.screens.profile.devices

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog

@Composable
fun DevicesConfirmDialog(confirm: DevicesConfirm?, onAction: (DevicesAction) -> Unit) {
    // The three texts are unpacked from a Triple; for SignOutOthers with a count of 2, the button
    // reads "Sign out 2".
    val (title, message, confirmLabel) = when (confirm) {
        is DevicesConfirm.SignOutDevice -> Triple(
            "Sign out ${confirm.device.deviceName}?",
            "Next time that device is online, Ora uploads its unsynced sales and goes back to the " +
                "sign-in screen.",
            "Sign out",
        )

        is DevicesConfirm.SignOutOthers -> Triple(
            "Sign out other devices?",
            "You'll stay signed in here. The other ${confirm.count} devices will need your password again.",
            "Sign out ${confirm.count}",
        )

        is DevicesConfirm.SignOutMember -> Triple(
            "Sign ${confirm.memberName} out?",
            "${confirm.memberName} will be signed out of every device and must sign in again. Their " +
                "unsynced sales upload first when each device is online.",
            "Sign out",
        )

        // Nothing pending: no dialog is shown.
        null -> return
    }
    OraConfirmDialog(
        title = title,
        message = message,
        confirmLabel = confirmLabel,
        onConfirm = { onAction(DevicesAction.ConfirmPending) },
        onDismiss = { onAction(DevicesAction.DismissConfirm) },
        destructive = true,
    )
}
