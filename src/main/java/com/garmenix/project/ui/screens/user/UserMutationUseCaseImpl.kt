/*
 * Stages user creations and edits in local storage flagged as unsynced, then pushes them to the
 * remote repository and records the outcome on the local row. createLocal and updateLocal only
 * write locally. syncCreateToRemote and syncUpdateToRemote then mark that user synced on success,
 * or sync-failed with the error message. updateWithImage takes the opposite order: remote first,
 * then it caches the returned picture value locally. Every method reports through DataResult
 * rather than throwing.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.getDisplayName
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.utils.DataResult

/**
 * Implementation of [UserMutationUseCase].
 */
private const val TAG = "UserMutationUseCase"

/**
 * Combines the remote repository and the local store; it keeps no state of its own beyond these
 * two.
 */
class UserMutationUseCaseImpl(
    private val userRepository: UserRepository,
    private val userLocal: UserLocalRepository,
) : UserMutationUseCase {

    override suspend fun createLocal(user: UserDomain): DataResult<Boolean> {
        Logger.log("addUser: start — userId=${user.userId}, businessId=${user.businessId}, name='${user.getDisplayName()}', email=${user.email}, roleId=${user.roleId}", TAG)
        // The local write's result is returned as-is, so an Error here reaches the caller after
        // only being logged.
        val localResult = userLocal.insertUserUnsynced(user)
        when (localResult) {
            is DataResult.Success -> Logger.log("addUser: saved locally — userId=${user.userId}, businessId=${user.businessId}", TAG)
            is DataResult.Error -> Logger.logError("addUser: local storage insert failed — ${localResult.message}", null)
        }
        return localResult
    }

    override suspend fun syncCreateToRemote(user: UserDomain, businessId: String): DataResult<Boolean> {
        Logger.log("addUser: syncing to remote storage — userId=${user.userId}, businessId=${user.businessId}", TAG)
        // The remote call takes the businessId parameter, while the log lines above and below
        // print user.businessId.
        val remoteResult = userRepository.createUser(businessId, user)
        return when (remoteResult) {
            is DataResult.Success -> {
                Logger.log("addUser: remote sync success — userId=${user.userId}", TAG)
                // The result of marking the row synced is not checked, so success here always
                // yields Success(true).
                userLocal.markUserSynced(user.userId)
                DataResult.Success(true)
            }
            is DataResult.Error -> {
                Logger.logError("addUser: remote sync failed — ${remoteResult.message}")
                // Keeps the remote error message with the local row, and the caller still receives
                // the original Error.
                userLocal.markUserSyncFailed(user.userId, remoteResult.message)
                remoteResult
            }
        }
    }

    override suspend fun updateLocal(user: UserDomain): DataResult<Boolean> {
        // Local only, with no logging; the remote push happens in syncUpdateToRemote.
        return userLocal.updateUserUnsynced(user)
    }

    override suspend fun syncUpdateToRemote(user: UserDomain): DataResult<Boolean> {
        val remoteResult = userRepository.updateUser(user)
        return when (remoteResult) {
            is DataResult.Success -> {
                userLocal.markUserSynced(user.userId)
                remoteResult
            }
            is DataResult.Error -> {
                userLocal.markUserSyncFailed(user.userId, remoteResult.message)
                remoteResult
            }
        }
    }

    override suspend fun updateWithImage(user: UserDomain, imageBytes: ByteArray): DataResult<Boolean> {
        // Nothing local is touched when the remote upload fails.
        val imageResult = userRepository.updateUserWithImage(user, imageBytes)
        when (imageResult) {
            is DataResult.Error -> return imageResult
            is DataResult.Success -> Unit
        }
        // Cache the returned image URL in the locally stored user (falls back to the given user)
        val currentUser = (userLocal.getUserById(user.userId) as? DataResult.Success)?.data ?: user
        // The cast holds because the Error branch has already returned. The local update's own
        // result is ignored.
        userLocal.updateUser(currentUser.copy(profilePicture = (imageResult as DataResult.Success).data))
        return DataResult.Success(true)
    }
}
