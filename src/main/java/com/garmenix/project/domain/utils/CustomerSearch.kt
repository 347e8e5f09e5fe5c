package com.garmenix.project.domain.utils

import com.garmenix.project.domain.models.supabase.CustomerDomain

/** Digits only, so spaces, dashes and other formatting don't affect phone matching. */
fun phoneDigits(phone: String): String = phone.filter(Char::isDigit)

/**
 * Filters the customer book by name, contact, phone, or email, most recently updated first.
 * Phone matches on digits, so dashes and spaces never stand in the way; a query too short to
 * mean anything matches no phone.
 */
fun List<CustomerDomain>.searchCustomers(query: String): List<CustomerDomain> {
    val needle = query.trim()
    // A query like "Ann" yields no digits, so it never matches on phone.
    val digits = phoneDigits(needle)
    // Sorted before the empty check so a blank query still returns the whole book newest first;
    // rows with neither timestamp sort last.
    val sorted = this.sortedByDescending { it.updatedAt ?: it.createdAt }
    if (needle.isEmpty()) return sorted
    return sorted.filter { customer ->
        customer.fullName.contains(needle, ignoreCase = true) ||
            (customer.isCompany && customer.contactName.contains(needle, ignoreCase = true)) ||
            (digits.length >= MIN_PHONE_SEARCH_DIGITS && phoneDigits(customer.phone).contains(digits)) ||
            (needle.contains('@') && customer.email.contains(needle, ignoreCase = true))
    }
}

private const val MIN_PHONE_SEARCH_DIGITS = 3

/** The customer whose phone digits equal those of [phone]; needs at least seven digits. */
fun List<CustomerDomain>.findByPhone(phone: String): CustomerDomain? {
    val digits = phoneDigits(phone)
    if (digits.length < MIN_PHONE_MATCH_DIGITS) return null
    // Digits must match exactly, so a stored "+1" prefix blocks a match on the local number;
    // duplicates resolve to the first in list order.
    return firstOrNull { phoneDigits(it.phone) == digits }
}

private const val MIN_PHONE_MATCH_DIGITS = 7

/** Up-to-two-letter initials for the avatar, or "?" when the name has none. */
fun initialsOf(name: String): String =
    name.split(Regex("\\s+"))
        .filter(String::isNotBlank)
        .take(2)
        .joinToString("") { it.first().uppercase() }
        .ifEmpty { "?" }

@JvmName("searchCustomersOf")
fun searchCustomers(customers: List<CustomerDomain>, query: String): List<CustomerDomain> = customers.searchCustomers(query)
