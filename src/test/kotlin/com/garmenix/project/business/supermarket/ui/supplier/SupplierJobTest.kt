/*
 * Drives SupplierManagementScreenModel over a local supplier repository on the in-memory database
 * and checks two paths. In the first, an add and an edit each ask the sync manager for an
 * immediate push, which a proxy records, and a later SupplySyncPusher run against the Supabase
 * stub leaves one backend row and no unsynced local rows. In the second, a repository whose
 * createSupplier fails puts the failure message into the screen state. Main runs on an unconfined
 * test dispatcher so the model's coroutines start as they are launched, and the stub is stopped
 * after each test.
 */
package com.garmenix.project.business.supermarket.ui.supplier

import com.garmenix.project.business.supermarket.data.repository.SupplierRepositoryImpl
import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.business.supermarket.domain.repository.SupplierRepository
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.SupplierLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.SyncRetryLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.SupplierRemoteRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.push.RemoteCatalogIds
import com.garmenix.project.data.sync.push.SupplySyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.supplier.SupplierNetworkDataSourceImpl
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import stubs.supabase.startSupabaseStub

/** A supplier added and edited on the suppliers screen is kept on the device and reaches the backend on the sync's push. */
@OptIn(ExperimentalCoroutinesApi::class)
class SupplierJobTest : LocalDatabaseTest() {
    /**
     * Port 0 lets the system pick a free port, read back later through stub.url; each test
     * instance starts its own stub with its own temporary data directory.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    /**
     * Builds a dynamic proxy for interface T whose every method returns null, used to fill the
     * constructor slots the test does not exercise.
     */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `a supplier added then edited is pushed at once and is one row on the device and on the backend`() = runBlocking {
        val supplierLocal = SupplierLocalRepositoryImpl(factory)
        val pushes = mutableListOf<String>()
        // Records each BackgroundSyncManager call by method name instead of syncing, so the test
        // can check which requests the model made.
        val sync = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BackgroundSyncManager::class.java)) { _, method, _ -> pushes += method.name; null }
        val model = SupplierManagementScreenModel(SupplierRepositoryImpl(supplierLocal), AccessManagerUseCase(), sync as BackgroundSyncManager)
        model.loadSuppliers(biz)

        model.saveSupplier(SupplierDomain(businessId = biz, name = "Unga Ltd", phone = "0700111222"))
        // The save may complete after saveSupplier returns, so the state is polled every 10 ms,
        // for up to 5 seconds, until the new supplier shows.
        val added = withTimeout(5_000) { while (model.state.value.suppliers.isEmpty()) delay(10); model.state.value.suppliers.single() }
        // Selecting the supplier before saving its copy is the edit path; the single() checks and
        // the one backend row show it updated the same id.
        model.onSupplierClick(added)
        model.saveSupplier(added.copy(contactPerson = "Wanjiru"))
        withTimeout(5_000) { while (model.state.value.suppliers.single().contactPerson != "Wanjiru") delay(10) }
        // After the edit the dialog is closed, and exactly two push requests were made, one per
        // save.
        assertEquals(false, model.state.value.showEditDialog)
        assertEquals(listOf("requestPushNow", "requestPushNow"), pushes)

        val client = stubSupabaseClient(stub.url)
        // Signs up on the stub so the client holds a session before the pusher's remote calls.
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        val remote = SupplierRemoteRepositoryImpl(SupplierNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client)))
        // Only the last local slot and the fourteenth remote slot are real supplier repositories;
        // the rest are null-returning proxies, so the supplier push must touch only those two.
        val local = SyncLocalRepositories(
            fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), supplierLocal,
        )
        val remotes = SyncRemoteRepositories(
            fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), remote, fake(),
        )
        // Pushes pending suppliers directly rather than through the background manager; the retry
        // gate keeps its state in the same in-memory database.
        SupplySyncPusher(local, remotes, SyncRetryGate(SyncRetryLocalRepositoryImpl(factory)), RemoteCatalogIds(remotes)).pushPendingSuppliers(biz)

        // Reads each stored row's id, name and contact_person as strings; the single row must
        // carry the id the device assigned and the edited contact.
        val rows = stub.store.rows("suppliers").map { row -> listOf("id", "name", "contact_person").map { row[it]?.jsonPrimitive?.content } }
        assertEquals(listOf(listOf(added.id, "Unga Ltd", "Wanjiru")), rows)
        // Once the push succeeds, the supplier is no longer listed as unsynced on the device.
        assertEquals(emptyList(), supplierLocal.getUnsyncedSuppliers(biz).data())
    }

    @Test
    fun `a supplier that fails to save keeps its error on screen`() {
        // Delegates everything to the real repository except createSupplier, which always fails
        // with a fixed message.
        val failing = object : SupplierRepository by SupplierRepositoryImpl(SupplierLocalRepositoryImpl(factory)) {
            override suspend fun createSupplier(supplier: SupplierDomain) = Result.failure<Unit>(Exception("disk full"))
        }
        val model = SupplierManagementScreenModel(failing, AccessManagerUseCase(), fake())
        model.loadSuppliers(biz)

        model.saveSupplier(SupplierDomain(businessId = biz, name = "Unga Ltd"))

        // The error is read straight after saveSupplier returns, with no polling, so this relies
        // on the unconfined Main dispatcher running the failed save at once.
        assertEquals("disk full", model.state.value.error)
    }
}
