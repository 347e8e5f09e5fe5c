package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InvSortColumn
import com.garmenix.project.ui.screens.composables.inventory.table.utils.InlineEditDraft

// Reads and writes of the inventory table's remembered state, in the call form its click
// handlers use.

internal fun readInlineEditDrafts(state: MutableState<Map<String, InlineEditDraft>>): Map<String, InlineEditDraft> =
    state.value

internal fun writeInlineEditDrafts(state: MutableState<Map<String, InlineEditDraft>>, drafts: Map<String, InlineEditDraft>) {
    state.value = drafts
}

internal fun setShowInlineEditPinDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

internal fun setInlineEditMode(state: MutableState<Boolean>, enabled: Boolean) {
    state.value = enabled
}

internal fun setShowMergeDialog(state: MutableState<Boolean>, show: Boolean) {
    state.value = show
}

/** Flips [id] in the selection; removing the last one also ends selection mode. */
internal fun toggleSelect(selectedProductIds: MutableState<Set<String>>, selectionMode: MutableState<Boolean>, id: String) {
    selectedProductIds.value =
        if (id in selectedProductIds.value) selectedProductIds.value - id else selectedProductIds.value + id
    if (selectedProductIds.value.isEmpty()) selectionMode.value = false
}

/** Enters selection mode with [id] added to the current picks. */
internal fun startSelection(selectionMode: MutableState<Boolean>, selectedProductIds: MutableState<Set<String>>, id: String) {
    selectionMode.value = true
    selectedProductIds.value = selectedProductIds.value + id
}

/** A header tap: the active column flips direction, another column starts in its default. */
internal fun onHeaderClick(
    sortColumn: InvSortColumn,
    sortAscending: Boolean,
    headerSort: MutableState<Pair<InvSortColumn, Boolean>>,
    column: InvSortColumn,
    defaultAscending: Boolean,
) {
    headerSort.value = if (sortColumn == column) column to !sortAscending else column to defaultAscending
}

internal fun setIsSaving(state: MutableState<Boolean>, saving: Boolean) {
    state.value = saving
}
