package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import kotlinx.coroutines.flow.Flow

/**
 * Read-only: summaries are exposed only as a stream.
 */
interface CustomerSummaryUseCase {
    /**
     * Observes customer summaries for the given business.
     */
    fun observeSummaries(businessId: String): Flow<List<CustomerSummaryDomain>>
}
