package com.garmenix.project.domain.models

/**
 * The fixed set of reasons a manual stock correction can be recorded under.
 *
 * [stored] builds the string persisted for a correction; [from] / [noteOf] recover the type and
 * the user's note from that stored string.
 */
enum class StockCorrectionReason(val label: String) {
    DAMAGED("Damaged"),
    EXPIRED("Expired"),
    THEFT_OR_LOSS("Theft or loss"),
    COUNT_FIX("Count fix"),
    OTHER("Other");

    /**
     * The exact string persisted for a correction. "Other" with a non-blank note stores
     * "Other: <note>"; every other case stores the [label].
     */
    fun stored(note: String): String =
        if (this == OTHER && note.isNotBlank()) "$label: ${note.trim()}" else label

    companion object {
        /** Resolve a stored reason string back to its type — anything unrecognised is OTHER. */
        fun from(reason: String?): StockCorrectionReason {
            val text = reason?.trim().orEmpty()
            // Whole-label, case-insensitive match: "damaged" is DAMAGED, but "Damaged: x", null or
            // "" fall back to OTHER.
            return entries.firstOrNull { it != OTHER && text.equals(it.label, ignoreCase = true) }
                ?: OTHER
        }

        /**
         * Recover the user's typed note from a stored reason string, stripping a leading
         * "Other:" or "Other", and return "" when this isn't an OTHER correction at all.
         */
        fun noteOf(reason: String?): String {
            val text = reason?.trim().orEmpty()
            // Named reasons store only their label, so they carry no note.
            if (from(text) != OTHER) return ""
            // Strip "Other:" before "Other", or "Other: late" would leave ": late" instead of
            // "late".
            return text.removePrefix("${OTHER.label}:").removePrefix(OTHER.label).trim()
        }
    }
}
