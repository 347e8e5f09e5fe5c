/*
 * Draws the Ora wordmark image at a given height, choosing the white or blue drawable from the
 * requested tone so the mark contrasts with the surface behind it.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.garmenix.project.generated.resources.Res
import com.garmenix.project.generated.resources.ora_wordmark_blue
import com.garmenix.project.generated.resources.ora_wordmark_white

import org.jetbrains.compose.resources.painterResource

/**
 * Wordmark "Ora" resuelto según el contraste local: azul sobre superficies claras y blanco sobre
 * superficies oscuras.
 */
@Composable
fun OraWordmark(
    modifier: Modifier = Modifier,
    height: Dp = 24.dp,
    tone: OraWordmarkTone = OraWordmarkTone.AUTO,
) {
    val useWhite = when (tone) {
        OraWordmarkTone.BLUE -> false
        OraWordmarkTone.WHITE -> true
        // AUTO treats a surface luminance below the midpoint as dark: a surface at 0.2 picks
        // white, one at 0.9 picks blue.
        OraWordmarkTone.AUTO -> MaterialTheme.colorScheme.surface.luminance() < 0.5f
    }

    val resource = if (useWhite) Res.drawable.ora_wordmark_white else Res.drawable.ora_wordmark_blue
    val painter = painterResource(resource)
    // ContentScale.Fit keeps the drawable's aspect ratio within the bounds set by the height
    // modifier.
    Image(
        painter = painter,
        contentDescription = "Ora",
        modifier = modifier.height(height),
        contentScale = ContentScale.Fit,
    )
}
