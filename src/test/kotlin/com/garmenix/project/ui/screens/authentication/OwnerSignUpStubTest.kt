/*
 * Checks owner sign-up through AuthenticationScreenModel against a local Supabase stub, using
 * stubAccounts as the repository. After sign-in, businesses are read back through
 * BusinessRepositoryImpl to check the name and owner. The second half points a model at a port
 * where nothing listens, and expects the registration error without a sign-in.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.remote.BusinessRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubAccounts
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorageImpl
import java.net.ServerSocket
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout
import stubs.supabase.startSupabaseStub

/** Sign-up form: the owner's account and first business are made at the stand-in and the owner is signed in; with no server it is refused. */
@OptIn(ExperimentalCoroutinesApi::class)
class OwnerSignUpStubTest {
    /**
     * Each instance starts its own stub on a free port with a fresh data directory.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    /**
     * The same form data is reused offline with a different contact email.
     */
    private val shop = BusinessDomain(name = "Mama Mboga", contactEmail = "owner@example.com", contactFirstName = "Wanjiru")

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun stop() {
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `sign-up makes the owner's account and business and signs in, and is refused when the server can't be reached`() = runBlocking<Unit> {
        val client = stubSupabaseClient(stub.url)
        // The wiper answers prepareForSignIn with false, and the other collaborators stay fakes.
        val model = authenticationModel(
            authenticationRepository = stubAccounts(client, stub.url),
            sessionDataWiper = fake { name -> if (name == "prepareForSignIn") false else null },
        )

        model.onAction(AuthenticationAction.OnSignUpClick(shop, "Secret123!"))
        // Waits for either outcome; error() then reports the model's error if no user id was set.
        val signedIn = withTimeout(15_000) { model.state.first { it.isLoggedIn || it.error != null } }
        val ownerId = signedIn.currentUserId ?: error("not signed in: ${signedIn.error}")
        val businesses = BusinessRepositoryImpl(BusinessStorageImpl(client, SupabaseTokenInterceptorImpl(client)), NetworkMonitor())
        // Expects exactly one business, named as on the form and owned by the signed-in user.
        assertEquals(listOf("Mama Mboga" to ownerId), businesses.getAllBusinesses(ownerId).data().map { it.name to it.ownerId })

        // Offline: nothing answers at the server's address.
        val closed = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val offline = authenticationModel(authenticationRepository = stubAccounts(stubSupabaseClient(closed), closed))
        offline.onAction(AuthenticationAction.OnSignUpClick(shop.copy(contactEmail = "second@example.com"), "Secret123!"))
        // The failing attempt is given up to 20 s.
        val refused = withTimeout(20_000) { offline.state.first { it.isLoggedIn || it.error != null } }
        // Pairs the message and the logged-in flag so one assertion checks both.
        assertEquals("Registration failed, please try again." to false, refused.error to refused.isLoggedIn)
    }
}
