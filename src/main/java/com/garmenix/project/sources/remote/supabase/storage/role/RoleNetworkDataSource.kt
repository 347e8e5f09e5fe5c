/*
 * Defines remote operations on roles scoped to a business; one-shot calls suspend and return
 * NetworkResult, while observation is a plain Flow of nullable roles.
 */
package com.garmenix.project.sources.remote.supabase.storage.role

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.RoleDto

import kotlinx.coroutines.flow.Flow

interface RoleNetworkDataSource {
    /**
     * Returns the created RoleDto, whereas update and delete report only a Boolean.
     */
    suspend fun createRole(item: RoleDto, businessId: String): NetworkResult<RoleDto>
    suspend fun updateRole(item: RoleDto): NetworkResult<Boolean>
    suspend fun deleteRole(id: String, businessId: String): NetworkResult<Boolean>
    suspend fun fetchRole(businessId: String, roleId: String): NetworkResult<RoleDto>
    suspend fun fetchBusinessRoles(businessId: String): NetworkResult<List<RoleDto>>
    fun observeRole(id: String, businessId: String): Flow<RoleDto?>
}
