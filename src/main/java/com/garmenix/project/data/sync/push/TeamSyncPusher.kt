/*
 * Pushes a business's locally unsynced roles and users to the remote repositories. Each kind of
 * row is sent with the same create-then-update fallback. For each kind, the pending rows are read
 * from the local repository and narrowed by the retry gate. They are then pushed concurrently in
 * chunks. Only after every push has returned is each row marked synced or failed locally and
 * reported to the gate under the "roles" or "users" key. The two entry points share only the
 * injected repositories and gate, and can be called independently.
 */
package com.garmenix.project.data.sync.push

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private const val TAG = "TeamSyncPusher"

class TeamSyncPusher(
    private val local: SyncLocalRepositories,
    private val remote: SyncRemoteRepositories,
    private val retryGate: SyncRetryGate,
) {
    /**
     * These custom getters read through the holders on every access instead of caching the
     * repository at construction.
     */
    private val userLocal: UserLocalRepository get() = local.userLocal
    private val userRemote: UserRepository get() = remote.userRemote
    private val roleLocal: RoleLocalRepository get() = local.roleLocal
    private val roleRemote: RoleRepository get() = remote.roleRemote

    /**
     * A create is tried first; any non-Success result, whatever its cause, falls through to an
     * update, and the update's result, success or error, is what the caller gets. A create success
     * returns Success(true) without calling update.
     */
    internal suspend fun pushRole(
        role: RoleDomain,
        businessId: String
    ): DataResult<Boolean> {
        val createResult = roleRemote.createRole(businessId, role)
        return if (createResult is DataResult.Success) {
            DataResult.Success(true)
        } else {
            roleRemote.updateRole(role)
        }
    }

    /**
     * Uses the same create-then-update fallback as pushRole, for users.
     */
    internal suspend fun pushUser(
        user: UserDomain,
        businessId: String
    ): DataResult<Boolean> {
        val createResult = userRemote.createUser(businessId, user)
        return if (createResult is DataResult.Success) {
            DataResult.Success(true)
        } else {
            userRemote.updateUser(user)
        }
    }

    suspend fun pushPendingRoles(businessId: String) {
        val localResult = roleLocal.getUnsyncedRoles(businessId)
        // When the local read fails, nothing is pushed and nothing is recorded in the retry gate.
        if (localResult !is DataResult.Success) {
            Logger.logError(
                "TeamSyncPusher: pushPendingRoles failed to read local unsynced roles: " +
                    (localResult as? DataResult.Error)?.message
            )
            return
        }
        val localRoles = localResult.data
        // Only rows the gate returns, keyed by roleId under "roles", are pushed; an empty answer
        // returns before any logging or network work.
        val pending = retryGate.due("roles", businessId, localRoles) { it.roleId }
        if (pending.isEmpty()) return

        Logger.log("TeamSyncPusher: pushPendingRoles ${pending.size} pending", "TeamSyncPusher")
        // Push in batches of 10 concurrent requests
        coroutineScope {
            // Calling awaitAll per chunk keeps at most 10 requests in flight and starts the next
            // chunk only after the previous one finishes, so 23 pending roles run as 10, 10, then
            // 3. Results are flattened in input order. If a push throws, coroutineScope cancels
            // the sibling pushes and rethrows, so no role from this call gets marked.
            pending.chunked(10).flatMap { chunk ->
                chunk.map { role -> async { role to pushRole(role, businessId) } }.awaitAll()
            }
        }.fold(0 to 0) { (success, failed), (role, result) ->
            when (result) {
                is DataResult.Success -> {
                    // Local marking and gate updates run one role at a time here, after all
                    // network pushes have finished.
                    roleLocal.markRoleSynced(role.roleId)
                    retryGate.succeeded("roles", role.roleId)
                    (success + 1) to failed
                }
                is DataResult.Error -> {
                    Logger.logError("TeamSyncPusher: pushPendingRoles FAILED role=${role.roleId}: ${result.message}")
                    roleLocal.markRoleSyncFailed(role.roleId, result.message)
                    // A failure is recorded both locally with its message and in the gate with the
                    // businessId, which succeeded does not take.
                    retryGate.failed("roles", businessId, role.roleId, result.message)
                    success to (failed + 1)
                }
            }
        }.also { (success, failed) ->
            Logger.log("TeamSyncPusher: pushPendingRoles done success=$success failed=$failed", "TeamSyncPusher")
        }
    }

    suspend fun pushPendingUsers(businessId: String) {
        val localResult = userLocal.getUnsyncedUsers(businessId)
        if (localResult !is DataResult.Success) {
            Logger.logError(
                "TeamSyncPusher: pushPendingUsers failed to read local unsynced users: " +
                    (localResult as? DataResult.Error)?.message
            )
            return
        }
        val localUsers = localResult.data
        val pending = retryGate.due("users", businessId, localUsers) { it.userId }
        if (pending.isEmpty()) return

        Logger.log("TeamSyncPusher: pushPendingUsers ${pending.size} pending", "TeamSyncPusher")
        // Push in batches of 10 concurrent requests
        coroutineScope {
            // Uses the same batching and exception behaviour as pushPendingRoles, with rows keyed
            // by userId under "users".
            pending.chunked(10).flatMap { chunk ->
                chunk.map { user -> async { user to pushUser(user, businessId) } }.awaitAll()
            }
        }.fold(0 to 0) { (success, failed), (user, result) ->
            when (result) {
                is DataResult.Success -> {
                    userLocal.markUserSynced(user.userId)
                    retryGate.succeeded("users", user.userId)
                    (success + 1) to failed
                }
                is DataResult.Error -> {
                    Logger.logError("TeamSyncPusher: pushPendingUsers FAILED user=${user.userId}: ${result.message}")
                    userLocal.markUserSyncFailed(user.userId, result.message)
                    retryGate.failed("users", businessId, user.userId, result.message)
                    success to (failed + 1)
                }
            }
        }.also { (success, failed) ->
            Logger.log("TeamSyncPusher: pushPendingUsers done success=$success failed=$failed", "TeamSyncPusher")
        }
    }
}
