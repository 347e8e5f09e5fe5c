/*
 * Validates sign-in and registration form input and hashes 4-digit PINs. The name, email and phone
 * checks return Booleans, and the phone check passes only when toKenyanMobileE164 gives a non-null
 * value. setPin and verifyPin share pinPattern with hashPin, which hands SHA-256 hex hashing to
 * hashPinPlatform. validateCredentials throws on a failed rule, while validateRegistrationPassword
 * returns messages instead.
 */
package com.garmenix.project.domain.usecases

import com.garmenix.project.domain.models.authentication.PasswordValidationResult
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.toKenyanMobileE164

class FieldValidationUseCase {

    private val emailPattern = Regex("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}")
    private val pinPattern = Regex("^\\d{4}$")

    fun validateRequiredField(value: String): Boolean = value.isNotEmpty()

    /**
     * An empty email counts as valid here, so the field is optional. validateRegistrationEmail
     * instead trims the input and requires a match.
     */
    fun validateEmailFormat(email: String): Boolean = email.isEmpty() || emailPattern.matches(email)

    fun validateFirstName(firstName: String): Boolean = validateName(firstName)

    fun validateLastName(lastName: String): Boolean = validateName(lastName)

    fun validateRegistrationEmail(email: String): Boolean =
        emailPattern.matches(email.trim())

    fun validateRegistrationPhone(phone: String): Boolean =
        phone.toKenyanMobileE164() != null

    private fun validateName(name: String): Boolean {
        val normalizedName = name.trim()
        // The trimmed length must be at least 2 and the first character must be a letter, so "Jo"
        // and "O'Neil" pass while "J" and "'Ann" fail.
        return normalizedName.length >= 2 && namePattern.matches(normalizedName)
    }

    /** Returns the lowercase hex SHA-256 hash of the PIN. */
    fun hashPin(pin: String): String = hashPinPlatform(pin)

    /** Validates PIN is exactly 4 digits, then returns its SHA-256 hash. */
    fun setPin(pin: String): DataResult<String> {
        if (!isValidPin(pin)) return DataResult.Error("PIN must be exactly 4 digits.")
        return DataResult.Success(hashPin(pin))
    }

    private fun isValidPin(pin: String): Boolean = pinPattern.matches(pin)

    /** Returns true if inputPin hashes to storedHashedPin. Returns false for invalid format. */
    fun verifyPin(inputPin: String, storedHashedPin: String): Boolean {
        // The format is checked first, so a malformed input returns false without hashing. The
        // match is an exact string comparison with the stored hex hash.
        if (!isValidPin(inputPin)) return false
        return hashPin(inputPin) == storedHashedPin
    }

    /**
     * Throws IllegalArgumentException for the first rule that fails, checking the email before the
     * password rules in the order below.
     */
    fun validateCredentials(email: String, password: String) {
        if (!email.matches(Regex("^[A-Za-z0-9+_.-]+@(.+)$"))) {
            throw IllegalArgumentException("Invalid email format")
        }
        if (password.length < 8) {
            throw IllegalArgumentException("Password must be at least 8 characters")
        }
        if (!password.any { it.isDigit() }) {
            throw IllegalArgumentException("Password must contain at least one number")
        }
        if (!password.any { it.isUpperCase() }) {
            throw IllegalArgumentException("Password must contain at least one uppercase letter")
        }
        if (!password.any { !it.isLetterOrDigit() && !it.isWhitespace() }) {
            throw IllegalArgumentException("Password must contain at least one special character")
        }
    }

    fun validateRegistrationPassword(
        password: String,
        confirmation: String,
    ): PasswordValidationResult {
        // The first failing rule supplies the message. "abcdefgh" gets the number error, and
        // "Abcdefg1" gets the special-character error because every character is a letter or
        // digit.
        val passwordError = when {
            password.isBlank() -> "Password is required"
            password.length < 8 -> "Password must be at least 8 characters"
            !password.any { it.isDigit() } -> "Password must contain at least one number"
            !password.any { it.isUpperCase() } -> "Password must contain at least one uppercase letter"
            !password.any { !it.isLetterOrDigit() && !it.isWhitespace() } ->
                "Password must contain at least one special character"
            else -> null
        }
        // The confirmation is judged separately, so both errors can be set at once.
        val confirmationError = when {
            confirmation.isBlank() -> "Please confirm your password"
            password != confirmation -> "Passwords do not match"
            else -> null
        }
        return PasswordValidationResult(
            passwordError = passwordError,
            confirmationError = confirmationError,
        )
    }

    /**
     * It is initialised with the other properties at construction, so validateName can use it even
     * though it is declared later.
     */
    private val namePattern = Regex("^[\\p{L}][\\p{L}' -]*$")
}
