/*
 * Declares a single suspending call that fetches the purchasable packages, wrapped in a
 * NetworkResult.
 */
package com.garmenix.project.sources.remote.subscription

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.subscription.models.PackageDTO

fun interface FetchOfferingsNetworkDataSource {
    suspend operator fun invoke(): NetworkResult<List<PackageDTO>>
}
