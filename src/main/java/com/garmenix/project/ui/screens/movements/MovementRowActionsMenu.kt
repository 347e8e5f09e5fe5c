/*
 * Renders a three-dot button that opens a dropdown offering up to two actions for a movement row:
 * writing off its difference and voiding its count. A remembered open flag drives the menu. The
 * button sets the flag, while dismissal and either action clear it. Each action closes the menu
 * and then passes its value to the matching callback.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.composables.common.MenuActionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.theme.OraSemanticColors
import kotlin.math.abs

/**
 * Trailing overflow for a movement row: write the difference off, or void the count.
 * Rows with neither a difference to write off nor a count id to void render nothing.
 */
@Composable
fun MovementRowActionsMenu(
    row: MovementRowUi,
    colors: OraSemanticColors,
    callbacks: MovementsCallbacks,
) {
    // Returning before remember means a row with no actions keeps no open state.
    if (row.writeOffDifference == null && row.voidCountId == null) return
    var open by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { open = true }, modifier = Modifier.size(36.dp)) {
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = "Count actions",
                modifier = Modifier.size(18.dp),
                tint = colors.muted,
            )
        }
        MoneyDropdownMenu(
            expanded = open,
            onDismiss = { open = false },
        ) {
            // The lambda is remembered per callbacks and difference, so it is rebuilt only when
            // either changes.
            row.writeOffDifference?.let { difference ->
                val onWriteOff = remember(callbacks, difference) {
                    {
                        // Closing first ensures the dropdown collapses whichever action is chosen.
                        open = false
                        callbacks.onWriteOff(difference)
                    }
                }
                // The label drops the sign, so a difference of -12.5 shows the formatted 12.5, but
                // onWriteOff still receives -12.5 unchanged.
                MenuActionItem(label = "Write off ${formatCurrency(abs(difference))}", onClick = onWriteOff)
            }
            // This check is independent of the write-off one, so both items can appear together.
            row.voidCountId?.let { countId ->
                val onVoid = remember(callbacks, countId) {
                    {
                        open = false
                        callbacks.onVoid(countId)
                    }
                }
                MenuActionItem(label = "Void count", onClick = onVoid)
            }
        }
    }
}
