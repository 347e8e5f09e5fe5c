/*
 * Runs the program's start path against a local Supabase server set up by startStubProgram, asking
 * initializeApp after each step which screen a start would open. The first test carries one owner
 * from the intro through sign-in, the choice between two shops, the main shell and a cash sale
 * pushed to the backend. It ends, with the server stopped, on a second shop that has no local
 * data. These steps share Koin state, so they depend on their order. The other two tests check the
 * app-lock rule and the default screen per role without starting the program.
 */
package com.garmenix.project.ui.screens

import cafe.adriel.voyager.core.screen.Screen
import com.garmenix.project.data.repositories.remote.startStubProgram
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.models.authentication.AuthSettingsDomain
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.repositories.sqldelight.BusinessLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.DomainPrivileges
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.access.AccessDeniedScreen
import com.garmenix.project.ui.screens.dashboard.DashboardScreen
import com.garmenix.project.ui.screens.kds.KitchenDisplayScreen
import com.garmenix.project.ui.screens.orders.OrderScreen
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.authentication.SignInScreen
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessSelectionScreen
import com.garmenix.project.ui.screens.composables.navigation.NavigationPage
import com.garmenix.project.ui.screens.onboarding.OnboardingIntroScreen
import com.garmenix.project.ui.screens.sync.BootstrapSyncScreen
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform.getKoin
import stubs.supabase.str

/**
 * The start path as Main joins it (initKoin, then SplashScreen's initializeApp), against the backend stand-in.
 * One Koin-run program per test JVM: clientModule reads SUPABASE_URL once, when it is first loaded.
 */
class StartPathTest {
    /**
     * Read before the program starts, so stop can restore user.home afterwards.
     */
    private val savedHome = System.getProperty("user.home")
    /**
     * Lazy, so only a test that touches stub starts the program and its Koin context; started lets
     * stop tell whether that happened.
     */
    private val started = lazy { startStubProgram() }
    private val stub by started

    @AfterTest
    fun stop() {
        // A test that never started the program has nothing to stop.
        if (!started.isInitialized()) return
        stopKoin()
        stub.stop()
        System.setProperty("user.home", savedHome)
        // Clears the backend URL, key and probe-port properties, so they do not carry into a later
        // test.
        listOf("SUPABASE_URL", "SUPABASE_ANON_KEY", "ora.network.probe.port").forEach(System::clearProperty)
    }

    /**
     * Resolves initializeApp's six dependencies from Koin and returns the screen a start would
     * show at this point.
     */
    private suspend fun CoroutineScope.startScreen(): Screen = with(getKoin()) {
        initializeApp(get(), get(), get(), get(), get(), get())
    }

    /** Registers an owner with a first business (and a second shop that the backend holds), then signs in through SignInScreen's form. */
    private suspend fun signInOwnerOfTwoShops(email: String) {
        getKoin().get<AuthenticationRepository>()
            .signUp(BusinessDomain(name = "Duka", contactEmail = email, contactFirstName = "Amina"), "secret-123", null)
        // Sign-up creates the first business, and its single row supplies the owner id.
        val ownerId = stub.store.rows("businesses").single().str("owner_id")!!
        // The second shop, its OWNER role and the owner's membership go straight into the
        // backend's store, so this device learns of them only from the backend.
        stub.store.write {
            insert("businesses", buildJsonObject { put("business_id", "shop-2"); put("name", "Duka Two"); put("owner_id", ownerId) })
            insert("roles", buildJsonObject { put("role_id", "shop-2-owner"); put("business_id", "shop-2"); put("role_name", "OWNER") })
            insert("business_memberships", buildJsonObject { put("user_id", ownerId); put("business_id", "shop-2"); put("role_id", "shop-2-owner") })
        }
        val auth = getKoin().get<AuthenticationScreenModel>()
        auth.onAction(AuthenticationAction.OnSignInClick(email, "secret-123"))
        // Waits up to 10 seconds for the sign-in to show a logged-in user with an id.
        withTimeout(10_000) { auth.state.first { it.isLoggedIn && it.currentUserId != null } }
    }

    @Test
    fun `a first start shows the intro, then sign-in, an owner of two shops chooses one, the main shell opens, a sale syncs up, and offline the other shop waits on its first download`() = runBlocking<Unit> {
        // Touching stub starts the program, and with it Koin, before getKoin is first called.
        stub.url
        assertIs<OnboardingIntroScreen>(startScreen())
        // Once the intro is marked as seen, the next start goes to sign-in.
        getKoin().get<OnboardingPreferenceManager>().markIntroSeen()
        assertIs<SignInScreen>(startScreen())

        // This device has chosen neither shop yet.
        signInOwnerOfTwoShops("owner@example.com")
        // Two shops and no choice on this device send a start to shop selection.
        assertIs<BusinessSelectionScreen>(startScreen())

        // Choosing a shop opens the main shell on the next start.
        val business = getKoin().get<BusinessScreenModel>()
        // Picks the shop by name from the list the model loaded after sign-in.
        val shop = business.state.value.businesses.first { it.name == "Duka" }.businessId
        business.onAction(BusinessAction.SelectBusinessFromList(shop))
        // Waits until the choice reaches the model's state before asking for the start screen
        // again.
        withTimeout(10_000) { business.state.first { it.businessId == shop } }
        assertIs<NavigationPage>(startScreen())

        // A cash sale saved by the catalog reaches the backend on the next sync push.
        val orderId = "order-1"
        val sale = OrderDomain(
            orderId = orderId, businessId = shop, userId = "cashier", customerName = "Walk-in",
            items = listOf(OrderItemDomain(businessId = shop, id = "item-1", orderId = orderId, productItemId = "p1", name = "Tea", quantity = 2.0, price = 50.0, totalPrice = 100.0)),
            totalAmount = 100.0, status = OrderStatus.COMPLETED,
            payment = listOf(PaymentDomain(paymentId = "pay-1", orderId = orderId, businessId = shop, totalAmount = 100, paidAmount = 100, method = PaymentMethod.CASH, status = PaymentStatus.COMPLETED)),
        )
        // Saves the order and its payment through the catalog model, as a checkout does.
        getKoin().get<CatalogScreenModel>().updateOrderWithPaymentsSync(sale, showLoading = false)

        // The push is skipped while the first workspace sync holds the sync lock, so it is tried again as the program does.
        fun pushed() = stub.store.rows("orders").filter { it.str("order_id") == orderId }
        fun pushedPayments() = stub.store.rows("payments").filter { it.str("payment_id") == "pay-1" }
        withTimeout(20_000) {
            // Pushes every 200 ms, for up to 20 seconds, until both the order row and its payment
            // row appear upstream.
            while (pushed().isEmpty() || pushedPayments().isEmpty()) getKoin().get<SyncEngine>().pushPendingChanges(shop).also { delay(200) }
        }

        assertEquals(listOf("COMPLETED"), pushed().map { it.str("status") })
        assertEquals(listOf(orderId), pushedPayments().map { it.str("order_id") })
        // After the push, no order of this shop is left unsynced on the device.
        assertTrue(getKoin().get<OrderLocalRepository>().getUnsyncedOrders(shop).let { it is DataResult.Success && it.data.isEmpty() })

        // Offline, the other shop, with nothing on this device yet, waits on its first download.
        // The stand-in stops first, so no read of the shop started by the choice can store it again after the delete.
        stub.stop()
        business.onAction(BusinessAction.SelectBusinessFromList("shop-2"))
        withTimeout(10_000) { business.state.first { it.businessId == "shop-2" } }
        // Deleting the shop's local row leaves the device with nothing for it, so the start must
        // wait on BootstrapSyncScreen for a first download.
        getKoin().get<BusinessLocalRepository>().deleteBusiness("shop-2")
        assertIs<BootstrapSyncScreen>(startScreen())
    }

    @Test
    fun `the app lock holds a start when the PIN is asked on open, or on resume once the lock timeout has passed`() = runBlocking<Unit> {
        var lastUnlock: String? = null
        // Every method of this proxy returns a flow of lastUnlock's value at call time, so the
        // lines below can move the last unlock without rebuilding the proxy.
        val preferences = Proxy.newProxyInstance(AppPreferenceManager::class.java.classLoader, arrayOf(AppPreferenceManager::class.java)) { _, _, _ ->
            flowOf(lastUnlock)
        } as AppPreferenceManager
        fun state(settings: AuthSettingsDomain) = AuthenticationUiState(authSettings = settings)

        // With default settings, no unlock is asked for.
        assertFalse(shouldRequireAppUnlockOnLaunch(state(AuthSettingsDomain()), preferences))
        assertTrue(shouldRequireAppUnlockOnLaunch(state(AuthSettingsDomain(requirePinOnAppOpen = true)), preferences))
        val onResume = state(AuthSettingsDomain(requirePinOnAppResume = true, appLockTimeoutMinutes = 5))
        // The last unlock, stored as epoch milliseconds in a string, was one minute ago, inside
        // the 5-minute timeout, so no unlock is asked for.
        lastUnlock = (OraClock.now().toEpochMilliseconds() - 60_000).toString()
        assertFalse(shouldRequireAppUnlockOnLaunch(onResume, preferences))
        // Six minutes ago is past the 5-minute timeout, so the unlock is asked for.
        lastUnlock = (OraClock.now().toEpochMilliseconds() - 6 * 60_000).toString()
        assertTrue(shouldRequireAppUnlockOnLaunch(onResume, preferences))
    }

    @Test
    fun `the main shell opens on the first section that the role may see`() {
        val gate = AccessManagerUseCase()
        fun startFor(role: DomainPredefinedRole, privileges: DomainPrivileges) =
            gate.getDefaultScreen(RoleDomain(roleName = role, privileges = privileges))
        // The owner opens on the dashboard even with no privilege flags set.
        assertIs<DashboardScreen>(startFor(DomainPredefinedRole.OWNER, DomainPrivileges()))
        // With both orders and kitchen rights, orders comes first; with kitchen alone the kitchen
        // display opens, and with no rights access is denied.
        assertIs<OrderScreen>(startFor(DomainPredefinedRole.STAFF, DomainPrivileges(ordersView = true, manageKitchen = true)))
        assertIs<KitchenDisplayScreen>(startFor(DomainPredefinedRole.STAFF, DomainPrivileges(manageKitchen = true)))
        assertIs<AccessDeniedScreen>(startFor(DomainPredefinedRole.STAFF, DomainPrivileges()))
    }

}
