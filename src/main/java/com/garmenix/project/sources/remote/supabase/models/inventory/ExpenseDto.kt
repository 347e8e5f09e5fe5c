/*
 * Describes one expense record as exchanged with the remote store, mapping each snake_case JSON
 * key to a Kotlin property. It extends InventoryDto, overriding its id, business, name, image and
 * timestamp members so it can be handled through that shared base type. Recurrence and coverage
 * dates stay as unparsed strings, while expense, approval and audit times decode as Instant.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import com.garmenix.project.sources.remote.supabase.models.TransactionDetailsDto
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class ExpenseDto(
    @SerialName("business_id")
    override val businessId: String = "",
    @SerialName("name")
    override val name: String = "",
    @SerialName("id")
    override val id: String = "",
    @SerialName("description")
    val description: String,
    @SerialName("category_id")
    val categoryId: String? = null,
    @SerialName("quantity")
    val quantity: Double = 0.0,
    @SerialName("amount")
    val amount: Float,
    @SerialName("unit")
    val unit: String = "",
    @SerialName("payment_method")
    val paymentMethod: String,
    @SerialName("mpesa_details")
    val mpesaDetails: TransactionDetailsDto? = null,
    @SerialName("supplier_name")
    val supplierName: String? = null,
    @SerialName("updated_at")
    @Contextual
    override val updatedAt: Instant? = null,
    @SerialName("created_at")
    @Contextual
    override val createdAt: Instant? = null,
    @SerialName("created_by")
    val createdBy: String,
    @SerialName("image")
    override val image: String?,
    @SerialName("raw_material_id")
    val rawMaterialId: String? = null,
    @SerialName("product_id")
    val productId: String? = null,
    @SerialName("recurrence_frequency")
    val recurrenceFrequency: String? = null,
    @SerialName("next_occurrence_date")
    val nextOccurrenceDate: String? = null,
    @SerialName("recurrence_end_date")
    val recurrenceEndDate: String? = null,
    @SerialName("paid_from")
    val paidFrom: String? = null,
    @SerialName("expense_date")
    @Contextual
    val expenseDate: Instant? = null,
    @SerialName("coverage_start")
    val coverageStart: String? = null,
    @SerialName("coverage_end")
    val coverageEnd: String? = null,
    @SerialName("approval_status")
    val approvalStatus: String = "APPROVED",
    @SerialName("approved_by")
    val approvedBy: String? = null,
    @SerialName("approved_at")
    @Contextual
    val approvedAt: Instant? = null
) : InventoryDto()
