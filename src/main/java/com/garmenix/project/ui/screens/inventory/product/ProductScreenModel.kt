package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.VariantAttributeTypeLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductUpdatesRepository
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Screen model for the inventory product screens. It holds ProductUiState and routes each
 * ProductAction to use cases, repositories and jobs launched in screenModelScope.
 */
class ProductScreenModel(
    private val mutationUseCase: ProductMutationUseCase,
    private val productObserver: ProductObserver,
    private val fetchGateway: ProductFetchGateway,
    private val mirrorSync: ProductRawMaterialMirrorSync,
    private val productUpdatesRepository: ProductUpdatesRepository,
    private val productLocal: ProductLocalRepository,
    internal val variantAttributeTypeLocalRepository: VariantAttributeTypeLocalRepository,
    internal val productUpdateLocalRepository: ProductUpdateLocalRepository,
    private val preferenceRepository: PreferenceRepository,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
    private val subscriptionRepository: SubscriptionRepository,
    private val analyticsTracker: AnalyticsTracker,
    internal val sellingUnitEditor: ProductSellingUnitEditor,
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>() {

    /**
     * Stored browser preferences with keys the current model lacks are skipped instead of making
     * the decode fail.
     */
    private val browserPrefsJson: Json = Json { ignoreUnknownKeys = true }

    // Ids of products whose delete is still in progress.
    private val deletingProductItemIds = mutableSetOf<String>()

    // Number of days shown in the product history, or null for no limit.
    internal var historyWindowDays: Int? = null

    /**
     * This is the running product-updates collection, or null when none is active.
     */
    private var productUpdatesObservationJob: Job? = null

    internal var observedProductUpdatesBusinessId: String? = null

    /**
     * This is the running product collection, or null when none is active.
     */
    private var productObservationJob: Job? = null

    private var observedProductsBusinessId: String? = null

    /**
     * This holds the most recent product list received from observation, or null before the first
     * emission.
     */
    private var lastObservedProducts: List<ProductDomain>? = null

    /**
     * This is the product update in flight, or null when idle.
     */
    private var updateProductJob: Job? = null

    /**
     * This is the id of the product being updated, or null when no update is running.
     */
    private var updatingProductId: String? = null

    private var sellingUnitsJob: Job? = null

    override fun initState(): ProductUiState = ProductUiState()

    init {
        loadBrowserPreferences()
        // Keep the subscription status in the UI state up to date.
        screenModelScope.launch {
            // This collects for the life of screenModelScope and stops when the screen model is
            // disposed.
            subscriptionRepository.observeStatus().collect { status ->
                updateState { it.copy(subscriptionStatus = status) }
            }
        }
    }

    /**
     * This is the single entry point for UI actions. A single delete is wrapped in a list, so
     * single and bulk deletes share one path.
     */
    override fun onAction(action: ProductAction) {
        when (action) {
            is ProductAction.FetchProductItems -> fetchProductItems(action.businessId)
            is ProductAction.FetchProductItem -> fetchProductItem(action.productId)

            is ProductAction.CreateProductItem -> createProductItem(
                productItem = action.productItem,
                businessId = action.businessId,
                userId = action.userId,
                imageByte = action.imageByte
            )

            is ProductAction.UpdateInventoryItem -> updateInventoryItem(
                item = action.item,
                imageByte = action.imageByte,
                updateType = action.updateType,
                reason = action.reason,
                requireApprovalForNegativeAdjustment = action.requireApprovalForNegativeAdjustment,
                lotNumber = action.lotNumber,
                expiresAt = action.expiresAt
            )

            is ProductAction.DeleteProductItem -> deleteProductItems(listOf(action.productItemId))
            is ProductAction.DeleteProductItems -> deleteProductItems(action.productItemIds)
            is ProductAction.DeleteVariantItem -> deleteVariantItem(action.variantId, action.businessId)
            is ProductAction.BulkUpdateVariantPrices -> bulkUpdateVariantPrices(
                action.parentProductId,
                action.businessId,
                action.buyingPrice,
                action.sellingPrice
            )

            is ProductAction.RevertProductCorrection -> revertProductCorrection(action.update)
            is ProductAction.FetchAvailableImages -> fetchAvailableImages(action.businessId)
            is ProductAction.ToggleImageGallery -> toggleImageGallery(action.show, action.businessId)
            is ProductAction.SelectImage -> updateState { it.copy(selectedImage = action.image) }
            is ProductAction.AddBomItem -> updateState { it.copy(bomItems = it.bomItems + action.item) }
            is ProductAction.RemoveBomItem -> updateState { it.copy(bomItems = it.bomItems - action.item) }
            is ProductAction.UpdateBomItems -> updateState { it.copy(bomItems = action.items) }
            is ProductAction.ToggleProductExpanded -> toggleProductExpanded(action.productId)
            is ProductAction.ToggleFavorite -> toggleFavorite(action.productId)
            is ProductAction.SetStockAlertsMuted -> setStockAlertsMuted(
                action.productId, action.productName, action.muted
            )

            is ProductAction.SaveAttributeTypes -> saveAttributeTypes(action.types)
            is ProductAction.LoadVariantAttributeTypes -> loadVariantAttributeTypes(action.businessId)
            is ProductAction.SetVariantFilter -> setVariantFilter(action.attribute, action.value)
            is ProductAction.FetchProductUpdateHistory -> fetchProductUpdateHistory(
                action.businessId,
                action.productItemId
            )
            is ProductAction.FetchAllProductUpdates -> fetchAllProductUpdates(action.businessId)
            is ProductAction.UpdateBrowserPreferences -> updateBrowserPreferences(
                stockFilter = action.stockFilter,
                categoryId = action.categoryId,
                sortOption = action.sortOption,
                groupByCategory = action.groupByCategory,
                collapsedGroupIds = action.collapsedGroupIds
            )
            is ProductAction.ApplyBulkQuantityChanges -> screenModelScope.launch {
                // The save must finish even if the screen goes away.
                val summary = withContext(NonCancellable) {
                    // NonCancellable keeps the bulk save running when screenModelScope is
                    // cancelled. The steps after it (analytics and the completion event) sit
                    // outside that block, so they do not get the same protection.
                    mutationUseCase.applyBulkQuantityChanges(action.changes)
                }
                // This is tracked only after the save returns. The item count is the number of
                // requested changes, not a count taken from the returned summary.
                analyticsTracker.track(
                    AnalyticsEvent.InventoryBulkEdit(
                        itemCount = action.changes.size,
                        dimensionsChanged = listOf("quantity")
                    )
                )
                // The save result is delivered as a one-shot event. It stays in state until
                // ConsumeEvent clears it.
                updateState { it.copy(event = ProductEvent.BulkQuantitySaveCompleted(summary)) }
            }
            is ProductAction.ObserveSellingUnits -> observeSellingUnits(action.productId)
            is ProductAction.SaveSellingUnits -> saveSellingUnits(action.units, action.productName)
            // Only the error is cleared, and any pending event is left in place.
            ProductAction.DismissError -> updateState { it.copy(error = null) }
            // This clears the one-shot event once the UI has handled it, so the same event is not
            // acted on again.
            ProductAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

}
