package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.AuthSettingsRepositoryImpl
import com.garmenix.project.data.repositories.local.InMemoryDriverFactory
import com.garmenix.project.domain.models.authentication.LoginMode
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.shouldRequireAppUnlockOnLaunch
import com.garmenix.project.ui.screens.user.UserScreenModel
import java.lang.reflect.Proxy
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/** The owner turns on the PIN on open in Authentication settings; the next start holds at the app lock. */
@OptIn(ExperimentalCoroutinesApi::class)
class AppLockSettingTest {
    /** Answers [answer] by method name, else booleans read false, read* streams give null, observe* are empty, the rest null. */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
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
        System.setProperty("ora.network.probe.host", "127.0.0.1")
        System.setProperty("ora.network.probe.port", ServerSocket(0).use { it.localPort }.toString())
    }

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    private fun model(settings: AuthSettingsGateway): AuthenticationScreenModel {
        // Saving settings is an online-only write.
        val network = NetworkMonitor().also { (it.isConnected as MutableStateFlow<Boolean>).value = true }
        val userPreferences = fake<PreferenceRepository> { name ->
            when (name) {
                "getThemeMode" -> emptyFlow<Nothing>()
                "readAutoUpdatePaused", "readProductQuickLookEnabled" -> flowOf(false)
                else -> null
            }
        }
        return AuthenticationScreenModel(
            authenticationRepository = fake { name -> if (name == "awaitReady") Unit else null },
            preferenceRepository = fake { name -> if (name == "readBusinessId") flowOf("b1") else null },
            authSettingsGateway = settings,
            sessionTimeoutMonitor = fake(),
            roleRepository = fake(),
            fieldValidationUseCase = FieldValidationUseCase(),
            retryManager = fake(),
            networkMonitor = network,
            sessionDataWiper = fake(),
            signedInReporter = fake(),
            syncEngine = fake(),
            userScreenModel = UserScreenModel(
                fake(), fake(), fake(), fake(), fake(), userPreferences, fake(), fake(), fake(), FieldValidationUseCase(), fake(), network,
            ),
            businessScreenModel = BusinessScreenModel(
                fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), network,
            ),
            businessLocalRepository = fake(),
            analyticsTracker = fake(),
            connectionChecker = fake(),
            referralRepository = fake(),
            deviceSessionReporter = fake { name -> if (name == "getSignedOut") MutableSharedFlow<Unit>() else null },
        )
    }

    @Test
    fun `multi-user mode with the PIN on open saves, and the next start loads it and holds at the lock`() = runBlocking {
        val settings = AuthSettingsGatewayImpl(AuthSettingsRepositoryImpl(InMemoryDriverFactory()))
        val owner = model(settings)
        // The PIN switches sit in the Session Management card, shown for multi-user mode.
        owner.onAction(AuthenticationAction.UpdateLoginMode(LoginMode.MULTI))
        owner.onAction(AuthenticationAction.UpdateAuthSettingsState { it.copy(requirePinOnAppOpen = true) })
        owner.onAction(AuthenticationAction.SaveAuthSettings)
        val saved = withTimeout(5_000) { owner.state.first { it.successMessage != null || it.error != null } }
        assertEquals("Settings saved successfully", saved.successMessage, saved.error)

        val restarted = model(settings)
        restarted.refreshAuthSettingsForCurrentBusiness()
        val neverUnlocked = fake<AppPreferenceManager>()
        assertTrue(shouldRequireAppUnlockOnLaunch(restarted.state.value, neverUnlocked))
    }
}
