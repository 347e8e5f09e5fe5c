/*
 * Stores business records in the local SQLDelight database, converting each BusinessDomain to its
 * row form with toLocal and each row back with toBusinessDomain. Every suspend method moves to
 * Dispatchers.Default, runs its query on the shared database.dbQuery, and usually wraps the
 * outcome in DataResult: Success on completion, or Error carrying the exception message.
 * clearAllData and countUnsyncedSalesOnDevice are the exceptions and let failures propagate to the
 * caller. The observe methods return Flows that re-run their query whenever SQLDelight reports a
 * change to the underlying tables. The trial methods write start times as text, list businesses
 * whose trial is unsynced, mark them synced, and adopt a start time from remote data.
 */
package com.garmenix.project.data.repositories.local.repositories

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull

import com.garmenix.project.Logger
import com.garmenix.project.data.mapper.toBusinessDomain
import com.garmenix.project.data.mapper.toLocal
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory

import kotlin.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class BusinessLocalRepositoryImpl(
    driverFactory: DatabaseDriverFactory
) : BusinessLocalRepository {

    /**
     * Built once per repository instance from the driver factory, and every method reads and
     * writes through this same Database.
     */
    val database = Database(driverFactory)

    override suspend fun insertBusiness(business: BusinessDomain): DataResult<Boolean> {

        return withContext(Dispatchers.Default) {

            try {

                val localBusiness = business.toLocal()

                Logger.log(
                    "BusinessLocalRepo: upsert business ${business.businessId}",
                    "BusinessLocalRepo"
                )

                // The insert and both column updates run in a single transaction, so if any one of
                // them throws, none of the three writes is kept and the catch below returns Error.
                database.dbQuery.transaction {
                    database.dbQuery.insertBusiness(localBusiness)

                    // Write the business columns explicitly onto the row after the insert.
                    database.dbQuery.updateBusinessColumns(
                        localBusiness.name,
                        localBusiness.ownerId,
                        localBusiness.inventoryId,
                        localBusiness.approvalStatus,
                        localBusiness.businessType,
                        localBusiness.businessStatus,
                        localBusiness.contactEmail,
                        localBusiness.contactEmailVerified,
                        localBusiness.contactEmailVerifiedAt,
                        localBusiness.contactPhone,
                        localBusiness.contactFirstName,
                        localBusiness.contactLastName,
                        localBusiness.addressStreet,
                        localBusiness.addressCity,
                        localBusiness.addressCountry,
                        localBusiness.mpesaEnabled,
                        localBusiness.mpesaProfileId,
                        localBusiness.mpesaOrganizationName,
                        localBusiness.mpesaUsername,
                        localBusiness.mpesaShortCode,
                        localBusiness.mpesaAccountType,
                        localBusiness.mpesaConfigStatus,
                        localBusiness.createdAt,
                        localBusiness.updatedAt,
                        localBusiness.businessId
                    )
                    // Referral fields are written separately from the other columns.
                    database.dbQuery.updateBusinessReferralFields(
                        localBusiness.trialDays,
                        localBusiness.referralCode,
                        localBusiness.businessId
                    )
                }

                // Reached only after the whole transaction has committed.
                DataResult.Success(true)

            } catch (e: Exception) {

                // Logs the failure before converting it. If the exception has no message,
                // e.message.toString() yields the text "null".
                Logger.logError(
                    "BusinessLocalRepo: insertBusiness failed for ${business.businessId}: ${e.message}"
                )

                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun updateBusiness(business: BusinessDomain): DataResult<Boolean> {

        return withContext(Dispatchers.Default) {

            try {

                // Update shares insert's write path: the row columns and the referral fields are
                // both rewritten from the full BusinessDomain, not just the fields that changed.
                insertBusiness(business)

            } catch (e: Exception) {

                DataResult.Error(e.message.toString())

            }
        }
    }

    override suspend fun getBusinessById(businessId: String): DataResult<BusinessDomain?> {

        return withContext(Dispatchers.Default) {

            try {

                // executeAsOneOrNull returns null when no row matches and throws if more than one
                // row matches. That exception is caught below and becomes Error.
                val business = database.dbQuery
                    .getBusinessById(businessId)
                    .executeAsOneOrNull()

                // Success(null) means the business was not found, which callers can tell apart
                // from an Error.
                DataResult.Success(business?.toBusinessDomain())

            } catch (e: Exception) {

                DataResult.Error(e.message.toString())

            }
        }
    }

    override suspend fun getBusinessByOwnerId(ownerId: String): DataResult<List<BusinessDomain>> {

        return withContext(Dispatchers.Default) {

            try {

                // No matching rows gives Success with an empty list, not an Error.
                val businesses = database.dbQuery
                    .getBusinessesByOwnerId(ownerId)
                    .executeAsList()

                DataResult.Success(businesses.map { it.toBusinessDomain() })

            } catch (e: Exception) {

                DataResult.Error(e.message.toString())

            }
        }
    }

    override suspend fun getAllBusinesses(): DataResult<List<BusinessDomain>> {

        return withContext(Dispatchers.Default) {

            try {

                // Loads every row in one read and maps each one to the domain model.
                val businesses = database.dbQuery
                    .getAllBusinesses()
                    .executeAsList()

                DataResult.Success(businesses.map { it.toBusinessDomain() })

            } catch (e: Exception) {

                DataResult.Error(e.message.toString())

            }
        }
    }

    override suspend fun deleteBusiness(businessId: String): DataResult<Boolean> {

        return withContext(Dispatchers.Default) {

            try {

                // Deleting an id that has no row still returns Success(true), because the result
                // reports only that the statement ran.
                database.dbQuery.deleteBusiness(businessId)

                DataResult.Success(true)

            } catch (e: Exception) {

                DataResult.Error(e.message.toString())

            }
        }
    }

    override suspend fun updateBusinessStatus(
        businessId: String,
        status: String,
        updatedAt: String
    ): DataResult<Boolean> {

        return withContext(Dispatchers.Default) {

            try {

                // Arguments are passed as status, updatedAt, then businessId, which must match the
                // parameter order of the generated query. Only these two columns change; the rest
                // of the row is left as it is.
                database.dbQuery.updateBusinessStatus(
                    status,
                    updatedAt,
                    businessId
                )

                DataResult.Success(true)

            } catch (e: Exception) {

                DataResult.Error(e.message.toString())

            }
        }
    }

    /**
     * Not suspend: the query runs when the Flow is collected. It then emits a fresh value on each
     * change to the table, and emits null once the row is missing or deleted.
     */
    override fun observeBusiness(
        businessId: String
    ): Flow<BusinessDomain?> {

        return database.dbQuery
            .getBusinessById(businessId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map {
                it?.toBusinessDomain()
            }
    }

    override fun observeAllBusinesses(): Flow<List<BusinessDomain>> {

        // Emits the complete mapped list again on every change, never a diff.
        return database.dbQuery
            .getAllBusinesses()
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { list ->
                list.map { it.toBusinessDomain() }
            }
    }

    /**
     * There is no try/catch here, so any failure propagates to the caller. Because all deletions
     * share one transaction, a failure leaves none of them applied.
     */
    override suspend fun clearAllData(keepAuthSettings: Boolean) {

        return withContext(Dispatchers.Default) {

            database.dbQuery.transaction {

                database.dbQuery.deleteAllForSignOut()
                database.dbQuery.deleteAllUsersForSignOut()
                database.dbQuery.deleteAllRolesForSignOut()

                // Passing true for keepAuthSettings preserves the auth settings rows while every
                // other listed table is cleared.
                if (!keepAuthSettings) {
                    database.dbQuery.deleteAllAuthSettingsForSignOut()
                }

                database.dbQuery.deleteAllSyncCursorsForSignOut()
                database.dbQuery.deleteAllSyncRetriesForSignOut()

                // Drop on-device feature-visit counters.
                database.dbQuery.deleteAllFeatureVisits()
            }
        }
    }

    override suspend fun countUnsyncedSalesOnDevice(): Long {

        return withContext(Dispatchers.Default) {

            // executeAsOne expects exactly one row, and throws if there is none or more than one.
            // Nothing catches the error here.
            database.dbQuery
                .countUnsyncedSalesOnDevice()
                .executeAsOne()
        }
    }

    override suspend fun setLocalTrialStartedIfAbsent(
        businessId: String,
        startedAt: Instant
    ): DataResult<Boolean> {

        return withContext(Dispatchers.Default) {

            try {

                // The Instant is stored as its ISO-8601 text from toString(), and is passed before
                // businessId to match the query's parameter order.
                database.dbQuery.setLocalTrialStartedIfAbsent(
                    startedAt.toString(),
                    businessId
                )

                DataResult.Success(true)

            } catch (e: Exception) {

                // Unlike most methods here, this failure is logged before it is returned as Error.
                Logger.logError(
                    "BusinessLocalRepo: setLocalTrialStartedIfAbsent failed for $businessId: ${e.message}"
                )

                DataResult.Error(e.message.toString())
            }
        }
    }

    override suspend fun getUnsyncedTrialBusinesses(): DataResult<List<BusinessDomain>> {

        return withContext(Dispatchers.Default) {

            try {

                // Returns the businesses the query treats as having an unsynced trial;
                // markTrialSynced clears that state one businessId at a time.
                val businesses = database.dbQuery
                    .getUnsyncedTrialBusinesses()
                    .executeAsList()

                DataResult.Success(businesses.map { it.toBusinessDomain() })

            } catch (e: Exception) {

                DataResult.Error(e.message.toString())

            }
        }
    }

    override suspend fun markTrialSynced(businessId: String): DataResult<Boolean> {

        return withContext(Dispatchers.Default) {

            try {

                // Success only means the statement ran, not that a matching row existed.
                database.dbQuery.markTrialSynced(businessId)

                DataResult.Success(true)

            } catch (e: Exception) {

                DataResult.Error(e.message.toString())

            }
        }
    }

    override suspend fun adoptRemoteTrialStart(
        businessId: String,
        startedAt: Instant
    ): DataResult<Boolean> {

        return withContext(Dispatchers.Default) {

            try {

                // Writes the start time in the same Instant.toString() text form as
                // setLocalTrialStartedIfAbsent, so stored trial starts share one format whether
                // they were set locally or adopted from remote data.
                database.dbQuery.adoptRemoteTrialStart(
                    startedAt.toString(),
                    businessId
                )

                DataResult.Success(true)

            } catch (e: Exception) {

                DataResult.Error(e.message.toString())

            }
        }
    }
}
