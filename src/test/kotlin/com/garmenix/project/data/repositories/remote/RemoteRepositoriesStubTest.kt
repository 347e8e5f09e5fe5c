/*
 * Calls the remote repositories against a Supabase stub server started per instance on a free
 * port, using a client built here rather than through stubSupabaseClient. Customers and expenses
 * go through their data sources and the shared token interceptor. The business test first signs a
 * user up and calls the signup_user function directly, then reads the result through
 * BusinessRepositoryImpl. Each test checks that written data comes back unchanged, or under the id
 * the server gave it.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.CustomerType
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.RegularSource
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpenseStorageImpl
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.serializer.KotlinXSerializer
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import stubs.supabase.startSupabaseStub

/** The remote repositories against the Supabase stand-in, started on a loopback port per test. */
class RemoteRepositoriesStubTest {
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    // The same serializer settings as the program's client (ClientModule).
    private val client = createSupabaseClient(stub.url, "stand-in-anon-key") {
        // ignoreUnknownKeys lets rows decode when they have columns the models lack;
        // encodeDefaults sends fields left at their defaults; explicitNulls = false leaves null
        // fields out of the JSON instead of sending them as null.
        defaultSerializer = KotlinXSerializer(Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false })
        install(Auth) {
            // Sessions and code verifiers are held in memory only, so nothing is left on disk
            // between instances.
            sessionManager = MemorySessionManager()
            codeVerifierCache = MemoryCodeVerifierCache()
        }
        install(Postgrest)
    }
    private val interceptor = SupabaseTokenInterceptorImpl(client)

    @AfterTest
    fun stop() = stub.stop()

    @Test
    fun `a customer pushed for one business comes back from that business only`() = runBlocking {
        val customers = CustomerRepositoryImpl(CustomerNetworkDataSourceImpl(client, interceptor))
        val amina = CustomerDomain(
            customerId = "c1", businessId = "b1", fullName = "Amina Otieno", email = "amina@example.com",
            phone = "0712000111", loyaltyPoints = 5, isRegular = true, regularSource = RegularSource.OWNER,
            createdBy = "u1", createdAt = Instant.parse("2026-01-05T10:00:00Z"),
            updatedAt = Instant.parse("2026-01-06T10:00:00Z"), customerType = CustomerType.COMPANY,
            companyName = "Otieno Traders", contactFirstName = "Amina", contactLastName = "Otieno",
        )
        assertEquals(DataResult.Success(Unit), customers.pushCustomer(amina))
        // A second customer under another business; its result is not checked, and it must not
        // appear in the b1 listing.
        customers.pushCustomer(amina.copy(customerId = "c2", businessId = "b2", fullName = "Someone Else"))

        // Fetching since the epoch takes every change. The whole list must equal the single pushed
        // customer, so each field, including both timestamps and the company fields, has to
        // survive the round trip.
        assertEquals(DataResult.Success(listOf(amina)), customers.fetchCustomers("b1", Instant.fromEpochMilliseconds(0)))
    }

    @Test
    fun `an expense created for a business is stored under a new id and listed for it`() = runBlocking {
        val storage = ExpenseStorageImpl(client, interceptor, ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client))
        val expenses = ExpenseRepositoryImpl(storage)
        val rent = ExpenseDomain(
            businessId = "b1", name = "Shop rent", description = "January", amount = 1500f,
            paymentMethod = PaymentMethod.CASH, createdBy = "u1", image = null,
        )

        // rent carries no id, so the id checked below is the one the created record comes back
        // with.
        val created = (expenses.create(rent) as DataResult.Success).data!!
        // fetch returns a flow, and first() takes its first list.
        val listed = (expenses.fetch("b1") as DataResult.Success).data.first()

        assertEquals(listOf(created.id), listed.map { it.id })
        assertEquals(listOf("Shop rent" to 1500f), listed.map { it.name to it.amount })
        // Reading one expense by business and id must give the same record that create returned.
        assertEquals(created, (expenses.get("b1", created.id) as DataResult.Success).data)
    }

    @Test
    fun `after sign-up the owner's business is listed with the owner membership and role`() = runBlocking {
        // Signs up straight through the client, so the session belongs to the new user before the
        // rpc call.
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        val ownerId = client.auth.currentUserOrNull()!!.id
        // Only the role id r1 is passed; the OWNER role name and the owner flag checked below come
        // from what signup_user stores.
        client.postgrest.rpc("signup_user", buildJsonObject {
            put("p_user_id", ownerId); put("p_business_id", "b1"); put("p_role_id", "r1")
            put("p_business_name", "Mama Mboga"); put("p_email", "owner@example.com")
        })
        val businesses = BusinessRepositoryImpl(BusinessStorageImpl(client, interceptor), NetworkMonitor())

        val listed = (businesses.getAllBusinesses(ownerId) as DataResult.Success).data

        assertEquals(listOf("b1" to "Mama Mboga"), listed.map { it.businessId to it.name })
        assertEquals("r1" to "OWNER", listed.single().membershipRoleId to listed.single().membershipRoleName)
        assertTrue(listed.single().isOwnerMembership)
    }
}
