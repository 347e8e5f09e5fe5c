/*
 * Declares the contract for building today's summary for one business.
 */
package com.garmenix.project.domain.usecases

interface DailySummaryUseCase {
    suspend fun getTodaySummary(businessId: String): DailySummaryDomain
}
