/*
 * Pairs one quick-look fact's text with a mono flag, off by default.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

data class QuickLookFact(val text: String, val mono: Boolean = false)
