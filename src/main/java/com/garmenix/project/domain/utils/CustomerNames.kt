package com.garmenix.project.domain.utils

/** Auto-generated "Customer NN" names; the number is captured in group 1. */
private val DEFAULT_NAME = Regex("""^Customer (\d+)$""")

/** Placeholder names that carry no customer identity and should read as "no name". */
private val PLACEHOLDER_NAMES = setOf("customer", "walk-in", "walk-in customer")

/**
 * This name, trimmed, when it is a real identity, or null for walk-ins and the
 * auto-generated "Customer 187"-style placeholders.
 */
fun String?.realCustomerName(): String? {
    val name = this?.trim().orEmpty()
    // Placeholders match case-insensitively, but the "Customer NN" pattern matches only in that
    // exact casing.
    return name.takeIf {
        it.isNotEmpty() &&
            !DEFAULT_NAME.matches(it) &&
            it.lowercase() !in PLACEHOLDER_NAMES
    }
}

/** Row reason for customer returns: "Returned by Jane" / "Returned by customer" for walk-in. */
fun returnedByReason(customerName: String?): String {
    val name = customerName.realCustomerName()
    return if (name != null) "Returned by $name" else "Returned by customer"
}

/**
 * Next name of the day's [DEFAULT_NAME] series: one past the highest "Customer NN" suffix
 * among [todaysOrderNames], or past the number of those names if that is higher.
 */
fun nextDefaultCustomerName(todaysOrderNames: List<String?>): String {
    // Null and non-default names add no suffix.
    val highestSuffix = todaysOrderNames.mapNotNull { name ->
        name?.trim()?.let { DEFAULT_NAME.find(it) }?.groupValues?.get(1)?.toIntOrNull()
    }.maxOrNull() ?: 0
    // For ["Customer 3", "Jane"], max(3, 2) + 1 gives "Customer 4"; an empty list gives "Customer
    // 1".
    return "Customer ${maxOf(highestSuffix, todaysOrderNames.size) + 1}"
}
