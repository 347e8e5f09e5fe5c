package com.garmenix.project.data.mapper

import com.garmenix.project.database.ExpenseEntity
import com.garmenix.project.domain.models.supabase.inventory.ExpenseApprovalStatus
import com.garmenix.project.domain.models.supabase.inventory.ExpenseDomain
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.domain.models.supabase.inventory.RecurrenceFrequency
import com.garmenix.project.sources.remote.supabase.models.inventory.ExpenseDto
import kotlinx.datetime.LocalDate
import kotlin.time.Instant

/**
 * lastUpdated takes expenseDate when the DTO has one and uses updatedAt only when expenseDate is
 * null. A DTO with both set therefore gets lastUpdated equal to its expenseDate. Recurrence and
 * coverage strings must be ISO dates, and the frequency must match a RecurrenceFrequency constant
 * name, or the call throws.
 */
fun ExpenseDto.toDomain(): ExpenseDomain = ExpenseDomain(
    id = id,
    amount = amount,
    businessId = businessId,
    createdAt = createdAt,
    lastUpdated = expenseDate ?: updatedAt,
    createdBy = createdBy,
    image = image,
    name = name,
    paymentMethod = paymentMethod.toPaymentMethod(),
    description = description,
    rawMaterialId = rawMaterialId,
    productId = productId,
    categoryId = categoryId,
    recurrenceFrequency = recurrenceFrequency?.let { RecurrenceFrequency.valueOf(it) },
    nextOccurrenceDate = nextOccurrenceDate?.let { LocalDate.parse(it) },
    recurrenceEndDate = recurrenceEndDate?.let { LocalDate.parse(it) },
    paidFrom = ExpensePaidFrom.fromWire(paidFrom),
    expenseDate = expenseDate,
    coverageStart = coverageStart?.let { LocalDate.parse(it) },
    coverageEnd = coverageEnd?.let { LocalDate.parse(it) },
    approvalStatus = ExpenseApprovalStatus.from(approvalStatus),
    approvedBy = approvedBy,
    approvedAt = approvedAt,
    quantity = quantity,
    unit = unit,
    supplierName = supplierName
)

fun ExpenseDomain.toDto(): ExpenseDto  = ExpenseDto(
    id = id,
    amount = amount,
    businessId = businessId,
    createdAt = createdAt,
    updatedAt = lastUpdated,
    createdBy = createdBy,
    image = image,
    name = name,
    paymentMethod = paymentMethod.name,
    description = description,
    rawMaterialId = rawMaterialId,
    productId = productId,
    categoryId = categoryId,
    recurrenceFrequency = recurrenceFrequency?.name,
    nextOccurrenceDate = nextOccurrenceDate?.toString(),
    recurrenceEndDate = recurrenceEndDate?.toString(),
    paidFrom = effectivePaidFrom.wireValue,
    expenseDate = effectiveDate,
    coverageStart = coverageStart?.toString(),
    coverageEnd = coverageEnd?.toString(),
    approvalStatus = approvalStatus.name,
    approvedBy = approvedBy,
    approvedAt = approvedAt,
    quantity = quantity,
    unit = unit,
    supplierName = supplierName
)

/**
 * isSynced defaults to true, which is stored as 1L, and false is stored as 0L. Instants and dates
 * are written with toString, and Instant.parse and LocalDate.parse read them back. Unlike toDto,
 * this writes paidFrom from the raw nullable field, so an unset value stays null in the row.
 */
fun ExpenseDomain.toLocal(isSynced: Boolean = true): ExpenseEntity {
    // The bare null and 0L arguments fill constructor slots by position. Kotlin allows this only
    // while every argument before them sits in its declared position, so reordering the named
    // arguments breaks the call.
    return ExpenseEntity(
        id = id,
        businessId = businessId,
        name = name,
        description = description,
        categoryId = categoryId,
        quantity = quantity,
        amount = amount.toDouble(),
        unit = unit,
        paymentMethod = paymentMethod.name,
        null,
        null,
        null,
        null,
        supplierName = supplierName,
        lastUpdated = lastUpdated?.toString(),
        createdBy = createdBy,
        createdAt = createdAt?.toString(),
        image = image,
        pendingImagePath = pendingImagePath,
        rawMaterialId = rawMaterialId,
        productId = productId,
        recurrenceFrequency = recurrenceFrequency?.name,
        nextOccurrenceDate = nextOccurrenceDate?.toString(),
        recurrenceEndDate = recurrenceEndDate?.toString(),
        is_synced = if (isSynced) 1L else 0L,
        null,
        0L,
        paidFrom = paidFrom?.wireValue,
        expenseDate = effectiveDate?.toString(),
        coverageStart = coverageStart?.toString(),
        coverageEnd = coverageEnd?.toString(),
        approvalStatus = approvalStatus.name,
        approvedBy = approvedBy,
        approvedAt = approvedAt?.toString()
    )
}

/**
 * Throws if a stored createdAt or lastUpdated is not a parseable instant, or if a stored enum name no
 * longer exists.
 */
fun ExpenseEntity.toDomain(): ExpenseDomain {
    // The stored Double amount is narrowed to Float here. A Float that toLocal widened comes back
    // unchanged, because every Float is exactly representable as a Double. pendingImagePath moves
    // only between the domain and local forms, since neither DTO mapping reads or writes it.
    return ExpenseDomain(
        id = id,
        amount = amount.toFloat(),
        businessId = businessId,
        createdBy = createdBy,
        createdAt = createdAt?.let { Instant.parse(it) },
        lastUpdated = lastUpdated?.let { Instant.parse(it) },
        image = image,
        pendingImagePath = pendingImagePath,
        name = name,
        paymentMethod = paymentMethod.toPaymentMethod(),
        description = description,
        rawMaterialId = rawMaterialId,
        productId = productId,
        categoryId = categoryId,
        recurrenceFrequency = recurrenceFrequency?.let { RecurrenceFrequency.valueOf(it) },
        nextOccurrenceDate = nextOccurrenceDate?.let { LocalDate.parse(it) },
        recurrenceEndDate = recurrenceEndDate?.let { LocalDate.parse(it) },
        paidFrom = ExpensePaidFrom.fromWire(paidFrom),
        expenseDate = expenseDate?.let { Instant.parse(it) },
        coverageStart = coverageStart?.let { LocalDate.parse(it) },
        coverageEnd = coverageEnd?.let { LocalDate.parse(it) },
        approvalStatus = ExpenseApprovalStatus.from(approvalStatus),
        approvedBy = approvedBy,
        approvedAt = approvedAt?.let { Instant.parse(it) },
        quantity = quantity,
        unit = unit,
        supplierName = supplierName
    )
}
