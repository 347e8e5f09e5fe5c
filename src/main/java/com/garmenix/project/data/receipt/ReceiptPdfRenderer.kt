package com.garmenix.project.data.receipt

import com.garmenix.project.domain.utils.toInvoiceNumber

const val ORA_PROMO_LABEL = "Powered by Ora"
const val ORA_PROMO_URL = "https://dash.app.example"

// ---- Shared, platform-pure helpers ----

/** A filesystem-safe slug of the string for use as a filename segment (alnum + `_`). */
fun String.toInvoiceFileSegment(): String {
    // Runs of non-alphanumerics collapse to one underscore. For example, "  Acme & Co. #12 "
    // becomes "Acme_Co_12", capped at 40 characters.
    val slug = trim().replace(Regex("[^A-Za-z0-9]+"), "_").trim('_').take(40)
    // Input made only of symbols, such as "###", slugs to empty.
    return slug.ifBlank { "invoice" }
}

/** Prefix a bare `host/path` with `https://` so the PDF's link annotation is clickable. */
fun String.toClickableUrl(): String {
    val trimmed = trim()
    return if (trimmed.startsWith("http://", ignoreCase = true) ||
        trimmed.startsWith("https://", ignoreCase = true)
    ) {
        trimmed
    } else {
        "https://$trimmed"
    }
}

/** Human invoice label: "No. " + the invoice number, or null when there is none. */
fun String.toInvoiceLabel(): String? =
    toInvoiceNumber()?.let { "No. $it" }
