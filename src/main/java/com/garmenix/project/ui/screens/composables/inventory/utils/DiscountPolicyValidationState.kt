/*
 * Holds a validity flag and an optional message; the validator above sets the message only for
 * failures.
 */
package com.garmenix.project.ui.screens.composables.inventory.utils

internal data class DiscountPolicyValidationState(
    val isValid: Boolean,
    val errorMessage: String? = null
)
