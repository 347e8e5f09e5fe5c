/*
 * Drives ApprovalsScreenModel through a cashier's return request and a stock correction. It uses
 * the real local repositories over the LocalDatabaseTest factory and a Supabase stub started on a
 * free port. The request is sent to the stub, and the stored copy is saved locally as synced. The
 * model is then started with the people map and waited on until the pending list fills. Rejecting
 * without a note must show errors. Approving with a changed disposition must update the decided
 * list, the snackbar and the stub's row.
 */
package com.garmenix.project.ui.screens.approvals

import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.local.data
import com.garmenix.project.data.repositories.local.repositories.ReturnApprovalRequestLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.ReturnPolicyLocalRepositoryImpl
import com.garmenix.project.data.repositories.local.repositories.StockAdjustmentRequestLocalRepositoryImpl
import com.garmenix.project.data.repositories.remote.ReturnApprovalRequestRepositoryImpl
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.ReturnApprovalBlock
import com.garmenix.project.domain.models.ReturnApprovalLineDomain
import com.garmenix.project.domain.models.ReturnApprovalRequestDomain
import com.garmenix.project.domain.models.ReturnApprovalStatus
import com.garmenix.project.domain.models.ReturnDisposition
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.inventory.StockAdjustmentRequestDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.usecases.PendingApprovalsUseCaseImpl
import com.garmenix.project.domain.usecases.ReturnApprovalDecisionUseCaseImpl
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptorImpl
import com.garmenix.project.sources.remote.supabase.storage.returns.ReturnApprovalNetworkDataSourceImpl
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import stubs.supabase.startSupabaseStub

@OptIn(ExperimentalCoroutinesApi::class)
class ApprovalsJobTest : LocalDatabaseTest() {
    /**
     * Port 0 lets the stub pick a free port; a fresh temporary directory keeps each instance's
     * stub data apart.
     */
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    /**
     * A proxy preference repository answers readActiveOperatorId with "owner" and every other
     * method with a flow of null. That "owner" later shows up as decided_by.
     */
    private val preferences = Proxy.newProxyInstance(
        PreferenceRepository::class.java.classLoader, arrayOf(PreferenceRepository::class.java),
    ) { _, method, _ -> if (method.name == "readActiveOperatorId") flowOf("owner") else flowOf(null) } as PreferenceRepository

    /**
     * The unconfined test dispatcher as Main lets the model's main-dispatcher coroutines start
     * eagerly inside onAction.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() {
        // Main is restored and the stub stopped after each test.
        Dispatchers.resetMain()
        stub.stop()
    }

    @Test
    fun `the owner sees the cashier's return and stock corrections, rejects only with a note and approves with a changed disposition`() = runBlocking {
        val client = stubSupabaseClient(stub.url)
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        // The remote repository reaches the stub through the network data source and the token
        // interceptor, both built on the same client.
        val remote = ReturnApprovalRequestRepositoryImpl(ReturnApprovalNetworkDataSourceImpl(client, SupabaseTokenInterceptorImpl(client)))
        val local = ReturnApprovalRequestLocalRepositoryImpl(factory)
        val adjustments = StockAdjustmentRequestLocalRepositoryImpl(factory)
        // The cashier's request, as the owner's device holds it after a sync.
        val line = ReturnApprovalLineDomain(orderItemId = "o1-i1", productId = "p1", name = "Tea", quantity = 1.0, value = 50.0, disposition = ReturnDisposition.RESTOCK)
        // The remote send returns the request as stored; !! fails the test if data() gives null.
        val sent = remote.send(
            ReturnApprovalRequestDomain(
                id = "ra1", businessId = biz, orderId = "o1", requestedBy = "cashier", refundAmount = 50.0, reason = "Too sweet",
                lines = listOf(line), block = ReturnApprovalBlock.PastWindow(windowDays = 7, ownerOnly = true), requestedAt = t0,
            )
        ).data()!!
        // Saving the server's copy puts it in the local store that PendingApprovalsUseCaseImpl
        // reads.
        local.saveSyncedRequest(sent).data()
        // This −2 correction is the single stock request counted in stockPendingCount.
        adjustments.insertStockAdjustmentRequest(StockAdjustmentRequestDomain(id = "sa1", businessId = biz, itemId = "p1", deltaQuantity = -2.0)).data()

        val model = ApprovalsScreenModel(
            PendingApprovalsUseCaseImpl(local, adjustments, ReturnPolicyLocalRepositoryImpl(factory)),
            local,
            ReturnApprovalDecisionUseCaseImpl(remote, local, preferences),
        )
        // Start begins loading for the business. SetPeople maps the requester id "cashier" to the
        // name used in the snackbar, and sets the viewer as the owner.
        model.onAction(ApprovalsAction.Start(biz))
        model.onAction(ApprovalsAction.SetPeople(mapOf("cashier" to "Wanjiru"), DomainPredefinedRole.OWNER, "owner"))
        // The pending list fills asynchronously, so it is polled every 10 ms for up to 5 s.
        withTimeout(5_000) { while (model.state.value.pending.isEmpty()) delay(10) }
        assertEquals(1, model.state.value.stockPendingCount)

        model.onAction(ApprovalsAction.OpenRequest("ra1"))
        model.onAction(ApprovalsAction.StartReject)
        // Confirming with no note entered must raise showErrors instead of rejecting.
        model.onAction(ApprovalsAction.ConfirmReject)
        assertTrue(model.state.value.showErrors)
        // Cancelling leaves the request pending for the approval below.
        model.onAction(ApprovalsAction.CancelReject)

        // The line was sent as RESTOCK; DAMAGED is expected in the approved lines on the server
        // row.
        model.onAction(ApprovalsAction.SetDisposition("o1-i1", ReturnDisposition.DAMAGED))
        model.onAction(ApprovalsAction.Approve)
        // The pending and decided lists follow the local write, and the snackbar the decision's return, each on its own.
        withTimeout(5_000) { while (model.state.value.run { pending.isNotEmpty() || decided.isEmpty() || event == null }) delay(10) }
        assertEquals(ApprovalsEvent.ShowSnackbar("Approved. Wanjiru can now record the return."), model.state.value.event)
        assertEquals(listOf(ReturnApprovalStatus.APPROVED), model.state.value.decided.map { it.status })
        // The stub's table is read directly, and single() requires exactly one request row.
        val row = client.postgrest.from("return_approval_requests").select().decodeList<JsonObject>().single()
        assertEquals("APPROVED" to "owner", row["status"]!!.jsonPrimitive.content to row["decided_by"]!!.jsonPrimitive.content)
        assertEquals("DAMAGED", ((row["approved_lines"] as JsonArray).single() as JsonObject)["disposition"]!!.jsonPrimitive.content)
    }
}
