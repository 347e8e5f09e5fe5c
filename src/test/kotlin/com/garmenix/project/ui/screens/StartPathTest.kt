package com.garmenix.project.ui.screens

import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.app.initKoin
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.access.AccessDeniedScreen
import com.garmenix.project.ui.screens.dashboard.DashboardScreen
import com.garmenix.project.ui.screens.kds.KitchenDisplayScreen
import com.garmenix.project.ui.screens.orders.OrderScreen
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.ui.screens.authentication.SignInScreen
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.navigation.NavigationPage
import com.garmenix.project.ui.screens.onboarding.OnboardingIntroScreen
import java.net.URI
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertIs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform.getKoin
import stubs.supabase.startSupabaseStub

/** The start path as Main joins it (initKoin, then SplashScreen's initializeApp), against the backend stand-in. */
class StartPathTest {
    private val savedHome = System.getProperty("user.home")
    private val started = lazy {
        startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile()).also {
            System.setProperty("user.home", createTempDirectory("ora-home").toString())
            System.setProperty("SUPABASE_URL", it.url)
            System.setProperty("SUPABASE_ANON_KEY", "stand-in-anon-key")
            System.setProperty("ora.network.probe.port", URI(it.url).port.toString())
            initKoin()
        }
    }
    private val stub by started

    @AfterTest
    fun stop() {
        if (!started.isInitialized()) return
        stopKoin()
        stub.stop()
        System.setProperty("user.home", savedHome)
        listOf("SUPABASE_URL", "SUPABASE_ANON_KEY", "ora.network.probe.port").forEach(System::clearProperty)
    }

    private suspend fun CoroutineScope.startScreen(): Screen = with(getKoin()) {
        initializeApp(get(), get(), get(), get(), get(), get())
    }

    @Test
    fun `a first start shows the intro, then sign-in, and a signed-in owner opens the main shell`() = runBlocking<Unit> {
        stub.url
        assertIs<OnboardingIntroScreen>(startScreen())
        getKoin().get<OnboardingPreferenceManager>().markIntroSeen()
        assertIs<SignInScreen>(startScreen())

        val accounts = getKoin().get<AuthenticationRepository>()
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        accounts.signIn("owner@example.com", "secret-123")
        // What SignInScreen's effects do next: load the user's businesses and select the only one.
        val business = getKoin().get<BusinessScreenModel>()
        business.onAction(BusinessAction.InitializeFromPreferences(accounts.getCurrentUserId()!!))
        val shops = withTimeout(10_000) { business.state.first { it.businessesFetched } }.businesses
        business.onAction(BusinessAction.SelectBusinessFromList(shops.single().businessId))
        withTimeout(10_000) { business.state.first { it.businessId != null } }
        assertIs<NavigationPage>(startScreen())
    }

    @Test
    fun `the main shell opens on the first section that the role may see`() {
        val gate = AccessManagerUseCase()
        fun startFor(role: DomainPredefinedRole, privileges: DomainPrivileges) =
            gate.getDefaultScreen(RoleDomain(roleName = role, privileges = privileges))
        assertIs<DashboardScreen>(startFor(DomainPredefinedRole.OWNER, DomainPrivileges()))
        assertIs<OrderScreen>(startFor(DomainPredefinedRole.STAFF, DomainPrivileges(ordersView = true, manageKitchen = true)))
        assertIs<KitchenDisplayScreen>(startFor(DomainPredefinedRole.STAFF, DomainPrivileges(manageKitchen = true)))
        assertIs<AccessDeniedScreen>(startFor(DomainPredefinedRole.STAFF, DomainPrivileges()))
    }
}
