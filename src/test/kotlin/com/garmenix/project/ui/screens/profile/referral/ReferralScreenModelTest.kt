/*
 * Checks the referral screen model against interface fakes built with java.lang.reflect.Proxy, and
 * in the second test against a real business repository on an in-memory database. Each fake
 * answers every method of its interface with one value the test picks. The model therefore sees
 * the business id "b1", that business's row, and a referral repository that returns null and logs
 * the names of the methods called on it. The first test reads state synchronously, right after
 * construction and after Refresh. The second waits on the state flow, because the real
 * repository's first emission may come later.
 */
package com.garmenix.project.ui.screens.profile.referral

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.InMemoryDriverFactory
import com.garmenix.project.data.repositories.local.repositories.BusinessLocalRepositoryImpl
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

@OptIn(ExperimentalCoroutinesApi::class)
class ReferralScreenModelTest {
    /**
     * Names of the ReferralRepository methods the model calls, filled by the fake built in
     * model(). It stays empty unless the model reaches the backend.
     */
    private val fetched = mutableListOf<String>()

    /**
     * Builds a dynamic proxy for interface T. Its handler passes only the called method's name to
     * answer and returns the result, ignoring the arguments. So the answer must fit the return
     * type of every method the model calls on that fake.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
        } as T

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Every call on the preference fake yields a flow of "b1", and every call on the business fake
     * yields a flow of one business whose referralCode is set.
     */
    private fun model() = ReferralScreenModel(
        preferenceRepository = fake<PreferenceRepository> { flowOf("b1") },
        businessLocalRepository = fake<BusinessLocalRepository> {
            flowOf(BusinessDomain(businessId = "b1", name = "Mama Mboga", referralCode = "MAMA42"))
        },
        referralRepository = fake<ReferralRepository> { name -> fetched += name; null },
        networkMonitor = NetworkMonitor(),
    )

    @Test
    fun `offline, the shop's own code still shows and only a user refresh reports being offline`() {
        val model = model()
        // Read without waiting. This relies on the model having already collected its flows on the
        // Main dispatcher configured in setUp.
        val opened = model.state.value
        assertEquals("Mama Mboga", opened.businessName)
        assertEquals("MAMA42", opened.referralCode)
        // NetworkMonitor() is built fresh here, so this flag follows the offline state that setUp
        // establishes.
        assertTrue(opened.isOffline)
        // Opening the screen offline must not raise an event; only the Refresh below may.
        assertNull(opened.event)

        // A user-triggered refresh while offline must produce a snackbar event rather than a
        // backend call.
        model.onAction(ReferralAction.Refresh)
        val event = model.state.value.event as ReferralEvent.ShowSnackbar
        assertTrue(event.message.contains("offline"))
        // Nothing is asked of the backend while offline.
        assertTrue(fetched.isEmpty())
    }

    @Test
    fun `the shop's code stays on this device when the membership list, which carries no code, is saved over it`() = runBlocking {
        val businesses = BusinessLocalRepositoryImpl(InMemoryDriverFactory())
        val stamp = Instant.parse("2026-01-01T00:00:00Z")
        // A fixed stamp gives both inserts below identical times, so only referralCode differs
        // between the rows.
        val pulled = BusinessDomain(businessId = "b1", name = "Mama Mboga", createdAt = stamp, updatedAt = stamp, referralCode = "MAMA42")
        businesses.insertBusiness(pulled)
        // Saves the same business id again with referralCode null. The assertion below requires
        // the code from the first insert to survive this write.
        businesses.insertBusiness(pulled.copy(referralCode = null))
        val model = ReferralScreenModel(
            preferenceRepository = fake<PreferenceRepository> { flowOf("b1") },
            businessLocalRepository = businesses,
            referralRepository = fake<ReferralRepository> { null },
            networkMonitor = NetworkMonitor(),
        )
        // Waits up to five seconds for the first state that names the business, since a state
        // emitted before the real repository delivers its row would still be empty.
        val opened = withTimeout(5_000) { model.state.first { it.businessName.isNotEmpty() } }
        assertEquals("MAMA42", opened.referralCode)
    }
}
