package com.garmenix.project.ui.screens.stocktracker.models

/** Fallback reorder level for items that never set one. */
const val DEFAULT_REORDER_LEVEL = 5

/** Hours after a change during which it can be reverted. */
const val REVERT_WINDOW_HOURS = 24L

/** The "Other" entry in the reason picker. */
const val OTHER_REASON = "Other"
