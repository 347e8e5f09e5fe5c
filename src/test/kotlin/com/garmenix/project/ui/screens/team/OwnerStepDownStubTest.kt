/*
 * Runs the owner step-down flow against the Supabase stub across two devices. One is the owner's
 * laptop client using the test's local database; the other is the member's till client with its
 * own in-memory database. Setup signs up the owner, creates a STAFF role and invites a member into
 * it. The owner's TeamScreenModel promotes the member to OWNER, waits for them to become a
 * protected owner, and requests a step-down. The member's model sees the request and approves it.
 * The member then gets LeftBusiness, and the backend lists no business for them.
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.InMemoryDriverFactory
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.RoleLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.UserLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.BusinessRepositoryImpl
import com.garmenix.project.data.repositories.remote.RoleRepositoryImpl
import com.garmenix.project.data.repositories.remote.TeamMembershipRepositoryImpl
import com.garmenix.project.data.repositories.remote.UserRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubAccounts
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import com.garmenix.project.sources.remote.clients.supabase.api.services.AuthClientImpl
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.business.BusinessStorageImpl
import com.garmenix.project.sources.remote.supabase.storage.role.RoleNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.team.TeamMembershipNetworkDataSourceImpl
import com.garmenix.project.sources.remote.supabase.storage.user.UserNetworkDataSourceImpl
import com.garmenix.project.ui.screens.authentication.fake
import io.github.jan.supabase.SupabaseClient
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout
import stubs.supabase.startSupabaseStub

/** Team screen: the owner makes a member an owner, asks them to step down, and the co-owner approves, against the stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class OwnerStepDownStubTest : LocalDatabaseTest() {
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun stop() {
        Dispatchers.resetMain()
        stub.stop()
    }

    /**
     * Overrides the offline start from setUp for this monitor only. The cast requires isConnected
     * to be backed by a MutableStateFlow.
     */
    private fun online() = NetworkMonitor().also { (it.isConnected as MutableStateFlow<Boolean>).value = true }

    /**
     * Built fresh on each call. The business repository inside it uses the same client, so role
     * calls run under that device's session.
     */
    private fun roles(client: SupabaseClient) = RoleRepositoryImpl(
        RoleNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client)),
        BusinessRepositoryImpl(BusinessStorageImpl(client, SupabaseTokenInterceptorImpl(client)), online()),
    )

    /** The team screen of the device signed in on [client], with its own local database [db]. */
    private fun teamScreen(client: SupabaseClient, db: DatabaseDriverFactory): TeamScreenModel {
        // One token interceptor is shared by the user and team membership data sources of this
        // device.
        val tokens = SupabaseTokenInterceptorImpl(client)
        val userDb = UserNetworkDataSourceImpl(client, tokens, ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client))
        return TeamScreenModel(
            UserLocalRepositoryImpl(db), RoleLocalRepositoryImpl(db),
            UserRepositoryImpl(userDb, AuthClientImpl(client, stub.url, "stand-in-anon-key")), roles(client),
            fake(), fake(), TeamMembershipRepositoryImpl(TeamMembershipNetworkDataSourceImpl(client, tokens)),
            FieldValidationUseCase(), online(),
        )
    }

    /**
     * Returns the next event and consumes it at once, so the next call waits for a new event
     * instead of seeing this one again.
     */
    private suspend fun TeamScreenModel.nextEvent(): TeamEvent =
        withTimeout(10_000) { state.first { it.event != null } }.event!!.also { onAction(TeamAction.ConsumeEvent) }

    @Test
    fun `a member made owner is asked to step down, approves, and leaves the business`() = runBlocking {
        val laptop = stubSupabaseClient(stub.url)
        val accounts = stubAccounts(laptop, stub.url)
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null).data()
        accounts.signIn("owner@example.com", "secret-123").data()
        // The owner signs in explicitly after sign-up, and the id is taken from that session.
        val ownerId = accounts.getCurrentUserId()!!
        val businessId = BusinessRepositoryImpl(BusinessStorageImpl(laptop, SupabaseTokenInterceptorImpl(laptop)), online())
            .getAllBusinesses(ownerId).data().single().businessId
        val staffRole = roles(laptop).createRole(businessId, RoleDomain(businessId = businessId, roleName = DomainPredefinedRole.STAFF, createdAt = t0, lastUpdate = t0)).data()
        // The member joins the STAFF role with their own password, which is used later to sign in
        // on the till.
        val jumaId = accounts.inviteNewStaff(UserDomain(businessId = businessId, firstName = "Juma", email = "juma@example.com", roleId = staffRole.roleId), "staff-pass-1").data().userId

        val ownerTeam = teamScreen(laptop, factory)
        ownerTeam.onAction(TeamAction.Start(businessId, BusinessType.SalesStore, ownerId))
        // Waits for both members with resolved roles before the member's role is changed.
        withTimeout(10_000) { ownerTeam.state.first { s -> s.members.size == 2 && s.members.all { it.role != null } } }
        ownerTeam.onAction(TeamAction.UpdateRole(jumaId, DomainPredefinedRole.OWNER, "", DomainPredefinedRole.OWNER.defaultPrivileges))
        val promoted = ownerTeam.nextEvent()
        // The message is passed as the failure text, so a failed promotion shows why.
        assertEquals(false, (promoted as TeamEvent.ShowSnackbar).isError, promoted.message)
        // The role row that had the STAFF role's id is now named OWNER on the backend.
        assertEquals(DomainPredefinedRole.OWNER, roles(laptop).fetchBusinessRoles(businessId).data().single { it.roleId == staffRole.roleId }.roleName)

        // The step-down is requested only once the member appears as a protected owner.
        withTimeout(10_000) { ownerTeam.state.first { s -> s.members.single { it.user.userId == jumaId }.isProtectedOwner } }
        ownerTeam.onAction(TeamAction.RequestStepDown(jumaId))
        assertEquals(TeamEvent.ShowSnackbar("Request sent. Juma will be asked to approve or decline.", false), ownerTeam.nextEvent())

        // Juma, on the till, approves.
        val till = stubSupabaseClient(stub.url)
        // A second client plus an empty in-memory database act as the other device. It shares
        // nothing with the laptop except the stub backend.
        stubAccounts(till, stub.url).signIn("juma@example.com", "staff-pass-1").data()
        val jumaTeam = teamScreen(till, InMemoryDriverFactory())
        jumaTeam.onAction(TeamAction.Start(businessId, BusinessType.SalesStore, jumaId))
        // The incoming request must name the owner as its requester.
        assertEquals(ownerId, withTimeout(10_000) { jumaTeam.state.first { it.incomingStepDown != null } }.incomingStepDown?.requesterUserId)
        jumaTeam.onAction(TeamAction.RespondToStepDown(approve = true))
        assertEquals(TeamEvent.LeftBusiness, jumaTeam.nextEvent())
        // Read through the till's session, the member now belongs to no business.
        assertEquals(emptyList(), BusinessRepositoryImpl(BusinessStorageImpl(till, SupabaseTokenInterceptorImpl(till)), online()).getAllBusinesses(jumaId).data())
    }
}
