/*
 * Declares suspend calls for managing a business's roles remotely, each wrapped in DataResult.
 * fetchRoleById yields a nullable role, so a missing role can be reported as success rather than
 * failure.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.utils.DataResult

interface RoleRepository {
    suspend fun createRole(businessId: String, role: RoleDomain): DataResult<RoleDomain>
    suspend fun updateRole(role: RoleDomain): DataResult<Boolean>
    suspend fun fetchRoleById(businessId: String, roleId: String): DataResult<RoleDomain?>
    suspend fun fetchBusinessRoles(businessId: String): DataResult<List<RoleDomain>>
    suspend fun deleteRole(roleId: String, businessId: String): DataResult<Boolean>
}
