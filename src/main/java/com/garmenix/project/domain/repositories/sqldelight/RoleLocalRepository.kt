/*
 * Declares how roles are stored on the device. It has plain and unsynced forms of insert and
 * update, reads by id or business, a hard delete and two Flow observers. For sync, a caller reads
 * unsynced roles for a business and reports each role id back as synced or failed.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface RoleLocalRepository {
    suspend fun insertRole(role: RoleDomain): DataResult<Boolean>
    
    // Marks role as unsynced
    suspend fun insertRoleUnsynced(role: RoleDomain): DataResult<Boolean>
    
    suspend fun updateRole(role: RoleDomain): DataResult<Boolean>
    
    // Marks role as unsynced
    suspend fun updateRoleUnsynced(role: RoleDomain): DataResult<Boolean>
    suspend fun getRoleById(roleId: String): DataResult<RoleDomain?>
    suspend fun getRolesByBusinessId(businessId: String): DataResult<List<RoleDomain>>
    /**
     * Takes only an id, and no soft-delete form is declared for roles.
     */
    suspend fun deleteRole(roleId: String): DataResult<Boolean>

    // Sync operations
    suspend fun getUnsyncedRoles(businessId: String): DataResult<List<RoleDomain>>
    suspend fun markRoleSynced(roleId: String): DataResult<Boolean>
    suspend fun markRoleSyncFailed(roleId: String, error: String): DataResult<Boolean>

    // Reactive operations
    fun observeRole(roleId: String): Flow<RoleDomain?>
    fun observeRolesByBusinessId(businessId: String): Flow<List<RoleDomain>>
}
