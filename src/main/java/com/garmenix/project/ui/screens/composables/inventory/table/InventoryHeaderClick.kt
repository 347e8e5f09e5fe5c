/*
 * Keeps the sort column and direction that were current when it was built. It passes them to
 * onHeaderClick along with the shared sort state and the clicked column and direction.
 */
package com.garmenix.project.ui.screens.composables.inventory.table

import androidx.compose.runtime.MutableState
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.InvSortColumn

private class InventoryHeaderClick(
    private val sortColumn: InvSortColumn,
    private val sortAscending: Boolean,
    private val headerSortDelegate: MutableState<Pair<InvSortColumn, Boolean>>
) : (InvSortColumn, Boolean) -> Unit {
    override fun invoke(column: InvSortColumn, ascending: Boolean) {
        onHeaderClick(sortColumn, sortAscending, headerSortDelegate, column, ascending)
    }
}
