/*
 * Defines the closed set of actions a restock builder screen can dispatch, each carrying only the
 * plain values that step needs.
 */
package com.garmenix.project.ui.screens.inventory.restock

import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.ui.utils.UiAction
import kotlinx.datetime.LocalDate

/**
 * Being sealed, every subtype is declared here, so a when over this type can be exhaustive without
 * an else branch.
 */
sealed interface RestockBuilderAction : UiAction {
    /**
     * preselectLowStock defaults to false when a caller omits it.
     */
    data class LoadProducts(val productIds: List<String>, val businessId: String, val preselectLowStock: Boolean = false) : RestockBuilderAction
    data class UpdateQty(val productId: String, val qty: Double) : RestockBuilderAction
    data class SetAllQuantities(val qty: Double) : RestockBuilderAction
    data class RemoveLine(val productId: String) : RestockBuilderAction
    /**
     * Unlike RemoveLine, this carries the complete line item and a position index, not just a
     * productId.
     */
    data class RestoreLine(val line: RestockLineUiItem, val index: Int) : RestockBuilderAction
    /**
     * unitId is nullable, so null is a legal selection value here.
     */
    data class SelectOrderUnit(val productId: String, val unitId: String?) : RestockBuilderAction
    data class SelectSupplier(val supplierId: String?) : RestockBuilderAction
    data object ShowAddSupplierDialog : RestockBuilderAction
    data object HideAddSupplierDialog : RestockBuilderAction
    data class SupplierAdded(val supplier: SupplierDomain) : RestockBuilderAction
    data class SetNeedByDate(val date: LocalDate?) : RestockBuilderAction
    data class SetNotes(val notes: String) : RestockBuilderAction
    data class ContinueToPreview(val businessName: String) : RestockBuilderAction
    data class SaveAndExit(val businessName: String) : RestockBuilderAction
    data object DismissError : RestockBuilderAction
    data object ConsumeEvent : RestockBuilderAction
}
