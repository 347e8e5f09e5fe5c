package com.garmenix.project.domain.utils

/**
 * How a product is quantified.
 */
enum class UnitMeasure {
    /** Whole units. */
    COUNTED,

    /** Sold by weight. */
    WEIGHED,

    /** Sold by a measurement (length, volume). */
    MEASURED,
}
