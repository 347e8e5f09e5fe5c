/*
 * Keeps a business id and, when invoked, runs the screen model's fetch of all product updates
 * again.
 */
package com.garmenix.project.ui.screens.inventory.product

internal class FetchAllProductUpdatesRetryTask(
    private val screenModel: ProductScreenModel,
    private val businessId: String,
) {
    suspend operator fun invoke() {
        screenModel.fetchAllProductUpdates(businessId)
    }
}
