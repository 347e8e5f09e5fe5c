package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.ui.utils.UiState
import kotlinx.datetime.LocalDate

/**
 * State for the inline restock builder. `lines` is the editable buy list.
 */
data class RestockBuilderUiState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val lines: List<RestockLineUiItem> = emptyList(),
    /** Snapshot of [lines] as first loaded, for unsaved-changes detection. */
    val initialLines: List<RestockLineUiItem> = emptyList(),
    val suppliers: List<SupplierDomain> = emptyList(),
    val selectedSupplierId: String? = null,
    val initialSupplierId: String? = null,
    val showAddSupplierDialog: Boolean = false,
    val needByDate: LocalDate? = null,
    val notes: String = "",
    val error: String? = null,
    val event: RestockBuilderEvent? = null,
) : UiState {
    /** Lines with a positive quantity. */
    val orderableLines: List<RestockLineUiItem> get() = lines.filter { it.orderQty > 0 }

    /**
     * True only once the builder has loaded and the lines or supplier differ from
     * their initial values, or a need-by date or non-blank notes are set.
     */
    val hasUnsavedChanges: Boolean
        get() = !isLoading && (
            lines != initialLines ||
                selectedSupplierId != initialSupplierId ||
                needByDate != null ||
                notes.isNotBlank()
            )
}
