/*
 * One editable selling-unit row; unit, factor and price stay unparsed strings.
 */
package com.garmenix.project.ui.screens.composables.inventory.unit

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Each draft gets a fresh random UUID as its id.
 */
@OptIn(ExperimentalUuidApi::class)
data class SellingUnitDraft(
    val id: String = Uuid.random().toString(),
    val unit: String = "",
    val factor: String = "",
    val price: String = ""
)
