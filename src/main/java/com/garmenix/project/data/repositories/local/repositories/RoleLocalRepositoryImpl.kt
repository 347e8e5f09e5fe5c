/*
 * Stores and reads roles in the local SQLDelight database and wraps each one-shot call in a
 * DataResult, so a thrown exception comes back as an Error holding its message. The suspend
 * methods run on Dispatchers.Default. The unsynced inserts pass false to toLocal, and
 * getUnsyncedRoles, markRoleSynced and markRoleSyncFailed then read and update the sync state. The
 * update methods delegate to the matching insert, so replacing a row depends on the insertRole
 * query. The observe methods return Flows that re-run their query whenever SQLDelight reports a
 * change.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoleLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) : RoleLocalRepository {

    /**
     * One Database is built per repository instance, and its dbQuery is shared by every method
     * below.
     */
    val database = Database(driverFactory)

    override suspend fun insertRole(role: RoleDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.insertRole(role.toLocal())
                DataResult.Success(true)
            } catch (e: Exception) {
                // If the exception has no message, toString on the null gives the text "null".
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun insertRoleUnsynced(role: RoleDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // This differs from insertRole only in passing false to toLocal.
                database.dbQuery.insertRole(role.toLocal(false))
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    // Updating is done by inserting the role again.
    override suspend fun updateRole(role: RoleDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // insertRole already switches context and catches its own exceptions, so its
                // DataResult is returned as it is.
                insertRole(role)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun updateRoleUnsynced(role: RoleDomain): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                insertRoleUnsynced(role)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getRoleById(roleId: String): DataResult<RoleDomain?> =
        withContext(Dispatchers.Default) {
            try {
                // No matching row gives Success(null), which callers must tell apart from Error.
                // More than one row makes executeAsOneOrNull throw, and that ends up as Error.
                val r = database.dbQuery.getRoleById(roleId).executeAsOneOrNull()
                DataResult.Success(r?.toDomain())
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getRolesByBusinessId(businessId: String): DataResult<List<RoleDomain>> =
        withContext(Dispatchers.Default) {
            try {
                // A business with no roles yields Success with an empty list, not an Error.
                val r = database.dbQuery.getRolesByBusinessId(businessId).executeAsList()
                DataResult.Success(r.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun deleteRole(roleId: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // The number of affected rows is not checked, so deleting an unknown id still
                // returns Success(true).
                database.dbQuery.deleteRole(roleId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun getUnsyncedRoles(businessId: String): DataResult<List<RoleDomain>> =
        withContext(Dispatchers.Default) {
            try {
                // Only rows for this businessId are returned, mapped the same way as
                // getRolesByBusinessId.
                val r = database.dbQuery.getUnsyncedRoles(businessId).executeAsList()
                DataResult.Success(r.map { it.toDomain() })
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markRoleSynced(roleId: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                database.dbQuery.markRoleSynced(roleId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    override suspend fun markRoleSyncFailed(roleId: String, error: String): DataResult<Boolean> =
        withContext(Dispatchers.Default) {
            try {
                // The error text comes before roleId to match the generated query's parameter
                // order.
                database.dbQuery.markRoleSyncFailed(error, roleId)
                DataResult.Success(true)
            } catch (e: Exception) {
                DataResult.Error(e.message.toString())
            }
        }

    /**
     * This is not suspend: the query runs on Dispatchers.Default when the Flow is collected, and
     * it emits null while the row is absent or after it is deleted.
     */
    override fun observeRole(roleId: String): Flow<RoleDomain?> =
        database.dbQuery.getRoleById(roleId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }

    /**
     * Each change to the queried table emits a fully re-read and re-mapped list.
     */
    override fun observeRolesByBusinessId(businessId: String): Flow<List<RoleDomain>> =
        database.dbQuery.getRolesByBusinessId(businessId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list -> list.map { it.toDomain() } }
}
