package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductUpdatesRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

class ProductScreenModel(
    private val fetchGateway: ProductFetchGateway,
    private val productUpdatesRepository: ProductUpdatesRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository,
    private val retryManager: RetryManager
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>(ProductUiState(isLoadingUpdates = true, isLoadingQuantityHistory = true)) {
    /**
     * Null means no history window, so applyHistoryFilter returns every update unchanged.
     */
    private var historyWindowDays: Int? = null
    private var productUpdatesObservationJob: Job? = null
    private var observedProductUpdatesBusinessId: String? = null

    private fun fetchProductUpdateHistory(businessId: String, productItemId: String) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // 1. Get local updates first
                val allLocalUpdates = fetchGateway.getLocalProductUpdates(productItemId)
                
                // When the local store has any rows, they are shown without the history filter and
                // the remote fetch is skipped.
                if (allLocalUpdates.isNotEmpty()) {
                    updateState { it.copy(updates = allLocalUpdates) }
                    setLoading(false) // We have local data, stop loading spinner
                    return@launch
                }

                when (val updatesResult = productUpdatesRepository.fetchProductItemUpdates(businessId, productItemId)) {
                    is DataResult.Success -> {
                        // collect suspends until the flow completes, so loading stays on until
                        // then. Error items are ignored and the last shown list remains.
                        updatesResult.data.collect { dataResult ->
                            when (dataResult) {
                                is DataResult.Success -> {
                                    val updates = dataResult.data
                                    applyHistoryFilter(updates).let { filteredUpdates: List<ProductUpdateDomain> ->
                                        updateState { it.copy(updates = filteredUpdates) }
                                    }
                                }

                                is DataResult.Error -> {
                                }
                            }
                        }
                        setLoading(false)
                    }

                    is DataResult.Error -> {
                        if (allLocalUpdates.isEmpty()) {
                            // The retry only reports success or failure; the data it fetches is
                            // not put into state.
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
                // Rethrown so that cancelling the coroutine is not reported as a load failure.
                throw e
            } catch (e: Exception) {
                retryManager.enqueue {
                    val localUpdates = fetchGateway.getLocalProductUpdates(productItemId)
                    if (localUpdates.isNotEmpty()) {
                        updateState {
                            it.copy(
                                updates = localUpdates
                            )
                        }
                    }
                    // Reports success even when the local store is still empty.
                    DataResult.Success(Unit)
                }
                handleError(message = "Failed to load inventory updates:" + e.message)
            }
        }
    }

    private fun observeProductUpdates(businessId: String) {
        // Cancelling first keeps only one business's stream writing to updates.
        productUpdatesObservationJob?.cancel()
        observedProductUpdatesBusinessId = businessId
        productUpdatesObservationJob = productUpdateLocalRepository
            .observeProductUpdatesByBusinessId(businessId)
            .onEach { updates ->
                val filteredUpdates = applyHistoryFilter(updates)
                updateState { it.copy(updates = filteredUpdates) }
            }
            .launchIn(screenModelScope)
    }

    private fun applyHistoryFilter(updates: List<ProductUpdateDomain>): List<ProductUpdateDomain> {
        val days = historyWindowDays ?: return updates

        // Days are counted on the device's local calendar, so the cutoff moves at local midnight.
        val timeZone = TimeZone.currentSystemDefault()
        // The window includes today. For example, with days = 7 on the 10th the cutoff is the 4th,
        // which keeps the 4th to the 10th. A value of 0 or 1 keeps only today.
        val cutoffDate = OraClock.now().toLocalDateTime(timeZone).date.minus(DatePeriod(days = (days - 1).coerceAtLeast(0)))
        return updates.filter { update ->
            val updateDate = update.createdAt?.toLocalDateTime(timeZone)?.date ?: return@filter true
            updateDate >= cutoffDate
        }
    }

}
