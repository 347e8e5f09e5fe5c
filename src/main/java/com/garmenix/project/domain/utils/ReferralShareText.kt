package com.garmenix.project.domain.utils

/**
 * Referral share composition: app promotion plus the referrer's literal code.
 */
fun referralShareMessage(code: String, siteUrl: String): String =
    "I run my shop on Ora — sales, stock and M-Pesa in one app. Get it at $siteUrl and enter my " +
        "code $code when you add your business to get 21 days free with " +
        "full access."

fun whatsAppShareLink(text: String): String = "https://wa.me/?text=${percentEncode(text)}"

// Unreserved characters pass through; everything else is UTF-8 percent-encoded.
private const val UNRESERVED =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"

private fun percentEncode(value: String): String =
    buildString {
        for (byte in value.encodeToByteArray()) {
            val char = byte.toInt().toChar()
            // Negative bytes belong to multi-byte UTF-8 sequences and are always escaped, each
            // byte separately.
            if (byte >= 0 && char in UNRESERVED) append(char) else {
                append('%')
                // Masking with 0xFF maps the signed byte to 0–255, and padding keeps two digits,
                // so a newline (10) becomes %0A.
                append((byte.toInt() and 0xFF).toString(16).uppercase().padStart(2, '0'))
            }
        }
    }
