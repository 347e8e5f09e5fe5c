package com.garmenix.project.domain.utils

/**
 * Kenya's country calling code. Kenyan mobile numbers in international form are 254 + 9 digits = **12 digits**.
 * The trunk prefix 0 appears only in the domestic format (10 digits).
 */
private const val KENYA_CODE = "254"

/** Kenyan mobile subscriber part after +254 (9 digits). */
private const val LOCAL_LENGTH = 9

/**
 * Normalises digits to the 254-prefixed form: "0712345678" and "712345678" both give
 * "254712345678". Rules are checked in order, and lengths that fit none give null.
 */
fun internationalPhoneDigits(phone: String): String? {
    val d = phoneDigits(phone)
    return when {
        // Already international for Kenya: 254 + 9 = 12 digits
        d.startsWith(KENYA_CODE) && d.length == 3 + LOCAL_LENGTH -> d
        // Domestic 07/01… style: 0 + 9 = 10 digits → 254 + remainder
        d.startsWith("0") && d.length == 1 + LOCAL_LENGTH ->
            KENYA_CODE + d.drop(1)
        // Local mobile typed without leading 0 (9 digits)
        d.length == LOCAL_LENGTH -> KENYA_CODE + d
        // Any other number of 10+ digits without a leading 0 is taken as already international
        d.length >= 10 && !d.startsWith("0") -> d
        else -> null
    }
}

fun callLink(phone: String): String? {
    val d = phoneDigits(phone)
    // The link keeps the digits and '+' of the typed number, not the normalised form. Fewer than 7
    // digits gives no link.
    if (d.length < 7) return null
    val token = phone.filter { it.isDigit() || it == '+' }
    return "tel:$token"
}

/**
 * WhatsApp `https://wa.me/{number}` — digits only, country code and subscriber number with no spaces, `+`, or dashes.
 */
fun whatsAppLink(phone: String): String? {
    val international = internationalPhoneDigits(phone) ?: return null
    return "https://wa.me/$international"
}

fun emailLink(email: String): String? {
    val e = email.trim()
    if (!e.contains('@') || !e.contains('.')) return null
    return "mailto:$e"
}

// Receiver forms of the link builders above, as the customer profile calls them.
@JvmName("callLinkOf")
fun String.callLink(): String? = callLink(this)
@JvmName("whatsAppLinkOf")
fun String.whatsAppLink(): String? = whatsAppLink(this)
@JvmName("emailLinkOf")
fun String.emailLink(): String? = emailLink(this)
