/*
 * Renders ScreenAccessGate for MANAGE_BUSINESS inside a Voyager Navigator on an offscreen
 * ImageComposeScene. The test checks which screen stays on the stack after the active user is
 * cleared. An owner and a staff member are stored in the local database, and the model observes
 * the owner and fetches both users. ClearState is then sent, and the state snapshot taken right
 * after it is handed to the gate. After a few frames the navigator must still show the stores
 * screen, and the gate must have composed its content.
 */
package com.garmenix.project.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.ImageComposeScene
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.RoleLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.UserLocalRepositoryImpl
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.authentication.userModel
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserUiState
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

/**
 * Profile > Stores > switch, from a store whose staff member is listed before the owner: the switch clears the active
 * user, and the stores screen's gate must keep judging the signed-in owner instead of sending the stack to the staff
 * member's screen.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class StoreSwitchGateTest : LocalDatabaseTest() {
    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun resetMain() = Dispatchers.resetMain()

    /** The gate as BusinessManagementScreen holds it. */
    private class StoresScreen(val userState: UserUiState) : Screen {
        // This is set inside the gate's content lambda, so it becomes true only if the gate let
        // that content compose.
        var shown = false

        @Composable
        override fun Content() = ScreenAccessGate(LocalNavigator.currentOrThrow, userState, AccessManagerUseCase(), AccessAction.MANAGE_BUSINESS) {
            shown = true
        }
    }

    @Test
    fun `switching away from a store with staff keeps the owner on the stores screen`() = runBlocking {
        val roles = RoleLocalRepositoryImpl(factory)
        val userLocal = UserLocalRepositoryImpl(factory)
        roles.insertRole(RoleDomain(roleId = "r-owner", businessId = biz, roleName = DomainPredefinedRole.OWNER, createdAt = t0, lastUpdate = t0)).data()
        roles.insertRole(RoleDomain(roleId = "r-staff", businessId = biz, roleName = DomainPredefinedRole.STAFF, createdAt = t0, lastUpdate = t0)).data()
        userLocal.insertUser(UserDomain(userId = "owner", businessId = biz, firstName = "Wanjiru", roleId = "r-owner")).data()
        userLocal.insertUser(UserDomain(userId = "baraka", businessId = biz, firstName = "Baraka", roleId = "r-staff")).data()
        val users = userModel(NetworkMonitor(), userLocal = userLocal, roleLocal = roles)
        users.onAction(UserAction.ObserveUser("owner", biz))
        users.onAction(UserAction.FetchUsers(biz))
        // Both users and the owner recorded as currentOwner must be in state before the clear that
        // follows.
        withTimeout(5_000) { users.state.first { it.usersList.size == 2 && it.currentOwner?.userId == "owner" } }

        // What the switch does once the other store is stored as active (BusinessManagementScreenContent.onSwitchBusiness).
        users.onAction(UserAction.ClearState)
        // The snapshot is taken right after ClearState without waiting, and the screen keeps this
        // one value for every render.
        val stores = StoresScreen(users.state.value)
        var navigator: Navigator? = null
        // The Navigator starts with the stores screen as its only item and hands itself to the
        // callback, so the stack can be checked after rendering.
        val scene = ImageComposeScene(800, 600) { Navigator(stores) { navigator = it; CurrentScreen() } }
        // Several frames give any navigation the gate starts time to apply before the stack is
        // checked.
        repeat(3) { scene.render(System.nanoTime()) }
        scene.close()

        // assertSame requires the very same instance on top of the stack, so any replace or push
        // the gate made would fail here.
        assertSame(stores, navigator?.lastItem)
        assertTrue(stores.shown)
    }
}
