package com.garmenix.project.domain.utils

/** Whether a report period is grouped by day or by month. */
enum class PeriodGranularity { DAY, MONTH }
