@file:JvmName("CustomerFormKt")

package com.garmenix.project.ui.screens.customers.form

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.CustomerType
import com.garmenix.project.domain.utils.kenyanMobileLocalDigits

/**
 * Switches the customer type, carrying the names already typed so nothing is
 * retyped. Switching to a company moves the display name into the company name
 * or the contact person; switching back to an individual keeps the display name,
 * or else builds it from the contact person or the company name.
 */
fun CustomerForm.withType(newType: CustomerType): CustomerForm {
    if (newType == type) return this
    return when (newType) {
        // Branch order matters: a new customer with no company name takes the first branch, so its
        // name becomes the company name and is never split into a contact.
        CustomerType.COMPANY -> when {
            // A new customer without a company name: the typed name becomes
            // the company name.
            originalType == null && companyName.isBlank() -> copy(type = newType, companyName = name)
            // No contact person yet: split the display name into first and
            // last name.
            firstName.isBlank() && name.isNotBlank() -> {
                // Trimmed, then split on whitespace runs: "  Ada  Mae Lee " gives first "Ada" and
                // last "Mae Lee". name is not blank here, so first() always has an element.
                val parts = name.trim().split(Regex("\\s+"))
                copy(
                    type = newType,
                    firstName = parts.first(),
                    lastName = parts.drop(1).joinToString(" ")
                )
            }
            else -> copy(type = newType)
        }

        CustomerType.INDIVIDUAL -> {
            val person = listOf(firstName, lastName)
                .filter { it.isNotBlank() }
                .joinToString(" ")
            // Fallback order is name, then the non-blank contact parts joined by a space, then
            // companyName. For example, a blank name with first "Jo" and a blank last name gives
            // "Jo".
            val display = name.ifBlank { person.ifBlank { companyName } }
            copy(type = newType, name = display)
        }
    }
}

/** Prefills the form from an existing customer for editing. */
fun CustomerDomain.toForm(): CustomerForm = CustomerForm(
    type = customerType,
    name = if (isCompany) contactName else fullName,
    companyName = if (isCompany) companyName.ifBlank { fullName } else companyName,
    firstName = contactFirstName,
    lastName = contactLastName,
    // The saved number is shown as local Kenyan mobile digits.
    phone = kenyanMobileLocalDigits(phone),
    email = email,
    markRegular = isRegular,
    originalType = customerType
)
