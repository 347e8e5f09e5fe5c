/*
 * Normalizes typed form text: capitalizes space-separated words, keeps only letters, spaces,
 * hyphens and apostrophes, and passes phone input to a domain helper.
 */
package com.garmenix.project.ui.utils

import com.garmenix.project.domain.utils.kenyanMobileLocalDigits

fun capitalizeWords(value: String): String {
    return value.split(" ").joinToString(" ") { word ->
        if (word.isNotEmpty()) {
            // Only the first letter changes, so "mcDONALD" becomes "McDONALD".
            word[0].uppercase() + word.substring(1)
        } else {
            word
        }
    }
}

fun sanitizeTextOnlyInput(value: String): String {
    return value.filter { it.isLetter() || it == ' ' || it == '-' || it == '\'' }
}

fun sanitizePhoneInput(value: String): String {
    return kenyanMobileLocalDigits(value)
}
