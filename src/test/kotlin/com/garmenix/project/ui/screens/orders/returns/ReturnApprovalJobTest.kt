/*
 * Runs the full approval path for a cashier's return against the local database. Real policy,
 * approval, return, product, order and credit-ledger repositories sit behind
 * OrderReturnScreenModel; only the sync manager and the exchange and customer repositories are
 * faked. The steps must run in order. First the sale and a policy with an AMOUNT limit are stored
 * and the model loads. Then the over-limit return requests approval, a synced APPROVED copy of the
 * request is written, and only after that is the return submitted. Finally the saved return, the
 * stock and the request status are read back from the database.
 */
package com.garmenix.project.ui.screens.orders.returns

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.CheckoutLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.CreditLedgerLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.OrderReturnLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ProductLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ReturnApprovalRequestLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ReturnPolicyLocalRepositoryImpl
import com.garmenix.project.data.setMainAndGoOffline
import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.OrderReturnDataUseCaseImpl
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.withTimeout

/** A cashier's return over the store's limit waits for approval; once the owner's approval syncs down, the cashier records it. */
@OptIn(ExperimentalCoroutinesApi::class)
class ReturnApprovalJobTest : LocalDatabaseTest() {
    /** Calls get [answer] by method name; streams answer an empty list. */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answer(method.name) ?: if (method.name.startsWith("observe")) flowOf(emptyList<Any>()) else null
        } as T

    /**
     * Here Main runs on Dispatchers.Unconfined, passed through setMainAndGoOffline, and is reset
     * after the test.
     */
    @BeforeTest
    fun setUp() = setMainAndGoOffline(Dispatchers.Unconfined)

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `a return over the cashier's limit waits for approval and, once approved, is recorded with its stock`() = runBlocking<Unit> {
        val products = ProductLocalRepositoryImpl(factory)
        products.insertProduct(product(stock = 3.0)).data()
        CheckoutLocalRepositoryImpl(factory).saveOrderWithItemsAndPayments(sale()).data()
        // Stock is read after the sale is saved, so the final check measures only what the return
        // adds.
        val stockBefore = products.getProductById("p1").data()!!.currentStock
        val policies = ReturnPolicyLocalRepositoryImpl(factory)
        // The policy is written locally and read back by the real data use case, giving STAFF a
        // 20.0 limit under AMOUNT approval.
        policies.savePolicyUnsynced(
            ReturnPolicyDomain(
                businessId = biz, mode = ReturnPolicyMode.ALL, returnWindowDays = null,
                approvalMode = ApprovalMode.AMOUNT, approvalLimits = mapOf("STAFF" to 20.0),
            )
        ).data()
        val approvals = ReturnApprovalRequestLocalRepositoryImpl(factory)
        val returns = OrderReturnLocalRepositoryImpl(factory)
        // The sync fake answers null, or an empty-list flow for observe methods, so any push
        // request returns without effect.
        val sync = fake<BackgroundSyncManager>()
        val cashier = OrderReturnScreenModel(
            dataUseCase = OrderReturnDataUseCaseImpl(policies, returns, products, OrderLocalRepositoryImpl(factory), CreditLedgerLocalRepositoryImpl(factory)),
            orderReturnLocal = returns, exchangeLocal = fake(), backgroundSyncManager = sync, approvalLocal = approvals,
            customerLocal = fake(), networkMonitor = NetworkMonitor(),
        )

        // The cashier takes back one 50 tea, over her 20 limit, and asks for approval.
        cashier.onAction(OrderReturnAction.SetActor(DomainPredefinedRole.STAFF, "cashier"))
        cashier.onAction(OrderReturnAction.Load(sale()))
        // Load reads through the real data use case, so the test waits for the sale's lines to
        // reach state before filling the form.
        withTimeout(5_000) { cashier.state.first { it.lines.isNotEmpty() } }
        cashier.onAction(OrderReturnAction.OpenForm)
        cashier.onAction(OrderReturnAction.SetQuantity("o1-i1", 1.0))
        cashier.onAction(OrderReturnAction.SetReason("Too sweet"))
        // The block is already set from the filled form, before any submit.
        assertIs<ReturnApprovalBlock.OverLimit>(cashier.state.value.approvalBlock)
        cashier.onAction(OrderReturnAction.RequestApproval)
        // The request is stored through the real approval repository and observed back into state,
        // where it starts PENDING.
        val request = withTimeout(5_000) { cashier.state.first { it.approvalRequest != null } }.approvalRequest!!
        assertEquals(ReturnApprovalStatus.PENDING, request.status)

        // The owner approves it on her device (ApprovalsJobTest); the decision syncs down to this till.
        approvals.saveSyncedRequest(request.copy(status = ReturnApprovalStatus.APPROVED, decidedBy = "owner", decidedAt = OraClock.now())).data()
        // The model learns of the decision only through the repository it observes; this wait ends
        // once the APPROVED copy has reached state.
        withTimeout(5_000) { cashier.state.first { it.approvalRequest?.status == ReturnApprovalStatus.APPROVED } }

        // The approval clears the block and the cashier records the return.
        assertNull(cashier.state.value.approvalBlock)
        // Clears any event still pending from the approval steps, so the wait below, which ends on
        // the first non-null event, cannot return before Submit's own result.
        cashier.onAction(OrderReturnAction.ConsumeEvent)
        cashier.onAction(OrderReturnAction.Submit("cashier"))
        // The save is done once an event is raised and isSaving is back to false.
        withTimeout(5_000) { cashier.state.first { it.event != null && !it.isSaving } }

        val saved = queries.getOrderReturnsByOrderId("o1").executeAsOne()
        // The saved return carries the id of the request that approved it and the full 50.0
        // refund.
        assertEquals(request.id to 50.0, saved.approvalRequestId to saved.refundAmount)
        // stockBefore + 1.0: the returned unit went back into stock.
        assertEquals(stockBefore + 1.0, products.getProductById("p1").data()!!.currentStock)
        // Recording the return moves the local request from APPROVED to COMPLETED.
        assertEquals("COMPLETED", queries.getReturnApprovalRequestById(request.id).executeAsOne().status)
        // The push returns the server's completed copy; nothing is left to send again.
        approvals.saveSyncedRequest(request.copy(status = ReturnApprovalStatus.COMPLETED)).data()
        // With the server's COMPLETED copy stored, getUnsyncedRequests has no request left for the
        // business.
        assertEquals(emptyList(), approvals.getUnsyncedRequests(biz).data())
    }
}
