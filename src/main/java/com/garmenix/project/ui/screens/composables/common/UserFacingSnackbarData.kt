/*
 * Wraps a SnackbarData so that its message passes through userFacingMessage. Dismiss, actions and
 * other visuals delegate to the wrapped data.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarVisuals
import com.garmenix.project.domain.utils.userFacingMessage

internal class UserFacingSnackbarData(
    private val data: SnackbarData
) : SnackbarData by data {
    /**
     * This is a val initializer, so the message is converted once for each wrapper.
     */
    override val visuals: SnackbarVisuals =
        object : SnackbarVisuals by data.visuals {
            override val message: String = data.visuals.message.userFacingMessage()
        }
}
