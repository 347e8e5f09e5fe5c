/*
 * Renders a bulk editor for inventory items: a field picker, a scrolling list of per-item editors,
 * and cancel/save actions whose placement depends on the available width. All editing state
 * (drafts, selected fields, preview, saving flag, redo ids) comes in from the caller, and every
 * user action goes back out through the callbacks, so the composable holds no state of its own.
 * The preview decides whether saving is allowed, and the same gate applies to both the button and
 * the floating action. Each list row gets the same drafts, fields and callbacks, plus the saving
 * flag as its processing state.
 */
package com.garmenix.project.ui.screens.composables.inventory.bulkedit

import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.InventoryDomain
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkDraft
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkEditableField
import com.garmenix.project.ui.screens.composables.inventory.bulkedit.models.CategoryBulkEditorPreview

/**
 * Stateless entry point. The caller owns drafts, keyed by item id, and must recompose with new
 * values after onDraftChange, onToggleField, onUndoItem or onRedoItem.
 */
@Composable
fun CategoryBulkEditableList(
    items: List<InventoryDomain>,
    selectedType: InventoryType,
    drafts: Map<String, CategoryBulkDraft>,
    selectedFields: Set<CategoryBulkEditableField>,
    preview: CategoryBulkEditorPreview,
    isSaving: Boolean,
    redoItemIds: Set<String>,
    onCancelEdit: () -> Unit,
    onSaveEdit: () -> Unit,
    onDraftChange: (String, CategoryBulkEditableField, String) -> Unit,
    onUndoItem: (String) -> Unit,
    onRedoItem: (String) -> Unit,
    onToggleField: (CategoryBulkEditableField) -> Unit
) {
    // BoxWithConstraints exposes maxWidth, which is the only input to the compact decision below.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // Saving needs all three conditions together. For example, a preview with 3 changes and 1
        // invalid item gives false, and so does 0 changes with 0 invalid items.
        val canSave = !isSaving && preview.changes.isNotEmpty() && preview.invalidItems.isEmpty()
        // Narrow layouts move the cancel/save actions into floating buttons
        val isCompact = maxWidth < 600.dp

        // A Box is used so the compact floating actions can overlay the bottom-end corner of the
        // column instead of taking space in it.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // fillMaxHeight gives the column a bounded height, which the compact list's weight(1f)
            // needs in order to fill the remaining space.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // At 480.dp wide this branch stacks the label over the picker; at 720.dp the Row
                // branch runs instead.
                if (isCompact) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "Choose what to edit",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )

                        // The picker receives selectedType, so the fields it offers can depend on
                        // the inventory type.
                        FieldSelectionRow(
                            selectedFields = selectedFields,
                            onToggleField = onToggleField,
                            selectedType = selectedType
                        )
                    }
                } else {
                    // In the wide layout the picker and the action buttons share one top row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f) gives the picker all the width the action buttons do not
                        // need, which keeps the buttons at the end of the row.
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "Choose what to edit",
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )

                            FieldSelectionRow(
                                selectedFields = selectedFields,
                                onToggleField = onToggleField,
                                selectedType = selectedType
                            )
                        }

                        // The wide-layout actions appear only here. In compact mode they move to
                        // the floating column at the end of the file.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Cancel stays enabled when there is nothing to save, and only a save
                            // in progress disables it.
                            OutlinedButton(
                                onClick = onCancelEdit,
                                enabled = !isSaving
                            ) {
                                Text("Cancel")
                            }

                            // Disabled through canSave, so it is greyed out when there are no
                            // changes, when any item is invalid, or while saving.
                            Button(
                                onClick = onSaveEdit,
                                enabled = canSave
                            ) {
                                Icon(Icons.Filled.Save, contentDescription = null)
                                Spacer(modifier = Modifier.width(8.dp))
                                // The label reflects isSaving alone, so it reads "Saving..." even
                                // though the button is disabled during the save.
                                Text(if (isSaving) "Saving..." else "Save changes")
                            }
                        }
                    }
                }

                // Providing a null overscroll factory turns off the overscroll effect for the list
                // in this scope.
                CompositionLocalProvider(LocalOverscrollFactory provides null) {
                    // Its height policy differs by layout: in compact mode it is flexible, while
                    // in wide mode it is clamped.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (isCompact) {
                                    // Takes whatever height the picker leaves, so the list scrolls
                                    // inside the screen rather than pushing content off it.
                                    Modifier.weight(1f)
                                } else {
                                    // The wide list stays between 260.dp and 560.dp tall whatever
                                    // the item count, and scrolls once its content exceeds 560.dp.
                                    Modifier.heightIn(min = 260.dp, max = 560.dp)
                                }
                            ),
                        contentPadding = PaddingValues(bottom = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keying by id keeps each row's composition and scroll position attached
                        // to its item when the list changes. Ids must be unique, because
                        // LazyColumn rejects duplicate keys.
                        items(items, key = { it.id }) { item ->
                            CategoryBulkEditableListItem(
                                item = item,
                                drafts = drafts,
                                selectedFields = selectedFields,
                                isProcessing = isSaving,
                                redoItemIds = redoItemIds,
                                onUndoItem = onUndoItem,
                                onRedoItem = onRedoItem,
                                onDraftChange = onDraftChange,
                                isCompact = isCompact
                            )
                        }
                    }
                }
            }

            // Drawn after the column, so the floating actions sit on top of the list's bottom-end
            // area.
            if (isCompact) {
                // The 16.dp end and bottom padding keeps the actions off the screen edge. Rows
                // under them stay reachable only by scrolling.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    // Like the wide-layout OutlinedButton, this cancel action is gated on
                    // isSaving, so clicks are dropped during a save.
                    SmallFloatingActionButton(
                        onClick = { if (!isSaving) onCancelEdit() },
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                    ) {
                        // The Add icon rotated by 45 degrees draws as an X for cancel.
                        Icon(Icons.Filled.Add, contentDescription = "Cancel editing", modifier = Modifier.rotate(45f))
                    }

                    // This button has no enabled state, so it always looks active, and the click
                    // is dropped unless canSave holds, which matches the wide Save button's rule.
                    SmallFloatingActionButton(
                        onClick = { if (canSave) onSaveEdit() },
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                    ) {
                        // Only the accessibility description changes while saving, because the
                        // icon stays the same.
                        Icon(Icons.Filled.Save, contentDescription = if (isSaving) "Saving" else "Save changes")
                    }
                }
            }
        }
    }
}
