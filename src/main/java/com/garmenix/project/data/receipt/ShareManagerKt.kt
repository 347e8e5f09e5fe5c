@file:JvmName("ShareManagerKt")

package com.garmenix.project.data.receipt

/**
 * Maps the [ShareResult] from [ShareManager] to the message shown after an invoice PDF is shared.
 * [ShareResult.SHARED] needs no message.
 */
fun ShareResult.invoiceMessage(): String? = when (this) {
    // JVM has no share sheet — invoice is on the clipboard and saved to Downloads.
    ShareResult.COPIED_TO_CLIPBOARD -> "Invoice copied. Paste it into WhatsApp or an email. It's also saved in Downloads."
    ShareResult.SAVED -> "Invoice PDF saved"
    ShareResult.CANCELLED -> "Sharing cancelled"
    // Returning null tells callers to show no message after a completed share.
    ShareResult.SHARED -> null
}
