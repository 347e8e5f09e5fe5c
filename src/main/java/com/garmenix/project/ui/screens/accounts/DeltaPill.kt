/*
 * Pairs a text string with a PillTone value; neither has a default.
 */
package com.garmenix.project.ui.screens.accounts

data class DeltaPill(val text: String, val tone: PillTone)
