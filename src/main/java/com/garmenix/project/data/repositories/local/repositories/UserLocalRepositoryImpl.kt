package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : UserLocalRepository {

    /**
     * Each repository instance builds its own `Database` from the factory, and every method below
     * shares it.
     */
    val database = Database(driverFactory)

    private companion object {
        const val TAG = "UserLocalRepository"
    }

    override suspend fun insertUser(user: UserDomain): DataResult<Boolean> = withContext(
        Dispatchers.Default) {
        try {
            database.dbQuery.insertUser(user.toLocal())
            DataResult.Success(true)
        } catch (e: Exception) {
            // `message` may be null, and `toString()` on null yields the text "null", so callers
            // can get that string as the error.
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun insertUserUnsynced(user: UserDomain): DataResult<Boolean> = withContext(
        Dispatchers.Default) {
        try {
            // Passing `isSynced = false` flags the row as not yet synced, where `insertUser` keeps
            // `toLocal`'s default for that flag.
            database.dbQuery.insertUser(user.toLocal(isSynced = false))
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    // Updates go through the same insert query.
    override suspend fun updateUser(user: UserDomain): DataResult<Boolean> = withContext(
        Dispatchers.Default) {
        try {
            database.dbQuery.insertUser(user.toLocal())
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun updateUserUnsynced(user: UserDomain): DataResult<Boolean> = withContext(
        Dispatchers.Default) {
        try {
            database.dbQuery.insertUser(user.toLocal(isSynced = false))
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getUserById(userId: String): DataResult<UserDomain?> = withContext(
        Dispatchers.Default) {
        try {
            // `executeAsOneOrNull` gives null when no row matches, which becomes `Success(null)`
            // rather than an error. More than one matching row throws, and that exception lands in
            // the catch below.
            val user = database.dbQuery.getUserById(userId).executeAsOneOrNull()
            DataResult.Success(user?.toDomain())
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getUsersByBusinessId(businessId: String): DataResult<List<UserDomain>> =
        withContext(Dispatchers.Default) {
            try {
                // When the business has no users, the result is `Success` with an empty list, not
                // an error.
                val users = database.dbQuery.getUsersByBusinessId(businessId).executeAsList()
                DataResult.Success(users.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun deleteUser(userId: String): DataResult<Boolean> = withContext(
        Dispatchers.Default) {
        try {
            database.dbQuery.deleteUser(userId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun updateUserApprovalStatus(
        userId: String,
        isApproved: Boolean,
        updatedAt: String
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // SQLite has no boolean column type, so the flag is stored as a Long: true becomes 1L
            // and false becomes 0L.
            database.dbQuery.updateUserApprovalStatus(
                is_approved = if (isApproved) 1L else 0L,
                user_id = userId,
            )
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun getUnsyncedUsers(businessId: String): DataResult<List<UserDomain>> =
        withContext(Dispatchers.Default) {
            try {
                val users = database.dbQuery.getUnsyncedUsers(businessId).executeAsList()
                DataResult.Success(users.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markUserSynced(userId: String): DataResult<Boolean> = withContext(
        Dispatchers.Default) {
        try {
            database.dbQuery.markUserSynced(userId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override suspend fun markUserSyncFailed(
        userId: String,
        error: String
    ): DataResult<Boolean> = withContext(Dispatchers.Default) {
        try {
            // The arguments are positional and must match the generated query's order, with the
            // error text first and the user id second.
            database.dbQuery.markUserSyncFailed(error, userId)
            DataResult.Success(true)
        } catch (e: Exception) {
            DataResult.Error(e.message.toString())
        }
    }

    override fun observeUser(userId: String): Flow<UserDomain?> {
        // `asFlow` re-runs the query whenever the underlying table changes. `mapToOneOrNull` then
        // emits null while the user is absent and the mapped user once a row exists.
        return database.dbQuery.getUserById(userId).asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }
    }

    override fun observeUsersByBusinessId(businessId: String): Flow<List<UserDomain>> {
        // Each table change emits the whole current list for the business, and every row in it is
        // mapped to a domain model again.
        return database.dbQuery.getUsersByBusinessId(businessId).asFlow()
            .mapToList(Dispatchers.Default)
            .map { it.map { entity -> entity.toDomain() } }
    }
}
