package com.garmenix.project.domain.models.admin

// A closed set of feature actions: a `key` sent over the wire and a human `label` for display.
enum class FeatureActionKey(val key: String, val label: String) {
    /**
     * Keys must stay unique: labelFor returns the first entry with a matching key, so a duplicate
     * would shadow the later entry's label.
     */
    RECEIPT_PRINTED("receipt_printed", "Receipt printed"),
    RECEIPT_SHARED("receipt_shared", "Receipt shared"),
    RECEIPT_EMAILED("receipt_emailed", "Receipt emailed"),
    REGULAR_ORDER_SAVED("regular_order_saved", "Regular order saved"),
    REGULAR_ORDER_STARTED("regular_order_started", "Regular order started"),
    REGULAR_ORDER_AUTO_CREATED("regular_order_auto_created", "Regular order created when due");

    companion object {
        // Resolve a feature key back to its human label, or `null` for a key this build doesn't know.
        fun labelFor(key: String): String? = entries.firstOrNull { it.key == key }?.label
    }
}
