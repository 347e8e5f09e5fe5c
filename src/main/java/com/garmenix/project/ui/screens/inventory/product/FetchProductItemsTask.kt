/*
 * Keeps a business id and, when invoked, asks the screen model to fetch that business's product
 * items.
 */
package com.garmenix.project.ui.screens.inventory.product

internal class FetchProductItemsTask(
    private val screenModel: ProductScreenModel,
    private val businessId: String,
) {
    suspend operator fun invoke() {
        screenModel.fetchProductItems(businessId)
    }
}
