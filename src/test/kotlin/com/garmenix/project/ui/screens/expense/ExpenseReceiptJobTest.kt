/*
 * Runs creating an expense end to end, against a local Supabase stub server and the local database
 * set up by LocalDatabaseTest, which supplies factory, biz and t0. The expense is paid from cash
 * after a top-up, with a receipt image. The test waits until the open expense list shows the row
 * with an uploaded image URL. It then checks the row stored on the stub, the cleared pending path
 * and the cash deposit the top-up recorded. The receipt folder is placed under a temporary
 * user.home, and the network probe is pointed at the stub; both are set up in setUp and restored
 * in tearDown.
 */
package com.garmenix.project.ui.screens.expense

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.CashLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ExpenseLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.ExpenseRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.CashMovementKind
import com.garmenix.project.domain.models.MoneyAccount
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.sources.remote.clients.supabase.api.services.ImageStorageApiClientImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.expense.ExpenseStorageImpl
import com.garmenix.project.ui.screens.expense.models.ExpenseTopUp
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.postgrest
import java.lang.reflect.Proxy
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import stubs.supabase.startSupabaseStub

@OptIn(ExperimentalCoroutinesApi::class)
class ExpenseReceiptJobTest : LocalDatabaseTest() {
    /**
     * Port 0 lets the operating system choose a free port, and the actual address is then read
     * from stub.url. The data directory is temporary, so each run starts empty.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    /**
     * The real home folder, saved so tearDown can put it back after setUp replaces it.
     */
    private val home = System.getProperty("user.home")

    /** Unanswered streams are empty; other calls return null. */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            if (method.name.startsWith("observe")) emptyFlow<Nothing>() else null
        } as T

    @BeforeTest
    fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        // The receipt is kept under the home folder until it is uploaded; the probe reads the stand-in.
        System.setProperty("user.home", createTempDirectory("home").toString())
        System.setProperty("ora.network.probe.host", "127.0.0.1")
        // The port is whatever follows the last ':' in the stub's URL.
        System.setProperty("ora.network.probe.port", stub.url.substringAfterLast(':'))
    }

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        // Restores the real home folder and shuts the stub down, so other tests do not inherit
        // either.
        System.setProperty("user.home", home)
        stub.stop()
    }

    @Test
    fun `an expense paid from cash topped up first is stored with its receipt and stays on the open list`() = runBlocking {
        val client = stubSupabaseClient(stub.url)
        // Registers a user on the stub before any insert or upload is made through this client.
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        val storage = ExpenseStorageImpl(client, SupabaseTokenInterceptorImpl(client), ImageStorageApiClientImpl(stub.url, "stand-in-anon-key", client))
        val cash = CashLocalRepositoryImpl(factory)
        // Arguments are positional. The real expense repositories, NetworkMonitor and the cash
        // repository do the work; proxies fill the other slots.
        val model = ExpenseScreenModel(
            ExpenseRepositoryImpl(storage), ExpenseLocalRepositoryImpl(factory), NetworkMonitor(), fake(), fake(), cash, fake(), fake(),
        )
        val fuel = ExpenseDomain(
            businessId = biz, id = "e1", name = "Fuel", description = "", amount = 500f, paymentMethod = PaymentMethod.CASH,
            paidFrom = ExpensePaidFrom.CASH, createdBy = "owner", createdAt = t0, expenseDate = t0, image = null,
        )
        // Starts the open list for the business first, so the list exists before the expense is
        // created.
        model.onAction(ExpenseAction.FetchExpenses(biz))

        // Creates the expense with a three-byte receipt and a top-up that deposits 500 into cash,
        // the same as the expense amount.
        model.onAction(ExpenseAction.CreateExpense(fuel, byteArrayOf(1, 2, 3), ExpenseTopUp(CashMovementKind.DEPOSIT, MoneyAccount.CASH, 500.0, "Added before an expense")))

        // The open list follows the row from the optimistic insert to the uploaded receipt.
        val shown = withTimeout(10_000) {
            // Each new state switches to that state's latest list. The test waits for the first
            // list in which a row has an image, and single() then requires exactly one row. The
            // timeout stops the test from hanging if the upload never finishes.
            model.state.flatMapLatest { it.expenseList }.first { list -> list.any { it.image != null } }.single()
        }
        // Reads the row back from the stub's expenses table, not from the local database.
        val row = client.postgrest.from("expenses").select().decodeList<JsonObject>().single()
        assertEquals("Fuel", row["name"]?.jsonPrimitive?.content)
        assertEquals(row["image"]!!.jsonPrimitive.content, shown.image)
        assertTrue(shown.image!!.startsWith(stub.url))
        // The local path for the receipt is cleared once the upload has finished.
        assertEquals(null, shown.pendingImagePath)
        // The top-up is dated just before the expense it pays for.
        val topUp = cash.getUnsyncedMovements(biz).data().single()
        assertEquals(CashMovementKind.DEPOSIT to 500.0, topUp.kind to topUp.amount)
        assertTrue(topUp.occurredAt < t0)
    }
}
