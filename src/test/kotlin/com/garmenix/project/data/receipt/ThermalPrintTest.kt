/*
 * Checks thermal receipt printing: NetworkPrinterDesktop.print sends a job over TCP to a
 * StandInPrinter listening on a local port, and ThermalReceiptLayout turns a receipt into rows for
 * a given paper width. The shared receipt has one very long item name to force wrapping and a flag
 * that hides item prices.
 */
package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.domain.models.ReceiptItem
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import stubs.printer.StandInPrinter

class ThermalPrintTest {
    /**
     * Totals hold together: 2 x 1234.5 = 2469 plus 30 = 2499, paid 2500, change 1; only
     * showItemPrices varies between tests.
     */
    private fun receipt(showItemPrices: Boolean = true) = ReceiptDomain(
        orderId = "ORD-42",
        businessName = "Mama Mboga Shop",
        address = "Moi Avenue, Nairobi",
        phone = "0712345678",
        items = listOf(
            ReceiptItem(name = "Premium long grain basmati rice imported 5kg family pack", qty = 2.0, price = 1234.5, total = 2469.0),
            ReceiptItem(name = "Salt", qty = 1.0, price = 30.0, total = 30.0),
        ),
        subtotal = 2499.0,
        discount = 0.0,
        tax = 0.0,
        total = 2499.0,
        amountPaid = 2500.0,
        change = 1.0,
        servedBy = "Amina",
        showItemPrices = showItemPrices,
    )

    @Test
    fun `a LAN print sends the laid-out receipt as ESC-POS to the printer and cuts the paper`() = runBlocking {
        StandInPrinter().use { printer ->
            NetworkPrinterDesktop.print(receipt(), "127.0.0.1", printer.port, paperWidthMm = 58)
            // awaitJobs returns what the printer received; single() requires exactly one job for
            // the one print call.
            val job = printer.awaitJobs().single()

            // No logo is cached, so the job starts with the printer reset and ends with the cut.
            assertEquals(listOf<Byte>(0x1B, 0x40), job.take(2))
            assertEquals(listOf<Byte>(0x1D, 0x56, 0x00), job.takeLast(3))
            // ISO-8859-1 maps each byte to one char, so the control bytes in the job do not
            // disturb the search for the receipt text.
            val text = String(job, Charsets.ISO_8859_1)
            assertContains(text, "Mama Mboga Shop")
            assertContains(text, "Salt")
            assertContains(text, "2,499.00")
        }
    }

    @Test
    fun `every row fits the paper width, long names wrap, and hidden prices are left out`() {
        for (paper in listOf(58, 80)) {
            val rows = ThermalReceiptLayout.lines(receipt(), paper)
            // Each row must fit within the column count for its paper width; joining rows with a
            // space lets the wrapped name still match even if the wrap falls between its last two
            // words.
            assertTrue(rows.all { it.text.length <= ThermalReceiptLayout.columns(paper) }, "paper $paper")
            assertContains(rows.joinToString(" ") { it.text }, "family pack")
        }
        val hidden = ThermalReceiptLayout.plainText(ThermalReceiptLayout.lines(receipt(showItemPrices = false), 58), 58)
        // With prices hidden the unit price 1,234.50 is absent, yet the TOTAL line still prints.
        assertFalse(hidden.contains("1,234.50"))
        assertContains(hidden, "TOTAL")
    }
}
