/*
 * Renders a "More" outlined button that opens a dropdown with up to two order actions: returning
 * items and deleting the order. One remembered expanded flag is set by the button and cleared by a
 * dismiss or by either item just before its callback runs. Which items appear, and what the return
 * item does, depend only on the parameters.
 */
package com.garmenix.project.ui.screens.composables.order.bottomsheet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu

@Composable
fun OrderDetailsMoreMenu(
    showReturn: Boolean,
    returnEnabled: Boolean,
    returnHint: String?,
    showDelete: Boolean,
    onReturn: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
    /** When locked, the return item stays visible but routes to [onUnlockReturns]. */
    returnLocked: Boolean = false,
    onUnlockReturns: () -> Unit = {},
) {
    // Kept with remember, so the open state survives recomposition but resets once this composable
    // leaves the composition.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        OutlinedButton(onClick = { expanded = true }) {
            Icon(Icons.Default.MoreVert, null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.size(6.dp))
            Text("More")
        }
        MoneyDropdownMenu(expanded = expanded, onDismiss = { expanded = false }) {
            if (showReturn) {
                // A locked return item is always enabled so that it can lead to onUnlockReturns,
                // even when returnEnabled is false. When unlocked, the item follows returnEnabled
                // and shows returnHint, or the PIN notice when the hint is null. Example:
                // unlocked, returnEnabled false and no hint gives a disabled item that reads
                // "Needs your PIN".
                MenuActionItem(
                    label = "Return items…",
                    onClick = {
                        expanded = false
                        if (returnLocked) onUnlockReturns() else onReturn()
                    },
                    icon = Icons.Default.Refresh,
                    enabled = returnLocked || returnEnabled,
                    supporting = if (returnLocked) "Growth plan · returns, exchanges and store credit"
                    else returnHint ?: "Needs your PIN",
                )
            }
            // The delete item has no enabled flag, so it is clickable whenever showDelete is true.
            if (showDelete) {
                MenuActionItem(
                    label = "Delete order",
                    onClick = { expanded = false; onDelete() },
                    icon = Icons.Outlined.Delete,
                    destructive = true,
                )
            }
        }
    }
}
