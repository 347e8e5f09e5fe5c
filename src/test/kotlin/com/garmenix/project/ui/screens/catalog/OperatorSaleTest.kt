/*
 * Runs a sale through the program's real objects, resolved from Koin over the stub set up by
 * StubProgramTest. An owner is signed up and signed in, the one business is selected, and a staff
 * role and staff user are written locally. The user model then switches to that staff user. The
 * Catalog tab is rendered offscreen and Start Selling is clicked. The stored order must carry the
 * staff user's id, not the owner's.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.remote.StubProgramTest
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.Shell
import com.garmenix.project.ui.click
import com.garmenix.project.ui.renderUntil
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.koin.mp.KoinPlatform.getKoin
import stubs.supabase.str

/** Profile > Switch user to a staff member, then Catalog > Start Selling, through the program's screens and models as Koin joins them. */
class OperatorSaleTest : StubProgramTest() {
    @Test
    fun `an order started by a switched-in staff member is hers, not the signed-in owner's`() = runBlocking {
        // Sign-up goes through the repository, while sign-in goes through the screen model so its
        // state can be awaited.
        getKoin().get<AuthenticationRepository>()
            .signUp(BusinessDomain(name = "Baraka Mini Mart", contactEmail = "baraka@example.com", contactFirstName = "Baraka"), "secret-123", null)
        val auth = getKoin().get<AuthenticationScreenModel>()
        auth.onAction(AuthenticationAction.OnSignInClick("baraka@example.com", "secret-123"))
        withTimeout(10_000) { auth.state.first { it.isLoggedIn && it.currentUserId != null } }
        // Only one business has been signed up, so single reads its generated id from the stub's
        // table.
        val biz = stub.store.rows("businesses").single().str("business_id")!!
        val business = getKoin().get<BusinessScreenModel>()
        business.onAction(BusinessAction.SelectBusinessFromList(biz))
        // Waits until the business model reports the chosen business as current.
        withTimeout(10_000) { business.state.first { it.businessId == biz } }
        val t0 = OraClock.now()
        // createdAt and lastUpdate share one timestamp from OraClock, and privileges are the STAFF
        // role's defaults.
        getKoin().get<RoleLocalRepository>().insertRole(RoleDomain(roleId = "r-staff", businessId = biz, roleName = DomainPredefinedRole.STAFF, privileges = DomainPredefinedRole.STAFF.defaultPrivileges, createdAt = t0, lastUpdate = t0)).data()
        val wanjiku = UserDomain(userId = "wanjiku", businessId = biz, firstName = "Wanjiku", roleId = "r-staff")
        getKoin().get<UserLocalRepository>().insertUser(wanjiku).data()
        val users = getKoin().get<UserScreenModel>()
        users.onAction(UserAction.SwitchUser(wanjiku))
        // Both the active user and the user's STAFF role must be set before the screen renders.
        // Otherwise the screen might start with the owner still active.
        withTimeout(10_000) { users.state.first { it.currentActiveUser?.userId == "wanjiku" && it.userRole?.roleName == DomainPredefinedRole.STAFF } }

        // The scene is created, and later closed, on Dispatchers.Main, the same context it is
        // given for recomposition.
        val scene = withContext(Dispatchers.Main) {
            ImageComposeScene(1400, 900, coroutineContext = Dispatchers.Main) {
                // The navigator starts at Shell(CatalogTab) and is provided as LocalRootNavigator,
                // so screens reading that local reach this navigator.
                Navigator(Shell(CatalogTab)) { CompositionLocalProvider(LocalRootNavigator provides it) { CurrentScreen() } }
            }
        }
        scene.click("Start Selling")
        val orders = getKoin().get<OrderLocalRepository>()
        // The predicate is not suspending, so each check blocks on the database query. Rendering
        // continues until an order exists.
        scene.renderUntil { runBlocking { orders.getOrdersByBusinessId(biz).data() }.isNotEmpty() }

        // Exactly one order, owned by the switched-in user.
        assertEquals(listOf("wanjiku"), orders.getOrdersByBusinessId(biz).data().map { it.userId })
        withContext(Dispatchers.Main) { scene.close() }
    }
}
