/*
 * Suspending call that takes an app user id. Its NetworkResult carries no payload, only the
 * outcome.
 */
package com.garmenix.project.sources.remote.subscription

import com.garmenix.project.sources.remote.models.NetworkResult

fun interface IdentifyUserNetworkDataSource {
    suspend operator fun invoke(appUserId: String): NetworkResult<Unit>
}
