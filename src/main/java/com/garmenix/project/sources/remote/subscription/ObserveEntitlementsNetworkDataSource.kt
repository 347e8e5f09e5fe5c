/*
 * This call does not suspend and is not wrapped in NetworkResult. It returns a Flow that emits
 * entitlement lists over time.
 */
package com.garmenix.project.sources.remote.subscription

import com.garmenix.project.sources.remote.subscription.models.EntitlementDTO
import kotlinx.coroutines.flow.Flow

fun interface ObserveEntitlementsNetworkDataSource {
    operator fun invoke(): Flow<List<EntitlementDTO>>
}
