package com.garmenix.project.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.ui.graphics.vector.ImageVector

/** App icons that screens name by role rather than by their Material name. */
object OraIcons {
    val PersonAdd: ImageVector get() = Icons.Filled.PersonAdd
}
