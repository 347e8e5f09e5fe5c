/*
 * Exposes a stream of stock tracker data for one business id.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.StockTrackerSource
import kotlinx.coroutines.flow.Flow

interface StockTrackerDataUseCase {
    fun observe(businessId: String): Flow<StockTrackerSource>
}
