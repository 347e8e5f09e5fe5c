/*
 * Submits feedback through the feedback screen model to a local Supabase stub server, with a real
 * sign-up and sign-in first. The preference repository is a proxy that answers "b1" to every call,
 * and that value becomes the business id on the row. The test first submits without a rating and
 * checks that nothing reaches the stub, then adds a rating and submits again. It then polls until
 * the model reports success and checks the stored row's fields.
 */
package com.garmenix.project.ui.screens.feedback

import com.garmenix.project.data.repositories.remote.FeedbackRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubAccounts
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.feedback.FeedbackStorageImpl
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import stubs.supabase.startSupabaseStub

/** Send feedback from the profile: a rating is required, then the note reaches the backend stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class FeedbackSubmitStubTest {
    /**
     * Uses a free port and an empty temporary data directory, so each run starts with no feedback
     * rows.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `without a rating nothing is sent, with one the note is stored for the shop`() = runBlocking {
        val client = stubSupabaseClient(stub.url)
        val tokens = SupabaseTokenInterceptorImpl(client)
        val auth = AuthClientImpl(client, stub.url, "stand-in-anon-key")
        // The account helper signs the business up and then signs in; getCurrentUserId then gives
        // the id expected in the row's user_id.
        val accounts = stubAccounts(client, stub.url, tokens, auth)
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        accounts.signIn("owner@example.com", "secret-123")
        // Every call to this proxy returns a stream of "b1", so the feedback is filed under
        // business "b1".
        val preferences = Proxy.newProxyInstance(
            PreferenceRepository::class.java.classLoader, arrayOf(PreferenceRepository::class.java),
        ) { _, _, _ -> flowOf("b1") } as PreferenceRepository
        val model = FeedbackScreenModel(FeedbackRepositoryImpl(FeedbackStorageImpl(client, tokens), auth, preferences))

        // The spaces around the message check that it is stored trimmed.
        model.onAction(FeedbackAction.UpdateMessage("  Fast at the till  "))
        model.onAction(FeedbackAction.Submit)
        // The attempt is recorded, so the form can show that a rating is needed, but the stub's
        // table is still empty.
        assertTrue(model.state.value.hasSubmitAttempt)
        assertTrue(stub.store.rows("feedback_submissions").isEmpty())

        model.onAction(FeedbackAction.SetRating(5))
        model.onAction(FeedbackAction.Submit)
        // Checks every 20 ms for up to five seconds, because the send finishes after onAction
        // returns.
        withTimeout(5_000) { while (!model.state.value.hasSubmitted) delay(20) }
        val row = stub.store.rows("feedback_submissions").single()
        // Each value is read as text from the stored row: the trimmed message, the rating 5 as
        // "5", the business id from preferences and the signed-in user's id.
        assertEquals(
            listOf("Fast at the till", "5", "b1", accounts.getCurrentUserId()),
            listOf("message", "rating", "business_id", "user_id").map { row[it]?.jsonPrimitive?.content },
        )
    }
}
