package com.garmenix.project.ui.screens.stocktracker.models

/**
 * Each label is the display text for its kind. Only CORRECTION can make removesStock true.
 */
enum class StockChangeKind(val label: String) {
    /** Stock sold. */
    SALE("Sale"),
    /** Stock added back onto the shelf. */
    RESTOCK("Restock"),
    /** A manual quantity correction. */
    CORRECTION("Correction"),
    /** Selling price changed. */
    PRICE("Price change"),
    /** A new item was added to the inventory. */
    NEW_ITEM("New item"),
    /** Item details edited. */
    EDITED("Edited"),
    /** Item removed from the inventory. */
    DELETED("Deleted"),
}
