/*
 * Signs up a user on a Supabase stub, then sends a receipt with emailReceipt through
 * ReceiptDeliveryRepositoryImpl and ReceiptEmailApiClientImpl. It reads the message the stub
 * writes to its outbox directory to check the recipient, order id, items and kept store credit.
 */
package com.garmenix.project.ui.screens.catalog

import com.garmenix.project.data.repositories.ReceiptDeliveryRepositoryImpl
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.sources.remote.clients.supabase.api.services.ReceiptEmailApiClientImpl
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import stubs.supabase.startSupabaseStub

/** The receipt email goes through the backend's email function (the stand-in writes it to its outbox). */
class ReceiptEmailStubTest : LocalDatabaseTest() {
    private val stub = startSupabaseStub(port = 0, dataDir = createTempDirectory("supabase-stub").toFile())
    private val client = stubSupabaseClient(stub.url)

    @AfterTest
    fun stopStub() = stub.stop()

    @Test
    fun `a signed-in cashier emails the receipt with its items and the store credit kept on it`() = runBlocking {
        // Signs up through the client's own auth, so the email call is made by that same client
        // after sign-up.
        client.auth.signUpWith(Email) { email = "owner@example.com"; password = "secret-123" }
        val delivery = ReceiptDeliveryRepositoryImpl(ReceiptEmailApiClientImpl(stub.url, "stand-in-anon-key", client))

        val sent = emailReceipt(
            delivery, ReceiptSettings(), sale(orderId = "REGE85ECAD8"), BusinessDomain(businessId = biz, name = "Mama Duka"),
            "buyer@mail.test", "Amina", KeptStoreCredit(amount = 30.0, code = "C-522F44"),
        )

        assertTrue(sent.isSuccess)
        // single fails unless exactly one message was written.
        val mail = File(stub.dataDir, "outbox").listFiles().orEmpty().single().readText()
        assertEquals("To: buyer@mail.test", mail.lineSequence().first())
        // The second line must contain the order id without its REG prefix.
        assertTrue("E85ECAD8" in mail.lineSequence().elementAt(1), mail)
        // The body must include the item name Tea as a JSON field and the kept credit's code.
        assertTrue("\"name\":\"Tea\"" in mail && "C-522F44" in mail, mail)
    }
}
