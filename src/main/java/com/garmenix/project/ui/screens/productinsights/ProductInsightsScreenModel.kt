/*
 * Drives the product insights screen: UI actions change one UI state, while two streams feed it,
 * the subscription status setting the history window and the per-business data stream replacing
 * the cached source. Each new source or period starts a report rebuild on Dispatchers.Default, and
 * each finished report then refreshes the open product's detail. The source, report and detail
 * jobs are kept so that a newer request cancels the older one. A detail result is dropped if the
 * selection changed meanwhile. Until Start is sent, rebuilds use the default-constructed source.
 */
package com.garmenix.project.ui.screens.productinsights

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.PeriodSelection
import com.garmenix.project.domain.models.ProductInsightsSource
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.usecases.ProductInsightsDataUseCase
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsAttention
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsSortKey
import com.garmenix.project.ui.screens.productinsights.models.ProductInsightsTab
import com.garmenix.project.ui.screens.productinsights.utils.buildProductInsightDetail
import com.garmenix.project.ui.screens.productinsights.utils.buildProductInsightsReport
import com.garmenix.project.ui.screens.productinsights.utils.defaultSort
import com.garmenix.project.ui.screens.productinsights.utils.sortOptions
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone

/**
 * Screen model for the product insights screen.
 *
 * Holds the tab, period, sort, category/search filters and selection, and
 * re-runs the pure report builders whenever the data source or period changes.
 * The builders run on a background thread; stale rebuilds cancel.
 */
class ProductInsightsScreenModel(
    private val subscriptionRepository: SubscriptionRepository,
    private val dataUseCase: ProductInsightsDataUseCase,
) : BaseScreenModel<ProductInsightsUiState, ProductInsightsAction, ProductInsightsEvent>() {

    /**
     * Read once when the model is created and passed to every builder call, so the report and the
     * detail use the same zone.
     */
    private val zone = TimeZone.currentSystemDefault()

    /**
     * Replaced by each emission from dataUseCase; builders get a snapshot taken before launch, so
     * a later emission cannot change the data under a running build.
     */
    private var source: ProductInsightsSource = ProductInsightsSource()
    private var sourceJob: Job? = null
    /**
     * Paired with sourceJob so that a repeated Start for the same business does nothing while its
     * stream is still collecting.
     */
    private var sourceBusinessId: String? = null
    /**
     * Each rebuild or detail refresh cancels the previous job, so a superseded build does not
     * reach its updateState.
     */
    private var reportJob: Job? = null
    private var detailJob: Job? = null

    init {
        // Track the plan's history window as it changes.
        screenModelScope.launch {
            subscriptionRepository.observeStatus().collect { status ->
                updateState { it.copy(historyWindowDays = status.historyWindowDays) }
            }
        }
    }

    override fun initState(): ProductInsightsUiState = ProductInsightsUiState()

    override fun onAction(action: ProductInsightsAction) {
        when (action) {
            is ProductInsightsAction.Start -> start(action.businessId)

            is ProductInsightsAction.SetPeriod -> setPeriod(action.period)

            is ProductInsightsAction.SelectTab -> updateState {
                // Sorts and the category filter survive a tab switch; the search text and the open
                // product do not.
                it.copy(
                    tab = action.tab,
                    query = "",
                    selectedProductId = null,
                    detail = null,
                )
            }

            is ProductInsightsAction.SetSort -> updateState {
                // Sorts are a map keyed by tab; adding the pair replaces only the current tab's
                // entry, e.g. a new RESTOCK sort leaves the SLOW entry unchanged.
                it.copy(sorts = it.sorts + (it.tab to action.sort))
            }

            is ProductInsightsAction.SetQuery -> updateState {
                it.copy(query = action.query)
            }

            is ProductInsightsAction.SetSearching -> updateState {
                it.copy(
                    searching = action.searching,
                    query = if (action.searching) it.query else "",
                )
            }

            is ProductInsightsAction.SetCategoryFilter -> updateState {
                it.copy(categoryFilter = action.category)
            }

            is ProductInsightsAction.OpenCategory -> openCategory(action.category)

            is ProductInsightsAction.OpenAttention -> openAttention(action.attention)

            is ProductInsightsAction.SelectProduct -> selectProduct(action.productId)

            ProductInsightsAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun start(businessId: String) {
        // Returns early only for the same business with a live collection; if that job finished or
        // failed, isActive is false and Start subscribes again.
        if (sourceBusinessId == businessId && sourceJob?.isActive == true) return
        sourceJob?.cancel()
        sourceBusinessId = businessId
        sourceJob = screenModelScope.launch {
            // Every emission triggers a full rebuild with whatever period the state holds at that
            // moment.
            dataUseCase.observe(businessId).collect { next ->
                source = next
                rebuild()
            }
        }
    }

    private fun setPeriod(period: PeriodSelection) {
        // rebuild reads resolvedPeriod from state, so the state must be updated first; calling
        // rebuild before it would build with the previous period.
        updateState { it.copy(period = period, resolvedPeriod = PeriodResolver.resolve(period)) }
        rebuild()
    }

    /** Re-runs the pure builders off the current source + period (off the main thread). */
    private fun rebuild() {
        // Both inputs are captured before launching, so the builder works on one consistent pair
        // even if the period or source changes during the build.
        val resolved = state.value.resolvedPeriod
        val snapshot = source
        reportJob?.cancel()
        reportJob = screenModelScope.launch {
            val report = withContext(Dispatchers.Default) {
                buildProductInsightsReport(snapshot, resolved, zone)
            }
            // loading turns false only once the first report has been built.
            updateState { it.copy(report = report, loading = false) }
            // Refresh the open product's detail against the new report.
            state.value.selectedProductId?.let { refreshDetail(it) }
        }
    }

    private fun openCategory(category: String) = updateState {
        it.copy(
            categoryFilter = category,
            tab = ProductInsightsTab.PRODUCTS,
            query = "",
            selectedProductId = null,
            detail = null,
        )
    }

    private fun openAttention(attention: ProductInsightsAttention) {
        // LOW_MARGIN opens the products tab with the ascending margin sort, so the lowest margins
        // come first; first throws NoSuchElementException if sortOptions offers no such option.
        val (tab, sortKey) = when (attention) {
            ProductInsightsAttention.RESTOCK ->
                ProductInsightsTab.RESTOCK to ProductInsightsTab.RESTOCK.defaultSort()
            ProductInsightsAttention.SLOW ->
                ProductInsightsTab.SLOW to ProductInsightsTab.SLOW.defaultSort()
            ProductInsightsAttention.PRODUCTS_SOLD ->
                ProductInsightsTab.PRODUCTS to ProductInsightsTab.PRODUCTS.defaultSort()
            ProductInsightsAttention.LOW_MARGIN ->
                ProductInsightsTab.PRODUCTS to ProductInsightsTab.PRODUCTS.sortOptions().first {
                    it.key == ProductInsightsSortKey.MARGIN && it.ascending
                }
        }
        updateState {
            it.copy(
                tab = tab,
                sorts = it.sorts + (tab to sortKey),
                query = "",
                searching = false,
                categoryFilter = null,
                selectedProductId = null,
                detail = null,
            )
        }
    }

    private fun selectProduct(productId: String?) {
        updateState {
            // Selecting a product keeps the previous detail visible until refreshDetail replaces
            // it; passing null clears it.
            it.copy(
                selectedProductId = productId,
                detail = if (productId == null) null else it.detail,
            )
        }
        productId?.let { refreshDetail(it) }
    }

    private fun refreshDetail(productId: String) {
        val resolved = state.value.resolvedPeriod
        // The report comes from state, which is why rebuild calls this only after storing the new
        // report.
        val report = state.value.report
        val snapshot = source
        detailJob?.cancel()
        detailJob = screenModelScope.launch {
            val detail = withContext(Dispatchers.Default) {
                buildProductInsightDetail(snapshot, report, productId, resolved, zone)
            }
            updateState {
                // Drops the result if another product was selected or the selection was cleared
                // while the detail was being built.
                if (it.selectedProductId == productId) it.copy(detail = detail) else it
            }
        }
    }
}
