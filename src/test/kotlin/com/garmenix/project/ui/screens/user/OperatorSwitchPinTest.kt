/*
 * Drives UserScreenModel over the local database from LocalDatabaseTest to check the operator
 * switch. Roles and users are inserted directly through the local repositories. The model is then
 * told to observe the owner and fetch the business's users, and the test waits on the state flow
 * until both have landed. enterPin stands in for PIN entry: it sends SwitchUser only when the PIN
 * verifies against the targeted member's stored hash, so a wrong PIN leaves the active operator
 * unchanged. The second test checks that reselecting the already active user closes the operator
 * picker and saves the operator id once.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.RoleLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.UserLocalRepositoryImpl
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.ui.screens.authentication.userModel
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

/**
 * Profile -> Switch user: the member is picked from the business's stored users, their PIN is checked as the PIN gate
 * does (against the hash stored with the member), and the switch makes them the active operator with their role.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class OperatorSwitchPinTest : LocalDatabaseTest() {
    /**
     * This instance is shared by enterPin and the setup, so hashes are made and checked by the
     * same FieldValidationUseCase.
     */
    private val validate = FieldValidationUseCase()

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun resetMain() = Dispatchers.resetMain()

    /** What UserSwitchPinGate / PinVerificationDialog do with the entered PIN. */
    private fun UserScreenModel.enterPin(pin: String) {
        // A TargetUserSwitch action must come first. Without a picked member, the helper fails the
        // test rather than silently doing nothing.
        val target = state.value.targetUser ?: error("no member picked")
        val stored = target.pin
        // A member with no stored PIN can never be switched to here. A wrong PIN sends no action
        // at all, so the state stays as it was.
        if (stored != null && validate.verifyPin(pin, stored)) onAction(UserAction.SwitchUser(target))
    }

    @Test
    fun `the member's PIN makes them the active operator with their role, a wrong PIN is refused`() = runBlocking {
        val roles = RoleLocalRepositoryImpl(factory)
        val userLocal = UserLocalRepositoryImpl(factory)
        roles.insertRole(RoleDomain(roleId = "r-owner", businessId = biz, roleName = DomainPredefinedRole.OWNER, createdAt = t0, lastUpdate = t0)).data()
        roles.insertRole(RoleDomain(roleId = "r-staff", businessId = biz, roleName = DomainPredefinedRole.STAFF, createdAt = t0, lastUpdate = t0)).data()
        // setPin validates the entry and returns the hash as untyped data, hence the cast. The
        // owner gets a hash of a different PIN, so only the member's PIN opens the switch to the
        // member.
        val pin = validate.setPin("4821").data() as String
        userLocal.insertUser(UserDomain(userId = "owner", businessId = biz, firstName = "Amina", roleId = "r-owner", pin = validate.hashPin("1357"))).data()
        userLocal.insertUser(UserDomain(userId = "juma", businessId = biz, firstName = "Juma", roleId = "r-staff", pin = pin)).data()
        val users = userModel(NetworkMonitor(), userLocal = userLocal, roleLocal = roles)
        users.onAction(UserAction.ObserveUser("owner", biz))
        users.onAction(UserAction.FetchUsers(biz))
        // The observe and fetch actions update state asynchronously and in no fixed order, so the
        // test waits up to five seconds for both results together.
        val listed = withTimeout(5_000) { users.state.first { it.usersList.size == 2 && it.currentActiveUser?.userId == "owner" } }

        users.onAction(UserAction.TargetUserSwitch(listed.usersList.single { it.userId == "juma" }))
        // With one digit wrong, verifyPin fails and nothing is dispatched. That is why the check
        // right after can read the state at once without waiting.
        users.enterPin("4822")
        assertEquals("owner", users.state.value.currentActiveUser?.userId)

        users.enterPin("4821")
        // The switch is asynchronous, so the test waits for the new operator and then checks that
        // the role loaded is the staff role linked by roleId.
        val switched = withTimeout(5_000) { users.state.first { it.currentActiveUser?.userId == "juma" } }
        assertEquals(DomainPredefinedRole.STAFF, switched.userRole?.roleName)
    }

    @Test
    fun `picked from the operator picker with her PIN, the user already active closes it and becomes the operator`() = runBlocking {
        // This list is passed into userModel, and the test filters it by call name. Every read and
        // clear is synchronized because entries may be added from other coroutines.
        val calls = mutableListOf<String>()
        val userLocal = UserLocalRepositoryImpl(factory)
        userLocal.insertUser(UserDomain(userId = "owner", businessId = biz, firstName = "Amina", roleId = "r-owner", pin = validate.hashPin("2580"))).data()
        val users = userModel(NetworkMonitor(), calls, userLocal = userLocal, roleLocal = RoleLocalRepositoryImpl(factory))
        users.onAction(UserAction.ObserveUser("owner", biz))
        // The test also waits for !isLoading, so the observe work has finished before the picker
        // opens and the log is cleared.
        val owner = withTimeout(5_000) { users.state.first { it.currentActiveUser?.userId == "owner" && !it.isLoading } }.currentActiveUser!!
        users.onAction(UserAction.ToggleOperatorSelectionDialog(true))
        // Clearing here drops the calls made while observing the owner, so the final check counts
        // only the ones caused by the reselect.
        synchronized(calls) { calls.clear() }

        users.onAction(UserAction.TargetUserSwitch(owner))
        users.enterPin("2580")

        withTimeout(5_000) { users.state.first { !it.showOperatorSelectionDialog } }
        // Exactly one saveActiveOperatorId call is expected from reselecting the active user, not
        // zero and not a duplicate.
        assertEquals(listOf("saveActiveOperatorId"), synchronized(calls) { calls.filter { it == "saveActiveOperatorId" } })
    }
}
