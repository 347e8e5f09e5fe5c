/*
 * Renders a read-only dropdown for choosing a session timeout, offering a fixed list of minute
 * values plus an "Until user logs out" choice. The caller owns the selected value and passes it in
 * as selectedTimeout. This composable keeps only whether the menu is open, and reports each pick
 * through onTimeoutChanged. Picking the logout choice reports null, and every pick also closes the
 * menu.
 */
package com.garmenix.project.ui.screens.profile.composables.authenticationManagement

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.OraExposedDropdownMenu

@Composable
fun SessionTimeoutSection(
    selectedTimeout: Int,
    onTimeoutChanged: (Int?) -> Unit,
) {
    // Values are minutes. A selectedTimeout outside this list, such as 45, still shows as "45
    // minutes" in the field, but the menu then marks "Until user logs out" as the selected item.
    val timeoutOptions = listOf(5, 15, 30, 60, 120, 480) // minutes
    // Menu open state is local and remembered across recompositions, so the caller never sees it.
    var expanded by remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
    ) {
        OutlinedTextField(
            value = "$selectedTimeout minutes",
            onValueChange = { },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
            enabled = false,
            readOnly = true,
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            },
            shape = RoundedCornerShape(12.dp),
            colors =
                OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                ),
        )

        OraExposedDropdownMenu(
            expanded = expanded,
            onDismiss = { expanded = false },
        ) {
            timeoutOptions.forEach { minutes ->
                MenuOptionItem(
                    label = "$minutes minutes",
                    selected = minutes == selectedTimeout,
                    onClick = {
                        onTimeoutChanged(minutes)
                        expanded = false
                    },
                )
            }

            // Reports null rather than a number, so the caller decides which Int to pass back as
            // selectedTimeout, since that parameter cannot be null.
            MenuOptionItem(
                label = "Until user logs out",
                selected = !timeoutOptions.contains(selectedTimeout),
                onClick = {
                    onTimeoutChanged(null)
                    expanded = false
                },
            )
        }
    }
}
