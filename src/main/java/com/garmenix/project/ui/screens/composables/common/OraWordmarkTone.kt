/*
 * Selects the wordmark colour: AUTO follows the theme, BLUE and WHITE force one.
 */
package com.garmenix.project.ui.screens.composables.common

enum class OraWordmarkTone {
    AUTO, BLUE, WHITE
}
