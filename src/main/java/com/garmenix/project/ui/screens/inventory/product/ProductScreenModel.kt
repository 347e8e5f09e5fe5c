/*
 * Runs the product inventory screen. onAction sends each ProductAction to a handler, which reads
 * or writes through the mutation use case, the fetch gateway and the local repositories, then
 * folds the result into ProductUiState with updateState. The loading, saving and error fields and
 * the single one-shot event field are shared across handlers, so a later write replaces an earlier
 * one. Observations of products, product updates, selling units and gallery images are held as
 * jobs. For products, product updates and selling units, the job is stored with the target it
 * watches, and a repeat request for that target is skipped while its job is active. Saves that
 * must outlive the screen run under NonCancellable, and variant saves are chained so that a
 * product update waits for all of them.
 */
package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.VariantAttributeTypeLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductUpdatesRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.composables.inventory.table.MergeVariantInput
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlin.time.Instant
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Three repositories and the selling unit editor are internal rather than private, so other code
 * in the same module can reach them directly.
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
     * Decoder for the stored browser preferences. With ignoreUnknownKeys, a stored string that has
     * keys ProductBrowserPreferences lacks still decodes instead of falling back to defaults.
     */
    private val browserPrefsJson: Json = Json { ignoreUnknownKeys = true }

    // Ids of products whose delete is still in progress.
    private val deletingProductItemIds = mutableSetOf<String>()

    // Number of days shown in the product history, or null for no limit.
    internal var historyWindowDays: Int? = null

    /**
     * Collection of local product updates started by observeProductUpdates. Together with the
     * business id below, it lets fetchAllProductUpdates skip a second start for the same business.
     */
    private var productUpdatesObservationJob: Job? = null

    /**
     * Business id the update observation was started for. onDispose clears it together with the
     * job.
     */
    internal var observedProductUpdatesBusinessId: String? = null

    /**
     * Product collection started by fetchProductItems. A request for a different business cancels
     * and replaces it.
     */
    private var productObservationJob: Job? = null

    /**
     * Business the product collection watches. It is cleared when that collection ends through
     * cancellation or an error, so a later fetchProductItems call for the same business is not
     * skipped.
     */
    private var observedProductsBusinessId: String? = null

    /**
     * Raw product list from the last emission. loadVariantAttributeTypes uses it to hydrate
     * variants again once attribute types arrive, without waiting for a new emission.
     */
    private var lastObservedProducts: List<ProductDomain>? = null

    /**
     * The running single-product update. Starting an update for another product cancels it.
     */
    private var updateProductJob: Job? = null

    /**
     * Product id of the update in updateProductJob. Combined with that job's isActive, it rejects
     * a second update of the same product.
     */
    private var updatingProductId: String? = null

    /**
     * Selling unit collection for the product in sellingUnitsProductId. Observing a different
     * product replaces it.
     */
    private var sellingUnitsJob: Job? = null

    /** The running gallery image collection, or null when none is active. */
    private var productImagesJob: Job? = null

    /** The last variant save or delete; each waits for the one before, and a product update for all of them. */
    private var variantSaveJob: Job? = null

    /** The name of the product being created; a bulk import creates rows of other names meanwhile. */
    private var creatingProductName: String? = null

    /**
     * A new screen starts from the default ProductUiState.
     */
    override fun initState(): ProductUiState = ProductUiState()

    /**
     * Starts the preference load and the subscription collection as soon as the model is built.
     * Both run in screenModelScope and end with it.
     */
    init {
        loadBrowserPreferences()
        // Keep the subscription status in the UI state up to date.
        screenModelScope.launch {
            // The collector is built around this model, so each status it receives is applied to
            // this screen.
            subscriptionRepository.observeStatus().collect(SubscriptionStatusCollector(this@ProductScreenModel))
        }
    }

    /**
     * Each action maps to one handler or one direct state change. BOM edits, image selection,
     * error dismissal and event consumption change state without launching work. The other actions
     * launch coroutines or start observations.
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
            is ProductAction.SelectImage -> updateState { it.copy(selectedImageUrl = action.imageUrl) }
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
                // The bulk save is handled inline so that, unless the coroutine itself is
                // cancelled, a completion event is posted in both cases: with the real summary, or
                // with a summary that marks every change as failed.
                try {
                    // The save must finish even if the screen goes away.
                    val summary = withContext(NonCancellable) {
                        applyBulkQuantityChanges(action.changes)
                    }
                    // Analytics is sent only after a summary comes back. It counts every requested
                    // change, whether or not it succeeded.
                    analyticsTracker.track(
                        AnalyticsEvent.InventoryBulkEdit(
                            itemCount = action.changes.size,
                            fieldsChanged = listOf("quantity")
                        )
                    )
                    // The summary stays in state until ConsumeEvent clears it or another event
                    // replaces it.
                    updateState { it.copy(event = ProductEvent.BulkQuantitySaveCompleted(summary)) }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the coroutine ends normally instead of being
                    // reported as a failed save.
                    throw e
                } catch (e: Exception) {
                    // A failed summary is still a completion event, so the editor leaves its
                    // saving state and shows the error.
                    Logger.logError("[ProductScreenModel] ${e.message}")
                    // Example: three changes and a thrown error give totalChanges 3,
                    // successfulChanges 0, failedChanges 3 and one friendly message.
                    val failed = CategoryBulkQuantitySaveSummary(
                        totalChanges = action.changes.size,
                        successfulChanges = 0,
                        failedChanges = action.changes.size,
                        failureMessages = listOf(friendlyErrorMessage(e.message)),
                    )
                    updateState { it.copy(event = ProductEvent.BulkQuantitySaveCompleted(failed)) }
                }
            }
            is ProductAction.ObserveSellingUnits -> observeSellingUnits(action.productId)
            is ProductAction.SaveSellingUnits -> saveSellingUnits(action.units, action.productName)
            // Clears only the error text. Any pending event is kept.
            ProductAction.DismissError -> updateState { it.copy(error = null) }
            // Removes the held event, whatever its kind, leaving the field free for the next one.
            ProductAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    /**
     * Starts collecting the selling units of one product. A repeat call for the product already
     * being watched by a live job is ignored.
     */
    private fun observeSellingUnits(productId: String) {
        if (state.value.sellingUnitsProductId == productId && sellingUnitsJob?.isActive == true) {
            return
        }
        // The earlier collection is cancelled and the list emptied first, so the old product's
        // units are cleared before the new product's arrive.
        sellingUnitsJob?.cancel()
        updateState { observeSellingUnitsUpdate(it) }
        // Each emission stores both the product id and its units. The guard above compares against
        // that id.
        sellingUnitsJob = sellingUnitEditor.observe(productId)
            .onEach { units ->
                updateState {
                    it.copy(
                        sellingUnitsProductId = productId,
                        sellingUnits = units
                    )
                }
            }
            .launchIn(screenModelScope)
    }

    /**
     * Success shows nothing. An error shows a snackbar that names the product and gives the
     * friendly reason.
     */
    private fun saveSellingUnits(units: List<ProductSellingUnitDomain>, productName: String) {
        screenModelScope.launch {
            // The save must finish even if the screen model scope is cancelled.
            val result = withContext(NonCancellable) {
                sellingUnitEditor.save(units)
            }
            if (result is DataResult.Error) {
                emitSnackbar(
                    "Couldn't save the units for \"$productName\". ${friendlyErrorMessage(result.message)}"
                )
            }
        }
    }

    /**
     * Resolves the operator id that is recorded with changes. A stored active operator "op1" gives
     * "op1". A blank stored value gives the stored user id, or "" if there is none. No emission at
     * all gives "" without reading the user id.
     */
    private suspend fun getActiveOperatorId(): String {
        val activeOperatorId = preferenceRepository.readActiveOperatorId().firstOrNull() ?: return ""
        if (activeOperatorId.isNotBlank()) return activeOperatorId
        return preferenceRepository.readUserId().firstOrNull().orEmpty()
    }

    /**
     * setLoadingUpdate also clears error, so starting a load removes an earlier error message.
     */
    private fun setLoading(isLoading: Boolean) {
        updateState { setLoadingUpdate(isLoading)(it) }
    }

    /**
     * Logs the raw message with an optional source tag, then shows the friendly version. Example:
     * source "fetchProductItems" and a null message log "ProductScreenModel: [fetchProductItems]
     * unknown product error". handleErrorUpdate clears loading and sets both the error and a
     * snackbar event.
     */
    private fun handleError(message: String?, source: String? = null) {
        val tag = source?.let { "[$it] " }.orEmpty()
        Logger.logError("ProductScreenModel: $tag${message ?: "unknown product error"}")
        val friendly = friendlyErrorMessage(message)
        updateState { handleErrorUpdate(friendly)(it) }
    }

    /**
     * Turning saving on resets dismissAfterSave to false. Turning it off keeps dismissAfterSave as
     * it is, so a success that set it to true just before setSaving(false) still closes the
     * editor.
     */
    private fun setSaving(isSaving: Boolean) {
        Logger.log("ProductScreenModel: setSaving($isSaving)", "ProductScreenModel")
        updateState { setSavingUpdate(isSaving)(it) }
    }

    /**
     * Unlike handleError, this clears isSaving but leaves isLoading and dismissAfterSave
     * untouched. The friendly message becomes both the error and a snackbar.
     */
    private fun handleSaveError(message: String?) {
        Logger.logError("[ProductScreenModel] $message")
        Logger.log(
            "ProductScreenModel: handleSaveError -> isSaving=false, dismissAfterSave unchanged",
            "ProductScreenModel"
        )
        val friendly = friendlyErrorMessage(message)
        updateState { handleSaveErrorUpdate(friendly)(it) }
    }

    /**
     * Replaces any held event with a snackbar, without touching error, loading or saving.
     */
    private fun emitSnackbar(message: String) {
        updateState { emitSnackbarUpdate(message)(it) }
    }

    /**
     * Reads the stored preferences once. A missing, blank or undecodable value falls back to a
     * default ProductBrowserPreferences instead of failing the screen.
     */
    private fun loadBrowserPreferences() {
        screenModelScope.launch {
            val rawPrefs = preferenceRepository.readProductBrowserPreferences().firstOrNull().orEmpty()
            val loadedPreferences = if (rawPrefs.isBlank()) {
                ProductBrowserPreferences()
            } else {
                try {
                    browserPrefsJson.decodeFromString<ProductBrowserPreferences>(rawPrefs)
                } catch (e: Exception) {
                    ProductBrowserPreferences()
                }
            }
            updateState { updateBrowserPreferencesUpdate(loadedPreferences)(it) }
        }
    }

    /**
     * State is updated first so the UI reacts at once; the merged preferences are then encoded and
     * saved in the background. Example: with stored categoryId "c1", a call with sortOption "name"
     * and every other argument null changes the sort, keeps the stock filter, grouping and
     * collapsed groups, and clears categoryId.
     */
    private fun updateBrowserPreferences(
        stockFilter: String?,
        categoryId: String?,
        sortOption: String?,
        groupByCategory: Boolean?,
        collapsedGroupIds: List<String>?
    ) {
        val currentPreferences = state.value.browserPreferences
        // A null argument keeps the stored value, except categoryId, which is always written as
        // given, so null clears it.
        val updated = currentPreferences.copy(
            stockFilter = stockFilter ?: currentPreferences.stockFilter,
            categoryId = categoryId,
            sortOption = sortOption ?: currentPreferences.sortOption,
            groupByCategory = groupByCategory ?: currentPreferences.groupByCategory,
            collapsedGroupIds = collapsedGroupIds ?: currentPreferences.collapsedGroupIds
        )

        updateState {
            updateBrowserPreferencesUpdate(updated)(it)
        }

        screenModelScope.launch {
            val encodedPrefs = browserPrefsJson.encodeToString(updated)
            preferenceRepository.saveProductBrowserPreferences(encodedPrefs)
        }
    }

    /**
     * A one-time load of the image list. observeProductImagesRealtime writes the same
     * availableImages field, so whichever writes last wins.
     */
    private fun fetchAvailableImages(businessId: String) {
        screenModelScope.launch {
            try {
                when (val res = fetchGateway.fetchAllProductImages(businessId = businessId)) {
                    is DataResult.Success -> {
                        updateState {
                            it.copy(availableImages = res.data)
                        }
                    }

                    is DataResult.Error -> {
                        handleError("Failed to load images: ${res.message}")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleError("Failed to load images: ${e.message}")
            }
        }
    }

    /**
     * Collects distinct product images for the gallery via local SQL storage.
     */
    private fun observeProductImagesRealtime(businessId: String) {
        // Only one gallery collection runs at a time, because the previous job is cancelled before
        // the new one starts. Each emission keeps the non-null images of the business's products,
        // with repeats removed.
        productImagesJob?.cancel()
        productImagesJob = productLocal.observeProductsByBusinessId(businessId)
            .onEach { products ->
                updateState {
                    it.copy(
                        availableImages = products
                            .mapNotNull { p -> p.image }
                            .distinct()
                    )
                }
            }.launchIn(screenModelScope)
    }

    /**
     * Toggle image gallery visibility
     *
     * When opening, starts a realtime subscription scoped to [businessId].
     */
    private fun toggleImageGallery(show: Boolean, businessId: String) {
        updateState { state -> state.copy(showImageGallery = show) }
        // A subscription is started only when the gallery opens. Closing it hides the gallery
        // and stops the subscription.
        if (show) observeProductImagesRealtime(businessId) else productImagesJob?.cancel()
    }

    /**
     * Expands the given product card, or collapses it if it is already expanded.
     */
    private fun toggleProductExpanded(productId: String) {
        // Only one card is expanded at a time. Expanding a card replaces the set with that id, and
        // toggling the expanded card empties the set.
        updateState { state ->
            state.copy(
                expandedProductIds = if (productId in state.expandedProductIds) emptySet() else setOf(productId)
            )
        }
    }

    /**
     * Toggles a card's favorite flag optimistically and persists to
     * the local SQL store.
     *
     * If the local write fails, the UI value rolls back to the original.
     */
    private fun toggleFavorite(productId: String) {
        // The product list is a flow held in state. Its first emission is the snapshot used both
        // for the change and for the rollback.
        screenModelScope.launch {
            val allProducts = state.value.productItemsList.firstOrNull().orEmpty()
            // An id that is not in the current list does nothing.
            val product = allProducts.firstOrNull { it.id == productId } ?: return@launch
            val newValue = !product.isFavorite

            // Optimistic update
            updateState {
                it.copy(productItemsList = flowOf(
                    allProducts.map { p ->
                        if (p.id == productId) p.copy(isFavorite = newValue) else p
                    }
                ))
            }

            // On failure, the list is rebuilt from the snapshot taken before the write, with the
            // product's original flag.
            when (val result = productLocal.updateProductFavorite(productId = productId, isFavorite = newValue)) {
                is DataResult.Success -> Unit // value already applied optimistically
                is DataResult.Error -> {
                    // Roll back on failure
                    handleError("Failed to update favorite:${result.message}")
                    updateState {
                        it.copy(productItemsList = flowOf(
                            allProducts.map { p ->
                                if (p.id == productId) p.copy(isFavorite = product.isFavorite) else p
                            }
                        ))
                    }
                }
            }
        }
    }

    /**
     * Mute or unmute stock alerts for one product until the operator changes
     * stock, then persist to local SQL and surface a contextual snackbar.
     */
    private fun setStockAlertsMuted(productId: String, productName: String, muted: Boolean) {
        screenModelScope.launch {
            // The snackbar text depends only on whether the local write succeeded. An error sets
            // no error field and does not touch loading.
            val message = when (productLocal.updateProductStockAlertsMuted(productId, muted)) {
                is DataResult.Success -> {
                    if (muted) "Stock alerts muted for $productName until you restock"
                    else "Stock alerts back on for $productName"
                }
                is DataResult.Error -> "Couldn't update stock alerts for $productName"
            }
            updateState { it.copy(event = ProductEvent.ShowSnackbar(message)) }
        }
    }

    /**
     * Saves a new product: inserts it locally, then pushes it to the remote store when online.
     * Failures are queued with the retry manager.
     */
    internal fun createProductItem(
        productItem: ProductDomain,
        businessId: String,
        userId: String,
        imageByte: ByteArray?
    ) {
        // A second create with the same name while a save is running is dropped, so a double tap
        // does not insert twice. A different name is let through.
        if (state.value.isSaving && creatingProductName == productItem.name) {
            Logger.log(
                "ProductScreenModel: createProductItem SKIPPED — a save is already in flight " +
                        "[name=${productItem.name}]",
                "ProductScreenModel"
            )
            return
        }
        Logger.log(
            "ProductScreenModel: createProductItem START name=${productItem.name} id=${productItem.id}",
            "ProductScreenModel"
        )
        // Recorded before launching, so the guard above sees it as soon as this call returns.
        creatingProductName = productItem.name
        // NonCancellable lets the local insert and the remote push finish after the screen is
        // closed.
        screenModelScope.launch(NonCancellable) {
            // Set once the local insert succeeds. After that, a thrown error is only logged,
            // because queueing a retry would insert the product again.
            var localSaved = false
            setSaving(true)
            try {
                // Each variant is tied to this product and business before saving. A product whose
                // hasVariants is false saves no variants, even if its variants list has entries.
                val preparedVariants = if (productItem.hasVariants) {
                    productItem.variants.map { v ->
                        v.copy(
                            parentProductId = productItem.id,
                            businessId = businessId
                        )
                    }
                } else emptyList()

                // The parent's stock is the total of its variants' stock.
                val localParent = if (preparedVariants.isNotEmpty()) {
                    // Example: variants with stock 3 and 5 save a parent with currentStock 8.
                    productItem.copy(currentStock = preparedVariants.sumOf { it.currentStock })
                } else {
                    productItem
                }
                when (val localResult =
                    mutationUseCase.createLocal(localParent, preparedVariants, userId, imageByte)
                ) {
                    is DataResult.Success -> {
                        localSaved = true
                        analyticsTracker.track(
                            AnalyticsEvent.InventoryItemCreated(
                                category = productItem.categoryId ?: "",
                                isVariant = productItem.hasVariants,
                                isService = productItem.isService
                            )
                        )
                        Logger.log(
                            "ProductScreenModel: createProductItem local insert SUCCESS " +
                                    "id=${localParent.id} -> dismissAfterSave=true",
                            "ProductScreenModel"
                        )
                        // dismissAfterSave is set before setSaving(false), which keeps it, so the
                        // editor closes on this success.
                        updateState {
                            copy(dismissAfterSave = true, productItemObserved = localParent)
                        }
                        setSaving(false)

                        // Re-emits the local products so the new item appears in the list.
                        refreshProductItems(businessId)
                    }

                    is DataResult.Error -> {
                        // A failed local insert queues a re-run of the whole create with the
                        // original arguments, then shows the save error.
                        retryManager.enqueue {
                            createProductItem(productItem, businessId, userId, imageByte)
                        }
                        handleSaveError(localResult.message)
                        return@launch
                    }
                }

                // The success snackbar follows the local insert alone. The remote push below can
                // still fail without another message.
                emitSnackbar("\"${productItem.name}\" created successfully")

                // Raw materials are also passed to mirrorSync as new entries.
                if (productItem.isRawMaterial) {
                    mirrorSync.sync(localParent, isNew = true)
                }

                // When offline, the product stays local only and no remote push is tried here.
                if (!networkMonitor.isConnected.value) return@launch

                when (val remoteResult =
                    mutationUseCase.syncCreateToRemote(localParent, businessId, userId, imageByte)) {
                    is DataResult.Success -> updateState {
                        copy(productItemObserved = remoteResult.data)
                    }

                    is DataResult.Error -> Unit
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (localSaved) {
                    Logger.logError("ProductScreenModel: createProductItem after local insert: ${e.message}")
                    return@launch
                }
                retryManager.enqueue {
                    createProductItem(productItem, businessId, userId, imageByte)
                }
                handleSaveError(e.message)
            }
        }
    }

    /**
     * Starts the long-lived collection of local products for a business. A repeat call for the
     * same business returns at once while the collection runs. A call for a new business cancels
     * the old collection.
     */
    internal fun fetchProductItems(businessId: String) {
        if (productObservationJob?.isActive == true && observedProductsBusinessId == businessId) return
        productObservationJob?.cancel()
        observedProductsBusinessId = businessId
        productObservationJob = screenModelScope.launch {
            setLoading(true)
            try {
                // Each emission is hydrated with variants and replaces the list. Loading stays on
                // until the first emission arrives.
                productObserver.observe(businessId).collect { localProducts ->
                    emitProductsToState(localProducts, businessId)
                }
            } catch (e: CancellationException) {
                observedProductsBusinessId = null
                throw e
            } catch (e: Exception) {
                observedProductsBusinessId = null
                // An error ends the collection, queues a new fetchProductItems and shows the
                // error. The id cleared above lets that retry start.
                retryManager.enqueue { fetchProductItems(businessId) }
                handleError("Failed to load products:${e.message}", "fetchProductItems")
            }
        }
    }

    /**
     * Loads one product for its editor. A missing row sets productItemObserved to null. An error
     * only logs and leaves state as it was.
     */
    private fun fetchProductItem(productId: String) {
        screenModelScope.launch {
            when (val local = productLocal.getProductById(productId)) {
                is DataResult.Success -> {
                    // With its variants, as the product list holds it, so its editor shows them.
                    val product = local.data?.let { fetchGateway.hydrateWithVariants(listOf(it), it.businessId, state.value.variantAttributeTypes).single() }
                    updateState { it.copy(productItemObserved = product) }
                }
                is DataResult.Error ->
                    Logger.logError(
                        "ProductScreenModel: fetchProductItem($productId) failed: ${local.message}",
                        null,
                    )
            }
        }
    }

    /**
     * Caches the raw list, hydrates it with the attribute types currently in state and publishes
     * the result, clearing loading and error. Products published before the attribute types load
     * are hydrated again by loadVariantAttributeTypes.
     */
    internal suspend fun emitProductsToState(products: List<ProductDomain>, businessId: String) {
        lastObservedProducts = products
        val attrTypes = state.value.variantAttributeTypes
        val productsWithVariants = fetchGateway.hydrateWithVariants(products, businessId, attrTypes)
        updateState { it.copy(productItemsList = flowOf(productsWithVariants), isLoading = false, error = null) }
    }

    /** Re-reads local products and re-hydrates them with variants; does nothing when none are stored. */
    private suspend fun refreshProductItems(businessId: String) {
        val localProducts = fetchGateway.getLocalProducts(businessId)
        if (localProducts.isEmpty()) return
        emitProductsToState(localProducts, businessId)
    }

    /**
     * Routing depends on variantParentId. A non-null value sends the item down the variant path,
     * which does not use the image, approval, lot or expiry arguments.
     */
    private fun updateInventoryItem(
        item: ProductDomain,
        imageByte: ByteArray?,
        updateType: UpdateType?,
        reason: String?,
        requireApprovalForNegativeAdjustment: Boolean,
        lotNumber: String?,
        expiresAt: Instant?,
    ) {
        if (item.variantParentId != null) {
            updateVariantItem(item, updateType, reason)
        } else updateProductItem(
            item,
            imageByte,
            updateType,
            reason,
            requireApprovalForNegativeAdjustment,
            lotNumber,
            expiresAt,
        )
    }

    /**
     * True only when approval is turned on, the change is a quantity update with a known previous
     * quantity, the new stock is lower and a reason is given. Example: previous 10, new 7 and
     * reason "damaged" need approval; new 12, or a blank reason, do not.
     */
    private fun requiresApproval(
        productItem: ProductDomain,
        updateType: UpdateType?,
        reason: String?,
        previousQuantity: Double?,
        requireApprovalForNegativeAdjustment: Boolean,
    ) =
        (requireApprovalForNegativeAdjustment &&
            updateType == UpdateType.QUANTITY_UPDATED &&
            previousQuantity != null) && productItem.currentStock < previousQuantity && !reason.isNullOrBlank()

    // Refreshes stock, checks whether approval is needed, runs the update and reports the outcome
    private fun updateProductItem(
        productItem: ProductDomain,
        imageByte: ByteArray? = null,
        updateType: UpdateType? = null,
        reason: String? = null,
        requireApprovalForNegativeAdjustment: Boolean = false,
        lotNumber: String? = null,
        expiresAt: Instant? = null,
    ) {
        // Prevent duplicate concurrent updates for the same product
        if (updatingProductId == productItem.id && updateProductJob?.isActive == true) {
            Logger.log("ProductScreenModel: updateProductItem skipped — already updating [id=${productItem.id}]", tag = "ProductScreenModel")
            return
        }
        // An active update for a different product is cancelled here. Cancelling the job directly
        // still reaches it, because NonCancellable only separates it from the scope's
        // cancellation.
        updateProductJob?.cancel()
        updatingProductId = productItem.id

        // NonCancellable detaches the job from the cancellation of screenModelScope
        updateProductJob = screenModelScope.launch(NonCancellable) {
            try {
                setLoading(true)
                // Clears dismissAfterSave so that a close left over from an earlier save does not
                // fire before this save ends.
                updateState {
                    copy(
                        dismissAfterSave = false,
                    )
                }

                // The approval check and the update both use the refreshed item, not the one
                // passed in, read once the variant saves dispatched before it are stored.
                variantSaveJob?.join()
                val refreshedProductItem = mutationUseCase.refreshVariantStock(productItem)
                // The previous quantity comes from the state's list, or else from the observed
                // product when it has the same id. With no match it stays null, which turns
                // approval off and is passed on to the update as null.
                val currentProduct = state.value.productItemsList
                    .firstOrNull()
                    ?.find { it.id == refreshedProductItem.id }
                    ?: state.value.productItemObserved?.takeIf { it.id == refreshedProductItem.id }
                val previousQuantity = currentProduct?.currentStock

                val needsApproval = requiresApproval(
                    productItem = refreshedProductItem,
                    updateType = updateType,
                    reason = reason,
                    previousQuantity = previousQuantity,
                    requireApprovalForNegativeAdjustment = requireApprovalForNegativeAdjustment,
                )
                // No update runs here. The request is parked in state as the event.
                // Loading is cleared now because returning skips the outcome branches, though
                // finally still runs.
                if (needsApproval) {
                    setLoading(false)
                    updateState {
                        // previousQuantity falls back to 0.0 and reason to "" only for the event
                        // type; the check above already required both to be present.
                        copy(
                            event = ProductEvent.RequiresApproval(
                                itemId = refreshedProductItem.id,
                                itemName = refreshedProductItem.name,
                                businessId = refreshedProductItem.businessId,
                                previousQuantity = previousQuantity ?: 0.0,
                                requestedQuantity = refreshedProductItem.currentStock,
                                reason = reason ?: "",
                            ),
                        )
                    }
                    return@launch
                }

                // The operator id is read after the approval check, so a parked request does not
                // read it.
                val operatorId = getActiveOperatorId()
                if (imageByte != null) {
                    Logger.log("update started [product=${productItem.id}, imageBytes=${imageByte.size}]", tag = "ProductImage")
                }
                when (
                    val outcome = mutationUseCase.update(
                        productItem = refreshedProductItem,
                        currentProduct = currentProduct,
                        previousQuantity = previousQuantity,
                        imageByte = imageByte,
                        updateType = updateType,
                        reason = reason,
                        lotNumber = lotNumber,
                        expiresAt = expiresAt,
                        operatorId = operatorId,
                    )
                ) {
                    is ProductUpdateOutcome.Success -> {
                        // Every success reports the same three field names, whatever actually
                        // changed.
                        analyticsTracker.track(AnalyticsEvent.InventoryItemUpdated(listOf("name", "price", "stock")))
                        // Only added and used quantities count as stock adjustments. Example:
                        // QUANTITY_ADDED with a null reason tracks direction "in" and reason "".
                        if (updateType == UpdateType.QUANTITY_ADDED || updateType == UpdateType.QUANTITY_USED) {
                            val direction = if (updateType == UpdateType.QUANTITY_ADDED) "in" else "out"
                            analyticsTracker.track(AnalyticsEvent.StockAdjusted(direction, reason ?: ""))
                        }
                        // The recorded update goes to the front of the history, and any older
                        // entry with the same id is removed, so a repeat is not listed twice.
                        updateState {
                            copy(
                                dismissAfterSave = true,
                                productUpdates = listOf(outcome.recordedUpdate) + productUpdates
                                    .filterNot { update -> update.id == outcome.recordedUpdate.id },
                            )
                        }
                        // The wording follows the update type the use case applied, not the type
                        // that was requested.
                        val message = if (outcome.appliedUpdateType == UpdateType.PRICE_UPDATED) {
                            "Price for \"${productItem.name}\" updated successfully"
                        } else {
                            "Product \"${productItem.name}\" updated successfully"
                        }
                        emitSnackbar(message)
                        setLoading(false)
                    }

                    is ProductUpdateOutcome.SavedOffline -> {
                        // An offline save closes the editor and records history like a success,
                        // but sends no analytics.
                        updateState {
                            copy(
                                dismissAfterSave = true,
                                productUpdates = listOf(outcome.recordedUpdate) + productUpdates
                                    .filterNot { update -> update.id == outcome.recordedUpdate.id },
                            )
                        }
                        emitSnackbar("\"${productItem.name}\" saved offline — will sync when reconnected")
                        setLoading(false)
                    }

                    is ProductUpdateOutcome.Error -> {
                        // handleError also clears loading on this path.
                        handleError(outcome.message)
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is logged only for image updates, so an interrupted image upload
                // can be traced.
                if (imageByte != null) {
                    Logger.log("update cancelled before finishing [product=${productItem.id}]: ${e.message}", tag = "ProductImage")
                }
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                // Cleared only if no later call has claimed a different product in the meantime.
                if (updatingProductId == productItem.id) updatingProductId = null
            }
        }
    }

    /**
     * Variant edits go through the save chain, so each one waits for the variant save before it,
     * and a following product update waits for this one.
     */
    private fun updateVariantItem(
        variantItem: ProductDomain,
        updateType: UpdateType?,
        reason: String?
    ) {
        launchVariantSave {
            setLoading(true)
            try {
                // An empty list is used when the state flow emits nothing.
                val currentProducts = state.value.productItemsList.firstOrNull() ?: emptyList()
                val activeOperatorId = getActiveOperatorId()

                when (val result = mutationUseCase.updateVariant(
                    variantItem = variantItem,
                    currentProducts = currentProducts,
                    updateType = updateType,
                    reason = reason,
                    operatorId = activeOperatorId
                )) {
                    is DataResult.Success -> {
                        updateState { copy(dismissAfterSave = true) }
                        // Starts product observation for the business only if it is not already
                        // running for that business.
                        fetchProductItems(variantItem.businessId)
                    }

                    is DataResult.Error -> {
                        handleError(result.message)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                // Loading is cleared on every path, including after handleError.
                setLoading(false)
            }
        }
    }

    /**
     * Null prices are passed to the use case as they are; what a null means is decided there.
     */
    private fun bulkUpdateVariantPrices(
        parentProductId: String,
        businessId: String,
        buyingPrice: Double?,
        sellingPrice: Double?
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                when (val result = mutationUseCase.bulkUpdateVariantPrices(
                    parentProductId = parentProductId,
                    buyingPrice = buyingPrice,
                    sellingPrice = sellingPrice
                )) {
                    is DataResult.Success -> {
                        // As on the variant path, this only starts observation when none is
                        // running for the business.
                        fetchProductItems(businessId)
                    }

                    is DataResult.Error -> {
                        handleError(result.message)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                setLoading(false)
            }
        }
    }

    private fun revertProductCorrection(update: ProductUpdateDomain) {
        // An update with no previous quantity cannot be reverted and is ignored. The same applies
        // to an update whose product is not in the current list.
        val prev = update.previousQuantity ?: return
        screenModelScope.launch {
            val currentProducts = state.value.productItemsList.firstOrNull() ?: emptyList()
            val product = currentProducts.firstOrNull { it.id == update.productId } ?: return@launch

            val reverted = product.copy(
                currentStock = prev,
                lastUpdated = OraClock.now()
            )
            // The revert is an ordinary quantity update with approval turned off. Example: update
            // reason "miscount" gives "Owner reverted correction: miscount"; a blank or null
            // reason gives the prefix alone.
            updateProductItem(
                productItem = reverted,
                imageByte = null,
                updateType = UpdateType.QUANTITY_UPDATED,
                reason = "Owner reverted correction" + (update.reason?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""),
                requireApprovalForNegativeAdjustment = false,
                lotNumber = null,
                expiresAt = null
            )
        }
    }

    // ── Delete flow ───────────────────────────────────────────────────────────────

    /**
     * Deletes a set of product items locally, one by one.
     * Partial failure (some succeed, some don't) is reported honestly rather than
     * silently swallowed or abandoned entirely. Duplicate or currently-in-flight items
     * are ignored so the same item is not deleted twice at once.
     */
    private fun deleteProductItems(productItemIds: List<String>) {
        // Example: ["a", "a", "b"] with "b" already being deleted leaves ["a"].
        val idsToDelete = productItemIds
            .distinct()
            .filterNot { it in deletingProductItemIds }
            .toList()

        if (idsToDelete.isEmpty()) return

        // Marked before launching, so a second call made before this one finishes skips these ids.
        deletingProductItemIds += idsToDelete

        screenModelScope.launch {
            setLoading(true)
            try {
                // Deletes run one after another, and a failure does not stop the rest.
                val operatorId = getActiveOperatorId()
                // Only errors that carry a message count as failures.
                val errors = idsToDelete.mapNotNull { productItemId ->
                    (mutationUseCase.deleteLocal(productItemId, operatorId) as? DataResult.Error)?.message
                }

                // Example: three ids with one error give successCount 2 and the partial message "2
                // deleted, 1 couldn't be deleted".
                val successCount = idsToDelete.size - errors.size
                repeat(successCount) {
                    // Each successful deletion is tracked with "unknown" as its category.
                    analyticsTracker.track(AnalyticsEvent.InventoryItemDeleted("unknown"))
                }

                when {
                    errors.isEmpty() -> {
                        setLoading(false)
                        emitSnackbar(
                            if (successCount == 1) "Product deleted"
                            else "$successCount products deleted"
                        )
                    }
                    successCount == 0 -> {
                        // When every delete failed, only the first error message is shown.
                        // handleError clears loading.
                        handleError(errors.first())
                    }
                    else -> {
                        setLoading(false)
                        // Partial — some deleted, some didn't. Stay honest about it
                        // instead of reporting a clean success or collapsing to a
                        // single (possibly misleading) error.
                        emitSnackbar(
                            "$successCount deleted, ${errors.size} couldn't be deleted"
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                // Unmarked on every path, so the same ids can be deleted again later.
                deletingProductItemIds -= idsToDelete.toSet()
            }
        }
    }

    /**
     * Runs a variant save after the one before it, to its end even when the screen closes once the
     * first has landed, so the parent's stock is summed from every saved variant.
     */
    private fun launchVariantSave(block: suspend () -> Unit) {
        // Example: saves A, B and C queued in quick succession run in that order, with B joining A
        // and C joining B. A product update joins C and therefore waits for all three.
        val previous = variantSaveJob
        // The new save is launched while the previous one may still be running, and the field is
        // moved to the newest save.
        variantSaveJob = screenModelScope.launch(NonCancellable) { previous?.join(); block() }
    }

    private fun deleteVariantItem(variantId: String, businessId: String) {
        launchVariantSave {
            setLoading(true)
            try {
                val result = mutationUseCase.softDeleteVariant(variantId)
                when (result) {
                    is DataResult.Success -> {
                        // The list is patched in place rather than fetched again.
                        val productsBefore = state.value.productItemsList.firstOrNull().orEmpty()

                        // Null when no loaded product holds the variant. The list is then
                        // unchanged and resyncParentStockLocally is not called.
                        val affectedProductId = productsBefore
                            .firstOrNull { product -> product.variants.any { it.id == variantId } }
                            ?.id

                        // Drop the deleted variant and recompute the parent's stock from what remains
                        val updatedProductsList = productsBefore.map { product ->
                            if (product.variants.any { it.id == variantId }) {
                                // Example: variants with stock 2, 3 and 4; deleting the one with 3
                                // leaves the parent with stock 6.
                                val updatedVariants = product.variants.filterNot { it.id == variantId }
                                product.copy(
                                    variants = updatedVariants,
                                    currentStock = updatedVariants.sumOf { it.currentStock }
                                )
                            } else {
                                product
                            }
                        }

                        updateState { current ->
                            current.copy(
                                productItemsList = flowOf(updatedProductsList)
                            )
                        }

                        // Only the parent that held the deleted variant is passed to
                        // resyncParentStockLocally.
                        affectedProductId?.let { productId ->
                            mutationUseCase.resyncParentStockLocally(productId)
                        }
                        updateState { copy(dismissAfterSave = true) }
                    }

                    is DataResult.Error -> handleError(result.message)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                setLoading(false)
            }
        }
    }

    /**
     * Loads one product's history. Stored local rows win, and the remote fetch runs only when none
     * are stored.
     */
    internal fun fetchProductUpdateHistory(businessId: String, productItemId: String) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // 1. Get local updates first
                val allLocalUpdates = fetchGateway.getLocalProductUpdates(productItemId)
                
                // Local rows are shown without the history window filter. Remote rows below are
                // filtered.
                if (allLocalUpdates.isNotEmpty()) {
                    updateState { it.copy(productUpdates = allLocalUpdates) }
                    setLoading(false) // We have local data, stop loading spinner
                    return@launch
                }

                when (val updatesResult = productUpdatesRepository.fetchProductItemUpdates(businessId, productItemId)) {
                    is DataResult.Success -> {
                        // collect suspends until the flow completes, so loading stays on until
                        // then.
                        updatesResult.data.collect { updates ->
                            applyHistoryFilter(updates).let { filteredUpdates: List<ProductUpdateDomain> ->
                                updateState { it.copy(productUpdates = filteredUpdates) }
                            }
                        }
                        setLoading(false)
                    }

                    is DataResult.Error -> {
                        if (allLocalUpdates.isEmpty()) {
                            // The queued retry only repeats the remote fetch and reports success
                            // or failure.
                            retryManager.enqueue {
                                when (val result = productUpdatesRepository.fetchProductItemUpdates(businessId, productItemId)) {
                                    is DataResult.Success -> DataResult.Success(Unit)
                                    is DataResult.Error -> DataResult.Error(result.message)
                                }
                            }
                            handleError(updatesResult.message)
                        }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // After a thrown error, the queued retry rereads the local rows and shows them if
                // any exist. It reports success either way.
                retryManager.enqueue {
                    val localUpdates = fetchGateway.getLocalProductUpdates(productItemId)
                    if (localUpdates.isNotEmpty()) {
                        updateState {
                            it.copy(
                                productUpdates = localUpdates
                            )
                        }
                    }
                    DataResult.Success(Unit)
                }
                handleError(message = "Failed to load inventory updates:" + e.message)
            }
        }
    }

    /**
     * Restarts the local observation of all product updates for a business, filtering each
     * emission to the history window. Unlike fetchAllProductUpdates, it has no guard and replaces
     * the running job on every call.
     */
    internal fun observeProductUpdates(businessId: String) {
        productUpdatesObservationJob?.cancel()
        observedProductUpdatesBusinessId = businessId
        productUpdatesObservationJob = productUpdateLocalRepository
            .observeProductUpdatesByBusinessId(businessId)
            .onEach { updates ->
                val filteredUpdates = applyHistoryFilter(updates)
                updateState { it.copy(productUpdates = filteredUpdates) }
            }
            .launchIn(screenModelScope)
    }

    /**
     * With no window, the list is returned as it is. Example: a 7-day window on day 10 sets the
     * cutoff to day 4, so days 4 to 10 count. A window of 1 or 0 keeps only today. Updates without
     * createdAt are always kept.
     */
    private fun applyHistoryFilter(updates: List<ProductUpdateDomain>): List<ProductUpdateDomain> {
        val days = historyWindowDays ?: return updates

        val timeZone = TimeZone.currentSystemDefault()
        val cutoffDate = OraClock.now().toLocalDateTime(timeZone).date.minus(DatePeriod(days = (days - 1).coerceAtLeast(0)))
        return updates.filter { update ->
            val updateDate = update.createdAt?.toLocalDateTime(timeZone)?.date ?: return@filter true
            updateDate >= cutoffDate
        }
    }

    /**
     * Starts the observation first. It then shows a local snapshot at once, or, when there are no
     * local rows, fetches remotely.
     */
    fun fetchAllProductUpdates(businessId: String) {
        // Guard: skip if an observation job for the same businessId is already active.
        if (productUpdatesObservationJob?.isActive == true && observedProductUpdatesBusinessId == businessId) return
        screenModelScope.launch {
            setLoading(true)
            try {
                // Started before any read, so the guard above sees an active job even if the rest
                // fails.
                observeProductUpdates(businessId)
                // The snapshot is shown unfiltered. The observation's filtered emissions replace
                // it when they arrive.
                val localUpdates = fetchGateway.getLocalAllProductUpdates(businessId)
                if (localUpdates.isNotEmpty()) {
                    updateState { it.copy(productUpdates = localUpdates) }
                    setLoading(false)
                    return@launch
                }

                when (val networkResult = productUpdatesRepository.fetchAllProductUpdates(businessId)) {
                    is DataResult.Success -> {
                        // Only the first emission of the remote flow is used. A flow that emits
                        // nothing gives an empty list.
                        val updates = networkResult.data.firstOrNull() ?: emptyList()
                        updateState { it.copy(productUpdates = updates) }
                        // Each remote row is stored locally, then the observation is restarted.
                        updates.forEach { productUpdateLocalRepository.insertProductUpdate(it) }
                        observeProductUpdates(businessId)
                        setLoading(false)
                    }
                    is DataResult.Error -> {
                        setLoading(false)
                        if (localUpdates.isNotEmpty()) return@launch

                        // The retry queues a full rerun of this method, guard included.
                        retryManager.enqueue {
                            fetchAllProductUpdates(businessId)
                        }

                        handleError(networkResult.message)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                setLoading(false)

                retryManager.enqueue {
                    fetchAllProductUpdates(businessId)
                }

                // A thrown error shows a fixed message and leaves out the exception text.
                handleError("Failed to load inventory updates")
            }
        }
    }

    /**
     * Runs persistAttributeTypes in the screen's scope. Nothing here waits for its result or
     * reports it.
     */
    private fun saveAttributeTypes(types: List<VariantAttributeTypeDomain>) {
        screenModelScope.launch {
            persistAttributeTypes(types)
        }
    }

    /**
     * Loaded types go into state, and the last product list is hydrated again with them. A failure
     * only logs and keeps the old types.
     */
    private fun loadVariantAttributeTypes(businessId: String) {
        screenModelScope.launch {
            try {
                when (val result = variantAttributeTypeLocalRepository.getAttributeTypesByBusinessId(businessId)) {
                    is DataResult.Success -> {
                        updateState { it.copy(variantAttributeTypes = result.data) }
                        // Re-emit products now that attribute types are available
                        lastObservedProducts?.let { emitProductsToState(it, businessId) }
                    }
                    is DataResult.Error -> Logger.logError("ProductScreenModel: [loadVariantAttributeTypes] ${result.message}")
                }
            } catch (e: Exception) {
                Logger.logError("ProductScreenModel: [loadVariantAttributeTypes] exception: ${e.message}", e)
            }
        }
    }

    private fun setVariantFilter(attribute: String, value: String?) {
        updateState {
            // Single-select: selecting a value replaces any previous selection for that attribute.
            // Selecting the same value again (or null) deselects it (toggle off).
            // With {"Size": "M"}, selecting ("Size", "M") removes Size, and selecting ("Size",
            // "L") gives {"Size": "L"}.
            val newFilters = if (value == null || it.variantFilter[attribute] == value) {
                it.variantFilter - attribute
            } else {
                it.variantFilter + (attribute to value)
            }
            it.copy(
                variantFilter = newFilters
            )
        }
    }

    // ── Merge products into a product (variant) ───────────────────────────────

    suspend fun mergeProductsIntoVariant(
        parentProductId: String,
        memberProductIds: List<String>,
        variants: List<MergeVariantInput>
    ): DataResult<Unit> {
        // Validation stays outside the loading window
        if (memberProductIds.size < 2 || parentProductId !in memberProductIds) {
            // Example: members ["p", "a"] with parent "p" pass. ["p"] alone, or ["a", "b"] without
            // "p", fails before loading starts.
            return DataResult.Error("Select at least two products, including the parent")
        }
        if (variants.isEmpty()) return DataResult.Error("Generate at least one variant before merging")

        // From here on, finally clears loading on every return, including the early ones below.
        setLoading(true)
        return try {
            val allProducts = state.value.productItemsList.firstOrNull() ?: emptyList()
            // Members are looked up in the loaded list. A missing id shortens the list and fails
            // the size check below.
            val members = memberProductIds.mapNotNull { id -> allProducts.find { it.id == id } }
            val parent = members.find { it.id == parentProductId }
            if (parent == null || members.size != memberProductIds.size) {
                return DataResult.Error("Could not find all selected products")
            }

            val now = OraClock.now()
            // Each variant gets a new random id, belongs to the parent's product and business,
            // starts active and uses the same timestamp for created and updated.
            val newVariants = variants.map { v ->
                ProductVariantDomain(
                    id = Uuid.random().toString(),
                    parentProductId = parent.id,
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
            // A failed variant create stops the merge before the parent is changed or any product
            // is removed.
            if (mergeResult is DataResult.Error) {
                handleError("Merge failed: ${mergeResult.message}")
                return DataResult.Error(mergeResult.message)
            }

            // Example: variants with stock 4 and 6 give the parent stock 10 and mark it as having
            // variants.
            val totalStock = newVariants.sumOf { it.currentStock }
            val updatedParent = parent.copy(
                hasVariants = true,
                currentStock = totalStock,
                lastUpdated = now,
                variants = newVariants
            )
            mutationUseCase.syncMergedParent(updatedParent, getActiveOperatorId())

            // Example: members ["p", "a", "b"] with parent "p" remove "a" and "b".
            val absorbedIds = memberProductIds.filter { it != parent.id }
            val operatorId = getActiveOperatorId()
            // The variants and parent are already saved, so a failed delete is reported in the
            // snackbar rather than as a failed merge, which would invite a retry that adds the
            // variants again.
            val failedDeletes = absorbedIds.count { id ->
                mutationUseCase.deleteLocal(id, operatorId) is DataResult.Error
            }

            // The list is patched locally: absorbed products drop out and the parent is replaced
            // by its updated copy.
            val refreshed = allProducts
                .filter { it.id !in absorbedIds }
                .map { if (it.id == parent.id) updatedParent else it }

            updateState {
                copy(
                    productItemsList = flowOf(refreshed),
                    isLoading = false
                )
            }

            emitSnackbar(
                if (failedDeletes == 0) "Merged ${members.size} products into \"${parent.name}\""
                else "Merged into \"${parent.name}\", but $failedDeletes product(s) could not be removed"
            )
            // Lists each attribute key once, comma-joined, in the order first seen across the new
            // variants.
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
            setLoading(false)
        }
    }

    /**
     * Applies stock-quantity changes for a whole category to the currently loaded products through the
     * mutation use case, publishes the updated products (if any) to the state and returns the
     * [CategoryBulkQuantitySaveSummary] of the save.
     */
    suspend fun applyBulkQuantityChanges(
        changes: List<CategoryBulkQuantityChange>,
    ): CategoryBulkQuantitySaveSummary {
        // Loading is set here and cleared in finally. Exceptions are not caught here and reach the
        // caller.
        setLoading(true)
        try {
            // The active operator id is what the use case receives as operatorId.
            val businessId = getActiveOperatorId()
            val products = state.value.productItemsList.firstOrNull().orEmpty()
            val applyResult = mutationUseCase.applyBulkQuantityChanges(
                changes = changes,
                currentProducts = products,
                operatorId = businessId,
            )
            // A null product list leaves the state unchanged. The summary is returned either way.
            applyResult.updatedProducts?.let { updated ->
                updateState { copy(productItemsList = flowOf(updated)) }
            }
            return applyResult.summary
        } finally {
            setLoading(false)
        }
    }

    /**
     * Clears the ids as well as the jobs, so the guards in fetchProductItems and
     * fetchAllProductUpdates do not skip a later start.
     */
    override fun onDispose() {
        super.onDispose()
        productUpdatesObservationJob?.cancel()
        productUpdatesObservationJob = null
        observedProductUpdatesBusinessId = null
        productObservationJob?.cancel()
        productObservationJob = null
        observedProductsBusinessId = null
    }

    private val jsonConfig: JsonBuilder.() -> Unit = {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val selectImageUpdate: (ProductAction.SelectImage, ProductUiState) -> ProductUiState = { action, state ->
        state.copy(showImageGallery = false, selectedImageUrl = action.imageUrl)
    }

    private val addBomItemUpdate: (ProductAction.AddBomItem, ProductUiState) -> ProductUiState = { action, state ->
        state.copy(bomItems = state.bomItems + action.item)
    }

    private val removeBomItemUpdate: (ProductAction.RemoveBomItem, ProductUiState) -> ProductUiState = { action, state ->
        state.copy(bomItems = state.bomItems - action.item)
    }

    private val replaceBomItemsUpdate: (ProductAction.UpdateBomItems, ProductUiState) -> ProductUiState = { action, state ->
        state.copy(bomItems = action.items)
    }

    private val clearErrorUpdate: (ProductUiState) -> ProductUiState = { state ->
        state.copy(error = null)
    }

    private val clearEventUpdate: (ProductUiState) -> ProductUiState = { state ->
        state.copy(event = null)
    }

    /**
     * Applied before a new selling unit collection starts, so units of the previous product are
     * not left in state.
     */
    private val observeSellingUnitsUpdate: (ProductUiState) -> ProductUiState = { state ->
        state.copy(sellingUnitsProductId = null, sellingUnits = emptyList())
    }

    private fun setLoadingUpdate(isLoading: Boolean): (ProductUiState) -> ProductUiState = { state ->
        state.copy(isLoading = isLoading, error = null)
    }

    /**
     * Clears loading but not saving. Save failures use handleSaveErrorUpdate instead.
     */
    private fun handleErrorUpdate(friendly: String): (ProductUiState) -> ProductUiState =
        { state ->
            state.copy(
                isLoading = false,
                error = friendly,
                event = ProductEvent.ShowSnackbar(friendly),
            )
        }

    /**
     * dismissAfterSave is forced to false only when saving starts.
     */
    private fun setSavingUpdate(isSaving: Boolean): (ProductUiState) -> ProductUiState = { state ->
        state.copy(
            isSaving = isSaving,
            dismissAfterSave = if (isSaving) false else state.dismissAfterSave,
            error = null,
        )
    }

    /**
     * isLoading is left as it is.
     */
    private fun handleSaveErrorUpdate(friendly: String): (ProductUiState) -> ProductUiState = { state ->
        state.copy(
            isSaving = false,
            error = friendly,
            event = ProductEvent.ShowSnackbar(friendly),
        )
    }

    private fun emitSnackbarUpdate(message: String): (ProductUiState) -> ProductUiState = { state ->
        state.copy(event = ProductEvent.ShowSnackbar(message))
    }

    private fun updateBrowserPreferencesUpdate(
        updated: ProductBrowserPreferences,
    ): (ProductUiState) -> ProductUiState = { state ->
        state.copy(browserPreferences = updated)
    }

    private fun toggleImageGalleryUpdate(show: Boolean): (ProductUiState) -> ProductUiState = { state ->
        state.copy(showImageGallery = show)
    }

    private fun toggleProductExpandedUpdate(productId: String): (ProductUiState) -> ProductUiState = { state ->
        val currentExpanded = state.expandedProductIds
        val newExpanded = if (productId in currentExpanded) {
            currentExpanded - productId
        } else {
            currentExpanded + productId
        }
        state.copy(expandedProductIds = newExpanded)
    }

    private fun emitProductsToStateUpdate(
        productsWithVariants: List<ProductDomain>,
    ): (ProductUiState) -> ProductUiState = { state ->
        state.copy(productItemsList = flowOf(productsWithVariants), error = null)
    }

    private fun setVariantFilterUpdate(
        value: String?,
        attribute: String,
    ): (ProductUiState) -> ProductUiState = { state ->
        val newFilter = if (value == null) {
            state.variantFilter - attribute
        } else {
            state.variantFilter + (attribute to value)
        }
        state.copy(variantFilter = newFilter)
    }

    private fun mergeProductsIntoVariantUpdate(
        refreshedProducts: List<ProductDomain>,
    ): (ProductUiState) -> ProductUiState = { state ->
        state.copy(productItemsList = flowOf(refreshedProducts))
    }

    private fun applyBulkQuantityChangesUpdate(
        products: List<ProductDomain>,
    ): (ProductUiState) -> ProductUiState = { state ->
        state.copy(productItemsList = flowOf(products))
    }
}
