/*
 * Keeps the receipt branding row for a business id in the local SQLDelight database and tracks
 * whether it has been synced. Local edits are upserted as unsynced. The unsynced row can then be
 * read and marked synced or failed. Remote copies are stored only when no unsynced row exists.
 * Writes go through the write helper and reads through read, which run on Dispatchers.Default and
 * turn failures into DataResult.Error.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.data.repositories.local.LocalDbWriteGate
import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * SQLDelight-backed [ReceiptBrandingLocalRepository].
 *
 * Every write goes through [LocalDbWriteGate], keyed by the operation name and
 * the business id.
 */
class ReceiptBrandingLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : ReceiptBrandingLocalRepository {

    private val database = Database(driverFactory)
    /**
     * A getter, so each access reads dbQuery from the same database instance.
     */
    private val queries get() = database.dbQuery

    /**
     * Re-runs the query whenever its data changes and emits null when no row exists. After any
     * query or mapping error, catch emits a single null and the flow completes.
     */
    override fun observeBranding(businessId: String): Flow<ReceiptBrandingDomain?> {
        return queries.getReceiptBranding(businessId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }
            .catch { emit(null) }
    }

    override suspend fun saveBrandingUnsynced(branding: ReceiptBrandingDomain): DataResult<Unit> {
        return write("saveBrandingUnsynced", branding.businessId) {
            // The false flag marks local edits, where saveBrandingFromRemote passes true.
            queries.upsertReceiptBranding(branding.toLocal(false))
        }
    }

    override suspend fun getUnsyncedBranding(businessId: String): DataResult<ReceiptBrandingDomain?> {
        return read {
            queries.getUnsyncedReceiptBranding(businessId).executeAsOneOrNull()?.toDomain()
        }
    }

    override suspend fun markBrandingSynced(branding: ReceiptBrandingDomain): DataResult<Unit> {
        return write("markBrandingSynced", branding.businessId) {
            // The stored timestamp is updatedAt's string form, or null when updatedAt is null.
            queries.markReceiptBrandingSynced(branding.businessId, branding.updatedAt?.toString())
        }
    }

    override suspend fun markBrandingSyncFailed(businessId: String, error: String): DataResult<Unit> {
        return write("markBrandingSyncFailed", businessId) {
            queries.markReceiptBrandingSyncFailed(error, businessId)
        }
    }

    override suspend fun saveBrandingFromRemote(branding: ReceiptBrandingDomain): DataResult<Unit> {
        return write("saveBrandingFromRemote", branding.businessId) {
            // Running the check and the upsert in one transaction, inside the gate, keeps another
            // write from landing between them.
            queries.transaction {
                // The remote copy is only stored when no unsynced local branding
                // exists, so it never overwrites a pending local edit.
                val hasPendingQueueItem = queries.getUnsyncedReceiptBranding(branding.businessId)
                    .executeAsOneOrNull() != null
                if (!hasPendingQueueItem) {
                    queries.upsertReceiptBranding(branding.toLocal(true))
                }
            }
        }
    }

    /**
     * The block runs while the gate's lock is held, and any exception it throws becomes a
     * DataResult.Error.
     */
    private suspend fun write(operation: String, id: String, block: () -> Unit): DataResult<Unit> =
        withContext(Dispatchers.Default) {
            try {
                LocalDbWriteGate.withLock("ReceiptBrandingLocalRepositoryImpl.$operation", id) {
                    block()
                }
                DataResult.Success(Unit)
            } catch (e: CancellationException) {
                // On the JVM, coroutine cancellation uses this exception type, so rethrowing it
                // lets cancellation propagate instead of being reported as an error.
                throw e
            } catch (e: Exception) {
                // Used when the exception has no message.
                DataResult.Error(e.message ?: "Could not save the receipt settings")
            }
        }

    /**
     * Reads skip LocalDbWriteGate. They only switch dispatcher and wrap the result or error.
     */
    private suspend fun <T> read(block: () -> T): DataResult<T> =
        withContext(Dispatchers.Default) {
            try {
                DataResult.Success(block())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DataResult.Error(e.message ?: "Could not read the receipt settings")
            }
        }
}
