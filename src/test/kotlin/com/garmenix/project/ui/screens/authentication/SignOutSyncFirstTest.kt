package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.authentication.AuthenticateDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import java.lang.reflect.Proxy
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/** The rail's sign-out with unsynced changes: it asks first, syncs, then signs out and returns to sign-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class SignOutSyncFirstTest {
    /** Calls in order, by method name. */
    private val calls = mutableListOf<String>()

    /** Records each call; [answer] gives the result by name, else booleans read false, streams are empty and the rest null. */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            synchronized(calls) { calls += method.name }
            answer(method.name) ?: when {
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.name.startsWith("read") -> flowOf(null)
                method.name.startsWith("observe") || method.name.startsWith("watch") -> emptyFlow<Nothing>()
                else -> null
            }
        } as T

    @BeforeTest
    fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("ora.network.probe.host", "127.0.0.1")
        System.setProperty("ora.network.probe.port", closedPort.toString())
    }

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    private fun model(): AuthenticationScreenModel {
        val network = NetworkMonitor()
        val userPreferences = fake<PreferenceRepository> { name ->
            when (name) {
                "getThemeMode" -> emptyFlow<Nothing>()
                "readAutoUpdatePaused", "readProductQuickLookEnabled" -> flowOf(false)
                else -> null
            }
        }
        val users = UserScreenModel(
            fake(), fake(), fake(), fake(), fake(), userPreferences, fake(), fake(), fake(), FieldValidationUseCase(), fake(), network,
        )
        val businesses = BusinessScreenModel(
            fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), network,
        )
        return AuthenticationScreenModel(
            authenticationRepository = fake { name ->
                when (name) {
                    "awaitReady" -> Unit
                    "signOut" -> DataResult.Success(AuthenticateDomain(true, "Signed out"))
                    else -> null
                }
            },
            preferenceRepository = fake { name -> if (name == "readBusinessId") flowOf("b1") else null },
            authSettingsGateway = fake(),
            sessionTimeoutMonitor = fake(),
            roleRepository = fake(),
            fieldValidationUseCase = FieldValidationUseCase(),
            retryManager = fake(),
            networkMonitor = network,
            sessionDataWiper = fake(),
            signedInReporter = fake(),
            syncEngine = fake { name -> if (name == "getPendingChangesCount") 2 else null },
            userScreenModel = users,
            businessScreenModel = businesses,
            businessLocalRepository = fake(),
            analyticsTracker = fake(),
            connectionChecker = fake(),
            referralRepository = fake(),
            deviceSessionReporter = fake { name -> if (name == "getSignedOut") MutableSharedFlow<Unit>() else null },
        )
    }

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
