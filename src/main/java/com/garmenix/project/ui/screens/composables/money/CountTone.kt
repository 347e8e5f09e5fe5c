/*
 * Tone of a count status: not counted, matched, short, or over.
 */
package com.garmenix.project.ui.screens.composables.money

enum class CountTone { NONE, MATCHED, SHORT, OVER }
