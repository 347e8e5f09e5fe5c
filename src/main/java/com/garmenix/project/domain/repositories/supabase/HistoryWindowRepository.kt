package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.HistoryWindowDomain
import com.garmenix.project.domain.utils.DataResult

/** Fetches the sync history window of a business. */
interface HistoryWindowRepository {
    /**
     * Null inside a successful result means the business has no history window.
     */
    suspend fun fetchWindow(businessId: String): DataResult<HistoryWindowDomain?>
}
