/*
 * Builds a live list of customer summaries for one business by merging two local streams: the
 * customers and their activity stats. Whenever either stream emits, summarizeCustomers re-runs
 * with the latest value of both and the current time.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.domain.repositories.sqldelight.CustomerActivityLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.summarizeCustomers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class CustomerSummaryUseCaseImpl(
    private val customerLocal: CustomerLocalRepository,
    private val activityLocal: CustomerActivityLocalRepository,
) : CustomerSummaryUseCase {

    /**
     * Nothing is emitted until both repository flows have emitted once. The clock is read on each
     * emission, so time-dependent results refresh only when data changes.
     */
    override fun observeSummaries(businessId: String): Flow<List<CustomerSummaryDomain>> =
        combine(
            customerLocal.observeCustomers(businessId),
            activityLocal.observeStats(businessId),
        ) { customers, stats ->
            summarizeCustomers(customers, stats, OraClock.now())
        }
}
