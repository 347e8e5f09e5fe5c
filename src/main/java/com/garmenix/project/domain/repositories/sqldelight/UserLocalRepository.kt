/*
 * Declares local user storage. Each write has a plain and an Unsynced variant, and reads and
 * deletion return DataResult. Rows listed by getUnsyncedUsers for a business are later reported
 * with markUserSynced or markUserSyncFailed. Flows observe one user or all users of a business.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface UserLocalRepository {
    suspend fun insertUser(user: UserDomain): DataResult<Boolean>
    suspend fun insertUserUnsynced(user: UserDomain): DataResult<Boolean>
    suspend fun updateUser(user: UserDomain): DataResult<Boolean>
    suspend fun updateUserUnsynced(user: UserDomain): DataResult<Boolean>
    suspend fun getUserById(userId: String): DataResult<UserDomain?>
    suspend fun getUsersByBusinessId(businessId: String): DataResult<List<UserDomain>>
    suspend fun deleteUser(userId: String): DataResult<Boolean>
    /**
     * Takes just the approval flag and a caller-supplied timestamp string rather than a full
     * UserDomain.
     */
    suspend fun updateUserApprovalStatus(userId: String, isApproved: Boolean, updatedAt: String): DataResult<Boolean>
    suspend fun getUnsyncedUsers(businessId: String): DataResult<List<UserDomain>>
    suspend fun markUserSynced(userId: String): DataResult<Boolean>
    suspend fun markUserSyncFailed(userId: String, error: String): DataResult<Boolean>
    fun observeUser(userId: String): Flow<UserDomain?>
    fun observeUsersByBusinessId(businessId: String): Flow<List<UserDomain>>
}
