/*
 * Turns a PasswordComplexity level into concrete password rules and checks a password against
 * them. Minimum length goes 6, 8, 10. MEDIUM adds a digit, and HIGH adds a digit, an uppercase
 * letter and a special character.
 */
@file:JvmName("AuthSettingsDomainKt")

package com.garmenix.project.domain.models.authentication

// Password rules derived from the complexity level.

val PasswordComplexity.minLength: Int
    get() = when (this) {
        PasswordComplexity.LOW -> 6
        PasswordComplexity.MEDIUM -> 8
        PasswordComplexity.HIGH -> 10
    }

fun PasswordComplexity.requiresUppercase(): Boolean =
    when (this) {
        PasswordComplexity.LOW -> false
        PasswordComplexity.MEDIUM -> false
        PasswordComplexity.HIGH -> true
    }

fun PasswordComplexity.requiresNumbers(): Boolean =
    when (this) {
        PasswordComplexity.LOW -> false
        PasswordComplexity.MEDIUM -> true
        PasswordComplexity.HIGH -> true
    }

fun PasswordComplexity.requiresSpecialChars(): Boolean =
    when (this) {
        PasswordComplexity.LOW -> false
        PasswordComplexity.MEDIUM -> false
        PasswordComplexity.HIGH -> true
    }

/** The first of this level's rules that [password] misses, in words ("10+ characters"); null when it meets them all. */
fun PasswordComplexity.unmetRule(password: String): String? = when {
    // Length is checked first, so the HIGH password "Abc12345" reports "10+ characters", though it
    // also lacks a special character.
    password.length < minLength -> "$minLength+ characters"
    requiresNumbers() && password.none(Char::isDigit) -> "a number"
    requiresUppercase() && password.none(Char::isUpperCase) -> "an uppercase letter"
    // Any character that is not a letter, digit or whitespace counts as special.
    requiresSpecialChars() && password.all { it.isLetterOrDigit() || it.isWhitespace() } -> "a special character"
    else -> null
}
