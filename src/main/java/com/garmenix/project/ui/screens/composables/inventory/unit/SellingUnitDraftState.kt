/*
 * Bundles the draft rows with an optional defaultId; drafts start as an empty list and defaultId
 * as null.
 */
package com.garmenix.project.ui.screens.composables.inventory.unit

data class SellingUnitDraftState(
    val drafts: List<SellingUnitDraft> = emptyList(),
    val defaultId: String? = null
)
