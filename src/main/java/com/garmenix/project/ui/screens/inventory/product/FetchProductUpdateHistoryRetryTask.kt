/*
 * Keeps a business id and product item id, and when invoked runs the screen model's fetch of that
 * item's update history again.
 */
package com.garmenix.project.ui.screens.inventory.product

internal class FetchProductUpdateHistoryRetryTask(
    private val screenModel: ProductScreenModel,
    private val businessId: String,
    private val productItemId: String,
) {
    suspend operator fun invoke() {
        screenModel.fetchProductUpdateHistory(businessId, productItemId)
    }
}
