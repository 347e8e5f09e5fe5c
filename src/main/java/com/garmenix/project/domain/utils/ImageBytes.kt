/*
 * Identifies PNG and JPEG data by their leading signature bytes, giving a MIME type or a
 * logo-acceptance flag. Other data, including arrays shorter than a signature, gets the generic
 * binary type and is rejected.
 */
package com.garmenix.project.domain.utils

fun ByteArray.imageContentType(): String = when {
    startsWith(PNG_SIGNATURE) -> "image/png"
    startsWith(JPEG_SIGNATURE) -> "image/jpeg"
    else -> "application/octet-stream"
}

fun ByteArray.isSupportedLogoImage(): Boolean =
    startsWith(PNG_SIGNATURE) || startsWith(JPEG_SIGNATURE)

private fun ByteArray.startsWith(prefix: ByteArray): Boolean =
    size >= prefix.size && prefix.indices.all { index -> this[index] == prefix[index] }

private val PNG_SIGNATURE = byteArrayOf(
    0x89.toByte(),
    0x50,
    0x4E,
    0x47,
)

private val JPEG_SIGNATURE = byteArrayOf(
    0xFF.toByte(),
    0xD8.toByte(),
    0xFF.toByte(),
)

/**
 * Distinct JVM names keep these from clashing with the extensions above, which compile to the same
 * static signature.
 */
@JvmName("imageContentTypeOf")
fun imageContentType(bytes: ByteArray): String = bytes.imageContentType()
@JvmName("isSupportedLogoImageOf")
fun isSupportedLogoImage(bytes: ByteArray): Boolean = bytes.isSupportedLogoImage()
