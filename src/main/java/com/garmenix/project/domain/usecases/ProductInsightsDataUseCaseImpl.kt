/*
 * Builds a live stream of the inputs for one business's product insights from locally stored data.
 * Order, order item and return changes are debounced and re-run the order query over the current
 * history window. Facet-flow changes rebuild a map of names keyed by ID. Both streams are merged
 * with the product list into one ProductInsightsSource per update.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.ProductInsightsSource
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.HistoryWindow
import com.garmenix.project.domain.utils.netOfRefunds
import com.garmenix.project.domain.utils.observeHistoryWindowDays
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

class ProductInsightsDataUseCaseImpl(
    private val orderLocal: OrderLocalRepository,
    private val orderReturnLocal: OrderReturnLocalRepository,
    private val orderQueryUseCase: OrderQueryUseCase,
    private val productLocal: ProductLocalRepository,
    private val facetFlowLocal: FacetFlowLocalRepository,
    private val subscriptionRepository: SubscriptionRepository
) : ProductInsightsDataUseCase {

    /**
     * Emits the business's orders net of refunds ([netOfRefunds]) together with its products
     * and the names of its product facet flows and categories.
     */
    @OptIn(FlowPreview::class)
    override fun observe(businessId: String): Flow<ProductInsightsSource> {
        // Re-query orders whenever orders, order items or returns change, or the history window changes.
        val ordersFlow = merge(
            orderLocal.observeOrdersByBusinessId(businessId),
            orderLocal.observeOrderItemsByBusinessId(businessId),
            orderReturnLocal.observeReturnsByBusinessId(businessId)
        )
            .debounce(300.toDuration(DurationUnit.MILLISECONDS))
            .let { ordersChanges ->
                combine(
                    ordersChanges,
                    subscriptionRepository.observeHistoryWindowDays()
                ) { _, days -> days }
            }
            .map { days ->
                val startDate = HistoryWindow.startDate(days)
                // A failed query maps to null, and filterNotNull drops it, so the last good orders
                // stay in effect downstream.
                val result = orderQueryUseCase.getOrdersForBusiness(businessId, startDate)
                (result as? DataResult.Success)?.data?.displayOrders?.netOfRefunds()
            }
            .filterNotNull()

        // Categories are read once per facet-flow emission, so a change to categories alone does
        // not trigger a refresh here.
        val categoryNamesFlow = facetFlowLocal.observeFacetFlowsByBusinessId(businessId)
            .map {
                val categoriesResult = facetFlowLocal.getCategoriesByBusinessId(businessId)
                // If the category lookup fails, the map holds only facet-flow names.
                val categories = (categoriesResult as? DataResult.Success)?.data ?: emptyList()
                // Only PRODUCT facets are kept; if two flows share a flowId, associate keeps the
                // last one.
                val facetFlowNames = it
                    .filter { flow -> flow.facetType == FacetType.PRODUCT }
                    .associate { flow -> flow.flowId to flow.name }
                val categoryNames = categories.associate { category -> category.id to category.categoryName }

                // On a shared ID, the category name replaces the facet-flow name, because the
                // right-hand map wins in map plus.
                facetFlowNames + categoryNames
            }

        // combine emits nothing until every source has emitted once, so output waits for the first
        // successful order query.
        return combine(
            ordersFlow,
            productLocal.observeProductsByBusinessId(businessId),
            categoryNamesFlow
        ) { orders, products, names ->
            ProductInsightsSource(orders, products, names)
        }
    }

}
