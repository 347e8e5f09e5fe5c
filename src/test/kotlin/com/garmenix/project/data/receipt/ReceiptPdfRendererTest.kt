package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.OrderItemDomain
import com.garmenix.project.domain.utils.ReceiptGenerator
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContains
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

        val pdf = File(ReceiptPdfRenderer.render(receipt, footerUrl = ""))
        try {
            val text = Loader.loadPDF(pdf).use { PDFTextStripper().getText(it) }
            assertContains(text, "Mama Mboga Shop")
            assertContains(text, "Sugar 2kg")
            assertContains(text, "Cooking oil")
            assertContains(text.replace(",", ""), "1160")
        } finally {
            pdf.delete()
        }
    }
}
