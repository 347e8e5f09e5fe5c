/*
 * Hashes a PIN's UTF-8 bytes with SHA-256 and returns the digest as a hex string.
 */
package com.garmenix.project.domain.usecases

import java.security.MessageDigest

@OptIn(ExperimentalStdlibApi::class)
fun hashPinPlatform(pin: String): String {
    val bytes = MessageDigest.getInstance("SHA-256").digest(pin.toByteArray(Charsets.UTF_8))
    return bytes.toHexString()
}
