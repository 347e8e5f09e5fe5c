/*
 * Converts selling-unit prices to text keyed by unit id, checks the edited texts, then returns
 * updated copies of only the units whose price changed.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.Quantity
import kotlin.time.Instant

fun List<ProductSellingUnitDomain>.unitPriceInputs(): Map<String, String> =
    associate { it.id to Quantity.format(it.price) }

/**
 * A missing or unparseable entry counts as 0.0 and fails the check. An empty list passes.
 */
fun List<ProductSellingUnitDomain>.unitPricesValid(inputs: Map<String, String>): Boolean =
    all { unit -> (Quantity.parse(inputs[unit.id] ?: "") ?: 0.0) > 0.0 }

/**
 * Skips any unit whose input is missing, unparseable, not positive, or equal to its current price.
 */
fun List<ProductSellingUnitDomain>.unitPriceChanges(
    inputs: Map<String, String>,
    now: Instant
): List<ProductSellingUnitDomain> =
    mapNotNull { unit ->
        val newPrice = Quantity.parse(inputs[unit.id] ?: "")
            ?.takeIf { it > 0.0 && it != unit.price }
            ?: return@mapNotNull null
        // Each changed copy takes the given timestamp and is marked unsynced.
        unit.copy(price = newPrice, updatedAt = now, isSynced = false)
    }
