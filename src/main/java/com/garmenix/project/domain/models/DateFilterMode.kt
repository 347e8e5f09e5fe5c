/*
 * Lists three date filter choices: this week, this month, or custom.
 */
package com.garmenix.project.domain.models

enum class DateFilterMode { THIS_WEEK, THIS_MONTH, CUSTOM }
