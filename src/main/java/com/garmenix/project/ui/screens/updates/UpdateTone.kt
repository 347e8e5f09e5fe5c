/*
 * Sorts each update status message into a good, action, warning or neutral tone.
 */
package com.garmenix.project.ui.screens.updates

enum class UpdateTone {
    Good,
    Action,
    Warning,
    Neutral
}
