package com.garmenix.project.data.repositories.remote

import com.garmenix.project.Logger
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.StoreCreditLookupResult
import com.garmenix.project.domain.models.StoreCreditSpendResult
import com.garmenix.project.domain.repositories.sqldelight.CreditLedgerLocalRepository
import com.garmenix.project.domain.repositories.supabase.StoreCreditRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.storeCreditBook
import com.garmenix.project.domain.utils.isConnectivityError
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.credit.StoreCreditNetworkDataSource
import kotlinx.coroutines.flow.first

private const val ALREADY_USED = "CREDIT_ALREADY_USED"

class StoreCreditRepositoryImpl(
    private val remote: StoreCreditNetworkDataSource,
    private val networkMonitor: NetworkMonitor,
    private val ledgerLocal: CreditLedgerLocalRepository,
) : StoreCreditRepository {

    override suspend fun lookup(businessId: String, holder: String): StoreCreditLookupResult {
        // Offline returns before the local ledger is read, so pending local credit is not reported
        // here.
        if (!networkMonitor.isConnected.value) return StoreCreditLookupResult.Offline

        return when (val result = remote.lookup(businessId, holder)) {
            is NetworkResult.Success -> {
                val credit = result.data?.toDomain()
                // A zero or negative server balance is still returned as Found, and missing server
                // data as NotFound, but only when no local credit is waiting for upload.
                if (credit != null && credit.balance > 0.0) {
                    StoreCreditLookupResult.Found(credit)
                } else {
                    // The server shows no positive balance for this customer, but they may
                    // have credit recorded only on this device that is not uploaded yet.
                    pendingUploadFor(businessId, holder)
                        ?: (credit?.let { StoreCreditLookupResult.Found(it) }
                            ?: StoreCreditLookupResult.NotFound)
                }
            }
            is NetworkResult.Error -> {
                if (isConnectivityError(result.message)) StoreCreditLookupResult.Offline
                else StoreCreditLookupResult.Failed(result.message)
            }
        }
    }

    /**
     * Credit this customer owes on this device that has not reached Supabase yet,
     * taken from [storeCreditBook] over the local ledger.
     *
     * Null when the customer is unknown locally or nothing owed is waiting for upload.
     */
    private suspend fun pendingUploadFor(
        businessId: String,
        holder: String,
    ): StoreCreditLookupResult.PendingUpload? {
        val now = OraClock.now()
        // Takes one snapshot of the ledger through first() rather than following later changes.
        val local = storeCreditBook(ledgerLocal.observeLedger(businessId).first(), now, now)
            .let { book ->
                book.holders.firstOrNull { it.matches(holder) }
            } ?: return null

        // Both must hold: an uploaded balance or a fully settled one yields null.
        if (!local.pendingUpload || !local.owesCredit) return null

        // Earliest createdAt among unsynced entries; null when none are unsynced, and used only
        // for the log.
        val waitingSince = local.entries.filter { !it.isSynced }.map { it.createdAt }.minOrNull()
        Logger.log(
            "StoreCredit: credit kept on this device not on server yet, " +
                "holder=${local.key} pendingSince=$waitingSince",
            "StoreCredit",
        )

        return StoreCreditLookupResult.PendingUpload(local.name, local.balance)
    }

    override suspend fun fetchLedger(businessId: String): DataResult<List<CreditLedgerEntryDomain>> =
        when (val result = remote.fetchLedger(businessId)) {
            is NetworkResult.Success -> DataResult.Success(result.data.map { it.toDomain() })
            is NetworkResult.Error -> DataResult.Error(result.message, cause = result.cause)
        }

    /**
     * Unlike lookup and spend, no connectivity check is made, so offline failures come back as
     * DataResult.Error.
     */
    override suspend fun pushEntry(entry: CreditLedgerEntryDomain): DataResult<Unit> =
        when (val result = remote.insertEntry(entry.toDto())) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error -> DataResult.Error(result.message, cause = result.cause)
        }

    override suspend fun spend(entry: CreditLedgerEntryDomain): StoreCreditSpendResult {
        if (!networkMonitor.isConnected.value) return StoreCreditSpendResult.Offline

        // For a rejection containing "balance=12.5", balance is 12.5; without a match or
        // with an unparsable number such as "1.2.3" it is null.
        return when (val result = remote.spend(entry.toDto())) {
            is NetworkResult.Success -> {
                // The server has recorded the spend; store it locally as already synced.
                ledgerLocal.saveSyncedEntry(entry)
                StoreCreditSpendResult.Spent(result.data)
            }
            is NetworkResult.Error -> when {
                // The rejection may carry the remaining balance as "balance=<number>".
                result.message.contains(ALREADY_USED) -> StoreCreditSpendResult.AlreadyUsed(
                    balance = Regex("balance=(-?[0-9.]+)").find(result.message)
                        ?.groupValues?.get(1)?.toDoubleOrNull(),
                )

                // This check comes after the ALREADY_USED check, so a message matching both is
                // reported as AlreadyUsed.
                isConnectivityError(result.message) -> StoreCreditSpendResult.Offline

                else -> StoreCreditSpendResult.Failed(result.message)
            }
        }
    }
}
