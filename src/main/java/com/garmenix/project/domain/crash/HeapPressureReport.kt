package com.garmenix.project.domain.crash

/**
 * Sizes are whole mebibytes, rounded down from the monitor's byte counts.
 */
data class HeapPressureReport(
    val usedBeforeGcMb: Long,
    val usedAfterGcMb: Long,
    val maxMb: Long,
    /** Top rows of GC.class_histogram, or a note on why it is unavailable. */
    val topClasses: String,
)
