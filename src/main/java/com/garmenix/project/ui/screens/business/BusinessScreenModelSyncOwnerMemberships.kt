/*
 * Syncs owner memberships and users through the business fetch gateway, as a suspend function
 * taking a CoroutineScope.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain
import kotlinx.coroutines.CoroutineScope

internal class BusinessScreenModelSyncOwnerMemberships(
    private val screenModel: BusinessScreenModel,
    private val previousUserId: String?,
    private val selectedBusiness: BusinessDomain,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // previousUserId is used when it is not null. Otherwise the selected business's ownerId is
        // used.
        val ownerId = previousUserId ?: selectedBusiness.ownerId
        screenModel.businessFetchGateway.syncOwnerMembershipsAndUsers(ownerId)
    }
}
