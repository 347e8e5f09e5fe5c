/*
 * Declares how products are stored on the device. It covers create, update, read, delete and stock
 * calls wrapped in DataResult, three Flow observers, and a sync group that lists unsynced products
 * for a business and takes success or failure reports per product id. Single-item reads use a
 * nullable ProductDomain, so a missing product is a possible successful result rather than only an
 * error.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface ProductLocalRepository {
    // Create operations
    suspend fun insertProduct(product: ProductDomain): DataResult<Boolean>
    suspend fun insertProductsBatch(products: List<ProductDomain>): DataResult<Boolean>
    
    // Update operations
    suspend fun updateProduct(product: ProductDomain): DataResult<Boolean>
    
    // Read operations
    suspend fun getProductById(productId: String): DataResult<ProductDomain?>
    suspend fun getProductsByBusinessId(businessId: String): DataResult<List<ProductDomain>>
    suspend fun getProductsByCategoryId(categoryId: String): DataResult<List<ProductDomain>>
    suspend fun getLowStockProducts(businessId: String): DataResult<List<ProductDomain>>
    
    // Delete operations
    suspend fun deleteProduct(productId: String): DataResult<Boolean>

    /**
     * Sits beside deleteProduct, which takes only an id; this call also takes a caller-supplied
     * deletedAt String, so callers choose between the two calls.
     */
    suspend fun softDeleteProduct(productId: String, deletedAt: String): DataResult<Boolean>

    /**
     * lastUpdated is a caller-supplied String, like deletedAt above, so timestamp format is set by
     * whoever calls.
     */
    suspend fun updateProductStock(productId: String, currentStock: Double, lastUpdated: String): DataResult<Boolean>
    
    // Reactive operations - Using Flow to observe changes
    fun observeProduct(productId: String): Flow<ProductDomain?>
    fun observeProductsByBusinessId(businessId: String): Flow<List<ProductDomain>>
    /**
     * Because it is a non-suspend function returning a Flow, it can be called outside a coroutine,
     * and values are received only while the Flow is collected.
     */
    fun observeLowStockProducts(businessId: String): Flow<List<ProductDomain>>

    // Sync operations
    suspend fun getUnsyncedProducts(businessId: String): DataResult<List<ProductDomain>>
    suspend fun markProductSynced(productId: String): DataResult<Boolean>
    /**
     * The failure text is a plain String paired with the product id, the same shape as the other
     * mark-failed methods in this package.
     */
    suspend fun markProductSyncFailed(productId: String, error: String): DataResult<Boolean>
    /**
     * Takes the same argument as insertProduct, so at the type level the two differ only in name
     * and callers pick one by the sync state they intend.
     */
    suspend fun insertProductUnsynced(product: ProductDomain): DataResult<Boolean>

    /** Persists the user's favorite flag. */
    suspend fun updateProductFavorite(productId: String, isFavorite: Boolean): DataResult<Boolean>

    /** Persists the per-item stock-alerts mute flag. */
    suspend fun updateProductStockAlertsMuted(productId: String, muted: Boolean): DataResult<Boolean>
}
