package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.Logger
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.storage.LocalProductImageStore
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.utils.DataResult

class ProductMutationUseCaseImpl(
    private val productRepository: ProductRepository,
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : ProductMutationUseCase {

    override suspend fun syncCreateToRemote(
        productItem: ProductDomain,
        businessId: String,
        userId: String,
        imageByte: ByteArray?
    ): DataResult<ProductDomain> {
        if (imageByte != null) {
            Logger.log(
                "create started [product=${productItem.id}, imageBytes=${imageByte?.size}]",
                tag = "ProductImage"
            )
        }
        return when (val remote = productRepository.createProductItem(productItem, businessId, userId, imageByte)) {
            is DataResult.Success -> {
                if (imageByte != null) {
                    Logger.log(
                        "create done [product=${productItem.id}, image=${remote.data.image}]",
                        tag = "ProductImage"
                    )
                    // The local image file is deleted only after the returned row is saved, so the
                    // product always has an image source.
                    val productImagePath = LocalProductImageStore.productImagePath(businessId, productItem.id).toString()

                    // Stores the row the server returned, but keeps the caller's currentStock
                    // instead of the server's value.
                    productLocal.insertProduct(
                        remote.data.copy(currentStock = productItem.currentStock)
                    )

                    //delete local image stored here
                    LocalProductImageStore.delete(productImagePath)
                }
                // This runs whether or not an image was sent. Without an image the local row is
                // not replaced and is only flagged as synced.
                productLocal.markProductSynced(productItem.id)

                backgroundSyncManager.requestPushNow("product created")
                remote
            }

            is DataResult.Error -> {
                if (imageByte != null) {
                    Logger.log(
                        "create failed [product=${productItem.id}]: ${remote.message}",
                        tag = "ProductImage"
                    )
                }
                // On failure the error is recorded on the local row, the result is returned as is,
                // and no push is requested.
                productLocal.markProductSyncFailed(productItem.id, remote.message)
                remote
            }
        }
    }

    override suspend fun refreshVariantStock(productItem: ProductDomain): ProductDomain {
        if (!productItem.hasVariants) return productItem
        // If the variant lookup fails, the product is returned unchanged rather than with zero
        // stock.
        val variants = when (val result = productVariantLocalRepository.getVariantsByProductId(productItem.id)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> null
        } ?: return productItem
        // Variant stocks of 3 and 5 give a currentStock of 8. An empty variant list gives 0.
        return productItem.copy(
            currentStock = variants.sumOf { it.currentStock }
        )
    }

}
