package com.garmenix.project.data.sync

import com.garmenix.project.Logger
import com.garmenix.project.data.sync.models.SessionEndedDuringSync
import com.garmenix.project.data.sync.models.SyncState
import com.garmenix.project.data.sync.push.SyncPushers
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RawMaterialLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex

class SyncEngineImpl(
    private val dependencies: SyncEngineDependencies,
) : SyncEngine {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope's other children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val syncLaunchMutex = Mutex()
    private val essentialsMutex = Mutex()
    private val realtimePullMutex = Mutex()
    private var activeSyncJob: Job? = null
    private val _syncState = MutableStateFlow(SyncState())

    override val syncState: StateFlow<SyncState> = _syncState
    private val orderLocal: OrderLocalRepository get() = dependencies.local.orderLocal
    private val productLocal: ProductLocalRepository get() = dependencies.local.productLocal
    private val rawMaterialLocal: RawMaterialLocalRepository get() = dependencies.local.rawMaterialLocal
    private val facetFlowLocal: FacetFlowLocalRepository get() = dependencies.local.facetFlowLocal
    private val userLocal: UserLocalRepository get() = dependencies.local.userLocal
    private val roleLocal: RoleLocalRepository get() = dependencies.local.roleLocal
    private val businessLocal: BusinessLocalRepository get() = dependencies.local.businessLocal
    private val orderReconciler: OrderSyncReconciler get() = dependencies.orderReconciler
    private val pushers: SyncPushers get() = dependencies.pushers
    private val pullCoordinator: SyncPullCoordinator get() = dependencies.pullCoordinator

    override suspend fun syncAll(businessId: String) {
        if (businessId.isBlank()) {
            Logger.logError("SyncEngineImpl: syncAll ABORTED — blank businessId")
            return
        }
        if (!hasSignedInSession()) {
            Logger.log("SyncEngineImpl: syncAll SKIPPED — no signed-in session", "SyncEngineImpl")
            return
        }
        // tryLock rather than lock, so a call made while another sync or push holds the lock
        // returns at once and is dropped, not queued.
        if (!syncLaunchMutex.tryLock()) {
            Logger.log("SyncEngineImpl: syncAll SKIPPED — a sync is already running", "SyncEngineImpl")
            return
        }
        try {
            syncAllLocked(businessId, pullAfterPush = true)
        } finally {
            syncLaunchMutex.unlock()
        }
    }

    override suspend fun pushPendingChanges(businessId: String) {
        // A blank businessId returns without logging, unlike syncAll.
        if (businessId.isBlank()) return
        if (!hasSignedInSession()) {
            Logger.log("SyncEngineImpl: pushPendingChanges SKIPPED — no signed-in session", "SyncEngineImpl")
            return
        }
        if (!syncLaunchMutex.tryLock()) {
            Logger.log("SyncEngineImpl: pushPendingChanges SKIPPED — a sync is already running", "SyncEngineImpl")
            return
        }
        try {
            // Push-only shares syncLaunchMutex with syncAll, so a push and a full sync never
            // overlap.
            syncAllLocked(businessId, pullAfterPush = false)
        } finally {
            syncLaunchMutex.unlock()
        }
    }

    /** Waits until the auth client is ready, then reports whether a user is signed in. */
    private suspend fun hasSignedInSession(): Boolean {
        // Readiness is awaited first so the sign-in check is not made before the auth client is
        // ready.
        dependencies.authClient.awaitReady()
        return dependencies.authClient.isAuthenticated()
    }

    /** Throws [SessionEndedDuringSync] when the session is no longer authenticated. */
    private fun ensureStillSignedIn() {
        if (!dependencies.authClient.isAuthenticated()) {
            throw SessionEndedDuringSync()
        }
    }

    private suspend fun syncAllLocked(businessId: String, pullAfterPush: Boolean) {
        try {
            pushThenPull(businessId, pullAfterPush)
        } catch (exception: SessionEndedDuringSync) {
            Logger.log("SyncEngineImpl: syncAll STOPPED — ${exception.message}", "SyncEngineImpl")
            setSyncState(
                isBlockingBootstrapSync = false,
                isRunning = false,
                progress = _syncState.value.progress,
                message = "Sync paused",
                errorMessage = null,
                canContinueOffline = true,
            )
        }
    }
}
