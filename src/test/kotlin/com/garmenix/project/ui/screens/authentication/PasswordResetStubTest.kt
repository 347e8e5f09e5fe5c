package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.AuthenticationRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClientImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSourceImpl
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.user.UserScreenModel
import java.io.File
import java.lang.reflect.Proxy
import java.net.ServerSocket
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import stubs.supabase.startSupabaseStub

/** Forgot password sends the reset mail; the reset then sets the new password and ends the session. Against the stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class PasswordResetStubTest {
    private val dataDir = createTempDirectory("supabase-stub").toFile()
    private val stub = startSupabaseStub(port = 0, dataDir = dataDir)
    private val client = stubSupabaseClient(stub.url)
    private val tokens = SupabaseTokenInterceptorImpl(client)
    private val accounts = AuthenticationRepositoryImpl(
        AuthClientImpl(client, stub.url, "stand-in-anon-key"), client,
        UserNetworkDataSourceImpl(client, tokens, ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client)),
        ReferralNetworkDataSourceImpl(client, tokens),
    )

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
    fun stop() {
        Dispatchers.resetMain()
        stub.stop()
    }

    private fun model(): AuthenticationScreenModel {
        val network = NetworkMonitor()
        val userPreferences = fake<PreferenceRepository> { name ->
            when (name) {
                "getThemeMode" -> emptyFlow<Nothing>()
                "readAutoUpdatePaused", "readProductQuickLookEnabled" -> flowOf(false)
                else -> null
            }
        }
        return AuthenticationScreenModel(
            authenticationRepository = accounts,
            preferenceRepository = fake(),
            authSettingsGateway = fake(),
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
    fun `the reset mail goes to the owner, and the new password replaces the old one`() = runBlocking<Unit> {
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        val model = model()

        model.onAction(AuthenticationAction.SendPasswordReset("owner@example.com"))
        withTimeout(10_000) { model.state.first { it.passwordResetEmailSent || it.error != null } }
        val mail = File(dataDir, "outbox").listFiles().orEmpty().map { it.readText() }
        assertTrue(mail.single().startsWith("To: owner@example.com"), "outbox: $mail, error: ${model.state.value.error}")

        // The recovery link opens a session for the account; the reset form then sets the new password.
        accounts.signIn("owner@example.com", "secret-123")
        model.onAction(AuthenticationAction.CompletePasswordReset("new-secret-9"))
        val reset = withTimeout(10_000) { model.state.first { it.successMessage != null || it.error != null } }
        assertEquals("Password updated. Please sign in with your new password.", reset.successMessage, reset.error)

        assertIs<DataResult.Error>(accounts.signIn("owner@example.com", "secret-123"))
        assertIs<DataResult.Success<*>>(accounts.signIn("owner@example.com", "new-secret-9"))
    }
}
