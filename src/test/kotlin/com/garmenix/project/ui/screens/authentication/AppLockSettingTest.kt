/*
 * Checks that turning on the PIN on app open in multi-user mode survives a restart. One
 * authentication model saves the setting through an AuthSettingsGatewayImpl over an in-memory
 * driver. A second model built over the same gateway then reloads it.
 * shouldRequireAppUnlockOnLaunch must then ask for the lock when no unlock has been recorded.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.AuthSettingsRepositoryImpl
import com.garmenix.project.data.repositories.local.InMemoryDriverFactory
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.authentication.LoginMode
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.ui.screens.shouldRequireAppUnlockOnLaunch
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

/** The owner turns on the PIN on open in Authentication settings; the next start holds at the app lock. */
@OptIn(ExperimentalCoroutinesApi::class)
class AppLockSettingTest {
    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /**
     * The network is forced connected by casting isConnected to a MutableStateFlow, and the
     * preferences report business "b1"; every other preference method keeps the fake's defaults.
     */
    private fun model(settings: AuthSettingsGateway) = authenticationModel(
        // Saving settings is an online-only write.
        network = NetworkMonitor().also { (it.isConnected as MutableStateFlow<Boolean>).value = true },
        preferenceRepository = fake { name -> if (name == "readBusinessId") flowOf("b1") else null },
        authSettingsGateway = settings,
    )

    @Test
    fun `multi-user mode with the PIN on open saves, and the next start loads it and holds at the lock`() = runBlocking {
        // Both models share this one gateway, so the second reads what the first wrote.
        val settings = AuthSettingsGatewayImpl(AuthSettingsRepositoryImpl(InMemoryDriverFactory()))
        val owner = model(settings)
        // The PIN switches sit in the Session Management card, shown for multi-user mode.
        owner.onAction(AuthenticationAction.UpdateLoginMode(LoginMode.MULTI))
        // copy keeps every other setting as loaded and only switches the PIN on open.
        owner.onAction(AuthenticationAction.UpdateAuthSettingsState { it.copy(requirePinOnAppOpen = true) })
        owner.onAction(AuthenticationAction.SaveAuthSettings)
        // Waiting for either a success or an error lets a failure show its error as the assertion
        // message instead of timing out.
        val saved = withTimeout(5_000) { owner.state.first { it.successMessage != null || it.error != null } }
        assertEquals("Settings saved successfully", saved.successMessage, saved.error)

        val restarted = model(settings)
        // Loads the stored settings for "b1" into the new model's state.
        restarted.refreshAuthSettingsForCurrentBusiness()
        // The fake answers false or null for every call, so no unlock is on record.
        val neverUnlocked = fake<AppPreferenceManager>()
        assertTrue(shouldRequireAppUnlockOnLaunch(restarted.state.value, neverUnlocked))
    }
}
