/*
 * Models one business expense as an inventory record, holding its amount, payment, supplier,
 * recurrence, coverage period and approval data. Three computed properties fill in defaults: the
 * attribution date falls back from expenseDate to lastUpdated, the fund source falls back from
 * paidFrom to a choice based on payment method, and approval is read from approvalStatus, which
 * starts as approved.
 */
package com.garmenix.project.domain.models.supabase.inventory

import com.garmenix.project.domain.models.supabase.PaymentMethod
import com.garmenix.project.domain.models.supabase.TransactionDetails
import kotlinx.datetime.LocalDate
import kotlin.time.Instant

/**
 * Only description, amount, paymentMethod, createdBy and image have no defaults, so every
 * construction must supply them.
 */
data class ExpenseDomain(
    override val businessId: String = "",
    override val name: String = "",
    override val id: String = "",
    val description: String,
    val categoryId: String? = null,
    val quantity: Double = 0.0,
    val amount: Float,
    val unit: String = "",
    val paymentMethod: PaymentMethod,
    val mpesaDetails: TransactionDetails? = null,
    val supplierName: String? = null,
    override val lastUpdated: Instant? = null,
    val createdBy: String,
    override val createdAt: Instant? = null,
    override val image: String?,
    val pendingImagePath: String? = null,
    val rawMaterialId: String? = null,
    val productId: String? = null,
    val recurrenceFrequency: RecurrenceFrequency? = null,
    val nextOccurrenceDate: LocalDate? = null,
    val recurrenceEndDate: LocalDate? = null,
    val paidFrom: ExpensePaidFrom? = null,
    val expenseDate: Instant? = null,
    val coverageStart: LocalDate? = null,
    val coverageEnd: LocalDate? = null,
    val approvalStatus: ExpenseApprovalStatus = ExpenseApprovalStatus.APPROVED,
    val approvedBy: String? = null,
    val approvedAt: Instant? = null,
) : InventoryDomain() {

    /** The date this expense is attributed to (expenseDate, else lastUpdated). */
    val effectiveDate: Instant? get() = expenseDate ?: lastUpdated

    /** Where the funds came from, derived from the payment method when not set. */
    val effectivePaidFrom: ExpensePaidFrom
        get() = paidFrom ?: if (paymentMethod == PaymentMethod.M_PESA) {
            // Example: paidFrom null with an M_PESA payment gives MPESA.
            ExpensePaidFrom.MPESA
        } else {
            // Any other payment method with paidFrom null counts as CASH, so OWNER appears only
            // when set explicitly.
            ExpensePaidFrom.CASH
        }

    /** Whether this expense has the approved status. */
    val isApproved: Boolean get() = approvalStatus == ExpenseApprovalStatus.APPROVED
}
