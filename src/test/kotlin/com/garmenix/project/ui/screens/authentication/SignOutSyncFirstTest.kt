package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.authentication.AuthenticateDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

/** The rail's sign-out with unsynced changes: it asks first, syncs, then signs out and returns to sign-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class SignOutSyncFirstTest {
    /** Calls in order, by method name. */
    private val calls = mutableListOf<String>()

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /** Every collaborator is a fake that records its calls. */
    private fun model() = authenticationModel(
        calls = calls,
        authenticationRepository = fake(calls) { name ->
            when (name) {
                "awaitReady" -> Unit
                "signOut" -> DataResult.Success(AuthenticateDomain(true, "Signed out"))
                else -> null
            }
        },
        preferenceRepository = fake(calls) { name -> if (name == "readBusinessId") flowOf("b1") else null },
        syncEngine = fake(calls) { name -> if (name == "getPendingChangesCount") 2 else null },
    )

    @Test
    fun `with unsynced changes sign-out asks first, then syncs before signing out and returns to sign-in`() = runBlocking {
        val model = model()
        model.onAction(AuthenticationAction.SignOut)
        withTimeout(5_000) { while (!model.state.value.showLogoutSyncDialog) delay(10) }
        assertEquals(2, model.state.value.logoutUnsyncedChangeCount)
        assertTrue("signOut" !in calls)

        model.onAction(AuthenticationAction.SyncThenLogout)
        withTimeout(5_000) { while (model.state.value.event != AuthenticationEvent.NavigateToAuth) delay(10) }
        assertFalse(model.state.value.isLoggedIn)
        // The sync runs first; the device is marked signed out before the session ends, then local data is wiped.
        val order = listOf("syncAll", "markSignedOut", "signOut", "wipe").map { calls.indexOf(it) }
        assertTrue(order.all { it >= 0 } && order == order.sorted(), "calls in order: $calls")
    }
}
