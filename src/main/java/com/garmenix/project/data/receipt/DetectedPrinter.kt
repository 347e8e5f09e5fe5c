package com.garmenix.project.data.receipt

/**
 * A thermal printer found by scanning, for the printer-picker UI to show. [address] is the
 * identifier used to print to it; [detail] is a human-readable label describing where this
 * printer was found.
 */
data class DetectedPrinter(
    val name: String,
    val address: String,
    val detail: String,
)
