/*
 * Renders a form footer with a Cancel button and a split save button. The wide half runs the
 * currently selected save action, and the narrow arrow half opens a menu that lists every
 * ProductSaveAction. The caller owns both the selected action and the saving flag; only the menu's
 * open state lives here. While isSaving is true, Cancel and both halves are disabled, and the main
 * half shows a spinner instead of the label. Picking a menu entry reports it through
 * onSelectSaveAction and closes the menu, but does not start a save.
 */
package com.garmenix.project.ui.screens.composables.inventory.productform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MoneyDropdownMenu
import com.garmenix.project.ui.screens.composables.inventory.models.ProductSaveAction
import com.garmenix.project.ui.theme.FormTokens

@Composable
fun ProductFormSaveRow(
    selectedSaveAction: ProductSaveAction,
    isSaving: Boolean,
    onCancel: () -> Unit,
    onSave: () -> Unit,
    onSelectSaveAction: (ProductSaveAction) -> Unit
) {
    // remember keeps this flag across recompositions, but it starts closed again if the row leaves
    // the composition.
    var saveMenuExpanded by remember { mutableStateOf(false) }

    // spacedBy with Alignment.End packs the children against the right edge with 12dp gaps, so any
    // spare width ends up to the left of Cancel.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextButton(
            onClick = onCancel,
            enabled = !isSaving,
            shape = FormTokens.buttonShape,
            colors = FormTokens.textButtonColors()
        ) {
            Text("Cancel")
        }

        // weight(1f, fill = false) lets the split button shrink into the remaining width without
        // being stretched. height(IntrinsicSize.Min) gives both halves one shared height, so their
        // fillMaxHeight modifiers make them line up.
        Row(
            modifier = Modifier
                .weight(1f, fill = false)
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The check inside onClick repeats the enabled flag, so a click that arrives while
            // saving is dropped. The 14dp outer and 4dp inner corners, with the 2dp gap, make the
            // two halves read as one pill.
            Button(
                onClick = { if (!isSaving) onSave() },
                modifier = Modifier
                    .weight(1f, fill = false)
                    .fillMaxHeight(),
                enabled = !isSaving,
                shape = RoundedCornerShape(
                    topStart = 14.dp,
                    topEnd = 4.dp,
                    bottomEnd = 4.dp,
                    bottomStart = 14.dp
                ),
                colors = FormTokens.buttonColors(),
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 11.dp)
            ) {
                if (isSaving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    // A long action label stays on one line and is cut with an ellipsis. Because
                    // this half can shrink, the 48dp arrow half keeps its width.
                    Text(
                        text = selectedSaveAction.label,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Box(contentAlignment = Alignment.TopStart) {
                // This only opens the menu; nothing is saved until the main half is pressed.
                Button(
                    onClick = { if (!isSaving) saveMenuExpanded = true },
                    modifier = Modifier
                        .width(48.dp)
                        .fillMaxHeight(),
                    enabled = !isSaving,
                    shape = RoundedCornerShape(
                        topStart = 4.dp,
                        topEnd = 14.dp,
                        bottomEnd = 14.dp,
                        bottomStart = 4.dp
                    ),
                    colors = FormTokens.buttonColors(),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 11.dp)
                ) {
                    Icon(
                        imageVector = Icons.Rounded.KeyboardArrowDown,
                        contentDescription = "Save options"
                    )
                }

                // Dismissing only closes the menu and leaves the selected action unchanged.
                MoneyDropdownMenu(
                    expanded = saveMenuExpanded,
                    onDismiss = { saveMenuExpanded = false }
                ) {
                    // Entries appear in enum declaration order, and the one equal to
                    // selectedSaveAction is marked. The new label shows only after the caller
                    // passes the chosen action back in.
                    ProductSaveAction.entries.forEach { action ->
                        MenuOptionItem(
                            label = action.label,
                            selected = action == selectedSaveAction,
                            onClick = {
                                onSelectSaveAction(action)
                                saveMenuExpanded = false
                            }
                        )
                    }
                }
            }
        }
    }
}
