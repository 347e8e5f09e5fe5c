package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.inventory.table.MergeVariantInput
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf

class ProductScreenModel(
    private val mutationUseCase: ProductMutationUseCase,
    private val analyticsTracker: AnalyticsTracker
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>() {

    override fun createInitialState() = ProductUiState()

    // ── Merge products into a product (variant) ───────────────────────────────

    suspend fun mergeProductsIntoVariant(
        parentProductId: String,
        memberProductIds: List<String>,
        variants: List<MergeVariantInput>
    ): DataResult<Unit> {
        // Validation stays outside the loading window
        if (memberProductIds.size < 2 || parentProductId !in memberProductIds) {
            return DataResult.Error("Select at least two products, including the parent")
        }
        if (variants.isEmpty()) return DataResult.Error("Generate at least one variant before merging")

        setLoading(true)
        return try {
            // Only the first emission of the list flow is used; if nothing is emitted the list is
            // empty and the lookup below fails.
            val allProducts = state.value.productItemsList.firstOrNull() ?: emptyList()
            val members = memberProductIds.mapNotNull { id -> allProducts.find { it.id == id } }
            val parent = members.find { it.id == parentProductId }
            // Any selected id missing from the current list aborts the merge before anything is
            // written.
            if (parent == null || members.size != memberProductIds.size) {
                return DataResult.Error("Could not find all selected products")
            }

            val now = OraClock.now()
            val newVariants = variants.map { v ->
                ProductVariantDomain(
                    id = Uuid.random().toString(),
                    productId = parent.id,
                    businessId = parent.businessId,
                    attributes = v.attributes,
                    currentStock = v.stock,
                    buyingPrice = v.buyingPrice,
                    sellingPrice = v.sellingPrice,
                    isActive = true,
                    createdAt = now.toString(),
                    updatedAt = now.toString()
                )
            }
            val mergeResult = mutationUseCase.createMergedVariants(
                newVariants, parent.name, getActiveOperatorId()
            )
            // Returning here means the parent is not synced and no member is deleted when variant
            // creation fails.
            if (mergeResult is DataResult.Error) {
                handleError("Merge failed: ${mergeResult.message}")
                return DataResult.Error(mergeResult.message)
            }

            // Parent stock becomes the sum of the new variants, e.g. variants with stock 3 and 5
            // give 8.
            val totalStock = newVariants.sumOf { it.currentStock }
            val updatedParent = parent.copy(
                isVariant = true,
                currentStock = totalStock,
                updatedAt = now,
                variants = newVariants
            )
            mutationUseCase.syncMergedParent(updatedParent, getActiveOperatorId())

            // The parent stays; every other selected product is deleted locally.
            val absorbedIds = memberProductIds.filter { it != parent.id }
            val operatorId = getActiveOperatorId()
            for (id in absorbedIds) {
                mutationUseCase.deleteLocal(id, operatorId)
            }

            // Rebuilt from the same snapshot: absorbed products are dropped and the parent is
            // replaced in place.
            val refreshed = allProducts
                .filter { it.id !in absorbedIds }
                .map { if (it.id == parent.id) updatedParent else it }

            updateState {
                copy(
                    products = refreshed,
                    productItemsList = flowOf(refreshed),
                    isLoading = false
                )
            }

            emitSnackbar("Merged ${members.size} products into \"${parent.name}\"")
            val attrKeys = newVariants.flatMap { it.attributes.keys }.distinct().joinToString(",")
            analyticsTracker.track(
                AnalyticsEvent.VariantCreated(
                    attrKeys,
                    newVariants.size
                )
            )
            DataResult.Success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleError("Merge failed: ${e.message}")
            DataResult.Error(e.message ?: "Merge failed")
        } finally {
            // Runs on every path, including the early returns for missing products and a failed
            // merge, so loading is always cleared.
            setLoading(false)
        }
    }

}
