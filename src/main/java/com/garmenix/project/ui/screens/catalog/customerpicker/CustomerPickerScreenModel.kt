package com.garmenix.project.ui.screens.catalog.customerpicker

/**
 * Caps matches at 3; private, so only this file uses it.
 */
private const val MATCH_LIMIT = 3
