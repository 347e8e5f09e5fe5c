/*
 * Runs a bulk quantity action through the product screen model and returns the resulting save
 * summary.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary
import kotlinx.coroutines.CoroutineScope

internal class BulkQuantitySummaryTask(
    private val screenModel: ProductScreenModel,
    private val action: ProductAction,
) {
    /**
     * The action must be ApplyBulkQuantityChanges; any other subtype makes the cast throw
     * ClassCastException.
     */
    suspend operator fun invoke(scope: CoroutineScope): CategoryBulkQuantitySaveSummary =
        screenModel.applyBulkQuantityChanges((action as ProductAction.ApplyBulkQuantityChanges).changes)
}
