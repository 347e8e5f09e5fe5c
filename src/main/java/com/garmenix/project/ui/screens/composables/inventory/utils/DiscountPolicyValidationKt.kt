/*
 * Checks a discount policy's minimum price text against the current selling price. It reports a
 * failure only when the policy is enabled, the text parses as a number and that number is above a
 * known price.
 */
package com.garmenix.project.ui.screens.composables.inventory.utils

internal fun validateDiscountPolicyMinimumPrice(
    enabled: Boolean,
    minimumPriceText: String,
    currentPrice: Double?
): DiscountPolicyValidationState {
    if (!enabled) {
        return DiscountPolicyValidationState(
            isValid = true,
            errorMessage = null
        )
    }
    // Text that does not parse as a number, such as "12,5", is treated as valid rather than as an
    // error.
    val minimumPrice = minimumPriceText.toDoubleOrNull()
        ?: return DiscountPolicyValidationState(
            isValid = true,
            errorMessage = null
        )
    // Equal values pass: a minimum of 50 against a price of 50 is valid, and a null price skips
    // the comparison.
    if (currentPrice != null && minimumPrice > currentPrice) {
        return DiscountPolicyValidationState(
            isValid = false,
            errorMessage = "Minimum allowed price cannot exceed the selling price."
        )
    }
    return DiscountPolicyValidationState(
        isValid = true,
        errorMessage = null
    )
}
