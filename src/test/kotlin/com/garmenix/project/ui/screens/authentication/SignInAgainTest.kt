package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.user.UserAction
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

/** Sign out, then sign in again in the same run: the shared user model must not keep the dashboard on its skeleton. */
@OptIn(ExperimentalCoroutinesApi::class)
class SignInAgainTest {
    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `signing in again ends the old observation's loading, and no stored operator reads as none`() = runBlocking {
        val network = NetworkMonitor()
        // Sign-out cleared the stored operator, which the preference then reads as "".
        val users = userModel(
            network,
            userLocal = fake { name ->
                when (name) {
                    "getUserById" -> DataResult.Success(null)
                    "observeUser" -> flow<Nothing> { awaitCancellation() }
                    else -> null
                }
            },
            storedOperatorId = "",
        )
        assertNull(users.state.value.activeOperatorId)
        // The shell still observes the owner whose row the sign-out wiped.
        users.onAction(UserAction.ObserveUser("owner", "b1"))
        assertTrue(users.state.value.isLoading)

        // The same account signs in again, so nothing is wiped.
        val auth = signingInModel(network, users, "owner", wipesLocalData = false)
        auth.onAction(AuthenticationAction.OnSignInClick("owner@example.com", "owner-pass-1"))
        // Only the completed sign-in keeps the password it was given.
        withTimeout(5_000) { auth.state.first { it.lastKnownPassword == "owner-pass-1" } }

        assertFalse(users.state.value.isLoading)
    }
}
