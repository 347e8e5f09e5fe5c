package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.models.EssentialsResult
import com.garmenix.project.domain.time.OraClock
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implementation of SyncEngine with offline-first strategy.
 */
class SyncEngineImpl(
    private val essentialsMutex: Mutex,
    private val _syncState: MutableStateFlow<com.garmenix.project.data.sync.models.SyncState>,
) : SyncEngine {
    private suspend fun runPushStep(
        label: String,
        action: suspend () -> Unit,
    ) {
        val startedAt = OraClock.now().toEpochMilliseconds()
        // If the action throws, the exception propagates and no duration is logged.
        action()
        val durationMs = OraClock.now().toEpochMilliseconds() - startedAt
        Logger.log("SyncEngineImpl: push step=$label durationMs=$durationMs", tag = "SyncEngineImpl")
    }

    private suspend fun runRefreshStep(
        label: String,
        maxAttempts: Int = 3,
        action: suspend () -> Boolean,
    ): Boolean {
        // Captured before any attempt so a final failure restores the earlier progress instead of
        // resetting it.
        val previousProgress = _syncState.value.progress
        repeat(maxAttempts) { attemptIndex ->
            val startedAt = OraClock.now().toEpochMilliseconds()
            val success = action()
            val durationMs = OraClock.now().toEpochMilliseconds() - startedAt
            Logger.log(
                "SyncEngineImpl: refresh step=$label " +
                    "attempt=${attemptIndex + 1} durationMs=$durationMs success=$success",
                tag = "SyncEngineImpl"
            )
            if (success) return true
            // There is no wait after the last attempt; with the default 3 attempts the waits are
            // 2000 ms, then 4000 ms.
            if (attemptIndex < maxAttempts - 1) {
                // Linear backoff between attempts
                val delayMs = 2000L * (attemptIndex + 1)
                delay(delayMs.milliseconds)
            }
        }

        // Reached only when every attempt failed; a success leaves the sync state untouched.
        setSyncState(
            isBlockingBootstrapSync = false,
            isRunning = false,
            progress = previousProgress,
            message = "Remote refresh failed",
            errorMessage = "Failed to refresh $label from remote",
            canContinueOffline = false,
        )
        return false
    }

    private fun setSyncState(
        isBlockingBootstrapSync: Boolean,
        isRunning: Boolean,
        progress: Float,
        message: String,
        errorMessage: String?,
        canContinueOffline: Boolean,
    ) {
        _syncState.value = com.garmenix.project.data.sync.models.SyncState(
            isBlockingBootstrapSync = isBlockingBootstrapSync,
            isRunning = isRunning,
            progress = progress.coerceIn(0f, 1f),
            message = message,
            errorMessage = errorMessage,
            canContinueOffline = canContinueOffline,
        )
    }

    override suspend fun shouldBootstrapFromRemote(businessId: String): Boolean =
        getMissingBootstrapCoreTables(businessId).isNotEmpty()

    override suspend fun ensureEssentialsReady(businessId: String): EssentialsResult {
        // A blank id fails fast without taking the mutex or touching the sync state.
        if (businessId.isBlank()) return EssentialsResult.FAILED_WITHOUT_CACHE
        return essentialsMutex.withLock {
            // Checked again under the lock so a caller that waited while another call filled the
            // tables returns READY without fetching again.
            if (getMissingBootstrapCoreTables(businessId).isEmpty()) {
                return@withLock EssentialsResult.READY
            }

            // Show a loading indicator while we fetch essentials
            setSyncState(
                isBlockingBootstrapSync = true,
                isRunning = true,
                progress = 0f,
                message = "Setting up your workspace...",
                errorMessage = null,
                canContinueOffline = false
            )

            try {
                // Fetch essentials sequentially
                getPullCoordinator().pullBusinessInternal(businessId)
                getPullCoordinator().pullUsersInternal(businessId)
                getPullCoordinator().pullRolesInternal(businessId)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic catch below never swallows it; the
                // coroutine stops instead of reporting a failed workspace.
                throw e
            } catch (e: Exception) {
                // The first failing pull skips the rest; the outcome is decided by the table check
                // below, not by whether an exception occurred.
                Logger.logError("SyncEngineImpl: essentials fetch failed:${e.message}", e)
            }

            val missingAfterFetch = getMissingBootstrapCoreTables(businessId)
            val hasCache = hasAnyLocalData(businessId)
            val isReady = missingAfterFetch.isEmpty()
            
            // The state blocks only when essentials are still missing and no local data exists to
            // fall back on.
            setSyncState(
                isBlockingBootstrapSync = !isReady && !hasCache,
                isRunning = false,
                progress = if (isReady) 1f else 0f,
                message = if (isReady) "Workspace ready" else "Unable to set up workspace",
                errorMessage = if (isReady) null else "Workspace essentials are unavailable",
                canContinueOffline = hasCache,
            )

            // READY wins even when a cache also exists.
            when {
                isReady -> EssentialsResult.READY
                hasCache -> EssentialsResult.FAILED_WITH_CACHE
                else -> EssentialsResult.FAILED_WITHOUT_CACHE
            }
        }
    }

    private data class BootstrapContextSnapshot(
        val activeBusinessId: String,
        val localUserId: String?,
    )

    private data class BootstrapAttemptResult(
        val isCriticalBootstrapSuccessful: Boolean,
        val fatalDispatchFailure: Boolean,
        val durationMs: Long,
    )
}
