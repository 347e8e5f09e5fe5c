/*
 * Logs the owner id, then asks the screen model to fetch all businesses for it, as a suspend
 * function taking a CoroutineScope.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.Logger
import kotlinx.coroutines.CoroutineScope

internal class BusinessScreenModelGetAllBusinesses(
    private val ownerId: String?,
    private val screenModel: BusinessScreenModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Logger.log(
            "BusinessScreenModel: getAllBusinesses launching fetch ownerId=$ownerId",
            "BusinessScreenModel",
        )
        // A null ownerId is passed through as it is.
        screenModel.fetchAllBusinesses(ownerId)
    }
}
