/*
 * Tests that help-tip state follows one account across several computers, each with its own
 * onboarding store, through a shared Supabase stub server. One computer marks the dashboard tour
 * as seen, turns tips off and pushes that state. A second computer's help-tips model loads it and
 * then replays the dashboard, which turns tips back on and clears the seen mark. A third computer
 * pulls the state after the replay's background push has reached the stub. The test polls for
 * results because loading, replaying and pushing all finish after onAction returns.
 */
package com.garmenix.project.ui.screens.helptips

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.garmenix.project.data.repositories.remote.TipStateRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubAccounts
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.preference.OnboardingPreferenceManagerImpl
import com.garmenix.project.sources.local.preference.PreferenceSourceImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.onboarding.UserTipStateNetworkDataSourceImpl
import com.garmenix.project.ui.screens.onboarding.TourScreen
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okio.Path.Companion.toPath
import stubs.supabase.startSupabaseStub
import stubs.supabase.str

/** Help & tips: tip state follows the account between computers, and a replay resets it there too. */
@OptIn(ExperimentalCoroutinesApi::class)
class HelpTipsReplayStubTest {
    /**
     * The stub, client and token interceptor are shared by every computer, so all of them talk to
     * the same backend as the same signed-in user.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    private val client = stubSupabaseClient(stub.url)
    private val tokens = SupabaseTokenInterceptorImpl(client)
    /**
     * Tip state is pushed and pulled for every tour screen, not only the dashboard.
     */
    private val keys = TourScreen.entries.map { it.key }

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        stub.stop()
    }

    /** One computer's own onboarding store, with the shared backend. */
    private fun computer(): Pair<OnboardingPreferenceManagerImpl, TipStateRepositoryImpl> {
        // Each call makes a new temporary directory, so every computer has its own preferences
        // file and starts with no local tip state.
        val file = createTempDirectory("ora-home").resolve("onboarding.preferences_pb").toString()
        val local = OnboardingPreferenceManagerImpl(PreferenceSourceImpl(PreferenceDataStoreFactory.createWithPath(produceFile = { file.toPath() })))
        // The tip-state repository reads and writes this computer's local store, while syncing
        // through the shared network source.
        return local to TipStateRepositoryImpl(UserTipStateNetworkDataSourceImpl(client, tokens), local)
    }

    @Test
    fun `tips seen and turned off on one computer show here, and a replay turns them back on for the account`() = runBlocking {
        val accounts = stubAccounts(client, stub.url, tokens)
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        accounts.signIn("owner@example.com", "secret-123")
        val userId = assertNotNull(accounts.getCurrentUserId())

        val (till, tillTips) = computer()
        // Marks the dashboard tour as seen and turns tips off on the first computer, then pushes
        // that state to the backend.
        till.markTourSeen(TourScreen.DASHBOARD.key, userId)
        till.setTipsEnabled(userId, false)
        tillTips.push(userId, keys)

        val (office, officeTips) = computer()
        // Starts from an empty local store, so anything shown here must have come from the
        // backend.
        val model = HelpTipsScreenModel(office, officeTips)
        model.onAction(HelpTipsAction.Load(userId))
        // Loading is done once tipsEnabled becomes false, because that value can only have come
        // from the first computer's push.
        withTimeout(5_000) { while (model.state.value.tipsEnabled) delay(20) }
        assertTrue(model.state.value.screens.single { it.screen == TourScreen.DASHBOARD }.isSeen)

        model.onAction(HelpTipsAction.Replay(TourScreen.DASHBOARD))
        // The replay is done once it emits its event. By then tips are on again and the dashboard
        // is no longer marked as seen.
        withTimeout(5_000) { while (model.state.value.event == null) delay(20) }
        assertTrue(model.state.value.tipsEnabled)
        assertFalse(model.state.value.screens.single { it.screen == TourScreen.DASHBOARD }.isSeen)

        // Once the background push has landed, a third computer pulls the account's state: the
        // dashboard tips show again there too. A pull pushes its own state back, so it waits for the
        // push rather than racing it.
        withTimeout(15_000) { while (stub.store.rows("user_tip_states").singleOrNull()?.str("tips_enabled") != "true") delay(20) }
        val (fresh, freshTips) = computer()
        // One pull copies the account's backend state into this third computer's empty store.
        freshTips.pullOnce(userId, keys)
        assertTrue(fresh.areTipsEnabled(userId))
        assertFalse(fresh.hasSeenTour(TourScreen.DASHBOARD.key, userId))
        // The event from the replay is still in the state, since nothing has consumed it.
        assertEquals(HelpTipsEvent.ShowSnackbar("Dashboard tips will show next time you open Dashboard"), model.state.value.event)
    }
}
