package com.garmenix.project.domain.utils

import kotlin.math.min

// ============================================================
// "Stock taken"
// ------------------------------------------------------------
// How much a single cart line actually deducted from stock.
// A requested 10 against 7 on hand deducts 7, and the result is
// never negative.
// ============================================================

fun stockTaken(
    available: Double,
    requested: Double,
): Double = Quantity.round(min(requested, available.coerceAtLeast(0.0)).coerceAtLeast(0.0))
