package com.garmenix.project.domain.utils

/**
 * Phone-number handling helpers.
 *
 * Kenyan (+254) numbers are the only supported mobile format. These functions are pure
 * (no Android/Compose deps).
 */

private const val KENYA_COUNTRY_CODE = "254"

/** A Kenyan mobile set-number without its leading 0 or country code: 7XXXXXXXX / 1XXXXXXXX. */
private const val LOCAL_NUMBER_LENGTH = 9
/**
 * Only 9 digits starting with 1 or 7 pass; any other leading digit is rejected.
 */
private val kenyanMobileLocal = Regex("^[17]\\d{8}$")

/**
 * Normalises any Kenyan mobile input (raw, 07…, 01…, 2547…, +2547…) into canonical E.164
 * (`+254XXXXXXXXX`). Returns null when the input is not a valid Kenyan mobile number.
 */
fun toKenyanMobileE164(raw: String?): String? {
    // Non-digits such as '+', spaces and dashes are dropped. Null becomes empty and fails the
    // match below.
    val digits = raw.orEmpty().filter(Char::isDigit)
    // Example: "+254 712 345 678" → "254712345678" → "712345678" → "+254712345678". Other lengths
    // fall through unchanged and are rejected by the regex.
    val local = when {
        // 2547.../2541... — strip the 254 country code (12 digits total)
        digits.startsWith(KENYA_COUNTRY_CODE) && digits.length == 12 -> digits.drop(3)
        // local format with leading 0 (10 digits)
        digits.startsWith("0") && digits.length == 10 -> digits.drop(1)
        // already the bare 9-digit set-number
        else -> digits
    }
    if (!kenyanMobileLocal.matches(local)) return null
    return "+$KENYA_COUNTRY_CODE$local"
}

/** Display format for a canonical number, e.g. "+254 7XX XXX XXX". Falls back to the raw input. */
fun formatKenyanMobile(phone: String): String =
    toKenyanMobileE164(phone)?.let { canonical ->
        val local = canonical.removePrefix("+$KENYA_COUNTRY_CODE")
        "+$KENYA_COUNTRY_CODE ${local.substring(0, 3)} ${local.substring(3, 6)} ${local.substring(6)}"
    } ?: phone

/**
 * The bare 9-digit set-number typed in a local `0XXXXXXXXX` input — no country code, no leading
 * zero. Strips separators and any `+254`/`254` prefix, drops a leading `0`, caps at 9 digits.
 */
fun kenyanMobileLocalDigits(raw: String): String {
    // Never returns null. Partial input yields fewer than 9 digits.
    val digits = raw.filter(Char::isDigit)
    // Only strip a country code when one is present (hence longer than the bare local number).
    val withoutCountryCode = if (digits.length > LOCAL_NUMBER_LENGTH && digits.startsWith(KENYA_COUNTRY_CODE)) {
        // A "254" start is stripped only beyond 9 digits, so short partial input keeps those
        // digits.
        digits.drop(3)
    } else {
        digits
    }
    // Drop at most one local-format leading zero, then cap at the 9-digit local length.
    return withoutCountryCode.removePrefix("0").take(LOCAL_NUMBER_LENGTH)
}

/**
 * Canonical storage key for phone dedup/lookup. Kenyan numbers map to the local `0XXXXXXXXX` form
 * so that 07…/2547…/+2547… all map to one key; other numbers of at least 9 digits fall back to a
 * digit-only form, shorter ones to null.
 */
fun normalizePhone(raw: String?): String? {
    // Null, blank or fewer than 9 digits gives null.
    val digits = raw.orEmpty().filter(Char::isDigit)
    // Kenyan forms yield "0" plus 9 digits, e.g. "+254712345678" → "0712345678". The 9-digit
    // branch does not check the first digit, so any 9 digits gain a leading 0.
    val local = when {
        // 2547.../2541... — strip the 254 country code (12 digits total)
        digits.startsWith(KENYA_COUNTRY_CODE) && digits.length == 12 -> digits.drop(3)
        // local format with leading 0 (10 digits)
        digits.startsWith("0") && digits.length == 10 -> digits.drop(1)
        // already the bare 9-digit set-number
        digits.length == LOCAL_NUMBER_LENGTH -> digits
        // not a recognisable Kenyan form — keep whatever digits we have, or nothing
        else -> return if (digits.length >= 9) digits else null
    }
    // Collapse to a single canonical form "0XXXXXXXXX" (local) so every format maps to one key.
    return "0$local"
}

/** Receiver forms of [toKenyanMobileE164] and [normalizePhone], as most callers write them. */
@JvmName("toKenyanMobileE164Of")
fun String?.toKenyanMobileE164(): String? = toKenyanMobileE164(this)

@JvmName("normalizePhoneOf")
fun String?.normalizePhone(): String? = normalizePhone(this)
