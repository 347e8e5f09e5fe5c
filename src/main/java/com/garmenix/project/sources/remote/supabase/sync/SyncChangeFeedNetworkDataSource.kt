/*
 * Streams SyncFeedEvent values reporting changes on the given tables for one business.
 */
package com.garmenix.project.sources.remote.supabase.sync

import kotlinx.coroutines.flow.Flow

interface SyncChangeFeedNetworkDataSource {
    fun observeChangedTables(businessId: String, tables: List<String>): Flow<SyncFeedEvent>
}
