/*
 * Captures one product item with its business, user and optional image bytes, and on invocation
 * hands them all to createProductItem on the screen model.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

internal class CreateProductItemTask(
    private val screenModel: ProductScreenModel,
    private val productItem: ProductDomain,
    private val businessId: String,
    private val userId: String,
    private val imageByte: ByteArray?,
) {
    suspend operator fun invoke() {
        screenModel.createProductItem(productItem, businessId, userId, imageByte)
    }
}
