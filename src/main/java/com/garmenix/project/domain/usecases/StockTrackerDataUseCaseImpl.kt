/*
 * Merges the local product updates, stock adjustment requests and products of one business with
 * the subscription's history window into a single StockTrackerSource. A new value is emitted
 * whenever any of the four flows emits, once each has emitted at least once. Movements and
 * requests are trimmed to the window, while products pass through unfiltered.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.StockTrackerSource
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentStatus
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.StockAdjustmentRequestLocalRepository
import com.garmenix.project.domain.utils.HistoryWindow
import com.garmenix.project.domain.utils.observeHistoryWindowDays
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class StockTrackerDataUseCaseImpl(
    private val productUpdateLocal: ProductUpdateLocalRepository,
    private val stockAdjustmentRequestLocal: StockAdjustmentRequestLocalRepository,
    private val productLocal: ProductLocalRepository,
    private val subscriptionRepository: SubscriptionRepository
) : StockTrackerDataUseCase {
    override fun observe(businessId: String): Flow<StockTrackerSource> {
        return combine(
            productUpdateLocal.observeProductUpdatesByBusinessId(businessId),
            stockAdjustmentRequestLocal.observeStockAdjustmentRequestsByBusinessId(businessId),
            productLocal.observeProductsByBusinessId(businessId),
            subscriptionRepository.observeHistoryWindowDays()
        ) { movements, adjustments, products, historyWindowDays ->
            val cutoff = HistoryWindow.startInstant(historyWindowDays)
            // A null cutoff means no window applies, so both lists are passed on whole.
            StockTrackerSource(
                updates = if (cutoff == null) movements else movements.filter {
                    // createdAt is preferred, and updateTime is used only when createdAt is null.
                    val date = it.createdAt ?: it.updateTime
                    // Entries with no date at all are kept rather than dropped.
                    date == null || date >= cutoff
                },
                requests = if (cutoff == null) adjustments else adjustments.filter {
                    // Pending requests stay visible however old they are, and so do requests
                    // without a requestedAt. For example, with a cutoff 30 days back, a pending
                    // request from 60 days ago is kept, while a non-pending one from that day is
                    // dropped.
                    it.status == StockAdjustmentStatus.PENDING ||
                        it.requestedAt == null ||
                        it.requestedAt!! >= cutoff
                },
                products = products
            )
        }
    }
}
