/*
 * Acts out two devices signed in to one account against a local Supabase stub. Each device has its
 * own client and session, and a DeviceSessionReporterImpl reports its session under its own
 * install id. Both devices report before the office's DevicesScreenModel starts, so its list holds
 * two sessions, and from there it signs the other devices out. The till then finds its session
 * SIGNED_OUT on its next report and emits on signedOut. The office's own markSignedOut also reads
 * as SIGNED_OUT, but it must not emit signedOut.
 */
package com.garmenix.project.ui.screens.profile.devices

import com.garmenix.project.data.repositories.remote.DeviceSessionRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubAccounts
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.DeviceSessionStatus
import com.garmenix.project.domain.preference.InstallIdProvider
import com.garmenix.project.domain.push.FcmTokenProvider
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.devices.DeviceSessionNetworkDataSourceImpl
import com.garmenix.project.ui.screens.authentication.DeviceSessionReporterImpl
import io.github.jan.supabase.SupabaseClient
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import stubs.supabase.startSupabaseStub

/** Two computers signed in to one account against the Supabase stand-in: one signs the other out. */
@OptIn(ExperimentalCoroutinesApi::class)
class DevicesRemoteSignOutTest {
    /**
     * Port 0 picks a free port, and the data directory is new for each instance.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())

    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name)
        } as T

    /** Only the business and user ids are read; none is stored, so no live updates start. */
    private val preferences = fake<PreferenceRepository> { flowOf(null) }

    /**
     * Builds the device repository over the given client alone, so the screen and each reporter
     * use their own device's connection.
     */
    private fun devicesOf(client: SupabaseClient) =
        DeviceSessionRepositoryImpl(DeviceSessionNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client)))

    /**
     * The push-token provider answers null to every call and the install-id provider answers
     * installId to every call, so two reporters differ only by client and install id.
     */
    private fun reporter(client: SupabaseClient, installId: String) = DeviceSessionReporterImpl(
        devicesOf(client), preferences, fake<FcmTokenProvider> { null }, fake<InstallIdProvider> { installId },
    )

    /** A computer of its own (client and session) signed in to the owner's account. */
    private suspend fun signedIn(): SupabaseClient =
        stubSupabaseClient(stub.url).also { stubAccounts(it, stub.url).signIn("owner@example.com", "secret-123") }

    /**
     * An unconfined test Main runs the screen model's work at once; tearDown resets Main before
     * stopping the server.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `signing out other devices signs the till out remotely, but a device's own sign-out is not reported as remote`() = runBlocking {
        val shop = BusinessDomain(name = "Mama Mboga", contactEmail = "owner@example.com", contactFirstName = "Wanjiru")
        // The account is created once on a client used for nothing else; the till and the office
        // then each sign in on a fresh client.
        stubAccounts(stubSupabaseClient(stub.url), stub.url).signUp(shop, "secret-123", null)
        val till = reporter(signedIn(), "till")
        val office = signedIn()
        val officeReporter = reporter(office, "office")
        // Each device reports with force = true and gets ACTIVE back.
        assertEquals(DeviceSessionStatus.ACTIVE, till.report(force = true))
        assertEquals(DeviceSessionStatus.ACTIVE, officeReporter.report(force = true))

        val model = DevicesScreenModel(devicesOf(office), preferences, officeReporter)
        model.onAction(DevicesAction.Start(isOwner = false))
        // Loading is asynchronous, so this polls every 20 ms until isLoading drops, with a
        // 10-second cap.
        withTimeout(10_000) { while (model.state.value.isLoading) delay(20) }
        // Two sessions for the account, exactly one of them the current office device; sorting
        // makes the check independent of list order.
        assertEquals(listOf(false, true), model.state.value.myDevices.map { it.isCurrent }.sorted())

        model.onAction(DevicesAction.RequestSignOutOthers)
        // The confirmation counts 1: the two sessions less the current one.
        assertEquals(DevicesConfirm.SignOutOthers(1), model.state.value.pendingConfirm)
        model.onAction(DevicesAction.ConfirmPending)
        withTimeout(10_000) { while (model.state.value.event == null) delay(20) }
        assertEquals(DevicesEvent.ShowSnackbar("Signed out of your other devices."), model.state.value.event)
        // Only the office's own session is left.
        assertEquals(1, model.state.value.myDevices.size)

        // The till learns of it on its next report and asks the app to sign out.
        val remote = async(start = CoroutineStart.UNDISPATCHED) { till.signedOut.first() }
        // The signedOut collector above was started undispatched, so it was already collecting
        // when this report returned SIGNED_OUT; its await must then finish within 2 seconds.
        assertEquals(DeviceSessionStatus.SIGNED_OUT, till.report(force = true))
        withTimeout(2_000) { remote.await() }

        // The office signs itself out: its session reads signed out, and no remote sign-out follows.
        val own = async(start = CoroutineStart.UNDISPATCHED) { withTimeoutOrNull(500) { officeReporter.signedOut.first() } }
        // This collector was also started before the sign-out; withTimeoutOrNull gives null if
        // nothing arrives within 500 ms.
        officeReporter.markSignedOut()
        // The office's session now reads SIGNED_OUT too.
        assertEquals(DeviceSessionStatus.SIGNED_OUT, officeReporter.report(force = true))
        // null means signedOut did not emit for the device's own sign-out.
        assertNull(own.await())
    }
}
