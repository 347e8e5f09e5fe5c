/*
 * Filter choices for the customer list, each carrying its display label text.
 */
package com.garmenix.project.ui.screens.customers

/** Customer list filters. */
enum class CustomerFilter(val label: String) {
    ALL("All"),
    TOP("Top spenders"),
    REGULARS("Regulars"),
    COMPANIES("Companies"),
    PEOPLE("People"),
    NEW("New"),
    LAPSED("Lapsed"),
}
