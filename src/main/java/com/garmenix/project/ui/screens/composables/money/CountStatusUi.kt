/*
 * Pairs a count status message with the tone used to display it.
 */
package com.garmenix.project.ui.screens.composables.money

data class CountStatusUi(val text: String, val tone: CountTone)
