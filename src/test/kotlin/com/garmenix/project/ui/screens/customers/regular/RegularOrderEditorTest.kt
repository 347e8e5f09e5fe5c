/*
 * Tests the regular-order editor, which creates and edits a customer's repeating order against a
 * proxy that mimics its repositories. The proxy keeps the saved order in a field: saving writes it
 * there, and opening the editor reads it back. The product list holds one product and the
 * customer's purchase history is empty. The test adds items and sets a cadence, then saves. It
 * then reopens the order, changes a quantity and saves again, checking the next due date each
 * time.
 */
package com.garmenix.project.ui.screens.customers.regular

import com.garmenix.project.data.usage.FeatureActionRecorder
import com.garmenix.project.data.usage.FeatureVisitRecorder
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.models.supabase.RegularOrderFrequency
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.nextDueAfter
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.datetime.TimeZone
import kotlin.time.Clock

@OptIn(ExperimentalCoroutinesApi::class)
class RegularOrderEditorTest {
    /**
     * Each call is logged with its first argument only; the test looks only at method names.
     */
    private val calls = mutableListOf<Pair<String, Any?>>()
    private val sugar = ProductDomain(businessId = "b1", id = "p1", name = "Sugar 1kg", sellingPrice = 180.0)
    /**
     * The only place a saved order lives: saveUnsynced writes it and observeForCustomer reads it.
     * observeForCustomer copies the current value when it is called, so a reopen sees the latest
     * save.
     */
    private var stored: RegularOrderDomain? = null

    /** The customer's saved order is [stored]; the shop sells [sugar]; the customer has bought nothing yet. */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name to args?.firstOrNull()
            // Answers by method name, so one fake can be used for every dependency type. Methods
            // starting with "read" get an empty stream, and any method not listed gets null.
            when (method.name) {
                "observeForCustomer" -> flowOf(stored)
                "observeProductsByBusinessId" -> flowOf(listOf(sugar))
                "saveUnsynced" -> DataResult.Success(Unit).also { stored = args!![0] as RegularOrderDomain }
                "observeTopItems" -> flowOf(emptyList<Any>())
                else -> if (method.name.startsWith("read")) emptyFlow<Nothing>() else null
            }
        } as T

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `a regular order is saved due one cadence on, and editing its items keeps the due date`() {
        // The same fake() serves each repository; the parameter types decide which interface it
        // implements. Only FeatureActionRecorder and FeatureVisitRecorder are real objects.
        val model = RegularOrderEditorScreenModel(
            fake<RegularOrderLocalRepository>(), fake(), fake(), fake(), FeatureActionRecorder(FeatureVisitRecorder(fake(), fake()), fake()),
        )
        val wanjiku = CustomerDomain(customerId = "c1", businessId = "b1", fullName = "Wanjiku", phone = "+254712345678")
        val open = RegularOrderEditorAction.Open("b1", "owner", wanjiku)
        model.onAction(open)
        // When the editor opens, the picker lists the shop's whole product list as matches.
        assertEquals(listOf(sugar), model.state.value.pickerMatches)

        // Adding the same product twice gives one line with quantity 2.0, not two lines.
        model.onAction(RegularOrderEditorAction.AddProduct(sugar))
        model.onAction(RegularOrderEditorAction.AddProduct(sugar))
        model.onAction(RegularOrderEditorAction.SetFrequency(RegularOrderFrequency.EVERY_2_WEEKS))
        // Taken before Save, so the expected due date is one cadence after this instant. The
        // equality holds only if the saved value does not change between this instant and the
        // save.
        val before = Clock.System.now()
        model.onAction(RegularOrderEditorAction.Save)

        val saved = stored!!
        assertEquals(listOf("p1" to 2.0), saved.items.map { it.productId to it.quantity })
        assertEquals(nextDueAfter(RegularOrderFrequency.EVERY_2_WEEKS, before, TimeZone.currentSystemDefault()), saved.nextDueAt)
        assertEquals("owner", saved.createdBy)
        // A save must also ask for the unsynced change to be pushed at once.
        assertTrue(calls.any { it.first == "requestPushNow" })

        // Reopened, the saved order is loaded; a new quantity on the same cadence keeps its due date.
        model.onAction(open)
        model.onAction(RegularOrderEditorAction.SetQuantity(saved.items.single(), 5.0))
        model.onAction(RegularOrderEditorAction.Save)
        // The id and due date are unchanged because the cadence stayed EVERY_2_WEEKS; only the
        // quantity changed.
        assertEquals(saved.id to saved.nextDueAt, stored!!.id to stored!!.nextDueAt)
        assertEquals(5.0, stored!!.items.single().quantity)
    }
}
