/*
 * Holds the title, body, tone and optional button label shown for one update check outcome.
 */
package com.garmenix.project.ui.screens.updates

data class UpdateStatusCopy(
    val title: String,
    val body: String,
    val tone: UpdateTone,
    val buttonLabel: String? = null
)
