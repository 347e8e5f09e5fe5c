package com.garmenix.project.domain.models.authentication

/**
 * Result of password validation.
 *
 * @property passwordError Error message for password field, or null if valid
 * @property confirmationError Error message for confirmation field, or null if valid
 */
data class PasswordValidationResult(
    val passwordError: String? = null,
    val confirmationError: String? = null,
) {
    /**
     * Whether the password field has no error.
     */
    val isPasswordValid: Boolean get() = passwordError == null

    /**
     * Whether both password and confirmation are valid and match.
     */
    val passwordsMatch: Boolean get() = confirmationError == null && passwordError == null
}
