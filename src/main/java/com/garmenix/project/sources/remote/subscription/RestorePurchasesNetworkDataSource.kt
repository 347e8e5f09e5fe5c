/*
 * Suspending call with no arguments that returns the restored entitlements in a NetworkResult, the
 * same shape as GetEntitlementsNetworkDataSource.
 */
package com.garmenix.project.sources.remote.subscription

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.subscription.models.EntitlementDTO

fun interface RestorePurchasesNetworkDataSource {
    suspend operator fun invoke(): NetworkResult<List<EntitlementDTO>>
}
