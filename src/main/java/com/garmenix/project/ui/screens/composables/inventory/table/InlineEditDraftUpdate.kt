/*
 * Stores a new inline-edit draft for one row, keyed by the id of that row's item.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.ui.screens.composables.inventory.table.utils.InlineEditDraft
import com.garmenix.project.ui.screens.composables.inventory.table.utils.RenderedInventoryRow

private class InlineEditDraftUpdate(
    private val row: RenderedInventoryRow,
    private val inlineEditDraftsDelegate: MutableState<Map<String, InlineEditDraft>>
) : (InlineEditDraft) -> Unit {
    override fun invoke(newDraft: InlineEditDraft) {
        // Adding a pair to the map gives a new map that replaces any earlier draft with the same
        // id, and that whole map is written back.
        writeInlineEditDrafts(inlineEditDraftsDelegate, readInlineEditDrafts(inlineEditDraftsDelegate) + (row.item.id to newDraft))
    }
}
