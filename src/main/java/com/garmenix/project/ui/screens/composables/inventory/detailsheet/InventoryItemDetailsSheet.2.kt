package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.ui.screens.composables.inventory.detailsheet.models.EditMode

// Flattens a category tree depth-first, each parent followed by all of its descendants.
private fun flattenCategories(cats: List<FacetFlowCategoryDomain>): List<FacetFlowCategoryDomain> =
    cats.flatMap { listOf(it) + flattenCategories(it.children) }

// Getters and setters that read and write the sheet's remembered state values.
private var MutableState<EditMode>.editMode: EditMode
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.showPinDialog: Boolean
    get() = value
    set(value) { this.value = value }

/**
 * This has the same receiver type as editMode, so either name reaches whichever EditMode state it
 * is called on.
 */
private var MutableState<EditMode>.pendingEditMode: EditMode
    get() = value
    set(value) { this.value = value }

/**
 * Every MutableState<String> in this file gets all of these names, and each one just reads or
 * writes value. So price on the holder of the name text returns that name text. The receiver alone
 * decides which state is touched.
 */
private var MutableState<String>.name: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.price: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.description: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.unit: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.reorderPoint: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.supplierName: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.restockQuantity: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.restockLotNumber: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.restockExpiresAt: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.adjustedQuantity: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.adjustmentReason: String
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.stockUnitId: String
    get() = value
    set(value) { this.value = value }

/**
 * The setter replaces the whole map reference. Only that assignment notifies readers of this
 * state, so a change to one unit's price needs a new map to be assigned.
 */
private var MutableState<Map<String, String>>.unitPrices: Map<String, String>
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.buyingPrice: String
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.discountEnabled: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<DiscountType>.discountType: DiscountType
    get() = value
    set(value) { this.value = value }

private var MutableState<String>.minimumPrice: String
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.allowNegotiation: Boolean
    get() = value
    set(value) { this.value = value }
