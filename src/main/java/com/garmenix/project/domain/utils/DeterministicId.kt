package com.garmenix.project.domain.utils

/** FNV-1a, 64 bit. */
private const val FNV_OFFSET_BASIS = -3750763034362895579L // 0xCBF29CE484222325 as signed
private const val FNV_PRIME = 1099511628211L              // 0x100000001B3
private const val SECOND_HALF_SEED = 1157472261703176757L

private fun fnv1a64(input: String, seed: Long): Long {
    var hash = seed
    for (byte in input.encodeToByteArray()) {
        // Bytes are signed; masking stops bytes 0x80 and above from sign-extending over the high
        // bits.
        hash = hash xor (byte.toLong() and 0xFF)
        // Overflow wraps modulo 2^64, as FNV expects.
        hash *= FNV_PRIME
    }
    return hash
}

/**
 * A stable RFC-4122-shaped id derived from [parts] — the same inputs always map to the same id.
 * The high half hashes the joined parts, the low half hashes them reversed with another seed.
 */
fun deterministicUuid(vararg parts: String): String {
    val seed = parts.joinToString(":")
    val hi = fnv1a64(seed, FNV_OFFSET_BASIS)
    val lo = fnv1a64(seed.reversed(), SECOND_HALF_SEED)
    val bytes = ByteArray(16)
    // Big-endian: byte 0 holds the top eight bits of hi.
    for (i in 0 until 8) bytes[i] = ((hi shr (8 * (7 - i))) and 0xFF).toByte()
    for (i in 0 until 8) bytes[8 + i] = ((lo shr (8 * (7 - i))) and 0xFF).toByte()
    // RFC 4122 version 4 + variant bits.
    bytes[6] = ((bytes[6].toInt() and 0x0F) or 0x40).toByte()
    bytes[8] = ((bytes[8].toInt() and 0x3F) or 0x80).toByte()
    // padStart keeps each byte at two characters, so hex is always 32 long.
    val hex = bytes.joinToString("") { b -> (b.toInt() and 0xFF).toString(16).padStart(2, '0') }
    return "${hex.substring(0, 8)}-${hex.substring(8, 12)}-${hex.substring(12, 16)}-${hex.substring(16, 20)}-${hex.substring(20, 32)}"
}
