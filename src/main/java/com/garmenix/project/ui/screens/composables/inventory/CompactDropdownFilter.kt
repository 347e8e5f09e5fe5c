/*
 * Shows a filter pill that opens a dropdown menu, both stacked in one box. A remembered expanded
 * flag is set by clicking the pill and cleared by dismissal or by the content's close callback.
 * selected only emphasizes the pill label, while isActive and onClearActive pass straight through
 * to the pill.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector

import com.garmenix.project.ui.screens.composables.common.DropdownFilterPill
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu

@Composable
fun CompactDropdownFilter(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    isActive: Boolean = false,
    onClearActive: (() -> Unit)? = null,
    content: @Composable (onClose: () -> Unit) -> Unit,
) {
    // Remembered, so the open state survives recomposition but resets when this composable leaves
    // the composition.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        DropdownFilterPill(
            label = label,
            icon = icon,
            emphasizeLabel = selected,
            isActive = isActive,
            onClearActive = onClearActive,
            onClick = { expanded = true },
        )
        MoneyDropdownMenu(
            expanded = expanded,
            onDismiss = { expanded = false },
        ) {
            // Content gets a close lambda so a pick inside the menu can collapse it; otherwise the
            // menu stays open until dismissed.
            content { expanded = false }
        }
    }
}
