/*
 * Drives the customers screen model through adding a customer, using proxy fakes that record every
 * call. The model is started for a business and user. An add form is opened and then filled, and
 * SaveNew either refuses a phone number already in the customer list or stores a new customer.
 * When the customer is stored, the model asks for an immediate push, clears the form and emits an
 * event to open that customer. The assertions read both the model state and the recorded call
 * list.
 */
package com.garmenix.project.ui.screens.customers

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.CustomerStatsDomain
import com.garmenix.project.domain.models.supabase.CustomerStatus
import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.RegularOrderLocalRepository
import com.garmenix.project.domain.usecases.CustomerSummaryUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.customers.form.CustomerForm
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain

@OptIn(ExperimentalCoroutinesApi::class)
class CustomersScreenModelTest {
    /** Calls by method name, with their arguments. */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /**
     * Every call is logged with its method name and arguments before it is answered; a call with
     * no arguments is logged with an empty list. The answer lambda is given only the method name,
     * so in this test every method on one fake returns the same value.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { Unit }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            answer(method.name)
        } as T

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    /**
     * This existing customer's stored phone is the normalised form of the first number typed
     * below, which is what makes that number a duplicate.
     */
    private val jane = CustomerSummaryDomain(
        customer = CustomerDomain(customerId = "c1", businessId = "b1", fullName = "Jane", phone = "+254712345678"),
        stats = CustomerStatsDomain(customerId = "c1"),
        rank = null,
        status = CustomerStatus.NEW,
    )

    @Test
    fun `a number already in the book is refused, a new customer is stored, pushed and opened`() {
        // The summary use case emits the one existing customer. Every call to the local customer
        // repository succeeds, the order repository emits empty lists, and every call to the sync
        // manager returns null.
        val model = CustomersScreenModel(
            summaryUseCase = fake<CustomerSummaryUseCase> { flowOf(listOf(jane)) },
            customerLocal = fake<CustomerLocalRepository> { DataResult.Success(Unit) },
            regularOrderLocal = fake<RegularOrderLocalRepository> { flowOf(emptyList<Any>()) },
            backgroundSyncManager = fake<BackgroundSyncManager> { null },
        )
        // The model is started with business "b1" and user "u1"; "u1" becomes createdBy on the
        // saved customer.
        model.onAction(CustomersAction.Start("b1", "u1"))
        model.onAction(CustomersAction.StartAdd)

        // Without spaces this number equals the existing customer's phone, so the save must be
        // refused.
        model.onAction(CustomersAction.FormChanged(CustomerForm(name = "Janet", phone = "+254 712 345 678")))
        model.onAction(CustomersAction.SaveNew)
        // The refusal happens before anything is written: no save call is recorded at all.
        assertTrue(calls.none { it.first == "saveCustomerUnsynced" })
        assertIs<CustomersEvent.ShowSnackbar>(model.state.value.event)

        // A local number with a leading 0. It is stored as "+254722000111", with the 0 replaced by
        // 254.
        model.onAction(CustomersAction.FormChanged(CustomerForm(name = "Janet", phone = "0722 000 111")))
        model.onAction(CustomersAction.SaveNew)
        // single() also checks that the refused save above did not write anything; the customer is
        // the first argument of the save.
        val saved = calls.single { it.first == "saveCustomerUnsynced" }.second.first() as CustomerDomain
        assertEquals("+254722000111", saved.phone)
        assertEquals("u1", saved.createdBy)
        assertTrue(calls.any { it.first == "requestPushNow" })
        // After a successful save the form is closed, and the open event carries the id the model
        // generated for the new customer.
        assertNull(model.state.value.form)
        assertEquals(saved.customerId, assertIs<CustomersEvent.OpenCustomer>(model.state.value.event).customerId)
    }
}
