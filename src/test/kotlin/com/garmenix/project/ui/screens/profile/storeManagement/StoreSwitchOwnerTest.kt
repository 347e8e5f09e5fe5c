/*
 * Drives a store switch end to end. It signs up an owner, adds a second store through
 * BusinessScreenModel, and waits until the backend stub holds that store's owner role and
 * membership. It then seeds this device's local database and a PIN so the owner is stored only
 * under the added store, while the first store holds only a staff user. A Compose scene walks the
 * management screen's switch-and-verify flow, and the test checks the active user, role,
 * navigation stack and tab. Models come from Koin, and each wait polls model state or the stub's
 * tables under a ten-second limit.
 */
package com.garmenix.project.ui.screens.profile.storeManagement

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.remote.StubProgramTest
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.click
import com.garmenix.project.ui.Shell
import com.garmenix.project.ui.renderFor
import com.garmenix.project.ui.renderUntil
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.navigation.tabs.DashboardTab
import com.garmenix.project.ui.screens.user.PinSetupStatus
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.type
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.koin.mp.KoinPlatform.getKoin
import stubs.supabase.str

/**
 * Profile > Store Management > switch, into a store whose staff member is the only user this device stores for it (one
 * row is stored per user, and the owner's is under the other store), through the program's screens and models as Koin
 * joins them against the stand-in.
 */
class StoreSwitchOwnerTest : StubProgramTest() {
    @Test
    fun `a switch keeps the signed-in owner, with the owner's role of the new store, and the dashboard in its tab`() = runBlocking {
        getKoin().get<AuthenticationRepository>()
            .signUp(BusinessDomain(name = "CBD", contactEmail = "owner@example.com", contactFirstName = "Wanjiru"), "secret-123", null)
        val auth = getKoin().get<AuthenticationScreenModel>()
        auth.onAction(AuthenticationAction.OnSignInClick("owner@example.com", "secret-123"))
        // Waits until the authentication model reports both a login and the user id. That id
        // becomes the owner's userId in every later row.
        val ownerId = withTimeout(10_000) { auth.state.first { it.isLoggedIn && it.currentUserId != null } }.currentUserId!!
        val business = getKoin().get<BusinessScreenModel>()
        val users = getKoin().get<UserScreenModel>()
        // Add store, as the stores screen's dialog does it.
        business.onAction(BusinessAction.CreateBusiness(BusinessDomain(name = "Westlands", ownerId = ownerId), {
            business.state.value.newlyCreatedBusiness?.let { users.onAction(UserAction.RegisterOwnerMembership(it.businessId, UserDomain(userId = ownerId, businessId = it.businessId, firstName = "Wanjiru", roleId = ""))) }
        }, null))
        val added = withTimeout(10_000) { business.state.first { it.newlyCreatedBusiness != null } }.newlyCreatedBusiness!!
        val westlands = added.businessId
        // The switch's membership sync needs the owner's role of the added store.
        suspend fun stored(table: String) = withTimeout(10_000) { while (stub.store.rows(table).none { it.str("business_id") == westlands }) delay(50) }
        stored("roles")
        business.onAction(BusinessAction.HandleSwitchingActiveBusiness(added) {})
        // The switch's membership row is awaited before the store ids and roles are read from the
        // stub.
        stored("business_memberships")
        // Maps each store's id to its OWNER role id as the stub stores them. getValue below throws
        // if the added store has none, while ownerRoles[cbd] is compared as a nullable value.
        val ownerRoles = stub.store.rows("roles").filter { it.str("role_name") == "OWNER" }.associate { it.str("business_id") to it.str("role_id")!! }
        val cbd = stub.store.rows("businesses").single { it.str("name") == "CBD" }.str("business_id")!!
        business.onAction(BusinessAction.GetAllBusinesses(ownerId))
        // Waits until the added store is active and both listed stores carry a membership role id.
        // This ensures the UI switch below starts from the added store.
        withTimeout(10_000) { business.state.first { s -> s.businessId == westlands && s.businesses.count { it.membershipRoleId != null } == 2 } }

        // This device stores the owner under Westlands, and CBD's staff member.
        val t0 = OraClock.now()
        // Adds local rows: a STAFF role and a staff user for the first store, and the owner under
        // the added store with that store's OWNER role. The owner has no local row for the first
        // store.
        getKoin().get<RoleLocalRepository>().insertRole(RoleDomain(roleId = "r-staff", businessId = cbd, roleName = DomainPredefinedRole.STAFF, createdAt = t0, lastUpdate = t0)).data()
        getKoin().get<UserLocalRepository>().insertUser(UserDomain(userId = "baraka", businessId = cbd, firstName = "Baraka", roleId = "r-staff")).data()
        val owner = UserDomain(userId = ownerId, businessId = westlands, firstName = "Wanjiru", roleId = ownerRoles.getValue(westlands))
        getKoin().get<UserLocalRepository>().insertUser(owner).data()
        // The wait below needs the observed owner to carry a PIN and a role of the added store, so
        // both actions run before it.
        users.onAction(UserAction.ObserveUser(ownerId, westlands))
        users.onAction(UserAction.CreatePinForUser(owner, "1111"))
        withTimeout(10_000) { users.state.first { it.pinSetupStatus == PinSetupStatus.Saved && it.currentActiveUser?.pin != null && it.userRole?.businessId == westlands } }

        val shell = Shell()
        // Assigned from inside composition, so it is usable only after the scene first composes.
        lateinit var root: Navigator
        // The scene is created on Dispatchers.Main, matching the context it composes in, and is
        // closed on Main at the end.
        val scene = withContext(Dispatchers.Main) {
            ImageComposeScene(1400, 900, coroutineContext = Dispatchers.Main) {
                // The shell sits beneath the management screen, so returning to the shell after
                // the switch leaves a one-item stack, as asserted below.
                Navigator(listOf(shell, BusinessManagementScreen())) { root = it; CompositionLocalProvider(LocalRootNavigator provides it) { CurrentScreen() } }
            }
        }
        // Labels are matched in the rendered UI: pick the first store, confirm the switch, enter
        // the PIN saved above, then verify.
        scene.click("CBD")
        scene.click("Switch to CBD")
        scene.type("PIN", "1111")
        scene.click("Verify")
        // Renders until the navigator's top item is this very shell and the active user belongs to
        // the first store.
        scene.renderUntil { root.lastItem === shell && users.state.value.currentActiveUser?.businessId == cbd }
        // The Dashboard loads CBD's users meanwhile.
        scene.renderFor(2_000)

        val state = users.state.value
        // The owner stays the active user in the first store, with that store's OWNER role, rather
        // than becoming the staff user stored locally for it.
        assertEquals(listOf(ownerId, cbd, ownerRoles[cbd]), listOf(state.currentActiveUser?.userId, state.currentActiveUser?.businessId, state.userRole?.roleId))
        assertEquals(listOf<Screen>(shell), root.items)
        // The shell must show the Dashboard tab after the switch.
        assertEquals(DashboardTab, shell.tabs.current)
        withContext(Dispatchers.Main) { scene.close() }
    }
}
