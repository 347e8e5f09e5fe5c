package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.authentication.AuthenticateDomain
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import java.lang.reflect.Proxy
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/** On a device where the owner worked, a staff member signs in: the shared user model must not keep the owner as the active user. */
@OptIn(ExperimentalCoroutinesApi::class)
class StaffSignInAfterOwnerTest {
    private val owner = UserDomain(userId = "owner", businessId = "b1", firstName = "Amina", roleId = "r-owner")

    /** Answers [answer] by method name, else booleans read false, read* streams give null, observe* are empty, the rest null. */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name) ?: when {
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.name.startsWith("read") -> flowOf(null)
                method.name.startsWith("observe") || method.name.startsWith("watch") -> emptyFlow<Nothing>()
                else -> null
            }
        } as T

    @BeforeTest
    fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        System.setProperty("ora.network.probe.host", "127.0.0.1")
        System.setProperty("ora.network.probe.port", ServerSocket(0).use { it.localPort }.toString())
    }

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `after the staff member signs in, the owner is no longer the active user and their role is gone`() = runBlocking {
        val network = NetworkMonitor()
        val userPreferences = fake<PreferenceRepository> { name ->
            when (name) {
                "getThemeMode" -> emptyFlow<Nothing>()
                "readAutoUpdatePaused", "readProductQuickLookEnabled" -> flowOf(false)
                else -> null
            }
        }
        val users = UserScreenModel(
            fake(),
            fake { name -> if (name == "getUserById") DataResult.Success(owner) else null },
            fake(),
            fake { name -> if (name == "getRoleById") DataResult.Success(RoleDomain(roleId = "r-owner", businessId = "b1")) else null },
            fake(), userPreferences, fake(), fake(), fake(), FieldValidationUseCase(), fake(), network,
        )
        // The owner worked on this device.
        users.onAction(UserAction.ObserveUser("owner", "b1"))
        assertEquals("owner", withTimeout(5_000) { users.state.first { it.currentActiveUser != null } }.currentActiveUser?.userId)

        val auth = AuthenticationScreenModel(
            authenticationRepository = fake { name ->
                when (name) {
                    "awaitReady" -> Unit
                    "signIn" -> DataResult.Success(AuthenticateDomain(true, "Signed in"))
                    "getCurrentUserId" -> "staff"
                    else -> null
                }
            },
            preferenceRepository = fake(),
            authSettingsGateway = fake(),
            sessionTimeoutMonitor = fake(),
            roleRepository = fake(),
            fieldValidationUseCase = FieldValidationUseCase(),
            retryManager = fake(),
            networkMonitor = network,
            // The owner's local data is wiped for the other account.
            sessionDataWiper = fake { name -> if (name == "prepareForSignIn") true else null },
            signedInReporter = fake(),
            syncEngine = fake(),
            userScreenModel = users,
            businessScreenModel = BusinessScreenModel(
                fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), fake(), network,
            ),
            businessLocalRepository = fake(),
            analyticsTracker = fake(),
            connectionChecker = fake(),
            referralRepository = fake(),
            deviceSessionReporter = fake { name -> if (name == "getSignedOut") MutableSharedFlow<Unit>() else null },
        )
        auth.onAction(AuthenticationAction.OnSignInClick("juma@example.com", "staff-pass-1"))
        withTimeout(5_000) { auth.state.first { it.isLoggedIn && it.currentUserId == "staff" } }

        assertNull(users.state.value.currentActiveUser)
        assertNull(users.state.value.userRole)
    }
}
