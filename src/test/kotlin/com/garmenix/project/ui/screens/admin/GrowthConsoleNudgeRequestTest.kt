/*
 * Checks that a nudge requested from the feature-adoption side reaches the admin dashboard model,
 * with STUB_ADMIN_EMAILS set to the owner's address. An owner is signed up and signed in through
 * the Koin AuthenticationRepository, and the business id is read from the stub store. A device row
 * marks the shop as active, and the test waits for the dashboard stats. The nudge is requested on
 * one Koin lookup of GrowthConsoleIntentRouter and applied through a second lookup. The second
 * lookup must see the pending nudge, so both lookups have to yield the same router.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.runtime.mutableStateOf
import com.garmenix.project.data.repositories.remote.StubProgramTest
import com.garmenix.project.domain.models.admin.AdminFeature
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.ui.screens.admin.models.GrowthConsoleIntentRouter
import com.garmenix.project.ui.screens.admin.models.unusedFeatureNudge
import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.koin.mp.KoinPlatform.getKoin

/** Growth Console: a nudge asked for on Feature adoption reaches the console's dashboard through the router both take from Koin. */
class GrowthConsoleNudgeRequestTest : StubProgramTest(mapOf("STUB_ADMIN_EMAILS" to "owner@example.com")) {
    @Test
    fun `a nudge asked for on feature adoption opens the console's composer for the shops not using the feature`() = runBlocking {
        val accounts = getKoin().get<AuthenticationRepository>()
        accounts.signUp(BusinessDomain(name = "Duka", contactEmail = "owner@example.com", contactFirstName = "Amina"), "secret-123", null)
        accounts.signIn("owner@example.com", "secret-123")
        // single() fails the test if sign-up made zero businesses or more than one.
        val shop = stub.store.rows("businesses").single()["business_id"]!!.jsonPrimitive.content
        // The shop was opened today, and has no expense.
        stub.store.write { insert("user_devices", buildJsonObject { put("business_id", shop); put("last_active_at", Instant.now().toString()) }) }
        val console = getKoin().get<AdminDashboardScreenModel>()
        // Waits up to 10 s for the first state with stats, so the nudge is applied to a loaded
        // dashboard.
        withTimeout(10_000) { console.state.first { it.stats != null } }

        // AdminFeatureAdoptionScreen's nudge, then AdminDashboardScreen applying it, each with the router from Koin.
        getKoin().get<GrowthConsoleIntentRouter>().requestNudge(unusedFeatureNudge(AdminFeature.EXPENSES))
        val router = getKoin().get<GrowthConsoleIntentRouter>()
        // The pending nudge and the console state are passed wrapped in Compose mutable states,
        // read at this moment, as the screen would hold them.
        applyPendingNudge(console, router, mutableStateOf(router.pendingNudge.value), mutableStateOf(console.state.value))

        val composer = assertIs<AdminDashboardEvent.OpenNudgeComposer>(console.state.value.event)
        // The composer must target exactly the one shop, with the expenses template key.
        assertEquals(setOf(shop) to "track_expenses", composer.businessIds to composer.templateKey)
        // Applying the nudge clears it from the router, so a later apply finds nothing.
        assertNull(router.pendingNudge.value)
    }
}
