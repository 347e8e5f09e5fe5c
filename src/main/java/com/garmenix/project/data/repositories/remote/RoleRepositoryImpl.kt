/*
 * Carries out role operations through a network data source, turning each NetworkResult into a
 * DataResult and mapping DTOs to domain roles on success. Create and update first look up the
 * business so that kitchenRestrictionError can check the role against its business type. A
 * non-null error ends the call before any write, while a failed lookup is only logged and the
 * write goes ahead. Privileges are normalized before the role becomes a DTO, and reads and deletes
 * pass straight through.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.data.mapper.withNormalizedPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.kitchenRestrictionError
import com.garmenix.project.domain.repositories.supabase.BusinessRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.RoleDto
import com.garmenix.project.sources.remote.supabase.storage.role.RoleNetworkDataSource

/**
 * businessRepository is used only to get the business type for the restriction check.
 */
class RoleRepositoryImpl(
    private val storage: RoleNetworkDataSource,
    private val businessRepository: BusinessRepository,
) : RoleRepository {
    override suspend fun createRole(
        businessId: String,
        role: RoleDomain,
    ): DataResult<RoleDomain> {
        // An Error from this lookup does not stop creation, so a role can be stored without the
        // restriction check when the lookup fails.
        when (val business = businessRepository.getBusinessUsers(businessId)) {
            is DataResult.Success -> {
                // A non-null message rejects the role and returns that message as the error
                // without calling storage.
                role.kitchenRestrictionError(business.data.businessType)?.let {
                    return DataResult.Error(it)
                }
            }

            is DataResult.Error -> {
                Logger.log(
                    "createRole: business lookup skipped — businessId=$businessId, reason=${business.message}",
                    TAG,
                )
            }
        }
        // Normalization runs after the check, so kitchenRestrictionError sees the role's
        // privileges as passed in, not the normalized ones.
        val normalized = role.withNormalizedPrivileges()
        return when (val result = storage.createRole(normalized.toDto(), businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.toDomain())
        }
    }

    /**
     * Follows the same flow as createRole, but businessId is read from the role itself and success
     * returns the storage call's Boolean unchanged.
     */
    override suspend fun updateRole(role: RoleDomain): DataResult<Boolean> {
        when (val business = businessRepository.getBusinessUsers(role.businessId)) {
            is DataResult.Success -> {
                role.kitchenRestrictionError(business.data.businessType)?.let {
                    return DataResult.Error(it)
                }
            }

            is DataResult.Error -> {
                Logger.log(
                    "updateRole: business lookup skipped — businessId=${role.businessId}, reason=${business.message}",
                    TAG,
                )
            }
        }
        val normalized = role.withNormalizedPrivileges()
        return when (val result = storage.updateRole(normalized.toDto())) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    override suspend fun fetchRoleById(
        businessId: String,
        roleId: String,
    ): DataResult<RoleDomain> =
        when (val result = storage.fetchRole(businessId, roleId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.toDomain())
        }

    /**
     * Each DTO is mapped to a domain role, and an empty list comes back as an empty Success.
     */
    override suspend fun fetchBusinessRoles(businessId: String): DataResult<out List<RoleDomain>> =
        when (val result = storage.fetchBusinessRoles(businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.map(RoleDto::toDomain))
        }

    /**
     * The arguments come as roleId then businessId, the reverse of fetchRoleById.
     */
    override suspend fun deleteRole(
        roleId: String,
        businessId: String,
    ): DataResult<Boolean> =
        when (val result = storage.deleteRole(roleId, businessId)) {
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }

    private companion object {
        /**
         * Tag for the skipped-lookup log messages.
         */
        const val TAG = "RoleRepositoryImpl"
    }
}
