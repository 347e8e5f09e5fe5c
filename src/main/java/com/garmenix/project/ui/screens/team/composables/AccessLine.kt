/*
 * Pairs one line of display text with a flag saying whether that access is allowed.
 */
package com.garmenix.project.ui.screens.team.composables

data class AccessLine(
    val text: String,
    val allowed: Boolean
)
