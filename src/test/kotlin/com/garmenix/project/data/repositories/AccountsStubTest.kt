/*
 * Runs the account flow end to end against a Supabase stub on a free local port:
 * AuthenticationRepositoryImpl signs an owner up with a first business, rejects a wrong password
 * and accepts the right one. After sign-in the test looks up the owner's user row by auth user id
 * and the roles of its business, expecting a login stamp and one OWNER role whose id matches the
 * row's role id. The interceptor, auth client and data sources in the fields are all built on the
 * same stub client.
 */
package com.garmenix.project.data.repositories

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.remote.BusinessRepositoryImpl
import com.garmenix.project.data.repositories.remote.RoleRepositoryImpl
import com.garmenix.project.data.repositories.remote.UserRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.authentication.AuthenticateDomain
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClientImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.role.RoleNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSourceImpl
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import stubs.supabase.startSupabaseStub

/** Sign-up and sign-in through the program's AuthClientImpl and repositories against the Supabase stand-in. */
class AccountsStubTest {
    /**
     * Each test instance starts a new stub with its own temporary data directory; stop() shuts it
     * down after each test.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    private val client = stubSupabaseClient(stub.url)
    private val interceptor = SupabaseTokenInterceptorImpl(client)
    private val authClient = AuthClientImpl(client, stub.url, "stand-in-anon-key")
    private val userDb = UserNetworkDataSourceImpl(client, interceptor, ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client))
    private val accounts = AuthenticationRepositoryImpl(authClient, client, userDb, ReferralNetworkDataSourceImpl(client, interceptor))

    @AfterTest
    fun stop() = stub.stop()

    @Test
    fun `an owner signs up with a first business, a wrong password is refused and the right one signs in`() = runBlocking {
        val shop = BusinessDomain(name = "Mama Mboga", contactEmail = "owner@example.com", contactFirstName = "Wanjiru")
        assertEquals(DataResult.Success(AuthenticateDomain(true, "Welcome To Ora!")), accounts.signUp(shop, "secret-123", null))
        // Registration leaves nobody signed in.
        assertFalse(accounts.isAuthenticated())

        // A wrong password yields an Error result and leaves no one signed in, so the next sign-in
        // starts without a session.
        assertTrue(accounts.signIn("owner@example.com", "wrong-password") is DataResult.Error)
        assertFalse(accounts.isAuthenticated())
        assertEquals(DataResult.Success(AuthenticateDomain(true, "Welcome back")), accounts.signIn("owner@example.com", "secret-123"))
        // assertNotNull returns the checked value, giving the auth user id used by the lookups
        // below.
        val ownerId = assertNotNull(accounts.getCurrentUserId())

        // The owner's user row in the new business, stamped by the sign-in, holds that business's OWNER role.
        val row = (UserRepositoryImpl(userDb, authClient).fetchByAuthUserId(ownerId) as DataResult.Success).data.single()
        assertNotNull(row.lastLogin)
        // fetchBusinessRoles is asked for the business the user row belongs to, so the roles found
        // are the new business's.
        val roles = RoleRepositoryImpl(
            RoleNetworkDataSourceImpl(client, interceptor),
            BusinessRepositoryImpl(BusinessStorageImpl(client, interceptor), NetworkMonitor()),
        ).fetchBusinessRoles(row.businessId)
        // The business must have exactly one role, and it must be the OWNER role whose id the user
        // row holds.
        assertEquals(listOf(row.roleId to DomainPredefinedRole.OWNER), (roles as DataResult.Success).data.map { it.roleId to it.roleName })
    }
}
