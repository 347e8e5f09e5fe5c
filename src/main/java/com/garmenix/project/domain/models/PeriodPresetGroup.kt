/*
 * Sorts presets into quick, calendar and rolling groups; every PeriodPreset names one.
 */
package com.garmenix.project.domain.models

enum class PeriodPresetGroup { QUICK, CALENDAR, ROLLING }
