/*
 * Tracks desktop app updates in a StateFlow and moves that state through checking, downloading,
 * ready-to-install and failed. A six-hourly polling loop started by start() and manual retries
 * both run checkAndDownloadUpdate behind one non-blocking mutex. Only one check or download runs
 * at a time, and an overlapping request is dropped rather than queued. The UI observes state and
 * calls dismissPrompt or installDownloadedUpdate. Installing first waits briefly for a sync push,
 * then launches the installer on the main dispatcher and calls the exit callback only if the
 * launch succeeds.
 */
package com.garmenix.project.update

import com.garmenix.project.Logger
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex

class DesktopUpdateManagerImpl(
    private val repository: DesktopUpdateRepository,
    private val preferenceRepository: PreferenceRepository,
    private val backgroundSyncManager: BackgroundSyncManager
) : DesktopUpdateManager {
    /**
     * SupervisorJob keeps a failing child, such as a manual retry, from cancelling the scope and
     * with it the polling loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var pollingJob: Job? = null
    private var checkJob: Job? = null
    /**
     * Only ever taken with tryLock, so a second caller skips its work instead of waiting for the
     * lock.
     */
    private val checkMutex = Mutex()
    private val mutableState = MutableStateFlow(DesktopUpdateState())
    override val state: StateFlow<DesktopUpdateState> = mutableState.asStateFlow()

    override fun start() {
        if (!DesktopAppInfo.updatesEnabled) return
        // Calling start() again while the loop is running does nothing, so there is never more
        // than one polling loop.
        if (pollingJob?.isActive == true) return

        // Checks once right away, then after each delay; delay is cancellable, so cancelling the
        // job ends the loop between checks.
        pollingJob = scope.launch {
            checkIfEnabledAndUpdate()
            while (isActive) {
                delay(21_600_000L) // 6 hours
                checkIfEnabledAndUpdate()
            }
        }
    }

    private suspend fun checkIfEnabledAndUpdate() {
        // A preference flow that completes without a value counts as not paused. Only polling
        // passes the pause flag; retryNow leaves respectPause false, so a manual retry downloads
        // even while paused.
        val paused = preferenceRepository.readAutoUpdatePaused().firstOrNull() ?: false
        runExclusively { checkAndDownloadUpdate(showFailures = false, respectPause = paused) }
    }

    /**
     * Not reentrant: a block that called runExclusively again would find the mutex locked and skip
     * itself.
     */
    private suspend fun runExclusively(block: suspend () -> Unit) {
        if (!checkMutex.tryLock()) {
            Logger.log("DesktopUpdateManager: update check skipped — another check or download is already running", "DesktopUpdateManager")
            return
        }
        try {
            block()
        } finally {
            checkMutex.unlock()
        }
    }

    override fun retryNow() = retryNow(showFailurePrompt = false)

    override fun retryNow(showFailurePrompt: Boolean) {
        if (!DesktopAppInfo.updatesEnabled) return
        // Also bails out while a polling check holds the mutex, because checkJob only tracks
        // manual retries.
        if (checkJob?.isActive == true || checkMutex.isLocked) return

        checkJob = scope.launch {
            runExclusively { checkAndDownloadUpdate(showFailures = showFailurePrompt, surfaceFailurePrompt = showFailurePrompt) }
        }
    }

    override fun dismissPrompt() {
        // A mandatory update keeps its prompt on screen; it cannot be dismissed.
        if (state.value.mandatory) return
        mutableState.update { it.copy(showPrompt = false, showFailurePrompt = false) }
    }

    override fun installDownloadedUpdate(exitApp: () -> Unit) {
        val filePath = state.value.downloadedFilePath ?: return
        // The installing flag is set synchronously before launching, so a double click starts only
        // one install. It is cleared only when launching the installer fails.
        if (state.value.installing) return
        mutableState.update { it.copy(installing = true) }

        // Push pending local changes before the old app exits, then launch the
        // installer on the main thread.
        scope.launch {
            pushPendingChangesBeforeExit()
            withContext(Dispatchers.Main) {
                launchInstaller(filePath, exitApp)
            }
        }
    }

    /**
     * Requests an immediate sync push and waits up to 30 seconds for it to finish.
     * A push that doesn't finish in time is only logged; installing proceeds.
     */
    private suspend fun pushPendingChangesBeforeExit() {
        // If requestPushNow returns null there is nothing to wait for and the result is still
        // true. On timeout only the join is abandoned; cancelling a join does not cancel the
        // joined push job.
        val completed = withTimeoutOrNull(30_000L) {
            backgroundSyncManager.requestPushNow("desktop update install")?.join()
            true
        }
        if (completed == null) {
            Logger.log(
                "DesktopUpdateManager: pending changes still uploading at install time; they stay saved locally",
                tag = "DesktopUpdateManager"
            )
        }
    }

    /**
     * Expected to run on the main thread, as installDownloadedUpdate arranges. On failure
     * downloadedFilePath is kept, so the user can try installing again without downloading again.
     */
    fun launchInstaller(filePath: String, exitApp: () -> Unit) {
        val installer = Path.of(filePath)
        val result = DesktopUpdateInstaller.installAndRelaunch(installer)
        if (result.isSuccess) {
            exitApp()
        } else {
            val error = result.exceptionOrNull()
            Logger.logError("DesktopUpdateManager: failed to launch installer", error)
            mutableState.update {
                it.copy(
                    status = DesktopUpdateStatus.Failed,
                    errorMessage = error?.message ?: "Failed to launch installer",
                    showPrompt = true,
                    showFailurePrompt = true, // surface the error with an explicit retry
                    installing = false
                )
            }
        }
    }

    private suspend fun checkAndDownloadUpdate(
        showFailures: Boolean,
        surfaceFailurePrompt: Boolean = false,
        respectPause: Boolean = false
    ) {
        // Clear the previous failure prompt before the new check starts.
        mutableState.update {
            // latestVersion and downloadedFilePath are deliberately left in place so the reuse
            // check further down can compare against them.
            it.copy(
                status = DesktopUpdateStatus.Checking,
                downloadProgress = null,
                errorMessage = null,
                showPrompt = false,
                showFailurePrompt = false
            )
        }

        val checkResult = repository.checkForUpdate()
        checkResult.onFailure { error ->
            Logger.logError("DesktopUpdateManager: update check failed", error)
            if (showFailures) {
                mutableState.update {
                    it.copy(
                        status = DesktopUpdateStatus.Failed,
                        errorMessage = friendlyUpdateError(error, fallback = "We couldn't check for updates right now."),
                        showPrompt = surfaceFailurePrompt,
                        showFailurePrompt = surfaceFailurePrompt
                    )
                }
            } else {
                // Silent checks, such as polling, hide a failed check by going back to Idle
                // without an error message.
                mutableState.update { it.copy(status = DesktopUpdateStatus.Idle, showPrompt = false, showFailurePrompt = false) }
            }
            return
        }

        val availableUpdate = checkResult.getOrNull()
        // A successful result carrying null means no update is available, so every field tied to
        // an earlier release is cleared.
        if (availableUpdate == null) {
            mutableState.update {
                it.copy(
                    latestVersion = null,
                    status = DesktopUpdateStatus.Idle,
                    releaseNotes = null,
                    mandatory = false,
                    downloadProgress = null,
                    downloadedFilePath = null,
                    errorMessage = null,
                    showPrompt = false,
                    showFailurePrompt = false
                )
            }
            return
        }

        // Auto-update is paused: don't download the latest version, but still
        // download mandatory releases.
        if (respectPause && !availableUpdate.mandatory) {
            Logger.log(
                "DesktopUpdateManager: skipping automatic download of ${availableUpdate.latestVersion} — auto update disabled and release isn't mandatory",
                tag = "DesktopUpdateManager"
            )
            mutableState.update { it.copy(status = DesktopUpdateStatus.Idle, showPrompt = false, showFailurePrompt = false) }
            return
        }

        // Skips downloading again when the same version is already on disk. For example, if the
        // state holds version 2.1 with an existing file and the server reports 2.1, the state goes
        // straight to ReadyToInstall with progress 1.
        val existingState = state.value
        if (
            existingState.latestVersion == availableUpdate.latestVersion &&
            existingState.downloadedFilePath != null &&
            Files.exists(Path.of(existingState.downloadedFilePath))
        ) {
            mutableState.update {
                it.copy(
                    mandatory = availableUpdate.mandatory,
                    status = DesktopUpdateStatus.ReadyToInstall,
                    downloadProgress = 1f,
                    showPrompt = true,
                    showFailurePrompt = false
                )
            }
            return
        }

        mutableState.update {
            it.copy(
                latestVersion = availableUpdate.latestVersion,
                status = DesktopUpdateStatus.Downloading,
                releaseNotes = availableUpdate.notes,
                mandatory = availableUpdate.mandatory,
                downloadProgress = 0f,
                showPrompt = false,
                showFailurePrompt = false
            )
        }

        // MutableStateFlow.update retries its compare-and-set, so progress callbacks from the
        // repository's own thread do not lose concurrent changes.
        val downloadResult = repository.downloadUpdate(availableUpdate) { progress ->
            mutableState.update {
                it.copy(
                    status = DesktopUpdateStatus.Downloading,
                    downloadProgress = progress
                )
            }
        }
        // Unlike a failed check, a failed download always ends in Failed status, even in silent
        // mode; only the prompt depends on surfaceFailurePrompt.
        downloadResult.onFailure { error ->
            Logger.logError("DesktopUpdateManager: update download failed", error)
            mutableState.update {
                it.copy(
                    status = DesktopUpdateStatus.Failed,
                    errorMessage = friendlyUpdateError(error, fallback = "We couldn't download the update right now."),
                    showPrompt = surfaceFailurePrompt,
                    showFailurePrompt = surfaceFailurePrompt
                )
            }
            return
        }

        // If the result holds null, downloadedFilePath becomes null, and installDownloadedUpdate
        // then returns without doing anything.
        val updateFile = downloadResult.getOrNull()
        mutableState.update {
            it.copy(
                status = DesktopUpdateStatus.ReadyToInstall,
                downloadProgress = 1f,
                downloadedFilePath = updateFile?.toString(),
                showPrompt = true,
                showFailurePrompt = false
            )
        }
    }

    /**
     * Matches substrings of the lowercased message in order, with timeout tested first:
     * "Connection timeout" gets the timeout text. A null message becomes empty and falls through
     * to the fallback.
     */
    private fun friendlyUpdateError(error: Throwable, fallback: String): String {
        val raw = error.message.orEmpty().lowercase()
        return when {
            "timeout" in raw -> "The update server took too long to respond. Check your internet connection and try again."
            "connection" in raw || "unresolved" in raw || "network" in raw -> "We couldn't connect to the update server. Check your internet connection and try again."
            else -> fallback
        }
    }
}
