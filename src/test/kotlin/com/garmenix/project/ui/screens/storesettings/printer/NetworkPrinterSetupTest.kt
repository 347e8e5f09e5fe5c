/*
 * Sets up a network printer through PrinterSettingsScreenModel and prints its test receipt to a
 * printer listening on a local port. Every dependency is a Proxy fake whose answers depend on the
 * method name. Saves are captured in saved and succeed, stored settings never load, and the plan
 * is free. The test edits a blank network config, then the full address and port, saves,
 * test-prints, and reads the single job the printer received.
 */
package com.garmenix.project.ui.screens.storesettings.printer

import com.garmenix.project.data.scan.ScanFeedback
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionStatus
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import stubs.printer.StandInPrinter

@OptIn(ExperimentalCoroutinesApi::class)
class NetworkPrinterSetupTest {
    /**
     * The first argument of every save* call made on any fake, in call order.
     */
    private val saved = mutableListOf<Any?>()

    /** Saves are recorded and succeed; stored settings are not read back; no branding; the plan is free. */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            when {
                // Branch order matters: observeStatus and observeBranding must match before the
                // general observe prefix below, which would answer them with an empty flow.
                method.name == "observeStatus" -> flowOf(SubscriptionStatus.Free)
                method.name == "observeBranding" -> flowOf(null)
                // save* methods return true and record their first argument, or null if they were
                // called without arguments.
                method.name.startsWith("save") -> true.also { saved += args?.first() }
                method.name.startsWith("observe") || method.name.startsWith("read") -> emptyFlow<Nothing>()
                else -> null
            }
        } as T

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `a LAN printer entered in settings is saved on this device and prints the test receipt`() = runBlocking {
        StandInPrinter().use { printer ->
            val preferences = fake<AppPreferenceManager>()
            // ScanFeedback gets the same preferences fake as the model. The other two fakes take
            // their types from the constructor's parameters.
            val model = PrinterSettingsScreenModel(preferences, fake(), fake(), ScanFeedback(preferences))
            model.onAction(PrinterSettingsAction.Load("biz-1", "Mama Duka"))
            model.onAction(PrinterSettingsAction.EditPrinter(PrinterConfig(type = PrinterType.NETWORK)))
            val lan = PrinterConfig(type = PrinterType.NETWORK, address = "127.0.0.1", port = printer.port, paperWidthMm = 58)
            model.onAction(PrinterSettingsAction.EditPrinter(lan))

            model.onAction(PrinterSettingsAction.Save)
            model.onAction(PrinterSettingsAction.TestPrint)

            // ISO-8859-1 maps each byte to one character, so any receipt bytes decode and the text
            // checks can search them.
            val text = String(printer.awaitJobs().single(), Charsets.ISO_8859_1)
            assertContains(text, "Mama Duka")
            assertContains(text, "Test print")
            // Only the full config is saved once, so the earlier blank edit never reached storage.
            assertEquals(listOf<Any?>(lan), saved)
            // Waits for testing to end with an event set, since the result is reported after the
            // job is sent.
            val done = withTimeout(5_000) { model.state.first { !it.isTesting && it.event != null } }
            assertEquals(PrinterSettingsEvent.ShowSnackbar("Test receipt sent to the printer"), done.event)
        }
    }
}
