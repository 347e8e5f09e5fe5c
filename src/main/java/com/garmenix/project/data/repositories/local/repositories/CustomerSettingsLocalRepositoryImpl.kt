/*
 * Keeps one customer-settings row per business in the local SQLDelight database, together with a
 * synced flag. Local edits are saved as unsynced, read back with getUnsyncedSettings, and then
 * marked as synced or failed. Remote settings replace the row only while no unsynced row exists.
 * Every write runs on Dispatchers.Default inside LocalDbWriteGate, and errors come back as
 * DataResult.Error instead of being thrown.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.CustomerSettingsDomain
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class CustomerSettingsLocalRepositoryImpl(driverFactory: DatabaseDriverFactory) :
    CustomerSettingsLocalRepository {

    private val database = Database(driverFactory)
    private val queries get() = database.dbQuery

    /**
     * Re-queries whenever the table changes, so observers see each save, including saves from
     * remote.
     */
    override fun observeSettings(businessId: String): Flow<CustomerSettingsDomain> =
        queries.getCustomerSettings(businessId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { entity -> entity?.toDomain() ?: CustomerSettingsDomain(businessId) }
            // On any error fall back to default settings instead of failing the flow.
            .catch { emit(CustomerSettingsDomain(businessId)) }

    override suspend fun saveSettingsUnsynced(settings: CustomerSettingsDomain): DataResult<Unit> =
        write("saveSettingsUnsynced", settings.businessId) {
            queries.upsertCustomerSettings(settings.toLocal(isSynced = false))
        }

    override suspend fun getUnsyncedSettings(businessId: String): DataResult<CustomerSettingsDomain?> =
        read {
            queries.getUnsyncedCustomerSettings(businessId).executeAsOneOrNull()?.toDomain()
        }

    override suspend fun markSettingsSynced(settings: CustomerSettingsDomain): DataResult<Unit> =
        write("markSettingsSynced", id = settings.businessId) {
            // updatedAt is passed as its string form, or null when absent.
            queries.markCustomerSettingsSynced(settings.businessId, settings.updatedAt?.toString())
        }

    override suspend fun markSettingsSyncFailed(businessId: String, error: String): DataResult<Unit> =
        write("markSettingsSyncFailed", id = businessId) {
            queries.markCustomerSettingsSyncFailed(error, businessId)
        }

    /**
     * The check and the upsert share one transaction, so pending local edits are not overwritten
     * by remote data between the two steps.
     */
    override suspend fun saveSettingsFromRemote(settings: CustomerSettingsDomain): DataResult<Unit> =
        write("saveSettingsFromRemote", id = settings.businessId) {
            // Check and write in one transaction: remote data only replaces the row
            // when no unsynced local settings are pending.
            queries.transaction {
                if (queries.getUnsyncedCustomerSettings(settings.businessId).executeAsOneOrNull() == null) {
                    queries.upsertCustomerSettings(settings.toLocal(isSynced = true))
                }
            }
        }

    /**
     * Runs block under the shared write gate, labelled
     * "CustomerSettingsLocalRepositoryImpl.<operation>" with the business id.
     * CancellationException is rethrown so coroutine cancellation still propagates. Any other
     * exception becomes DataResult.Error with its message, or a fixed text when the message is
     * null.
     */
    private suspend fun write(operation: String, id: String, block: () -> Unit): DataResult<Unit> =
        withContext(Dispatchers.Default) {
            try {
                LocalDbWriteGate.withLock("CustomerSettingsLocalRepositoryImpl.$operation", id) { block() }
                DataResult.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not save the customer settings")
            }
        }

    /**
     * Same error mapping as write, but without taking the write gate, so reads may run alongside
     * writes.
     */
    private suspend fun <T> read(block: () -> T): DataResult<T> =
        withContext(Dispatchers.Default) {
            try {
                DataResult.Success(block())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not read the customer settings")
            }
        }
}
