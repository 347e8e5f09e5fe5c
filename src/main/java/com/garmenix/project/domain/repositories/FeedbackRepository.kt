/*
 * Submits categorized feedback with an optional rating, 0 when omitted, returning
 * DataResult<Unit>.
 */
package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.utils.DataResult

interface FeedbackRepository {
    suspend fun submitFeedback(
        category: String,
        message: String,
        rating: Int = 0,
    ): DataResult<Unit>
}
