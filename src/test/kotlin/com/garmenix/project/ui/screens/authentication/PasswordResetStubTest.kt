package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.repositories.remote.stubAccounts
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.utils.DataResult
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout
import stubs.supabase.startSupabaseStub

/** Forgot password sends the reset mail; the reset then sets the new password and ends the session. Against the stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class PasswordResetStubTest {
    private val dataDir = createTempDirectory("supabase-stub").toFile()
    private val stub = startSupabaseStub(port = 0, dataDir = dataDir)
    private val accounts = stubAccounts(stubSupabaseClient(stub.url), stub.url)

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun stop() {
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `the reset mail goes to the owner, and the new password replaces the old one`() = runBlocking<Unit> {
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        val model = authenticationModel(authenticationRepository = accounts)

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
