package com.garmenix.project.ui.screens.customers

/**
 * A compile-time constant of 10, visible only within this file.
 */
private const val TOP_SPENDERS = 10
