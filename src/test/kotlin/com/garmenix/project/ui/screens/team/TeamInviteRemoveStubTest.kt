/*
 * Runs the sign-up, role creation, staff invite, user listing and member removal flow end to end.
 * It goes through the program's repository implementations against a local Supabase stub server.
 * The owner account is created and signed in first, because the business id comes from that
 * account's user row. A staff role is then created and a member is invited with it. Listing the
 * business's users must show both people. removeMember is checked three ways: a first removal, a
 * repeat on the same member, and an attempt on the owner.
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.AuthenticationRepositoryImpl
import com.garmenix.project.data.repositories.remote.BusinessRepositoryImpl
import com.garmenix.project.data.repositories.remote.RoleRepositoryImpl
import com.garmenix.project.data.repositories.remote.TeamMembershipRepositoryImpl
import com.garmenix.project.data.repositories.remote.UserRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClientImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.referral.ReferralNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.role.RoleNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.team.TeamMembershipNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSourceImpl
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import stubs.supabase.startSupabaseStub

/** The owner adds a staff member and removes them again, through the program's repositories against the stand-in. */
class TeamInviteRemoveStubTest {
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    private val client = stubSupabaseClient(stub.url)
    /**
     * The same interceptor instance is handed to every network data source built below.
     */
    private val tokens = SupabaseTokenInterceptorImpl(client)
    private val authClient = AuthClientImpl(client, stub.url, "stand-in-anon-key")
    private val userDb = UserNetworkDataSourceImpl(client, tokens, ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client))
    private val accounts = AuthenticationRepositoryImpl(authClient, client, userDb, ReferralNetworkDataSourceImpl(client, tokens))
    private val team = TeamMembershipRepositoryImpl(TeamMembershipNetworkDataSourceImpl(client, tokens))

    @AfterTest
    fun stop() = stub.stop()

    @Test
    fun `a staff member is added with their own role, can be removed once, and the owner cannot be removed`() = runBlocking {
        // signUp's result is not checked, so a failed sign-up only shows up as a failure in the
        // steps that follow.
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        accounts.signIn("owner@example.com", "secret-123")
        // assertNotNull returns the id when it is present, so the test stops here if signIn left
        // no current user.
        val ownerId = assertNotNull(accounts.getCurrentUserId())
        val users = UserRepositoryImpl(userDb, authClient)
        // The owner's user row carries the businessId. single() throws if the auth id matched zero
        // or several rows, and the cast throws on a DataResult.Error.
        val businessId = (users.fetchByAuthUserId(ownerId) as DataResult.Success).data.single().businessId

        val roles = RoleRepositoryImpl(RoleNetworkDataSourceImpl(client, tokens), BusinessRepositoryImpl(BusinessStorageImpl(client, tokens), NetworkMonitor()))
        val staffRole = RoleDomain(businessId = businessId, roleName = DomainPredefinedRole.STAFF, privileges = DomainPrivileges(salesCheckout = true))
        // assertIs checks that createRole returned a Success and narrows the type, giving the
        // returned role whose roleId the invite uses.
        val role = assertIs<DataResult.Success<RoleDomain>>(roles.createRole(businessId, staffRole)).data
        // The userId given here is expected to be replaced by inviteNewStaff, which the check
        // after the invite asserts.
        val invited = UserDomain(userId = "draft", businessId = businessId, firstName = "Juma", email = "juma@example.com", roleId = role.roleId)
        val juma = assertIs<DataResult.Success<UserDomain>>(accounts.inviteNewStaff(invited, "staff-pass-1")).data
        assertTrue(juma.userId != "draft")
        val listed = (users.fetchUsers(businessId) as DataResult.Success).data
        // Comparing sets ignores listing order and proves that exactly these two users belong to
        // the business.
        assertEquals(setOf(ownerId, juma.userId), listed.map { it.userId }.toSet())
        // The invited member must keep the role created above rather than get some other role.
        assertEquals(role.roleId, listed.single { it.userId == juma.userId }.roleId)

        // The first removal succeeds. The second, on the same id, returns an Error with the
        // not-on-team message, so a repeat is reported rather than treated as success.
        assertEquals(DataResult.Success(Unit), team.removeMember(businessId, juma.userId))
        assertEquals(DataResult.Error("That person is no longer on this team."), team.removeMember(businessId, juma.userId))
        // The owner's id is refused with its own error message instead of being removed.
        assertEquals(
            DataResult.Error("Owners can't remove or change each other. Ask them to step down instead."),
            team.removeMember(businessId, ownerId),
        )
    }
}
