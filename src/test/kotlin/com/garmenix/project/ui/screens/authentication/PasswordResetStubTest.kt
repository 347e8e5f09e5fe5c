/*
 * Drives password reset end to end against a local Supabase stub that writes mail into an outbox
 * folder under dataDir. The test reads the mail, opens its link with redirects off to get the app
 * link from Location, and hands that link to openRecoveryLink. It waits for the reset screen and
 * an authenticated session, then completes the reset and checks which password signs in. A second
 * test checks that dismissing the confirmation clears the sent flag.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.repositories.remote.stubAccounts
import com.garmenix.project.openRecoveryLink
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.utils.DataResult
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout
import stubs.supabase.startSupabaseStub

/** Forgot password sends the reset mail; its link opens the reset form, which sets the new password and ends the session. Against the stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class PasswordResetStubTest {
    /**
     * Kept as a field because the mail is read from its outbox folder.
     */
    private val dataDir = createTempDirectory("supabase-stub").toFile()
    private val stub = startSupabaseStub(port = 0, dataDir = dataDir)
    private val client = stubSupabaseClient(stub.url)
    /**
     * The same repository serves the test's direct calls and the model.
     */
    private val accounts = stubAccounts(client, stub.url)

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun stop() {
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `the reset mail's link opens the reset form with its session, and the new password replaces the old one`() = runBlocking<Unit> {
        // Signing up then out leaves an account but no session before the reset starts.
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        accounts.signOut()
        val model = authenticationModel(authenticationRepository = accounts)

        model.onAction(AuthenticationAction.SendPasswordReset("owner@example.com"))
        withTimeout(10_000) { model.state.first { it.passwordResetEmailSent || it.error != null } }
        // orEmpty covers a missing outbox, whose listFiles gives null; single() then requires
        // exactly one mail.
        val mail = File(dataDir, "outbox").listFiles().orEmpty().map { it.readText() }
        assertTrue(mail.single().startsWith("To: owner@example.com"), "outbox: $mail, error: ${model.state.value.error}")

        // Opened, the mailed link redirects to the program's link, which main() hands to openRecoveryLink.
        val opened = URL(Regex("http://\\S+").find(mail.single())!!.value).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header holding the app-scheme link can be
        // read.
        opened.instanceFollowRedirects = false
        val link = opened.getHeaderField("Location")
        // The link carries the access token in its fragment.
        assertTrue(link.startsWith("com.garmenix.project://reset-callback#access_token="), link)
        openRecoveryLink(link, client.auth, model)
        withTimeout(10_000) { model.state.first { it.navigateToResetPassword } }
        // The recovery session must also be active on the client before the new password is set.
        withTimeout(10_000) { client.auth.sessionStatus.first { it is SessionStatus.Authenticated } }

        model.onAction(AuthenticationAction.CompletePasswordReset("new-secret-9"))
        val reset = withTimeout(10_000) { model.state.first { it.successMessage != null || it.error != null } }
        // The error is the assertion message if the reset failed.
        assertEquals("Password updated. Please sign in with your new password.", reset.successMessage, reset.error)

        // After the reset, the old password must fail and the new one succeed.
        assertIs<DataResult.Error>(accounts.signIn("owner@example.com", "secret-123"))
        assertIs<DataResult.Success<*>>(accounts.signIn("owner@example.com", "new-secret-9"))
    }

    @Test
    fun `OK on the check-your-email dialog clears the sent flag, so Forgot password can send again`() = runBlocking<Unit> {
        // No account is signed up in this test; the sent flag is still expected to be set.
        val model = authenticationModel(authenticationRepository = accounts)
        model.onAction(AuthenticationAction.SendPasswordReset("owner@example.com"))
        withTimeout(10_000) { model.state.first { it.passwordResetEmailSent } }
        model.onAction(AuthenticationAction.DismissPasswordResetConfirmation)
        // Checked right after the action, with no waiting.
        assertFalse(model.state.value.passwordResetEmailSent)
    }
}
