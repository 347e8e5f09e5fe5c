/*
 * Checks that UserScreenModel reads a member's role from the local role store at each switch or
 * observe, rather than keeping the role it held before. The local repositories are fakes that
 * answer one method by name and return values held in local vars. The tests reassign those vars
 * between steps, so each lookup sees the current value. The first test switches to a member, away,
 * and back after the stored role has changed. The second observes a member whose stored role is
 * null.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.authentication.fake
import com.garmenix.project.ui.screens.authentication.userModel
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

/** The owner changes a member's role in Team; the next operator switch to that member takes the new role. */
@OptIn(ExperimentalCoroutinesApi::class)
class SwitchUserRoleTest {
    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `a switch to a member reads the role Team saved last, not the one cached before`() = runBlocking {
        var storedRole = RoleDomain(roleId = "r-juma", businessId = "b1", roleName = DomainPredefinedRole.STAFF)
        // The lambda answers getRoleById with whatever storedRole holds at call time, and returns
        // null for any other method name.
        val users = userModel(
            NetworkMonitor(),
            roleLocal = fake { name -> if (name == "getRoleById") DataResult.Success(storedRole) else null },
        )
        val juma = UserDomain(userId = "juma", businessId = "b1", roleId = "r-juma")
        val owner = UserDomain(userId = "owner", businessId = "b1", roleId = "r-owner")
        // The helper sends SwitchUser and waits until the new user is active and loading has
        // ended, so that switch's role lookup has finished before the next step.
        suspend fun switchTo(user: UserDomain) {
            users.onAction(UserAction.SwitchUser(user))
            withTimeout(5_000) { users.state.first { it.currentActiveUser?.userId == user.userId && !it.isLoading } }
        }

        switchTo(juma)
        // Switching away first means the return switch cannot reuse a role still held for the user
        // who is already active.
        switchTo(owner)
        // Team writes the edited role to the local store under the same role id.
        storedRole = storedRole.copy(roleName = DomainPredefinedRole.MANAGER)
        switchTo(juma)

        // MANAGER shows the role was read again at the switch; a cached role would still be STAFF.
        assertEquals(DomainPredefinedRole.MANAGER, users.state.value.userRole?.roleName)
    }

    @Test
    fun `a member whose role is not stored yet does not take the owner's role from the user before`() = runBlocking {
        var storedUser = UserDomain(userId = "owner", businessId = "b1", roleId = "r-owner")
        var storedRole: RoleDomain? = RoleDomain(roleId = "r-owner", businessId = "b1", roleName = DomainPredefinedRole.OWNER)
        val users = userModel(
            NetworkMonitor(),
            userLocal = fake { name -> if (name == "getUserById") DataResult.Success(storedUser) else null },
            roleLocal = fake { name -> if (name == "getRoleById") DataResult.Success(storedRole) else null },
        )
        users.onAction(UserAction.ObserveUser("owner", "b1"))
        // The test waits until the owner's role is loaded, so the next observe has a role from the
        // previous user that it must not keep.
        withTimeout(5_000) { users.state.first { it.userRole?.roleId == "r-owner" } }

        storedUser = UserDomain(userId = "juma", businessId = "b1", roleId = "r-juma")
        // With no role stored for the member, getRoleById answers Success with null data.
        storedRole = null
        users.onAction(UserAction.ObserveUser("juma", "b1"))
        withTimeout(5_000) { users.state.first { it.currentActiveUser?.userId == "juma" } }

        // userRole must be null, not the owner's role left over from the previous observe.
        assertNull(users.state.value.userRole)
    }
}
