/*
 * Starts observing the selected business by its id, as a suspend function taking a CoroutineScope.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain
import kotlinx.coroutines.CoroutineScope

internal class BusinessScreenModelObserveSelectedBusiness(
    private val screenModel: BusinessScreenModel,
    private val selectedBusiness: BusinessDomain,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the businessId of the held business is used.
        screenModel.observeBusiness(selectedBusiness.businessId)
    }
}
