/*
 * Exercises OrderReturnScreenModel with no database. Every dependency except NetworkMonitor is a
 * Proxy fake that records each call's method name and arguments in calls, so the tests assert on
 * what the model asked its repositories and sync manager to do. returnOneShirt drives one fixed
 * action sequence for a given role against a two-shirt sale, and each test changes only the policy
 * and the role. Assertions read calls and state right after the actions, with no waiting, so they
 * count on the dispatcher installed by setMainAndGoOffline having run the model's work by then.
 */
package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.domain.models.OrderReturnSource
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.OrderStatus
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ExchangeLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.OrderReturnLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ReturnApprovalRequestLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.OrderReturnDataUseCase
import com.garmenix.project.domain.utils.DataResult
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.resetMain

@OptIn(ExperimentalCoroutinesApi::class)
class OrderReturnFlowTest {
    /** Calls by method name, with their arguments. */
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /**
     * Every call is appended to calls before it is answered; the default answer is Unit, and a
     * given lambda answers all methods of that interface alike.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { Unit }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name to (args?.toList() ?: emptyList())
            answer(method.name)
        } as T

    @BeforeTest
    fun setUp() = setMainAndGoOffline()

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    // A paid sale of two 3000 shirts, made just now.
    private val sale = OrderDomain(
        orderId = "o1",
        businessId = "b1",
        userId = "u1",
        status = OrderStatus.COMPLETED,
        totalAmount = 6000.0,
        createdAt = OraClock.now(),
        items = listOf(OrderItemDomain(id = "i1", orderId = "o1", productItemId = "p1", name = "Shirt", quantity = 2.0, price = 3000.0, totalPrice = 6000.0)),
        payment = listOf(PaymentDomain(paymentId = "pay1", orderId = "o1", paidAmount = 6000, status = PaymentStatus.COMPLETED)),
    )

    /**
     * The policy reaches the model only through the faked data use case, which answers any call
     * with a flow of one OrderReturnSource. The return repository answers every call with
     * DataResult.Success(Unit), so saves succeed, and the sync manager answers null.
     */
    private fun model(policy: ReturnPolicyDomain) = OrderReturnScreenModel(
        dataUseCase = fake<OrderReturnDataUseCase> { flowOf(OrderReturnSource(policy, emptyList(), emptySet())) },
        orderReturnLocal = fake<OrderReturnLocalRepository> { DataResult.Success(Unit) },
        exchangeLocal = fake<ExchangeLocalRepository>(),
        backgroundSyncManager = fake<BackgroundSyncManager> { null },
        approvalLocal = fake<ReturnApprovalRequestLocalRepository> { flowOf(emptyList<Any>()) },
        customerLocal = fake<CustomerLocalRepository> { flowOf(emptyList<Any>()) },
        networkMonitor = NetworkMonitor(),
    )

    /**
     * Returns one of the two shirts on sale line i1 with a reason and submits; the same user id u1
     * is given to both SetActor and Submit.
     */
    private fun OrderReturnScreenModel.returnOneShirt(role: DomainPredefinedRole) {
        onAction(OrderReturnAction.SetActor(role, "u1"))
        onAction(OrderReturnAction.Load(sale))
        onAction(OrderReturnAction.OpenForm)
        onAction(OrderReturnAction.SetQuantity("i1", 1.0))
        onAction(OrderReturnAction.SetReason("Wrong size"))
        onAction(OrderReturnAction.Submit("u1"))
    }

    @Test
    fun `a refund saves the return with its stock and pro-rated amount, then pushes`() {
        val model = model(ReturnPolicyDomain(businessId = "b1", mode = ReturnPolicyMode.ALL))
        model.returnOneShirt(DomainPredefinedRole.OWNER)

        // single() also proves the return was saved exactly once; the first argument of that call
        // is the OrderReturnDomain.
        val saved = calls.single { it.first == "saveReturnWithStock" }.second.first() as OrderReturnDomain
        // Pro-rated: the line was 6000.0 for 2.0 shirts, so one shirt is 6000 / 2 × 1 = 3000.0.
        assertEquals(3000.0, saved.refundAmount)
        assertEquals("u1", saved.returnedBy)
        val line = saved.lines.single()
        // No disposition is chosen in returnOneShirt, yet the saved line comes out as RESTOCK with
        // quantity 1.0.
        assertEquals(1.0 to ReturnDisposition.RESTOCK, line.quantity to line.disposition)
        // After the save, the model asks the sync manager for a push.
        assertTrue(calls.any { it.first == "requestPushNow" })
        assertIs<OrderReturnEvent.ShowSnackbar>(model.state.value.event)
    }

    @Test
    fun `a cashier over the store's approval limit is stopped until approval`() {
        // The same ALL policy, but with approvalMode AMOUNT and no approvalLimits given.
        val model = model(ReturnPolicyDomain(businessId = "b1", mode = ReturnPolicyMode.ALL, approvalMode = ApprovalMode.AMOUNT))
        model.returnOneShirt(DomainPredefinedRole.STAFF)

        // A STAFF actor returning 3000.0 under this policy gets an OverLimit block with ownerOnly
        // false.
        val block = assertIs<ReturnApprovalBlock.OverLimit>(model.state.value.approvalBlock)
        assertEquals(false, block.ownerOnly)
        // The block stops Submit before saveReturnWithStock is ever called, and showErrors is set
        // on state.
        assertTrue(calls.none { it.first == "saveReturnWithStock" })
        assertTrue(model.state.value.showErrors)
    }
}
