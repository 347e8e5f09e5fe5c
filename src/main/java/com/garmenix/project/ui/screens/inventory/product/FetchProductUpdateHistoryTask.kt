/*
 * Keeps a business id and product item id, and when invoked asks the screen model for that item's
 * update history.
 */
package com.garmenix.project.ui.screens.inventory.product

internal class FetchProductUpdateHistoryTask(
    private val screenModel: ProductScreenModel,
    private val businessId: String,
    private val productItemId: String,
) {
    suspend operator fun invoke() {
        screenModel.fetchProductUpdateHistory(businessId, productItemId)
    }
}
