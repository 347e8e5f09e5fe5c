/*
 * Declares storage for cached entitlements: a live stream of the list, a save that takes the whole
 * list, and a one-shot read.
 */
package com.garmenix.project.sources.local.subscription

import kotlinx.coroutines.flow.Flow

interface EntitlementCacheLocalDataSource {
    fun observeEntitlements(): Flow<List<EntitlementCache>>
    suspend fun saveEntitlements(entitlements: List<EntitlementCache>)
    suspend fun getEntitlements(): List<EntitlementCache>
}
