/*
 * Picks a logo in ReceiptBrandingScreenModel, uploads it to the Supabase stub, and saves branding
 * to the local database, using real repositories and three interface fakes. The stub keeps its
 * data in a temp folder, and user.home points at another temp folder during each test. This keeps
 * the upload and the logo cache away from real files. The test waits for the upload to yield a
 * URL, sets an accent, saves, then downloads that URL and reads the stored row. tearDown restores
 * the home property and stops the stub.
 */
package com.garmenix.project.ui.screens.storesettings.receipts

import com.garmenix.project.data.receipt.ReceiptLogoCache
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.ReceiptBrandingLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.ReceiptBrandingRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.receipt.ReceiptBrandingNetworkDataSourceImpl
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.lang.reflect.Proxy
import java.net.URI
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import stubs.supabase.startSupabaseStub

@OptIn(ExperimentalCoroutinesApi::class)
class ReceiptLogoJobTest : LocalDatabaseTest() {
    /**
     * Started when the test instance is built, before setUp, and stopped in tearDown.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    /**
     * Captured before setUp replaces it, so tearDown can restore it.
     */
    private val home = System.getProperty("user.home")

    /** The shop is in its trial; the device receipt settings are the defaults. */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            when (method.name) {
                "observeStatus" -> flowOf(SubscriptionStatus.Free.copy(isTrialActive = true))
                "readReceiptSettings" -> flowOf(ReceiptSettings())
                else -> null
            }
        } as T

    @BeforeTest
    fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        // The logo is cached under the home folder.
        System.setProperty("user.home", createTempDirectory("home").toString())
    }

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        System.setProperty("user.home", home)
        // The stub is stopped only after Main and user.home are restored.
        stub.stop()
    }

    @Test
    fun `a logo is uploaded to the backend and saved with the accent for every till`() = runBlocking {
        val client = stubSupabaseClient(stub.url)
        // The client is signed up before the repositories and storage client are built on it.
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        val remote = ReceiptBrandingRepositoryImpl(
            ReceiptBrandingNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client), ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client)),
        )
        val local = ReceiptBrandingLocalRepositoryImpl(factory)
        // The three fakes report an active trial and default receipt settings, and return null for
        // any other call.
        val model = ReceiptBrandingScreenModel(local, remote, ReceiptLogoCache(remote), fake(), fake(), fake())
        // Arbitrary bytes; the test only needs the downloaded bytes to match them exactly.
        val png = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A) + ByteArray(64) { it.toByte() }
        // The business id comes from LocalDatabaseTest and is loaded before a logo is picked.
        model.onAction(ReceiptBrandingAction.Load(biz))

        model.onAction(ReceiptBrandingAction.PickLogo(png))
        // The upload finishes asynchronously, so this waits until it is no longer running and the
        // draft holds a URL.
        val url = withTimeout(10_000) { model.state.first { !it.isUploadingLogo && it.draft.logoUrl != null } }.draft.logoUrl!!
        model.onAction(ReceiptBrandingAction.SetAccent("#0F766E"))
        model.onAction(ReceiptBrandingAction.Save("owner"))

        // The stored logo is the picked image, served by the backend.
        assertTrue(url.startsWith(stub.url))
        // Fetching the URL from the stub over HTTP must return exactly the picked bytes.
        assertContentEquals(png, URI(url).toURL().readBytes())
        // Waits for the local branding row that Save writes.
        val saved = withTimeout(5_000) { local.observeBranding(biz).first { it != null } }!!
        assertEquals(url to "#0F766E", saved.logoUrl to saved.accentColorHex)
        // The same row is still reported as unsynced, so saving stored it locally for a later
        // push.
        assertEquals(saved, local.getUnsyncedBranding(biz).data())
    }
}
