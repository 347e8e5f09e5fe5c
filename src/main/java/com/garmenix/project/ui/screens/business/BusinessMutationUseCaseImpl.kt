/*
 * Passes business writes to BusinessRepository: create and update go straight through, and
 * activation writes the other businesses already marked InActive, then writes the selected one
 * with Active status.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessStatus
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.utils.DataResult

internal class BusinessMutationUseCaseImpl(
    private val businessRepository: BusinessRepository,
) : BusinessMutationUseCase {
    override suspend fun createRemote(business: BusinessDomain): DataResult<BusinessDomain> =
        businessRepository.createBusiness(business)

    override suspend fun updateRemote(business: BusinessDomain): DataResult<Boolean> =
        businessRepository.updateBusiness(business)

    override suspend fun activateBusinessAndDeactivateOthers(
        allBusinesses: List<BusinessDomain>,
        selectedBusiness: BusinessDomain,
    ) {
        // The copy forces Active whatever status the selected business arrived with. It is written
        // last, after the loop, so it is the final write. Businesses with any other status are not
        // written.
        val activeBusiness = selectedBusiness.copy(businessStatus = BusinessStatus.Active)
        // Persist every other business that is already marked inactive
        allBusinesses
            .filter { it.businessId != selectedBusiness.businessId }
            .filter { it.businessStatus == BusinessStatus.InActive }
            .forEach { businessRepository.updateBusiness(it) }
        businessRepository.updateBusiness(activeBusiness)
    }
}
