/*
 * Loads the owner into a user model whose local fakes answer getUserById with that owner and
 * getRoleById with the owner's role. It then signs a different account, "staff", in through an
 * authentication model built on the same user model with wipesLocalData set. The test passes only
 * if that sign-in leaves the shared user model with no active user and no role. The owner's
 * identity must not carry over to the next account.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.user.UserAction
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

/** On a device where the owner worked, a staff member signs in: the shared user model must not keep the owner as the active user. */
@OptIn(ExperimentalCoroutinesApi::class)
class StaffSignInAfterOwnerTest {
    private val owner = UserDomain(userId = "owner", businessId = "b1", firstName = "Amina", roleId = "r-owner")

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `after the staff member signs in, the owner is no longer the active user and their role is gone`() = runBlocking {
        // The same monitor goes to both models, so they share one view of connectivity.
        val network = NetworkMonitor()
        val users = userModel(
            network,
            userLocal = fake { name -> if (name == "getUserById") DataResult.Success(owner) else null },
            roleLocal = fake { name -> if (name == "getRoleById") DataResult.Success(RoleDomain(roleId = "r-owner", businessId = "b1")) else null },
        )
        // The owner worked on this device.
        users.onAction(UserAction.ObserveUser("owner", "b1"))
        // Waits for the owner to become active first. Without this wait, the null checks below
        // could pass only because the owner was never loaded.
        assertEquals("owner", withTimeout(5_000) { users.state.first { it.currentActiveUser != null } }.currentActiveUser?.userId)

        // The owner's local data is wiped for the other account.
        val auth = signingInModel(network, users, "staff", wipesLocalData = true)
        auth.onAction(AuthenticationAction.OnSignInClick("juma@example.com", "staff-pass-1"))
        // The user model is checked only after this state appears, so the checks do not read it
        // partway through sign-in.
        withTimeout(5_000) { auth.state.first { it.isLoggedIn && it.currentUserId == "staff" } }

        assertNull(users.state.value.currentActiveUser)
        assertNull(users.state.value.userRole)
    }
}
