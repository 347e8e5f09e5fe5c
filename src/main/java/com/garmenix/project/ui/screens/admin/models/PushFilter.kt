/*
 * Each choice pairs a long label with a short lowercase tag.
 */
package com.garmenix.project.ui.screens.admin.models

/** Push-token availability filter. */
enum class PushFilter(val label: String, val short: String) {
    ON("Push on", "on"), OFF("No push token", "off")
}
