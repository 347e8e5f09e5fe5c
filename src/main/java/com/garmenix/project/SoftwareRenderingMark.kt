/*
 * Holds an app version with a timestamp and round-trips both through one pipe-separated string.
 */
package com.garmenix.project

data class SoftwareRenderingMark(
    val appVersion: String,
    val markedAtMs: Long,
) {
    fun encode(): String = "$appVersion|$markedAtMs"

    companion object {
        fun decode(text: String): SoftwareRenderingMark? {
            val parts = text.trim().split("|")
            // Returns null unless a numeric second field exists; "1.2|500" decodes, "1.2" does
            // not, and any extra fields are dropped.
            val timestamp = parts.getOrNull(1)?.toLongOrNull() ?: return null
            return SoftwareRenderingMark(
                appVersion = parts[0],
                markedAtMs = timestamp,
            )
        }
    }
}
