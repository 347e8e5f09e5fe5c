@file:JvmName("CustomerFormRulesKt")

package com.garmenix.project.ui.screens.customers.form

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularSource
import com.garmenix.project.domain.utils.findByPhone
import com.garmenix.project.domain.utils.toKenyanMobileE164
import kotlin.time.Instant
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Validates the form. [editingId] is the customer being edited (excluded from
 * the phone scan), or null when creating.
 */
fun CustomerForm.check(
    customers: List<CustomerDomain>,
    editingId: String? = null
): CustomerFormCheck {
    // Checks run as name, then phone format, then duplicates, and only the first failure is
    // reported.
    if (!hasName) return CustomerFormCheck.MissingName
    // A blank phone is allowed. A non-blank one must normalize to E.164.
    if (phone.isNotBlank() && phone.toKenyanMobileE164() == null) return CustomerFormCheck.InvalidPhone
    // Exclude the customer being edited so an unchanged number can't block itself.
    val others = customers.filter { it.customerId != editingId }
    val byPhone = others.findByPhone(phone)
    return if (byPhone != null) CustomerFormCheck.PhoneTaken(byPhone) else CustomerFormCheck.Ok
}

/**
 * Builds the new customer this (valid) form describes. The phone is stored
 * normalized to E.164, or blank when it can't be normalized.
 */
@OptIn(ExperimentalUuidApi::class)
fun CustomerForm.toNewCustomer(
    businessId: String,
    createdBy: String?,
    now: Instant
): CustomerDomain {
    // Each call draws a new random UUID, so building twice yields two distinct customers. fullName
    // is the company name for a company, never the contact person.
    return CustomerDomain(
        customerId = Uuid.random().toString(),
        businessId = businessId,
        fullName = displayName,
        phone = phone.toKenyanMobileE164().orEmpty(),
        email = email.trim(),
        // The "Regular" toggle on the create form: when set, the owner is
        // recorded as its source.
        isRegular = markRegular,
        regularSource = if (markRegular) RegularSource.OWNER else null,
        createdBy = createdBy,
        createdAt = now,
        updatedAt = now,
        // A company uses the company / contact fields; an individual leaves
        // them blank.
        customerType = type,
        companyName = if (isCompany) companyName.trim() else "",
        contactFirstName = if (isCompany) firstName.trim() else "",
        contactLastName = if (isCompany) lastName.trim() else ""
    )
}

/**
 * Applies the form onto [customer], changing only form-editable fields;
 * everything else on the record is preserved.
 */
fun CustomerForm.applyTo(customer: CustomerDomain, now: Instant): CustomerDomain {
    // A changed regular flag is attributed to the owner; an unchanged one
    // keeps its original source.
    val regularChanged = markRegular != customer.isRegular
    // Unlike toNewCustomer, the company and contact fields are written even for an individual, so
    // values kept after switching type stay on the record. A phone that fails normalization is
    // stored blank, so check should pass first.
    return customer.copy(
        fullName = displayName,
        customerType = type,
        companyName = companyName.trim(),
        contactFirstName = firstName.trim(),
        contactLastName = lastName.trim(),
        phone = phone.toKenyanMobileE164().orEmpty(),
        email = email.trim(),
        isRegular = markRegular,
        regularSource = if (regularChanged) RegularSource.OWNER
        else customer.regularSource,
        updatedAt = now
    )
}
