package com.garmenix.project.domain.services

import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-session hand-off that lets another screen request the Inventory screen to open a specific
 * tab, optionally with one of its dialogs.
 */
class InventoryTabIntentRouter {
    private val _pendingType = MutableStateFlow<InventoryType?>(null)
    val pendingType: StateFlow<InventoryType?> = _pendingType.asStateFlow()

    /** When true, the target tab auto-opens its Add dialog once. */
    private val _pendingOpenAddDialog = MutableStateFlow(false)
    val pendingOpenAddDialog: StateFlow<Boolean> = _pendingOpenAddDialog.asStateFlow()

    /** When true, the Categories tab auto-opens its Add dialog once. */
    private val _pendingOpenCategoryDialog = MutableStateFlow(false)
    val pendingOpenCategoryDialog: StateFlow<Boolean> = _pendingOpenCategoryDialog.asStateFlow()

    /** When true, the expense sheet is requested once; cleared separately by [consumeExpenseSheet]. */
    private val _pendingOpenExpenseSheet = MutableStateFlow(false)
    val pendingOpenExpenseSheet: StateFlow<Boolean> = _pendingOpenExpenseSheet.asStateFlow()

    /**
     * Every call overwrites both dialog flags, so a flag left over from an earlier unconsumed
     * request cannot carry into this one. The expense-sheet flag is not touched.
     */
    fun requestOpen(
        type: InventoryType,
        openAddDialog: Boolean = false,
        openCategoryDialog: Boolean = false,
    ) {
        _pendingType.value = type
        _pendingOpenAddDialog.value = openAddDialog
        _pendingOpenCategoryDialog.value = openCategoryDialog
    }

    /**
     * Independent of requestOpen: it neither selects a tab nor is cleared by consume().
     */
    fun requestOpenExpenseSheet() {
        _pendingOpenExpenseSheet.value = true
    }

    /**
     * Resets the tab and both dialog flags together. The expense sheet has to be cleared with
     * consumeExpenseSheet.
     */
    fun consume() {
        _pendingType.value = null
        _pendingOpenAddDialog.value = false
        _pendingOpenCategoryDialog.value = false
    }

    fun consumeExpenseSheet() {
        _pendingOpenExpenseSheet.value = false
    }
}
