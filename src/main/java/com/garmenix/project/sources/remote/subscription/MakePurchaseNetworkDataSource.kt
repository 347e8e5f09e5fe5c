/*
 * Suspending call given a package identifier, the same kind of value as PackageDTO.identifier. It
 * returns the resulting entitlement list inside a NetworkResult.
 */
package com.garmenix.project.sources.remote.subscription

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.subscription.models.EntitlementDTO

fun interface MakePurchaseNetworkDataSource {
    suspend operator fun invoke(packageIdentifier: String): NetworkResult<List<EntitlementDTO>>
}
