/*
 * Wraps a single call that activates the chosen business and deactivates the rest, as a suspend
 * function taking a CoroutineScope.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain
import kotlinx.coroutines.CoroutineScope

internal class BusinessScreenModelActivateBusiness(
    private val screenModel: BusinessScreenModel,
    private val updatedBusinesses: List<BusinessDomain>,
    private val selectedBusiness: BusinessDomain,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both the whole updated list and the selected business go to the mutation use case in one
        // call.
        screenModel.mutationUseCase.activateBusinessAndDeactivateOthers(
            updatedBusinesses,
            selectedBusiness,
        )
    }
}
