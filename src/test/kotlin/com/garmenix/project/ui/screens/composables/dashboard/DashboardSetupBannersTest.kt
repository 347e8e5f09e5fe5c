/*
 * Builds a signed-in shop through the app's Koin graph on the stub backend. It then renders the
 * Shell inside a root Voyager Navigator in an ImageComposeScene on Main. Three entry points are
 * clicked in turn: the "No inventory yet" banner, the "No categories set up" banner and the "Show
 * me" tip. The tab is set back to Dashboard between clicks. After each click the expected
 * destination must appear while the root navigator's last item is still the same Shell, so every
 * move stays inside the shell's tabs instead of pushing onto the root.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.data.repositories.remote.StubProgramTest
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.ui.click
import com.garmenix.project.ui.node
import com.garmenix.project.ui.Shell
import com.garmenix.project.ui.renderFor
import com.garmenix.project.ui.renderUntil
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessDefaultServiceSeeder
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.navigation.LocalRootNavigator
import com.garmenix.project.ui.screens.composables.navigation.tabs.DashboardTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.InventoryTab
import com.garmenix.project.ui.utils.ConfigUtils
import kotlin.test.Test
import kotlin.test.assertSame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import org.koin.mp.KoinPlatform.getKoin

/** A new shop's Dashboard, in the shell's root and tab navigators: its set-up banners and its categories tip open Inventory inside the tabs. */
class DashboardSetupBannersTest : StubProgramTest() {
    @Test
    fun `the set-up banners and the categories tip open inventory inside the tab navigator`() = runBlocking {
        // signUp creates the business row in the stub. Signing in then waits until the model is
        // logged in and has a user id.
        getKoin().get<AuthenticationRepository>()
            .signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        val auth = getKoin().get<AuthenticationScreenModel>()
        auth.onAction(AuthenticationAction.OnSignInClick("owner@example.com", "secret-123"))
        withTimeout(10_000) { auth.state.first { it.isLoggedIn && it.currentUserId != null } }
        val business = getKoin().get<BusinessScreenModel>()
        // single() requires the stub to hold exactly one businesses row, and its business_id
        // becomes the selected shop.
        val shop = stub.store.rows("businesses").single()["business_id"]!!.jsonPrimitive.content
        business.onAction(BusinessAction.SelectBusinessFromList(shop))
        // Later steps depend on the business model having switched to this shop, so the test waits
        // for its businessId.
        withTimeout(10_000) { business.state.first { it.businessId == shop } }
        // The default services that a store added from Store Management starts with are not inventory.
        getKoin().get<BusinessDefaultServiceSeeder>().seedDefaults(shop)
        // A week after the last tip, with the customers tip seen: the categories tip is next.
        getKoin().get<AppPreferenceManager>().run {
            saveWhatsNewLastCheckedVersion(ConfigUtils.appVersion)
            saveWhatsNewLastSeenDate("2026-01-01")
            saveFeatureTipShown(1L, "customers")
        }

        val shell = Shell()
        // root is assigned from the Navigator's content lambda during the first composition and is
        // only read after clicks.
        lateinit var root: Navigator
        // The scene is built on Main with Main as its coroutine context, so composition and the
        // test's tab changes run on the same dispatcher.
        val scene = withContext(Dispatchers.Main) {
            ImageComposeScene(1400, 900, coroutineContext = Dispatchers.Main) {
                // LocalRootNavigator hands the root navigator to screens inside, which is what the
                // sameness checks guard against them pushing onto.
                Navigator(shell) { root = it; CompositionLocalProvider(LocalRootNavigator provides it) { CurrentScreen() } }
            }
        }
        // Still there once the store's products have loaded.
        scene.renderFor(2_000)
        scene.click("No inventory yet")
        scene.renderUntil { shell.tabs.current == InventoryTab }
        // If the banner had pushed onto the root navigator, lastItem would no longer be the shell.
        assertSame(shell, root.lastItem)

        // The tab is switched on Main, the dispatcher the scene composes on.
        withContext(Dispatchers.Main) { shell.tabs.current = DashboardTab }
        scene.click("No categories set up")
        // The categories banner has no tab to check, so the test waits for a "Category groups"
        // node to appear.
        scene.renderUntil { scene.node("Category groups") != null }
        assertSame(shell, root.lastItem)

        withContext(Dispatchers.Main) { shell.tabs.current = DashboardTab }
        scene.click("Show me")
        scene.renderUntil { shell.tabs.current == InventoryTab }
        assertSame(shell, root.lastItem)
        // The scene is closed on Main, where it was created.
        withContext(Dispatchers.Main) { scene.close() }
    }
}
