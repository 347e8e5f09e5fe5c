/*
 * Keeps a business id and, when invoked, asks the screen model to fetch all product updates for
 * it.
 */
package com.garmenix.project.ui.screens.inventory.product

internal class FetchAllProductUpdatesTask(
    private val screenModel: ProductScreenModel,
    private val businessId: String,
) {
    suspend operator fun invoke() {
        screenModel.fetchAllProductUpdates(businessId)
    }
}
