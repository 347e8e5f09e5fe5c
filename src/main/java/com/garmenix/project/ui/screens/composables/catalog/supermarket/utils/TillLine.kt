package com.garmenix.project.ui.screens.composables.catalog.supermarket.utils

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.ProductUnits

/**
 * One row of the live till: a (product, sold unit) pair of the open
 * order's lines. [count] is in [sellingUnit] units when the line is sold
 * in one, in base units otherwise. [maxCount] is the ceiling up to which
 * [count] can grow.
 */
internal data class TillLine(
    val product: ProductDomain,
    val sellingUnit: ProductSellingUnitDomain?,
    val count: Double,
    val maxCount: Double,
) {
    /** Row identity: the product id, plus the unit when the line is sold
     *  in one. */
    val key: String get() = sellingUnit?.let { "${product.id}@${it.unit}" } ?: product.id

    /** Price of one [count] step: the selling unit's price, or the
     *  product's selling price. */
    val unitPrice: Double get() = sellingUnit?.price ?: product.sellingPrice

    /**
     * The row label: the product's name, plus the unit when it is sold
     * in one (a row of a ladder unit: "SALCHICHA · PZA").
     *
     * Names are singular on the till.
     */
    val name: String
        get() = sellingUnit?.let { "${product.name} · ${ProductUnits.singular(it.unit)}" }
            ?: product.name
}
