/*
 * Declares a suspendable, function-style contract for deducting a stock quantity and returning a
 * Double.
 */
package com.garmenix.project.domain.usecases.inventorydeduction

import com.garmenix.project.domain.models.supabase.inventory.CostingMethod
import com.garmenix.project.domain.utils.DataResult

interface ProcessInventoryDeduction {
    /**
     * A null variantId means no variant is targeted; failures come back as DataResult.Error.
     */
    suspend operator fun invoke(
        productId: String,
        businessId: String,
        quantity: Double,
        userId: String,
        costingMethod: CostingMethod,
        variantId: String?
    ): DataResult<Double>
}
