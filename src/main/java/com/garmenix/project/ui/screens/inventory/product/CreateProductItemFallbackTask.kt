/*
 * Holds the arguments for one product creation and, when invoked, passes them unchanged to the
 * screen model's createProductItem.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

internal class CreateProductItemFallbackTask(
    private val screenModel: ProductScreenModel,
    private val productItem: ProductDomain,
    private val businessId: String,
    private val userId: String,
    private val imageByte: ByteArray?,
) {
    /**
     * A null imageByte is forwarded as is.
     */
    suspend operator fun invoke() {
        screenModel.createProductItem(productItem, businessId, userId, imageByte)
    }
}
