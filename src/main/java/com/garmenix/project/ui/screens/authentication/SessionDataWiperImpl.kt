/*
 * Implements session teardown and the account-switch check that runs before sign-in. wipe logs the
 * reason and, if asked to, captures the stored last-known user id. It then logs out of the
 * subscription session and clears local data, notifications, background sync context and session
 * preferences. Failures in the data, notification and sync steps are logged, and the later steps
 * still run. prepareForSignIn compares the stored id with the incoming one and calls wipe without
 * preserving the id when they differ. It then stores or deletes the incoming id.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.Logger
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.crash.CrashReporter
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.services.NotificationService
import kotlinx.coroutines.flow.firstOrNull

internal class SessionDataWiperImpl(
    private val preferenceRepository: PreferenceRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val businessLocalRepository: BusinessLocalRepository,
    private val notificationService: NotificationService,
    private val backgroundSyncManager: BackgroundSyncManager,
) : SessionDataWiper {

    override suspend fun wipe(
        preserveLastKnownAuthUserId: Boolean,
        reason: String?,
        keepLocalDatabase: Boolean,
    ) {
        val wipeReason = "AuthenticationScreenModel clearSessionState: $reason"
        Logger.log(wipeReason, "LocalDataWipe")
        CrashReporter.addBreadcrumb("LocalDataWipe", wipeReason)

        // The id is read before clearSessionPreferences runs so it can be written back afterwards.
        // A blank stored id becomes null, so nothing is restored for it.
        val lastKnownUserId = if (preserveLastKnownAuthUserId) {
            preferenceRepository.readLastKnownAuthUserId().firstOrNull().orEmpty().ifBlank { null }
        } else {
            null
        }

        subscriptionRepository.logOut()

        // This step is skipped when the caller keeps the database, as prepareForSignIn does while
        // unsynced sales remain. Auth settings survive the clear only when the id is being
        // preserved.
        if (!keepLocalDatabase) {
            runCatching {
                businessLocalRepository.clearAllData(
                    keepAuthSettings = preserveLastKnownAuthUserId,
                )
            }.onFailure { error ->
                Logger.logError(
                    message = "AuthenticationScreenModel: failed to clear business local data during session reset",
                    error = error,
                )
            }
        }

        try {
            notificationService.cancelAllNotifications()
        } catch (e: Exception) {
            Logger.logError(
                message = "AuthenticationScreenModel: failed to cancel notifications during session reset",
                error = e,
            )
        }

        runCatching {
            backgroundSyncManager.clearCurrentBusinessContext()
        }.onFailure { error ->
            Logger.logError(
                message = "AuthenticationScreenModel: failed to clear background sync context during session reset",
                error = error,
            )
        }

        preferenceRepository.clearSessionPreferences()

        // lastKnownUserId is non-null only when preservation was requested and the stored id was
        // not blank.
        if (lastKnownUserId != null) {
            preferenceRepository.saveLastKnownAuthUserId(lastKnownUserId)
        }

        if (preserveLastKnownAuthUserId) {
            return
        }

        // This is reached only when preserveLastKnownAuthUserId is false, so the stored id is
        // removed entirely.
        preferenceRepository.deleteLastKnownAuthUserId()
    }

    override suspend fun prepareForSignIn(incomingUserId: String?): Boolean {
        val lastKnownUserId = preferenceRepository.readLastKnownAuthUserId().firstOrNull().orEmpty()
        // Example: stored "a" with incoming "b" or null is a switch. A blank stored id never
        // counts as a switch.
        val accountSwitched = lastKnownUserId.isNotBlank() && lastKnownUserId != incomingUserId
        if (accountSwitched) {
            // Keep the local database while unsynced sales remain; a failed count (-1)
            // is treated as unsynced data as well.
            val unsyncedSales = runCatching {
                businessLocalRepository.countUnsyncedSalesOnDevice()
            }.getOrDefault(-1L)
            // Any non-zero count keeps the database, such as 3 unsynced sales or -1 from a failed
            // count. Only exactly 0 allows clearing.
            val keepLocalDatabase = unsyncedSales != 0L

            if (keepLocalDatabase) {
                Logger.log(
                    "LocalDataWipe: keeping local database on account switch, $unsyncedSales unsynced sales on device lastKnownUserId=$lastKnownUserId incomingUserId=$incomingUserId",
                    "LocalDataWipe",
                )
            }

            Logger.log(
                message = "AuthenticationScreenModel: account switch detected lastKnownUserId=$lastKnownUserId incomingUserId=$incomingUserId; clearing stale local state before hydration",
                tag = "AuthScreenModel",
            )
            // This wipe deletes the stored id, which is then rewritten or deleted again just
            // below.
            wipe(
                preserveLastKnownAuthUserId = false,
                reason = "account switch",
                keepLocalDatabase = keepLocalDatabase,
            )
        }

        // Persist the incoming id for offline fallback.
        incomingUserId?.let { preferenceRepository.saveLastKnownAuthUserId(it) }
            ?: preferenceRepository.deleteLastKnownAuthUserId()
        Logger.log(
            message = "AuthenticationScreenModel: saved lastKnownAuthUserId for offline fallback",
            tag = "AuthScreenModel",
        )

        // The result is true for any detected switch, whether or not the database was kept.
        return accountSwitched
    }
}
