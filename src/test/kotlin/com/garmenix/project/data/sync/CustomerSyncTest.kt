/*
 * Pushes a customer saved only on this device up to the backend, and pulls one written only to the
 * backend down, through a CustomerSyncCoordinator over a real local repository and a remote
 * repository that talks to a local Supabase server. The local repository and the retry gate share
 * the base class's factory, so they work on one database. The order matters: the push runs first,
 * so the local unsynced list empties and the backend holds both customers. Only then does a full
 * pull run, after which the local list holds both ids.
 */
package com.garmenix.project.data.sync

import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.CustomerLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.SyncRetryLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.CustomerRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerNetworkDataSourceImpl
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Instant
import kotlinx.coroutines.runBlocking
import stubs.supabase.startSupabaseStub

/** The customers group synced between a real local database and the Supabase stand-in on a loopback port. */
class CustomerSyncTest : LocalDatabaseTest() {
    /**
     * Each test instance gets its own new temporary data directory, so rows stored by an earlier
     * test do not carry over, and the client is pointed at whatever URL the server reports.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    private val client = stubSupabaseClient(stub.url)

    @AfterTest
    fun stopStub() = stub.stop()

    @Test
    fun `a customer saved offline is pushed up, and one added on another device is pulled down`() = runBlocking {
        val local = CustomerLocalRepositoryImpl(factory)
        val remote = CustomerRepositoryImpl(CustomerNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client)))
        val sync = CustomerSyncCoordinator(local, remote, SyncRetryGate(SyncRetryLocalRepositoryImpl(factory)))
        local.saveCustomerUnsynced(CustomerDomain(customerId = "cu1", businessId = biz, fullName = "Amina", phone = "0700", updatedAt = t0)).data()
        // Written straight through the remote repository, so this customer exists only upstream,
        // as if another device had added it.
        remote.pushCustomer(CustomerDomain(customerId = "cu2", businessId = biz, fullName = "Baraka", phone = "0711", updatedAt = t0)).data()

        sync.pushPending(biz)

        assertTrue(local.getUnsyncedCustomers(biz).data().isEmpty())
        val upstream = remote.fetchCustomers(biz, Instant.fromEpochMilliseconds(0)).data()
        assertEquals(listOf("Amina", "Baraka"), upstream.map { it.fullName }.sorted())

        // A null since asks for a full pull, and the call must report success.
        assertTrue(sync.pull(biz, since = null))

        assertEquals(listOf("cu1", "cu2"), local.getCustomers(biz).data().map { it.customerId }.sorted())
    }
}
