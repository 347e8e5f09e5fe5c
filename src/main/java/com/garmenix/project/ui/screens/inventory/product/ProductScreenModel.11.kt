package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.VariantAttributeTypeLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductUpdatesRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class ProductScreenModel(
    private val fetchGateway: ProductFetchGateway,
    private val productUpdatesRepository: ProductUpdatesRepository,
    val variantAttributeTypeLocalRepository: VariantAttributeTypeLocalRepository,
    val productUpdateLocalRepository: ProductUpdateLocalRepository,
    private val retryManager: RetryManager,
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>() {

    private var productUpdatesObservationJob: Job? = null

    var observedProductUpdatesBusinessId: String? = null

    // Raw products as last emitted
    private var lastObservedProducts: List<ProductDomain>? = null

    /**
     * Loads product updates for one business, preferring the local store. Network failures enqueue
     * a retry through the gateway and report an error.
     */
    fun fetchAllProductUpdates(businessId: String) {
        // Guard: skip if an observation job for the same businessId is already active.
        if (productUpdatesObservationJob?.isActive == true && observedProductUpdatesBusinessId == businessId) return
        screenModelScope.launch {
            setLoading(true)
            try {
                observeProductUpdates(businessId)
                // Local-first: a non-empty cache is shown and the network is never queried on this
                // call.
                val localUpdates = fetchGateway.getLocalAllProductUpdates(businessId)
                if (localUpdates.isNotEmpty()) {
                    updateState { it.copy(productUpdates = localUpdates) }
                    setLoading(false)
                    return@launch
                }

                when (val networkResult = productUpdatesRepository.fetchAllProductUpdates(businessId)) {
                    is DataResult.Success -> {
                        // Only the first emission of the result is used; if nothing is emitted,
                        // the state gets an empty list.
                        val updates = networkResult.data.firstOrNull() ?: emptyList()
                        updateState { it.copy(productUpdates = updates) }
                        updates.forEach { productUpdateLocalRepository.insertProductUpdate(it) }
                        observeProductUpdates(businessId)
                        setLoading(false)
                    }
                    is DataResult.Error -> {
                        setLoading(false)
                        if (localUpdates.isNotEmpty()) return@launch

                        retryManager.enqueue {
                            fetchGateway.fetchAllProductUpdates(businessId)
                        }

                        handleError(networkResult.message)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation propagates, instead of being treated as
                // a load failure that enqueues a retry.
                throw e
            } catch (e: Exception) {
                setLoading(false)

                // Any other exception, including one from the local read, schedules the same
                // gateway retry as a network error.
                retryManager.enqueue {
                    fetchGateway.fetchAllProductUpdates(businessId)
                }

                handleError("Failed to load inventory updates")
            }
        }
    }

    private fun saveAttributeTypes(types: List<VariantAttributeTypeDomain>) {
        // Runs in screenModelScope, so the write is cancelled if the model is disposed first.
        screenModelScope.launch {
            persistAttributeTypes(types)
        }
    }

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
                // Failures are only logged, so the previous variantAttributeTypes stay in state.
                Logger.logError("ProductScreenModel: [loadVariantAttributeTypes] exception: ${e.message}", e)
            }
        }
    }

    private fun setVariantFilter(attribute: String, value: String) {
        updateState {
            // Single-select: selecting a value replaces any previous selection for that attribute.
            // Selecting the same value again deselects it (toggle off).
            val current = it.selectedVariantFilters[attribute] ?: emptySet()
            // With {"Size": {"M"}}, selecting ("Size", "M") removes Size, and selecting ("Size",
            // "L") gives {"Size": {"L"}}.
            val newSet = if (value in current) emptySet() else setOf(value)
            val newFilters = it.selectedVariantFilters.toMutableMap().apply {
                // The key is removed rather than mapped to an empty set, so an attribute with no
                // selection is never present in the map.
                if (newSet.isEmpty()) remove(attribute) else put(attribute, newSet)
            }
            it.copy(
                selectedVariantFilters = newFilters
            )
        }
    }
}
