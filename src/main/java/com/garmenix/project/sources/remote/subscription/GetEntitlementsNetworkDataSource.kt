/*
 * Suspending call that takes no arguments and returns the current entitlements inside a
 * NetworkResult. It is the one-shot counterpart to ObserveEntitlementsNetworkDataSource.
 */
package com.garmenix.project.sources.remote.subscription

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.subscription.models.EntitlementDTO

fun interface GetEntitlementsNetworkDataSource {
    suspend operator fun invoke(): NetworkResult<List<EntitlementDTO>>
}
