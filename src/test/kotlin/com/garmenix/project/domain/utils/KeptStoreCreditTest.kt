/*
 * Checks keptStoreCredit, which nets an exchange's credit ledger entries into the leftover kept as
 * store credit. It also checks withLaterActivity, which follows that leftover's code through the
 * business's later entries. The entry helper fixes the business, the creator and the customer
 * name, so each case states only kind, amount, order and the optional voucher code, return and
 * phone.
 */
package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.CreditLedgerEntryDomain
import com.garmenix.project.domain.models.CreditLedgerKind
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.time.Duration.Companion.hours
import kotlin.time.Instant

class KeptStoreCreditTest {
    private val t0 = Instant.parse("2026-03-01T10:00:00Z")

    private fun entry(
        id: String, kind: CreditLedgerKind, amount: Double, orderId: String, at: Instant = t0,
        code: String? = null, returnId: String? = null, phone: String? = null,
    ) = CreditLedgerEntryDomain(
        id = id, businessId = "b1", kind = kind, amount = amount, createdBy = "u1", createdAt = at,
        voucherCode = code, returnId = returnId, orderId = orderId, customerPhone = phone, customerName = "Jane",
    )

    @Test
    fun `a kept leftover shows its holder's later spend on another order and the balance left`() {
        // Started exchange: 120 credit, 80 used on order x1, 40 moved off the return and kept.
        val exchange = listOf(
            entry("issue", CreditLedgerKind.ISSUE, 120.0, "src", returnId = "r1"),
            entry("used", CreditLedgerKind.SPEND, -80.0, "x1"),
            entry("move", CreditLedgerKind.SPEND, -40.0, "x1"),
            entry("keep", CreditLedgerKind.ISSUE, 40.0, "x1", code = "C-R1", phone = "254712345678"),
        )
        val laterSpend = entry("spend", CreditLedgerKind.SPEND, -15.0, "o9", at = t0 + 2.hours, code = "C-R1")
        val business = exchange + laterSpend +
            entry("other", CreditLedgerKind.ISSUE, 70.0, "o7", code = "C-ZZ", phone = "254700000000")

        // Nets to 40: the 120 issued on the return, less the 80 and 40 spent on x1, plus the 40
        // issued back under a code. The code and phone come from that last entry.
        val kept = keptStoreCredit(exchange)!!
        assertEquals(40.0, kept.amount)
        assertEquals("C-R1", kept.code)
        assertEquals("254712345678", kept.phone)

        // Only entries with the kept code count: the 15 later spent on o9 leaves 40 - 15 = 25,
        // while the other code's 70 is ignored.
        val live = kept.withLaterActivity(exchange, business, t0 + 3.hours)
        assertEquals(25.0, live.holderBalance)
        assertEquals(listOf(laterSpend), live.laterUses)
    }

    @Test
    fun `a voucher on the return nets to the leftover, and a refunded exchange keeps nothing`() {
        val voucher = listOf(
            entry("issue", CreditLedgerKind.ISSUE, 120.0, "src", code = "C-R2", returnId = "r2"),
            entry("spend", CreditLedgerKind.SPEND, -80.0, "x2", code = "C-R2", returnId = "r2"),
        )
        // The 120 issued, less the 80 spent under the same code, leaves 40.
        assertEquals(40.0, keptStoreCredit(voucher)?.amount)

        val refunded = listOf(
            entry("issue", CreditLedgerKind.ISSUE, 120.0, "src", returnId = "r3"),
            entry("spend", CreditLedgerKind.SPEND, -80.0, "x3", returnId = "r3"),
            entry("refund", CreditLedgerKind.REFUND, -40.0, "x3", returnId = "r3"),
        )
        // 120 - 80 - 40 refunded nets to zero, so nothing is kept and the result is null.
        assertNull(keptStoreCredit(refunded))
    }
}
