package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Remote writes for business settings (Supabase).
 */
interface BusinessMutationUseCase {
    suspend fun createRemote(business: BusinessDomain): DataResult<BusinessDomain>
    /**
     * Update returns only a success flag, while createRemote returns a business.
     */
    suspend fun updateRemote(business: BusinessDomain): DataResult<Boolean>

    /**
     * Sets [selectedBusiness] active remotely and deactivates the others in [allBusinesses].
     */
    suspend fun activateBusinessAndDeactivateOthers(
        allBusinesses: List<BusinessDomain>,
        selectedBusiness: BusinessDomain
    )
}
