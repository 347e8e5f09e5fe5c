/*
 * Function object that ends the Compose application through the ApplicationScope it holds.
 */
package com.garmenix.project

import androidx.compose.ui.window.ApplicationScope

private class ExitApplicationAction(private val scope: ApplicationScope) : () -> Unit {
    override fun invoke() {
        scope.exitApplication()
    }
}
