/*
 * Checks the pure money rules behind the expense form. The preview works out the balance an
 * expense is checked against, the shortfall compares the amount with that balance, and
 * needsApproval decides whether a staff entry must wait for the owner. The fixed balances are 700
 * cash and 200 M-Pesa, tracked from 1 March, and dates are read in UTC. The shortfall is always
 * computed from a preview of the same form and money.
 */
package com.garmenix.project.ui.screens.expense.utils

import com.garmenix.project.domain.models.MoneyAccount
import com.garmenix.project.domain.models.supabase.ExpensePolicyDomain
import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.ui.screens.expense.models.ExpenseFormMoney
import com.garmenix.project.ui.screens.expense.models.ExpenseFormState
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

@OptIn(ExperimentalTime::class)
class ExpenseMoneyRulesTest {
    private val zone = TimeZone.UTC
    private val today = LocalDate(2026, 3, 10)
    /**
     * The balances every test starts from: 700 in cash and 200 in M-Pesa, with tracking starting
     * on 1 March, before the fixed date 10 March.
     */
    private val money = ExpenseFormMoney(
        hasBaseline = true,
        cash = 700.0,
        mpesa = 200.0,
        lastCountDate = null,
        lastCountLabel = "",
        trackingSince = LocalDate(2026, 3, 1),
    )

    private fun form(amount: String, paidFrom: ExpensePaidFrom = ExpensePaidFrom.CASH, date: LocalDate = today, editing: ExpenseDomain? = null) =
        ExpenseFormState(date = date, amount = amount, name = "Rent", paidFrom = paidFrom, editing = editing)

    /**
     * Builds the preview first, because the shortfall is judged against that preview and not
     * against the raw balances.
     */
    private fun shortfallOf(form: ExpenseFormState) =
        expenseShortfall(form, money, calculateExpenseFormPreview(form, money, zone))

    @Test
    fun `an expense larger than the account is short only by the missing part`() {
        // 1000 from cash against 700 held is short by 1000 - 700 = 300, not the full 1000.
        val shortfall = assertNotNull(shortfallOf(form("1000")))
        assertEquals(MoneyAccount.CASH, shortfall.account)
        assertEquals(300.0, shortfall.short)
        // 250 from M-Pesa against 200 held is short by 50.
        assertEquals(50.0, assertNotNull(shortfallOf(form("250", ExpensePaidFrom.MPESA))).short)
        // An amount equal to the balance is enough, so there is no shortfall.
        assertNull(shortfallOf(form("700")))
        // An expense the owner paid draws on no business account, so no amount is ever short.
        assertNull(shortfallOf(form("5000", ExpensePaidFrom.OWNER)))
    }

    @Test
    fun `editing gives the original amount back before checking, and old dates move no money`() {
        val original = ExpenseDomain(
            businessId = "b1", id = "e1", name = "Rent", description = "", amount = 300f,
            paymentMethod = PaymentMethod.CASH, createdBy = "u1", image = null,
            paidFrom = ExpensePaidFrom.CASH, expenseDate = Instant.parse("2026-03-10T08:00:00Z"),
        )
        val edit = form("900", editing = original)
        // The 300 already spent is given back first, so the edit is checked against 700 + 300 =
        // 1000, and 900 fits.
        assertEquals(1000.0, calculateExpenseFormPreview(edit, money, zone).cashBase)
        assertNull(shortfallOf(edit))

        // 20 February is before tracking began on 1 March. The expense is marked as before
        // tracking and leaves cash at 700.
        val beforeTracking = calculateExpenseFormPreview(form("5000", date = LocalDate(2026, 2, 20)), money, zone)
        assertTrue(beforeTracking.beforeTracking)
        assertEquals(700.0, beforeTracking.cashAfter)
        // An expense dated before tracking moves no money, so even 5000 leaves nothing short.
        assertNull(shortfallOf(form("5000", date = LocalDate(2026, 2, 20))))
    }

    @Test
    fun `staff expenses above the limit wait for the owner, unchanged edits never do`() {
        // Staff expenses above 500 need the owner's approval.
        val policy = ExpensePolicyDomain(businessId = "b1", approvalLimit = 500.0)
        // 800 > 500 from a staff member needs approval. The same amount from the owner does not,
        // and 400 from staff is under the limit.
        assertTrue(form("800").needsApproval(policy, isOwner = false))
        assertFalse(form("800").needsApproval(policy, isOwner = true))
        assertFalse(form("400").needsApproval(policy, isOwner = false))
        val original = ExpenseDomain(
            businessId = "b1", id = "e1", name = "Rent", description = "", amount = 800f,
            paymentMethod = PaymentMethod.CASH, createdBy = "u1", image = null,
        )
        // The edit keeps the amount already recorded, 800, so nothing new needs approval even
        // though it is above the limit.
        assertFalse(form("800", editing = original).needsApproval(policy, isOwner = false))
    }
}
