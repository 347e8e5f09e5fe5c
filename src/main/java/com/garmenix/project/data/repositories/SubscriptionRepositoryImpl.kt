package com.garmenix.project.data.repositories

import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.mapper.toCache
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.crash.CrashReporter
import com.garmenix.project.domain.models.supabase.effectiveTrialDays
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.PurchaseCancelledException
import com.garmenix.project.domain.repositories.PurchasesUnavailableException
import com.garmenix.project.domain.repositories.SubscriptionPackage
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.IdentifyBusinessAnalyticsUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.subscription.EntitlementCache
import com.garmenix.project.sources.local.subscription.EntitlementCacheLocalDataSource
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.subscription.SubscriptionNetworkDataSource
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Implementation of [SubscriptionRepository].
 *
 * Delegates store communication to [SubscriptionNetworkDataSource],
 * maps cached [EntitlementCache] rows to domain [SubscriptionStatus], and uses
 * [EntitlementCacheLocalDataSource] as the repository cache.
 *
 * ## Local trial period
 * When there is neither a store trial nor a paid entitlement, [toStatus] treats
 * the business as "trial active" for the business's trial days, counted from
 * its `trialStartedAt`.
 */
@Suppress("ConstructorParameterCount")
class SubscriptionRepositoryImpl(
    private val network: SubscriptionNetworkDataSource,
    internal val local: EntitlementCacheLocalDataSource,
    internal val preferenceManager: AppPreferenceManager,
    internal val businessLocalRepository: BusinessLocalRepository,
    internal val identifyBusinessAnalyticsUseCase: IdentifyBusinessAnalyticsUseCase,
    internal val analyticsTracker: AnalyticsTracker,
) : SubscriptionRepository {
    /**
     * Read once at construction; later changes in the data source are not reflected.
     */
    override val canPurchase: Boolean = network.supportsPurchasing

    /**
     * SupervisorJob keeps a failure in one launched collector from cancelling the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Set true when logOut() is called to suppress any stale emission that
     * races with the cache clear.
     */
    internal val forceFreeState = MutableStateFlow(false)

    init {
        scope.launch {
            // identifyUser runs for every non-blank id this flow emits, including repeats. Its
            // result is not checked.
            preferenceManager.readBusinessId().collect { businessId ->
                if (!businessId.isNullOrBlank()) {
                    Logger.log("Startup recovery — calling identifyUser for businessId=$businessId", TAG)
                    identifyUser(businessId)
                }
            }
        }

        // A business id (after sign-in or a switch) leaves the forced Free state of logOut() and
        // refreshes; no business (signed out) forces Free.
        scope.launch {
            preferenceManager.readBusinessId().map { it.orEmpty() }.distinctUntilChanged()
                .collect(BusinessIdCollector(this@SubscriptionRepositoryImpl))
        }

        // Subscribe to live entitlement pushes from the network layer.
        scope.launch {
            network.observeEntitlements()
                .collect { raw ->
                    Logger.log("Entitlements pushed from network — $raw", TAG)
                    // Pushes go through saveFromServer, so a push rejected by the rules keeps the
                    // cached entitlements.
                    saveFromServer(raw.map { it.toCache() })
                }
        }
    }

    // ── SubscriptionRepository ───────────────────────────────────────────────

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeStatus(): Flow<SubscriptionStatus> = flow {
        emitAll(
            combine(
                preferenceManager.readBusinessId(),
                forceFreeState,
            ) { businessId, forceFree -> Pair(businessId, forceFree) }
                .flatMapLatest { (businessId, forceFree) ->
                    flow {
                        // While forced free, the cache is not observed at all. flatMapLatest
                        // cancels any earlier cache observation when businessId or forceFree
                        // changes.
                        if (forceFree) {
                            emit(
                                SubscriptionStatus(
                                    isPro = false, isGrowth = false, isStarter = false,
                                    isTrialActive = false, activeEntitlements = emptySet(),
                                    willRenew = false, expirationDateMillis = null,
                                    trialExpirationDateMillis = null,
                                    hasExpired = false, paidSubscriptionStartedAt = null,
                                ),
                            )
                            // The inner flow ends after this single status; nothing more is
                            // emitted until the combined inputs change.
                            return@flow
                        }
                        emitAll(
                            local.observeEntitlements().map { list ->
                                val trialStartedAt = readAndEnsureTrialStarted()
                                val trialDays = readTrialDays()
                                // Observed statuses never carry a paid start time; only the status
                                // returned from makePurchase does.
                                list.toStatus(trialStartedAt = trialStartedAt, paidSubscriptionStartedAt = null, trialDays = trialDays)
                            }.distinctUntilChanged(),
                        )
                    }
                },
        )
    }

    override suspend fun refresh(): Result<SubscriptionStatus> {
        Logger.log("Fetching entitlements from network", TAG)
        return when (val result = network.getEntitlements()) {
            is NetworkResult.Success -> {
                // The returned status is built from the list saveFromServer chose, which matches
                // the cache even when the fetched list was rejected.
                val entitlements = saveFromServer(result.data.map { it.toCache() })
                Logger.log("Entitlements fetched: ${entitlements.map { it.entitlementId }}", TAG)
                val trialStartedAt = readAndEnsureTrialStarted()
                val trialDays = readTrialDays()
                Result.success(entitlements.toStatus(trialStartedAt = trialStartedAt, trialDays = trialDays))
            }
            is NetworkResult.Error -> {
                Logger.logError("[SubscriptionRepository] Refresh failed: ${result.message}")
                // On failure the cache is left untouched and only the message is carried in the
                // exception.
                Result.failure(RuntimeException(result.message))
            }
        }
    }

    override suspend fun restorePurchases(): Result<SubscriptionStatus> {
        Logger.log("Restoring purchases from network", TAG)
        return when (val result = network.restorePurchases()) {
            is NetworkResult.Success -> {
                val entitlements = saveFromServer(result.data.map { it.toCache() })
                Logger.log("Purchases restored: ${entitlements.map { it.entitlementId }}", TAG)
                val trialStartedAt = readAndEnsureTrialStarted()
                val trialDays = readTrialDays()
                Result.success(entitlements.toStatus(trialStartedAt = trialStartedAt, trialDays = trialDays))
            }
            is NetworkResult.Error -> {
                Logger.logError("[SubscriptionRepository] Restore failed: ${result.message}")
                Result.failure(RuntimeException(result.message))
            }
        }
    }

    override suspend fun identifyUser(businessId: String): Result<Unit> {
        Logger.log("Identifying user with businessId=$businessId", TAG)
        return when (val result = network.identifyUser(businessId)) {
            is NetworkResult.Success -> {
                Logger.log("User identified successfully", TAG)
                Result.success(Unit)
            }
            is NetworkResult.Error -> {
                Logger.logError("[SubscriptionRepository] Identify user failed: ${result.message}")
                Result.failure(RuntimeException(result.message))
            }
        }
    }

    override suspend fun fetchOfferings(): Result<List<SubscriptionPackage>> {
        Logger.log("Fetching offerings from network", TAG)
        return when (val result = network.fetchOfferings()) {
            is NetworkResult.Success -> {
                val packages = result.data.map { it.toDomain() }
                Logger.log("Offerings fetched: ${packages.map { it.identifier }}", TAG)
                Result.success(packages)
            }
            is NetworkResult.Error -> {
                // A distinct exception type lets callers tell an unavailable store apart from
                // other failures, which arrive as RuntimeException.
                if (result.isStoreUnavailable) {
                    // Expected when the store is unavailable; not logged.
                    return Result.failure(PurchasesUnavailableException())
                }
                Logger.logError("[SubscriptionRepository] fetchOfferings failed: ${result.message}")
                Result.failure(RuntimeException(result.message))
            }
        }
    }

    override suspend fun makePurchase(packageIdentifier: String): Result<SubscriptionStatus> {
        Logger.log("Making purchase for package=$packageIdentifier", TAG)
        return when (val result = network.makePurchase(packageIdentifier)) {
            is NetworkResult.Success -> {
                val entitlements = result.data.map { it.toCache() }
                Logger.log("Purchase complete — entitlements: ${entitlements.map { it.entitlementId }}", TAG)
                // This writes the purchase result directly instead of going through
                // saveFromServer. Even an empty result replaces the cache.
                local.saveEntitlements(entitlements)

                // Record when the paid subscription started in the cached business context,
                // unless it is already set.
                val businessId = preferenceManager.readBusinessId().first()
                val cachedContext = preferenceManager.readCachedBusinessContext().first()
                // A stored start time always wins. Without a cached business context, "now" is
                // returned but not persisted, so a later purchase yields a different start.
                val paidStartedAt =
                    cachedContext?.paidSubscriptionStartedAtEpochMs?.let { Instant.fromEpochMilliseconds(it) }
                        ?: OraClock.now().also { now ->
                            cachedContext?.let {
                                preferenceManager.saveCachedBusinessContext(
                                    it.copy(paidSubscriptionStartedAtEpochMs = now.toEpochMilliseconds()),
                                )
                            }
                        }
                val trialStartedAt = readAndEnsureTrialStarted()
                val trialDays = readTrialDays()
                val status = entitlements.toStatus(
                    trialStartedAt = trialStartedAt,
                    paidSubscriptionStartedAt = paidStartedAt,
                    trialDays = trialDays,
                )
                // Falls back to the package id when the purchase produced no effective
                // entitlement.
                val planId = status.activeEntitlements.firstOrNull() ?: packageIdentifier
                analyticsTracker.track(AnalyticsEvent.TrialConverted(planId, "unknown"))

                Result.success(status.copy(paidSubscriptionStartedAt = paidStartedAt))
            }
            is NetworkResult.Error -> {
                // Cancellation is checked first, so a result flagged both cancelled and
                // store-unavailable reports cancellation.
                if (result.isUserCancelled) {
                    Logger.log("[SubscriptionRepository] makePurchase cancelled by user", TAG)
                    return Result.failure(PurchaseCancelledException())
                }
                // Store-unavailable failures are expected and not logged.
                if (result.isStoreUnavailable) {
                    return Result.failure(PurchasesUnavailableException())
                }
                Logger.logError("[SubscriptionRepository] makePurchase failed: ${result.message}")
                Result.failure(RuntimeException(result.message))
            }
        }
    }

    override suspend fun logOut() {
        Logger.log("Clearing entitlement cache on logout", TAG)
        // Force the free state before clearing the cache so observers see no
        // entitlements while the clear is in progress.
        forceFreeState.value = true
        // The empty list is written directly, so the empty-response guard in saveFromServer does
        // not apply here.
        local.saveEntitlements(emptyList())
    }

    // ── Private helpers ──────────────────────────────────────────────────────

    /**
     * Reads the business's `trialStartedAt` from the business cache and, if still null,
     * mints + persists a local trial-start timestamp. Returns the (possibly just-minted)
     * value. Returns null when there is no signed-in business or no Business row.
     */
    private suspend fun readAndEnsureTrialStarted(): Instant? {
        val businessId = preferenceManager.readBusinessId().first().orEmpty()
        if (businessId.isBlank()) return null
        val business = when (val result = businessLocalRepository.getBusinessById(businessId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> null
        } ?: return null
        // An existing start is never replaced; minting happens only when the row has none.
        business.trialStartedAt?.let { return it }
        val now = OraClock.now()
        Logger.log("SubscriptionRepository: no trialStartedAt cached for business=$businessId — minting locally", TAG)
        businessLocalRepository.setLocalTrialStartedIfAbsent(businessId, now)
        return now
    }

    /**
     * Reads the trial duration (in days) from the cached Business row.
     * Falls back to 14 days if the business or field is not available.
     */
    private suspend fun readTrialDays(): Int {
        val businessId = preferenceManager.readBusinessId().first().orEmpty()
        // The 14-day fallback matches the default trialDays of toStatus.
        if (businessId.isBlank()) return 14
        return when (val result = businessLocalRepository.getBusinessById(businessId)) {
            is DataResult.Success -> result.data?.effectiveTrialDays ?: 14
            is DataResult.Error -> 14
        }
    }

    /**
     * Persists [fetched] (a fresh network response) unless it would erase previously-active
     * entitlements — see [EntitlementRules.entitlementsToKeep]. Returns the list that should be
     * used so the caller derives UI state from the same, non-erased truth.
     */
    internal suspend fun saveFromServer(fetched: List<EntitlementCache>): List<EntitlementCache> {
        val existing = local.observeEntitlements().first()
        val toStore = EntitlementRules.entitlementsToKeep(fetched, existing)
        // Any list other than the very instance passed in counts as a rejection and leaves the
        // cache unchanged; an equal but newly built list would skip the save.
        if (toStore !== fetched) {
            CrashReporter.addBreadcrumb(
                category = "subscription",
                message = "Ignored an empty plan response, kept ${existing.size} cached",
            )
        } else {
            local.saveEntitlements(fetched)
        }
        return toStore
    }

    private var lastTrialBreadcrumb: String? = null

    internal fun List<EntitlementCache>.toStatus(
        trialStartedAt: Instant?,
        paidSubscriptionStartedAt: Instant? = null,
        trialDays: Int = 14,
    ): SubscriptionStatus {
        // One timestamp is used for both the filtering and the trial math, so they cannot disagree
        // across a millisecond boundary.
        val nowMs = OraClock.now().toEpochMilliseconds()

        // An entitlement counts only if it is effectively active at this moment. The effective
        // set is what every downstream flag uses.
        val effective = filter { EntitlementRules.isEffectivelyActive(it, nowMs) }

        // Whether the business has ever held an entitlement; such a business does not
        // begin a fresh local trial.
        val hadAny = any { it.isActive || it.expirationDateMillis != null }

        // The first effective store trial supplies the trial expiry, ahead of the local one.
        val rcTrial = effective.firstOrNull { it.periodType == "TRIAL" }

        // The local trial length comes from the business's trial days.
        val trialDaysMs = trialDays * 24L * 60 * 60 * 1000L
        // With no trial start the age is Long.MAX_VALUE, so the local trial can never be active.
        // The start guard below keeps freeTrialJustEnded false in that case.
        val trialAgeMs = if (trialStartedAt != null) nowMs - trialStartedAt.toEpochMilliseconds() else Long.MAX_VALUE
        // A store trial or any effective pro, growth or starter entitlement suppresses the local
        // trial. Effective entitlements with other ids do not.
        val isFreeLocalTrial = rcTrial == null &&
            effective.none { it.entitlementId in setOf("pro", "growth", "starter") } &&
            trialAgeMs < trialDaysMs
        // isFreeLocalTrial implies trialStartedAt is non-null, because a null start sets the age
        // to Long.MAX_VALUE. For example, a start of 1,000,000 ms with 14 days gives an expiry of
        // 1,210,600,000 ms.
        val freeTrialExpiry = if (isFreeLocalTrial) trialStartedAt!!.toEpochMilliseconds() + trialDaysMs else null
        // This stays true for as long as the window is over, not only at the moment it ends. A
        // start in the future gives a negative age, which counts as inside the trial.
        val freeTrialJustEnded = trialStartedAt != null && trialAgeMs >= trialDaysMs

        // Emit a breadcrumb whenever the effective trial/expiry state changes.
        val breadcrumbKey =
            "trialStartedAt=$trialStartedAt isLocalTrial=$isFreeLocalTrial " +
                "localTrialEnded=$freeTrialJustEnded hadAny=$hadAny effectiveCount=${effective.size}"
        // Only a changed key is recorded, so repeated emissions with the same state add no
        // breadcrumb.
        if (breadcrumbKey != lastTrialBreadcrumb) {
            lastTrialBreadcrumb = breadcrumbKey
            CrashReporter.addBreadcrumb(category = "subscription.trial", message = breadcrumbKey)
        }

        // Store-trial entitlements never set a plan flag; they only count toward isTrialActive.
        val hasPro = effective.any { it.entitlementId == "pro" && it.periodType != "TRIAL" }
        val hasGrowth = effective.any { it.entitlementId == "growth" && it.periodType != "TRIAL" }
        val hasStarter = effective.any { it.entitlementId == "starter" && it.periodType != "TRIAL" }

        // Trial is "active" when a store trial entitlement exists, OR we are still inside the
        // locally-tracked trial window.
        return SubscriptionStatus(
            isPro = hasPro,
            isGrowth = hasGrowth,
            isStarter = hasStarter,
            isTrialActive = rcTrial != null || isFreeLocalTrial,
            activeEntitlements = effective.map { it.entitlementId }.toSet(),
            willRenew = effective.any { it.willRenew },
            // Only effective entitlements supply the plan's expiry.
            expirationDateMillis = effective.firstOrNull()?.expirationDateMillis,
            trialExpirationDateMillis = rcTrial?.expirationDateMillis ?: freeTrialExpiry,
            // True only when nothing is effective, no local trial runs, and the business
            // either had an entitlement or its local trial window elapsed.
            hasExpired = effective.isEmpty() && !isFreeLocalTrial && (hadAny || freeTrialJustEnded),
            paidSubscriptionStartedAt = paidSubscriptionStartedAt,
        )
    }

    private companion object {
        const val TAG = "SubscriptionRepository"
    }
}
