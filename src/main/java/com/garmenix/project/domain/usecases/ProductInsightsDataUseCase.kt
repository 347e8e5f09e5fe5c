package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.ProductInsightsSource
import kotlinx.coroutines.flow.Flow

/**
 * Each flow only carries data for the single businessId passed in.
 */
interface ProductInsightsDataUseCase {
    /**
     * Returns a [Flow] of the [ProductInsightsSource] of the given business.
     */
    fun observe(businessId: String): Flow<ProductInsightsSource>
}
