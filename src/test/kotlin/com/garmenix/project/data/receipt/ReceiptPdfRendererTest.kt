/*
 * Checks receipts from two sides: ReceiptGenerator builds a receipt from an order and a business,
 * and ReceiptPdfRenderer writes it to a PDF file whose path it returns. The first test reads the
 * PDF text back with PDFBox and looks for the business name, the item names and the total. The
 * second checks how split cash payments add up to the amount paid and the change.
 */
package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentStatus
import com.garmenix.project.domain.utils.ReceiptGenerator
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

class ReceiptPdfRendererTest {
    @Test
    fun `an order's receipt renders to a PDF that reads back with its business, items and total`() = runBlocking {
        val order = OrderDomain(
            orderId = "ord-1",
            businessId = "biz-1",
            items = listOf(
                OrderItemDomain(id = "i1", orderId = "ord-1", name = "Sugar 2kg", price = 250.0, quantity = 3.0, totalPrice = 750.0),
                OrderItemDomain(id = "i2", orderId = "ord-1", name = "Cooking oil", price = 410.0, quantity = 1.0, totalPrice = 410.0),
            ),
        )
        val receipt = ReceiptGenerator.generateReceipt(order, BusinessDomain(businessId = "biz-1", name = "Mama Mboga Shop"), servedBy = "Amina")

        // render returns a file path; the finally block deletes the file even when an assertion
        // fails.
        val pdf = File(ReceiptPdfRenderer.render(receipt, footerUrl = ""))
        try {
            val text = Loader.loadPDF(pdf).use { PDFTextStripper().getText(it) }
            assertContains(text, "Mama Mboga Shop")
            assertContains(text, "Sugar 2kg")
            assertContains(text, "Cooking oil")
            // The total is 3 x 250 = 750 plus 410 = 1160; commas are stripped so thousands
            // grouping in the PDF text cannot hide the figure.
            assertContains(text.replace(",", ""), "1160")
        } finally {
            pdf.delete()
        }
    }

    @Test
    fun `an 800 sale paid in cash 500 and 500 shows 1000 paid and 200 change`() {
        // As the payment panel keeps them: the second note carries the change.
        val cash = PaymentDomain(paidAmount = 500, status = PaymentStatus.COMPLETED)
        val order = OrderDomain(
            orderId = "ord-2",
            items = listOf(OrderItemDomain(id = "i1", orderId = "ord-2", name = "Rice 5kg", price = 800.0, quantity = 1.0, totalPrice = 800.0)),
            payment = listOf(cash, cash.copy(change = 200)),
        )
        val receipt = ReceiptGenerator.generateReceipt(order, BusinessDomain(businessId = "biz-1", name = "Mama Mboga Shop"))
        // Expects 800 as the item total, 1000 paid as the sum of the two 500 paidAmount values,
        // and 200 as the change recorded on the second payment.
        assertEquals(listOf(800.0, 1000.0, 200.0), listOf(receipt.total, receipt.amountPaid, receipt.change))
    }
}
