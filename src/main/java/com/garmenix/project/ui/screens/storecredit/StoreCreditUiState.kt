package com.garmenix.project.ui.screens.storecredit

import com.garmenix.project.domain.utils.StoreCreditBook
import com.garmenix.project.domain.utils.StoreCreditHolder
import com.garmenix.project.ui.utils.UiState

/**
 * Immutable UI state for the store-credit ledger.
 */
data class StoreCreditUiState(
    val businessId: String? = null,
    val userId: String? = null,
    /** True once the book has loaded. */
    val loaded: Boolean = false,
    val book: StoreCreditBook = StoreCreditBook.empty,
    val query: String = "",
    /** Holder row currently expanded to show its codes. */
    val expandedKey: String? = null,
    /** Holder whose pay-back sheet is open. */
    val paybackKey: String? = null,
    /** A pay-back is in progress. */
    val payingBack: Boolean = false,
    val event: StoreCreditEvent? = null,
) : UiState {

    /** Holders matching the current query by name, phone or code. */
    val visibleHolders: List<StoreCreditHolder>
        get() {
            // Trimmed and lowercased, so "  Ann " matches a name "ANN". Names and codes are
            // lowercased too, but phones are compared as stored.
            val q = query.trim().lowercase()
            // A blank or whitespace-only query shows every holder.
            if (q.isEmpty()) return book.holders
            // A null name or phone never matches. One matching code is enough to keep the holder.
            return book.holders.filter { h ->
                h.name?.lowercase()?.contains(q) == true ||
                    h.phone?.contains(q) == true ||
                    h.codes.any { it.lowercase().contains(q) }
            }
        }

    /** The holder the open pay-back sheet acts on, if any. */
    val paybackHolder: StoreCreditHolder?
        get() = paybackKey?.let { key -> book.holders.firstOrNull { it.key == key } }
}
