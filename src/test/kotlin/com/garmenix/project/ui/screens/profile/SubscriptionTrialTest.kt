/*
 * Runs SubscriptionRepositoryImpl against a local Supabase stub server and the local entitlement
 * cache, with preferences, business repository and analytics tracker as Proxy fakes. The stored
 * business id is a replayed shared flow that the test emits into to act out sign-in and sign-out.
 * The business fake returns a shop whose 14-day trial began 2 days ago. The test checks that the
 * trial shows after sign-in, is gone after logOut with the id cleared, and shows again on the next
 * sign-in, and that no purchase goes through.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.repositories.SubscriptionRepositoryImpl
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.IdentifyBusinessAnalyticsUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.local.subscription.EntitlementCacheLocalDataSourceImpl
import com.garmenix.project.sources.remote.supabase.SupabaseEntitlementDataSource
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import stubs.supabase.startSupabaseStub

/** The shop's free trial through SubscriptionRepositoryImpl on the desktop, whose plan source is the backend stand-in. */
class SubscriptionTrialTest : LocalDatabaseTest() {
    /**
     * Port 0 lets the system pick a free port, and each instance gets its own temporary data
     * directory; stop shuts the server down after the test.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    @AfterTest
    fun stop() = stub.stop()

    /**
     * Every call gets answer(method name), whatever its arguments.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
        } as T

    /** The stored business id: set on sign-in, cleared by the sign-out wipe. */
    private val businessId = MutableSharedFlow<String?>(replay = 1)

    @Test
    fun `a running trial comes back after sign-out and sign-in, and the desktop cannot buy a plan`() = runBlocking {
        // Started 2 days ago with 14 trial days, so the trial is still running now.
        val shop = BusinessDomain(businessId = "b1", name = "Duka", trialStartedAt = OraClock.now() - 2.days, trialDays = 14)
        // readBusinessId returns the shared flow; every other preference call reads as a flow of
        // null.
        val preferences = fake<AppPreferenceManager> { name ->
            when (name) {
                "readBusinessId" -> businessId
                else -> flowOf(null)
            }
        }
        // Any business lookup returns the shop.
        val businesses = fake<BusinessLocalRepository> { DataResult.Success(shop) }
        val tracker = fake<AnalyticsTracker> { null }
        val subscriptions = SubscriptionRepositoryImpl(
            SupabaseEntitlementDataSource(stubSupabaseClient(stub.url)),
            EntitlementCacheLocalDataSourceImpl(factory),
            preferences,
            businesses,
            IdentifyBusinessAnalyticsUseCase(preferences, businesses, tracker),
            tracker,
        )
        // replay = 1 keeps the last id, so flows collected after this emit still see b1.
        businessId.emit("b1")
        // Waits until the status derived from b1 shows the running trial.
        withTimeout(5_000) { subscriptions.observeStatus().first { it.isTrialActive } }

        // Sign-out clears the plan cache and the stored business.
        subscriptions.logOut()
        // With null emitted after logOut no business is stored, and the status read next has no
        // trial.
        businessId.emit(null)
        assertFalse(subscriptions.observeStatus().first().isTrialActive)

        // Signing in again stores the business, and its trial shows again.
        businessId.emit("b1")
        // The trial comes back from the stored business alone: only the trial flag is on, with no
        // paid tier.
        val status = withTimeout(5_000) { subscriptions.observeStatus().first { it.isTrialActive } }
        assertFalse(status.isPro || status.isGrowth || status.isStarter)

        // Nothing on the desktop buys or grants a plan.
        assertFalse(subscriptions.canPurchase)
        // makePurchase returns a failed Result, and the status afterwards still has no Pro.
        assertTrue(subscriptions.makePurchase("pro_monthly").isFailure)
        assertFalse(subscriptions.observeStatus().first().isPro)
    }
}
